/*
 * Shows a category list in a RecyclerView with dividers, loaded through the base activity's
 * request mechanism, and opens DiscuzBlockActivity when an entry that is not a title is tapped.
 * onCreateContentView builds the views and registers a retry callback. Both that callback and
 * onPrepareParams set the same code 2054. onDataLoaded only reacts to that code and hands the list
 * to the adapter. The activity registers itself as the load-more handler, but its onLoadMore is
 * empty, so the footer fetches nothing further.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.home.adapter.CategoryAdapter;
import com.lanlatra.galaxy.home.view.ListDividerDecoration;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.model.category.CategoryData;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;

public class CategoryActivity extends BaseActivity implements LoadMoreHandler {
    private CategoryAdapter categoryAdapter;

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.activity_category_list, null, false);

        LoadMoreRecycleViewContainer loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // This activity is the handler, and its onLoadMore does nothing.
        loadMoreContainer.setLoadMoreHandler(this);

        getTitleView().setText("建材家居");

        FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) rootView.findViewById(R.id.recycler_view);
        // Two decorations are added, one vertical and one horizontal, so dividers are drawn in
        // both directions.
        recyclerView.addItemDecoration(new ListDividerDecoration(this, ListDividerDecoration.VERTICAL));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, ListDividerDecoration.HORIZONTAL));

        categoryAdapter = new CategoryAdapter(this);
        recyclerView.setAdapter(categoryAdapter);


        // Runs when setupRequestView asks for a load. It builds a fresh ParamsResult with the same
        // code 2054 that onPrepareParams sets, so the reply reaches the 2054 case of onDataLoaded.
        setupRequestView(recyclerView, new RequestCallback() {
            @Override
            public void onRequest() {
                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2054;
                sendRequest(paramsResult);
            }
        });

        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int i) {
                // A null category at this position is ignored.
                CategoryData.Category category = categoryAdapter.getCategory(i);
                if (category != null) {
                    // Entries flagged isTitle do nothing on tap. Any other entry opens the block
                    // screen with its id and a block type of 1.
                    if (!category.isTitle && !category.isTitle) {
                        Intent intent = new Intent(CategoryActivity.this, DiscuzBlockActivity.class);
                        intent.putExtra("block_id", category.id);
                        intent.putExtra("block_type", 1);
                        startActivity(intent);
                    }
                }
            }
        });
        return rootView;
    }


    @Override
    protected ParamsResult onPrepareParams(ParamsResult paramsResult) {
        paramsResult.code = 2054;
        return paramsResult;
    }


    @Override
    protected void onDataLoaded(int code, Object data)
    {
        // Only code 2054 is handled; every other code is ignored.
        switch (code) {
            case 2054:
                if (data != null) {
                    // Unchecked cast: the payload for 2054 must be an ArrayList of
                    // CategoryData.Category, or a ClassCastException is thrown. A null payload
                    // leaves the current list unchanged.
                    ArrayList<CategoryData.Category> categories = (ArrayList<CategoryData.Category>) data;
                    categoryAdapter.setCategories(categories);
                    categoryAdapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }


}
