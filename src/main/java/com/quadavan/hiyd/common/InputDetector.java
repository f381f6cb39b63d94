/*
 * interceptBackPress always returns false, so the caller never has its back press consumed here.
 */
package com.quadavan.hiyd.common;

/**
 * Detects a screen's open text input. PostDetailActivity asks it first on back; with no input
 * panel open it leaves the press to the screen.
 */
public class InputDetector {

    public boolean interceptBackPress() {
        return false;
    }
}
