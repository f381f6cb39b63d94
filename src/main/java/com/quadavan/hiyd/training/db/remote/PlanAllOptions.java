/*
 * Holds two option lists for plans: bases, each with a name and text, and targets carrying only a
 * name.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class PlanAllOptions extends BaseEntity {
    public List<Base> bases;
    public List<Target> targets;
    public static class Target extends BaseEntity {
        public String name;
    }
    public static class Base extends BaseEntity {
        public String name;
        public String text;
    }

}
