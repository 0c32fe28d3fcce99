// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMMin (not served by any
// registry): a WeChat mini program page to share, with its web fallback URL.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String url;
    private String path;
    private String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
