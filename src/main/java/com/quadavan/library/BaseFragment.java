package com.quadavan.library;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quadavan.library.event.OnForegroundEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments: retained across configuration changes unless willRetainInstance
 * says no, and on the EventBus from onCreate to onDestroy, so subclasses only declare their
 * onEvent methods.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(willRetainInstance());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected boolean willRetainInstance() {
        return true;
    }

    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /**
     * Sent by BaseApplication when the app comes back to the foreground.
     */
    public void onEventMainThread(OnForegroundEvent event) {
    }
}
