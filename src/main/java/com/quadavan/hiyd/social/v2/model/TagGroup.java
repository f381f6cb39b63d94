package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

/**
 * A category of tags; visible starts true so a group shows unless it is turned off.
 */
public class TagGroup extends BaseEntity {

    public long cid;

    public String tag;

    public String name;

    public int must;

    public int method;

    public int moreLimit;

    public int resIcon;

    public ArrayList<Tag> tags;

    public boolean visible = true; //默认，在界面中可见的

    /**
     * Joins the names of checked tags with "/", at most three, then appends "等" when a fourth
     * would follow; for example a/b/c等. Null tags gives "".
     */
    public String checkedValue(){
        StringBuilder sb = new StringBuilder();
        if(tags!=null) {
            int count = 0;
            for(Tag t : tags) {
                // The check runs when the next checked tag is read, so "等" is added only if a
                // fourth checked name follows.
                if(count>2 && t.checked == 1) {
                    sb.append("等");
                    break;
                }

                if(t.checked == 1) {
                    // The separator goes before every name but the first.
                    if(sb.length()>0) sb.append("/");
                    sb.append(t.name);
                    count++;
                }
            }
        }

        return sb.toString();
    }
}
