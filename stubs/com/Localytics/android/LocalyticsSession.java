package com.Localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Localytics analytics SDK, which no registry serves: it keeps the session's
 * state and the events tagged in it and logs them, and sends nothing anywhere.
 */
public class LocalyticsSession {

	private static final String TAG = "Localytics";

	private final String appKey;
	private boolean open;
	private final List<String> events = new ArrayList<String>();
	private final List<Map<String, String>> attributes = new ArrayList<Map<String, String>>();

	public LocalyticsSession(Context context, String appKey) {
		this.appKey = appKey;
	}

	public void open() {
		open = true;
		Log.i(TAG, "session opened for " + appKey);
	}

	public void close() {
		open = false;
		Log.i(TAG, "session closed for " + appKey);
	}

	/**
	 * This only logs the event count. The Localytics SDK sends the tagged events to its servers.
	 */
	public void upload() {
		Log.i(TAG, "upload of " + events.size() + " events for " + appKey);
	}

	public void tagEvent(String event, Map<String, String> eventAttributes) {
		events.add(event);
		attributes.add(new HashMap<String, String>(eventAttributes));
		Log.i(TAG, "event " + event + " " + eventAttributes + (open ? "" : " (session closed)"));
	}

	public boolean isOpen() {
		return open;
	}

	public List<String> getEvents() {
		return events;
	}
}
