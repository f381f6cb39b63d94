/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no Maven repository serves. Sharing
 * and sign-in are outside services: this is a plain stand-in, own code written from the app's calls,
 * holding only the members the app calls. A QQ answer comes through Tencent.onActivityResultData.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
