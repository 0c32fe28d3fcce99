// Stand-in for the Umeng community SDK's @-friend dialog: lists the users the signed-in user
// follows (none when no one is signed in), narrowed to the names holding the search text;
// the user tapped goes to the data listener and the dialog closes.
package com.umeng.comm.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.listeners.Listeners.DialogDataListener;
import com.umeng.comm.core.nets.responses.FansResponse;

import java.util.ArrayList;
import java.util.List;

public class AtFriendDialog extends Dialog {

    private final CommunitySDK sdk;
    private final ArrayAdapter<String> adapter;
    private final List<CommUser> friends = new ArrayList<CommUser>();
    private final List<CommUser> shown = new ArrayList<CommUser>();
    private String keyword = "";
    private DialogDataListener<CommUser> dataListener;

    public AtFriendDialog(Context context, int theme) {
        super(context, theme);
        sdk = CommunityFactory.getCommSDK(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataListener != null) {
                    dataListener.onComplete(shown.get(position));
                }
                dismiss();
            }
        });
        setContentView(list);
    }

    public void setDataListener(DialogDataListener<CommUser> listener) {
        dataListener = listener;
    }

    public void doSearch(String text) {
        keyword = text.trim();
        showFriends();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommUser me = CommConfig.getConfig().loginedUser;
        if (me == null) {
            friends.clear();
            showFriends();
            return;
        }
        sdk.fetchFollowedUser(me.id, new Listeners.SimpleFetchListener<FansResponse>() {
            @Override
            public void onComplete(FansResponse response) {
                friends.clear();
                if (response.result != null) {
                    friends.addAll(response.result);
                }
                showFriends();
            }
        });
    }

    private void showFriends() {
        shown.clear();
        adapter.clear();
        for (CommUser friend : friends) {
            if (friend.name != null && friend.name.contains(keyword)) {
                shown.add(friend);
                adapter.add(friend.name);
            }
        }
    }
}
