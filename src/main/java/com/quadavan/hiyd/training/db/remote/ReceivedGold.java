/*
 * Carries the amount of gold received, as one integer.
 */
package com.quadavan.hiyd.training.db.remote;

public class ReceivedGold {
    public int gold;
}
