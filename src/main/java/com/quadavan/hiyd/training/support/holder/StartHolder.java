/*
 * A row that only shows its fixed layout; it looks up no views and ignores its Integer value.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.ViewGroup;

import com.quadavan.hiyd.training.base.BaseViewHolder;

public class StartHolder extends BaseViewHolder<Integer> {

    public StartHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
    }

    @Override
    public void initView() {

    }

    @Override
    public void toView(Integer exerciseGroup) {

    }
}
