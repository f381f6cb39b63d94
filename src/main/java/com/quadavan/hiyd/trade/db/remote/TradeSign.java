/*
 * Sign data with streak count, sign type, gold values and texts, plus a list of past Record
 * entries; getGoldStr formats hundredths of gold for display.
 */
package com.quadavan.hiyd.trade.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class TradeSign extends BaseEntity{

    public int keepCount;
    public int signType;
    public int gold;
    public String goldText;
    public String signText;

    public List<Record> records;

    // Formats a gold amount given in hundredths, dropping a trailing ".0"
    public static String getGoldStr(int gold){
        // Worked example: 250 gives 2.5f and "2.5"; 300 gives 3.0f and "3.0", which the check
        // below turns into "3".
        String str = String.format("%.1f",gold/100f);

        if(str.endsWith(".0")){
            // The dot is escaped because replaceAll takes a regex.
            str = str.replaceAll("\\.0","");
        }

        return str;
    }

    public static class Record extends BaseEntity{

        public int gold;
        public int signType;
        public String time;
    }
}
