/*
 * Wraps a test-finish result in obj, carrying the result level, the report id and the next phase.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

public class FinishTest implements Serializable {

    public Obj obj;
    public static class Obj implements Serializable {
        public int result;//0：入门(没有下一期) 1：初级(下一期2) 2：中级(下一期3)
        public long reportId;
        public String nextPhase;
    }
}
