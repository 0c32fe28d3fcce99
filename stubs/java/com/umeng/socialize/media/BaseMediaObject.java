// Stand-in for the Umeng share SDK's com.umeng.socialize.media.BaseMediaObject (not served by any
// registry): what a share carries, with the title, description and thumbnail it is shown with.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected String title;
    protected String description;
    protected UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
