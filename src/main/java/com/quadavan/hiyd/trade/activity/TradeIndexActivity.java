/*
 * Shows the user's gold balance, a two-column grid of goods with a full-width footer row,
 * pull-to-refresh, and a drop-down popup for daily sign-in and sign-reminder settings.
 * doAfterViews wires the list, the app bar listener and the refresh handler, then asks the
 * presenter for sign details and starts a refresh. The presenter answers through the
 * ITradeIndexPage callbacks: renderSign fills the popup, renderToRecycleView fills the grid,
 * doAfterSign reports a sign-in, and openSign opens the popup. The popup is built once by
 * initSigninMenu and shared by every method that shows, fills or dismisses it, and signSwitch
 * lives inside it. The view fields and signTips_ must be assigned before doAfterViews runs.
 */
package com.quadavan.hiyd.trade.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.settings.pref.SignTipsSetting_;
import com.quadavan.hiyd.trade.db.remote.TradeList;
import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.db.remote.TradeSignResult;
import com.quadavan.hiyd.trade.event.SignEvent;
import com.quadavan.hiyd.trade.framework.presenter.TradeIndexPresenter;
import com.quadavan.hiyd.trade.framework.view.ITradeIndexPage;
import com.quadavan.hiyd.trade.support.widget.ShuangbeiDialog;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.wallet.model.PayResultEvent;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Calendar;
import java.util.List;

public class TradeIndexActivity extends ToolbarBaseActivity implements ITradeIndexPage {
    AppBarLayout appBarLayout;
    TextView gold;
    TextView ctrlDown;
    TextView mission;
    RecyclerView recyclerView;
    View signinLayout;
    PtrFrameLayout ptrFrameLayout;

    SignTipsSetting_ signTips_;

    TradeIndexPresenter presenter;

    /**
     * True only while the app bar is fully expanded. It gates pull-to-refresh so a drag refreshes
     * only when the page is at its top.
     */
    boolean isTop ;

