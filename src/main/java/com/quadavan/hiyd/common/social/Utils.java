/*
 * Shows a bottom share sheet, passes the chosen channel and content to a ShareController, and
 * reports finished shares of positive post ids to the server. share builds the dialog and, for a
 * real post id, adds a delete or report action. Each channel button runs through the goShare
 * overloads, which store the id and channel in SHARE_ID and SHARE_TYPE before handing off. The
 * static controller holds the share in progress so that onActivityResult can forward results to
 * it. It is cleared on completion, error, cancel, activity result or onDestory, and addShare reads
 * the id and type stored by the most recent goShare call.
 */
package com.quadavan.hiyd.common.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.social.event.ShareCallbackEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.widget.OptionListDialog;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.Request;

public class Utils {
	/**
	 * Sentinel ids for shares that are not posts. Passed as the id, they hide the report row, and
	 * addShare parses them to negative numbers, so no server request is sent.
	 */
	public static final String SHARE_ACHIEVEMENT = "-3321";
	public static final String SHARE_INVITE = "-3322";
	
	/**
	 * Set by every goShare call, including calls that stop at the missing-client check, and read
	 * later by addShare.
	 */
	public static String SHARE_ID;
	public static String SHARE_TYPE;
	/**
	 * Share in progress. Only the listener-based goShare overload stores a controller here; the
	 * overload that takes a ready controller does not.
	 */
	public static ShareController controller;
	
