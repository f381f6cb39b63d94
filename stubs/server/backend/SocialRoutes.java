/*
 * Replacement of the app's backend (stubs/): not the app's code. The social circle (the v1 calls the live
 * screens make, and v2): circles and joining, posts with their comments, likes, favourites, shares and reports,
 * follows, search. Tables: circles (seed: name, icon, cover, gender, essence {description, catalogs [{name,
 * postIds}]}), circleJoins {uid, circleId, createTime}, posts {id, uid, circleId, title, content, medias, region,
 * city, createTime, essenceType, circleType (1: pinned in its circle)}, comments {id, postId, uid, floor, content,
 * createTime}, supports {postId, uid}, favorites {id, postId, uid, createTime}, follows {uid, targetUid,
 * createTime}, shares, reports; document social (bannedWords: text refused with -1007, ad: the feed's banner).
 * Comments and follows send the author or the followed user a notice on the push socket (type 11).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SocialRoutes implements Backend.Routes {

    /** The object replacement character: where an image of a v2 post stands in its content. */
    static final String PLACEHOLDER = "\uFFFC";

    @Override
    public void register(Backend r) {
        String api = Backend.API;
        r.on(api, "/postV2/add.do", SocialRoutes::addPost);
        r.on(api, "/postV2/detail.do", SocialRoutes::detail);
        r.on(api, "/postV2/getCommentList.do", SocialRoutes::comments);
        r.on(api, "/postV2/getListByUid.do", req -> postList(req, State.where("posts", "uid", req.l("targetUid", 0))));
        r.on(api, "/postV2/getListByCircle.do", req -> postList(req, State.where("posts", "circleId", req.l("circleId", 0))));
        r.on(api, "/postV2/getNewList.do", req -> postList(req, State.rows("posts")));
        r.on(api, "/postV2/getRecommendList.do", SocialRoutes::recommendList);
        r.on(api, "/postV2/getDongtai.do", SocialRoutes::dongtai);
        r.on(api, "/postV2/search.do", SocialRoutes::searchPosts);
        r.on(api, "/post/addSupport.do", SocialRoutes::support);
        r.on(api, "/post/addComment.do", SocialRoutes::addComment);
        r.on(api, "/post/addShare.do", SocialRoutes::share);
        r.on(api, "/post/deleteByMine.do", SocialRoutes::delete);
        r.on(api, "/feedbackReport/add.do", SocialRoutes::report);
        r.on(api, "/favorite/add.do", SocialRoutes::favorite);
        r.on(api, "/favorite/delete.do", SocialRoutes::unfavorite);
        r.on(api, "/favorite/getList.do", SocialRoutes::favorites);
        r.on(api, "/relationship/follow.do", SocialRoutes::follow);
        r.on(api, "/relationship/cancelFollow.do", SocialRoutes::cancelFollow);
        r.on(api, "/relationship/followers.do", req -> users(req, follows(req.l("targetUid", 0), true)));
        r.on(api, "/relationship/fans.do", req -> users(req, follows(req.l("targetUid", 0), false)));
        r.on(api, "/relationship/queryAll.do", SocialRoutes::queryUsers);
        r.on(api, "/relationship/recommend.do", SocialRoutes::recommendUsers);
        r.on(api, "/circle/someting.do", SocialRoutes::circles);
        r.on(api, "/circle/detail.do", SocialRoutes::circleDetail);
        r.on(api, "/circle/join.do", SocialRoutes::join);
        r.on(api, "/circle/leave.do", SocialRoutes::leave);
        r.on(api, "/circle/search.do", SocialRoutes::searchCircles);
        r.on(api, "/circle/masterRank.do", SocialRoutes::masterRank);
        r.on(api, "/circle/essence.do", SocialRoutes::essence);
        r.on(api, "/other/dongtaiAd.do", req -> State.doc("social").getJSONObject("ad"));
    }

    // ---- posts

    static JSONObject post(long id) {
        JSONObject p = State.find("posts", id);
        if (p == null) throw new Backend.Fail(Backend.NOT_FOUND, "帖子不存在或已删除");
        return p;
    }

    static int supportCount(long postId) {
        return State.where("supports", "postId", postId).size();
    }

    static boolean has(String table, long postId, long uid) {
        for (JSONObject row : State.where(table, "postId", postId)) if (row.getLongValue("uid") == uid) return true;
        return false;
    }

    static JSONArray medias(JSONObject p) {
        JSONArray list = new JSONArray();
        JSONArray medias = p.getJSONArray("medias");
        if (medias != null) {
            for (Object m : medias) {
                JSONObject media = ((JSONObject) m).clone();
                media.put("postId", p.getLongValue("id"));
                list.add(media);
            }
        }
        return list;
    }

    /** Post of the detail and PostV2B of the circle and user lists: the post with its author and counts. */
    static JSONObject postB(JSONObject p) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "title", "content", "city", "region", "createTime", "essenceType"}) o.put(k, p.get(k));
        o.put("medias", medias(p));
        o.put("commentCount", State.where("comments", "postId", p.getLongValue("id")).size());
        o.put("supportCount", supportCount(p.getLongValue("id")));
        o.put("circleType", p.getIntValue("circleType"));
        JSONObject author = State.user(p.getLongValue("uid"));
        o.put("user", author == null ? null : State.userBean(author));
        o.put("report", p.get("report"));
        return o;
    }

    /** PostV2A of the feeds: the post with the bar it comes from (its author, in its circle). */
    static JSONObject postA(JSONObject p) {
        JSONObject o = postB(p);
        JSONObject bar = new JSONObject();
        bar.put("type", 10);
        JSONObject circle = State.find("circles", p.getLongValue("circleId"));
        bar.put("circle", circle == null ? null : circleJson(circle));
        JSONArray from = new JSONArray();
        JSONObject author = State.user(p.getLongValue("uid"));
        if (author != null) {
            JSONObject f = new JSONObject();
            f.put("id", author.getLongValue("id"));
            f.put("name", author.getString("nick"));
            from.add(f);
            bar.put("icon", author.getString("head"));
        }
        bar.put("array", from);
        bar.put("someCount", 0);
        o.put("bar", bar);
        return o;
    }

    /** Newest first (ids grow with time). */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>(rows);
        list.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")).reversed());
        return list;
    }

    /** CirclePostResponse [Tl] {posts: PostV2B}. */
    static Object postList(Req req, List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : newestFirst(rows)) list.add(postB(p));
        return Paging.timeline(req, list, "posts", "id", 20);
    }

    /** DiscoverPostResponse [Tl]: the essence posts. */
    static Object recommendList(Req req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : newestFirst(State.rows("posts"))) if (p.getIntValue("essenceType") > 0) list.add(postA(p));
        return Paging.timeline(req, list, "posts", "id", 20);
    }

    /**
     * PostListResponse [Pg]: the caller's own posts, those of the users followed and of the circles joined; for a
     * topic, every post naming #topic#. Without interest tags the feed answers 226 (the tag picker), with an empty page.
     */
    static Object dongtai(Req req) {
        String topic = req.p("topicName", "");
        List<JSONObject> list = new ArrayList<>();
        if (!topic.isEmpty()) {
            String mark = "#" + topic + "#";
            for (JSONObject p : newestFirst(State.rows("posts"))) {
                if (p.getString("content").contains(mark) || String.valueOf(p.getString("title")).contains(mark)) list.add(postA(p));
            }
            return Paging.page(req, list, "posts", 20);
        }
        JSONObject me = req.user();
        long uid = me.getLongValue("id");
        if (AccountRoutes.tags(me).isEmpty()) {
            throw new Backend.Fail(Backend.NO_TAGS, "请先选择感兴趣的标签", Paging.page(req, list, "posts", 20));
        }
        List<Long> followed = new ArrayList<>(), joined = new ArrayList<>();
        for (JSONObject f : State.where("follows", "uid", uid)) followed.add(f.getLongValue("targetUid"));
        for (JSONObject j : State.where("circleJoins", "uid", uid)) joined.add(j.getLongValue("circleId"));
        for (JSONObject p : newestFirst(State.rows("posts"))) {
            long author = p.getLongValue("uid");
            if (author == uid || followed.contains(author) || joined.contains(p.getLongValue("circleId"))) list.add(postA(p));
        }
        return Paging.page(req, list, "posts", 20);
    }

    /** SearchPostResponse [Pg]: posts whose title or text holds the keyword. */
    static Object searchPosts(Req req) {
        String keyword = req.p("keyword", "").trim();
        List<JSONObject> list = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JSONObject p : newestFirst(State.rows("posts"))) {
                String text = p.getString("content").replace(PLACEHOLDER, "").trim();
                String title = p.getString("title") == null ? "" : p.getString("title");
                if (!title.contains(keyword) && !text.contains(keyword)) continue;
                JSONObject o = new JSONObject();
                o.put("id", p.getLongValue("id"));
                o.put("title", title);
                o.put("content", text);
                o.put("createTime", p.getLongValue("createTime"));
                list.add(o);
            }
        }
        return Paging.page(req, list, "posts", 20);
    }

    /** -1007 when a text holds a word of social.bannedWords. */
    static void checkText(String text) {
        for (Object word : State.doc("social").getJSONArray("bannedWords")) {
            if (text != null && text.contains(String.valueOf(word))) {
                throw new Backend.Fail(Backend.REJECTED, "内容含有不允许发布的文字，请编辑文字");
            }
        }
    }

    /**
     * postJson {circleId, title, content, medias [{mediaType, contentIndex, width, height, url}], region, city,
     * postId?}: a new post, or the caller's post of postId rewritten. Text or an image is needed; a circle named must
     * exist. PostCreate {postId}.
     */
    static Object addPost(Req req) {
        JSONObject me = req.user();
        JSONObject in = JSON.parseObject(req.need("postJson"));
        String content = in.getString("content") == null ? "" : in.getString("content");
        String title = in.getString("title") == null ? "" : in.getString("title").trim();
        JSONArray medias = in.getJSONArray("medias") == null ? new JSONArray() : in.getJSONArray("medias");
        if (content.replace(PLACEHOLDER, "").trim().isEmpty() && title.isEmpty() && medias.isEmpty()) {
            throw new Backend.Fail(Backend.BAD_PARAM, "内容为空不能发布");
        }
        checkText(title);
        checkText(content);
        long circleId = in.getLongValue("circleId");
        if (circleId != 0 && State.find("circles", circleId) == null) throw new Backend.Fail(Backend.NOT_FOUND, "圈子不存在");
        JSONObject p;
        if (in.getLongValue("postId") > 0) {
            p = post(in.getLongValue("postId"));
            if (p.getLongValue("uid") != me.getLongValue("id")) throw new Backend.Fail(403, "只能编辑自己的帖子");
        } else {
            p = new JSONObject();
            p.put("uid", me.getLongValue("id"));
            p.put("createTime", System.currentTimeMillis());
            p.put("essenceType", 0);
        }
        JSONArray kept = new JSONArray();
        for (Object m : medias) {
            JSONObject media = new JSONObject();
            for (String k : new String[]{"mediaType", "contentIndex", "width", "height", "url", "cover"}) media.put(k, ((JSONObject) m).get(k));
            kept.add(media);
        }
        p.put("circleId", circleId);
        p.put("title", title);
        p.put("content", content);
        p.put("medias", kept);
        p.put("region", in.getString("region"));
        p.put("city", in.getString("city"));
        if (p.getLongValue("id") == 0) State.insert("posts", p);
        JSONObject o = new JSONObject();
        o.put("postId", p.getLongValue("id"));
        return o;
    }

    /** PostDetailResponse {post, supporting, favoring}. */
    static Object detail(Req req) {
        JSONObject p = post(req.l("postId", 0));
        JSONObject me = req.userOrNull();
        long uid = me == null ? 0 : me.getLongValue("id");
        JSONObject o = new JSONObject();
        o.put("post", postB(p));
        o.put("supporting", has("supports", p.getLongValue("id"), uid) ? 1 : 0);
        o.put("favoring", has("favorites", p.getLongValue("id"), uid) ? 1 : 0);
        return o;
    }

    static JSONObject comment(JSONObject c) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "floor", "content", "createTime"}) o.put(k, c.get(k));
        JSONObject author = State.user(c.getLongValue("uid"));
        o.put("user", author == null ? null : State.userBean(author));
        o.put("mediaType", 0);
        return o;
    }

    /**
     * PostCommentResponse [Tl] {list}: oldest first, from after the timeline (a comment id); next stays 1 while a
     * page brings comments, so a comment written since is fetched by the next page.
     */
    static Object comments(Req req) {
        long postId = post(req.l("postId", 0)).getLongValue("id");
        long after = req.l("timeline", 0);
        int count = Math.max(1, req.i("count", 20));
        List<JSONObject> rows = State.where("comments", "postId", postId);
        rows.sort(Comparator.comparingLong(c -> c.getLongValue("id")));
        JSONArray list = new JSONArray();
        for (JSONObject c : rows) {
            if (c.getLongValue("id") > after && list.size() < count) list.add(comment(c));
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        o.put("timeline", list.isEmpty() ? String.valueOf(after) : String.valueOf(list.getJSONObject(list.size() - 1).getLongValue("id")));
        o.put("next", list.isEmpty() ? 0 : 1);
        return o;
    }

    /** A like, once per user and post. */
    static Object support(Req req) {
        JSONObject me = req.user();
        JSONObject p = post(req.l("postId", 0));
        if (has("supports", p.getLongValue("id"), me.getLongValue("id"))) throw new Backend.Fail(1, "已经赞过了");
        JSONObject s = new JSONObject();
        s.put("postId", p.getLongValue("id"));
        s.put("uid", me.getLongValue("id"));
        s.put("createTime", System.currentTimeMillis());
        State.table("supports").add(s);
        return null;
    }

    /** CommentResult {obj: the comment}; the post's author is told on the push socket. */
    static Object addComment(Req req) {
        JSONObject me = req.user();
        JSONObject p = post(req.l("postId", 0));
        String content = req.need("content").trim();
        if (content.length() > 500) throw new Backend.Fail(Backend.BAD_PARAM, "评论最多500字");
        checkText(content);
        int floor = 0;
        for (JSONObject c : State.where("comments", "postId", p.getLongValue("id"))) floor = Math.max(floor, c.getIntValue("floor"));
        JSONObject c = new JSONObject();
        c.put("postId", p.getLongValue("id"));
        c.put("uid", me.getLongValue("id"));
        c.put("floor", floor + 1);
        c.put("content", content);
        c.put("createTime", System.currentTimeMillis());
        State.insert("comments", c);
        if (p.getLongValue("uid") != me.getLongValue("id")) {
            notice(p.getLongValue("uid"), me, "comment", "评论", me.getString("nick") + " 评论了你的帖子", content,
                    "intent:#Intent;component=com.quadavan.hiyd/.social.v2.PostDetailActivity_;l.postId=" + p.getLongValue("id") + ";end");
        }
        JSONObject o = new JSONObject();
        o.put("obj", comment(c));
        return o;
    }

    /** A type 11 notice {msg {id, title, content, createTime, styleType, uri, user, group}} in the group given. */
    static void notice(long to, JSONObject from, String groupId, String groupName, String title, String content, String uri) {
        JSONObject group = new JSONObject();
        group.put("id", groupId);
        group.put("name", groupName);
        group.put("icon", from.getString("head"));
        JSONObject msg = new JSONObject();
        msg.put("id", System.currentTimeMillis());
        msg.put("title", title);
        msg.put("content", content);
        msg.put("createTime", System.currentTimeMillis());
        msg.put("styleType", 1);
        msg.put("uri", uri);
        JSONObject user = State.userBean(from);
        msg.put("user", user);
        msg.put("group", group);
        JSONObject custom = new JSONObject();
        custom.put("type", 11);
        custom.put("msg", msg);
        Push.notice(to, title, custom);
    }

    static Object share(Req req) {
        JSONObject me = req.user();
        JSONObject row = new JSONObject();
        row.put("postId", post(req.l("postId", 0)).getLongValue("id"));
        row.put("uid", me.getLongValue("id"));
        row.put("channel", req.p("shareChannel", ""));
        row.put("createTime", System.currentTimeMillis());
        State.insert("shares", row);
        return null;
    }

    /** The caller's own post, with its comments, likes and favourites. */
    static Object delete(Req req) {
        JSONObject me = req.user();
        JSONObject p = post(req.l("postId", 0));
        if (p.getLongValue("uid") != me.getLongValue("id")) throw new Backend.Fail(403, "只能删除自己的帖子");
        State.table("posts").remove(p);
        for (String t : new String[]{"comments", "supports", "favorites"}) {
            for (JSONObject row : State.where(t, "postId", p.getLongValue("id"))) State.table(t).remove(row);
        }
        JSONObject o = new JSONObject();
        o.put("id", p.getLongValue("id"));
        return o;
    }

    /** bid (the post), type (1 = post), reasonType: stored once per user and post. */
    static Object report(Req req) {
        JSONObject me = req.user();
        long bid = post(req.l("bid", 0)).getLongValue("id");
        for (JSONObject r : State.where("reports", "bid", bid)) {
            if (r.getLongValue("uid") == me.getLongValue("id")) {
                JSONObject o = new JSONObject();
                o.put("id", r.getLongValue("id"));
                return o;
            }
        }
        JSONObject r = new JSONObject();
        r.put("uid", me.getLongValue("id"));
        r.put("bid", bid);
        r.put("type", req.i("type", 1));
        r.put("reasonType", req.i("reasonType", 0));
        r.put("createTime", System.currentTimeMillis());
        State.insert("reports", r);
        JSONObject o = new JSONObject();
        o.put("id", r.getLongValue("id"));
        return o;
    }

    // ---- favourites

    static Object favorite(Req req) {
        JSONObject me = req.user();
        JSONObject p = post(req.l("postId", 0));
        if (!has("favorites", p.getLongValue("id"), me.getLongValue("id"))) {
            JSONObject f = new JSONObject();
            f.put("postId", p.getLongValue("id"));
            f.put("uid", me.getLongValue("id"));
            f.put("createTime", System.currentTimeMillis());
            State.insert("favorites", f);
        }
        return null;
    }

    static Object unfavorite(Req req) {
        JSONObject me = req.user();
        for (JSONObject f : State.where("favorites", "postId", req.l("postId", 0))) {
            if (f.getLongValue("uid") == me.getLongValue("id")) State.table("favorites").remove(f);
        }
        return null;
    }

    /** CirclePostResponse [Tl] of the posts a user (targetUid, else the caller) keeps, newest favourite first. */
    static Object favorites(Req req) {
        long uid = req.l("targetUid", 0) > 0 ? req.l("targetUid", 0) : req.user().getLongValue("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : newestFirst(State.where("favorites", "uid", uid))) {
            JSONObject p = State.find("posts", f.getLongValue("postId"));
            if (p == null) continue;
            JSONObject o = postB(p);
            o.put("favoriteId", f.getLongValue("id"));
            list.add(o);
        }
        return Paging.timeline(req, list, "posts", "favoriteId", 20);
    }

    // ---- follows and users

    static boolean following(long uid, long targetUid) {
        for (JSONObject f : State.where("follows", "uid", uid)) if (f.getLongValue("targetUid") == targetUid) return true;
        return false;
    }

    static Object follow(Req req) {
        JSONObject me = req.user();
        long target = req.l("targetUid", 0);
        if (State.user(target) == null) throw new Backend.Fail(Backend.NOT_FOUND, "用户不存在");
        if (target == me.getLongValue("id")) throw new Backend.Fail(Backend.BAD_PARAM, "不能关注自己");
        if (!following(me.getLongValue("id"), target)) {
            JSONObject f = new JSONObject();
            f.put("uid", me.getLongValue("id"));
            f.put("targetUid", target);
            f.put("createTime", System.currentTimeMillis());
            State.table("follows").add(f);
            notice(target, me, "fans", "粉丝", me.getString("nick") + " 关注了你", "",
                    "intent:#Intent;component=com.quadavan.hiyd/.social.UserDetailActivity_;l.targetUid=" + me.getLongValue("id") + ";end");
        }
        return null;
    }

    static Object cancelFollow(Req req) {
        JSONObject me = req.user();
        long target = req.l("targetUid", 0);
        for (JSONObject f : State.where("follows", "uid", me.getLongValue("id"))) {
            if (f.getLongValue("targetUid") == target) State.table("follows").remove(f);
        }
        return null;
    }

    /** The users uid follows (following) or who follow uid, newest follow first. */
    static List<JSONObject> follows(long uid, boolean following) {
        List<JSONObject> rows = State.where("follows", following ? "uid" : "targetUid", uid);
        rows.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("createTime")).reversed());
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject f : rows) {
            JSONObject u = State.user(f.getLongValue(following ? "targetUid" : "uid"));
            if (u != null) users.add(u);
        }
        return users;
    }

    /** UserSearchResult [Pg] {list [{user, following: the caller's, -1 for the caller's own entry}]}. */
    static Object users(Req req, List<JSONObject> users) {
        JSONObject me = req.userOrNull();
        long uid = me == null ? 0 : me.getLongValue("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users) {
            JSONObject o = new JSONObject();
            o.put("user", State.userBean(u));
            o.put("following", u.getLongValue("id") == uid ? -1 : following(uid, u.getLongValue("id")) ? 1 : 0);
            list.add(o);
        }
        return Paging.page(req, list, "list", 20);
    }

    /** Members by nick (or id), guests and nameless accounts left out. */
    static Object queryUsers(Req req) {
        String keyword = req.p("keyword", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : State.rows("users")) {
            String nick = u.getString("nick");
            if (u.getIntValue("guest") == 1 || nick == null || nick.isEmpty()) continue;
            if (keyword.isEmpty() || nick.contains(keyword) || u.getString("id").equals(keyword)) found.add(u);
        }
        return users(req, found);
    }

    /** RecommendMasterResult {list [{user, following, posts [{id, pic}]}]}: posting members the caller doesn't follow. */
    static Object recommendUsers(Req req) {
        JSONObject me = req.user();
        JSONArray list = new JSONArray();
        for (JSONObject u : State.rows("users")) {
            long uid = u.getLongValue("id");
            if (uid == me.getLongValue("id") || following(me.getLongValue("id"), uid)) continue;
            JSONArray posts = new JSONArray();
            for (JSONObject p : newestFirst(State.where("posts", "uid", uid))) {
                JSONArray medias = medias(p);
                if (medias.isEmpty() || posts.size() >= 3) continue;
                JSONObject o = new JSONObject();
                o.put("id", p.getLongValue("id"));
                o.put("pic", medias.getJSONObject(0).getString("url"));
                posts.add(o);
            }
            if (posts.isEmpty()) continue;
            JSONObject m = new JSONObject();
            m.put("user", State.userBean(u));
            m.put("following", 0);
            m.put("posts", posts);
            list.add(m);
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    // ---- circles

    static JSONObject circle(long id) {
        JSONObject c = State.find("circles", id);
        if (c == null) throw new Backend.Fail(Backend.NOT_FOUND, "圈子不存在");
        return c;
    }

    static JSONObject circleJson(JSONObject c) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "icon"}) o.put(k, c.get(k));
        o.put("userCount", State.where("circleJoins", "circleId", c.getLongValue("id")).size());
        o.put("articleCount", State.where("posts", "circleId", c.getLongValue("id")).size());
        return o;
    }

    static boolean joined(long uid, long circleId) {
        for (JSONObject j : State.where("circleJoins", "uid", uid)) if (j.getLongValue("circleId") == circleId) return true;
        return false;
    }

    /** CircleListResponse {myCircles (newest join first), recommendCircles (most members first)} for the gender. */
    static Object circles(Req req) {
        JSONObject me = req.userOrNull();
        int gender = req.i("gender", me == null ? 0 : me.getIntValue("gender"));
        long uid = me == null ? 0 : me.getLongValue("id");
        List<JSONObject> mine = new ArrayList<>();
        List<JSONObject> joins = State.where("circleJoins", "uid", uid);
        joins.sort(Comparator.comparingLong((JSONObject j) -> j.getLongValue("createTime")).reversed());
        for (JSONObject j : joins) {
            JSONObject c = State.find("circles", j.getLongValue("circleId"));
            if (c != null) mine.add(circleJson(c));
        }
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject c : State.rows("circles")) {
            int g = c.getIntValue("gender");
            if (!joined(uid, c.getLongValue("id")) && (g == 0 || gender == 0 || g == gender)) others.add(circleJson(c));
        }
        others.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("userCount")).reversed());
        JSONObject o = new JSONObject();
        o.put("myCircles", mine);
        o.put("recommendCircles", others);
        return o;
    }

    /** Members by score: 10 a post in the circle and 1 a like on those posts; ties by join order. */
    static List<JSONObject> masters(long circleId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject j : State.where("circleJoins", "circleId", circleId)) {
            JSONObject u = State.user(j.getLongValue("uid"));
            if (u == null) continue;
            long score = 0;
            for (JSONObject p : State.where("posts", "uid", u.getLongValue("id"))) {
                if (p.getLongValue("circleId") == circleId) score += 10 + supportCount(p.getLongValue("id"));
            }
            JSONObject m = new JSONObject();
            m.put("user", State.userBean(u));
            m.put("score", score);
            list.add(m);
        }
        list.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("score")).reversed());
        return list;
    }

    /** The essence catalogs with the posts still there: [{name, posts [{id, title, userNick, uid}]}]. */
    static JSONArray catalogs(JSONObject c) {
        JSONArray list = new JSONArray();
        JSONObject essence = c.getJSONObject("essence");
        if (essence == null) return list;
        for (Object o : essence.getJSONArray("catalogs")) {
            JSONObject catalog = (JSONObject) o;
            JSONArray posts = new JSONArray();
            for (Object id : catalog.getJSONArray("postIds")) {
                JSONObject p = State.find("posts", ((Number) id).longValue());
                if (p == null) continue;
                JSONObject author = State.user(p.getLongValue("uid"));
                JSONObject e = new JSONObject();
                e.put("id", p.getLongValue("id"));
                e.put("title", p.getString("title"));
                e.put("uid", p.getLongValue("uid"));
                e.put("userNick", author == null ? "" : author.getString("nick"));
                posts.add(e);
            }
            JSONObject out = new JSONObject();
            out.put("name", catalog.getString("name"));
            out.put("posts", posts);
            list.add(out);
        }
        return list;
    }

    /** CircleDetailResponse {joining, circle, cover {pic, posts: the first essence posts}, users: the top masters}. */
    static Object circleDetail(Req req) {
        JSONObject c = circle(req.l("circleId", 0));
        JSONObject me = req.userOrNull();
        JSONArray coverPosts = new JSONArray();
        for (Object catalog : catalogs(c)) {
            for (Object p : ((JSONObject) catalog).getJSONArray("posts")) {
                if (coverPosts.size() >= 3) break;
                JSONObject e = new JSONObject();
                e.put("id", ((JSONObject) p).getLongValue("id"));
                e.put("name", ((JSONObject) p).getString("title"));
                coverPosts.add(e);
            }
        }
        JSONObject cover = new JSONObject();
        cover.put("pic", c.getString("cover"));
        cover.put("posts", coverPosts);
        JSONArray users = new JSONArray();
        for (JSONObject m : masters(c.getLongValue("id"))) if (users.size() < 5) users.add(m.get("user"));
        JSONObject o = new JSONObject();
        o.put("joining", me != null && joined(me.getLongValue("id"), c.getLongValue("id")) ? 1 : 0);
        o.put("circle", circleJson(c));
        o.put("cover", cover);
        o.put("users", users);
        return o;
    }

    static Object join(Req req) {
        JSONObject me = req.user();
        JSONObject c = circle(req.l("circleId", 0));
        if (!joined(me.getLongValue("id"), c.getLongValue("id"))) {
            JSONObject j = new JSONObject();
            j.put("uid", me.getLongValue("id"));
            j.put("circleId", c.getLongValue("id"));
            j.put("createTime", System.currentTimeMillis());
            State.table("circleJoins").add(j);
        }
        return null;
    }

    static Object leave(Req req) {
        JSONObject me = req.user();
        long circleId = circle(req.l("circleId", 0)).getLongValue("id");
        for (JSONObject j : State.where("circleJoins", "uid", me.getLongValue("id"))) {
            if (j.getLongValue("circleId") == circleId) State.table("circleJoins").remove(j);
        }
        return null;
    }

    /** SearchCircleResponse [Pg] {circles}. */
    static Object searchCircles(Req req) {
        String keyword = req.p("keyword", "").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : State.rows("circles")) {
            if (!keyword.isEmpty() && c.getString("name").contains(keyword)) list.add(circleJson(c));
        }
        return Paging.page(req, list, "circles", 20);
    }

    /** CircleMasterResponse [Tl] {rank [{user, score}]}; the cursor is the place from the bottom. */
    static Object masterRank(Req req) {
        List<JSONObject> rank = masters(circle(req.l("circleId", 0)).getLongValue("id"));
        for (int i = 0; i < rank.size(); i++) rank.get(i).put("place", rank.size() - i);
        return Paging.timeline(req, rank, "rank", "place", 20);
    }

    /** CircleEssenceResponse {description, catalogs}. */
    static Object essence(Req req) {
        JSONObject c = circle(req.l("circleId", 0));
        JSONObject o = new JSONObject();
        JSONObject essence = c.getJSONObject("essence");
        o.put("description", essence == null ? "" : essence.getString("description"));
        o.put("catalogs", catalogs(c));
        return o;
    }
}
