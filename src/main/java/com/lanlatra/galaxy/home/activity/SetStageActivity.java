/*
 * Shows a list of stages loaded through ProcessBean, lets the user pick the current one, and on
 * confirm saves the list and stage and can also submit the stored house values. Intent extras
 * decide which controls appear, whether a submission is sent, whether MainActivity opens, and
 * whether finishing waits for a reply. The loaded list reaches StageHandler as local message 100,
 * and a 254 message carrying a true status on the same handler finishes the screen with result
 * 200. SetHouseInfoActivity closes itself on that 200.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.marker.BaseMarker;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.galaxy.home.adapter.MyProcessAdapter;
import com.lanlatra.galaxy.home.bean.ProcessBean;
import com.lanlatra.galaxy.introduce.MainActivity;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class SetStageActivity extends BaseActivity implements View.OnClickListener,
        MyProcessAdapter.OnProcessClickListener {
    private static final String CLASS_NAME = SetStageActivity.class.getCanonicalName();

    /**
     * Local code used only for the loaded list; it is not one of the service message codes.
     */
    private static final int MSG_STAGES_LOADED = 100;
    /**
     * Codes given to the messenger connection. StageHandler acts on 254.
     */
    private static final int[] SERVICE_MESSAGES = {
            105,
            254 };

    private ListView stageList;
    private MyProcessAdapter adapter;
    private SetStageActivity.StageHandler handler;

    private Button preBtn;

    private Button finishBtn;
    private View loadingView;

    private ViewStub loadingViewStub;
    private View actionLayout;

    private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(CLASS_NAME,
            SERVICE_MESSAGES);
    private boolean showDialog;
    private boolean requestServer;

    private boolean openMain;
    /**
     * Working list that onItemClick updates in place and that the confirm path saves. showStages
     * replaces its contents but keeps the same list object.
     */
    private ArrayList<ProcessBean> stages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_process);

        handler = new StageHandler(this);
        mMessenger = new Messenger(handler);

        doBindService(serviceConnection);

        // Each extra defaults to false. A caller that passes none gets no confirm view, no action
        // bar, no submission, no MainActivity and an immediate finish on confirm.
        boolean showConfirm = getIntent().getBooleanExtra("stage_show_confirm", false);
        boolean showAction = getIntent().getBooleanExtra("stage_show_action", false);
        showDialog = getIntent().getBooleanExtra("stage_show_dialog", false);
        requestServer = getIntent().getBooleanExtra("stage_request_server", false);

        openMain = getIntent().getBooleanExtra("stage_open_main", false);

        boolean showSkip = getIntent().getBooleanExtra("stage_show_skip", false);

        stages = new ArrayList<ProcessBean>();

        handler = new StageHandler(this);

        initHeaderLayout("", getString(R.string.title_my_process), "");

        loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);

        stageList = (ListView) findViewById(R.id.my_process_list);

        if (showConfirm) {

            mHeadRightView.setVisibility(View.VISIBLE);

        }

        actionLayout = findViewById(R.id.action_layout);
        preBtn = (Button) findViewById(R.id.pre_btn);
        finishBtn = (Button) findViewById(R.id.finish_btn);

        mHeadRightView.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        if (showAction) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }

        adapter = new MyProcessAdapter(this);
        adapter.setListener(this);

        View headView = View.inflate(this, R.layout.activity_my_process_head, null);
        View footerView = View.inflate(this, R.layout.activity_my_process_footer, null);

        // Header and footer are added before setAdapter, which ListView requires on older Android
        // versions.
        stageList.addHeaderView(headView);
        stageList.addFooterView(footerView);
        stageList.setAdapter(adapter);

        if (showSkip) {
            mHeadRightView.setVisibility(View.VISIBLE);
            mHeadRightView.setText("跳过");
            mHeadRightView.setVisibility(View.GONE);
        }
        // The adapter stays empty until message 100 is handled.
        loadStages(this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("XiuGaiZhuangXiuLiuCheng");
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void showLoading() {
        if (loadingView == null) {
            // ViewStub.inflate can run only once, hence the null check.
            loadingView = loadingViewStub.inflate();
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The loaded list is handed back through the handler as message 100, so the adapter is filled
     * in handleMessage rather than inside the posted task.
     */
    private void loadStages(final Context context) {
        post(new Runnable() {

            @Override
            public void run() {
                ArrayList<ProcessBean> data = ProcessBean.loadList(context, true);

                Message message = handler.obtainMessage();
                message.what = MSG_STAGES_LOADED;
                message.obj = data;
                message.sendToTarget();
            }
        });
    }

    /**
     * Each entry is cast to ProcessBean, so the list must hold only those. A null or empty input
     * clears the list. The adapter gets processes while stages holds the same elements in a
     * separate list, so a later change to a bean shows through both.
     */
    private void showStages(ArrayList<BaseMarker> entities) {
        ArrayList<ProcessBean> processes = new ArrayList<ProcessBean>();

        if (entities != null && !entities.isEmpty()) {
            for (BaseMarker marker : entities) {
                processes.add((ProcessBean) marker);

            }
        }

        stages.clear();
        stages.addAll(processes);

        adapter.setItems(processes);
        adapter.notifyDataSetChanged();
    }

    /**
     * The body is built from the four house values plus the session code, session budget and stage
     * held by the application, and the query string comes from ApiParams.buildSubmitInfo.
     * StageHandler handles message 254 by reading a key_status flag.
     */
    private void submitHouseInfo(float area, float budget, int style, int layout) {
        Bundle data = new Bundle();

        Params params = new Params();

        String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
        String sessionBudget = GalaxyAppliaction.getInstance().getSessionBudget();
        int stage = GalaxyAppliaction.getInstance().getStage();

        Map<String, String> entity = ApiParams.buildBudget(area, budget, style,
                layout, stage,
                sessionCode, sessionBudget);

        params.entity.putAll(entity);

        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildSubmitInfo()));
        data.putParcelable("key_post_data", params);

        sendMessage(254, data);
        MobclickAgent.onEvent(this, "ZhuangXiuXinXiFinish");
    }

    /**
     * Makes value the current stage in the application and in preferences, then sets the status of
     * every non-group row by position. With index 3, rows 0 to 2 become done, row 3 running and
     * later rows idle. index is compared with positions in stages, group rows included.
     */
    @Override
    public void onItemClick(int value, int index) {
        GalaxyAppliaction.getInstance().setStage(value);
        PreferenceHelper.getInstance().putValue("key_stage", value);
        if (stages != null && !stages.isEmpty()) {
            int count = stages.size();

            for (int i = 0; i < count; i++) {
                ProcessBean bean = stages.get(i);

                if (!bean.isGroup) {
                    if (i < index) {
                        bean.status = ProcessBean.STATUS_DONE;
                    } else if (i > index) {
                        bean.status = ProcessBean.STATUS_IDLE;

                    } else {
                        bean.status = ProcessBean.STATUS_RUNNING;
                    }
                }
            }
            // The adapter is switched to the stages list itself, which now holds the updated
            // statuses.
            adapter.setItems(stages);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onPause() {
        // Clears the same first-entry flag that SetHouseInfoActivity clears in onCreate.
        PreferenceHelper.getInstance().putValue("fiser_enter", false);
        MobclickAgent.onPageEnd("XiuGaiZhuangXiuLiuCheng");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.header_right_textview:
                // The header path records this event here; the shared block records it for the finish button.
                MobclickAgent.onEvent(this, "LiuChengChangeSuccess");
                // falls through to the shared save logic
            case R.id.finish_btn:

                // Only a non-empty list is saved, and a copy of it is stored. The stage sent as
                // message 401 is the one held by the application, which the last item click set.
                if (stages != null && !stages.isEmpty()) {
                    ProcessBean.saveList(this, ProcessBean.copyList(stages));
                    int value = GalaxyAppliaction.getInstance().getStage();
                    PreferenceHelper.getInstance().putValue("key_stage", value);

                    Bundle data = new Bundle();
                    data.putInt("key_stage", value);

                    sendMessage(401, data);
                }

                // The four values use the same defaults as SetHouseInfoActivity. The arguments
                // follow submitHouseInfo's order, with style before layout.
                if (requestServer) {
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
                    submitHouseInfo(PreferenceHelper.getInstance().getFloat2("key_house_area", 100f),
                            PreferenceHelper.getInstance().getFloat2("key_house_budget", 10f),
                            PreferenceHelper.getInstance().getInt2("key_house_style", 1),
                            PreferenceHelper.getInstance().getInt2("key_house_type", 2));
                }

                if (openMain) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }

                // With the dialog and a submission, finishing waits for a successful 254 reply, which
                // hides the loading view and returns 200. Otherwise, the screen returns 200 at once.
                if (showDialog && requestServer) {
                    showLoading();
                } else {
                    setResult(200);
                    finish();
                }
                if (v.getId() == R.id.finish_btn) {
                    MobclickAgent.onEvent(this, "LiuChengChangeSuccess");
                }
                break;
            case R.id.pre_btn:
                finish();
                break;
            default:
                break;
            }
        }
    }

    private static final class StageHandler extends Handler {

        private final WeakReference<SetStageActivity> activityRef;

        public StageHandler(SetStageActivity activity) {
            activityRef = new WeakReference<SetStageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, incoming messages are ignored.
            SetStageActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                case MSG_STAGES_LOADED:

                    // Unchecked cast: showStages takes BaseMarker items and casts each one to
                    // ProcessBean.
                    activity.showStages((ArrayList) msg.obj);

                    break;
                case 254:
                    // A false or missing status leaves the loading view up and the screen open.
                    if (data.getBoolean("key_status")) {
                        try {
                            activity.hideLoading();
                            activity.setResult(200);

                            activity.finish();
                        } catch (Exception e) {
                            LogUtil.debug("yi", "update grid error.", e);
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }

}
