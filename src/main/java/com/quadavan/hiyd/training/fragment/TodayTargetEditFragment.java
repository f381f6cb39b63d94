/*
 * Edits the user's daily target by choosing among up to three radio buttons. doAfterViews sets up
 * the toolbar, creates the presenter, listens for selection changes and asks the presenter to load
 * data. renderToView then labels and tags the buttons from the loaded configs and checks the one
 * matching the user's current value. Each selection stores its config in target, and onDetach
 * sends an update only when the stored value differs from the loaded one.
 */
package com.quadavan.hiyd.training.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.AllTargets;
import com.quadavan.hiyd.training.db.remote.TodayTarget;
import com.quadavan.hiyd.training.framework.presenter.TodayTargetEditPresenter;
import com.quadavan.hiyd.training.framework.view.ITodayTargetEditView;
import com.quadavan.library.BaseFragment;

import java.util.List;

public class TodayTargetEditFragment extends BaseFragment implements ITodayTargetEditView{
    TextView customTitleName;
    Toolbar toolbar;
    TextView desc;
    TextView calorie_desc;
    RadioGroup radioGroup;
    TodayTargetEditPresenter presenter;
    TodayTarget target;

    /**
     * The user's current target value as loaded in renderToView, used by onDetach to detect a
     * change. It stays 0 until data arrives.
     */
    int defTargetValue = 0;

    void setupToolbar() {

        customTitleName.setText("修改目标");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDetach() {
        // Example: loaded value 2 with the option whose value is 2 still selected sends nothing,
        // while switching to another value triggers updateTarget.
        if(presenter != null && target != null && defTargetValue != target.value){
            presenter.updateTarget(target);
        }
        super.onDetach();
    }

    /**
     * Uses the view fields directly, so it may only run once they are bound.
     */
    void doAfterViews(){
        setupToolbar();
        presenter = new TodayTargetEditPresenter(getActivity(), this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton)radioGroup.findViewById(checkedId);
                // Buttons without a tag received no config from renderToView, so selecting one
                // leaves target and the texts unchanged.
                if(button.getTag() != null){
                    target = (TodayTarget) button.getTag();
                    calorie_desc.setText(target.calorie + "千卡");
                    desc.setText(target.text);
                }
            }
        });
        presenter.loadData();
    }

    @Override
    public void renderToView(AllTargets allTargets) {
        defTargetValue = allTargets.userTarget;
        if(allTargets.configs != null) {
            // Fills at most the first three children of the group. Extra configs are ignored, and
            // with fewer configs the remaining buttons stay untouched.
            for(int i=0; i < allTargets.configs.size() && i < 3; i++){
                RadioButton button = (RadioButton)radioGroup.getChildAt(i);
                button.setText(allTargets.configs.get(i).name);
                // The tag is set before setChecked so the change listener can already read the
                // config. Checking the matching button therefore also sets target to the loaded
                // config, and onDetach then sees no change.
                button.setTag(allTargets.configs.get(i));
                button.setChecked(allTargets.configs.get(i).value == defTargetValue);
                if(button.isChecked()){
                    desc.setText(allTargets.configs.get(i).text);
                }
            }
        }
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> viewItems) {

    }
}
