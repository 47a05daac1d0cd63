package com.game.falines;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.game.falines.AllResources.ESound;

import java.util.HashMap;

/**
 * <p>Class representing one or more sound effects of a game through Android sound system.</p>
 * 
 * @see SoundPool
 */
public class CSound {

	/**
	 * The {@link SoundPool}.
	 */
	private SoundPool soundPool;
	
	/**
	 * Associates a {@link ESound} resource id with a Sound id.
	 */
	private HashMap<ESound, Integer> soundLoadedIdMap;
	
	/**
	 * Associates a {@link ESound} resource id with a Stream id.
	 */
	private HashMap<ESound, Integer> soundPlayedStreamIdMap;
	
	/**
	 * The calling {@link Activity} context.
	 */
	private Activity context;

	/**
	 * A global stop for all the sounds.
	 */
	protected static boolean isOn = true;

	/**
	 * Creates a new {@link CSound} instance and sets up the {@link SoundPool}.
	 * 
	 * @param context - the {@link Activity} reference calling this method.
	 */
	public CSound(Activity context) {
		this.context = context;
		// Volume keys then adjust the music stream these sounds play on.
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// At most three sounds play at once.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundLoadedIdMap = new HashMap<ESound, Integer>();
		soundPlayedStreamIdMap = new HashMap<ESound, Integer>();
		ESound[] sounds = ESound.values();
		// Loading is asynchronous, so a sound played before it finishes loading is not heard.
		for (int i = 0; i < sounds.length; i++)
			soundLoadedIdMap.put(sounds[i], soundPool.load(context, sounds[i].getSoundResource(), 1));
	}

	/**
	 * Play a sound.
	 * 
	 * @param sound - the sound to play.
	 * @return - The stream id genenerated by the {@link SoundPool}.
	 */
	public int playSound(ESound sound) {
		// Drops the old stream id; the callers store the new one.
		soundPlayedStreamIdMap.remove(sound);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Example: volume 9 of 15 plays at 0.6.
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Every ESound was loaded in the constructor, so the lookup is never null. The call uses
		// priority 1, no loop and normal rate.
		return soundPool.play(soundLoadedIdMap.get(sound), volume, volume, 1, 0, 1.0f);
	}
	
	/**
	 * Called for the Path sound.
	 */
	protected void playPath() {
		// Both the preference and the global isOn switch must be on. The stream id is kept so
		// stopSound can stop it.
		if (Prefs.getSoundPath(context) && isOn)
			soundPlayedStreamIdMap.put(ESound.Path, playSound(ESound.Path));
	}
	
	/**
	 * Called for the No path sound.
	 */
	protected void playNo() {
		if (Prefs.getSoundNoPath(context) && isOn)
			soundPlayedStreamIdMap.put(ESound.No, playSound(ESound.No));
	}
	
	/**
	 * Called for the Rise sound.
	 */
	protected void playRise() {
		if (Prefs.getSoundRise(context) && isOn)
			soundPlayedStreamIdMap.put(ESound.Rise, playSound(ESound.Rise));
	}
	
	/**
	 * Called for the Collapse sound.
	 */
	protected void playCollapse() {
		if (Prefs.getSoundCollapse(context) && isOn)
			soundPlayedStreamIdMap.put(ESound.Collapse, playSound(ESound.Collapse));
	}
	
	/**
	 * Called for the Select sound.
	 */
	protected void playSelect() {
		if (Prefs.getSoundSelect(context) && isOn)
			soundPlayedStreamIdMap.put(ESound.Select, playSound(ESound.Select));
	}
	
	/**
	 * Called for the Fanfare sound.
	 */
	protected void playFanfare() {
		if (Prefs.getSoundFanfare(context) && isOn)
			soundPlayedStreamIdMap.put(ESound.Fanfare, playSound(ESound.Fanfare));
	}

	/**
	 * Stops a playing sound.
	 * @param sound the {@link ESound} to be stopped.
	 */
	public void stopSound(ESound sound) {
		// Only the latest stream of each sound is tracked, so an earlier overlapping play of it
		// runs to its end.
		Integer streamId = soundPlayedStreamIdMap.get(sound);
		if (streamId != null)
			soundPool.stop(streamId);
	}

	/**
	 * Releases the {@link SoundPool} and its loaded sounds when the game screen is destroyed.
	 */
	public void release() {
		soundPool.release();
	}

}
