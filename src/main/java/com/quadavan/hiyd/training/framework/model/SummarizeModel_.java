/*
 * Subclass of SummarizeModel that keeps a Context, replaceable through rebind.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

public final class SummarizeModel_
        extends SummarizeModel
{

    private Context context_;

    private SummarizeModel_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call; there is no shared singleton.
     */
    public static SummarizeModel_ getInstance_(Context context) {
        return new SummarizeModel_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
