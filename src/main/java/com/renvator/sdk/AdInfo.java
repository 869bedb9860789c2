/*
 * Gathers device and app details for ad requests and caches most of them in static fields, so each
 * successful lookup runs only once per process. The display density is stored by the first
 * setDisplayDensity call. Both pixel conversions and getDisplayDimensions use it, so it must be
 * set before they are called.
 */
package com.renvator.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdInfo {
	
	public static final String SDK_VERSION = "1.2";
	public static final String LOG = "Renvator SDK " + SDK_VERSION;
	
	private static String userAgent;
	
	private static String developerId;
	
	private static String packageName;
	
	/**
	 * -1 means "not yet set"; setDisplayDensity overwrites only this value.
	 */
	private static float displayDensity = -1.0f;
	
	protected static String getAndroidVersion() {
		String version = Build.VERSION.SDK;
		if (version==null) version = "1";
		return version;
	}
	
	protected static String getPackageName(Context ctx) {
		
		// Cached after the first successful read; a failed read leaves it null, so the next call
		// tries again.
		if (packageName==null) {
			try {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo i = pm.getPackageInfo(ctx.getPackageName(), 0);
				
				if (i != null) {
					packageName = i.packageName;
				}
			}
			catch (Exception e) {
				Log.e(AdInfo.LOG, "Could not read the package name from AndroidManifest.xml");
			}
		}
		
		return packageName;
	}
	
	protected static String getDeveloperId(Context ctx) {
		
		if (developerId==null) {
			try {
				PackageManager pm = ctx.getPackageManager();
				ApplicationInfo inf = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				
				if (inf != null) {
					// If the manifest has no meta-data bundle, this throws, the catch below logs
					// it, and null is returned.
					developerId = inf.metaData.getString("RENVATOR_DEVELOPER_ID");
				}
			}
			catch (Exception e) {
				Log.e(AdInfo.LOG, "Could not find the required RENVATOR_DEVELOPER_ID meta data within AndroidManifest.xml");
			}
		}
		
		return developerId;
	}
	
	protected static String getUserAgent(Context ctx) {
		if (userAgent==null) {
			try {
				WebView wv = new WebView(ctx);
				WebSettings ws = wv.getSettings();

				ws.setSavePassword(false);
				ws.setSaveFormData(false);
				ws.setJavaScriptEnabled(true);
				ws.setSupportZoom(false);

				// Only a successful read is cached; on failure an empty string is returned and
				// nothing is stored.
				userAgent = ws.getUserAgentString();
				
				wv.destroy();
			}
			catch (Exception e) {
				Log.e(AdInfo.LOG, "Cannot determine the User-Agent of this device");
				return "";
			}
		}
		
		return userAgent;
	}
	
	protected static float setDisplayDensity(float density) {
		// Later calls ignore their argument and return the first stored density.
		if (displayDensity==-1.0f) {
			displayDensity = density;
		}
		
		return displayDensity;
	}
	
	protected static int[] getDisplayDimensions(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		
		return new int[]{convertToScreenPixels(display.getWidth()),convertToScreenPixels(display.getHeight())};
	}
	
	protected static int convertToDevicePixels(int screenPixels) {
		// Multiplies by the density and rounds half up: at density 1.5, 50 gives 75.5, which
		// becomes 75.
		return ((int) (screenPixels*displayDensity + 0.5f));
	}
	
	public static int convertToScreenPixels(double devicePixels) {
		// Divides by the density and rounds: at density 1.5, a 480-pixel-wide display gives 320.5,
		// which becomes 320.
		return ((int) ((devicePixels/displayDensity) + 0.5)); 
	}
	
}
