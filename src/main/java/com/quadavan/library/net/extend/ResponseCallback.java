/*
 * Turns the text body into the envelope fields and a typed data value, then picks the success or
 * error callback. The type to build is found by reflection on the subclass chain, anew for every
 * reply. The defaults toast the server message on errors and a fixed message on transport failure.
 */
package com.quadavan.library.net.extend;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Reads the reply envelope {result, code, msg, data} and converts data to T (the type argument
 * of the subclass): Void gives null, String the JSON text of data, the raw BaseResponse the whole
 * envelope. A reply that carries data, or code 0, goes to onResponse(code, data), so business
 * codes such as 213/215/226 arrive there with their data; a non-zero code without data, or a body
 * that can't be read, goes to onResponseError(code, msg). A failed transport goes to onFailure.
 *
 * @param <T> the class data is parsed into
 */
public abstract class ResponseCallback<T> extends ResponseStringCallback {

    @Override
    public void onResponse(String body) throws Exception {
        int code;
        String msg;
        boolean hasData;
        T data;
        try {
            // OrderedField keeps the reply's key order, so data turned back into JSON text keeps
            // its fields in that order. A body that is not a JSON object, or the text null, ends
            // in the catch below.
            JSONObject json = JSON.parseObject(body, Feature.OrderedField);
            // A missing code reads as 0, so such a reply counts as success.
            code = json.getIntValue("code");
            msg = json.getString("msg");
            hasData = json.get("data") != null;
            data = parseData(json);
        } catch (RuntimeException e) {
            onResponseError(-1, "数据解析错误");
            return;
        }
        // Example: {code:213, data:{...}} goes to onResponse(213, data); {code:5, msg:"x"} to
        // onResponseError(5, "x"); {code:0} to onResponse(0, null).
        if (code == 0 || hasData) {
            onResponse(code, data);
        } else {
            onResponseError(code, msg);
        }
    }

    public abstract void onResponse(int code, T data) throws Exception;

    /**
     * Shows the server's message.
     */
    public void onResponseError(int code, String msg) throws Exception {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ToastUtils.showToast("网络连接失败");
    }

    @SuppressWarnings("unchecked")
    private T parseData(JSONObject json) {
        Type type = dataType();
        if (type == BaseResponse.class) {
            return (T) json.toJavaObject(BaseResponse.class);
        }
        Object data = json.get("data");
        if (data == null || type == Void.class) {
            return null;
        }
        if (type == String.class) {
            // For {data:{a:1}} a String callback gets the text {"a":1}; a JSON string comes back
            // as its own text.
            return (T) (data instanceof String ? data : JSON.toJSONString(data));
        }
        // Goes through text so that a generic type found by dataType, such as List<Foo>, is
        // honoured.
        return JSON.parseObject(JSON.toJSONString(data), type);
    }

    /**
     * T as the subclass chain binds it; Object when it stays open.
     */
    private Type dataType() {
        // Walks from the runtime class up to ResponseCallback, binding each superclass's type
        // variables to the arguments its subclass gives and resolving arguments that are variables
        // bound lower down. Example: for X extends ResponsePageCallBack<FooPage, H>, the first
        // step binds ResponsePageCallBack's T to FooPage; the next sees ResponseCallback<T> and
        // binds ResponseCallback's T to FooPage as well.
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = getClass(); c != ResponseCallback.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    bound.put(vars[i], bound.containsKey(arg) ? bound.get(arg) : arg);
                }
            }
        }
        Type type = bound.get(ResponseCallback.class.getTypeParameters()[0]);
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }
}
