/*
 * Shows the installed version name and asks the Umeng update agent to check for an update without
 * its own popup. onUpdateReturned turns the status into a message and, when an update exists,
 * reveals the upgrade button and keeps the response. onClick later hands that response to
 * startDownload. onDestroy resets the agent's settings so this listener and the popup choice don't
 * outlive the screen.
 */
package com.lanlatra.galaxy.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class VersionActivity extends BaseWhiteActivity implements View.OnClickListener, UmengUpdateListener {

    private TextView messageView, versionName;
    private Button upgradeButton;
    /**
     * Set only in the status 0 branch, the same branch that makes the upgrade button visible.
     */
    private UpdateResponse updateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setHeaderTitles("", getString(R.string.version_info), "");

        versionName = (TextView) findViewById(R.id.version_name);
        messageView = (TextView) findViewById(R.id.version_message);
        upgradeButton = (Button) findViewById(R.id.action_upgrade);
        upgradeButton.setOnClickListener(this);

        versionName.setText(ToastUtil.getVersionName(this));
        // 检查更新
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // The listener is registered before forceUpdate starts the check, so the result reaches
        // onUpdateReturned; with auto popup off, it is shown only there.
        UmengUpdateAgent.setUpdateListener(this);
        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the agent's static settings, dropping this activity as the listener.
        UmengUpdateAgent.setDefault();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_upgrade:
                // Downloads whatever response the last status 0 result stored.
                UmengUpdateAgent.startDownload(this, updateResponse);
                break;
            default:
                break;
        }

    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse UpdateResponse) {
        // For status 0 the text is the new version on one line and the update log on the next;
        // status values outside 0 to 3 leave the message unchanged.
        switch (updateStatus) {
            case 0: // has update
                messageView.setText("发现新版本：" + UpdateResponse.version + "\n" + UpdateResponse.updateLog);
                // The button is only touched when it is not yet visible, so repeated status 0
                // results just replace the text and the stored response.
                if (upgradeButton != null && upgradeButton.getVisibility() != View.VISIBLE) {
                    upgradeButton.setVisibility(View.VISIBLE);
                }
                updateResponse = UpdateResponse;
                break;
            case 1: // has no update
                messageView.setText(R.string.app_latest_version);
                break;
            case 2: // none wifi
                messageView.setText(R.string.wifi_unavailable);
                break;
            case 3: // time out
                messageView.setText(R.string.timeout);
                break;
            default:
                break;
        }
    }
}
