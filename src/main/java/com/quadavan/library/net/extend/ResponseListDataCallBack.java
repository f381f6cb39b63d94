/*
 * Drives a StatefulLayout through a list request. onStart shows progress, onResponse(int, T)
 * records the data store's count, and onFinish uses that count to pick the view.
 */
package com.quadavan.library.net.extend;

import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.widget.StatefulLayout;

public abstract class ResponseListDataCallBack<T extends RefreshPtrHelper.DataStore> extends ResponseCallback<T> {
    private StatefulLayout statefulLayout;
    private int count;

    public ResponseListDataCallBack(StatefulLayout statefulLayout) {
        super();
        this.statefulLayout = statefulLayout;
    }

    @Override
    public void onStart() {
        // Progress is shown only when the layout's state is not 0.
        if (statefulLayout.getState() != 0) {
            statefulLayout.showProgress();
        }
    }

    public void onResponse(int pos, T dataStore) {
        this.count = dataStore.getCount();
    }

    @Override
    public void onFinish() {
        // count is 0 until onResponse(int, T) runs, so a request that delivered no data shows the
        // empty or offline view.
        if (count == 0) {
            if (NetworkUtils.isAvailable()) {
                statefulLayout.showEmpty();
            } else {
                statefulLayout.showOffline();
            }
        } else {
            statefulLayout.showContent();
        }
    }
}
