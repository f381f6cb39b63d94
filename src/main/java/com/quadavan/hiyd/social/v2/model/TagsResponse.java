/*
 * Response that lists tag groups as categories, plus an int essenceGold value.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.net.response.BaseResponse;

import java.util.ArrayList;

public class TagsResponse extends BaseResponse {

    public int essenceGold;

    public ArrayList<TagGroup> categories;
}
