/*
 * View contract for a plan screen that receives CourseExtInfo, switches coach gender and fills
 * extra info from a CourseDetail; its item codes come in three groups.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;

public interface IPlanView extends IView {

    /**
     * Top-level item codes 1 to 4.
     */
    public static final int ITEM_HEADER = 1;
    public static final int ITEM_PHASE = 2;
    public static final int ITEM_FOLLOWS = 3;
    public static final int ITEM_COMMENTS = 4;

    /**
     * Phase codes reuse 1 to 3 from the group above, and the negative values keep the start and
     * in-video entries apart from them.
     */
    public static final int ITEM_PHASE_COVER = 1;
    public static final int ITEM_PHASE_REST = 2;
    public static final int ITEM_PHASE_COVER_IMG = 3;
    public static final int ITEM_PHASE_START = -1;
    public static final int ITEM_PHASE_INVIDEO = -2;

    /**
     * A third group again starting at 1, so each group's values only make sense within its own
     * list.
     */
    public static final int ITEM_START_HEADER = 1;
    public static final int ITEM_START_PHASE = 2;
    public static final int ITEM_START_STAT= 3;
    public static final int ITEM_START_BOTTOM= 4;


    void onLoadedExtInfo(CourseExtInfo extInfo);

    void changeCoachGender(int gender);

    void fillExtInfo(CourseDetail detail);
}
