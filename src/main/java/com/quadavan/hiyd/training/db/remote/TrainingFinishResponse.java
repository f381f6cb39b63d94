/*
 * Carries the result of finishing a training under obj: a uid and a reportId.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.BaseResponse;

public class TrainingFinishResponse extends BaseResponse {
    public Obj obj;
    public static class Obj extends BaseEntity {
        public long uid;
        public long reportId;
    }
}
