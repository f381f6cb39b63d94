/*
 * ORMLite row for one chat message, with constants for its state, row type and content type, plus
 * helpers that turn stored fields into display values. title picks a one-line summary. image and
 * thumbnail build a resized image URL from the stored pixel size. createUser builds a sender from
 * the logged-in user's preferences. The id is supplied from outside, and group and user are
 * foreign rows refreshed on load.
 */
package com.quadavan.hiyd.message.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.UIUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "message_message")
public class Message implements Serializable {

    /**
     * Values kept in the state column.
     */
    public static final int STATE_OK = 0;

    public static final int STATE_PROGRESS = 1;

    public static final int STATE_UPDATE = 2;

    public static final int STATE_FAIL = -1;

    /**
     * Values kept in the type column.
     */
    public static final int TYPE_SYS = 0;

    public static final int TYPE_TIME = 1;

    public static final int TYPE_TO = 2;

    public static final int TYPE_FROM = 3;

    /**
     * 普通消息
     */
    public static final int M_TYPE_NORMAL = 11;

    /**
     * 我宣
     */
    public static final int M_TYPE_IM = 5566;

    /**
     * Values for contentType; the field itself defaults to empty.
     */
    public static final String CONTENT_TYPE_TEXT = "text";

    public static final String CONTENT_TYPE_AUDIO = "audio";

    public static final String CONTENT_TYPE_IMAGE = "image";

    /**
     * Thumbnail bounds in dp, converted to pixels on each thumbnail() call.
     */
    public static final int MAX_WIDTH_DP = 150;

    public static final int MAX_HEIGHT_DP = 150;

    public static final int MIN_WIDTH_DP = 100;

    public static final String yy_img_url_prefix = "http://hiydsnsimg.bs2dl.yy.com/";

    public static final String yy_img_service_url_prefix = "http://image.yy.com/hiydsnsimg/";

    /**
     * Computed once so thumbnail() can strip the prefix with substring.
     */
    public static final int yy_img_url_prefix_length = yy_img_url_prefix.length();

    /**
     * ID
     */
    @DatabaseField(columnName = "id", id = true)
    public long id;

    /**
     * Stores Group.id, the generated group row id, which the unread queries join on.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "group_id",
            foreignAutoRefresh = true)
    public Group group;

    /**
     * 消息发送者
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "user_id",
            foreignAutoRefresh = true)
    public User user;

    @DatabaseField(columnName = "type")
    public int type;

    @DatabaseField(columnName = "style_type")
    public int styleType;

    /**
     * These default to empty strings, while content, audio, image and title start as null.
     */
    @DatabaseField(columnName = "content_type")
    public String contentType = "";

    @DatabaseField(columnName = "content_extra")
    public String contentExtra = "";

    /**
     * 消息类型 我宣(5566),普通消息(11)
     */
    @DatabaseField(columnName = "m_type")
    public int mType;

    @DatabaseField(columnName = "content")
    public String content;

    /**
     * 音频URL
     */
    @DatabaseField(columnName = "audio")
    public String audio;

    @DatabaseField(columnName = "audio_time")
    public int audioTime;

    @DatabaseField(columnName = "width")
    public int width;

    @DatabaseField(columnName = "height")
    public int height;

    @DatabaseField(columnName = "thumbnail")
    public String thumbnail;
    /**
     * 消息状态
     */
    @DatabaseField(columnName = "state")
    public int state;

    @DatabaseField(columnName = "image")
    public String image;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "uri")
    public String uri = "";

    /**
     * The DAO's raw queries treat the value "0" as unread.
     */
    @DatabaseField(columnName = "is_read")
    public int isRead;

    @DatabaseField(columnName = "send_id")
    public String sendId;

    @DatabaseField(columnName = "create_time")
    public long createTime;

    @DatabaseField(columnName = "send_time")
    public long sendTime = 0;

    /**
     * Priority: explicit title, then an image placeholder if any image URL exists, then a voice
     * placeholder, then the text content, else empty. A message with both an image and content
     * shows the placeholder.
     */
    public String title() {
        String title = "";
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        } else if (!TextUtils.isEmpty(image())) {
            title = "[图片]";
        } else if (!TextUtils.isEmpty(this.audio)) {
            title = "[语音]";
        } else if (!TextUtils.isEmpty(this.content)) {
            title = this.content;
        }
        return title;
    }

    /**
     * Builds the sender from stored preferences, not from the database; id and uid get the same
     * string. The result is not saved.
     */
    public User createUser() {
        UserPrefs_ prefs = new UserPrefs_(BaseApplication.app);
        final User user = new User();
        user.id = user.uid = String.valueOf(prefs.id().get());
        user.nick = prefs.nick().get();
        user.head = prefs.head().get();
        return user;
    }

    /**
     * Prefers a stored thumbnail, else derives one from image. With neither, it returns image
     * unchanged, which is then null or empty.
     */
    public String image() {
        if (!TextUtils.isEmpty(this.thumbnail)) {
            return this.thumbnail;
        } else if (!TextUtils.isEmpty(this.image)) {
            return thumbnail();
        }
        return image;
    }

    public String thumbnail() {
        String image = this.image;
        // Only URLs with the storage prefix are rewritten to the image service with a resize
        // query; any other URL is returned unchanged.
        if (!TextUtils.isEmpty(image) && image.startsWith(yy_img_url_prefix)) {
            image = yy_img_service_url_prefix + image.substring(yy_img_url_prefix_length);
            /**
             * 图片最大宽高都为150dp
             */
            int maxWidth = UIUtils.dip2px(MAX_WIDTH_DP);
            int maxHeight = UIUtils.dip2px(MAX_HEIGHT_DP);
            int minWidth = UIUtils.dip2px(MIN_WIDTH_DP);
            int minHeight = minWidth;
            int width = this.width;
            int height = this.height;

            // Without both stored dimensions there is no aspect ratio, so the plain image URL is
            // returned.
            if (width != 0 && height != 0) {
                float scale = 1.0f;

                // Scales by the longer side to fit the max box and never enlarges. With max 300 px
                // and min 200 px, 1200×600 gives scale 0.25, so 300×150, and the height is then
                // raised to 200.
                if (width >= height) {
                    scale = maxWidth / (float) width;
                    if (scale < 1) {
                        width = (int) (width * scale);
                        height = (int) (height * scale);
                    }
                } else {
                    scale = maxHeight / (float) height;
                    if (scale < 1) {
                        width = (int) (width * scale);
                        height = (int) (height * scale);
                    }
                }
                // Each side is raised to the minimum on its own, so a long narrow image gets a
                // request box with a different aspect ratio.
                if (width < minWidth) {
                    width = minWidth;
                }
                if (height < minHeight) {
                    height = minHeight;
                }

                // Appends the resize parameters with the final width and height in pixels.
                return String.format("%s?imageview/4/w/%d/h/%d", image, width, height);
            }
        }
        return this.image;
    }
}
