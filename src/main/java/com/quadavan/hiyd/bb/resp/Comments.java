package com.quadavan.hiyd.bb.resp;

import com.quadavan.hiyd.diet.base.PagePhpResponse;

import java.util.List;

/**
 * Page response whose getItems returns the comment list as given, including null.
 */
public class Comments extends PagePhpResponse {
    public List<Comment> list;

    @Override
    public List getItems() {
        return list;
    }
}
