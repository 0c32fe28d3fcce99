/*
 * Binds a list of MerchantItem shops to ListView rows, each showing an image, title, address,
 * order count and distance. The list is supplied at construction and kept by reference. getView
 * reuses each row's ShopHolder through the view tag and fills it from getShop.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.MerchantItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * NearbyActivity 列表部分的商家 列表 适配器
 * 
 */
public class NearbyListAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Held by reference; a null or empty list gives zero rows.
     */
    private ArrayList<MerchantItem> items;


    @Override
    public Object getItem(int position) {
        return getShop(position);
    }

    public NearbyListAdapter(Context context, ArrayList<MerchantItem> items){
        this.context=context;
        this.items=items;
    }


    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    public MerchantItem getShop(int position){
        // Returns null for a missing or empty list instead of indexing it; a position past the end
        // still throws.
        return items!=null&&items.size()!=0?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopHolder holder=null;
        if (convertView == null) {
            holder = new ShopHolder();
            convertView=View.inflate(context, R.layout.adapter_nearby_list_item_layout, null);
            holder.image=(SimpleDraweeView)convertView.findViewById(R.id.nearby_list_img_view);
            holder.title=(TextView)convertView.findViewById(R.id.nearby_list_item_title);
            holder.address=(TextView)convertView.findViewById(R.id.nearby_list_item_address);
            holder.minOrder=(TextView)convertView.findViewById(R.id.nearby_list_item_single);
            holder.distance=(TextView)convertView.findViewById(R.id.nearby_list_item_distance);
            convertView.setTag(holder);
        }
        else{
            holder=(ShopHolder)convertView.getTag();
        }
        MerchantItem shop=getShop(position);

        // Each format string takes one argument: the distance text in one case and the order count
        // in the other.
        String stringMin = context.getString(R.string.merchart_distance_km);
        String stringMer = context.getString(R.string.merchant_al_ord);
        // Binding is skipped entirely when getShop returns null.
        if(shop!=null){
            if("0".equals(shop.orderCount)) {
                // In both branches the count goes through String.valueOf into the merchant_al_ord
                // format.
                String minOrder = String.valueOf(shop.orderCount);
                holder.minOrder.setText(String.format(stringMer, minOrder));
            } else {
                String minOrder = String.valueOf(shop.orderCount);
                holder.minOrder.setText(String.format(stringMer, minOrder));
            }
            // A null or empty distance hides the field. Otherwise the field is made visible if it
            // was hidden, then filled by the same rule in both of the following branches.
            if(TextUtils.isEmpty(shop.distance)) {
                holder.distance.setVisibility(View.GONE);
            } else if(holder.distance.getVisibility()==View.VISIBLE){
                // Distances below 1 show as "<1"; others are truncated to a whole number, so "0.4"
                // gives "<1" and "3.9" gives "3".
                float orderS = Float.parseFloat(shop.distance);
                if(orderS < 1){
                    holder.distance.setText(String.format(stringMin, "<1"));
                } else {
                    String orderString = String.valueOf((int) orderS);
                    holder.distance.setText(String.format(stringMin, orderString));
                }
            } else {
                holder.distance.setVisibility(View.VISIBLE);
                float orderS = Float.parseFloat(shop.distance);
                if (orderS < 1) {
                    holder.distance.setText(String.format(stringMin, "<1"));
                } else {
                    String orderString = String.valueOf((int) orderS);
                    holder.distance.setText(String.format(stringMin, orderString));
                }
            }
            holder.address.setText(shop.address);
            holder.title.setText(shop.title);
            // The placeholder is set before loading so that a recycled row does not keep the
            // previous shop's picture. The URL is kept in the view's tag and compared before the
            // image is loaded.
            holder.image.setTag(shop.imageUrl);
            holder.image.setImageResource(R.drawable.icon_default);
            if (!"".equals(holder.image.getTag()) && holder.image.getTag()!=null && holder.image.getTag().equals(shop.imageUrl)) {
                holder.image.setImageURI(Uri.parse(shop.imageUrl));
            }
        }

        return convertView;
    }

    /**
     * Caches a row's views in the convertView tag.
     */
    private class ShopHolder{
        public SimpleDraweeView image;//商家图标
        public TextView title;//商家名称
        public TextView address;//商家位置
        public TextView minOrder;//单笔订单
        public TextView distance;//距离
    }
}
