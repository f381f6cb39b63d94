package com.quadavan.library.net.callback;

/**
 * The older package name of {@link com.quadavan.library.net.extend.ResponseCallback}.
 */
public abstract class ResponseCallback<T> extends com.quadavan.library.net.extend.ResponseCallback<T> {
}
