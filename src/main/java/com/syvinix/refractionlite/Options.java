package com.syvinix.refractionlite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The options screen: every preference the game reads, from res/xml/preferences.xml.
 */
@SuppressWarnings("deprecation")
public class Options extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the deprecated PreferenceActivity API, hence the class-level suppression.
		addPreferencesFromResource(R.xml.preferences);
	}
}
