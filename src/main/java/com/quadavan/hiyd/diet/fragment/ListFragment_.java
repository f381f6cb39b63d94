/*
 * Extends ListFragment so that its fields are filled from the argument bundle and saved state, and
 * so that its layout is inflated and its views bound. During onCreate a notifier belonging to this
 * instance is installed. That lets init_ register the fragment as its listener, copy "type",
 * "dietPlan" and "random" from the arguments and restore the saved "items" list, all before the
 * parent's onCreate runs. Once the view exists, onViewCreated fires the notifier, whose callback
 * looks up the stateful layout and the recycler view and then calls onAfterViews. FragmentBuilder_
 * writes the same argument keys that the injection step reads.
 */
package com.quadavan.hiyd.diet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class ListFragment_
    extends com.quadavan.hiyd.diet.fragment.ListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These constants equal the literal keys that the builder setters and injectFragmentArguments_
     * use.
     */
    public final static String TYPE_ARG = "type";
    public final static String DIET_PLAN_ARG = "dietPlan";
    public final static String RANDOM_ARG = "random";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier as the current one and returns the
        // previous one, which is restored afterwards so the registration in init_ reaches only
        // this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the parent's onCreate already sees the injected arguments and the
        // restored items.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The root is null before onCreateView and after onDestroyView, so any lookup in those
        // windows returns null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view is used when it supplies one; only a null result falls back to
        // inflating diet_fragment_list without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.diet_fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views after the hierarchy is destroyed means they are
        // only valid again once the next onViewChanged rebinds them.
        contentView_ = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the parent's onViewCreated and triggers onViewChanged below, with this
        // fragment as the source of view lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListFragment_.FragmentBuilder_ builder() {
        return new ListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through internalFindViewById and so search contentView_; an id missing from
        // the layout leaves its field null.
        statefulLayout = hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        // onAfterViews runs only after both view fields have been assigned.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each value is read only when its key is present, so a missing key, or no arguments at
        // all, leaves that field at its existing value.
        if (args_ != null) {
            if (args_.containsKey("type")) {
                type = ((int) args_.getInt("type"));
            }
            if (args_.containsKey("dietPlan")) {
                dietPlan = ((int) args_.getInt("dietPlan"));
            }
            if (args_.containsKey("random")) {
                random = ((ArrayList<GetFoodsResponse.Random> ) args_.getSerializable("random"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only items is saved here; type, dietPlan and random come back from the arguments when
        // the fragment is recreated.
        outState.putSerializable("items", items);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no saved bundle, so items keeps its initial value.
        if (savedInstanceState == null) {
            return ;
        }
        items = ((java.util.ArrayList) savedInstanceState.getSerializable("items"));
    }

    /**
     * Each setter puts one value into the shared args bundle and returns the builder for chaining,
     * and build attaches that bundle to a new fragment; for example
     * builder().type(1).dietPlan(2).build() yields a fragment whose onCreate sets type 1 and
     * dietPlan 2 and leaves random untouched.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ListFragment_.FragmentBuilder_, ListFragment>
    {


        @Override
        public ListFragment build() {
            ListFragment_ fragment_ = new ListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ListFragment_.FragmentBuilder_ type(int type) {
            args.putInt("type", type);
            return this;
        }

        public ListFragment_.FragmentBuilder_ dietPlan(int dietPlan) {
            args.putInt("dietPlan", dietPlan);
            return this;
        }

        public ListFragment_.FragmentBuilder_ random(ArrayList<GetFoodsResponse.Random> random) {
            args.putSerializable("random", random);
            return this;
        }

    }

}
