// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMWeb (not served by any
// registry): a web page to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