	/**
	 * With no post id, the report/delete row is always hidden.
	 */
	public static void share(final Activity activity, final String title, final String content, final String url, final String image) {
		share(activity, null, false, title, content, url, image);
	}
	public static void share(final Activity activity, final String id, final String title, final String content, final String url, final String image) {
		share(activity, id, false, title, content, url, image);
	}
	public static void share(final Activity activity, final String id, boolean isSelf, final String title, final String content, final String url, final String image) {
		// Cleared first, so onActivityResult has nothing to forward until a channel is actually
		// picked in this sheet.
		controller = null;
		final Dialog dialog = new AlertDialog.Builder(activity, R.style.DialogTransparent_Bottom).setView(R.layout.social_dialog_share).show();
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Views without a tag are ignored; the tag carries the integer channel type handed
				// to goShare.
				if(v.getTag()==null)return;
				int type = Integer.parseInt(String.valueOf(v.getTag()));
				goShare(activity, type, id, title, content, url, image);
				dialog.dismiss();
			}
		};
		// Stretches the dialog to the full screen width and pins it to the bottom edge.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = activity.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        params.width = d.widthPixels;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params); 
		View weixin = dialog.findViewById(R.id.weixin);
		View weixinCircle = dialog.findViewById(R.id.weixin_circle);
		View weibo = dialog.findViewById(R.id.weibo);
		View qq = dialog.findViewById(R.id.qq);
		View qzone = dialog.findViewById(R.id.qzone);
		View cancel = dialog.findViewById(R.id.cancel);
		View report_layuot = dialog.findViewById(R.id.report_layout);
		// Empty ids and the two sentinel ids are not posts, so report_layuot is hidden for them.
		if(TextUtils.isEmpty(id) || SHARE_INVITE.equals(id) || SHARE_ACHIEVEMENT.equals(id)){
			report_layuot.setVisibility(View.GONE);
		}else {
			final TextView tvReport = (TextView)dialog.findViewById(R.id.report);
			// For the user's own posts the row becomes a delete action. When OptionListDialog
			// reports the deletion, a PostDeleteEvent carries the deleted id to subscribers.
			if (isSelf) {
				tvReport.setText("删除");
				tvReport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							OptionListDialog.delete(activity, Long.parseLong(id), new OptionListDialog.DeleteCallBack() {
								@Override
								public void onDeleted(long id) {
									PostDeleteEvent event = new PostDeleteEvent(id);
									EventBus.getDefault().post(event);
								}
							});
						} catch (NumberFormatException e) {
							// A non-numeric id leaves the action doing nothing beyond printing the
							// stack trace.
							e.printStackTrace();
						}
					}
				});
			} else {
				tvReport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							OptionListDialog.report(activity, Long.parseLong(id));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
			}
		}
		weixin.setOnClickListener(listener);
		weixinCircle.setOnClickListener(listener);
		weibo.setOnClickListener(listener);
		qq.setOnClickListener(listener);
		qzone.setOnClickListener(listener);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 分享
	 * @param activity
	 * @param type 分享渠道
	 * @param title 分享标题
	 * @param content 分享内容
	 * @param url 分享媒体
	 * @param image 分享图片
	 */
	public static void goShare(final Activity activity, int type, final String id, String title, String content, String url, String image) {
		// Default listener: on completion it records the share via addShare, and every outcome
		// clears controller.
		goShare(activity, type, id, title, content, url, image, new ShareController.SocialShareListener() {
			@Override
			public void onError(Exception e) {
				controller = null;
			}

			@Override
			public void onComplete(Bundle bundle) {
				addShare();
				controller = null;
			}

			@Override
			public void onCancel() {
				controller = null;
			}
		});
	}

	public static void goShare(Activity activity, int type, final String id, String title, String content, String url, String image, ShareController.SocialShareListener shareListener) {
		// Stored statically so that onActivityResult can route the platform result to this
		// controller.
		controller = new ShareController(activity, shareListener);
		goShare(activity, type, id, title, content, url, image, controller);
	}

	public static void goShare(Activity activity, int type, final String id, String title, String content, String url, String image, ShareController shareController) {
		SHARE_ID = id;
		SHARE_TYPE = String.valueOf(type);
		// For an unsupported channel it shows a toast asking for the client to be installed and
		// returns, with SHARE_ID and SHARE_TYPE already updated.
		if(!shareController.isSupport(activity, type)) {
			ToastUtils.showToast("请安装客户端才能继续分享");
			return;
		}

		// Only channel type 3 turns the {@} placeholder into a mention string instead of dropping
		// it.
		if(type == 3 && !TextUtils.isEmpty(title)){
			title = title.replace("{@}", " @ExampleApp ");
		}

		// Strips any placeholders that remain, e.g. "Run{@}" becomes "Run". Null or empty titles
		// pass through unchanged.
		title = TextUtils.isEmpty(title)?title:title.replace("{@}", "");
		shareController.share(activity, type, title, content, url, image);
	}

	/**
	 * Does nothing when SHARE_ID is empty. For example, id "42" with type 1 sends postId=42 and
	 * shareChannel=1. Id "-3321" skips the request but still posts ShareCallbackEvent(-3321).
	 */
	public static void addShare(){
		if(!TextUtils.isEmpty(SHARE_ID)){
			long id = Long.parseLong(SHARE_ID);
			if (id > 0) {
				FormBody body =	new FormBody.Builder() 
						.add("postId", SHARE_ID)
						.add("shareChannel", String.valueOf(SHARE_TYPE))
						.build();
				Request request = new Request.Builder()
				.url(HiApplication.DOMAIN + "/post/addShare.do")
				.post(body)
				.build();

				OKHttp.Builder builder = new OKHttp.Builder(null);
				// The request is queued asynchronously and its response is ignored.
				builder.cacheType(0).build().enqueue(request, new ResponseCallback<Void>() {
					@Override
					public void onResponse(int i, Void aVoid) throws Exception {

					}
				});
			} 
			// Posted for every non-empty id, positive or not.
			ShareCallbackEvent shareEvent = new ShareCallbackEvent(id);
			EventBus.getDefault().post(shareEvent);
		}
	}

	/**
	 * Forwards the result to the share in progress, then clears it, so each result reaches a
	 * controller at most once.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(controller != null){
			controller.onActivityResult(requestCode, resultCode, data);
		}
		controller = null;
	}

	public static void onDestory() {
		controller = null;
	}


}
