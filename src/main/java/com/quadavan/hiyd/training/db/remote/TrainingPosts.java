/*
 * Pages training posts along a timeline; getItems returns the posts list, each post holding its
 * ids, creation time, content, total score, author and a bType.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.TimelineResponse;

import java.util.ArrayList;
import java.util.List;

public class TrainingPosts extends TimelineResponse {
    public ArrayList<Post> posts;

    @Override
    public List getItems() {
        return posts;
    }

    public static class Post extends BaseEntity {

        public long bfId;
        public long createTime;
        public String bid;
        public String content;
        public float totalScore;
        public UserBean user;
        public int bType;
    }
}
