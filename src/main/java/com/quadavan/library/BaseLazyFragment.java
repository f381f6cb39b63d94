/*
 * Defers loading until the fragment is visible and has a view, calling onLazyLoad at most once per
 * instance.
 */
package com.quadavan.library;

import android.os.Bundle;
import android.view.View;

public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isViewCreated;
    private boolean isLazyLoad;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    public boolean isLazyLoad() {
        return isLazyLoad;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint arriving before onViewCreated loads nothing, and onViewCreated never
        // triggers the load itself, so loading then waits for a later visible hint.
        if (isVisibleToUser && isViewCreated && !isLazyLoad) {
            isLazyLoad = true;
            onLazyLoad();
        }
    }

    protected abstract void onLazyLoad();


}
