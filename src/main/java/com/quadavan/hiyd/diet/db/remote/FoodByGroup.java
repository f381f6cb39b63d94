/*
 * One page of foods from a group, parsed from a paged reply. getItems returns the foods list
 * itself as the page's items, so a null list comes back as null.
 */
package com.quadavan.hiyd.diet.db.remote;

import com.quadavan.hiyd.diet.base.PagePhpResponse;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodByGroup extends PagePhpResponse implements Serializable{
    public ArrayList<FoodSimple> foods;

    @Override
    public List getItems() {
        return foods;
    }

    public static class FoodSimple extends BaseEntity {
        public String icon;
        public String name;
        public String pinyin;
        public String heat;
    }
}
