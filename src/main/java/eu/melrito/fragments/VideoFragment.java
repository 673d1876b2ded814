/*
 * Shows a still image from one of the current unit's cameras and refreshes it about once a second.
 * With no unit yet, load takes it from AppState and requests the camera list; the reply fills
 * cameraList, selects the first camera and calls init. init sets up the camera spinner and a 4:3
 * image size, then starts a loop through CameraHandler. Each refresh message starts an ImageTask
 * that downloads and shows one bitmap, and its completion queues the next message 1000 ms later.
 * onDetach ends the loop by cancelling the task and clearing the handler's queue.
 */
package eu.melrito.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import cz.solledor.nil.BaseFragment;

import eu.melrito.model.Camera;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;
import eu.shared.Util.ScreenUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoFragment extends BaseFragment
{
	/**
	 * Static, so shared by all instances; each onCreate replaces it with a handler bound to the
	 * new fragment.
	 */
	public static CameraHandler handler;
	public int height;
	public View rootView;
	public Camera selectedCamera;
	/**
	 * The download in progress, or null between downloads; the spinner listener uses null to
	 * decide whether to start the loop itself.
	 */
	public ImageTask task;
	public Unit unit;

	/**
	 * Requested image size in pixels, computed by initVideoSize and sent as w and h.
	 */
	public int width;
	public ArrayList<Camera> cameraList = new ArrayList<Camera>();

	public final void init()
	{
		initCameraSpinner();
		initVideoSize();
		handler.sendEmptyMessage(CameraHandler.MESSAGE_REFRESH_IMAGE);
	}

	/**
	 * The spinner is made visible and filled only with two or more cameras; with one,
	 * selectedCamera stays on the entry set by onDownloadDataListener.
	 */
	public final void initCameraSpinner()
	{
		int count = cameraList.size();

		if (count > 1)
		{
			Spinner spinner = ((Spinner) rootView.findViewById(R.id.camera));
			spinner.setVisibility(View.VISIBLE);

			String[] descriptions = new String[cameraList.size()];

			for (int i = 0; i < count; i++)
			{
				descriptions[i] = cameraList.get(i).getDescription();
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, descriptions);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
				{
					selectedCamera = cameraList.get(position);
					// The one refresh loop goes on with the chosen camera: a queued refresh is
					// replaced, and a running task schedules the next one itself.
					handler.removeMessages(CameraHandler.MESSAGE_REFRESH_IMAGE);
					if (task == null)
					{
						handler.sendEmptyMessage(CameraHandler.MESSAGE_REFRESH_IMAGE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView)
				{
					// Removes a queued refresh; a download already running still queues the next
					// one when it completes.
					handler.removeMessages(CameraHandler.MESSAGE_REFRESH_IMAGE);
				}
			});
		}
	}

	/**
	 * In landscape the width follows the height, otherwise the height follows the width, with
	 * integer division: a 1080 px width gives 1080 / 4 * 3 = 810, and a 601 px height gives 200 *
	 * 4 = 800.
	 */
	public void initVideoSize()
	{
		width = rootView.getWidth();
		height = rootView.getHeight();

		if (ScreenUtil.isLandScape(getActivity()))
		{
			width = height / 3 * 4;
		}
		else
		{
			height = width / 4 * 3;
		}

		// Both are 0 only when the measured side the ratio starts from is 0, meaning the view has
		// no size yet, so the handler retries after 1000 ms.
		if (width == 0 && height == 0)
		{
			handler.sendEmptyMessageDelayed(CameraHandler.MESSAGE_REFRESH_VIDEO_SIZE, 1000);
		}
	}

	public final void load()
	{
		unit = AppState.getActualUnit();
		loadCameraList();
	}

	public final void loadCameraList()
	{
		String url = RequestData.prepareUrl("/cnt/mobile/cameraList", "https://");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("d", unit.getId().toString()));

		executeRequestAsyncJsonArray(url, params, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new CameraHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_video, container, false);

		// A unit already present means the view is being recreated after the camera list was
		// loaded, so init runs directly instead of fetching again.
		if (unit == null)
		{
			load();
		}
		else
		{
			init();
		}

		return rootView;
	}

	@Override
	public void onDetach()
	{
		// A cancelled AsyncTask does not call onPostExecute, so the task cannot queue another
		// refresh after the queue is cleared below.
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	@Override
	public void onDownloadDataListener(Object result, Response response, int callbackId)
	{
		super.onDownloadDataListener(result, response, callbackId);

		// Cameras are read from index 1 of the reply, each an array whose first two strings build
		// a Camera.
		JSONArray responseData = (JSONArray) result;

		try
		{
			int cnt = responseData.getJSONArray(1).length();
			for (int i = 0; i < cnt; i++)
			{
				JSONArray camera = responseData.getJSONArray(1).getJSONArray(i);
				Camera cam = new Camera(camera.getString(0), camera.getString(1));
				cameraList.add(cam);
			}

			// A unit without cameras has no picture to show, so the refresh loop is not started.
			if (cameraList.isEmpty())
			{
				return;
			}
			selectedCamera = cameraList.get(0);
		}
		catch (JSONException e)
		{
			// A parse error is logged, and init still runs with whatever cameras were read.
			e.printStackTrace();
		}

		init();
	}

	public final void onImageTaskCompleted()
	{
		// Handler and task both run on the main thread, so this message is handled only after task
		// has been cleared.
		handler.sendEmptyMessageDelayed(CameraHandler.MESSAGE_REFRESH_IMAGE, 1000);
		task = null;
	}

	public void refreshCamera()
	{
		task = new ImageTask(this);
		task.execute();
	}
	
	/**
	 * Holds the fragment weakly, so queued messages do not keep it alive, and a message for a
	 * collected fragment is ignored.
	 */
	public static class CameraHandler extends Handler
	{
		static final int MESSAGE_REFRESH_IMAGE = 1;
		static final int MESSAGE_REFRESH_VIDEO_SIZE = 2;
		public final WeakReference<VideoFragment> mFragment;

		public CameraHandler(final VideoFragment fragment)
		{
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			VideoFragment fr = mFragment.get();
			if (fr != null)
			{
				switch (msg.what)
				{
				case MESSAGE_REFRESH_IMAGE:
					fr.refreshCamera();
					break;

				case MESSAGE_REFRESH_VIDEO_SIZE:
					fr.initVideoSize();
					break;
				}

				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Besides its own fragment field, this inner class reads unit, selectedCamera, width, height
	 * and rootView of the enclosing fragment directly.
	 */
	public class ImageTask extends AsyncTask<Void, Void, Bitmap>
	{
		public VideoFragment fragment;

		public ImageTask(VideoFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public Bitmap doInBackground(Void... params)
		{
			// Read once, so the request uses one camera even if the selection changes meanwhile.
			Camera camera = selectedCamera;

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("d", unit.getId().toString()));
			pairs.add(new BasicNameValuePair("e", camera.getId()));
			pairs.add(new BasicNameValuePair("w", String.valueOf(width)));
			pairs.add(new BasicNameValuePair("h", String.valueOf(height)));

			try (Response response = RequestData.getInstance().post(RequestData.prepareUrl("/cnt/mobile/cameraImage", "https://"), pairs))
			{
				// The response is closed by the try block after decoding; a failed status or an
				// IOException yields null.
				return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
			}
			catch (IOException e)
			{
				return null;
			}
		}

		public final void notifyActivityTaskCompleted()
		{
			if (null != fragment)
			{
				fragment.onImageTaskCompleted();
			}
		}

		@Override
		public void onPostExecute(Bitmap result)
		{
			// A null bitmap leaves the last image in place, and the loop still goes on through
			// notifyActivityTaskCompleted.
			if (result != null)
			{
				// The view is updated only while the fragment is attached and its view exists.
				if (fragment.getActivity() != null && rootView != null)
				{
					ImageView image = (ImageView) rootView.findViewById(R.id.video);
					image.setImageBitmap(result);
				}
			}

			notifyActivityTaskCompleted();
		}
	}
}
