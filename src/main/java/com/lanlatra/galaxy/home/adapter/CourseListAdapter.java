/*
 * Lists home-page sections, each row showing an optional header (a title with an icon and a change
 * link) above a LinearListView of that section's CourseItems. getView recycles the row through a
 * CourseHeadHolder tag. It then builds a fresh CourseAdapter for the section and passes down the
 * button and item click listeners stored on this adapter. Tapping the change link reaches onClick,
 * which reads the CourseHeadTag stored on the link and hands the section's total and its nested
 * list to the CourseHeadClickListener. Listeners are read during getView, so they must be set
 * before rows are built.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.HomeSection;
import com.linearlistview.LinearListView;

import java.util.List;

public class CourseListAdapter extends BaseListAdapter implements
		View.OnClickListener {

	private String TAG = CourseListAdapter.class.getSimpleName();
	private Context context;
	private List<HomeSection> courses;
	private LayoutInflater inflater;
	private CourseAdapter.CourseButtonClickListener buttonListener;
	private LinearListView.OnItemClickListener itemClickListener;
	private CourseHeadClickListener headClickListener;
	
	public CourseListAdapter(Context context) {
		this.context = context;
	}

	public void setCourses(List<HomeSection> courses) {
		this.courses = courses;
	}

	public void setButtonListener(CourseAdapter.CourseButtonClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void setHeadClickListener(CourseHeadClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	public void setItemClickListener(
			LinearListView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return courses != null ? courses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCourse(position);
	}

	public HomeSection getCourse(int position) {
		return courses != null ? courses.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseHeadHolder headHolder = null;
		if (convertView == null) {
			headHolder = new CourseHeadHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_course_list_layout,
					parent, false);
			headHolder.listView = (LinearListView) convertView
					.findViewById(R.id.linear_list_view);

			headHolder.titleView = (TextView) convertView
					.findViewById(R.id.head_title);
			headHolder.changeView = (TextView) convertView
					.findViewById(R.id.head_change);
			// The listener is attached once per inflated row; the per-position data reaches
			// onClick through the tag set on every bind.
			headHolder.changeView.setOnClickListener(this);

			headHolder.headLayout = (LinearLayout) convertView
					.findViewById(R.id.course_list_head);
			convertView.setTag(headHolder);
		} else {
			headHolder = (CourseHeadHolder) convertView.getTag();
		}

		HomeSection course = getCourse(position);
		if (course != null) {
			// A new tag on every bind keeps a recycled row reporting its current section; its
			// position field holds course.total.
			CourseHeadTag tag = new CourseHeadTag();
			tag.position = course.total;
			tag.holder = headHolder;
			headHolder.changeView.setTag(tag);
			
			String title = course.title;
			boolean isTitleEmpty = TextUtils.isEmpty(title);
			// An empty title hides the whole header layout, change link included.
			if (!isTitleEmpty) {
				headHolder.headLayout.setVisibility(View.VISIBLE);
				headHolder.titleView.setText(title);
				// pageIndex is used as the drawable resource id on the title's left, and the zeros
				// mean no drawable on the other sides.
				headHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						course.pageIndex, 0, 0, 0);
			} else {
				headHolder.headLayout.setVisibility(View.GONE);
			}

			String change = course.content;
			// An empty content hides only the change link, not the header.
			if (!TextUtils.isEmpty(change)) {
				headHolder.changeView.setVisibility(View.VISIBLE);
				headHolder.changeView.setText(change);
			} else {
				headHolder.changeView.setVisibility(View.GONE);

			}

			// A new CourseAdapter is built on every bind, so a recycled row's nested list is
			// rebuilt from this section's items with the current button listener.
			CourseAdapter adapter = new CourseAdapter(context);
			adapter.setButtonListener(buttonListener);
			adapter.setItems(course.items);

			headHolder.listView.setAdapter(adapter);
			headHolder.listView.setOnItemClickListener(itemClickListener);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (headClickListener != null) {
			// Only changeView uses this listener, so the tag is always the CourseHeadTag set in
			// getView.
			CourseHeadTag headTag = (CourseHeadTag) v.getTag();
			int position = headTag.position;
			LinearListView listView = headTag.holder.listView;
			headClickListener.onHeadClick(position, listView);
		}
	}

	private class CourseHeadHolder {
		public TextView titleView;
		public TextView changeView;
		public LinearListView listView;
		public LinearLayout headLayout;
	}

	private class CourseHeadTag {
		public CourseHeadHolder holder;
		public int position;
	}

	/**
	 * Receives the section's total (carried as position) and the nested list view of the row whose
	 * change link was tapped.
	 */
	public interface CourseHeadClickListener {
		public void onHeadClick(int position, LinearListView listView);
	}

}
