/*
 * Describes one tool entry with id, name, icon, url and a type.
 */
package com.quadavan.hiyd.training.db.remote;

public class Tool {
    public String id;
    public String name;
    public String icon;
    public String url;
    public int _type;
}
