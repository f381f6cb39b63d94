/*
 * Builds a pager with exactly one page: a user's post list, created fresh on every getItem call
 * and given the user id under the "userId" argument key.
 */
package com.quadavan.hiyd.personal.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quadavan.hiyd.social.fragment.PersonalPostListFragment_;

public class UserDetailPageAdapter extends FragmentStatePagerAdapter {

    private long userId;

    public UserDetailPageAdapter(FragmentManager fm, long userId) {
        super(fm);
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId",userId);
        PersonalPostListFragment_ personalPostListFragment = new PersonalPostListFragment_();
        personalPostListFragment.setArguments(bundle);
        return personalPostListFragment;
    }


    @Override
    public int getCount() {
        // The count is fixed at one, so getItem only serves index 0 and never reads its index
        // argument.
        return 1;
    }

}
