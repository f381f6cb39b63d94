/*
 * Holds one comment as public fields, with author, counts and timestamps kept as strings, plus the
 * list of replies nested under it. Counts such as support_num and reply_num are text, so callers
 * must parse them.
 */
package com.quadavan.hiyd.bb.resp;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class Comment extends BaseEntity {

    public String comment_id;
    public String app_id;
    public String uid;
    public String content;
    public String comment_target;
    public String support_num;
    public String createTime;
    public String reply_num;
    public String head;
    public String nick;
    public String hot_value;
    public String createTimestamp;
    public List<RepliesBean> replies;
    /**
     * Reads false unless set.
     */
    public boolean supported;

    public static class RepliesBean extends BaseEntity {
        public String comment_id;
        public String reply_id;
        public String app_id;
        public String uid;
        public String content;
        public String comment_target;
        public String createTime;
        public String createTimestamp;
        public String nick;
        public String head;
    }
}
