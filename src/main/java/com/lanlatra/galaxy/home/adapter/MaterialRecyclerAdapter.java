/*
 * RecyclerView version of the tag grid, applying the same selection rule as the list adapter.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, and each
 * GridItemHolder is given the AutoAdjustRecyclerView passed to the constructor. setSelectedTagId
 * stores the chosen id and rebinds everything so the highlight moves.
 */
package com.lanlatra.galaxy.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.home.bean.ItemState;
import com.lanlatra.galaxy.home.view.AutoAdjustRecyclerView;
import com.lanlatra.lib.log.LogUtil;

import java.util.List;

public class MaterialRecyclerAdapter extends RecyclerView.Adapter<GridItemHolder>{

	private List<ItemState> items;
	private int selectedTagId = -1;

	/**
	 * Handed to every GridItemHolder this adapter creates.
	 */
	private AutoAdjustRecyclerView recyclerView = null;

	public void setSelectedTagId(int selectedTagId) {
		this.selectedTagId = selectedTagId;
		this.notifyDataSetChanged();
	}

	public MaterialRecyclerAdapter(AutoAdjustRecyclerView recyclerView){
		this.recyclerView = recyclerView;
	}

	public void setItems(List<ItemState> items) {
		this.items = items;
	}


	public GridItemHolder createHolder(ViewGroup parent, int viewType) {

		// Inflating against the parent with attachToRoot false applies the parent's layout params
		// without attaching the view, which RecyclerView does itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_material_shcool_grid_item_layout, parent, false);
		final GridItemHolder itemHolder = new GridItemHolder(recyclerView, itemView);

		return itemHolder;
	}

	/**
	 * 绑定数据
	 */
	public void bindHolder(GridItemHolder holder, int position) {
		// items is read directly here, so binding needs setItems to have been called with a list
		// that covers the position.
		ItemState bean = items.get(position);
		if(bean != null){
			holder.title.setTag(bean.count);
			holder.title.setText(bean.name);

			LogUtil.error("yi","getView >> selectedTagId : " + selectedTagId + " ; bean.id : " + bean.count + " ; bean.name : " + bean.name);
			// With -1, position 0 is selected; otherwise only the item whose count equals
			// selectedTagId is. Every path sets the state, so reused holders are reset.
			if(selectedTagId == -1){
				if(position == 0){
					holder.title.setSelected(true);
				}else{
					holder.title.setSelected(false);
				}
			}else{
				if(bean.count == selectedTagId){
					holder.title.setSelected(true);
				}else{
					holder.title.setSelected(false);
				}
			}

		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(GridItemHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public GridItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
