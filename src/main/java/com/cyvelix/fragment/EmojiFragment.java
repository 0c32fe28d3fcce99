/*
 * Shows an emoji keyboard as five swipeable grid pages with a row of five page dots beneath, and
 * forwards taps to the host activity. newInstance puts the emoji set into the arguments, and
 * onCreateView reads it back. onCreateView then splits the set into pages of twenty, appends a
 * shared delete cell to each page, and hands the five page views to EmojiPagerAdapter. The pager
 * adapter keeps the dot images in step with the current page through resetPageIndicators.
 * EmojiItemClickListener turns a tapped cell into either a backspace or an emoji callback on the
 * listener set in onAttach.
 */
package com.cyvelix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvavia.cyvelix.ZaldaRixActivity;
import com.zaldarix.adapter.EmojiAdapter;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.emojicon.emoji.EmojiconData;
import com.cyvelix.callback.EmojiconListener;
import com.cyvelix.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class EmojiFragment extends Fragment {

    /**
     * Argument keys are written by newInstance and read back in onCreateView, so both sides must
     * use the same strings.
     */
    private static final String KEY_EMOJICONS = "emojicons";
    private static final String KEY_USE_SYSTEM_DEFAULTS = "useSystemDefaults";

    /**
     * There is one grid per pager page. The five pages and five dots are fixed, so changing the
     * page count means changing onCreateView, resetPageIndicators and onPageSelected together.
     */
    private GridView gridPage1, gridPage2, gridPage3, gridPage4, gridPage5;
    private ViewPager viewPager;
    private ImageView pageIndicator1, pageIndicator2, pageIndicator3, pageIndicator4, pageIndicator5;

    private EmojiconListener emojiconListener;

    //  保存页面grid_page视图
    private List<View> pageViews = new ArrayList<View>();
    private Emojicon[] emojicons;
    private View rootView;
    private boolean useSystemDefaults = false;

    /**
     * Stores the whole emoji data set as a Parcelable array in the arguments, so a fragment
     * recreated by the framework rebuilds the same pages from its arguments.
     */
    public static EmojiFragment newInstance(boolean useSystemDefaults) {
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(KEY_EMOJICONS, EmojiconData.DATA);
        args.putBoolean(KEY_USE_SYSTEM_DEFAULTS, useSystemDefaults);
        emojiFragment.setArguments(args);
        return emojiFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is only set when the host is ZaldaRixActivity, and the cast assumes that
        // activity implements EmojiconListener. With any other host it stays null and clicks do
        // nothing.
        if (activity instanceof ZaldaRixActivity) {
            this.emojiconListener = (EmojiconListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root and each grid page are inflated without a parent; the grids are attached later
        // by the pager adapter's instantiateItem.
        rootView = inflater.inflate(ResourceHelper.getLayoutId("kf5_fragment_emoji_layout"), null, false);
        viewPager = (ViewPager) rootView.findViewById(ResourceHelper.getViewId("kf5_viewPager"));
        // The same grid layout is inflated five times to get five independent page views, each
        // with its own GridView.
        View gridview1 = inflater.inflate(ResourceHelper.getLayoutId("kf5_emoji_grid"), null, false);
        gridPage1 = (GridView) gridview1.findViewById(ResourceHelper.getViewId("kf5_gridview"));

        View gridview2 = inflater.inflate(ResourceHelper.getLayoutId("kf5_emoji_grid"), null, false);
        gridPage2 = (GridView) gridview2.findViewById(ResourceHelper.getViewId("kf5_gridview"));

        View gridview3 = inflater.inflate(ResourceHelper.getLayoutId("kf5_emoji_grid"), null, false);
        gridPage3 = (GridView) gridview3.findViewById(ResourceHelper.getViewId("kf5_gridview"));

        View gridview4 = inflater.inflate(ResourceHelper.getLayoutId("kf5_emoji_grid"), null, false);
        gridPage4 = (GridView) gridview4.findViewById(ResourceHelper.getViewId("kf5_gridview"));

        View gridview5 = inflater.inflate(ResourceHelper.getLayoutId("kf5_emoji_grid"), null, false);
        gridPage5 = (GridView) gridview5.findViewById(ResourceHelper.getViewId("kf5_gridview"));

        pageIndicator1 = (ImageView) rootView.findViewById(ResourceHelper.getViewId("kf5_pointImage1"));
        pageIndicator2 = (ImageView) rootView.findViewById(ResourceHelper.getViewId("kf5_pointImage2"));
        pageIndicator3 = (ImageView) rootView.findViewById(ResourceHelper.getViewId("kf5_pointImage3"));
        pageIndicator4 = (ImageView) rootView.findViewById(ResourceHelper.getViewId("kf5_pointImage4"));
        pageIndicator5 = (ImageView) rootView.findViewById(ResourceHelper.getViewId("kf5_pointImage5"));

        Bundle arguments = getArguments();
        if (arguments != null) {
            Parcelable[] parcelables = arguments.getParcelableArray(KEY_EMOJICONS);
            // Elements are copied and cast one by one, which works whatever the runtime type of
            // the returned array is.
            emojicons = new Emojicon[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                emojicons[i] = (Emojicon) parcelables[i];
            }
            useSystemDefaults = arguments.getBoolean(KEY_USE_SYSTEM_DEFAULTS);
        } else {
            // Without arguments the fragment falls back to the same data set newInstance would
            // have supplied.
            emojicons = EmojiconData.DATA;
            useSystemDefaults = false;
        }

        // Slicing requires at least 80 emojis, or subList throws IndexOutOfBoundsException. With
        // 100 emojis, pages one to four get indices 0–19, 20–39, 40–59 and 60–79, and page five
        // gets 80–99; each grid then shows 21 cells with delete last.
        List<Emojicon> list = Arrays.asList(emojicons);
        // One delete cell is shared by all pages. Its emoji text "delete" is what
        // EmojiItemClickListener matches to send a backspace instead of an emoji.
        Emojicon deleteEmoji = new Emojicon(ResourceHelper.getDrawableId("kf5_emoji_delete"), '0', "delete");
	    List<Emojicon> subList1 = new ArrayList<Emojicon>();
	    subList1.addAll(list.subList(0, 20));
	    subList1.add(deleteEmoji);
	    EmojiAdapter adapter1 = new EmojiAdapter(getActivity(), subList1);
	    gridPage1.setAdapter(adapter1);
	    gridPage1.setOnItemClickListener(new EmojiItemClickListener());

	    List<Emojicon> subList2 = new ArrayList<Emojicon>();
	    subList2.addAll(list.subList(20, 40));
	    subList2.add(deleteEmoji);
	    EmojiAdapter adapter2 = new EmojiAdapter(getActivity(), subList2);
	    gridPage2.setAdapter(adapter2);
	    gridPage2.setOnItemClickListener(new EmojiItemClickListener());

	    List<Emojicon> subList3 = new ArrayList<Emojicon>();
	    subList3.addAll(list.subList(40, 60));
	    subList3.add(deleteEmoji);
	    EmojiAdapter adapter3 = new EmojiAdapter(getActivity(), subList3);
	    gridPage3.setAdapter(adapter3);
	    gridPage3.setOnItemClickListener(new EmojiItemClickListener());

	    List<Emojicon> subList4 = new ArrayList<Emojicon>();
	    subList4.addAll(list.subList(60, 80));
	    subList4.add(deleteEmoji);
	    EmojiAdapter adapter4 = new EmojiAdapter(getActivity(), subList4);
	    gridPage4.setAdapter(adapter4);
	    gridPage4.setOnItemClickListener(new EmojiItemClickListener());

	    List<Emojicon> subList5 = new ArrayList<Emojicon>();
	    // The last page takes everything from index 80 to the end, so it may hold more or fewer
	    // than twenty emojis.
	    subList5.addAll(list.subList(80, list.size()));
	    subList5.add(deleteEmoji);
	    EmojiAdapter adapter5 = new EmojiAdapter(getActivity(), subList5);
	    gridPage5.setAdapter(adapter5);
	    gridPage5.setOnItemClickListener(new EmojiItemClickListener());

        // The list is a field that outlives the view, so it is emptied before each rebuild.
        // Otherwise a second onCreateView would keep the old pages in front and the pager would
        // report ten pages.
        pageViews.clear();
        pageViews.add(gridview1);
        pageViews.add(gridview2);
        pageViews.add(gridview3);
        pageViews.add(gridview4);
        pageViews.add(gridview5);

        // The adapter is not kept in a field; its constructor attaches it to viewPager as both
        // adapter and page listener, and viewPager holds the reference.
        new EmojiPagerAdapter(pageViews, viewPager);
        return rootView;
    }

    /**
     * Sets all five dots to the unselected image; callers then mark the current page's dot, so
     * exactly one ends up selected.
     */
    private void resetPageIndicators() {
        pageIndicator1.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_unselected"));
        pageIndicator2.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_unselected"));
        pageIndicator3.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_unselected"));
        pageIndicator4.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_unselected"));
        pageIndicator5.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_unselected"));
    }

    /**
     * One listener type serves all five grids. It reads the tapped item from the grid's own
     * adapter, so it needs no page index.
     */
    class EmojiItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	try {
                // getItemAtPosition returns the adapter's Emojicon for the cell, including the
                // appended delete cell at the last position.
                Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
        		if (emojiconListener != null) {
                    // TextUtils.equals tolerates a null emoji text, which then counts as a normal
                    // emoji.
                    if (TextUtils.equals("delete", emojicon.getEmoji())) {
                        emojiconListener.onEmojiconBackspaceClicked(view);
                    } else {
                        emojiconListener.onEmojiconClicked(emojicon);
                    }
        		}
        	}catch (Exception e){
        		// Any exception from the cast or the listener is printed and swallowed, so a bad
        		// cell does not crash the keyboard.
        		e.printStackTrace();
        	}
        }
    }

    /**
     * Serves the five prebuilt page views and also acts as the page-change listener that moves the
     * selected dot.
     */
    class EmojiPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<View> pageViews;

        public EmojiPagerAdapter(List<View> pageViews, ViewPager viewPager) {
            this.pageViews = pageViews;
            // setCurrentItem(0) runs before this adapter is registered as the listener, so no
            // onPageSelected arrives for the first page. The first dot is therefore marked by hand
            // at the end of the constructor.
            viewPager.setAdapter(this);
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(this);
            resetPageIndicators();
            pageIndicator1.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_selected"));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageViews.size();

        }

        /**
         * Pages are removed from the pager but kept in pageViews, so swiping back reattaches the
         * same view with its grid and adapter intact.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Positions 0 to 4 map to dots one to five; any other position leaves every dot unselected
         * after the reset.
         */
        @Override
        public void onPageSelected(int position) {
            resetPageIndicators();
            switch (position) {
                case 0:
                    pageIndicator1.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_selected"));
                    break;
                case 1:
                    pageIndicator2.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_selected"));
                    break;
                case 2:
                    pageIndicator3.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_selected"));
                    break;
                case 3:
                    pageIndicator4.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_selected"));
                    break;
                case 4:
                    pageIndicator5.setImageResource(ResourceHelper.getDrawableId("kf5_emoji_page_selected"));
                    break;

                default:
                    break;
            }
        }
    }
}
