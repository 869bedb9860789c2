/*
 * Fetches one advert over HTTPS and turns the XML reply into an Advert. getRenvatorAd sends device
 * and app details as request headers and passes the response stream to parseAdvert. It returns
 * null on a connection or parse failure, so callers only need a null check.
 */
package com.renvator.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AdRequester {
	
	private static final String AD_SERVER_URL = "https://www.adserver.example/ad/get";
	/**
	 * Applied separately to connecting and to each blocking read.
	 */
	private static int timeoutMillis = 5000;
	
	public AdRequester(Context ctx) {
	}
	
	/**
	 * Requests and returns an advert from the Renvator server.
	 * 
	 * @return Complete Renvator advert object, or null if none could be fetched.
	 */
	public Advert getRenvatorAd(String userAgent, String packageName, String devID, int[] displayDimensions) {
		InputStream stream = null;
		HttpURLConnection connection = null;
		
		try {
			
			URL u = new URL(AD_SERVER_URL);
			connection = (HttpURLConnection) u.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			
			// Set the necessary headers
			connection.setRequestProperty("User-Agent", userAgent);
			connection.addRequestProperty("X-Renvator-SDKVersion", AdInfo.SDK_VERSION);
			connection.addRequestProperty("X-Renvator-DeveloperId", devID);
			connection.addRequestProperty("X-Renvator-PackageName", packageName);
			connection.addRequestProperty("X-Renvator-AndroidVersion", AdInfo.getAndroidVersion());
			
			// Index 0 is the width and index 1 the height, matching the array built by
			// AdInfo.getDisplayDimensions.
			if (displayDimensions!=null) {
				connection.addRequestProperty("X-Renvator-DisplayWidth", String.valueOf(displayDimensions[0]));
				connection.addRequestProperty("X-Renvator-DisplayHeight", String.valueOf(displayDimensions[1]));
			}
			
			connection.connect();
			
			// An HTTP error status makes this throw, which ends in the catch below and a null
			// result.
			stream = connection.getInputStream();
			
			if (stream == null) {
				Log.e(AdInfo.LOG, "The Renvator server did not respond");
				return null;
			}
			else {
				// Parse the xml document returned
				return parseAdvert(stream);
			}
		}
		catch (Exception e) {
			Log.e(AdInfo.LOG, "Cannot connect to the Renvator ad server");
		}
		finally {
			// Also runs after the return inside the try, so the stream is closed only once parsing
			// has finished.
			if (stream!=null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					// Do nothing
				}
			}
			
			connection.disconnect();
		}
		
		return null;
	}
	
	private Advert parseAdvert(InputStream in) {
		try {
			// Parse the HTTP response into an XML document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are left unexpanded in the parsed tree.
			dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Reader xml = new InputStreamReader(in);
            Document dom = db.parse(new InputSource(xml));
            Element root = dom.getDocumentElement();
            
            if (root!=null) {
            	// The text of the first response element is a status; one starting with 5, such as
            	// 500, means no advert. A missing response element throws and yields null through
            	// the catch.
            	String status = ((Element) root.getElementsByTagName("response").item(0)).getFirstChild().getNodeValue();
            	if (status.startsWith("5")) {
            		return null;
            	}
            	
            	Element ad_e = ((Element) root.getElementsByTagName("ad").item(0));
            	if (ad_e!=null) {
            		
            		Advert ad;
            		
            		// An id child marks an advert of the server's own type; without one the advert
            		// is treated as third party.
            		if (ad_e.getElementsByTagName("id").getLength()>0) {
            			ad = new Advert(Advert.RENVATOR_AD);
            			ad.setId(((Element) ad_e.getElementsByTagName("id").item(0)).getFirstChild().getNodeValue());
            		}
            		else {
            			ad = new Advert(Advert.THIRD_PARTY_AD);
            		}
            		
            		ad.setAdFormat(((Element) ad_e.getElementsByTagName("format").item(0)).getFirstChild().getNodeValue());
            		ad.setAdURL(((Element) ad_e.getElementsByTagName("url").item(0)).getFirstChild().getNodeValue());
            		
            		// The format is compared ignoring case, so "txt" also takes the text branch;
            		// other formats get only the URL.
            		if (ad.getAdFormat().equalsIgnoreCase(Advert.TXT_AD)) {
            			ad.setAdText(((Element) ad_e.getElementsByTagName("text").item(0)).getFirstChild().getNodeValue());
            			ad.setAppIcon(((Element) ad_e.getElementsByTagName("icon").item(0)).getFirstChild().getNodeValue());
            		}
            		else if (ad.getAdFormat().equalsIgnoreCase(Advert.IMG_AD)) {
            			// Own image adverts carry the image inline as Base64, while third-party
            			// ones carry a URL that is downloaded here on the calling thread.
            			if (ad.getAdType().equals(Advert.RENVATOR_AD)) {
        					ad.setAdImg(((Element) ad_e.getElementsByTagName("img").item(0)).getFirstChild().getNodeValue());
        				}
        				else if (ad.getAdType().equals(Advert.THIRD_PARTY_AD)) {
        					ad.setAdImgURL(((Element) ad_e.getElementsByTagName("img").item(0)).getFirstChild().getNodeValue());
        					// A third-party image that could not be downloaded or decoded drops
        					// the whole advert.
        					if (ad.getAdImg()==null) {
        						return null;
        					}
        				}
            		}
            		
            		return ad;
            	}
            }
            else {
            	Log.e(AdInfo.LOG, "Error during XML parsing");
            }
		}
        catch (Exception e) {
        	// Any missing element reaches here through a null dereference, so an incomplete reply
        	// yields null rather than a partial advert.
        	Log.e(AdInfo.LOG, "Error during XML parsing.");
        }
        
        return null;
	}
	
}
