/*
 * Builds list rows for inspection problems from TextBundle entries: first is the row title, second
 * an image URI, and items the short texts placed in a FlowLayout below them. getView inflates a
 * new row on every call and adds one TextView per text, each sized to wrap its content with no
 * right margin.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.view.FlowLayout;
import com.lanlatra.galaxy.home.bean.TextBundle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class InspectionProblemAdapter extends BaseListAdapter {
	private ArrayList<TextBundle> items;
	private FlowLayout flowLayout;
	private Context context;
	
	public InspectionProblemAdapter(ArrayList<TextBundle> items, Context context) {
		super();
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never calls getItem or getView in that case.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder stays local to this call and is not stored on the row.
		final ProblemHolder holder = new ProblemHolder();

			final LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.activity_home_inspection_lv_item_layout, null);
			holder.titleView = (TextView) view.findViewById(R.id.tv_act_inspection_problem_title);
			holder.titleView.setText(items.get(position).first);
			
			holder.imageView = (SimpleDraweeView) view.findViewById(R.id.iv_act_inspection_eight_problem);
			// second is parsed into a Uri for the drawee to load.
			holder.imageView.setImageURI(Uri.parse(items.get(position).second));
			
			TextView textItem = (TextView) inflater.inflate(R.layout.itema_problem_text_view, null);
			
			flowLayout = (FlowLayout) view.findViewById(R.id.fl_act_inspection_container);
			
			// One tag view is inflated per string and added in array order.
			for (int i = 0; i < items.get(position).items.length; i++) {
				String item = items.get(position).items[i];
				final TextView text = (TextView) inflater.inflate(R.layout.itema_problem_text_view, null);

				text.setText(item);
				// Wrap-content params make each tag measure to its own text; the zero right margin
				// leaves spacing to the tag layout.
				FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.rightMargin = 0;
				text.setLayoutParams(lp);
				
				// The flowLayout field always points at the container of the most recently built
				// row.
				flowLayout.addView(text);
			}
		return view;
	}

	
	private void fixLastChildParams(ViewGroup layout) {
		TextView lastChild = (TextView) layout.getChildAt(layout.getChildCount() - 1);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lastChild.setLayoutParams(layoutParams);
	}
	
	private void addTextView(LayoutInflater inflater, ViewGroup parent, ViewGroup.LayoutParams lp, String item) {
		TextView textView = (TextView) inflater.inflate(R.layout.itema_problem_text_view, null);
		textView.setText(item);
		
		parent.addView(textView, lp);
	}
	
	class ProblemHolder {
		TextView titleView;
		ViewGroup container = null;
		SimpleDraweeView imageView;
	}

}
