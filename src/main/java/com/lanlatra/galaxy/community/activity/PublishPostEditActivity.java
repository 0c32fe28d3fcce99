/*
 * Edits the caption of one post item. It reads a Publish and its index from the starting intent,
 * then shows the item's image through ImageLoader along with any existing text. On confirm, it
 * writes the trimmed text into that Publish and returns it under key_data with the same key_index
 * as RESULT_OK, the pair that REQUEST_EDIT_IMAGE in the posting activity reads back. Leaving any
 * other way reports RESULT_CANCELED.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.community.bean.Publish;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PublishPostEditActivity extends BaseWhiteActivity implements View.OnClickListener {
  private EditText contentEdit;
  private ImageView imageView;
  private Button confirmButton;
  private ImageButton backButton;
  
  private InputMethodManager inputMethodManager;
  private Animation errorAnimation;
  
  private final ImageLoader imageLoader = ImageLoader.getInstance();
  
  private Publish publish;
  
  /**
   * Stays -1 when the intent has no key_index, and is returned unchanged on confirm.
   */
  private int editIndex = -1;

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.close: {
        finish();
        break;
      }
      case R.id.button_confirm: {
        // Stored trimmed; an empty box stores an empty string, not null.
        String content = contentEdit.getText().toString().trim();
        publish.text = content;
        // 隐藏输入法
        if (inputMethodManager !=  null && inputMethodManager.isActive()) {
          View currentFocusedView = getCurrentFocus();
          if (currentFocusedView !=  null) {
            IBinder binder = currentFocusedView.getWindowToken();
            if (binder !=  null) {
              inputMethodManager.hideSoftInputFromWindow(binder, 0);
            }
          }
        }
        Intent intent = new Intent();
        intent.putExtra("key_data", publish);
        intent.putExtra("key_index", editIndex);
        setResult(RESULT_OK, intent);
        finish();
        break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130968667);
    
    // Set first so that the close button and the back key both report cancel; only confirm
    // replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    errorAnimation = AnimationUtils.loadAnimation(this, 2131034154);
    final Intent intent = getIntent();
    if (intent !=  null) {
      editIndex = intent.getIntExtra("key_index", -1);
      publish = intent.getParcelableExtra("key_data");
    }
    backButton = (ImageButton) findViewById(R.id.close);
    backButton.setOnClickListener(this);
    confirmButton = (Button) findViewById(R.id.button_confirm);
    confirmButton.setOnClickListener(this);
    imageView = (ImageView) findViewById(R.id.image_picture);
    contentEdit = (EditText) findViewById(R.id.post_content_edit);
    if (publish !=  null) {
      Uri imageUri = publish.image.uri;
      String string = imageUri.toString();
      if (!TextUtils.isEmpty(string)) {
        imageLoader.displayImage(string, imageView);
      }
      if (!TextUtils.isEmpty(publish.text)) {
        int length = publish.text.length();
        contentEdit.setText(publish.text);
        // Places the cursor at the end of the restored caption.
        contentEdit.setSelection(length);
      }
    }
  }

}
