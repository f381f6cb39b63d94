/*
 * Coordinates autoplay of list items so that only one item's player runs at a time. Each item's
 * IPlayController registers through onControllerCreate and then calls checkFirstAndPlay with its
 * own position. After resetVisiablePosition picks a target, the first registered item reporting
 * that position becomes the active controller, and the one it replaces is stopped. The controller
 * listens on the default EventBus from construction until onDestroy, and stops playback when a
 * ViewShowEvent reports the view as hidden.
 */
package com.quadavan.hiyd.training.listplayer.controller;

import com.quadavan.hiyd.training.event.ViewShowEvent;

import de.greenrobot.event.EventBus;

public class ListPlayController {

    /**
     * The single active item player; every play, pause and stop call is forwarded to it, and each
     * does nothing while it is null.
     */
    IPlayController playController;

    public int playPosition;




    public ListPlayController() {
        playController = null;
        playPosition = 0;
        EventBus.getDefault().register(this);
    }

    /**
     * Latch cleared by resetVisiablePosition and set by the first matching checkFirstAndPlay, so
     * later matches for the same position do not restart playback.
     */
    public boolean isStart = false;

    public void setPlayController(IPlayController playController) {
        // Passing the instance that is already active does not stop it; only a different
        // replacement stops the old one.
        if (this.playController != playController && this.playController != null) {
            this.playController.stop();
        }
        this.playController = playController;
    }

    public void onControllerCreate(IPlayController playController) {
        playController.registerListPlayController(this);
    }

    public void stop() {
        if (playController != null) {
            playController.stop();
            // Also detaches the active item, so its checkFirstAndPlay does nothing until it
            // registers again.
            playController.unRegisterListPlayController();
        }
    }

    public void play() {
        if (playController != null) {
            playController.play();
        }
    }

    public void pause() {
        if (playController != null) {
            playController.pause();
        }
    }

    /**
     * For example, after resetVisiablePosition(3), only an item calling checkFirstAndPlay(3)
     * starts, and only once.
     */
    public void resetVisiablePosition(int playPosition) {
        this.playPosition = playPosition;
        this.isStart = false;
    }

    public void onEventMainThread(ViewShowEvent event) {
        if (!event.isShow) {
            stop();
        }
    }

    public static abstract class IPlayController {
        ListPlayController listPlayController;

        public void registerListPlayController(ListPlayController listPlayController) {
            this.listPlayController = listPlayController;
        }

        public void unRegisterListPlayController() {
            this.listPlayController = null;
        }

        public void checkFirstAndPlay(int myPosition) {
            if (listPlayController != null && !listPlayController.isStart && myPosition == listPlayController.playPosition) {
                listPlayController.isStart = true;
                // The item stops itself before becoming active; setPlayController then stops the
                // previously active item.
                stop();
                listPlayController.setPlayController(this);
                listPlayController.play();
            }
        }

        abstract public void play();

        abstract public void pause();

        abstract public void stop();

    }


    public void onDestroy() {
        if (playController != null) {
            playController.unRegisterListPlayController();
            playController = null;
        }
        // Must be called to balance the constructor's EventBus registration.
        EventBus.getDefault().unregister(this);
    }
}
