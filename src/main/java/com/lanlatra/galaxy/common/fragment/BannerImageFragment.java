/*
 * Shows one banner image that Fresco loads from a URL and forwards taps to an optional listener.
 * The URL must be set before the view is created. It is kept across recreation through instance
 * state. The listener is not kept, so after recreation taps go nowhere until
 * setOnBannerClickListener is called again.
 */
package com.lanlatra.galaxy.common.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One banner page: the image at its URL, reporting taps to its listener.
 */
public class BannerImageFragment extends Fragment {

    public interface OnBannerClickListener {
        void onBannerClick(View view);
    }

    private String imageUrl;
    private OnBannerClickListener listener;

    private static final String KEY_IMAGE_URL = "imageUrl";

    public static BannerImageFragment newInstance() {
        return new BannerImageFragment();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state is used only when no URL was set on this instance, so a freshly set URL
        // wins.
        if (imageUrl == null && savedInstanceState != null) {
            imageUrl = savedInstanceState.getString(KEY_IMAGE_URL);
        }
        SimpleDraweeView image = new SimpleDraweeView(getActivity());
        // Uri.parse throws on null, so a URL must be set or restored before this runs.
        image.setImageURI(Uri.parse(imageUrl));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the view exists still
                // receives taps.
                if (listener != null) {
                    listener.onBannerClick(v);
                }
            }
        });
        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_IMAGE_URL, imageUrl);
    }
}
