/*
 * A full-size floating menu layer with a round menu button and four item views. The layer is
 * inflated and added to this RelativeLayout. The button stays GONE until show(); clicking it
 * toggles mFloatIsShowing and expands or collapses the item layout through FloatMenuAnimator,
 * passing 500 to expand and 200 to collapse. While the menu is expanded, a touch on the layer
 * collapses it and consumes the touch. The back key and hide() also collapse it, while hideMenu
 * only hides the button. Callers attach actions to the items by index or through the getters.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.anim.FloatMenuAnimator;
import com.lanlatra.lib.log.LogUtil;

public class CustomFloatLayerView extends RelativeLayout {
    private View mFloatLayerView;
    private RelativeLayout mFloatLayerLayout;
    private ImageView mFloatLayerIv;

    /**
     * Looked up inside mFloatLayerLayout; addClickListener maps indexes 0 to 3 to these in
     * declaration order.
     */
    private View mFirstTv;
    private View mSecondTv;
    private View mThirdTv;
    private View mForthTv;

    /**
     * The button click and the overlay touch toggle or clear this; hide() and the back key clear
     * it.
     */
    private boolean mFloatIsShowing = false;

    /**
     * Both constructors take attributes, so the view is built from a layout or with explicit
     * attrs; each one inflates the content.
     */
    public CustomFloatLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(context);
    }

    public CustomFloatLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContentView(context);
    }

    private void setContentView(Context context) {
        // Inflated without a parent, so its layout params come from the addView call at the end of
        // this method.
        mFloatLayerView = LayoutInflater.from(context).inflate(R.layout.common_float_menu_layout, null);
        mFloatLayerLayout = (RelativeLayout) mFloatLayerView.findViewById(R.id.float_layer_layout);
        mFloatLayerIv = (ImageView) mFloatLayerView.findViewById(R.id.float_layer_menu);
        mFirstTv = mFloatLayerLayout.findViewById(R.id.float_layer_first);
        mSecondTv = mFloatLayerLayout.findViewById(R.id.float_layer_second);
        mThirdTv = mFloatLayerLayout.findViewById(R.id.float_layer_third);
        mForthTv = mFloatLayerLayout.findViewById(R.id.float_layer_forth);

        mFloatLayerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch is consumed only when the menu is expanded; otherwise false lets it
                // continue to other handlers.
                boolean result = false;
                if (mFloatIsShowing) {
                    mFloatIsShowing = false;
                    FloatMenuAnimator.collapseMenu(mFloatLayerLayout, null, mFloatLayerIv, 200);
                    result = true;
                }
                return result;
            }
        });

        mFloatLayerIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so its new value picks expand or collapse.
                mFloatIsShowing = !mFloatIsShowing;
                if (mFloatIsShowing) {
                    FloatMenuAnimator.expandMenu(mFloatLayerLayout, null, mFloatLayerIv, 500);
                } else {
                    FloatMenuAnimator.collapseMenu(mFloatLayerLayout, null, mFloatLayerIv, 200);
                }
            }
        });

        // The button stays hidden until show() is called.
        mFloatLayerIv.setVisibility(GONE);


        // The layer fills this view, so its touch listener covers the whole area.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mFloatLayerView, layoutParams);
    }

    /**
     * Only reveals the button; the menu stays in its current state.
     */
    public void show() {
        mFloatLayerIv.setVisibility(VISIBLE);
    }

    /**
     * Resets the flag and runs the collapse animation even if the menu is already collapsed.
     */
    public void hide() {
        mFloatIsShowing = false;
        FloatMenuAnimator.collapseMenu(mFloatLayerLayout, null, mFloatLayerIv, 200);
    }
    /**
     * Hides the button only; it neither collapses the menu nor resets mFloatIsShowing.
     */
    public void hideMenu(){
        mFloatLayerIv.setVisibility(GONE);
    }

    /**
     * An index outside 0 to 3 is ignored.
     */
    public void addClickListener(int index , OnClickListener listener){
        LogUtil.error("yi", "TextView addClickListener index "+index);
        switch (index){
            case 0:mFirstTv.setOnClickListener(listener);break;
            case 1:mSecondTv.setOnClickListener(listener);break;
            case 2:mThirdTv.setOnClickListener(listener);break;
            case 3:mForthTv.setOnClickListener(listener);break;
            default:
                break;
        }
    }

    public View getFirstTv(){
        return  mFirstTv;
    }
    public View getSecondTv(){
        return  mSecondTv;
    }
    public View getThirdTv(){
        return mThirdTv;
    }
    public View getForthTv(){
        return  mForthTv;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, whether or not the menu is expanded; other keys go
        // to the default handling.
        boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            hide();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return  result;
    }
}
