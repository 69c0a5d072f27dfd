/*
 * Data tree for a four-level place picker. Each level has a name and a list of the next level
 * down, ending in cities that have only a name. The nested classes mirror the JSON nesting, so a
 * parser can fill them by field name.
 */
package com.dordabex.customize.wordselect;

import java.util.ArrayList;
import java.util.List;

/**
 * world.json：洲 → 国家 → 省/州 → 城市
 */
public class WorldBean {

    private String name;
    // Gson keeps this empty list when an entry has no childrens key
    private List<ChildrensBeanXX> childrens = new ArrayList<>();

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this bean. The same
     * holds at every level.
     */
    public List<ChildrensBeanXX> getChildrens() {
        return childrens;
    }

    /**
     * 国家
     */
    public static class ChildrensBeanXX {

        private String name;
        private List<ChildrensBeanX> childrens = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<ChildrensBeanX> getChildrens() {
            return childrens;
        }

        /**
         * 省/州
         */
        public static class ChildrensBeanX {

            private String name;
            private List<ChildrensBean> childrens = new ArrayList<>();

            public String getName() {
                return name;
            }

            public List<ChildrensBean> getChildrens() {
                return childrens;
            }

            /**
             * 城市
             */
            public static class ChildrensBean {

                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
