/*
 * getJyUids returns the field's own list, not a copy, so changes a caller makes to it are seen by
 * every later reader.
 */
package com.quadavan.hiyd.training.fragment;

import com.quadavan.library.BaseFragment;

import java.util.ArrayList;

/**
 * First page of the older finish screen (TrainingFinishFragment). Only the uids of the users
 * picked on it, sent with the report as jyUids, are read from it; null when none were picked.
 */
public class TrainingFinishFirstFragment extends BaseFragment {

    ArrayList<String> jyUids;

    public ArrayList<String> getJyUids() {
        return jyUids;
    }
}
