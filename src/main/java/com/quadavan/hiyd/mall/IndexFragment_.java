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

    public <T extends View> T internalFindViewById(int i)
    {
        View view;
        if(contentView_ == null)
            view = null;
        else
            view = contentView_.findViewById(i);
        return (T) view;
    }

    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.mall_web, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        mWebview = null;
        progress = null;
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasviews)
    {
        mWebview = (WebView)hasviews.internalFindViewById(R.id.webview);
        progress = (ProgressBar)hasviews.internalFindViewById(R.id.progress);
        onAfterViews();
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        restoreSavedInstanceState_(bundle);
    }

    private void injectFragmentArguments_()
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            if(bundle.containsKey("url"))
                url = bundle.getString("url");
            if(bundle.containsKey("title"))
                title = bundle.getString("title");
        }
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putString("url", url);
        bundle.putString("tempCallbakName", tempCallbakName);
    }

    private void restoreSavedInstanceState_(Bundle bundle)
    {
        if(bundle == null)
            return;
        url = bundle.getString("url");
        tempCallbakName = bundle.getString("tempCallbakName");
    }

    public static final String TITLE_ARG = "title";
    public static final String URL_ARG = "url";


    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IndexFragment>
    {

        public IndexFragment build()
        {
            IndexFragment_ indexfragment_ = new IndexFragment_();
            indexfragment_.setArguments(args);
            return indexfragment_;
        }

        public FragmentBuilder_ url(String s)
        {
            args.putString("url", s);
            return this;
        }

        public FragmentBuilder_ title(String s)
        {
            args.putString("title", s);
            return this;
        }

        public FragmentBuilder_()
        {
        }
    }

}
