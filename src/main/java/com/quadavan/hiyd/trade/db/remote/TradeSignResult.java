/*
 * Data object returned after signing: gold totals, streak count and a dialog flag.
 */
package com.quadavan.hiyd.trade.db.remote;

import com.quadavan.library.BaseEntity;

public class TradeSignResult extends BaseEntity{

    public int gold;
    public int keepCount;
    public int signGold;
    public int showDoubleDialog;
}
