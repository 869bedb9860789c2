package com.syvinix.refractionlite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays the game's short sound effects: 1 a rotation, 2 a menu click, 3 a dropped piece.
 */
public class SoundManager {

	private static SoundManager instance;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;
	private static AudioManager audioManager;
	private static Context context;

	private SoundManager() {
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Must run before loadSounds and playSound, which both use the pool, map and audio manager set
	 * here.
	 */
	public static void initSounds(Context theContext) {
		context = theContext;
		// At most four sounds play at once, all on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void loadSounds() {
		// Keys 1 to 3 are the indexes playSound accepts.
		soundPoolMap.put(1, soundPool.load(context, R.raw.rotate, 1));
		soundPoolMap.put(2, soundPool.load(context, R.raw.menubeep, 1));
		soundPoolMap.put(3, soundPool.load(context, R.raw.dropobject, 1));
	}

	// Plays the sound at the music stream's volume; speed is the playback rate (1 is normal).
	public static void playSound(int index, float speed) {
		// Scales to the music stream's current level as a 0 to 1 fraction; e.g. 7 of 15 gives
		// about 0.47.
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An index other than 1 to 3 gets null from the map, and unboxing that throws
		// NullPointerException.
		soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0, speed);
	}
}
