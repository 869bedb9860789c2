/*
 * Holds one advert parsed from the server reply: its format, type, click URL, optional id and
 * text, and images as Bitmaps. The image setters take strings and convert them at once, either by
 * decoding Base64 bytes or by downloading from a URL. So they can block, and they may leave the
 * bitmap null.
 */
package com.renvator.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.renvator.sdk.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class Advert {
	
	/**
	 * AdRequester compares these against the format element ignoring case.
	 */
	public static final String TXT_AD = "TXT";
	public static final String IMG_AD = "IMG";
	
	/**
	 * The type is fixed at construction; a RENVATOR advert has an id, and a THIRD_PARTY one does
	 * not.
	 */
	public static final String RENVATOR_AD = "RENVATOR";
	public static final String THIRD_PARTY_AD = "THIRD_PARTY";
	
	private String adText;
	private String adFormat;
	private String adURL;
	private String id;
	private Bitmap adImage;
	private Bitmap appIcon;
	private String adType;
	
	public Advert(String adType) {
		this.adType = adType;
		appIcon = null;
	}
	
	public String getAdType() {
		return adType;
	}

	public String getAdText() {
		return adText;
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

	public String getAdFormat() {
		return adFormat;
	}

	public void setAdFormat(String adFormat) {
		this.adFormat = adFormat;
	}

	public String getAdURL() {
		return adURL;
	}

	public void setAdURL(String adURL) {
		this.adURL = adURL;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public Bitmap getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		byte[] readBytes = null;
        try {
			readBytes = Base64.decode(appIcon);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The decoded bytes are wrapped in a stream so that BitmapDrawable can decode them into
		// the bitmap stored below.
		ByteArrayInputStream imageStream = new ByteArrayInputStream(readBytes);
		BitmapDrawable bmd = new BitmapDrawable(imageStream);
		
		this.appIcon = bmd.getBitmap();
	}

	public Bitmap getAdImg() {
		return adImage;
	}

	public void setAdImg(String adImg) {
		byte[] readBytes = null;
        try {
			readBytes = Base64.decode(adImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Same decoding path as setAppIcon, but the result is stored as the advert image.
		ByteArrayInputStream imageStream = new ByteArrayInputStream(readBytes);
		BitmapDrawable bmd = new BitmapDrawable(imageStream);
		
		this.adImage = bmd.getBitmap();
	}
	
	public void setAdImgURL(String adImgURL) {
		// Blocks on the network; a null, unreachable or non-image URL leaves adImage null.
		this.adImage = downloadImage(adImgURL);
	}
	
	private static Bitmap downloadImage(String srcURL) {
		Bitmap src = null;
		
		InputStream is = null;
		try {
			
			if (srcURL!=null) {
				// Create a new URL object
				URL newURL = new URL(srcURL);
				
				// Open a connection to that URL
				URLConnection ucon = newURL.openConnection();
				// Five-second limits on connecting and on each read stop a stalled image server
				// from hanging the caller indefinitely.
				ucon.setConnectTimeout(5000);
				ucon.setReadTimeout(5000);
				ucon.connect();
				
				//define InputStreams to read from the URLConnection.
				is = ucon.getInputStream();
				
				// Convert the InputStream into a bitmap (immutable)
				src = BitmapFactory.decodeStream(is);
			}
			
		} catch (SocketTimeoutException ste) {
			// SocketTimeoutException is a subclass of IOException, so it has to be caught first to
			// get its own log message.
			src = null;
			Log.e(AdInfo.LOG, "Connection timed out whilst downloading image: " + srcURL);
		} catch (IOException e) {
			src = null;
			Log.e(AdInfo.LOG, "Problem downloading image: " + srcURL);
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}

        return src;
	}
	
	
	
}
