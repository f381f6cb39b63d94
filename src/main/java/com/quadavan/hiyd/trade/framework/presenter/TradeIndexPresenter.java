/*
 * Drives the trade index screen. It asks TradeIndexModel for the sign status, the sign action and
 * the goods list, then pushes the results to the ITradeIndexPage view. The navigation methods open
 * pages on DOMAIN_MALL in WebActivity. A successful sign-in calls loadSignDetail, so the view is
 * rendered again with the new sign state after doAfterSign. tryOpenSignSettings saves the current
 * month in SignTipsSetting_ when a button is pressed, so the reminder prompt appears at most once
 * per month, and it reports the choice through an EventBus SignEvent.
 */
package com.quadavan.hiyd.trade.framework.presenter;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.settings.pref.SignTipsSetting_;
import com.quadavan.hiyd.trade.db.remote.TradeList;
import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.db.remote.TradeSignResult;
import com.quadavan.hiyd.trade.event.SignEvent;
import com.quadavan.hiyd.trade.framework.model.TradeIndexModel;
import com.quadavan.hiyd.trade.framework.view.ITradeIndexPage;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.framework.presenter.BasePresenter;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.extend.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TradeIndexPresenter extends BasePresenter<ITradeIndexPage> {

    TradeIndexModel model = new TradeIndexModel();

    public TradeIndexPresenter(Context context, ITradeIndexPage view) {
        super(context, view);
    }

    public void loadSignDetail(){
        model.signDetail(mContext, new ResponseCallback<TradeSign>(){

            // Starts at -1, so if no data arrives, onFinish does not open the sign panel.
            int signType = -1;
            @Override
            public void onResponse(int statusCode, TradeSign data) throws Exception {
                if(data != null){
                    mView.renderSign(data);
                    signType = data.signType;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Relies on the signType value set in onResponse; only SIGNIN_TYPE_ING (0) opens
                // the panel.
                if(signType == TradeIndexModel.SIGNIN_TYPE_ING){
                    mView.openSign();
                }
            }
        });
    }

    public void doSignin(){

        model.sign(mContext, new ResponseCallback<TradeSignResult>(){
            @Override
            public void onResponse(int statusCode, TradeSignResult result) throws Exception {
                if(result != null){
                    //成功
                    //记录当前用户签到日期
                    UserPrefs_ preferences = new UserPrefs_(mContext);
                    SignTipsSetting_.SignTipsSettingEditor_ edit = new SignTipsSetting_(mContext).edit();
                    // Addition binds tighter than the shift, so the stored value is the user id
                    // shifted left by the day of the month plus 8; for id 3 on the 5th that is 3
                    // << 13 = 24576.
                    edit.todayUserSign().put(preferences.id().get() << Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 8);
                    edit.apply();

                    mView.doAfterSign(result);

                    // reload sign day.
                    loadSignDetail();
                }
            }


            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog is shown only when the context is a BaseActivity, and
                // onFinish dismisses it under the same check.
                if(mContext instanceof BaseActivity){
                    ((BaseActivity) mContext).showProgressDialog("加载中...");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(mContext instanceof BaseActivity){
                    ((BaseActivity) mContext).dismissProgressDialog();
                }
            }
        });

    }

    public void loadGoodss(){
        model.scoreGoods(mContext, new ResponseCallback<TradeList>(){
            @Override
            public void onResponse(int statusCode, TradeList data) throws Exception {
                // Each goods entry becomes a type 0 row, and one type 1 row is always appended, so
                // the view gets at least one item even when data is null or its list is empty.
                List<ViewItemData> items = new ArrayList<>();
                if(data != null && AmahUtils.isNotEmpty(data.list)){
                    for(TradeList.Goods goods : data.list){
                        items.add(new ViewItemData(0, goods));
                    }
                }
                items.add(new ViewItemData(1, ""));
                mView.renderToRecycleView(items);
            }
        });
    }

    public void toGoldDescPage(){
        String url = HiApplication.DOMAIN_MALL+"/act/sp/explain.html";
        WebActivity_.intent(mContext).needTopBar(true).title("金币说明").url(url).start();
    }

    public void toTradeRuleDescPage(){
        String url = HiApplication.DOMAIN_MALL+"/act/sp/rule.html";
        WebActivity_.intent(mContext).needTopBar(true).title("兑换规则").url(url).start();
    }

    public void toGoodsPage(long goodsId){
        // goodsId is appended as the goods_id query value of the mall shop page.
        String url = HiApplication.DOMAIN_MALL+"/?page=shop-detail&goods_id="+goodsId;
        WebActivity_.intent(mContext).needTopBar(true).title("商品详情").url(url).start();
    }

    public void toOrdersPage(){
        String url = HiApplication.DOMAIN_MALL+"/?page=order-list";
        WebActivity_.intent(mContext).needTopBar(true).title("订单记录").url(url).start();
    }

    public void tryOpenSignSettings(final SwitchCompat compat) {
        final SignTipsSetting_ setting_ = new SignTipsSetting_(mContext);
        final SignTipsSetting_.SignTipsSettingEditor_ editor = setting_.edit();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December,
        // the value the buttons store.
        final int mon = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The prompt appears only when the stored month differs from this month and the switch is
        // off; an already checked switch skips it without storing anything.
        if(setting_.lastSettingTipsMonth().get() != mon && !compat.isChecked()) {

                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle("开启签到提醒");
                dialog.setMessage("拿不到签到最高奖励？只因没人提醒你签到！");

                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "暂不需要", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both buttons store the month, so the prompt stays away until the month
                        // changes; closing the dialog any other way stores nothing, so it may show
                        // on the next call.
                        editor.lastSettingTipsMonth().put(mon);
                        editor.apply();
                        // Subscribers receive false from this button and true from the positive
                        // one.
                        EventBus.getDefault().post(new SignEvent(false));
                    }
                });

                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.lastSettingTipsMonth().put(mon);
                        editor.apply();
                        EventBus.getDefault().post(new SignEvent(true));
                    }
                });

            dialog.show();
        }
    }

}
