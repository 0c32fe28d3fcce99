/*
 * Shows a chooser for how to get a new avatar and returns the choice to the caller. Picking from
 * the album returns RESULT_OK with "key_mode" 1, and taking a photo returns RESULT_OK with
 * "key_mode" 0. Cancel, or a tap on the outer container, finishes without setting a result, so the
 * caller gets Android's default RESULT_CANCELED.
 */
package com.lanlatra.galaxy.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;

/**
 * 用来修改头像
 */
public class ChangeAvatarActivity extends BaseWhiteActivity implements View.OnClickListener {
	
	private LinearLayout container;
	private Button takePhotoButton;
	private Button pickPhotoButton;
	private Button cancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_avatar);
		//所在层，用来取消对话框
		container = (LinearLayout)findViewById(R.id.container);
		// The outer layer is clickable so that tapping outside the buttons closes the screen like
		// cancel.
		container.setOnClickListener(this);
		//拍照
		takePhotoButton  = (Button)findViewById(R.id.action_take_phone);
		takePhotoButton.setOnClickListener(this);
		
		//相册中获取图片
		pickPhotoButton = (Button)findViewById(R.id.action_pick_photo);
		pickPhotoButton.setOnClickListener(this);
		//取消
		cancelButton = (Button)findViewById(R.id.action_cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_pick_photo:
				//从相册中获取
				Intent intent = new Intent();
				// Only the mode is returned; the caller opens the album or the camera itself.
				intent.putExtra("key_mode", 1);
				ChangeAvatarActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.action_take_phone:
				//进入相机，拍照
				Intent intent1 = new Intent();
				intent1.putExtra("key_mode", 0);
				ChangeAvatarActivity.this.setResult(RESULT_OK, intent1);
				finish();
				break;
			case R.id.action_cancel:
				finish();
				break;
			case R.id.container:
				finish();
				break;
		}
	}

}
