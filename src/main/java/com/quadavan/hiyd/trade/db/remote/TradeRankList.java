/*
 * Ranking data: the caller's own entry in mine, the ranked entries in rank, and a time value that
 * is shown as the update time.
 */
package com.quadavan.hiyd.trade.db.remote;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.util.List;

public class TradeRankList extends BaseEntity{

    public TradeRank mine;
    public long time;
    public List<TradeRank> rank;

    public static class TradeRank extends BaseEntity{

        /**
         * For entries in rank, loadData overwrites this with the one-based list position as text.
         */
        public String _no;
        public int score;
        public UserBean user;
    }
}
