/*
 * Renders the budget line items of one group, each with edit and delete buttons and a collapsible
 * area. getView reuses rows through a ViewHolder, tags both buttons with the current BudgetItem,
 * and formats text differently for bought (isBuy 1) and unbought (isBuy 0) items. The adapter is
 * itself the buttons' click listener: a delete click removes the tagged item from the shared list
 * and refreshes before the listener is told, and clicks are acted on only when a listener is set.
 * toggleExpand is called from outside with a row view to show or hide that row's expand container.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;

import java.util.ArrayList;

/**
 * 预算adapter
 */
public class BudgetItemAdapter extends BaseListAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<BudgetItem> items;
    /**
     * This listener gates onClick: with no listener set, button clicks do nothing at all, not even
     * the delete.
     */
    private OnItemActionListener listener;

    public BudgetItemAdapter(Context context) {
        this.context = context;
    }

    public void setActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<BudgetItem> items) {
        // The list is kept by reference, so a removal in onClick also changes the caller's list,
        // such as a BudgetGroup's items.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public BudgetItem getItemAt(int position) {
        // Returns null when no list has been set; getView then leaves the row's views as they
        // were.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_budget_item_layout, parent, false);
            holder.deleteButton = (Button) convertView.findViewById(R.id.budget_item_action_del);
            holder.editButton = (Button) convertView.findViewById(R.id.budget_item_action_edit);
            holder.flagView = (ImageView) convertView.findViewById(R.id.budget_flag_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.budget_item_title);
            holder.actualCostView = (TextView) convertView.findViewById(R.id.budget_item_actual_cost);
            holder.desView = (TextView) convertView.findViewById(R.id.budget_item_des);
            holder.budgetView = (TextView) convertView.findViewById(R.id.budget_item_bugdget);
            holder.expandContainer = (LinearLayout) convertView.findViewById(R.id.budget_item_expand_container);

            // Listeners are attached once per inflated row; the item they act on comes from the
            // button tags set on each bind.
            holder.deleteButton.setOnClickListener(this);
            holder.editButton.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BudgetItem item = getItemAt(position);
        if (item != null) {
            // Tagging both buttons with the item lets onClick recover which item was clicked
            // without needing a position.
            holder.editButton.setTag(item);
            holder.deleteButton.setTag(item);

            holder.titleView.setText(item.title);
            //购买
            if (item.isBuy == 1) {
                StringBuffer sb = new StringBuffer();
                // The brand and model prefix, with its separator, is added only when at least one
                // of the two is non-empty.
                if (!TextUtils.isEmpty(item.originalBrand) || !TextUtils.isEmpty(item.originalModel)) {
                    sb.append(item.originalBrand)
                            .append(item.originalModel)
                            .append("、");
                }
                // The total is originalNum times originalPrice, so 2 units at 12.5 give 25 before
                // BudgetUtils formats it.
                sb.append("￥").append(BudgetUtils.formatFloatToString(item.originalPrice))
                        .append("×").append(item.originalNum)
                        .append("、").append("合计: ￥")
                        .append(BudgetUtils.formatFloatToString(item.originalNum * item.originalPrice));

                holder.desView.setText(sb.toString());
                String text = BudgetUtils.formatFloatToString(item.originalNum * item.originalPrice) + "/" + BudgetUtils.formatFloatToString(item.budget);
                // The split index is the first "/", so the styling covers only the actual-cost
                // part: for "25/30" the index is 2 and only "25" is styled.
                int lastIndex = text.indexOf("/");
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // The text size is 20 multiplied by the app's density, giving 20
                // density-independent units expressed in pixels.
                style.setSpan(new AbsoluteSizeSpan((int) (20 * GalaxyAppliaction.getInstance().getDensity())), 0, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Both spans cover the same range; EXCLUSIVE_INCLUSIVE would only differ if text
                // were later inserted at the end of the span.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#42d58b")), 0, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.actualCostView.setText(style);
            }

            //未购买
            if (item.isBuy == 0) {
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(item.brand) || !TextUtils.isEmpty(item.model)) {
                    sb.append(item.brand)
                            .append(item.model)
                            .append("、");
                }
                sb.append("￥").append(BudgetUtils.formatFloatToString(item.price))
                        .append("×").append(item.num)
                        .append("、").append("合计: ￥")
                        .append(BudgetUtils.formatFloatToString(item.num * item.price));
                holder.desView.setText(sb.toString());
                // A zero budget falls back to num times price, so an item without a set budget
                // shows its computed total instead.
                holder.budgetView.setText(String.valueOf(item.budget == 0 ? BudgetUtils.formatFloatToString(item.num * item.price)
                        : BudgetUtils.formatFloatToString(item.budget)));
            }

        }
        return convertView;
    }

    public void toggleExpand(View convertView) {
        if(convertView != null){
            // The view must have come from this adapter's getView, so that its tag is a
            // ViewHolder.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            View expandView = holder.expandContainer;
            if(expandView.getVisibility() == View.VISIBLE){
                expandView.setVisibility(View.GONE);
            }else {
                expandView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.budget_item_action_del:
                    BudgetItem item = (BudgetItem) v.getTag();
                    if(item != null){
                        // Removal uses equals on the tagged item, and notifyDataSetChanged redraws
                        // the list before the listener receives the click.
                        items.remove(item);
                        this.notifyDataSetChanged();
                    }
                    break;
            }
            // The listener is called for both edit and delete and receives the button, from which
            // it can read the id and the tagged item.
            listener.onAction(v);
        }
    }


    private class ViewHolder {
        public ImageView flagView;
        //标题
        public TextView titleView;
        public TextView actualCostView;
        public TextView desView;
        public TextView budgetView;
        public LinearLayout expandContainer;
        public Button deleteButton;
        public Button editButton;
    }

    public static interface OnItemActionListener {
        void onAction(View view);
    }


}
