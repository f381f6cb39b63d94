/*
 * Carries the ids returned after adding a run track: its id and a modelId.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

public class RunTrackAddResponse implements Serializable {
    public Data data;

    public static class Data implements Serializable{
        public long id;
        public long modelId;
    }
}
