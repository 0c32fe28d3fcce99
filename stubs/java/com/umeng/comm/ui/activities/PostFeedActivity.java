// Stand-in for the Umeng community SDK's post screen: a text box and a send button built in
// code. The text is posted to the community as the signed-in user; the screen closes once it
// is in, and otherwise stays with a toast saying it was not posted.
package com.umeng.comm.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.ui.utils.ContentChecker;

public class PostFeedActivity extends Activity {

    private EditText textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView = new EditText(this);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button send = new Button(this);
        send.setText("发布");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        layout.addView(send);
        setContentView(layout);
    }

    private void post() {
        FeedItem item = new FeedItem();
        item.text = textView.getText().toString().trim();
        item.creator = CommConfig.getConfig().loginedUser;
        if (!new ContentChecker(item.topics, item.atFriends).checkFeedItem(item)) {
            Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
            return;
        }
        CommunityFactory.getCommSDK(this).postFeed(item, new Listeners.SimpleFetchListener<FeedItemResponse>() {
            @Override
            public void onComplete(FeedItemResponse response) {
                if (response.errCode == ErrorCode.NO_ERROR) {
                    finish();
                } else {
                    Toast.makeText(PostFeedActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
