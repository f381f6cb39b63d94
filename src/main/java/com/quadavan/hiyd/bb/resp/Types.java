/*
 * Filter-menu model with only public fields: ItemsBean keeps one choice list per filter, and each
 * list holds ItemBeam entries.
 */
package com.quadavan.hiyd.bb.resp;

import java.util.List;
import java.util.Map;

/**
 * The course filter menus: menu maps each filter key to its tab label, items holds the choices of
 * each filter.
 */
public class Types {

    /**
     * The values are typed Object, so callers must cast each label before using it.
     */
    public Map<String, Object> menu;
    public ItemsBean items;

    public static class ItemsBean {
        public List<ItemBeam> course_diffculty;
        public List<ItemBeam> course_tpoint;
        public List<ItemBeam> course_target;

        /**
         * One filter choice; _isSelected is UI state kept on the model.
         */
        public static class ItemBeam {
            public int id;
            public String name;

            /**
             * Starts false with either constructor.
             */
            public boolean _isSelected;

            public ItemBeam() {
            }

            /**
             * Builds a choice directly, unselected, without going through parsed data.
             */
            public ItemBeam(int id, String name) {
                this.id = id;
                this.name = name;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
