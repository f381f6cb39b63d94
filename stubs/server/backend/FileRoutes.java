/*
 * Replacement of the app's backend (stubs/): not the app's code. The image upload and the files served
 * by URL on every host: /upload/<name> (what was uploaded) and /media/<name> (stubs/media: placeholder.png, clip.mp4).
 * The replacement's own /app/version.do names the newest app version of config.version {versionCode, versionName, desc,
 * file}, its package served as /media/<file> from the host asked.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;

public final class FileRoutes implements Backend.Routes {

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/file/uploadImage.do", FileRoutes::uploadImage);
        r.on(Backend.API, "/app/version.do", req -> {
            JSONObject o = State.doc("config").getJSONObject("version").clone();
            o.put("url", "http://" + req.host + "/media/" + o.remove("file"));
            return o;
        });
        r.on(Backend.ANY, "/upload/*", req -> {
            Req.Part part = State.upload(req.path.substring("/upload/".length()));
            return part == null ? Backend.Reply.status(404) : Backend.Reply.raw(part.data, type(req.path, part.type));
        });
        r.on(Backend.ANY, "/media/*", req -> {
            File f = new File(new File(State.dir(), "media"), req.path.substring("/media/".length()));
            if (!f.isFile() || f.getName().startsWith(".") || !f.getParentFile().getName().equals("media")) return Backend.Reply.status(404);
            return Backend.Reply.raw(Files.readAllBytes(f.toPath()), type(f.getName(), null));
        });
    }

    /** Multipart part "img" (an image) from a signed-in user: data {url}. */
    static Object uploadImage(Req req) {
        req.user();
        Req.Part img = req.file("img");
        if (img == null || img.data.length == 0) throw new Backend.Fail(Backend.BAD_PARAM, "请选择图片");
        if (img.type != null && !img.type.startsWith("image/")) throw new Backend.Fail(Backend.BAD_PARAM, "只能上传图片");
        JSONObject o = new JSONObject();
        o.put("url", State.upload(img));
        return o;
    }

    private static String type(String name, String sent) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return sent != null && !sent.contains("*") ? sent : "application/octet-stream";
    }
}
