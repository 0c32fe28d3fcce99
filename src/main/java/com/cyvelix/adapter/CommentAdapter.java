package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.listener.FileDownloadListener;
import com.cyvelix.listener.ImageClickListener;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.CommentStatus;
import com.cyvelix.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a ticket: author, time, text, how a reply of this user stands, and the
 * attachments by name; tapping an image attachment opens the images, a long press downloads.
 */
public class CommentAdapter extends BaseItemAdapter<Comment> {

    public CommentAdapter(Activity activity, List<Comment> comments) {
        super(activity, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ResourceHelper.getLayoutId("kf5_comment_item"), parent, false);
        }
        Comment comment = getItem(position);
        text(convertView, "kf5_comment_author").setText(comment.getAuthorName());
        text(convertView, "kf5_comment_time").setText(comment.getCreatedAt());
        text(convertView, "kf5_comment_content").setText(comment.getContent());
        TextView status = text(convertView, "kf5_comment_status");
        if (comment.getStatus() == CommentStatus.SENDING) {
            status.setText("发送中...");
            status.setVisibility(View.VISIBLE);
        } else if (comment.getStatus() == CommentStatus.FAILED) {
            status.setText("发送失败，长按重发");
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        List<Attachment> attachments = comment.getAttachments();
        List<String> names = new ArrayList<String>();
        for (Attachment attachment : attachments) {
            names.add(attachment.getName());
        }
        ListView files = (ListView) convertView.findViewById(ResourceHelper.getViewId("kf5_comment_attachments"));
        files.setAdapter(new ArrayAdapter<String>(context, ResourceHelper.getLayoutId("kf5_list_text_item"), names));
        files.setOnItemClickListener(new ImageClickListener(attachments, context));
        files.setOnItemLongClickListener(new FileDownloadListener(attachments, context));
        // A list inside a row does not scroll, so it is made tall enough for all its rows.
        files.getLayoutParams().height = attachments.size()
                * context.getResources().getDimensionPixelSize(ResourceHelper.getDimenId("kf5_attachment_row_height"));
        files.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private TextView text(View row, String name) {
        return (TextView) row.findViewById(ResourceHelper.getViewId(name));
    }
}
