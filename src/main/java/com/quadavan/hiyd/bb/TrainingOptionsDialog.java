/*
 * Dialog with three buttons, built from a tips layout, centered and as wide as the screen, that
 * cannot be dismissed by the back key or by touching outside.
 */
package com.quadavan.hiyd.bb;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadavan.hiyd.R;
import com.quadavan.library.util.UIUtils;

public class TrainingOptionsDialog extends Dialog {
    TextView btn1, btn2, btn3;

    public TrainingOptionsDialog(Context context) {
        super(context);
        // Android requires the no-title feature to be requested before setContentView, so this
        // must come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View convertView = mLayoutInflater.inflate(R.layout.training_layout_training_index_options_tips, null);
        setContentView(convertView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        btn1 = convertView.findViewById(R.id.btn1);
        btn2 = convertView.findViewById(R.id.btn2);
        btn3 = convertView.findViewById(R.id.btn3);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Edits the window's attribute object in place: centered, screen width, and height
        // wrapping its content.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = UIUtils.screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void initData(long trainingTypeId, int acitionId, boolean justSportBelt){
        // Clears and hides btn2, leaving btn1 and btn3 as they are.
        btn2.setText("");
        btn2.setVisibility(View.GONE);
    }
}
