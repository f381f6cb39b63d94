/*
 * Data object for a goods listing: a list of Goods entries, each carrying gold, an id, image,
 * name, price text and sellerDayRemain as delivered.
 */
package com.quadavan.hiyd.trade.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class TradeList extends BaseEntity{

    public List<Goods> list;

    public static class Goods extends BaseEntity{

        public int gold;
        public long goodsId;
        public String goodsImg;
        public String goodsName;
        public String priceText;
        public int sellerDayRemain;
    }
}
