/*
 * Plays looping background music, picked from a fixed eight-track table or from a comma-separated
 * list of indexes into it. The constructor chooses a track and starts it at once, but only after
 * audio focus is granted. A TrainingMediaBgmChangeEvent steps to the next or previous track with
 * wrap-around, notifies the listener with its display name and restarts playback. The on/off
 * choice is always saved in shared preferences, while the current track is saved only when the
 * full table is in use.
 */
package com.quadavan.hiyd.training.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.hiyd.training.event.TrainingMediaBgmChangeEvent;
import com.quadavan.library.util.SharedPrefUtils;

import java.util.Random;

public class BackgroundMedia extends MediaPlayer {

	/**
	 * Parallel arrays in which the same index holds a track's asset path and its display name.
	 */
	private final String[] BGMS;
	private final String[] BGMS_NAME;
	private final String CLOSE_PREF = getClass().getSimpleName() + "_CLOSE";
	private final String BGM_PREF = getClass().getSimpleName() + "_BGM";

	private String bgm;
	/**
	 * True only for the full table, so a choice made from a custom subset is never written back to
	 * preferences.
	 */
	private boolean savePref;
	private boolean bgmClose;
	private BgmChangeListener listener;
	AudioManager am;
	MyOnAudioFocusChangeListener audioFocusChangeListener;
	private final String[] ALL_BGMS = new String[]{"bgm/1-1","bgm/2","bgm/3-1","bgm/4","bgm/5","bgm/6","bgm/7","bgm/8"};
	private final String[] ALL_BGMS_NAME = new String[]{"BluesAway","Dontstopmadness","LetsROCK","Mysterious","Ban Fast World","What Weather","Canon The Day","Yoga"};

	public BackgroundMedia(Context context) {
		this(context, null);
	}
	public BackgroundMedia(Context context,String bgmIds) {
		super(context);
		if (TextUtils.isEmpty(bgmIds)) {
			savePref = true;
			BGMS = ALL_BGMS;
			BGMS_NAME = ALL_BGMS_NAME;
			// Uses the saved track, or a random one from the table when nothing has been saved.
			bgm = SharedPrefUtils.get(BGM_PREF, BGMS[new Random().nextInt(BGMS.length)]);
		}else{
			// Each id indexes ALL_BGMS, so "0,2" selects bgm/1-1 and bgm/3-1. A non-numeric id
			// throws NumberFormatException, and an id outside 0..7 throws
			// ArrayIndexOutOfBoundsException.
			String[] s = bgmIds.split(",");
			BGMS = new String[s.length];
			BGMS_NAME = new String[s.length];
			savePref = false;
			int i = 0;
			for (String s1 : s) {
				int index = Integer.parseInt(s1);
				BGMS[i] = ALL_BGMS[index];
				BGMS_NAME[i] = ALL_BGMS_NAME[index];
				i++;
			}
			bgm = BGMS[new Random().nextInt(BGMS.length)];
		}
		// Both branches read the same saved close flag, so muting applies to every instance.
		bgmClose = SharedPrefUtils.get(CLOSE_PREF, false);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioFocusChangeListener = new MyOnAudioFocusChangeListener();
		start();
	}


	@Override
	public	void resume() {
		if (!bgmClose) {
			// While music is switched off, resume leaves both the pause flag and the player
			// untouched.
			pause = false;
			try {
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
			} catch (IllegalStateException e) {
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (am != null && audioFocusChangeListener != null) {
			// Releases the focus that start requests.
			am.abandonAudioFocus(audioFocusChangeListener);
		}
	}

	private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

		/**
		 * A permanent focus loss stops the music for now without changing the saved on/off choice;
		 * other focus changes leave playback as it is.
		 */
		@Override
		public void onAudioFocusChange(int focusChange) {

			Log.i(TAG, "focusChange=" + focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				stop();
			}

		}
	}

	public void onEventMainThread(TrainingMediaBgmChangeEvent event) {
		if(TextUtils.isEmpty(bgm)){
			return;
		}
		// If the current track is not in the table, index starts one past the end. "Next" then
		// wraps to 0 and "previous" lands on the last track.
		int index = BGMS.length;
		for (int i = 0; i < BGMS.length; i++) {
			if(bgm.equals(BGMS[i])){
				index = i;
				break;
			}
		}
		if(event.next){
			index++;
		}else{
			index--;
		}
		// Wrap-around: stepping back from 0 gives -1, which maps to the last index, and stepping
		// forward from the last index gives length, which maps to 0.
		if(index<BGMS.length){
			if(index<0){
				index = BGMS.length-1;
			}
		}else{
			index = 0;
		}
		bgm = BGMS[index];
		if(savePref){
			SharedPrefUtils.put(BGM_PREF, bgm);
		}

	   if(listener!=null){
		   // The listener receives the display name, not the asset path.
		   listener.onChange(getBgm());
	   }
		start();
	}

	public void setListener(BgmChangeListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (!bgmClose) {

			// Focus is requested on every start; if it is denied, nothing is played.
			int ret = am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				// The final copy lets the completion callback loop the part that matches the track
				// chosen at this moment, even if bgm changes before the intro ends.
				final String bgm = this.bgm;
				// intro part ("-1") plays once, then its "-2" part loops
				if (!TextUtils.isEmpty(bgm) && bgm.indexOf("-") > 0) {
					play(bgm, new MediaPlayer.OnComplateListener() {
						@Override
						public void onComplate(long currentDuration) {
							// For example, "bgm/3-1" plays once and then "bgm/3-2" loops.
							loop(bgm.replace("-1", "-2"));
						}
					});
				} else {
					loop(this.bgm);
				}

			}
		}
	}

	public boolean isBgmClose() {
		return bgmClose;
	}

	public void setBgmClose(boolean bgmClose) {
		this.bgmClose = bgmClose;
		if(this.bgmClose){
			stop();
		}else{
			start();
		}
		// The choice is saved after playback is switched, whichever way it goes.
		SharedPrefUtils.put(CLOSE_PREF, this.bgmClose);
	}

	public String getBgm(){
		if(!TextUtils.isEmpty(bgm)){
			for (int i = 0; i < BGMS.length; i++) {
				if(bgm.equals(BGMS[i])){
					return BGMS_NAME[i]; 
				}
			}
		}
		// Falls back to the raw value, such as a saved path missing from a custom subset, or an
		// empty or null bgm.
		return bgm;
	}
	
	public interface BgmChangeListener{
		void onChange(String bgm);
	}
}
