package eu.melrito.Listener;

import okhttp3.Response;

/**
 * Receives the result of a FragmentDownloader request; id is the call id given with the request.
 */
public interface DownloadDataListener {
	/**
	 * data is a JSONArray, or a JSONObject when the request asked for one.
	 */
	public void onDownloadDataListener(Object data, Response response, int id);

	/**
	 * @return true when the failure was handled, so no try-again dialog is shown
	 */
	public boolean onFail(int id);

	/**
	 * Implementations send the request again themselves; CalendarActivity first clears its request
	 * state.
	 */
	public void onTryAgain(int id);
}
