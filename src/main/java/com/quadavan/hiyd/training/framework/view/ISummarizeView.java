/*
 * View contract for a summary screen with diet icon and text, plus two tip toggles.
 */
package com.quadavan.hiyd.training.framework.view;

public interface ISummarizeView extends IView {

    /**
     * The codes are all distinct but neither ordered nor contiguous, with 1, 5, 6, 9, 12 and 20
     * unused, so a new code must avoid every value listed.
     */
    int ITEM_SUMMARIZE = 7;
    int ITEM_PF = 8;
    int ITEM_TITLE_MY_COURSE = 17;
    int ITEM_TITLE_RECOMMEND = 3;
    int ITEM_TITLE_PLAN = 4;
    int ITEM_BOOK_PLAN = 2;
    int ITEM_BOOK_COURSE = 11;
    int ITEM_MY_TRAINING_MULTI = 13;
    int ITEM_MY_TRAINING_SINGLE = 14;
    int ITEM_CURRENT_COURSE = 10;
    int ITEM_CURRENT_COURSE_REST = 18;
    int ITEM_CURRENT_COURSE_AUNT = 19;
    int ITEM_CURRENT_COURSE_TEST = 21;
    int ITEM_COURSE_MULTI = 15;
    int ITEM_COURSE_SINGLE = 16;
    int ITEM_SEARCH = 22;
    int ITEM_CURRENT_DZ_DONE = 23;
    int ITEM_CURRENT_DZ_LOOP = 24;

    /**
     * Takes a text resource id and a file path.
     */
    void setDietIconAndText(int textResId, String filePath);

    void showNewCourseTips(boolean isShow);

    void showNewToolTips(boolean isShow);
}
