/*
 * Builds and shares an achievement image. build fetches the user's stats and image URLs on a
 * background thread, loads the avatar and QR code as bitmaps there, and hands them to prepareShare
 * on the UI thread. prepareShare fills an inflated invite layout, renders it off screen to a
 * 720x1280 bitmap, saves it as a JPEG in a temp directory and passes the path to the sharing
 * utility. A toast shows at the start and on failure in prepareShare; failures in build are only
 * printed.
 */
package com.quadavan.hiyd.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteUtils {
	
	public static void build(final Context context){
		ToastUtils.showToast("请稍候");
		// The network call and Glide's blocking get calls must stay off the UI thread.
		BackgroundExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN_M + "/app/achievement");
				Request request = new Request.Builder()
										.url(url)
										.build();
				OKHttp http = new OKHttp.Builder(context).cacheType(0).build();
				Response response = http.execute(request);
				if(null != response && response.isSuccessful()){
					try {
						JSONObject json = new JSONObject(response.body().string());
						// Only code 0 goes on to sharing. A non-zero code or an unsuccessful
						// response ends the task with no further feedback.
						if(json.optInt("code") == 0){
							final JSONObject data = json.optJSONObject("data");		
							final String head = data.optString("head");					
							final String qrcode = data.optString("qrcode");
							
							// submit().get() blocks this background thread until each image is
							// decoded. A load failure raises ExecutionException, which skips
							// sharing.
							final Bitmap headBitmap = Glide.with(BaseApplication.app).asBitmap().load(head).submit().get();
							final Bitmap qrcodeBitmap = Glide.with(BaseApplication.app).asBitmap().load(qrcode).submit().get();
							
							// View inflation and drawing run on the main thread, with no delay.
							UiThreadExecutor.runTask("", new Runnable() {
								
								@Override
								public void run() {
									prepareShare(context, data, headBitmap, qrcodeBitmap);					
								}
							}, 0L);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
				if(context == null){
					
				}
			}
		});
	}
	
	/**
	 * context is later cast to Activity for sharing. Any other Context throws ClassCastException,
	 * which the catch below turns into the failure toast.
	 */
	static void prepareShare(Context context,JSONObject data,Bitmap head,Bitmap qrcode){
		if(context == null) return;
		if(data == null) return;
		
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.layout_invite, null);
			TextView calorie = (TextView) view.findViewById(R.id.calorie);
			TextView gold = (TextView) view.findViewById(R.id.gold);
			TextView time = (TextView) view.findViewById(R.id.name);
			TextView minute = (TextView) view.findViewById(R.id.minute);
			TextView step = (TextView) view.findViewById(R.id.step);
			TextView km = (TextView) view.findViewById(R.id.km);
			
			ImageView portrait = (ImageView) view.findViewById(R.id.portrait);
			ImageView qr = (ImageView) view.findViewById(R.id.qrcode);
			View container = view.findViewById(R.id.container);
			
			UserPrefs_ userPrefs = new UserPrefs_(context);
			
			
			portrait.setImageBitmap(head);
			time.setText(data.optString("nick"));
			// Gender 2, which is also the default when unset, picks invite_bg_2; any other value
			// picks invite_bg_1.
			container.setBackgroundResource(userPrefs.gender().getOr(2) == 2 ? R.mipmap.invite_bg_2 : R.mipmap.invite_bg_1 );
			calorie.setText(data.optString("trained_calories"));
			gold.setText(data.optString("gold"));			
			minute.setText(data.optString("trained_total_time"));			
			step.setText(data.optString("walk_steps"));
			// run_space goes through RunUtils.calDistance, which divides by 1000 and keeps two
			// decimals.
			km.setText(RunUtils.calDistance(data.optLong("run_space")));
			
			qr.setImageBitmap(qrcode);
			
			int width = 720;
			int height = 1280;
			// Exact measure specs force the 720x1280 size, so the detached view can be laid out
			// and drawn without a screen.
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			// The file name is the current time in milliseconds, giving each share its own file.
			File file = new File(FileUtils.getFileDir(context, "temp", true),System.currentTimeMillis() + ".jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(file));
			// The rendered, avatar and QR bitmaps are recycled once the JPEG is written, and the
			// image view and background are then cleared.
			bitmap.recycle();
			
			if(head != null && !head.isRecycled()){
				head.recycle();
			}
			if(qrcode != null && !qrcode.isRecycled()){
				qrcode.recycle();
			}
			
			portrait.setImageBitmap(null);
			container.setBackgroundResource(0);
			Utils.share((Activity) context, Utils.SHARE_ACHIEVEMENT, false, null, null, null, file.getAbsolutePath());
		} 	catch  (Throwable t) {
            t.printStackTrace();
            ToastUtils.showToast("分享失败");
        }
	}
}
