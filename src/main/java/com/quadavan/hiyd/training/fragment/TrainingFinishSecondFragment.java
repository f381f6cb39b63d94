package com.quadavan.hiyd.training.fragment;

import com.quadavan.library.BaseFragment;

/**
 * Second page of the older finish screen (TrainingFinishFragment); nothing is read from it.
 */
public class TrainingFinishSecondFragment extends BaseFragment {
}
