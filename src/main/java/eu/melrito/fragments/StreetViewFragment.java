/*
 * Shows a street-level view of one location in a WebView. onCreate keeps the fragment across
 * recreation and reads a StreetView from the activity intent, and onCreateView builds the WebView
 * with JavaScript and DOM storage on. onResume calls load each time, which fills a bundled HTML
 * template with the location and loads it.
 */
package eu.melrito.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cz.solledor.nil.BaseFragment;

import eu.melrito.model.StreetView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import nv.logistic.R;

public class StreetViewFragment extends BaseFragment
{
	/**
	 * Null when the intent has no extras or no such entry, in which case load does nothing.
	 */
	public StreetView streetView;
	public WebView webView;
	
	
	/**************************
	 * UTILS
	 **************************/
	public void load()
	{
		if (streetView != null)
		{
			webView.getHeight();
			
			String htmlString = readHtml();
			
			// Each placeholder is replaced everywhere it appears, with values HTML-escaped by
			// htmlText.
			htmlString = htmlString.replace("%title", htmlText(streetView.getDescription()));
			htmlString = htmlString.replace("%lat", htmlText(streetView.getLat()));
			htmlString = htmlString.replace("%lng", htmlText(streetView.getLng()));
			htmlString = htmlString.replace("%heading", htmlText(streetView.getHeading()));
			
			// Loaded as data, not as a URL, so the template's "#" and "%" and the escaped values'
			// "&#39;" stay text. No base URL is given, so the template must not rely on relative
			// resources.
			webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
			
		}
	}
	
	/**
	 * Escapes text for HTML; null becomes an empty string.
	 */
	private static String htmlText(String text)
	{
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * return HTML as String
	 * @return String
	 */
	public final String readHtml()
	{
		// Copies the raw template byte by byte; on a read error the bytes read so far are
		// returned, decoded with the platform default charset.
		InputStream inputStream = getResources().openRawResource(R.raw.streetview);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int i;
		try
		{
		    i = inputStream.read();
		    
		    while (i != -1)
		    {
		        outputStream.write(i);
		        i = inputStream.read();
		    }
		    
		    inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return outputStream.toString();
	}

	/**************************
	 * OVERRIDES
	 **************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		webView = (WebView) inflater.inflate(R.layout.fragment_streetview, container, false);

		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setDomStorageEnabled(true);
		  
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setPadding(0, 0, 0, 0);
		
		return webView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
		Bundle b = getActivity().getIntent().getExtras();
		
		if (b != null)
		{
			streetView = b.getParcelable("streetview");
		}
	}
	
	@Override
	public void onResume()
	{
		// Runs on every resume, so the page is rebuilt each time.
		load();
		
		super.onResume();
	}
}
