/*
 * Report row wrapping a PostBean.Report, typed TYPE_REPORT by its constructor.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.hiyd.social.model.PostBean;

public class PostReportItem extends PostItem {

    public PostBean.Report report;

    public PostReportItem() {
        type = TYPE_REPORT;
    }
}
