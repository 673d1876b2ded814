package eu.melrito.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files with a multipart/form-data POST. The request runs on the given session: the
 * PHPSESSID cookie is sent with it, since this connection does not use the cookie jar of
 * RequestData.
 */
public class MultipartUtility {

    public static final String LINE_FEED = "\r\n";

    public final String boundary;
    public final String charset;
    public Context context;
    public HttpURLConnection httpConn;
    public OutputStream outputStream;
    public PrintWriter writer;

    public MultipartUtility(Context context, String requestURL, String sessionId, String charset) throws IOException {
        this.context = context;
        this.charset = charset;
        // The same string opens every part and, with a trailing "--", closes the whole body in
        // finish.
        boundary = "----" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        // Same limits as the OkHttp client of RequestData.
        httpConn.setConnectTimeout(10000);
        // A read may wait up to 120000 ms, that is 2 minutes, without data before it fails.
        httpConn.setReadTimeout(120000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("Cookie", "PHPSESSID=" + sessionId);

        // getOutputStream opens the connection, so every request property has to be set before
        // this line.
        outputStream = httpConn.getOutputStream();
        // autoFlush only acts on println, printf and format, not on append; that is why the
        // explicit flush calls are needed.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds the content behind the Uri (file:// or content://) as a file part; the file name is the
     * last segment of the Uri.
     */
    public void addFilePart(String fieldName, Uri fileUri) throws IOException {
        String fileName = fileUri.getLastPathSegment();
        String type = context.getContentResolver().getType(fileUri);
        // The type comes from the content resolver first, then from the file name's extension,
        // then falls back to application/octet-stream.
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(fileName);
        }
        if (type == null) {
            type = "application/octet-stream";
        }

        // Each part is: --boundary, a disposition line, a type line, a blank line, the content,
        // then CRLF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(type).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The headers must reach outputStream before the file bytes, which bypass the writer.
        writer.flush();

        // A missing stream throws here, after the part's headers have already been sent.
        InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
        if (inputStream == null) {
            throw new FileNotFoundException(fileUri.toString());
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // This CRLF ends the part's content before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request and returns the lines of the answer.
     *
     * @throws IOException when the server does not answer with 200
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        // The closing boundary carries a trailing "--".
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which ends the request body before the
        // answer is read.
        writer.close();

        try {
            // Sends the request if that has not happened yet and waits for the status, bound by
            // the read timeout.
            int status = httpConn.getResponseCode();
            // Any status other than 200 is an error, other 2xx codes included; the answer body is
            // then not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
        } finally {
            // Runs even when the status check throws, so the connection is released in both cases.
            httpConn.disconnect();
        }

        return response;
    }
}
