/*
 * Shows a pull-to-refresh list of gold-earning missions. A presenter loads the data and hands back
 * ViewItemData rows, and the inner adapter draws each row with one of four holders chosen by view
 * type: header, mission, description or rank link. A reload can start in three ways: the first
 * call in doAfterViews, the pull handler, or a TaskCallbackEvent with one specific id. Each way
 * runs presenter.loadData and ends in renderToRecycleView. The mission holder turns each mission's
 * status and numeric id into a button label and a click action, and it opens a WebView dialog when
 * the mission has a link. doAfterViews needs recyclerView and ptrFrameLayout to be bound before it
 * runs.
 */
package com.quadavan.hiyd.trade.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.InviteUtils;
import com.quadavan.hiyd.common.activity.PageActivity;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.trade.db.local.MissionsIndexHeader;
import com.quadavan.hiyd.trade.db.remote.TradeMissionIndex;
import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.fragment.TradeGoldRankFragment_;
import com.quadavan.hiyd.trade.framework.presenter.TradeMissionsIndexPresenter;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.event.TaskCallbackEvent;
import com.quadavan.hiyd.training.framework.bs.CardBusiness;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.training.support.widget.ChooseCourseDialog;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * presenter is created in doAfterViews, so it stays null until the views are bound. The null
 * checks in the refresh and event paths cover calls that arrive before that.
 */
public class MissionIndexActivity extends ToolbarBaseActivity implements IView {
    RecyclerView recyclerView;
    PtrFrameLayout ptrFrameLayout;
    TradeMissionsIndexPresenter presenter;

    /**
     * The presenter is created first so it exists before the pull handler can fire. The loadData
     * call at the end fills the list without the user pulling.
     */
    void doAfterViews() {
        presenter = new TradeMissionsIndexPresenter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new ListAdapter());

