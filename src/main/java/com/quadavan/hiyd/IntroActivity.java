/*
 * Entry screen before login. It either loops an intro video behind the buttons or, when opened
 * with logout set, shows a static background and recolours the label children. It reads the last
 * login type from loginPrefs_, hides that method's button and labels the go button with it plus a
 * smaller "(上次使用)" suffix. Tapping go resumes that login path or opens registration. Until the
 * agreement is stored, a dialog that cannot be cancelled asks for consent, and declining ends the
 * process. The view fields and extras are filled by IntroActivity_ before afterViews runs.
 */
package com.quadavan.hiyd;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.quadavan.hiyd.training.view.CustomVideoView;
import com.quadavan.hiyd.welcome.BaseSnsActivity;
import com.quadavan.hiyd.welcome.LoginActivity_;
import com.quadavan.hiyd.welcome.RegisterActivity_;
import com.quadavan.library.util.UIUtils;

public class IntroActivity extends BaseSnsActivity {

    CustomVideoView videoView;//视频播放器
    TextView go;
    View phone;
    ImageView background;
    ViewGroup label;
    /**
     * Set from the "logout" intent extra; true shows the static background instead of the video.
     */
    boolean logout;
    /**
     * Last login type: -1 means none, 0 means phone, other values go to onSocialClick.
     * IntroActivity_ saves and restores it across recreation.
     */
    int type;

    /**
     * Runs from IntroActivity_.onViewChanged once every view field is bound.
     */
    void afterViews(){
        if(!logout) {
            Uri uri = Uri.parse("assets://intro/Hi_Movie.mp4");
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.getVideoWidth();
                    int vh = mediaPlayer.getVideoHeight();
                    // The scale fits the video height to the screen, capped at 3.4: a 1920 px
                    // screen with 720 px video gives 2.667, with 480 px video gives 4.0 capped to
                    // 3.4. A zero height gives Infinity, which is also capped. Using the same
                    // factor on both axes keeps the aspect ratio.
                    float s = UIUtils.screenHeight * 1.f / vh;
                    ViewCompat.setScaleX(videoView, Math.min(s, 3.4f));
                    ViewCompat.setScaleY(videoView, Math.min(s, 3.4f));
                    return false;
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // A playback error leads to the same navigation as tapping go, then closes
                    // this screen; returning true marks the error as handled.
                    go();
                    finish();
                    return true;
                }
            });
            videoView.setVideoURI(uri);
            videoView.setVisibility(View.VISIBLE);
            background.setVisibility(View.GONE);
        }else{
            videoView.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
            // Throwable is caught so that a failure while decoding the image, even an Error, is
            // only logged and the screen still opens.
            try {
                background.setBackgroundResource(R.mipmap.welcome_bg_intro);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // TextView children get the text colour, and any other child gets it as a background
            // colour.
            int count = label.getChildCount();
            for(int i = 0; i < count; i++){
                View view = label.getChildAt(i);
                if(view instanceof TextView){
                    ((TextView) view).setTextColor(getResources().getColor(R.color.textColorS1));
                }else{
                    view.setBackgroundColor(getResources().getColor(R.color.textColorS1));
                }
            }
        }
        // The default "-1" means no earlier login. If parsing fails, type keeps its restored or
        // default value of 0, which go treats as phone login.
        String v = loginPrefs_.type().getOr("-1");
        try {
            type = Integer.parseInt(v);
            if(type > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // Example: type 2 hides the QQ button and sets go to "QQ登录(上次使用)". Any other
                // non-negative value, including 0, hides the phone entry and shows the phone
                // label.
                switch (type) {
                    case 1:
                        sns_wechat.setVisibility(View.GONE);
                        builder.append("微信登录");
                        break;
                    case 2:
                        sns_qq.setVisibility(View.GONE);
                        builder.append("QQ登录");
                        break;
                    case 3:
                        sns_weico.setVisibility(View.GONE);
                        builder.append("微博登录");
                        break;
                    default:
                        builder.append("手机号登录");
                        phone.setVisibility(View.GONE);
                        break;
                }
                int len  = builder.length();
                builder.append("(上次使用)");
                // The span covers only the appended suffix, from len to the end, at 80% text size.
                builder.setSpan(new RelativeSizeSpan(0.8f), len, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                go.setText(builder);
            }else{
                // With no earlier login the phone entry is hidden and go keeps its layout text.
                phone.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Consent is asked for until Agreement.down stores it. Because setCancelable(false) is
        // set, back cannot dismiss the dialog, and only 同意 or 暂不使用 can close it.
        if(!Agreement.check(this)) {
            try {
                final View v2 = LayoutInflater.from(this).inflate(R.layout.agreement, null);
                final WebView webView = (WebView) v2.findViewById(R.id.webview);
                webView.loadUrl(Agreement.privacypolicylocal);
                new AlertDialog.Builder(this)
                        .setView(v2)
                        .setCancelable(false)
                        .setPositiveButton("同意", (dialogInterface, i) -> {
                            Agreement.down(getActivity());
                            webView.destroy();
                        })
                        .setNegativeButton("暂不使用", (dialogInterface, i) -> System.exit(0))
                        .show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatch on type: -1 opens registration, 0 opens LoginActivity_, and any other value goes to
     * onSocialClick. The fade transition applies to the screen just started.
     */
    void go(){
        if(type > -1) {
            if (type == 0) {
                LoginActivity_.intent(this).start();
            } else {
                onSocialClick(type);
            }
        }else{
            RegisterActivity_.intent(this).start();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Always opens registration, whatever the last login type was.
     */
    public void onClickPhone(View view){
        RegisterActivity_.intent(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null checks are needed because videoView is bound only after setContentView runs inside
        // IntroActivity_.onCreate.
        if (null != videoView) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoView) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != videoView) {
            videoView.stopPlayback();
        }
    }

}
