/*
 * Reads the install referrer extra from a broadcast, splits it into key/value pairs and, when the
 * source and campaign pass the check, reports the install with one HTTP GET on a new background
 * thread. onReceive does all the parsing and filtering on the broadcast's thread and passes only
 * the campaign value to sendInstallRecord. That thread sends the value as a request header and
 * never reads the response body. Failures are only logged and are not retried.
 */
package com.renvator.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvator.sdk.AdInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Handles the install referrer broadcast. It reports an install only when utm_source equals
 * "Renvator" (any case) and utm_campaign is present; the campaign value is sent as the app id.
 */
public class RenvatorInstallReceiver extends BroadcastReceiver {

	/**
	 * Used for both the connect timeout and the read timeout of each report, so one report can
	 * wait up to 15 s to connect and then up to 15 s for a read.
	 */
	private static int timeoutMillis = 15000;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Retrieve referrer
		String referrerString = intent.getExtras().getString("referrer");

		// If we are recieving a reference record it
		if (referrerString != null && referrerString.length() > 0) {

			// Decoding happens before splitting, so encoded separators become real ones:
			// "utm_source%3DX%26utm_campaign%3Dabc" turns into "utm_source=X&utm_campaign=abc".
			referrerString = URLDecoder.decode(referrerString);
			HashMap<String, String> keyValue = new HashMap<String, String>();

			String[] pairs = referrerString.split("&");
			for (String entry : pairs) {
				String[] pair = entry.split("=");

				// Only entries with exactly one non-empty value are kept. "a", "a=" and "a=b=c"
				// are all dropped, because split removes trailing empty pieces. A repeated key
				// keeps its last value.
				if (pair.length == 2) {
					keyValue.put(pair[0], pair[1]);
				}
			}

			String source = keyValue.get("utm_source");
			String appId = keyValue.get("utm_campaign");

			// Is source Renvator?
			boolean bIsRenvator = source != null &
							   appId != null ;

			// Both values are checked for null first, so the case-insensitive comparison below is
			// never called on a missing source.
			if (bIsRenvator) {
				if (source.equalsIgnoreCase("Renvator")) {
					sendInstallRecord(appId);
				}
			}
		}
	}

	// Send install record asynchronously
	private void sendInstallRecord(String appId)
	{
		// The request runs on its own thread because network calls are not allowed on the main
		// thread where onReceive runs. Nothing waits for this thread or joins it.
		Thread thread = new Thread() {
			@Override
            public void run()
			{
				String requestString = "http://www.renvator.com/ad/installed";
				HttpURLConnection conn = null;
	        	InputStream response = null;

	        	try
	        	{
		        	URL url = new URL(requestString);
		        	conn = (HttpURLConnection)url.openConnection();
		        	conn.setRequestMethod("GET");

		        	conn.setConnectTimeout(timeoutMillis);
		        	conn.setReadTimeout(timeoutMillis);

		        	conn.addRequestProperty("X-Renvator-AppId", appId);

		            conn.connect();

		            // Opening the input stream makes an HTTP error status throw, so that case
		            // lands in the catch below. The body itself is never read.
		            response = conn.getInputStream();

		            if (response == null)
					{
		            	Log.w(AdInfo.LOG, "Attempted to record app install, however Renvator did not respond");
		            }
		        }
	        	catch (Exception e)
	        	{
		            Log.w(AdInfo.LOG, "Could not record the install, Renvator server unreachable");
	            }
				finally
				{
		            // Closes the stream and then releases the connection, whether or not the
		            // request succeeded.
		            try
		            {
		            	if (response != null)
		            		response.close();
		            }
		            catch (IOException e) {}

		            conn.disconnect();
		        }
			}
		};
		thread.start();
	}
}
