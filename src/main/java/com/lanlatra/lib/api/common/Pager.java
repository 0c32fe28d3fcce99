/*
 * Holds paging counters shared by list responses and parses numeric text, treating empty or
 * literal "null" text as zero.
 */
package com.lanlatra.lib.api.common;

import android.text.TextUtils;

public class Pager {
    public int limit;
    public int size;
    public int count;
    public boolean full;
    public int currentPage;
    public int totalCount;

    public void checkFull() {
        // With limit 2, count 10 and size 20, 20 >= 20 sets full; nothing here clears it again.
        if (limit * count >= size) {
            full = true;
        }
    }

    public static int parseInt(String str) {
        if (TextUtils.isEmpty(str) || String.valueOf(str).equals("null")) {
            return 0;
        } else {
            // Non-numeric text such as "12a" throws NumberFormatException.
            return Integer.valueOf(str);
        }
    }
}
