/*
 * A dialog with no title whose body is a vertical RecyclerView with a drawable divider between
 * rows; callers supply the rows through setListAdapter.
 */
package com.quadavan.hiyd.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.R;

public class ListDialog extends Dialog {
    private RecyclerView recyclerView;

    public ListDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_list_dialog, null, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        recyclerView.addItemDecoration(ItemDecorations.vertical(getContext())
                .type(0, R.drawable.social_divider_location)
                .create());
        setContentView(contentView);
    }

    public void setListAdapter(RecyclerView.Adapter listAdapter) {
        recyclerView.setAdapter(listAdapter);
    }
}
