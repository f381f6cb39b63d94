/*
 * A pager card titled "立刻去动". DSMoveUpChildView_ inflates its layout, binds its fields and then
 * calls doAfterViews, which creates the presenter, styles the card and prepares the course dialog.
 * refresh hands MySports data to the presenter, which receives this view as its
 * IDSMoveUpChildView. renderMain repaints the card for a mode type, and the aunt toggle stays
 * hidden when USER_GENDER is 1. Tapping the start text opens ChooseCourseDialog through
 * CardBusiness, and tapping run starts RunActivity_ with the tapped view's screen position.
 */
package com.quadavan.hiyd.training.support.widget.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.base.viewpagercards.ICard;
import com.quadavan.hiyd.training.db.remote.MySports;
import com.quadavan.hiyd.training.framework.bs.CardBusiness;
import com.quadavan.hiyd.training.framework.presenter.DirectSportMoveupPresenter;
import com.quadavan.hiyd.training.framework.view.IDSMoveUpChildView;
import com.quadavan.hiyd.training.support.widget.ChooseCourseDialog;
import com.quadavan.library.util.UIUtils;

import java.util.List;

public class DSMoveUpChildView extends FrameLayout implements ICard, IDSMoveUpChildView {


    CardView cardView;
    ChooseCourseDialog dialog;
    long cardId;
    DirectSportMoveupPresenter presenter;

    TextView startText;
    TextView aunt;
    TextView title, desc;
    ImageView background;

    public DSMoveUpChildView(Context context) {
        super(context);
    }

    /**
     * Runs once the views are bound. The presenter is created here, so refresh must not be called
     * before this method.
     */
    void doAfterViews(){

        presenter = new DirectSportMoveupPresenter(getContext(), this);
        cardView = (CardView) findViewById(R.id.cardView);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        // Corner radius 3dp and elevation 12dp. The max elevation matches the elevation, so compat
        // padding reserves room for the full shadow.
        cardView.setRadius(UIUtils.dip2px(3));
        cardView.setCardElevation(UIUtils.dip2px(12));
        cardView.setMaxCardElevation(UIUtils.dip2px(12));

        dialog = new ChooseCourseDialog(getContext());

        // When USER_GENDER is 1 the toggle is hidden and disabled. INVISIBLE keeps its layout
        // space.
        if(HiApplication.USER_GENDER == 1){
            aunt.setVisibility(View.INVISIBLE);
            aunt.setEnabled(false);
        }

    }

    @Override
    public CardView getCardView() {
        return cardView;
    }

    @Override
    public void setCId(long cardId) {
        this.cardId = cardId;
    }

    @Override
    public long getCId() {
        return cardId;
    }

    /**
     * Bound to the start_text click. It shows the dialog created once in doAfterViews.
     */
    public void startText(){
        new CardBusiness(getContext()).showChooseCourseDialog(dialog);
    }

    /**
     * Passes the tapped view's screen coordinates to RunActivity_ as vx and vy, and suppresses the
     * activity transition animation.
     */
    public void run(View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        RunActivity_.intent(view.getContext()).vx(location[0]).vy(location[1]).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
    }

    @Override
    public void refresh(Object data) {
        // The data must be a MySports instance, or the cast throws ClassCastException.
        presenter.loadData((MySports) data);
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> list) {

    }

    /**
     * Type 5 selects the dark background, the tip title and text and, unless USER_GENDER is 1, the
     * moon toggle labelled "姨妈来了". Any other type selects the light background, hides the tip and
     * shows an unlabelled sun toggle.
     */
    @Override
    public void renderMain(final int type) {

        if(HiApplication.USER_GENDER == 1){
            aunt.setVisibility(View.INVISIBLE);
            aunt.setEnabled(false);
        }else{

            if(5 == type) {
                aunt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.training_ds_moon), null);
                aunt.setText("姨妈来了");
            }else {
                aunt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.training_ds_sun), null);
                aunt.setText("");
            }
            // The listener is replaced on every render and captures type, so a click calls
            // auntGo(0) while in type 5 and auntGo(1) otherwise.
            aunt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.auntGo( 5 == type ? 0 : 1);
                }
            });
            aunt.setVisibility(View.VISIBLE);
            aunt.setEnabled(true);
        }

        if(5 == type) {
            background.setImageResource(R.mipmap.training_ds_index_drak);
            title.setVisibility(VISIBLE);
            desc.setVisibility(VISIBLE);
            title.setText("温馨提示");
            desc.setText("生理期前3天应尽量休息，3天后，如身体感觉已恢复，可进行舒缓运动，为正式运动做准备。");
        }else{
            background.setImageResource(R.mipmap.training_ds_index_light);
            title.setVisibility(INVISIBLE);
            desc.setVisibility(INVISIBLE);
        }

    }

    @Override
    public String getPageTitle() {
        return "立刻去动";
    }
}
