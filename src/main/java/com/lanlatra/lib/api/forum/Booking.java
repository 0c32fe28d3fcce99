/*
 * Extends the item detail model with enabled and visible string flags, defaulting to "1" and "0",
 * plus a list of timed schedule entries.
 */
package com.lanlatra.lib.api.forum;

import java.util.ArrayList;

public class Booking extends ItemDetail {
    public String enabled = "1";
    public String visible = "0";
    public ArrayList<Schedule> schedules;

    public static class Schedule {
        public String title;
        public long startTime;
        public long endTime;
        public String location;
        public String organizer;
        public String note;
        public int priority;
    }
}
