/*
 * Supplies the two tabs of a user detail page: position 1 is the badge fragment and any other
 * position the post list, each given the same userId argument. Titles come from a matching switch.
 */
package com.quadavan.hiyd.social.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quadavan.hiyd.personal.fragment.BadgeFragment_;
import com.quadavan.hiyd.social.fragment.PersonalPostListFragment_;

public class SocialUserDetailPageAdapter extends FragmentStatePagerAdapter {
    private long userId;
    private boolean yourself;

    public SocialUserDetailPageAdapter(FragmentManager fragmentManager, long userId, boolean yourself) {
        super(fragmentManager);
        this.userId = userId;
        this.yourself = yourself;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new Bundle under the key userId, so position 0 yields a post list for
        // that user and position 1 a badge page.
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new BadgeFragment_();
                break;
            default:
                fragment = new PersonalPostListFragment_();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {

            case 1:
                return "勋章";
            default:
                return "动态";
        }
    }

}
