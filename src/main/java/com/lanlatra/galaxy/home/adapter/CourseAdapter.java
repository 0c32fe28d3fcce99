/*
 * Renders the rows of one home-page section as a list where each CourseItem carries a numeric type
 * (0 medicine, 1 school, 2 owner post, 3 function buttons) and a data object of the matching bean
 * class. getView first inflates a row, or recovers a recycled one, along with its per-type holder
 * stored as the view's tag. It then casts item.data to that type's bean and fills the views.
 * Function buttons carry their ids as tags and send clicks through this adapter's onClick to the
 * registered CourseButtonClickListener.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.CourseItem;
import com.lanlatra.galaxy.home.bean.FunctionBean;
import com.lanlatra.galaxy.home.bean.MedicineBean;
import com.lanlatra.galaxy.home.bean.OwnerHotBean;
import com.lanlatra.galaxy.home.bean.SchoolBean;
import com.lanlatra.lib.log.IdGenerator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CourseAdapter extends BaseListAdapter implements View.OnClickListener {

	private Context context;
	private List<CourseItem> items;
	private LayoutInflater inflater;
	private CourseButtonClickListener listener;
	private String TAG = CourseAdapter.class.getSimpleName();
	/**
	 * Read once when the adapter is built and reused for every owner row's IdGenerator.formatTime
	 * call.
	 */
	private final long baseTime = IdGenerator.getBaseTime();
	private final int flags = IdGenerator.getFlags();
	
	public CourseAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<CourseItem> items) {
		this.items = items;
	}

	public void setButtonListener(CourseButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public CourseItem getEntry(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The list keeps one recycle pool per type index, so every CourseItem.type must lie
		// between 0 and 3.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type gets assigned; the other three stay null and
		// are not touched below.
		SchoolHolder schoolHolder = null;
		OwnerHolder ownerHolder = null;
		MedicineHolder medicineHolder = null;
		FunctionHolder functionHolder = null;
		
		int type = getItemViewType(position);
		
		// A new row inflates its type's layout and looks up its views once, keeping them in the
		// tag so that recycled rows skip findViewById.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			switch (type) {
			case 0:
				// Passing the parent with attach false applies the parent's layout params without
				// adding the view; the list adds the row itself.
				convertView = inflater.inflate(
						R.layout.adapter_course_medicine_layout, parent, false);
				medicineHolder = new MedicineHolder();
				medicineHolder.titleView = (TextView) convertView
						.findViewById(R.id.course_medicine_title_tv);
				medicineHolder.contentView = (TextView) convertView
						.findViewById(R.id.course_medicine_content_tv);
				convertView.setTag(medicineHolder);
				break;
			case 1:
				convertView = inflater.inflate(
						R.layout.adapter_course_list_school_layout, parent,
						false);
				schoolHolder = new SchoolHolder();
				schoolHolder.titleView = (TextView) convertView
						.findViewById(R.id.course_list_school_title);
				schoolHolder.collectView = (TextView) convertView
						.findViewById(R.id.course_list_school_collect);
				schoolHolder.descriptionView = (TextView) convertView
						.findViewById(R.id.course_list_school_des);
				schoolHolder.icon = (SimpleDraweeView) convertView
						.findViewById(R.id.course_list_school_icon);

				convertView.setTag(schoolHolder);
				break;
			case 2:
				convertView = inflater.inflate(
						R.layout.adapter_course_list_owner_layou, parent, false);

				ownerHolder = new OwnerHolder();
				ownerHolder.collectView = (TextView) convertView
						.findViewById(R.id.course_list_owner_collect_num);
				ownerHolder.browseView = (TextView) convertView
						.findViewById(R.id.course_list_owner_browse_num);
				ownerHolder.commentView = (TextView) convertView
						.findViewById(R.id.course_list_owner_comment_num);
				
				ownerHolder.icon1 = (SimpleDraweeView) convertView
						.findViewById(R.id.course_list_owner_icon_1);
				ownerHolder.icon2 = (SimpleDraweeView) convertView
						.findViewById(R.id.course_list_owner_icon_2);
				ownerHolder.icon3 = (SimpleDraweeView) convertView
						.findViewById(R.id.course_list_owner_icon_3);
				ownerHolder.nameView = (TextView) convertView
						.findViewById(R.id.course_list_owner_name);
				ownerHolder.tag = (TextView) convertView
						.findViewById(R.id.course_list_owner_tag);
				ownerHolder.title = (TextView) convertView
						.findViewById(R.id.course_list_owner_title);
				ownerHolder.timeView = (TextView) convertView
						.findViewById(R.id.course_list_owner_time);
				convertView.setTag(ownerHolder);
				break;
			case 3:
				convertView = inflater.inflate(
						R.layout.adapter_course_function_layout, parent, false);
				functionHolder = new FunctionHolder();
				functionHolder.firstButton = (Button) convertView
						.findViewById(R.id.course_functioin_first);

				functionHolder.secondButton = (Button) convertView
						.findViewById(R.id.course_functioin_second);

				functionHolder.thirdButton = (Button) convertView
						.findViewById(R.id.course_functioin_thress);

				functionHolder.fourthButton = (Button) convertView
						.findViewById(R.id.course_functioin_four);

				convertView.setTag(functionHolder);
			}

		} else {
			// The list only hands back a convertView from the pool of the same type, so the tag is
			// the holder class for this type.
			switch (type) {
			case 0:
				medicineHolder = (MedicineHolder) convertView.getTag();
				break;
			case 1:
				schoolHolder = (SchoolHolder) convertView.getTag();
				break;
			case 2:
				ownerHolder = (OwnerHolder) convertView.getTag();
				break;
			case 3:
				functionHolder = (FunctionHolder) convertView.getTag();
				break;
			}
		}

		CourseItem item = getEntry(position);
		MedicineBean medicine = null;
		switch (type) {
		case 0:
			// When the medicine data is null, the row keeps whatever text a previous item left in
			// the recycled view.
			medicine = (MedicineBean) item.data;

			if (medicine != null) {
				medicineHolder.titleView.setText(medicine.title);
				medicineHolder.contentView.setText(medicine.description);
			}
			break;
		case 1:
			// School and owner rows use their data without a null check, so those items must carry
			// data.
			SchoolBean school = (SchoolBean) item.data;

			// schoolCode is loaded as the icon Uri, province and city fill the title and
			// description, and district is formatted into the fengshui_collect_num string.
			schoolHolder.icon.setImageURI(Uri.parse(school.schoolCode));
			schoolHolder.titleView.setText(school.province);
			schoolHolder.descriptionView.setText(school.city);
			schoolHolder.collectView.setText(context.getResources().getString(
					R.string.fengshui_collect_num, school.district));
			break;
		case 2:

			OwnerHotBean ownerHot = (OwnerHotBean) item.data;
			ownerHolder.title.setText(ownerHot.title);
			ownerHolder.tag.setText(ownerHot.stageName);
			ownerHolder.nameView.setText(ownerHot.ownerName);
			
			ownerHolder.collectView.setText(String.valueOf(ownerHot.collectNum));
			ownerHolder.commentView.setText(String.valueOf(ownerHot.commentNum));
			
			String time = ownerHot.releaseTime;
			// An empty releaseTime is shown as is. Otherwise it must be a decimal long, because
			// Long.valueOf throws NumberFormatException on anything else. The number is then
			// passed with baseTime and flags to IdGenerator.formatTime for the displayed text.
			boolean isEmpty = TextUtils.isEmpty(time);
			if(!isEmpty){
				long idl = Long.valueOf(time);
				time = IdGenerator.formatTime(baseTime,flags,idl);
			}
			ownerHolder.timeView.setText(time);

			// iconPath is split on semicolons into up to three image URIs. For example, "a;b" sets
			// icon1 and icon2 and clears icon3 with a null Uri, so a recycled row drops its old
			// third image. icon1 is only ever replaced, never cleared.
			String[] icons = ownerHot.iconPath.split(";");
			if (icons.length >= 1) {
				ownerHolder.icon1.setImageURI(Uri.parse(icons[0]));
			}
			if (icons.length >= 2) {
				ownerHolder.icon2.setImageURI(Uri.parse(icons[1]));
			} else {
				ownerHolder.icon2.setImageURI((Uri) null);
			}
			if (icons.length >= 3) {
				ownerHolder.icon3.setImageURI(Uri.parse(icons[2]));
			} else {
				ownerHolder.icon3.setImageURI((Uri) null);
			}
			

			break;
		case 3:
			FunctionBean function = (FunctionBean) item.data;

			// Each icon field is a drawable resource id drawn above its button's text.
			if (function != null) {
				functionHolder.firstButton.setCompoundDrawablesWithIntrinsicBounds(
					null, context.getResources().getDrawable(function.firstIcon), null, null);
				functionHolder.secondButton.setCompoundDrawablesWithIntrinsicBounds(null,
					context.getResources().getDrawable( function.secondIcon), null, null);
				functionHolder.thirdButton.setCompoundDrawablesWithIntrinsicBounds(null,
					context.getResources().getDrawable( function.thirdIcon), null, null);
				functionHolder.fourthButton.setCompoundDrawablesWithIntrinsicBounds(null,
					context.getResources().getDrawable(function.fourthIcon), null, null);
				functionHolder.firstButton.setText(function.firstTitle);
				functionHolder.secondButton.setText(function.secondTitle);
				functionHolder.thirdButton.setText(function.thirdTitle);
				functionHolder.fourthButton.setText(function.fourthTitle);
				
				// Each button's tag holds its function id as an Integer, so a listener can tell
				// the buttons apart from the View it receives.
				functionHolder.firstButton.setTag(Integer.valueOf(function.firstId));
				functionHolder.secondButton.setTag(Integer.valueOf(function.secondId));
				functionHolder.thirdButton.setTag(Integer.valueOf(function.thirdId));
				functionHolder.fourthButton.setTag(Integer.valueOf(function.fourthId));
				
				// All four buttons share this adapter as their click listener, which forwards to
				// the registered listener.
				functionHolder.firstButton.setOnClickListener(this);
				functionHolder.secondButton.setOnClickListener(this);
				functionHolder.thirdButton.setOnClickListener(this);
				functionHolder.fourthButton.setOnClickListener(this);
			}

			break;
		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		CourseItem item = getEntry(position);
		// The entry must exist here, since its type field is read directly.
		return item.type;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive while no listener is set are dropped.
		if (listener != null) {
			listener.onButtonClick(v);
		}
	}

	private class SchoolHolder {
		public SimpleDraweeView icon;
		public TextView titleView;
		public TextView descriptionView;
		public TextView collectView;
	}

	private class OwnerHolder {
		public TextView title;
		public TextView tag;
		public SimpleDraweeView icon1;
		public SimpleDraweeView icon2;
		public SimpleDraweeView icon3;
		public TextView nameView;
		public TextView collectView;
		public TextView browseView;
		public TextView commentView;
		public TextView timeView;
	}

	private class MedicineHolder {
		public TextView titleView;
		public TextView contentView;
	}

	private class FunctionHolder {
		public Button firstButton;
		public Button secondButton;
		public Button thirdButton;
		public Button fourthButton;
	}

	/**
	 * Receives the clicked function button, whose tag carries the function id.
	 */
	public interface CourseButtonClickListener {
		public void onButtonClick(View view);
	}
}
