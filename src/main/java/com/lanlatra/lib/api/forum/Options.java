/*
 * Models an option tree of serializable typed options, where branches hold child options and
 * leaves add nothing.
 */
package com.lanlatra.lib.api.forum;

import java.io.Serializable;
import java.util.ArrayList;

public class Options {
    public static class Option implements Serializable {
        public int type = 0;
        public String key;
        public String title;

        @Override
        public String toString() {
            // Prints the key under the label id, e.g. "{ id 3, title Modern, type 0}".
            return "{ id " + key + ", title " + title + ", type " + type + "}";
        }
    }

    /**
     * 枝节点，拥有子列表
     */
    public final static class Branch extends Option {
        public ArrayList<Option> children;
    }

    /**
     * 枝叶节点，没有子列表
     */
    public final static class Leaf extends Option {

    }
}
