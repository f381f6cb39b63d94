/*
 * Response to creating a post; a postId is held both at top level and in the nested Data payload.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.BaseResponse;

import java.io.Serializable;

public class PostCreate extends BaseResponse<PostCreate.Data> {
    public long postId;

    public static class Data implements Serializable {
        public long postId;
    }
}
