/*
 * Shows city names in a simple list, one TextView row per CityBean, recycling rows through a
 * holder stored as the view's tag. A null list counts as empty, so the list asks for no rows and
 * getView and getCity are not called.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.CityBean;

import java.util.ArrayList;

public class NearbyCityAdapter extends BaseListAdapter {
    private ArrayList<CityBean> cities;
    private Context context;

    public NearbyCityAdapter(ArrayList<CityBean> cities, Context context) {
        this.cities = cities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returning zero for a null list is what keeps getCity and getView from being called on
        // it.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int index) {
        return getCity(index);
    }

    public CityBean getCity(int index) {
        return cities.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row needs its holder created; a recycled row already carries one
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.actitity_nearby_city_pop_city_layout,
                            null);
            NearbyCityViewHolder holder = new NearbyCityViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_near_city_item);

            convertView.setTag(holder);
        }
        // New and recycled rows both read their holder back here, so binding follows one path.
        NearbyCityViewHolder holder = (NearbyCityViewHolder) convertView
                .getTag();
        holder.nameView.setText(cities.get(position).cityName);
        return convertView;
    }

    class NearbyCityViewHolder {
        TextView nameView;
    }
}
