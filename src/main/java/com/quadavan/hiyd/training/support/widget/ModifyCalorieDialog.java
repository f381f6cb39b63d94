/*
 * A bottom-anchored keypad dialog for logging an existing exercise item, entered either as minutes
 * (mode 1) or directly as calories (mode 2). openPop stores the source CalorieItem and draws the
 * current mode. The radio group switches mode and zeroes both inputs, and keypad digits build the
 * number for the active mode. Finish sends the host a new item carrying the source name, the
 * derived calorie and the minutes. Detaching clears the host and the source item, so the next
 * openPop starts from the item it is given.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.framework.view.IAddFireView;
import com.quadavan.hiyd.training.view.CalorieAddKeyBoardView;
import com.quadavan.library.util.ToastUtils;

public class ModifyCalorieDialog extends Dialog{

    /**
     * 1 means minutes and 2 means calories. The value is not reset on detach, so a reopened dialog
     * keeps the last chosen mode.
     */
    int mode = 1;
    int minuteInput =0;
    int calorieInput = 0;
    /**
     * The source item: its calorie and time fields give the rate used in minute mode. While it is
     * null, the next openPop adopts the item passed in.
     */
    CalorieItem mCalorieItem;
    TextView title;
    TextView input_text;
    RadioGroup radioGroup;
    RadioButton minute;
    RadioButton calorie;
    View finish;
    CalorieAddKeyBoardView input_layout;
    IAddFireView mHost;
    public ModifyCalorieDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
        Window window = this.getWindow();
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager manager = window.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        View view = LayoutInflater.from(context).inflate(R.layout.training_layout_myfire_addfor_modify,null);
        this.setContentView(view, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title = view.findViewById(R.id.title);
        input_text = view.findViewById(R.id.input_text);
        radioGroup = view.findViewById(R.id.radioGroup);
        minute = view.findViewById(R.id.minute);
        calorie = view.findViewById(R.id.calorie);
        finish = view.findViewById(R.id.finish);
        input_layout = view.findViewById(R.id.input_layout);

        // A click on the view with id keyboard closes the dialog.
        View keyboard = view.findViewById(R.id.keyboard);
        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both inputs are zeroed on every switch, so a value typed in one mode never
                // carries into the other. For example, 30 minutes followed by a switch to calories
                // starts at 0.
                if (checkedId == R.id.minute) {
                    mode = 1;
                    minuteInput = 0;
                    calorieInput = 0;
                    setMinuteDesc();
                }else if (checkedId == R.id.calorie) {
                    mode = 2;
                    calorieInput = 0;
                    minuteInput = 0;
                    setCalorieDesc();
                }
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalorieItem calorieItem = new CalorieItem();
                calorieItem.exerciseName = mCalorieItem.exerciseName;
                calorieItem.calorie = getChargetCalorie();
                // In calorie mode this stays 0, because the mode switch zeroed it and the keypad
                // only edits calorieInput there.
                calorieItem._min = minuteInput;
                // The dialog is not dismissed here. Closing it is left to the host.
                mHost.commitCalorie(calorieItem);
            }
        });


        initInputKeyBoard();
    }

    void initInputKeyBoard(){
        input_layout.setKeyBoardInputListener(new CalorieAddKeyBoardView.KeyBoardInputListener() {
            @Override
            public void onInput(int num) {
                // a negative value means backspace
                if(mode == 1){
                    if(num < 0){
                        minuteInput = minuteInput/10;
                    }else if(minuteInput * 10 + num < 10000){
                        minuteInput = minuteInput * 10 + num;
                    }else{
                        ToastUtils.showToast("你真不能再点了.");
                    }
                    setMinuteDesc();
                }else if(mode == 2){
                    if(num < 0){
                        calorieInput = calorieInput/10;
                    }else if(calorieInput * 10 + num < 10000){
                        calorieInput = calorieInput * 10 + num;
                    }else{
                        ToastUtils.showToast("你真不能再点了.");
                    }
                    setCalorieDesc();
                }
            }
        });
    }

    /**
     * Scales the source item's calories by minutes with integer math, multiplying before dividing
     * to keep precision. For example, 300 kcal over time 30 with 12 minutes gives 12*300/30 = 120.
     * If the time is not positive, or the result truncates to 0 (for example 1*20/30),
     * calorieInput is used instead. That is also the path taken in calorie mode, where minuteInput
     * is 0.
     */
    int getChargetCalorie(){
        int calorie = 0;
        if(mCalorieItem.time > 0){
            calorie = minuteInput * mCalorieItem.calorie/mCalorieItem.time;
        }
        if(calorie == 0){
            calorie = calorieInput;
        }
        return calorie;
    }

    void setMinuteDesc(){
        String minute = String.valueOf(minuteInput);
        // Shows 0 whenever the source time is not positive, even though getChargetCalorie would
        // fall back to calorieInput.
        String calorie = String.valueOf((mCalorieItem.time > 0 ?(getChargetCalorie()):0));
        SpannableString ss =  new SpannableString(String.format("%s\n%s分钟",mCalorieItem.exerciseName,minute ));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
        // The span runs from length-2-digits to length-2, covering only the minute digits before
        // the two-character unit suffix. For example, name "Run" with 15 minutes gives 8
        // characters, so the span is 4..6, which is "15".
        ss.setSpan(sizeSpan,ss.length()-2 -minute.length(),ss.length()-2 , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFE54141);
        ss.setSpan(colorSpan,ss.length()-2 -minute.length(),ss.length()-2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(ss);

        // The derived calorie digits, from 0 to calorie.length(), are enlarged, dark grey and
        // underlined. The unit text after them is left plain.
        ss =  new SpannableString(String.format("%s 千卡",calorie));
        sizeSpan = new RelativeSizeSpan(2f);
        ss.setSpan(sizeSpan,0,calorie.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(0xff333333);
        ss.setSpan(colorSpan,0,calorie.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan =new UnderlineSpan() ;
        ss.setSpan(underlineSpan,0,calorie.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        input_text.setText(ss);
    }

    void setCalorieDesc(){
        String calorie = String.valueOf(calorieInput);
        SpannableString ss =  new SpannableString(String.format("%s\n%s千卡",mCalorieItem.exerciseName,calorie));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
        // Uses the same suffix arithmetic as setMinuteDesc, so only the calorie digits are
        // enlarged and colored.
        ss.setSpan(sizeSpan,ss.length()-2 -calorie.length(),ss.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFE54141);
        ss.setSpan(colorSpan,ss.length()-2 -calorie.length(),ss.length()-2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(ss);
        // Calorie mode has no derived second line, so the text is cleared.
        input_text.setText("");
    }

    /**
     * Only the first call after a detach adopts the item and resets the inputs. While mCalorieItem
     * is still set, a call with a different item just shows the dialog again with its old state.
     */
    public void openPop(CalorieItem item){
        if(mCalorieItem == null){
            mCalorieItem = item;
            title.setText(item.exerciseName);
            calorieInput = 0;
            minuteInput = 0;
            if(mode == 1){
                setMinuteDesc();
            }else {
                setCalorieDesc();
            }
        }
            show();
    }

    public void setHost(IAddFireView host) {
        this.mHost = host;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing both fields lets the next openPop take its new item. Finish must not be
        // reachable until openPop has set them again.
        mHost = null;
        mCalorieItem = null;
    }
}
