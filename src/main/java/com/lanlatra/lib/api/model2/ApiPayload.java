/*
 * Plain holder with public mutable fields: title, content, a type code, a timestamp and optional
 * nested objects for location, rule, discount, coupon, range and two text blocks, with no
 * behaviour.
 */
package com.lanlatra.lib.api.model2;

public class ApiPayload {

    public String title;

    public String content;

    public int type;

    public long timestamp;

    public Location2 location;

    public Rule rule;

    public Discount discount;

    public Coupon coupon;

    public String code;

    public Models.Range range;

    public Text detail;

    public Text info;

    public static final class Text {

        public String desc;
    }

    public static final class Location2 {

        public String province;

        public String city;

        public String address;

        /**
         * Coordinates are primitive doubles, so an unset value reads as 0.0 rather than null.
         */
        public double latitude;

        public double longitude;
    }

    public static final class Rule {

        public String text;

        public int level;
    }

    public static final class Discount {

        public String description;

        public int amount;
    }


    public static final class Coupon {

        public String name;

        public String code;

        public String expireDate;
    }
}
