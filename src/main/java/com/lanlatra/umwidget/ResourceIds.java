/*
 * Gives the widget library's view ids, layouts and style a second set of names grouped by resource
 * kind. Each constant takes its value from the matching entry of R when the class is initialized,
 * so the two names always hold the same id. Code can then write ResourceIds.IdRes.search_tv where
 * it would write R.id.search_tv. The outer class only groups the three nested holders and has no
 * members of its own.
 */
package com.lanlatra.umwidget;

/**
 * Names of the widget resources, aliases of the same entries of R.
 */
public final class ResourceIds {

    /**
     * View ids for the image picker, photo preview, mention friend list and search bar layouts.
     */
    public static final class IdRes {
        public static final int comm_at_friend_listview = R.id.comm_at_friend_listview;
        public static final int comm_cb_photo_lpsi = R.id.comm_cb_photo_lpsi;
        public static final int comm_iv_album_la = R.id.comm_iv_album_la;
        public static final int comm_iv_content_vpp = R.id.comm_iv_content_vpp;
        public static final int comm_iv_index_la = R.id.comm_iv_index_la;
        public static final int comm_iv_photo_lpsi = R.id.comm_iv_photo_lpsi;
        public static final int comm_search_edittext = R.id.comm_search_edittext;
        public static final int comm_tv_count_la = R.id.comm_tv_count_la;
        public static final int comm_tv_name_la = R.id.comm_tv_name_la;
        public static final int current_num_tv = R.id.current_num_tv;
        public static final int search_back_btn = R.id.search_back_btn;
        public static final int search_lastes_btn = R.id.search_lastes_btn;
        public static final int search_ok_btn = R.id.search_ok_btn;
        public static final int search_tv = R.id.search_tv;
        public static final int selected_img = R.id.selected_img;
        public static final int stub_no_data = R.id.stub_no_data;
        public static final int total_num_tv = R.id.total_num_tv;
        public static final int vp_act_specpic_show_img = R.id.vp_act_specpic_show_img;
    }

    /**
     * Layout resources, one constant per layout, each with the same name as its R.layout entry.
     */
    public static final class LayoutRes {
        public static final int app_comm_imagepicker_album_item = R.layout.app_comm_imagepicker_album_item;
        public static final int app_comm_imagepicker_photo_item = R.layout.app_comm_imagepicker_photo_item;
        public static final int app_comm_imagepicker_view_photopreview = R.layout.app_comm_imagepicker_view_photopreview;
        public static final int app_comm_zoom_image_view = R.layout.app_comm_zoom_image_view;
        public static final int comm_at_friends_layout = R.layout.comm_at_friends_layout;
    }

    /**
     * Holds only the animation style used when a zoomed image is shown.
     */
    public static final class StyleRes {
        public static final int AnimationZoomImage = R.style.AnimationZoomImage;
    }
}
