/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no Maven repository serves. Sharing
 * and sign-in are outside services: this is a plain stand-in, own code written from the app's calls,
 * holding only the members the app calls. A QQ answer comes through Tencent.onActivityResultData.
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    /**
     * The SDK's UiError also has errorCode and errorDetail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
