/*
 * Turns @username mentions in a post's text into clickable, colored links that open the mentioned
 * user's home screen. linkMentions wraps the content in a SpannableString and, for each supplied
 * user, builds a literal pattern of "@" plus the username. addMentionSpans finds every occurrence
 * of that pattern and attaches a MentionSpan through applySpan, which also re-sets the text and
 * enables link movement so taps reach the spans. MentionSpan only forwards drawing and clicks to a
 * MentionAction, whose anonymous implementation captures the user and the TextView.
 */
package com.lanlatra.galaxy.discuz.mention;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.model.user.ApiModels;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子内容中提到的人链接。
 */
public class MentionLinker {

    public static void linkMentions(TextView tv, ArrayList<ApiModels.UserInfo> mentions, String content) {
        SpannableString ss = new SpannableString(content);
        if (mentions != null && !mentions.isEmpty()) {
            for (final ApiModels.UserInfo entity : mentions) {
                // Pattern.quote makes the username match literally, so a name like "a.b" matches
                // only "@a.b" and not "@axb".
                Pattern pattern = Pattern.compile("@" + Pattern.quote(entity.username));
                addMentionSpans(tv, ss, pattern, entity);
            }
        }
        // Setting the text here also covers a null or empty mention list, where the plain content
        // is shown with no spans.
        tv.setText(ss);
    }

    private static void addMentionSpans(final TextView view, SpannableString ss, Pattern pattern, final ApiModels.UserInfo user) {
        Matcher matcher = pattern.matcher(ss.toString());
        while (matcher.find()) {
            String key = matcher.group();
            if (!TextUtils.isEmpty(key)) {
                final int start = matcher.start();
                // end equals matcher.end(): in "hi @tom", matching "@tom" gives start 3 and end 7,
                // so the span covers the @ and the name.
                final int end = start + key.length();
                applySpan(view, ss, start, end, new MentionSpan(new MentionAction() {
                    @Override
                    public void updateDrawState2(TextPaint ds) {
                        ds.setColor(Color.parseColor("#2d61af"));
                    }

                    @Override
                    public void onClick2() {
                        // The uid is read from the captured user when the link is tapped, and
                        // passed to OtherHomeActivity as "other_user_id" together with a fixed
                        // back title.
                        String userId = user.uid;
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), OtherHomeActivity.class);
                        intent.putExtra("other_user_id", userId);
                        intent.putExtra("back_title", "业主说");
                        view.getContext().startActivity(intent);
                    }
                }));
            }
        }
    }

    private static class MentionSpan extends ClickableSpan{

        public MentionAction action;

        public MentionSpan(MentionAction action) {
            this.action = action;
        }

        @Override
        public void onClick(View widget) {
            action.onClick2();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            action.updateDrawState2(ds);
        }
    }

    private static void applySpan(TextView view, SpannableString ss, int start, int end, ClickableSpan span) {
        ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Re-setting the text after each span keeps the TextView showing the latest spans;
        // LinkMovementMethod is what lets a ClickableSpan receive touches.
        view.setText(ss);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static interface MentionAction {
        void updateDrawState2(TextPaint ds);

        void onClick2();
    }

    public static interface ActionCallback {
        void onAction();
    }
}