        // Stops a sideways swipe from starting the pull-to-refresh gesture.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (presenter != null) {
                    presenter.loadData();
                }
            }
        });

        presenter.loadData();
    }

    /**
     * Replaces every adapter item with the presenter's list, then stops the refresh indicator. The
     * cast relies on the adapter still being the ListAdapter installed in doAfterViews.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> list) {
        ((ListAdapter) recyclerView.getAdapter()).resetItems(list);
        ptrFrameLayout.refreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the framework handles the result, it is also passed on unchanged to the shared
        // social Utils.
        Utils.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(TaskCallbackEvent event) {
        // Only an event whose id equals -3321 starts a reload. Every other TaskCallbackEvent is
        // ignored here.
        if (event.id == -3321L) {
            if (presenter != null) {
                presenter.loadData();
            }
        }
    }

    /**
     * Maps view types to holders: 1 is the header, 2 a mission, 3 the description note and 4 the
     * rank link.
     */
    class ListAdapter extends BaseListAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            switch (type) {
                case 1:
                    return new HeadHolder(parent.getContext(), R.layout.trade_item_gold_header, parent);
                case 2:
                    return new MissionHolder(parent.getContext(), R.layout.trade_item_gold_mission, parent);
                case 3:
                    return new DescHolder(parent.getContext(), R.layout.trade_item_gold_desc, parent);
                case 4:
                    return new RankHolder(parent.getContext(), R.layout.trade_item_gold_rank, parent);
            }
            return null;
        }
    }

    class HeadHolder extends BaseViewHolder<MissionsIndexHeader> {

        TextView gold;
        TextView desc;

        public HeadHolder(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            gold = (TextView) itemView.findViewById(R.id.gold);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }

        @Override
        public void toView(MissionsIndexHeader data) {
            gold.setText(TradeSign.getGoldStr(data.gold));
            desc.setText(String.valueOf(data.text));
        }
    }

    class MissionHolder extends BaseViewHolder<TradeMissionIndex.Mission> {
        TextView name;
        TextView goldDesc;
        View desc;
        TextView go;
        TextView goldDesc1;
        TextView goldDesc2;

        public MissionHolder(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
            goldDesc = (TextView) itemView.findViewById(R.id.goldDesc);
            desc = itemView.findViewById(R.id.desc);
            goldDesc1 = (TextView) itemView.findViewById(R.id.goldDesc1);
            goldDesc2 = (TextView) itemView.findViewById(R.id.goldDesc2);
            go = (TextView) itemView.findViewById(R.id.go);
        }

        /**
         * Holders are reused for different missions. So each branch below resets both the
         * visibility and the listener of desc, and sets the enabled state and label of go. Nothing
         * shown for an earlier mission carries over.
         */
        @Override
        public void toView(TradeMissionIndex.Mission data) {
            name.setText(String.valueOf(data.name));
            goldDesc.setText(String.valueOf(data.goldText));
            goldDesc1.setText(String.valueOf(data.text1));
            goldDesc2.setText(String.valueOf(data.text2));

            // Without a link, the info view keeps its layout space but is hidden (INVISIBLE), and
            // any earlier click handler is removed.
            if (TextUtils.isEmpty(data.link)) {
                desc.setVisibility(View.INVISIBLE);
                desc.setOnClickListener(null);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inflated with no parent so it can become the dialog's content view.
                        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog_webview, null);

                        // The dismiss listener and the cancel listener both empty the inflated
                        // layout, which removes the WebView from it once the dialog closes.
                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                .setView(viewGroup)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (viewGroup != null) {
                                            viewGroup.removeAllViews();
                                        }
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (viewGroup != null) {
                                            viewGroup.removeAllViews();
                                        }
                                    }
                                })
                                .show();

                        // These views are looked up on the inflated layout after show(). The
                        // dialog already holds that layout, so they are the views the user sees.
                        View close = viewGroup.findViewById(R.id.close);
                        TextView title = (TextView) viewGroup.findViewById(R.id.title);
                        WebView webView = (WebView) viewGroup.findViewById(R.id.webview);
                        // Adding "" to the name makes a null name show as the text "null".
                        title.setText(data.name + "");
                        webView.loadUrl(data.link);

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            // Status 1 disables the button and shows the completed label. Any other status enables
            // it and attaches the action below.
            if (data.status == 1) {
                //已完成
                go.setEnabled(false);
                go.setText("已完成");
            } else {
                go.setEnabled(true);
                // Only ids 6 and 4 get their own labels. Every other id gets the general label.
                if (data.id == 6L) {
                    go.setText("去邀请");
                } else if (data.id == 4L) {
                    go.setText("去分享");
                } else {
                    go.setText("去完成");
                }
                // Dispatches on mission id. Ids 1 and 2 open the course chooser, 3 only shows a
                // hint toast, 4 and 5 open MainActivity_, 6 asks the presenter to invite, 7 closes
                // this screen, 8 starts RunActivity_ and 9 calls InviteUtils.build. Any other id
                // shows the unsupported-type toast.
                go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (data.id == 1L || data.id == 2L) {
                            ChooseCourseDialog dialog = new ChooseCourseDialog(getActivity());
                            CardBusiness card = new CardBusiness(getActivity());
                            card.showChooseCourseDialog(dialog);
                        } else if (data.id == 3L) {
                            ToastUtils.showToast("携带手机步行以完成任务");
                        } else if (data.id == 5L
                                || data.id == 4L) {
                            Intent intent = new Intent(getActivity(), MainActivity_.class);
                            startActivity(intent);
                        } else if (data.id == 6L) {
                            (presenter).inviteFriend();
                        } else if (data.id == 7L) {
                            finish();
                        } else if (data.id == 8L) {
                            // The button's screen coordinates go to RunActivity_ as vx and vy, and
                            // the activity starts with no window animation.
                            int[] location = new int[2];
                            go.getLocationOnScreen(location);
                            RunActivity_.intent(go.getContext()).vx(location[0]).vy(location[1]).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
                        } else if (data.id == 9L) {
                            InviteUtils.build(itemView.getContext());
                        } else {
                            ToastUtils.showToast("不支持的任务类型");
                        }
                    }
                });
            }
        }
    }


    /**
     * Fixed note row. Its click handler is attached once in initView because it does not depend on
     * the bound data, and toView ignores its argument.
     */
    class DescHolder extends BaseViewHolder<String> {
        TextView desc;
        TextView go;

        public DescHolder(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            desc = (TextView) itemView.findViewById(R.id.desc);
            go = (TextView) itemView.findViewById(R.id.go);
            // setFlags replaces all of the paint's flags with the underline flag alone.
            go.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MissionIndexActivity.this.getActivity(), MainActivity_.class);
                    // Passes the tools tab's resource id under the key tabId.
                    intent.putExtra("tabId", R.id.tab_tools);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void toView(String data) {
            // The X at index 9 is a placeholder: 注(0) ：(1) … 看(8) X(9). The span over [9, 10)
            // draws the 24dp icon in place of that one character, aligned to the baseline.
            // Changing any text before it moves that index.
            String formatString = "注：更多任务请查看X中的任务卡，完成步行、训练以及社交等任务赚金币。";
            SpannableString spannableString = new SpannableString(formatString);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_moveup);
            drawable.setBounds(0, 0, UIUtils.dip2px(24f), UIUtils.dip2px(24f));
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, 9, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            desc.setText(spannableString);
        }
    }

    /**
     * Rank row. toView ignores its data and only attaches a click handler. The click opens
     * TradeGoldRankFragment_ inside PageActivity with an empty title and an empty Bundle.
     */
    class RankHolder extends BaseViewHolder<String> {
        TextView rank;

        public RankHolder(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            rank = (TextView) itemView.findViewById(R.id.rank);
        }

        @Override
        public void toView(String data) {
            rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    PageActivity.launchActivity(getActivity(), "", TradeGoldRankFragment_.class.getName(), bundle);
                }
            });
        }
    }


}
