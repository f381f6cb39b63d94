package com.quadavan.hiyd.mall;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String share_id;
    public String type;
    public String url;
    public String nike;
    public String create_time;
    public String key;
    public String user_id;
    public String share_img;
    public ContentBean content;

    public static class ContentBean implements Serializable{
        public String goods_name;
        public float price;
    }
}
