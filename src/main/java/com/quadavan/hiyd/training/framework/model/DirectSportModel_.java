/*
 * Subclass of DirectSportModel that holds a Context and can swap it through rebind.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

public final class DirectSportModel_
        extends DirectSportModel
{

    private Context context_;

    private DirectSportModel_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached or shared between instances.
     */
    public static DirectSportModel_ getInstance_(Context context) {
        return new DirectSportModel_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
