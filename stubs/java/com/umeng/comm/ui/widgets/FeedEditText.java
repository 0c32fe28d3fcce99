// Stand-in for the Umeng community SDK's FeedEditText: an EditText that, when a space is typed
// right after an "@name", tells its listener the name typed.
package com.umeng.comm.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class FeedEditText extends EditText {

    public interface FeedEditResultListener {
        void onAtAccountCompleted(String accountStr);
    }

    private FeedEditResultListener resultListener;

    public FeedEditText(Context context) {
        this(context, null);
    }

    public FeedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (resultListener == null || count != 1 || s.charAt(start) != ' ') {
                    return;
                }
                int at = start - 1;
                while (at >= 0 && !Character.isWhitespace(s.charAt(at)) && s.charAt(at) != '@') {
                    at--;
                }
                if (at >= 0 && s.charAt(at) == '@' && at < start - 1) {
                    resultListener.onAtAccountCompleted(s.subSequence(at + 1, start).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setResultListener(FeedEditResultListener listener) {
        resultListener = listener;
    }
}
