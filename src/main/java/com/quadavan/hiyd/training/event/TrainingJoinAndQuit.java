/*
 * Event carrying a long cid and an int type. The constructor always overwrites type's default of
 * 1.
 */
package com.quadavan.hiyd.training.event;

public class TrainingJoinAndQuit {
    public TrainingJoinAndQuit(long cid,int type){
        this.cid=cid;
        this.type=type;
    }
    public int type=1;//1加入报名,2退出报名
    public long cid;
}
