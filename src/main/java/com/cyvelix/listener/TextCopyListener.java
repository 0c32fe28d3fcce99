/*
 * Handles a long press by showing a confirmation dialog that copies the text fixed at construction
 * through ErrorReporter.copyText. The dialog is created on the first press and reused on later
 * ones.
 */
package com.cyvelix.listener;

import android.content.Context;
import android.view.View;

import com.cyvelix.listener.BaseLongClickListener;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.view.CustomDialog;

public class TextCopyListener extends BaseLongClickListener {

    private CustomDialog dialog;
    private String text;

    public TextCopyListener(Context context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    public boolean onLongClick(View view) {
        // The copy handler reads the text field, so a reused dialog always copies the same text
        // given to the constructor.
        if (dialog == null) {
            dialog = new CustomDialog(context);
            dialog.setMessage("是否复制文本内容?").setLeftButton("取消", null)
                    .setRightButton("复制", new CustomDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            ErrorReporter.copyText(text, context);
                        }
                    });
        }
        dialog.show();
        // Returning true marks the long press as handled.
        return true;
    }
}
