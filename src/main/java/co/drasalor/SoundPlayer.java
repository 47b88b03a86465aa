/*
 * Plays an 80 ms beep on each move while sound is on, creating one ToneGenerator at volume 60 the
 * first time it is needed.
 */
package co.drasalor;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** The move tone. */
final class SoundPlayer {
	private static ToneGenerator tone;

	static void play() {
		if (!GameState.soundOn) return;
		if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
	}

	static void stop() {
		if (tone != null) tone.stopTone();
	}
}
