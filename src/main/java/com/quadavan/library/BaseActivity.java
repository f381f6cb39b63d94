package com.quadavan.library;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadavan.library.event.OnForegroundEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: it is on the EventBus from onCreate to onDestroy, so subclasses only
 * declare their onEvent methods, and it shows one progress dialog at a time.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Safe from any thread; a dialog already showing only gets the new message.
     */
    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                progressDialog.setMessage(message);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sent by BaseApplication when the app comes back to the foreground.
     */
    public void onEventMainThread(OnForegroundEvent event) {
    }
}
