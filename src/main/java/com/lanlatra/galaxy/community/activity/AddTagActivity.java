/*
 * Lets the user pick up to five tags, either typed into a text field or chosen from a grid of
 * TagItem entries, and returns them to the caller. Tags passed in under KEY_TAGS start out
 * selected, and selectedTags is the one list that the add, remove, clear and confirm paths all
 * change. Each change rebuilds the summary line from selectedTags, and a grid item flips its
 * selected flag only when the matching add or remove succeeds, so grid and list stay in step.
 * Confirm returns the list under KEY_TAGS and the joined text under KEY_TEXT with RESULT_OK; any
 * other exit leaves RESULT_CANCELED.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.ActivityServiceConnection;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.TagItem;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.galaxy.community.adapter.TagAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddTagActivity extends BaseWhiteActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String className = AddTagActivity.class.getCanonicalName();

    /**
     * The same className and code array are handed to unbindAppService in onDestroy, so binding
     * and unbinding use matching values.
     */
    private ServiceConnection serviceConnection = new ActivityServiceConnection(this, className, serviceMessageCodes);
    private static final int[] serviceMessageCodes = new int[]{
            105, 253
    };
    private Button backButton;
    private Button confirmButton;
    private EditText tagInput;
    private ImageButton clearButton;
    private TextView tagSummary;
    private MyGridView tagGrid;

    public static final String KEY_MODE = "key_mode";
    public static final String KEY_TAGS = "key_tags";
    public static final String KEY_TEXT = "key_text";

    private TagMessageHandler messageHandler;

    /**
     * Holds the chosen tag names in the order they were added; addTag keeps it at five or fewer.
     */
    private final ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Backing list for tagAdapter; each item's selected flag is what the grid shows, and
     * notifyDataSetChanged is called after each flag change.
     */
    final ArrayList<TagItem> tagItems = new ArrayList<>();

    TagAdapter tagAdapter;

    int mode = 1;
    Button addTagButton;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindAppService(serviceConnection, className, serviceMessageCodes);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        // Set first so leaving by back or any other path reports cancel; only the confirm button
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        messageHandler = new TagMessageHandler(this);
        // The handler and messenger are created before bindAppService is called.
        mMessenger = new Messenger(messageHandler);
        bindAppService(serviceConnection);

        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra(KEY_MODE, 1);
            ArrayList<String> tags = intent.getStringArrayListExtra(KEY_TAGS);
            // A missing or empty list leaves selectedTags empty, and the summary keeps its layout
            // text and color.
            if (tags != null && tags.size() > 0) {
                selectedTags.addAll(tags);
            }
        }

        tagAdapter = new TagAdapter(this, tagItems);
        // 初始化控件
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        tagInput = (EditText) findViewById(R.id.edt_input);
        addTagButton = (Button) findViewById(R.id.btn_add);
        addTagButton.setOnClickListener(this);
        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        tagSummary = (TextView) findViewById(R.id.tv_summary);
        tagGrid = (MyGridView) findViewById(R.id.grid_view);

        tagInput.addTextChangedListener(new TagInputWatcher(this));
        StringBuilder sb = new StringBuilder();
        int size = selectedTags.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each tag becomes "#" plus the name plus four spaces, and trim drops the last
                // gap; for ["a","b"] the text is "#a    #b".
                sb.append("#").append(selectedTags.get(i)).append("    ");
            }
            tagSummary.setText(sb.toString().trim());
            tagSummary.setTextColor(getResources().getColor(R.color.text_content));
        }
        // 绑定GridView
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(this);
    }

    public void onPause() {
        // onPause and onResume report page end and page start to the analytics agent in pairs.
        MobclickAgent.onPageEnd("TianJiaBiaoQian");
        super.onPause();
    }

    public void onResume() {
        MobclickAgent.onPageStart("TianJiaBiaoQian");
        super.onResume();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                StringBuilder sb = new StringBuilder();
                int size = selectedTags.size();
                for (int i = 0; i < size; i++) {
                    sb.append("#").append(selectedTags.get(i)).append("    ");
                }

                Intent intent = new Intent();
                // The caller gets both the list and the same "#tag" summary text that addTag and
                // removeTag show.
                intent.putStringArrayListExtra(KEY_TAGS, selectedTags);
                intent.putExtra(KEY_TEXT, sb.toString().trim());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_add:
                // Input is trimmed; on success the field is emptied, and when five tags are
                // already chosen the text stays for the user.
                final String tag = tagInput.getText().toString().trim();
                if (addTag(tag)) {
                    tagInput.setText(null);
                }
                break;
            case R.id.btn_clear:
                // Clear empties the list, restores the hint text and color, and deselects every
                // grid item so nothing stays marked.
                selectedTags.clear();
                tagSummary.setText("可添加1-5个标签");
                tagSummary.setTextColor(getResources().getColor(R.color.text_add_feed));
                // 更新标签列表中的数据
                for (final TagItem item : tagItems) {
                    if (item.selected) {
                        item.selected = false;
                    }
                }
                if (tagAdapter != null) {
                    tagAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TagItem tagItem = tagItems.get(position);
        // The flag flips only when removeTag or addTag returns true; at five tags addTag shows a
        // toast and the item stays unselected.
        if (tagItem.selected) {
            if (removeTag(tagItem.name)) {
                tagItem.selected = !tagItem.selected;
                if (tagAdapter != null) {
                    tagAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (addTag(tagItem.name)) {
                tagItem.selected = !tagItem.selected;
                if (tagAdapter != null) {
                    tagAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private final boolean addTag(String tag) {
        boolean result = false;
        // Only the count is checked here: a sixth tag is refused with a toast and false, so
        // callers leave their own state unchanged.
        if (selectedTags.size() < 5) {
            selectedTags.add(tag);
            StringBuilder sb = new StringBuilder();
            for (String t : selectedTags) {
                sb.append("#").append(t).append("    ");
            }
            tagSummary.setText(sb.toString().trim());
            tagSummary.setTextColor(getResources().getColor(R.color.text_content));
            result = true;
        } else {
            Toast.makeText(AddTagActivity.this, "最多可添加5个标签", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private final boolean removeTag(String tag) {
        boolean result = false;
        // remove(Object) drops the first equal entry and returns false when the name is absent, so
        // an empty or unknown name changes nothing and yields false.
        if (!TextUtils.isEmpty(tag) && selectedTags.remove(tag)) {
            // When the last tag is removed, the summary goes back to the hint text and hint color
            // instead of an empty string.
            if (selectedTags.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String t : selectedTags) {
                    sb.append("#").append(t).append("    ");
                }
                tagSummary.setText(sb.toString().trim());
                tagSummary.setTextColor(getResources().getColor(R.color.text_content));
            } else {
                tagSummary.setText("可添加1-5个标签");
                tagSummary.setTextColor(getResources().getColor(R.color.text_add_feed));
            }
            result = true;
        }

        return result;
    }
}
