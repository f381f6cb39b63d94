/*
 * Pages the same per-day stats as ReportStatResponse and adds one overall Summary for the period.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.List;

public class ReportTotal extends TimelineResponse {
    public List<ReportStatResponse.StatDay> statDays;
    public SummarysResponse.Summarys.Summary summary;
    @Override
    public List getItems() {
        return statDays;
    }
}
