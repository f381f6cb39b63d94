/*
 * One page of courses: PagePhpResponse reads the parsed list field back through getItems, typed as
 * a raw List.
 */
package com.quadavan.hiyd.bb.resp;

import com.quadavan.hiyd.diet.base.PagePhpResponse;

import java.util.List;

/**
 * A paged course list response. getItems exposes the same list that was parsed from the response.
 */
public class Courses extends PagePhpResponse {
    public List<Course> list;

    @Override
    public List getItems() {
        return list;
    }
}
