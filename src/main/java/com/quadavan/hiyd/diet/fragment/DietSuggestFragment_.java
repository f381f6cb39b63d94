/*
 * Concrete subclass that carries out the wiring the annotations on DietSuggestFragment ask for. It
 * reads arguments and saved state, inflates the layout, binds views and the submit click, and
 * offers a builder that creates the fragment with arguments. onCreate installs its own view-change
 * notifier while init_ registers the fragment with it. onViewCreated then calls onViewChanged,
 * which binds every view field and ends by running onAfterViews. onDestroyView clears those
 * references again.
 */
package com.quadavan.hiyd.diet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.diet.model.UserInfo;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DietSuggestFragment_
    extends DietSuggestFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys. They are the same strings the builder, injectFragmentArguments_ and the
     * saved-state methods use.
     */
    public static final String FACTOR_ARG = "factor";
    public static final String RESPONSE_ARG = "response";
    public static final String TARGET_ARG = "target";
    public static final String USER_INFO_ARG = "userInfo";
    /**
     * Holds this fragment as its listener from onCreate on and notifies it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. It is null before that runs and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the registration inside init_
        // lands only on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null while no root view is held.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates without attaching to the container. The fragment manager adds the returned
            // view itself.
            contentView_ = inflater.inflate(R.layout.diet_dialog_suggest, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be freed while the fragment
        // instance stays alive.
        contentView_ = null;
        avatarImageView = null;
        nickTextView = null;
        detailLayout = null;
        contentTextView = null;
        suggestTextView = null;
        rootView = null;
        contentView = null;
    }

    /**
     * Arguments are read before saved state, so values restored from saved state override them.
     */
    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so view binding and onAfterViews run only after the view has been
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DietSuggestFragment_.FragmentBuilder_ builder() {
        return new DietSuggestFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarImageView = ((ImageView) hasViews.internalFindViewById(R.id.avatarImageView));
        nickTextView = ((TextView) hasViews.internalFindViewById(R.id.nickTextView));
        detailLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detailLayout));
        contentTextView = ((TextView) hasViews.internalFindViewById(R.id.contentTextView));
        suggestTextView = ((TextView) hasViews.internalFindViewById(R.id.suggestTextView));
        rootView = hasViews.internalFindViewById(R.id.rootView);
        contentView = hasViews.internalFindViewById(R.id.contentView);
        View view_submitButton = hasViews.internalFindViewById(R.id.submitButton);
        // A layout without submitButton simply gets no click handler.
        if (view_submitButton!= null) {
            view_submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitButton();
                }
            });
        }

        // Called last so that every view field is already bound when the fragment's own setup
        // runs.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each field is overwritten only when its key is present. A missing factor or target keeps
        // its default of zero.
        if (args_!= null) {
            if (args_.containsKey("userInfo")) {
                userInfo = ((UserInfo) args_.getSerializable("userInfo"));
            }
            if (args_.containsKey("response")) {
                response = ((GetFoodsResponse) args_.getSerializable("response"));
            }
            if (args_.containsKey("factor")) {
                factor = args_.getFloat("factor");
            }
            if (args_.containsKey("target")) {
                target = args_.getInt("target");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("userInfo", userInfo);
        outState.putSerializable("response", response);
        outState.putFloat("factor", factor);
        outState.putInt("target", target);
        // kcal is saved too, although it is not a fragment argument.
        outState.putString("kcal", kcal);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Every key is read unconditionally. A key missing from the state yields null or zero
        // rather than keeping the argument value.
        userInfo = ((UserInfo) savedInstanceState.getSerializable("userInfo"));
        response = ((GetFoodsResponse) savedInstanceState.getSerializable("response"));
        factor = savedInstanceState.getFloat("factor");
        target = savedInstanceState.getInt("target");
        kcal = savedInstanceState.getString("kcal");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DietSuggestFragment>
    {


        @Override
        public DietSuggestFragment build() {
            // Always creates this subclass, so the fragment carries the wiring above. args is the
            // Bundle the setters below have filled.
            DietSuggestFragment_ fragment_ = new DietSuggestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one Bundle key and returns the builder for chaining, e.g.
         * builder().target(1).factor(1.2f).build().
         */
        public FragmentBuilder_ userInfo(UserInfo userInfo) {
            args.putSerializable("userInfo", userInfo);
            return this;
        }

        public FragmentBuilder_ response(GetFoodsResponse response) {
            args.putSerializable("response", response);
            return this;
        }

        public FragmentBuilder_ factor(float factor) {
            args.putFloat("factor", factor);
            return this;
        }

        public FragmentBuilder_ target(int target) {
            args.putInt("target", target);
            return this;
        }

    }

}
