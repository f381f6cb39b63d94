/*
 * Replaces the base class's three-player setup with one that takes plain volumes. The background
 * is set up through initBackground, and the commentary is set up through its own bar.
 */
package com.quadavan.hiyd.training.fragment;

import android.view.View;

import com.quadavan.hiyd.training.player.BackgroundMedia;
import com.quadavan.hiyd.training.player.CommentaryMedia;

/**
 * The music settings of the fitness test and the trial workout. They have no coach voice, so the
 * coach bar is hidden; the voice volume belongs to the commentary.
 */
public class PFMediaMusicFragment extends TrainingMediaFragment {

    public void initVolumn(BackgroundMedia backgroundMedia, float coachVolume, float commentaryVolume) {
        initBackground(backgroundMedia);
        if (mediaCoach != null) {
            // GONE also removes the coach bar from the layout.
            mediaCoach.setVisibility(View.GONE);
        }
        // The bar is tagged with CommentaryMedia's class name, so moving it posts events that this
        // player keeps.
        initSeekBar(mediaCommentary, CommentaryMedia.class.getSimpleName(), commentaryVolume);
    }
}
