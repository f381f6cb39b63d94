/*
 * Builds a shareable score card for a fitness test result and shares it as an image. After the
 * views are bound, doAfterViews locks portrait, sets up the toolbar, and fills in the score ring,
 * description, avatar, nickname and ID. It then sizes the card and places five per-area labels
 * from fixed design coordinates scaled to UIUtils.screenWidth. Any menu item calls share, which
 * draws share_root into a bitmap and writes it as a JPEG to a fixed temp path. The callback then
 * passes that path, with the score text, to Utils.share.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.db.remote.PFResultTotal.PFResult;
import com.quadavan.hiyd.training.view.ScoreCircleView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

@EFragment(R.layout.training_fragment_pf_share)
public class PFTestResultShareFragment extends BaseFragment {

    @ViewById
    TextView scoreStr;

    @ViewById
    ScoreCircleView scoreView;


    @ViewById
    ImageView head;

    @ViewById
    TextView userInfo;

    @ViewById
    TextView userId;

    /**
     * Supplies the avatar address, nickname and ID shown on the card; the ID is formatted with %d.
     */
    @Pref
    UserPrefs_ userPrefs;

    @ViewById
    TextView scoreDesc;

    /**
     * Read from the fragment arguments. doAfterViews, setScore1 and setItems use it without a null
     * check, while doShare falls back when it is null.
     */
    @FragmentArg
    PFResultTotal resultTotal;

    @ViewById
    ImageView background;

    @ViewById
    Toolbar toolbar;

    @ViewById
    ScrollView scrollView;

    @ViewById
    View share_root;

    @ViewById
    TextView bodyScore;

    @ViewById
    TextView age;

    @ViewById
    LinearLayout bottom;

    @ViewById
    FrameLayout body_part;

    @ViewById
    View root;

    @ViewById
    TextView text1;

    @ViewById
    TextView text2;

    @ViewById
    TextView text3;

    @ViewById
    TextView text4;

    @ViewById
    TextView text5;


    @AfterViews
    void doAfterViews() {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        setupToolbar();

        scoreView.setArcColor(Color.WHITE);

        scoreView.setTextView(scoreStr);

        scoreView.setScore(PFResultTotal.SCORE_STANDRADS, resultTotal.totalScore);

        scoreDesc.setText(resultTotal.text);

        // circleCropTransform makes the avatar round.
        Glide.with(this).load(userPrefs.head().get()).apply(RequestOptions.circleCropTransform()).into(head);
        userInfo.setText(userPrefs.nick().get());

        userId.setText(String.format("ID:%d",userPrefs.id().get()));

        setScore1();

        // resetLayout and setItems size everything from UIUtils.screenWidth rather than from
        // measured parents, so they can run before layout has happened.
        resetLayout();

        setItems();

    }

    void setupToolbar(){
        toolbar.inflateMenu(R.menu.menu_pf_share);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item leads here, and returning true marks the click as handled.
                share();
                return true;
            }
        });
    }

    // Scales the share layout from its 548-wide design to the screen width
    void resetLayout() {
        // All four views get the full screen width and a height scaled with integer division. On a
        // 1080-pixel-wide screen, root is 1080 * 973 / 548 = 1917 high.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = UIUtils.screenWidth;
        layoutParams.height = layoutParams.width * 973 / 548;
        root.setLayoutParams(layoutParams);

        layoutParams = body_part.getLayoutParams();
        layoutParams.width = UIUtils.screenWidth;
        // For the same width, body_part is 1080 * 514 / 548 = 1012 high and bottom is 1080 * 99 /
        // 548 = 195 high.
        layoutParams.height = layoutParams.width * 514 / 548;
        body_part.setLayoutParams(layoutParams);

        layoutParams = bottom.getLayoutParams();
        layoutParams.width = UIUtils.screenWidth;
        layoutParams.height = layoutParams.width * 99 / 548;
        bottom.setLayoutParams(layoutParams);

        layoutParams = background.getLayoutParams();
        layoutParams.width = UIUtils.screenWidth;
        // The background matches root's size, so the image covers the whole card.
        layoutParams.height = layoutParams.width * 973 / 548;
        background.setLayoutParams(layoutParams);
    }

    void setScore1(){

        age.setText(String.format("身体年龄：%d岁",resultTotal.age));

        bodyScore.setText(String.format("身体成分：%s",resultTotal.getBodyScoreStr()));
    }

    // Positions a label given in 348x385 design coordinates
    void setItemLayout(TextView textView,int[] point){
        // The label area is treated as screen-wide and 385/348 of that tall. Every margin and size
        // below scales design units by these two extents.
        int height = UIUtils.screenWidth * 385 / 348;
        int width = UIUtils.screenWidth;
        // The cast requires each label to sit directly in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        // Worked example for 1080 pixels and point {253,30}: height is 1194, the left margin is
        // 253 * 1080 / 348 = 785 and the top margin is 30 * 1194 / 385 = 93. Each label is 1194 *
        // 49 / 385 = 151 high and 1080 * 64 / 348 = 198 wide.
        layoutParams.leftMargin = point[0] * width / 348;
        layoutParams.topMargin = point[1] * height / 385;
        layoutParams.height = height * 49 / 385;
        layoutParams.width = width * 64 / 348;
        textView.setLayoutParams(layoutParams);
    }

    void setItems(){
        // Index i links textViews[i], points[i], tips[i] and the i-th PFResult. Reordering any one
        // of these moves a score to a different label or position.
        TextView[] textViews = new TextView[]{text2,text5,text3,text1,text4};
        int[][] points = new int[][]{
                {253,30},
                {253,209},
                {253,148},
                {30,30},
                {30,181}
        };
        
        // Positions are applied before the result check, so the labels are placed even when no
        // scores get written.
        for(int i = 0;i < textViews.length;i ++){
            setItemLayout(textViews[i],points[i]);
        }
        
        String[] tips = new String[]{
                "上肢",
                "下肢",
                "腰腹",
                "心肺",
                "柔韧",
        };
        
        List<PFResult> pfResults = resultTotal.getPFResults();

        // Any count other than exactly five leaves the labels with their layout text. The loop
        // below reads indexes 0 to 4 without bounds checks.
        if (pfResults == null || pfResults.size() != 5){
            return;
        }

        for(int i = 0;i < textViews.length;i ++){
            String scoreStr = String.valueOf(pfResults.get(i).getScoreStr());
            // Each label reads the area name plus the short comment, then a line break, then the
            // score, so the score is the tail of the string.
            SpannableString string = new SpannableString(String.format("%s%s\n%s",tips[i],pfResults.get(i).getScoreShortComment(),scoreStr));
            // Both spans are measured back from the end of the string, starting where scoreStr
            // begins. They enlarge the score 1.5 times and make it bold.
            string.setSpan(new RelativeSizeSpan(1.5f),string.length() - scoreStr.length(),string.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD),string.length() - scoreStr.length(),string.length() - 1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textViews[i].setText(string);
        }

    }


    String getFilePath(){
        // The file name is fixed, so each share replaces the previous image.
        return FileUtils.getFileDir(getContext(),"temp",true) + File.separator + "pf_share.jpg";
    }

    void share(){
        saveShareBitmap(getFilePath(),new Runnable() {
            @Override
            public void run() {
                doShare(getFilePath());
            }
        });
    }

    void doShare(String filePath){
        // The share text carries the total score, or 100 when resultTotal is null.
        Utils.share(getActivity(),"","我通过@示例健身 体适能严格的测试，获得" + ((resultTotal != null) ? resultTotal.totalScore : 100) + "分 http://www.fitshare.example/d","",filePath);
    }

    void saveShareBitmap(String path,Runnable callback){

        // Captures share_root at its measured size. createBitmap rejects a zero width or height,
        // so the view must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(share_root.getMeasuredWidth(), share_root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        share_root.draw(canvas);

        FileOutputStream outputStream = null;
        File file = new File(path);
        try {
            // If the file cannot be opened, the bitmap is freed and the method returns without
            // running the callback, so nothing is shared.
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap.recycle();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        try {
            // Flush, recycle and close each sit in their own try block, so a failure in one still
            // lets the next one run.
            outputStream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            bitmap.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Once the file is open, the callback runs whether or not the later steps printed errors.
        if (callback != null){
            callback.run();
        }
    }



}
