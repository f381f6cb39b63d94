/*
 * Replacement of the app's backend (stubs/): not the app's code. The mall's share host: a share code the
 * mall page lets a user copy as 【code】 is looked up here (MainActivity.testClip); shares are seeded in
 * stubs/data/mallShares.json {key, share_id, type, url, nike, create_time, user_id, share_img, content{goods_name, price}}.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public final class ShareRoutes implements Backend.Routes {

    @Override
    public void register(Backend r) {
        r.on(Backend.SHARE, "/share/Get", ShareRoutes::get);
    }

    /** The share stored under key; an unknown key answers share_id "0", which the app treats as no share. */
    static Object get(Req req) {
        String key = req.need("key");
        for (JSONObject share : State.where("mallShares", "key", key)) {
            return share;
        }
        JSONObject none = new JSONObject();
        none.put("key", key);
        none.put("share_id", "0");
        return none;
    }
}
