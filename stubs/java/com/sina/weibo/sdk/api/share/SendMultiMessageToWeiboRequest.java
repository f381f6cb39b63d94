/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sharing is an outside service:
 * this is a plain stand-in, own code written from the app's calls, holding only the members the app
 * calls. A Weibo answer comes through IWeiboShareAPI.handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
