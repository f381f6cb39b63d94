/*
 * Front and back muscle images in paired variants, chosen by the static CourseDetail._gender.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class MusclePic extends BaseEntity{

    public String mFrontImg;//男前图
    public String fFrontImg;//女前图
    public String mBackImg;//男背景图
    public String fBackImg;//女背景图
    /**
     * _gender 2 picks the f image and anything else picks the m image; a null choice falls back to
     * f, then to m.
     */
    public String getFront(){
        String info;
        if (CourseDetail._gender == 2)
            info = fFrontImg;
        else
            info = mFrontImg;
        if (info == null)
            info = fFrontImg;
        if (info == null)
            info = mFrontImg;
        return info;
    }
    /**
     * Uses the same selection and fallback as getFront, applied to the back images.
     */
    public String getBack(){
        String info;
        if (CourseDetail._gender == 2)
            info = fBackImg;
        else
            info = mBackImg;
        if (info == null)
            info = fBackImg;
        if (info == null)
            info = mBackImg;
        return info;
    }
}
