/*
 * Holds the context and view that every presenter shares. onDestroy drops both, so callbacks that
 * arrive afterwards see null.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.training.framework.view.IView;

public abstract class BasePresenter<V extends IView> {
    protected Context mContext;
    protected V mView;

    public BasePresenter(Context mContext, V view) {
        this.mContext = mContext;
        this.mView = view;
    }

    public void onDestroy() {
        mView = null;
        mContext = null;
    }
}
