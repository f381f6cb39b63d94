/*
 * Generic serializable envelope holding a server reply's result, code, message and typed payload.
 */
package com.quadavan.library.net.response;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public int result;
    public int code;
    public String msg;
    public T data;

}
