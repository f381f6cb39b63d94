/*
 * Each volume bar maps 0 to 100 onto 0 to 1 and posts a VolumeEvent only when the user moves it.
 * The music switch writes BackgroundMedia's closed flag, and mediaNext or mediaPrevious post a
 * TrainingMediaBgmChangeEvent with true or false. initVolumn has to run after the views are bound,
 * because initBackground and initSeekBar skip a null bar and an early call leaves those controls
 * unset. updateTips runs from onAfterViews and can be called again whenever the system volume
 * should be rechecked.
 */
package com.quadavan.hiyd.training.fragment;

import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.quadavan.hiyd.training.event.TrainingMediaBgmChangeEvent;
import com.quadavan.hiyd.training.event.VolumeEvent;
import com.quadavan.hiyd.training.player.BackgroundMedia;
import com.quadavan.hiyd.training.player.CoachMedia;
import com.quadavan.hiyd.training.player.CommentaryMedia;

import de.greenrobot.event.EventBus;

/**
 * Music and voice settings over the workout: the volumes of the background music, the coach and
 * the commentary, music on or off and the previous or next track. Each volume change goes out as a
 * VolumeEvent tagged with the player's class name, which that player keeps.
 */
public class TrainingMediaFragment extends TrainingBaseFragment {

    /**
     * Read by updateTips; while it is null, the tip is left as it is.
     */
    AudioManager audioManager;

    AppCompatSeekBar mediaBackground;
    AppCompatSeekBar mediaCoach;
    AppCompatSeekBar mediaCommentary;
    CheckBox mediaBgmSwitch;
    TextView mediaBgm;
    TextView mediaBgmState;
    View tips;

    void onAfterViews() {
        updateTips();
    }

    public void initVolumn(BackgroundMedia backgroundMedia, CoachMedia coachMedia, CommentaryMedia commentaryMedia) {
        initBackground(backgroundMedia);
        // The coach and commentary bars start at each player's current volume; their listeners
        // only post events and do not hold the player.
        initSeekBar(mediaCoach, CoachMedia.class.getSimpleName(), coachMedia.getVolume());
        initSeekBar(mediaCommentary, CommentaryMedia.class.getSimpleName(), commentaryMedia.getVolume());
    }

    void initBackground(final BackgroundMedia backgroundMedia) {
        // With no bar or no player, the whole music part, including the track label and the
        // switch, is left as it is.
        if (mediaBackground == null || backgroundMedia == null) {
            return;
        }
        initSeekBar(mediaBackground, BackgroundMedia.class.getSimpleName(), backgroundMedia.getVolume());
        mediaBgm.setText(backgroundMedia.getBgm());
        backgroundMedia.setListener(new BackgroundMedia.BgmChangeListener() {
            @Override
            public void onChange(String bgm) {
                // The null check skips the label update when mediaBgm is not set.
                if (mediaBgm != null) {
                    mediaBgm.setText(bgm);
                }
            }
        });
        // Checked means music on, the inverse of isBgmClose, and the state label follows the same
        // flag.
        mediaBgmSwitch.setChecked(!backgroundMedia.isBgmClose());
        mediaBgmState.setText(backgroundMedia.isBgmClose() ? "关" : "开");
        // The listener is attached after setChecked, so setting the initial state does not write
        // back to the player.
        mediaBgmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                backgroundMedia.setBgmClose(!isChecked);
                mediaBgmState.setText(isChecked ? "开" : "关");
            }
        });
    }

    /** The bar runs from 0 to 100 for a volume from 0 to 1. */
    void initSeekBar(SeekBar seekBar, final String tag, float volume) {
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(100);
        // For example, a volume of 0.374 gives round(37.4) = 37.
        seekBar.setProgress(Math.round(volume * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves post, so setProgress calls never echo back to the player;
                // progress 45 posts 0.45f.
                if (fromUser) {
                    EventBus.getDefault().post(new VolumeEvent(tag, progress / 100f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void mediaNext(View view) {
        // true asks for the next track; mediaPrevious sends false for the previous one.
        EventBus.getDefault().post(new TrainingMediaBgmChangeEvent(true));
    }

    void mediaPrevious(View view) {
        EventBus.getDefault().post(new TrainingMediaBgmChangeEvent(false));
    }

    /** The tip shows while the phone's media volume is off, when no setting here can be heard. */
    public void updateTips() {
        if (tips == null || audioManager == null) {
            return;
        }
        // The system music stream is read only when this is called.
        tips.setVisibility(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? View.VISIBLE : View.GONE);
    }
}
