/*
 * Binds views, arguments and saved state into IndexFragment, and provides a builder that passes
 * url and title as arguments. In onCreate, init_ registers this instance for view notification,
 * reads the arguments, fetches the clipboard service and then restores saved state, so a saved url
 * overrides the argument. Once the view exists, onViewCreated triggers onViewChanged, which looks
 * up the WebView and the progress bar and then calls onAfterViews.
 */
package com.quadavan.hiyd.mall;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexFragment_ extends IndexFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public IndexFragment_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public <T extends View> T internalFindViewById(int id)
    {
        if(contentView_ == null)
            return null;
        return (T) contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration
        // lands on this fragment's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The mall_web layout is inflated only when the superclass supplies no view.
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.mall_web, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing these references makes the base class's null checks skip the WebView once the
        // view is gone.
        contentView_ = null;
        mWebview = null;
        progress = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews)
    {
        mWebview = (WebView)hasViews.internalFindViewById(R.id.webview);
        progress = (ProgressBar)hasViews.internalFindViewById(R.id.progress);
        onAfterViews();
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Runs inside onCreate, while the fragment is attached, so getActivity returns the host
        // activity here.
        clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectFragmentArguments_()
    {
        Bundle args_ = getArguments();
        if(args_ != null)
        {
            if(args_.containsKey("url"))
                url = args_.getString("url");
            if(args_.containsKey("title"))
                title = args_.getString("title");
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only url and the pending callback name survive recreation. tempUrl does not, so
        // onLazyLoad calls setUrl again with the saved url, which may already carry the added
        // parameters.
        outState.putString("url", url);
        outState.putString("tempCallbakName", tempCallbakName);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState)
    {
        if(savedInstanceState == null)
            return;
        url = savedInstanceState.getString("url");
        tempCallbakName = savedInstanceState.getString("tempCallbakName");
    }

    public static final String TITLE_ARG = "title";
    public static final String URL_ARG = "url";


    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IndexFragment>
    {

        public IndexFragment build()
        {
            IndexFragment_ fragment_ = new IndexFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url)
        {
            args.putString("url", url);
            return this;
        }

        public FragmentBuilder_ title(String title)
        {
            args.putString("title", title);
            return this;
        }

        public FragmentBuilder_()
        {
        }
    }

}
