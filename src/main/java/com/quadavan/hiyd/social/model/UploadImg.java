/*
 * Response to an image upload whose BaseResponse type parameter is UploadData, holding one url
 * string.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.BaseResponse;

import java.io.Serializable;

public class UploadImg extends BaseResponse<UploadImg.UploadData> {

    public static class UploadData implements Serializable {
        public String url;
    }
}
