// Stand-in for Tencent XG push's XGPushClickedResult: the notification a user opened.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private String customContent;

    public String getCustomContent() {
        return customContent;
    }
}
