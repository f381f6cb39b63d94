/*
 * Starts PostCreateService through intents and unpacks them again on its worker thread.
 * intent(context).post(...) stores the four arguments as extras under fixed keys with action
 * "post". onHandleIntent reads those extras back and calls post. A null intent, another action or
 * missing extras are ignored.
 */
package com.quadavan.hiyd.social.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.services.core.PoiItem;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class PostCreateService_
    extends PostCreateService
{
    /**
     * These keys are shared by the builder and the handler; changing one side alone would make
     * post receive nulls.
     */
    public static final String ACTION_POST = "post";
    public static final String CONTENT_EXTRA = "content";
    public static final String POI_ITEM_EXTRA = "poiItem";
    public static final String POST_ID_EXTRA = "postId";
    public static final String UPLOAD_FILE_EXTRA = "uploadFile";

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent == null) {
            return ;
        }
        String action = intent.getAction();
        if (ACTION_POST.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras!= null) {
                String content = extras.getString(CONTENT_EXTRA);
                String uploadFile = extras.getString(UPLOAD_FILE_EXTRA);
                // A missing extra comes back null, which post treats as no image, no post id or no
                // POI, using the saved-region fallback.
                PoiItem poiItem = ((PoiItem) extras.getParcelable(POI_ITEM_EXTRA));
                String postId = extras.getString(POST_ID_EXTRA);
                super.post(content, uploadFile, poiItem, postId);
            }
        }
    }

    public static PostCreateService_.IntentBuilder_ intent(Context context) {
        return new PostCreateService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<PostCreateService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, PostCreateService_.class);
        }

        /**
         * Sets the action and all four extras and returns the builder for chaining.
         */
        public PostCreateService_.IntentBuilder_ post(String content, String uploadFile, PoiItem poiItem, String postId) {
            super.action(ACTION_POST);
            super.extra(CONTENT_EXTRA, content);
            super.extra(UPLOAD_FILE_EXTRA, uploadFile);
            super.extra(POI_ITEM_EXTRA, poiItem);
            super.extra(POST_ID_EXTRA, postId);
            return this;
        }

    }

}