    /**
     * Needs every view field already bound. The presenter is created first because the refresh
     * handler, the popup buttons and the holders all call it.
     */
    void doAfterViews(){
        presenter = new TradeIndexPresenter(this, this);
        recyclerView.setAdapter(new ListAdapter());
        final GridLayoutManager manager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        // Footer rows (view type 1) span both columns and goods take one. For example, with five
        // goods and a footer, positions 0 to 4 fill cells and position 5 takes a full row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
                if(adapter.getItemViewType(position) == 1){
                    return 2;
                }else{
                    return 1;
                }
            }
        });
        // Even positions get 10dp on the left and 5dp on the right, and odd positions get the
        // reverse, so the two 5dp insets add up to a 10dp gap between columns. Only positions 0
        // and 1 get a 10dp top margin.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                int mb5 = UIUtils.dip2px(5);
                int mb10 = UIUtils.dip2px(10);
                outRect.bottom = mb10;
                if(position % 2 == 0){
                    outRect.left = mb10;
                    outRect.right = mb5;
                }else{
                    outRect.left = mb5;
                    outRect.right = mb10;
                }
                if(position < 2){
                    outRect.top = mb10;
                }else{
                    outRect.top = 0;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when the bar is fully expanded and becomes negative as it
                // collapses.
                isTop = offset >=0;
            }
        });
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(presenter != null){
                    presenter.loadGoodss();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the app bar is expanded and the default check also
                // finds the content at its top.
                return isTop && super.checkCanDoRefresh(frame, content, header);
            }
        });
        // Building the popup here makes signSwitch non-null before a SignEvent or doAfterSign can
        // reach it.
        initSigninMenu();
        presenter.loadSignDetail();
        ptrFrameLayout.autoRefresh();
        com.quadavan.hiyd.common.event.TradeSignEvent event = new com.quadavan.hiyd.common.event.TradeSignEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * By EventBus naming, this runs on the main thread. It reloads sign details only when the
     * payment event's code is 0 and a presenter exists.
     */
    public void onEventMainThread(PayResultEvent event) {
        if (event.code == 0 && presenter != null) {
            presenter.loadSignDetail();
        }
    }


    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_trade_index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
       // Returns true for every item, so each menu click is consumed even when it is not
       // action_next.
       if(item.getItemId() == R.id.action_next){
            presenter.toOrdersPage();
        }
        return true;
    }

    PopupWindow signinMenu;

    /**
     * Starts MissionIndexActivity_ with request code 1.
     */
    void mission(){
        MissionIndexActivity_.intent(this).startForResult(1);
    }

    void wenhao(){
        presenter.toGoldDescPage();
    }

    /**
     * Hides the collapsed sign tab, dims the window to half, and drops the popup below the
     * toolbar. The popup's dismiss listener restores both.
     */
    void ctrlDown(){
        ctrlDown.setVisibility(View.GONE);
        initSigninMenu();
        backgroundAlpha(0.5f);
        signinMenu.showAsDropDown(toolbar);
    }

    /**
     * Does nothing once the popup exists, so its content view, listeners and signSwitch are
     * created and bound exactly once.
     */
    public void initSigninMenu(){
        if(signinMenu == null){
            signinMenu = new PopupWindow(this);
            signinMenu.setFocusable(true);
            signinMenu.setAnimationStyle(R.style.TradeSigninPopwindow);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            signinMenu.setBackgroundDrawable(dw);
            View view = LayoutInflater.from(this).inflate(R.layout.trade_layout_index_signin, null);
            signinMenu.setContentView(view);
            signinMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            signinMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            view.findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.doSignin();
                }
            });
            view.findViewById(R.id.ctrl_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signinMenu.dismiss();
                }
            });
            signSwitch = view.findViewById(R.id.signSwitch);
            // The stored value is applied before the listener is attached, so setting the initial
            // state does not call signSetting.
            boolean signTipsOpen = signTips_.isOpen().get();
            signSwitch.setChecked(signTipsOpen);
            signSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    signSetting(isChecked);
                }
            });
            signinMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ctrlDown.setVisibility(View.VISIBLE);
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Sets the alpha of the whole window (1 is opaque, 0.5 is half) and adds FLAG_DIM_BEHIND. The
     * flag is never cleared here.
     */
    public void backgroundAlpha(float bgAlpha) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    SwitchCompat signSwitch ;

    @Override
    public void renderHeader() {

    }

    @Override
    public void renderSign(TradeSign sign) {
        ctrlDown.setVisibility(View.VISIBLE);
        gold.setText(TradeSign.getGoldStr(sign.gold));
        mission.setText(sign.goldText + " >>");
        initSigninMenu();
        TextView signinButton = signinMenu.getContentView().findViewById(R.id.signin);
        TextView descView = signinMenu.getContentView().findViewById(R.id.desc);

        LinearLayout daysLayout = signinMenu.getContentView().findViewById(R.id.signin_days_layout);
        // When signType is 1, the button shrinks to wrap its text, shows the keepCount streak on
        // the checked background, and is disabled. Otherwise its width is set equal to its layout
        // height, giving a square, enabled button.
        if(sign.signType == 1){
            signinButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            signinButton.requestLayout();
            signinButton.setBackgroundResource(R.drawable.trade_signin_btn_checked);
            signinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            signinButton.setText(String.format("连续签到%d天", sign.keepCount));
            signinButton.setEnabled(false);
        }else{
             signinButton.getLayoutParams().width = signinButton.getLayoutParams().height;
            signinButton.requestLayout();
            signinButton.setBackgroundResource(R.drawable.trade_signin_btn);
            signinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            signinButton.setText("签到");
            signinButton.setEnabled(true);
        }
        descView.setText(sign.signText);
        ctrlDown.setText(sign.signText);

        // recordIndex counts only children tagged "signin", so the n-th tagged child shows
        // records[n] and untagged children are skipped. Tagged children beyond the record count
        // are left unchanged.
        int recordIndex = 0;
        for (int i = 0; i< daysLayout.getChildCount(); i++) {
            View view = daysLayout.getChildAt(i);
            if (view.getTag() != null && "signin".equals(view.getTag())) {
                CheckedTextView dayGoldBg = view.findViewById(R.id.dayGoldBg);
                CheckedTextView dayGold = view.findViewById(R.id.dayGold);
                CheckedTextView flag = view.findViewById(R.id.flag);
                CheckedTextView day = view.findViewById(R.id.day);

                if (AmahUtils.isNotEmpty(sign.records) && recordIndex < sign.records.size()) {
                    TradeSign.Record record = sign.records.get(recordIndex);
                    dayGold.setText(TradeSign.getGoldStr(record.gold));
                    day.setText(String.valueOf(record.time));

                    // Index 0 has everything disabled. Index 1 enables day and dayGoldBg, checks
                    // dayGoldBg, and leaves dayGold disabled, since 1 > 1 is false. Index 2 and
                    // later enable all three and leave dayGoldBg unchecked.
                    day.setEnabled(recordIndex > 0);
                    dayGold.setEnabled(recordIndex > 1);
                    dayGoldBg.setEnabled(recordIndex > 0);
                    dayGoldBg.setChecked(recordIndex == 1);
                    // A record with signType 1 enables its flag, and the flag is checked only from
                    // index 1 on. Any other signType disables the flag.
                    if (record.signType == 1) {
                        flag.setEnabled(true);
                        flag.setChecked(recordIndex > 0);
                    } else {
                        flag.setEnabled(false);
                    }
                }
                recordIndex ++;
            }
        }
    }

    @Override
    public void openSign() {
        if(!isFinishing() && ! isFinish){
            ctrlDown();
        }
    }

    void hideDialog() {
        if(signinMenu != null){
            signinMenu.dismiss();
        }
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        ((ListAdapter)recyclerView.getAdapter()).resetItems(items);
        ptrFrameLayout.refreshComplete();
    }

    @Override
    public void doAfterSign(TradeSignResult result) {
        ToastUtils.showToast(String.format("签到获得%s金币", TradeSign.getGoldStr(result.signGold)));
        if(result.showDoubleDialog == 1 ){
            hideDialog();
            new ShuangbeiDialog(this).show();
        }else{
            presenter.tryOpenSignSettings(signSwitch);
        }
    }

    /**
     * setChecked fires the switch listener, but signSetting returns early when the value already
     * matches the stored one, so nothing loops.
     */
    public void onEventMainThread(SignEvent event) {
        signSwitch.setChecked(event.isOpen);
    }

    /**
     * When the state changes, stores the current month and the new state, then starts or cancels
     * the sign alarm. Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
     */
    void signSetting(boolean isOpen){
        if(isOpen == signTips_.isOpen().get().booleanValue()){
            return;
        }
        SignTipsSetting_.SignTipsSettingEditor_ edit = signTips_.edit();
        //更新时间点
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        edit.lastSettingTipsMonth().put(month);
        edit.isOpen().put(isOpen);
        edit.apply();
        if(isOpen){
            ToastUtils.showToast("开启提醒成功");
            SettingsUtils.tryStartSignAlarmNotify(this);
        }else{
            SettingsUtils.cancelShopSignAlarmNotify(this);
        }
    }

    /**
     * Set after super.onDestroy and read by openSign.
     */
    boolean isFinish ;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
    }

    /**
     * Creates holders by view type: 0 inflates a goods cell, and 1 builds a centered, 48dp-high
     * text row with underlined rule text. Any other type returns null.
     */
    class ListAdapter extends BaseListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new GoodsHolder(parent.getContext(), R.layout.trade_item_goods, parent);
            }else  if (viewType == 1) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                textView.setTextColor(getResources().getColor(R.color.textColorB));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(48)));
                SpannableString spannableString = new SpannableString("兑换规则");
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
                return new BottomHolder(textView);
            }
            return null;
        }


    }


    /**
     * The click is bound to the whole item, so it opens the goods page by itemValue.goodsId even
     * when the trade button is disabled.
     */
    class GoodsHolder extends BaseViewHolder<TradeList.Goods> {

        ImageView image;
        TextView name;
        TextView gold;
        TextView totrade;

        public GoodsHolder(Context context, int resid, ViewGroup parent) {
            super(context, resid, parent);
        }

        @Override
        public void initView() {
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            gold = itemView.findViewById(R.id.gold);
            totrade = itemView.findViewById(R.id.totrade);
            itemView.setOnClickListener(this);
        }

        @Override
        public void toView(TradeList.Goods goods) {
            Glide.with(itemView).load(goods.goodsImg).into(image);
            name.setText(String.valueOf(goods.goodsName));
            // Uses priceText when it is non-empty. Otherwise it formats gold with getGoldStr and a
            // gold suffix.
            if(!TextUtils.isEmpty(goods.priceText)){
                gold.setText(String.valueOf(goods.priceText));
            }else{
                gold.setText(String.format("%s金币", TradeSign.getGoldStr(goods.gold)));
            }
            // Zero or negative sellerDayRemain disables the button and shows the sold-out label
            // with a different fixed background color.
            if(goods.sellerDayRemain <= 0){
                totrade.setEnabled(false);
                totrade.setText("已兑完");
                totrade.setBackgroundColor(0xFFDEDFDE);
            }else{
                totrade.setEnabled(true);
                totrade.setText("去兑换");
                totrade.setBackgroundColor(0xFFF8BC52);
            }
        }

        @Override
        public void onClick(View v) {
            presenter.toGoodsPage(itemValue.goodsId);
        }
    }

    /**
     * The footer's text is set when its view is built, so toView has nothing to bind. A click
     * opens the trade rule page.
     */
    class BottomHolder extends BaseViewHolder<String> {


        public BottomHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void initView() {
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            presenter.toTradeRuleDescPage();
        }

        @Override
        public void toView(String data) {

        }
    }
}
