/*
 * Binds the report row: it shows the report's name, and a tap posts a PostReportEvent with the
 * report's uri on the default EventBus.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.event.PostReportEvent;
import com.quadavan.hiyd.social.v2.model.PostReportItem;

import de.greenrobot.event.EventBus;

public class ReportViewHolder extends PostItemBaseViewHolder<PostReportItem> {
    TextView checkInTv;

    public ReportViewHolder(View itemView) {
        super(itemView);
        checkInTv = (TextView) itemView.findViewById(R.id.checkInTv);
    }

    public void bind(final PostReportItem item) {
        // With no report the text and listener are cleared from a recycled row.
        if (item.report != null) {
            checkInTv.setText(item.report.name);
            // The uri is read at bind time, so a tap sends the value bound here even if the item's
            // report changes later.
            final String uri = item.report.uri;
            checkInTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new PostReportEvent(uri));
                }
            });
        } else {
            checkInTv.setText(null);
            checkInTv.setOnClickListener(null);
        }
    }
}
