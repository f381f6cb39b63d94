/*
 * Callbacks for a control board's pause toggle, importance, music, difficulty, next, back and
 * previous actions.
 */
package com.quadavan.hiyd.training.player.tryPlay;

import android.view.View;

public interface IBoardClickListener {

    void onBoardPause(boolean isPause);

    void onBoardImportance();

    void onBoardMusic(View view);

    void onBoardDifficuly();

    void onBoardNext();

    void onBoardBack();

    void onBoardPrev();
}
