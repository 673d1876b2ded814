/*
 * Posts a prepared list of name/value pairs to the error endpoint on its own thread and records
 * whether the server answered 202. Callers read getSuccess after join.
 */
package eu.melrito.util;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class LogThread extends Thread {
        public List nameValuePairs;

        public boolean success = false;

        public LogThread(List nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }

        public boolean getSuccess(){
            return success;
        }

        @Override
        public void run() {
            try {
                //http post
                final String url = RequestData.prepareUrl("/cnt/mobile/androidError", "https://");
                Response response = RequestData.getInstance().post(url, nameValuePairs);

                // Any other status, or an IOException, leaves success false.
                if (response.code() == 202) {
                    success = true;
                }

            } catch (IOException e) {
            }
        }
    }
