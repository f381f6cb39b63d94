package com.quadavan.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadavan.library.BaseActivity;

/**
 * Hosts one fragment, named by the "fragmentClassName" extra, filling the window. All the
 * intent's extras become the fragment's arguments.
 */
public class PageFrameActivity extends BaseActivity {

    public static void launchActivity(Context context, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, PageFrameActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("fragmentClassName", fragmentClassName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        // After a restore the fragment manager brings the fragment back itself.
        if (manager.findFragmentById(android.R.id.content) == null) {
            String name = getIntent().getStringExtra("fragmentClassName");
            Fragment fragment = manager.getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getExtras());
            manager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
