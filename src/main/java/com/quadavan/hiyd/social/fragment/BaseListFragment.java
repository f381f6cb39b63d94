/*
 * Base for lazily loaded list fragments that share a pull-to-refresh frame, a stateful container
 * and a RecyclerView, which subclasses or their generated view binding fill in. onAttach keeps the
 * parent fragment as an AppBarLayoutListener when it implements one, and onDetach drops it again.
 * start() is the scroll-to-top action: a list with more than one row jumps to position 0, and a
 * list with fewer rows triggers a pull-to-refresh.
 */
package com.quadavan.hiyd.social.fragment;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract  class BaseListFragment extends BaseLazyFragment implements ScrollToTop{
    protected PtrFrameLayout ptrFrameLayout;
    protected StatefulLayout statefulLayout;
    protected RecyclerView recyclerView;
    /**
     * Stays null when there is no parent fragment or the parent does not implement the interface;
     * subclasses then treat the list as not at top.
     */
    AppBarLayoutListener appBarLayoutListener;
    @Override
    protected boolean willRetainInstance() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof AppBarLayoutListener) {
                appBarLayoutListener = (AppBarLayoutListener) getParentFragment();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appBarLayoutListener = null;
    }

    @Override
    public void start(){
        if(recyclerView != null){
            int count = 0;
            if(recyclerView.getAdapter() !=null) {
                count = recyclerView.getAdapter().getItemCount();
            }
            // One row counts as empty, so a wrapped adapter holding only a header row gets
            // refreshed instead of scrolled.
            if(count>1){
                recyclerView.scrollToPosition(0);
            }else{
                if(ptrFrameLayout != null) {
                    ptrFrameLayout.autoRefresh();
                }
            }
        }
    }
}
