/*
 * Typed response wrapper whose BaseResponse payload is a CourseDetailSimple.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.net.response.BaseResponse;

public class CourseDetailSimpleResponse extends BaseResponse<CourseDetailSimple> {
}
