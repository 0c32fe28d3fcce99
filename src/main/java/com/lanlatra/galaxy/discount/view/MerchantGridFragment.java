/*
 * Shows the businesses of one BusinessCategory in a grid, with behaviour split on an int type read
 * from the fragment's arguments. onCreateView reads the category under merchant_list and the type
 * under type, so a caller must set those arguments before the view is built, since newInstance
 * does not set them. The grid is exposed to ScrollableHelper through getScrollableView. For any
 * type other than 1, tiles show a tag that depends on each business's publish flag, and a tap
 * opens BlockProductDetailActivity; for type 1 the tag is hidden and a tap only shows a fixed
 * toast.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.api.merchant.Business;
import com.lanlatra.lib.api.merchant.BusinessCategory;
import com.lanlatra.lib.log.LogUtil;
import com.bumptech.glide.Glide;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.scrolllayout.ScrollAbleFragment;
import in.srain.cube.views.scrolllayout.ScrollableHelper;

import java.util.ArrayList;

public class MerchantGridFragment extends ScrollAbleFragment implements AdapterView.OnItemClickListener, ScrollableHelper.ScrollableContainer {
    private GridView gridView;

    public MerchantGridFragment() {
        initDefaults();
    }

    /**
     * Returns a fragment with no arguments, so the caller still has to supply merchant_list and
     * type through setArguments.
     */
    public static MerchantGridFragment newInstance(Context context) {
        MerchantGridFragment fragment = new MerchantGridFragment();
        initDefaults();
        return fragment;
    }

    public static void initDefaults() {
    }


    /**
     * Both are set in onCreateView from the arguments and read later by item clicks and tile
     * binding.
     */
    private BusinessCategory merchantList;
    private int type;//表示商家类型


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments must be non-null and must hold merchant_list, because businesses is read
        // from it right after.
        merchantList = (BusinessCategory) bundle.getSerializable("merchant_list");
        // getInt yields 0 when type is absent, which takes the non-1 path.
        type = bundle.getInt("type");

        View view = inflater.inflate(R.layout.fragment_grid_layout, container, false);

        gridView = (GridView) view.findViewById(R.id.fragment_grid_view);

        MerchantAdapter merchantAdapter = new MerchantAdapter();
        // setItems stores the category's list and notifies the grid itself.
        merchantAdapter.setItems(merchantList.businesses);
        gridView.setAdapter(merchantAdapter);

        if (type == 1) {
        } else {
        }
        gridView.setOnItemClickListener(this);
        return view;

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (type != 1) {
            // The grid has no header, so the position indexes the business list directly.
            Business merchant = (Business) adapterView.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), BlockProductDetailActivity.class);
            intent.putExtra("disMerChantBean", merchant);
            // The category id is passed along with the business as categoryId.
            intent.putExtra("categoryId", merchantList.id);
            startActivity(intent);
        } else {
            ToastUtil.show(getActivity(), "此商品可在团购会当天在首页的自助补单里下单购买，享受最低折扣");
        }
    }

    @Override
    public View getScrollableView() {
        return gridView;
    }

    class MerchantHolder {
        RelativeLayout layout;
        ImageView logoView;
        TextView frontTag;
        TextView nameView;
    }

    private class MerchantAdapter extends BaseListAdapter {
        private ArrayList<Business> items;

        public void setItems(ArrayList<Business> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // No null check here; the grid only asks for positions below getCount, which is 0
            // while items is null.
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MerchantHolder holder;
            if (convertView == null) {
                holder = new MerchantHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.merchant_gride_layout, parent, false);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_bg_merchant);
                // Sizing happens only when a tile is first inflated, and recycled tiles keep these
                // params. The height is (screen width - 50dp) / 4 with integer division, so a
                // 1080-pixel screen where 50dp is 150 px gives (1080 - 150) / 4 = 232 px, with 5dp
                // margins left and right.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(ToastUtil.dpToPx(getActivity(), 5.0F), 0, ToastUtil.dpToPx(getActivity(), 5.0F), 0);
                    layoutParams.height = (GalaxyAppliaction.getInstance().getScreenWidth() - ToastUtil.dpToPx(getActivity(), 50.0F)) / 4;
                    holder.layout.setLayoutParams(layoutParams);
                }

                holder.logoView = (ImageView) convertView.findViewById(R.id.iv_dis_merchant);
                holder.frontTag = (TextView) convertView.findViewById(R.id.tv_dis_merchant_front);
                holder.nameView = (TextView) convertView.findViewById(R.id.merchant_name);
                convertView.setTag(holder);
            } else {
                holder = (MerchantHolder) convertView.getTag();
            }

            if (type != 1) {
                // publish 1 hides the tag and 0 shows it. Any other value leaves the visibility
                // that the recycled tile already had.
                if (items.get(position).publish == 1) {
                    if (holder.frontTag.getVisibility() == View.VISIBLE) {
                        holder.frontTag.setVisibility(View.GONE);
                    }
                } else if (items.get(position).publish == 0) {
                    if (holder.frontTag.getVisibility() == View.GONE) {
                        holder.frontTag.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Type 1 always hides the tag, including tiles recycled from a shown state.
                holder.frontTag.setVisibility(View.GONE);
            }

            LogUtil.error("yi", "logo " + items.get(position).logo + ", businessName " + items.get(position).name);
            // Glide loads the logo and center-crops it into the image view.
            Glide.with(getActivity()).load(items.get(position).logo).centerCrop().into(holder.logoView);
            holder.nameView.setText(items.get(position).name);
            return convertView;
        }
    }

}
