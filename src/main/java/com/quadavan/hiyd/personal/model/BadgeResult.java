/*
 * Response carrying a Level, the total number of trained days, and two Badge lists: badges got and
 * other badges.
 */
package com.quadavan.hiyd.personal.model;

import com.quadavan.library.net.response.BaseResponse;

import java.util.List;

public class BadgeResult extends BaseResponse {
    public Level level;
    public long trainedTotalDays;
    public List<Badge> gotBadgeList;
    public List<Badge> otherBadgeList;

}
