/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sign-in is an outside service:
 * this is a plain stand-in, own code written from the app's calls (common.social.SocialController),
 * holding only the members the app calls. The sign-in is whatever the Weibo app answers (SsoHandler).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
