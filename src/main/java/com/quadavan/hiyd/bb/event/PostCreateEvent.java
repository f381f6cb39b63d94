/*
 * Event carrying a newly built Comment, posted once a comment is sent.
 */
package com.quadavan.hiyd.bb.event;

import com.quadavan.hiyd.bb.resp.Comment;

public class PostCreateEvent {
    public Comment comment;
    public PostCreateEvent(Comment comment) {
        this.comment = comment;
    }
}
