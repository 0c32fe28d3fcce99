package com.lanlatra.umwidget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanlatra.lib.api.model.user.ApiModels.UserInfo;
import com.lanlatra.umwidget.listener.ListenerHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A text box where users can be mentioned: each mention is written as "@name " and kept in
 * atUserMap under the position of its '@'. An edit that cuts into a mention drops it; the result
 * listener hears of every mention added or dropped. lastTextLength, curTextLength and cursorIndex
 * follow the latest edit, so a screen can save and restore a draft.
 */
public class CustomEditText extends EditText {

    public ConcurrentHashMap<Integer, UserInfo> atUserMap = new ConcurrentHashMap<Integer, UserInfo>();
    public int lastTextLength;
    public int curTextLength;
    public int cursorIndex;

    private ListenerHolder.ResultListener<UserInfo> resultListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastTextLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shiftMentions(start, before, count);
                curTextLength = s.length();
                cursorIndex = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setResultListener(ListenerHolder.ResultListener<UserInfo> listener) {
        this.resultListener = listener;
    }

    /**
     * Writes "@name " at the cursor for each user not mentioned yet.
     */
    public void insertAtUsers(List<UserInfo> users) {
        for (UserInfo user : users) {
            if (!atUserMap.containsValue(user)) {
                int position = Math.max(getSelectionStart(), 0);
                getText().insert(position, "@" + nameOf(user) + " ");
                atUserMap.put(position, user);
                if (resultListener != null) {
                    resultListener.onAdd(user);
                }
            }
        }
    }

    public void setAtUsers(List<UserInfo> users) {
        insertAtUsers(users);
    }

    /**
     * Puts a saved draft back with the cursor at its end. Its mentions are those the screen put
     * back into atUserMap (the users list is what the screen keeps of them).
     */
    public void restoreContent(List<UserInfo> users, String content) {
        ConcurrentHashMap<Integer, UserInfo> saved = atUserMap;
        atUserMap = new ConcurrentHashMap<Integer, UserInfo>();
        setText(content);
        atUserMap = saved;
        setSelection(length());
    }

    private void shiftMentions(int start, int before, int count) {
        ConcurrentHashMap<Integer, UserInfo> shifted = new ConcurrentHashMap<Integer, UserInfo>();
        Iterator<Map.Entry<Integer, UserInfo>> entries = atUserMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, UserInfo> entry = entries.next();
            int position = entry.getKey();
            int end = position + nameOf(entry.getValue()).length() + 1;
            if (start < end && (before > 0 ? start + before > position : count > 0 && start > position)) {
                if (resultListener != null) {
                    resultListener.onRemove(entry.getValue());
                }
            } else {
                shifted.put(position >= start + before ? position + count - before : position, entry.getValue());
            }
        }
        atUserMap = shifted;
    }

    private static String nameOf(UserInfo user) {
        return user.userName != null ? user.userName : user.name;
    }
}
