package com.lanlatra.galaxy.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.Constants;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.message.activity.MsgListActivity;
import com.lanlatra.galaxy.message.activity.MyFansActivity;

public class MsgCenterFragment extends Fragment implements View.OnClickListener {

    private View commentLayout;

    private View zanLayout;

    private View callMeLayout;

    private View systemLayout;

    private TextView commentNumber;

    private TextView zanNumber;

    private TextView fansNumber;

    private TextView callMeNumber;

    private TextView systemNumber;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_msg_layout, null, false);

        commentLayout = rootView.findViewById(R.id.msg_comment_layout);

        zanLayout = rootView.findViewById(R.id.msg_zan_layout);

        callMeLayout = rootView.findViewById(R.id.msg_call_me_layout);

        systemLayout = rootView.findViewById(R.id.msg_system_layout);

        commentLayout.setOnClickListener(this);

        zanLayout.setOnClickListener(this);

        callMeLayout.setOnClickListener(this);

        systemLayout.setOnClickListener(this);
        rootView.findViewById(R.id.msg_fans_layout).setOnClickListener(this);

        commentNumber = (TextView) rootView.findViewById(R.id.msg_comment_number);

        zanNumber = (TextView) rootView.findViewById(R.id.msg_zan_number);

        callMeNumber = (TextView) rootView.findViewById(R.id.msg_call_me_number);

        systemNumber = (TextView) rootView.findViewById(R.id.msg_system_number);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        int callMeMsgNum = PreferenceHelper.getInstance().getInt(Constants.PrefKey.CALL_ME_MSG_COUNT, 0);

        int zanMsgNum = PreferenceHelper.getInstance().getInt(Constants.PrefKey.ZAN_MSG_COUNT, 0);

        int commentMsgNum = PreferenceHelper.getInstance().getInt(Constants.PrefKey.COMMENT_MSG_COUNT, 0);

        int systemMsgNum = PreferenceHelper.getInstance().getInt(Constants.PrefKey.SYSTEM_MSG_COUNT, 0);

        if (callMeMsgNum > 0) {
            callMeNumber.setText(String.valueOf(callMeMsgNum));
            callMeNumber.setVisibility(View.VISIBLE);
        } else {
            callMeNumber.setVisibility(View.GONE);
        }

        if (zanMsgNum > 0) {
            zanNumber.setText(String.valueOf(zanMsgNum));

            zanNumber.setVisibility(View.VISIBLE);
        } else {
            zanNumber.setVisibility(View.GONE);
        }

        if (commentMsgNum > 0) {
            commentNumber.setText(String.valueOf(commentMsgNum));

            commentNumber.setVisibility(View.VISIBLE);
        } else {
            commentNumber.setVisibility(View.GONE);
        }

        if (systemMsgNum > 0) {
            systemNumber.setText(String.valueOf(systemMsgNum));

            systemNumber.setVisibility(View.VISIBLE);
        } else {
            systemNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {

                case R.id.msg_call_me_layout:
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        Intent callMeIntent = new Intent();
                        callMeIntent.putExtra("msg_type", "at");
                        callMeIntent.setClass(getActivity(), MsgListActivity.class);
                        startActivity(callMeIntent);
                        PreferenceHelper.getInstance().putValue(Constants.PrefKey.CALL_ME_MSG_COUNT, 0);
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
                case R.id.msg_comment_layout:
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        Intent commentIntent = new Intent();
                        commentIntent.putExtra("msg_type", "post");
                        commentIntent.setClass(getActivity(), MsgListActivity.class);
                        startActivity(commentIntent);
                        PreferenceHelper.getInstance().putValue(Constants.PrefKey.COMMENT_MSG_COUNT, 0);
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
                case R.id.msg_fans_layout:
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        Intent fansIntent = new Intent();
                        fansIntent.setClass(getActivity(), MyFansActivity.class);
                        startActivity(fansIntent);
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
                case R.id.msg_system_layout:
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        Intent systemIntent = new Intent();
                        systemIntent.putExtra("msg_type", "system");
                        systemIntent.setClass(getActivity(), MsgListActivity.class);
                        startActivity(systemIntent);
                        PreferenceHelper.getInstance().putValue(Constants.PrefKey.SYSTEM_MSG_COUNT, 0);
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
                case R.id.msg_zan_layout:
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        Intent zanIntent = new Intent();
                        zanIntent.putExtra("msg_type", "zan");
                        zanIntent.setClass(getActivity(), MsgListActivity.class);
                        startActivity(zanIntent);
                        PreferenceHelper.getInstance().putValue(Constants.PrefKey.ZAN_MSG_COUNT, 0);
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
