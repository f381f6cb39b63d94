/*
 * Gold balance and mission list, with a helper that formats gold amounts.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

public class Missions {
    public int gold;
    public float mission1FinishedPercent;//	每日签到完成度：x%
    public ArrayList<Mission> missions;



    public static class Mission extends BaseEntity {
        public int status; //	任务完成状态	0已领取 1待领取 2未完成
        public long cid;//任务分类 1每日签到 2我的塑形任务
        public int planType;//类型1收集碎片2报名pf课3锻炼指定天数4锻炼指定时长5锻炼指定强度 6锻炼指定时段7测2次体能8锻炼装备类型
        public String title;//	任务标题
        public String name;//	任务名称
        public String pic;//	任务图标地址
        public String description;//	任务描述
        public long joinId;
        public int gold;

        public int param;//任务类型参数（type参数）
        public int multiple;//	任务倍数
        public long recordId;//每日签到的recordId
    }

    /**
     * Gold is stored in hundredths: 300 gives 3.0 and prints as 3, 250 prints as 2.5, and 1234
     * gives 12.34, which prints as 12.3 using the default locale's decimal separator.
     */
    public static String getGoldStr(int gold){
        float g = gold / 100f;
        int i = (int) g;
        if(g == i) return String.valueOf(i);
        return String.format("%.1f", g);
    }
}
