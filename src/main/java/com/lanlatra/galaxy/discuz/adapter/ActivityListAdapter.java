/*
 * RecyclerView adapter that shows a list of Schedule items as activity cards. Each card has a
 * banner image loaded through Fresco, a sign-up deadline line and a status tag. Callers pass a
 * list with setItems and may later append to it with addItems. Each bind reads the row's Schedule
 * through getItem and fills the holder's three views.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.lib.api.forum.Booking.Schedule;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ActivityViewHolder> {

    /**
     * Used to inflate rows and size the image request, and kept for the adapter's lifetime.
     */
    private Context context;
    private ArrayList<Schedule> items;

    /**
     * Inflated with no parent, so the row's root layout attributes are not turned into layout
     * params at this point.
     */
    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup viewGroup, int type){
        return new ActivityViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_activity_list_item,null,false));
    }

    /**
     * The second parameter carries the adapter position despite its name. Every branch below sets
     * each view, because holders are recycled and would otherwise keep another row's text or icon.
     */
    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int type){

        Schedule feedItem = getItem(type);
        if(feedItem == null){
            return;
        }
        GalaxyAppliaction application = GalaxyAppliaction.getInstance();
        int screenWidth = application.getScreenWidth();
        // The Schedule's title field is parsed as the image URI. The decode is resized toward the
        // application's screen width by the height StringUtils.dp2px returns for 240.
        Uri uri = Uri.parse(feedItem.title);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(screenWidth,StringUtils.dp2px(context,240))).build();
        // Passing the holder's current controller lets Fresco reuse it rather than start from
        // nothing on each rebind.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setOldController(holder.icon.getController())
                .setImageRequest(request).build();
        holder.icon.setController(draweeController);
        // An endTime of 0 means no deadline is shown, and the text is cleared so a recycled row
        // does not keep an earlier deadline.
        if(feedItem.endTime != 0){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("报名截止日期 ：").append(IdGenerator.formatDate(feedItem.endTime));
            holder.endSignView.setText(stringBuilder.toString());
        }else {
            holder.endSignView.setText("");
        }
        //1:活动结束；其他:火热报名中
        LogUtil.error("yi", "onBindViewHolder >> feedItem.activityClose : " + feedItem.priority + " ; position : " + type);
        if(feedItem.priority == 1){
            holder.signView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_end_sign,0,0,0);
            holder.signView.setText("活动已结束...");
            holder.signView.setTextColor(Color.parseColor("#a0a0a0"));
        }else{
            holder.signView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_hot_sign,0,0,0);
            holder.signView.setText("火热报名中...");
            holder.signView.setTextColor(Color.parseColor("#282828"));
        }

    }

    @Override
    public int getItemCount(){
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null only when no list was set; an out-of-range position still throws from
     * ArrayList.get.
     */
    public Schedule getItem(int position){
        return  items != null ? (Schedule)items.get(position) : null;
    }

    public ActivityListAdapter(Context context){
        this.context = context;
    }

    public void setItems(ArrayList<Schedule> items){
        this.items = items;
    }

    /**
     * Appends to the list given to setItems, so setItems must be called first; the method does not
     * notify the adapter.
     */
    public void addItems(ArrayList<Schedule> items){
        this.items.addAll(items);
    }
    public class ActivityViewHolder extends RecyclerView.ViewHolder{

        public SimpleDraweeView icon;
        public TextView endSignView;
        /**
         * 报名tip
         */
        public TextView signView;

        public ActivityViewHolder(View itemView){
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.activity_item_icon);
            endSignView = (TextView) itemView.findViewById(R.id.activity_item_end_sign_view);
            signView = (TextView) itemView.findViewById(R.id.activity_sign_view);
        }
    }
}
