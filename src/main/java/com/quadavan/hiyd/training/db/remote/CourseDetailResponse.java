/*
 * Typed server response whose payload is a CourseDetail.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.net.response.BaseResponse;

public class CourseDetailResponse extends BaseResponse<CourseDetail> {
}
