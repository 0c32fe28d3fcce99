/*
 * A screen-wide popup that drops below an anchor view and shows a list of city names. The
 * constructor inflates the layout, sizes and styles the window, and then fills the list once from
 * loadCities through the inner CityAdapter. Nothing refreshes the list later. toggle shows or
 * hides the popup.
 */
package com.lanlatra.galaxy.home.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityPopupWindow extends PopupWindow {
    private View contentView;
    private Context context;

    public CityPopupWindow(Context context) {
        this.context = context;
        // The layout is inflated with no parent, so its root layout params are not applied. The
        // popup's size comes only from setWidth and setHeight below.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_city_layout, null);

        GalaxyAppliaction.getInstance().getScreenHeight();
        int screenWidth = GalaxyAppliaction.getInstance().getScreenWidth();

        setContentView(contentView);

        // The width spans the screen width reported by the application instance, and the height
        // wraps the content.
        setWidth(screenWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together, with the background set below, let a touch
        // outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));

        setAnimationStyle(R.style.AnimationPreview);

        // This runs last because it looks up views inside contentView, which must already be
        // inflated.
        initViews();
    }

    /**
     * 点击按钮所在的视图
     *
     * @param parent
     */
    public void toggle(View parent) {
        // When hidden, the popup shows 25 px below the anchor's bottom-left corner. When showing,
        // it is dismissed, so two calls return to the starting state.
        if (!isShowing()) {
            showAsDropDown(parent, 0, 25);
        } else {
            dismiss();
        }
    }

    private void doNothing() {
    }


    private void initViews() {
        TextView mGPSCityTV = (TextView) contentView.findViewById(R.id.gps_locate_city_tv);
        ListView mOpenedCityList = (ListView) contentView.findViewById(R.id.locate_opened_city_list_view);

        // The adapter gets its list once here and never receives a new one.
        CityAdapter adapter = new CityAdapter();
        adapter.setCities(loadCities());
        mOpenedCityList.setAdapter(adapter);
    }

    private class CityAdapter extends BaseListAdapter {
        List<String> cities;

        public void setCities(List<String> cities) {
            this.cities = cities;
        }

        @Override
        public int getCount() {
            // A list that was never set counts as zero rows, so the ListView shows nothing instead
            // of failing.
            return cities != null ? cities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getCityName(position);
        }

        public String getCityName(int position) {
            // A null result only means the list was never set. A position past the end makes
            // List.get throw.
            return cities != null ? cities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // A new row is inflated only when there is no recycled view. Its holder travels with
            // it in the view tag.
            if (convertView == null) {
                holder = new CityViewHolder();
                convertView = View.inflate(context, R.layout.adapter_locate_child_city_layout, null);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            // The title view is looked up again on every bind, even for a recycled row, and then
            // set to the city at this position.
            holder.titleView = (TextView) convertView.findViewById(R.id.locate_child_city_title_tv);
            holder.titleView.setText(getCityName(position));
            return convertView;
        }

        private class CityViewHolder {
            public TextView titleView;
        }
    }

    /**
     * The list is built in code and holds four identical entries.
     */
    private List<String> loadCities() {
        List<String> cities = new ArrayList<String>();
        cities.add("上海");
        cities.add("上海");
        cities.add("上海");
        cities.add("上海");
        return cities;
    }
}
