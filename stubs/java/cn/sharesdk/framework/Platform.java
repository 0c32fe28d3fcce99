// Stand-in for ShareSDK's Platform: no social platform client is present, so a share is
// reported to the listener as an error for the share action.
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " is not available"));
        }
    }

    /**
     * What to share; with no platform client to send it to, nothing is kept.
     */
    public static class ShareParams {

        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImageArray(String[] imageArray) {
        }
    }
}
