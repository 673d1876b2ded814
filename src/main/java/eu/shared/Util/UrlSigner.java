package eu.shared.Util;

import android.util.Base64;

import cz.solledor.nil.App;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nv.logistic.R;

public class UrlSigner {
	/**
	 * Signs a static-map URL for the map service: HMAC-SHA1 over the URL's path and query with the
	 * key of the string resource static_map_signing_key (URL-safe Base64), appended URL-safe Base64
	 * encoded as the last parameter "signature". So the URL must be complete before it is signed.
	 */
	public static String getSignedUrl(String url) throws IOException {
		URL parsed = new URL(url);
		// Only the path, "?" and the query are signed; the scheme and host are not.
		String pathAndQuery = parsed.getPath() + "?" + parsed.getQuery();
		byte[] key = Base64.decode(App.getContext().getString(R.string.static_map_signing_key), Base64.URL_SAFE);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] signature = mac.doFinal(pathAndQuery.getBytes(StandardCharsets.UTF_8));
			// The signature is joined with "&", so the URL must already have a query. URL_SAFE
			// uses - and _ instead of + and /, and NO_WRAP leaves out line breaks.
			return url + "&signature=" + Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Wrapped so that callers handle a single exception type.
			throw new IOException(e);
		}
	}
}
