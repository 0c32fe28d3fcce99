/*
 * Presents two text choices, camera and image, and reports the tapped one to a ChoiceListener
 * taken from the host activity or the parent fragment. onAttach resolves the listener before the
 * view exists. onCreateView wires both text views to this fragment's onClick, and onClick maps the
 * tapped view to a numeric source code.
 */
package com.cyvelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.utils.ResourceHelper;

import android.support.v4.app.Fragment;

public class MediaChoiceFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView imageText;
    private TextView cameraText;
    private ChoiceListener listener;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; newInstance
     * only calls it.
     */
    @SuppressLint("ValidFragment")
    public MediaChoiceFragment() {
    }

    public static MediaChoiceFragment newInstance() {
        return new MediaChoiceFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked before the parent fragment. If neither implements ChoiceListener, attaching
        // throws IllegalArgumentException, so a shown fragment always has a listener.
        if (activity instanceof ChoiceListener) {
            listener = (ChoiceListener) activity;
        } else if (getParentFragment() instanceof ChoiceListener) {
            listener = (ChoiceListener) (getParentFragment());
        } else {
            throw new IllegalArgumentException(activity + " must implement interface " + ChoiceListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId("kf5_layout_chat_by_other"), null, false);
        cameraText = (TextView) rootView.findViewById(ResourceHelper.getViewId("kf5_textview_choice_from_camera"));
        cameraText.setOnClickListener(this);
        imageText = (TextView) rootView.findViewById(ResourceHelper.getViewId("kf5_textview_choice_from_image"));
        imageText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreateView; taps on any other
        // view do nothing.
        if (v == cameraText) {
            if (listener != null) {
                //camera
                listener.onSourceSelected(1);
            }
        } else if (v == imageText) {
            if (listener != null) {
                //image
                listener.onSourceSelected(2);
            }
        }
    }

    /**
     * Receives 1 for the camera text and 2 for the image text, as sent by onClick.
     */
    public interface ChoiceListener {
        public void onSourceSelected(int source);
    }

}
