/*
 * Plain holder for a gold count and a text string, with no behaviour.
 */
package com.quadavan.hiyd.trade.db.local;

public class MissionsIndexHeader {
    public int gold;
    public String text;
}
