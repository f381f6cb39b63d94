/*
 * Base class for business classes that holds a Context until onDestroy sets it to null.
 */
package com.quadavan.hiyd.training.framework.bs;

import android.content.Context;

/**
 * Business基类
 */
public class BaseBusiness {

    public Context mContext;

    public BaseBusiness(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        mContext = null;
    }

}
