/*
 * Data object pairing a gold count and text with a list of Mission entries, each holding display
 * texts, a link, a name and an integer status.
 */
package com.quadavan.hiyd.trade.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class TradeMissionIndex extends BaseEntity{

    public int gold;
    public String text;
    public List<Mission> missions;

    public static class Mission extends BaseEntity{

        public String goldText;
        public String link;
        public String name;
        public int status;
        public String text1;
        public String text2;
    }
}
