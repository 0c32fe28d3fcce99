/*
 * Walks the user through four pages in a ViewFlipper (layout, area, style and budget) and writes
 * each choice to PreferenceHelper as soon as it changes. Layout and style are picked from
 * scrolling lists built from resource strings, while area and budget come from tune wheels. Each
 * page view carries a string tag, and the click, scroll and wheel callbacks read it from the
 * current page to decide which value to store. From the budget page the next button opens
 * SetStageActivity for a result, and a 200 result closes this screen too. A skip link sends the
 * stored values to the bound service as message 403 and leaves.
 */
package com.lanlatra.galaxy.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.view.SmartScrollview;
import com.lanlatra.galaxy.introduce.MainActivity;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ttdevs.wheel.widget.TuneWheel;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class SetHouseInfoActivity extends BaseActivity implements View.OnClickListener,
        SmartScrollview.IndexSelectedListener, TuneWheel.OnValueChangeListener {
    private static final String CLASS_NAME = SetHouseInfoActivity.class.getCanonicalName();
    /**
     * Message codes given to the messenger connection, and given again when unbinding in
     * onDestroy.
     */
    private static final int[] SERVICE_MESSAGES = {
        105,
    };
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Tags set on the flipper pages. Every page check casts the page's tag to String and compares
     * it with these constants, so each page must carry one of them.
     */
    private static final String TAG_LAYOUT = "layout";
    private static final String TAG_AREA = "area";
    private static final String TAG_BUDGET = "budget";
    private static final String TAG_STYLE = "style";

    private static final String STYLE_IMAGE_URL_FORMAT = "http://img.decor.example/app/images/zhuangxiufengge/%s_2x.png";

    private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(CLASS_NAME, SERVICE_MESSAGES);
    private ViewFlipper flipper;
    private View loadingView;
    private ViewStub loadingViewStub;
    private SetHouseInfoActivity.HouseInfoHandler handler;
    private Button nextBtn;
    private Button preBtn;
    private Button actionNextBtn;

    /**
     * Resource strings for the layout list. An entry's position in this array, not its row
     * position, becomes the index stored in a row's tag.
     */
    private String[] layoutValues;
    private SmartScrollview layoutScroll;
    private LinearLayout layoutContainer;
    private ImageView layoutImage;

    private SmartScrollview styleScroll;
    private LinearLayout styleContainer;
    private SimpleDraweeView styleImage;
    private String[] styleValues;

    private TuneWheel areaWheel;
    private TuneWheel budgetWheel;
    private TextView budgetText;
    private TextView areaText;
    private TextView layoutSkip;
    private TextView areaSkip;
    private TextView styleSkip;
    private TextView budgetSkip;

    private ProgressBar loadingProgress;
    private ProgressDialog progressDialog;

    /**
     * When true, the back key opens MainActivity before finishing.
     */
    private boolean openMainOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_info);
        handler = new SetHouseInfoActivity.HouseInfoHandler(this);
        // The messenger wraps the handler, so messages delivered through it are dispatched to
        // HouseInfoHandler.
        mMessenger = new Messenger(handler);

        doBindService(serviceConnection);

        loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
        layoutValues = getResources().getStringArray(R.array.house_layout_value);
        styleValues = getResources().getStringArray(R.array.house_style);

        flipper = (ViewFlipper) findViewById(R.id.collect_info_flipper);
        preBtn = (Button) findViewById(R.id.pre_btn);
        nextBtn = (Button) findViewById(R.id.next_btn);
        actionNextBtn = (Button) findViewById(R.id.action_next_page);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        actionNextBtn.setOnClickListener(this);

        View apartmentView = View.inflate(this, R.layout.activity_collect_apartment_info, null);
        View areaView = View.inflate(this, R.layout.activity_collect_area_info, null);
        View budgetView = View.inflate(this, R.layout.activity_collect_budget_info, null);
        View styleView = View.inflate(this, R.layout.activity_collect_style_info, null);

        layoutImage = (ImageView) apartmentView.findViewById(R.id.collect_info_img);
        styleImage = (SimpleDraweeView) styleView.findViewById(R.id.collect_style_info_img);

        apartmentView.setTag(TAG_LAYOUT);
        areaView.setTag(TAG_AREA);
        styleView.setTag(TAG_STYLE);
        budgetView.setTag(TAG_BUDGET);

        layoutScroll = (SmartScrollview) apartmentView.findViewById(R.id.collect_apart_scroll_view);
        layoutContainer = (LinearLayout) layoutScroll.findViewById(R.id.collect_content_container);
        layoutScroll.setOnScrollChangeListener(this);
        // Stored values are 1-based while the scroll index is 0-based. With no stored type, the
        // default 2 selects index 1, the second entry.
        layoutScroll.setCurrentIndex(PreferenceHelper.getInstance().getInt2("key_house_type", 2) - 1);

        styleScroll = (SmartScrollview) styleView.findViewById(R.id.collect_style_scroll_view);
        styleContainer = (LinearLayout) styleScroll.findViewById(R.id.collect_content_container);
        styleScroll.setOnScrollChangeListener(this);
        // Same conversion as for layout. The default style 1 selects index 0.
        styleScroll.setCurrentIndex(PreferenceHelper.getInstance().getInt2("key_house_style", 1) - 1);

        populateLayoutItems();
        populateStyleItems();

        // The order of these calls fixes the page order for showNext and showPrevious: layout,
        // area, style, budget.
        flipper.addView(apartmentView);
        flipper.addView(areaView);
        flipper.addView(styleView);
        flipper.addView(budgetView);

        layoutSkip = (TextView) apartmentView.findViewById(R.id.skip);
        areaSkip = (TextView) areaView.findViewById(R.id.skip);
        styleSkip = (TextView) styleView.findViewById(R.id.skip);
        budgetSkip = (TextView) budgetView.findViewById(R.id.skip);

        layoutSkip.setOnClickListener(this);
        areaSkip.setOnClickListener(this);
        styleSkip.setOnClickListener(this);
        budgetSkip.setOnClickListener(this);

        budgetText = (TextView) budgetView.findViewById(R.id.collect_budget_textview);
        areaText = (TextView) areaView.findViewById(R.id.collect_area_textview);

        // The wheels are looked up through the flipper because the inflated pages are now its
        // children.
        areaWheel = (TuneWheel) flipper.findViewById(R.id.collect_area_info_wheel);
        areaWheel.setValueChangeListener(this);
        // The stored area is a float but the wheel is set from an int, so the cast drops any
        // fraction: 100.7 becomes 100.
        int value = (int) PreferenceHelper.getInstance().getFloat2("key_house_area", 100f);
        areaWheel.initViewParam(value, 200, 5);

        budgetWheel = (TuneWheel) flipper.findViewById(R.id.collect_budget_info_wheel);
        budgetWheel.setValueChangeListener(this);
        int budget = Math.round(PreferenceHelper.getInstance().getFloat2("key_house_budget", 10f) * 10);
        // The budget wheel counts tenths, and saveBudget divides by 10. A stored 10.0 becomes 100
        // on the wheel, and 12.5 becomes 125.
        budgetWheel.initViewParam(budget, 200, 10);

        // Marks first entry as done, both in the application object and under the preference key
        // fiser_enter. SetStageActivity clears the same key in onPause.
        GalaxyAppliaction.getInstance().setFirstEnter(false);
        PreferenceHelper.getInstance().putValue("fiser_enter", false);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("XiuGaiZhuangXiuXinXi");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("XiuGaiZhuangXiuXinXi");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        doUnbindService(serviceConnection, CLASS_NAME, SERVICE_MESSAGES);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SetStageActivity is started with request code 100 from the budget page and sets result
        // 200 when it finishes after confirming. This screen then closes as well. Any other
        // result, such as from its pre button, leaves this screen open.
        if (requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

    /**
     * The same instance is attached to both a row and its text view, so a click on either resolves
     * to the same list and array position.
     */
    private static final class HouseInfoTag {
        public int index;
        public String tag;

    }

    private static final class HouseInfoHandler extends Handler {

        private final WeakReference<SetHouseInfoActivity> activityRef;

        public HouseInfoHandler(SetHouseInfoActivity activity) {
            activityRef = new WeakReference<SetHouseInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference does not keep the activity alive; once it has been collected,
            // incoming messages are ignored.
            SetHouseInfoActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                int what = msg.what;
            }
        }
    }

    /**
     * Builds one clickable row per non-empty layout string. The counter also advances for empty
     * entries, so tag.index is the position in layoutValues: for {"a", "", "b"} the two rows get
     * indices 0 and 2.
     */
    private void populateLayoutItems() {
        int i = 0;
        for (String item : layoutValues) {
            if (!TextUtils.isEmpty(item)) {
                View view = View.inflate(this, R.layout.collection_info_item, null);

                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
                TextView textView = (TextView) view.findViewById(R.id.item_text_view);
                textView.setText(item);

                HouseInfoTag tag = new HouseInfoTag();
                tag.index = i;
                tag.tag = TAG_LAYOUT;

                textView.setTag(tag);
                itemLayout.setTag(tag);

                textView.setOnClickListener(this);
                itemLayout.setOnClickListener(this);

                layoutContainer.addView(view);
            }
            i++;
        }
    }

    /**
     * Same as populateLayoutItems, but for styleValues, with rows tagged as style and added to the
     * style container.
     */
    private void populateStyleItems() {
        int i = 0;
        for (String item : styleValues) {
            if (!TextUtils.isEmpty(item)) {
                View view = View.inflate(this, R.layout.collection_info_item, null);

                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
                TextView textView = (TextView) view.findViewById(R.id.item_text_view);
                textView.setText(item);

                HouseInfoTag tag = new HouseInfoTag();
                tag.index = i;
                tag.tag = TAG_STYLE;

                textView.setTag(tag);
                itemLayout.setTag(tag);

                itemLayout.setOnClickListener(this);
                textView.setOnClickListener(this);

                styleContainer.addView(view);
            }
            i++;
        }
    }

    /**
     * Casts the page tag to String and compares it, so the page must carry one of the TAG_
     * constants.
     */
    private boolean isBudgetView(View view) {
        String tag = (String) view.getTag();
        return tag.equals(TAG_BUDGET);
    }

    /**
     * Runs after a page becomes current. The area and budget pages save the wheel's current value
     * on arrival, so the stored value matches what is shown even if the wheel is never moved. The
     * budget value goes through saveBudget, which divides it by 10.
     */
    private void onPageShown(View view) {
        String tag = (String) view.getTag();
        if (tag.equals(TAG_LAYOUT)) {
            nextBtn.setText(R.string.next_page);
            MobclickAgent.onEvent(this, "HouseType");
        } else if (tag.equals(TAG_AREA)) {
            float value = areaWheel.getValue();
            saveArea(value);
            nextBtn.setText(R.string.next_page);
            MobclickAgent.onEvent(this, "MianJi");
        } else if (tag.equals(TAG_STYLE)) {
            nextBtn.setText(R.string.next_page);
            MobclickAgent.onEvent(this, "Style");
        } else if (tag.equals(TAG_BUDGET)) {
            float value = budgetWheel.getValue();
            saveBudget(value);
            nextBtn.setText(R.string.next_page);
            MobclickAgent.onEvent(this, "Budget");
        }
    }

    /**
     * Returns true only for the layout page. Besides answering, it sets the next button text:
     * end_page on the style page, next_page on the budget page, and nothing on the area page.
     */
    private boolean isFirstPage(View view) {
        String tag = (String) view.getTag();
        if (tag.equals(TAG_LAYOUT)) {
            return true;
        } else if (tag.equals(TAG_STYLE)) {
            nextBtn.setText(R.string.end_page);
        } else if (tag.equals(TAG_AREA)) {
            // NOOP
        } else {
            nextBtn.setText(R.string.next_page);
        }
        return false;
    }

    /**
     * ViewStub.inflate can run only once, hence the null check. The progress bar is looked up
     * again on every call.
     */
    private void ensureLoadingView() {
        if (loadingView == null) {
            loadingView = loadingViewStub.inflate();
        }
        loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
    }

    /**
     * Hides the whole loading view, but only when its progress bar has been looked up and is
     * visible.
     */
    private void hideLoadingView() {
        if (loadingProgress != null) {
            if (loadingProgress.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.pre_btn:
            // ViewFlipper wraps around, so going back from the layout page shows the budget page.
            flipper.showPrevious();

            if (!isFirstPage(flipper.getCurrentView())) {
                onPageShown(flipper.getCurrentView());
            } else {
                // Back on the layout page, the action_next_page button, which hides itself when
                // used, is shown again.
                actionNextBtn.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.next_btn:
            // On the budget page the next button leaves the flipper. It starts SetStageActivity
            // with a copy of this screen's intent, so extras such as stage_request_server pass
            // through, and uses request code 100.
            if (!isBudgetView(flipper.getCurrentView())) {
                flipper.showNext();
                onPageShown(flipper.getCurrentView());
            } else {
                Intent intent = new Intent(getIntent());
                intent.setClass(this, SetStageActivity.class);
                startActivityForResult(intent, 100);
            }
            break;
        case R.id.skip:
            // Each value is read with the same default used elsewhere on this screen, so a value
            // never stored is sent as area 100, budget 10, type 2 or style 1.
            Bundle data = new Bundle();
            data.putFloat("key_house_area",
                    PreferenceHelper.getInstance().getFloat2("key_house_area", 100f));
            data.putFloat("key_house_budget",
                    PreferenceHelper.getInstance().getFloat2("key_house_budget", 10f));
            data.putInt("key_house_type",
                    PreferenceHelper.getInstance().getInt2("key_house_type", 2));
            data.putInt("key_house_style",
                    PreferenceHelper.getInstance().getInt2("key_house_style", 1));

            sendMessage(403, data);

            // A missing "from" extra compares unequal and takes the MainActivity path. Only a
            // caller that passes "budget" gets a result set instead. Both paths finish the screen.
            if (!"budget".equals(getIntent().getStringExtra("from"))) {
                Intent skipIntent = new Intent();
                skipIntent.setClass(this, MainActivity.class);
                startActivity(skipIntent);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", Activity.RESULT_OK);

                setResult(Activity.RESULT_CANCELED, resultIntent);
            }
            finish();
            break;
        case R.id.action_next_page:
            // Hides itself on use and does not advance past the budget page. The pre button shows
            // it again on returning to the layout page.
            actionNextBtn.setVisibility(View.GONE);
            if (!isBudgetView(flipper.getCurrentView())) {
                flipper.showNext();
                onPageShown(flipper.getCurrentView());
            }
            break;

        case R.id.item_text_view:
        case R.id.item_layout:
            // The row and its text view carry the same HouseInfoTag, so they share this case. The
            // list named in the tag is updated, whichever page is current.
            HouseInfoTag tag = (HouseInfoTag) v.getTag();
            if (tag.tag.equals(TAG_LAYOUT)) {
                layoutScroll.scrollToIndex(tag.index);
                updateScrollSelection(layoutScroll, tag.index, tag.tag);
            } else if (tag.tag.equals(TAG_STYLE)) {
                styleScroll.scrollToIndex(tag.index);
                updateScrollSelection(styleScroll, tag.index, tag.tag);
            }
            break;
        default:
            break;
        }
    }

    @Override
    // 控制返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.error("yi", "onKeyDown >> keyCode : " + keyCode + " ; KeyEvent.KEYCODE_BACK : "
                + KeyEvent.KEYCODE_BACK);
        // Back finishes this screen directly, opening MainActivity first when the flag is set. The
        // event is still passed to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (openMainOnBack) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onIndexSelected(SmartScrollview scrollview, int currentIndex) {
        if (scrollview != null) {
            View currentView = flipper.getCurrentView();
            String tag = (String) currentView.getTag();

            updateScrollSelection(scrollview, currentIndex, tag);
        }
    }

    /**
     * Recolors every row, giving the row at currentIndex the highlight color and all others the
     * plain color. It then stores the selection 1-based and, for style, loads the matching image.
     * currentIndex is compared with row positions, while click tags hold array positions; the two
     * agree when no string in the array is empty.
     */
    private void updateScrollSelection(SmartScrollview scrollview, int currentIndex, String tag) {
        if (scrollview != null) {
            LinearLayout contentContainer = (LinearLayout) scrollview.findViewById(R.id.collect_content_container);
            int itemCount = contentContainer.getChildCount();

            for (int i = 0; i < itemCount; i++) {
                View itemView = contentContainer.getChildAt(i);
                TextView childText = (TextView) itemView.findViewById(R.id.item_text_view);
                if (i == currentIndex) {
                    childText.setTextColor(Color.parseColor("#00a051"));
                } else {
                    childText.setTextColor(Color.parseColor("#505050"));
                }
            }

            {
                // Logs the text of the first row found by id in the container, not the row at
                // currentIndex.
                TextView childText = (TextView) contentContainer.findViewById(R.id.item_text_view);
                LogUtil.error("yi", "onScrollChange >> currentIndex : " + (currentIndex + 1) + " ; childText : "
                        + childText.getText() + " ; tag : " + tag);
            }

            if (tag.equals(TAG_LAYOUT)) {
                // Stored 1-based: index 0 is saved as 1, which matches the minus one applied in
                // onCreate.
                PreferenceHelper.getInstance().putValue("key_house_type", currentIndex + 1);
            } else if (tag.equals(TAG_STYLE)) {
                // style images are numbered with two digits, starting at 01
                String style = (currentIndex < 9) ? "0" + (currentIndex + 1) : String.valueOf(currentIndex + 1);
                // For index 0 the number is "01" and for index 9 it is "10"; this number replaces
                // %s in the image URL template.
                String imageUrl = String.format(STYLE_IMAGE_URL_FORMAT, style);
                styleImage.setImageURI(Uri.parse(imageUrl));

                PreferenceHelper.getInstance().putValue("key_house_style", currentIndex + 1);
            }
        }
    }

    @Override
    public void onValueChange(float value) {
        // Receives the raw wheel value, and the log divides it by 10 whichever wheel sent it. The
        // current page's tag picks the target, so a change that arrives while neither the area nor
        // the budget page is showing is not stored.
        LogUtil.error("yi", "onValueChange >> value : " + value / 10.0F);
        View currentView = flipper.getCurrentView();
        String tag = (String) currentView.getTag();

        if (tag.equals(TAG_BUDGET)) {
            saveBudget(value);
        } else if (tag.equals(TAG_AREA)) {
            saveArea(value);
        }
    }

    /**
     * Budget wheel values are tenths, and callers pass the raw wheel value: 125 is shown and
     * stored as 12.5.
     */
    private void saveBudget(float value) {
        value /= 10.0F;
        if (budgetText != null) {
            budgetText.setText(String.valueOf(value));
        }
        PreferenceHelper.getInstance().putValue("key_house_budget", value);
    }

    /**
     * Area is stored as given, with no scaling, and the text shows it as a float, for example
     * 120.0.
     */
    private void saveArea(float value) {
        if (areaText != null) {
            areaText.setText(String.valueOf(value));
        }
        PreferenceHelper.getInstance().putValue("key_house_area", value);
    }

}
