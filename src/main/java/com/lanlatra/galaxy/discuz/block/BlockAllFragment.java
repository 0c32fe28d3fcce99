/*
 * Shows one discuz block as a scrolling list of posts under header views that describe the block.
 * Creating the content view builds the list and adds an info header plus either a top-post header
 * (block type 0) or a rate header (block type 2), then posts a header request over EventBus. Block
 * type 0 uses request codes 2006 and 2008, and every other type uses 2007 and 2009. onResponse
 * matches replies by code: the header reply fills blockInfo and binds the headers, while post-list
 * replies replace or extend the adapter according to the page they report. Refresh always asks for
 * page 1 and load-more asks for currentPage + 1, 20 posts per page, so currentPage must track the
 * last page received.
 */
package com.lanlatra.galaxy.discuz.block;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.adapter.CommonPostAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.api.model.DataBundle;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.common.util.CommonUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the posts of a discuz block.
 */
public class BlockAllFragment extends BaseApiFragment implements View.OnClickListener,
    CommonPostAdapter.CommonPostListener, LoadMoreHandler {
    /**
     * Id of the block whose posts are listed; it is read from the block_id argument and sent with
     * every header and post-list request.
     */
    private String blockId = "";
    private int blockType = -1;  // 0 shows the top post header, 2 shows the rate header
    /**
     * Read from the block_content_type argument with a default of -1; here it is only logged.
     */
    private int contentType;
    /**
     * Set only by initRecyclerView; the lifecycle logging below reads its child count.
     */
    private FamiliarRecyclerView recyclerView;

    // -- begin: group info layout
    private SimpleDraweeView headerImage;
    /**
     * Name view of the info header; bindHeadData gives it new layout params when the block has no
     * description.
     */
    private TextView headerName;
    private TextView headerDesc;

    /**
     * These show blockInfo.category and blockInfo.owner, and keep the inflated text when those
     * values are empty.
     */
    private TextView postNumText;
    private TextView lookedNumText;
    // -- end

    // -- begin: top post recycler view head
    private View topHeaderView;
    /**
     * Titles of the five top-post entries, bound from the first attachments of blockInfo; they
     * stay null unless blockType is 0.
     */
    private TextView topOneName;
    private TextView topTwoName;
    private TextView topThreeName;
    private TextView topFourName;
    private TextView topFiveName;
    // -- end

    // -- begin: feedback rate view head
    private View rateHeaderView;
    /**
     * One progress bar, rating bar and percentage label for each of the all, deliver and install
     * scores; they are created only when blockType is 2.
     */
    private ProgressBar allRateProgress;
    private ProgressBar deliverRateProgress;
    private ProgressBar installRateProgress;

    private TextView allRateText;
    private TextView deliverRateText;
    private TextView installRateText;

    private RatingBar allRatingBar;
    private RatingBar deliverRatingBar;
    private RatingBar installRatingBar;

    private View unusedView;
    // -- end

    private DataBundle.BaseInfo blockInfo;
    private ItemDetail feedListResult;

    /**
     * Page number reported by the last post-list reply, and load-more asks for the page after it;
     * it starts at 0, so a load-more before any reply asks for page 1.
     */
    private int currentPage = 0;
    /**
     * Calls onLoadMore when the user reaches the end of the list, and is told after each page
     * whether more pages remain.
     */
    private LoadMoreRecycleViewContainer loadMoreContainer;
    /**
     * Holds the posts; row clicks are looked up in it by position.
     */
    private CommonPostAdapter feedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, and blockId becomes null when no block_id argument was
        // given.
        blockType = getArguments().getInt("block_type", -1);
        blockId = getArguments().getString("block_id");
        contentType = getArguments().getInt("block_content_type", -1);
        LogUtil.error("", "fType " + blockType + ", contentType " + contentType);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.error("", getClass().getSimpleName() + "---> onCreateView");
        // On the first creation the list does not exist yet, because only initRecyclerView sets
        // it; this guard keeps the log from dereferencing null.
        if (recyclerView != null) {
            LogUtil.error("", getClass().getSimpleName() + "---> onCreateView childCount" + recyclerView.getChildCount());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The overrides from here to onDetach only log the list's child count and then hand over
        // to the base class.
        LogUtil.error("", getClass().getSimpleName() + "---> onDestroyView childCount" + recyclerView.getChildCount());
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        LogUtil.error("", getClass().getSimpleName() + "---> onStop childCount" + recyclerView.getChildCount());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.error("", getClass().getSimpleName() + "---> onDestroy childCount" + recyclerView.getChildCount());
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LogUtil.error("", getClass().getSimpleName() + "---> onDetach childCount" + recyclerView.getChildCount());
        super.onDetach();
    }

    /**
     * initialize the recycler view
     */
    private void initRecyclerView(View rootView) {
        // This must run before the header methods below, because they add their views to this
        // list.
        recyclerView = (FamiliarRecyclerView) rootView.findViewById(R.id.id_recycler_view);
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // Builds the same intent as openFeedDetail: subtitle as the feed id, the first tag
                // (if any) as the picture, status as the description and address as the source
                // name.
                ItemDetail.HouseInfo entryInfo = feedAdapter.getItemAt(position);
                Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                intent.putExtra("feed_id", entryInfo.subtitle);
                if (entryInfo.tags != null && entryInfo.tags.size() > 0) {
                    intent.putExtra("key_feed_pic", entryInfo.tags.get(0));
                }
                intent.putExtra("key_feed_des", entryInfo.status);
                intent.putExtra("key_from_name", entryInfo.address);
                startActivity(intent);
            }
        });

        // The info header always comes first, and the top or rate header follows it; any other
        // block type gets only the info header.
        addInfoHeader();

        if (blockType == 0) {
            addTopHeader();
        } else if (blockType == 2) {
            addRateHeader();
        }

        // Pull-to-refresh reloads from page 1 when the network is available; otherwise it only
        // shows a toast.
        setupRefresh(recyclerView, new OnLoadTriggerListener() {
            @Override
            public void onRefresh() {
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    // READ_PHONE_STATE is requested before each refresh, and the request is sent
                    // whichever way the user answers; only the haspermission value differs.
                    String[] permissions = {"android.permission.READ_PHONE_STATE"};
                    checkPermissions(permissions, new OnPermissionResultListener() {
                        @Override
                        public void onPermissionResult(boolean bPermission) {
                            ParamsResult paramsResult = new ParamsResult();
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Block type 0 reads its posts with code 2008 and other types with
                            // 2009, which are the two list codes that onResponse accepts.
                            if (blockType == 0) {
                                paramsResult.code = 2008;
                                params.put("", blockId);
                            } else {
                                paramsResult.code = 2009;
                                params.put("", blockId);
                            }
                            params.put("haspermission", bPermission ? "yes" : "");
                            // A refresh always asks for page 1 of 20, so its reply replaces the
                            // adapter items in onResponse.
                            params.put("page", String.valueOf(1));
                            params.put("pageSize", String.valueOf(20));

                            paramsResult.params = params;

                            // The header request is posted on EventBus, but the post list goes
                            // through the inherited requestData.
                            requestData(paramsResult);
                        }
                    });
                } else {
                    ToastUtil.show(getActivity(), R.string.network_isnot_available);
                }
            }
        });

        // As the handler, this fragment receives the container's end-of-list calls in onLoadMore.
        loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        // The adapter reports tag clicks back through onItemTagClick.
        feedAdapter = new CommonPostAdapter(getActivity());
        feedAdapter.setItemListener(this);
        recyclerView.setAdapter(feedAdapter);

        // Only the header is requested here; this method makes no post-list request.
        requestTopFeeds();  // request top feeds data
    }

    // group info layout
    private void addInfoHeader() {
        // Inflated with a null parent and added as the list's first header; bindHeadData fills it
        // once the header reply arrives.
        View view = LayoutInflater.from(getActivity())
            .inflate(R.layout.discuz_block_info_header, null);
        headerImage = (SimpleDraweeView) view.findViewById(R.id.discuz_common_img);
        headerName = (TextView) view.findViewById(R.id.discuz_common_name);
        headerDesc = (TextView) view.findViewById(R.id.discuz_common_desc);

        postNumText = (TextView) view.findViewById(R.id.common_post_num);
        lookedNumText = (TextView) view.findViewById(R.id.common_looked_num);

        recyclerView.addHeaderView(view);
    }

    // -- begin: only when the block type is 0 --
    private void addTopHeader() {
        // The row ids run from top_one to top_fifth; bindHeadData shows or hides the matching *_ll
        // containers according to how many attachments arrived.
        topHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.discuz_block_set_top_header, null);
        topOneName = (TextView) topHeaderView.findViewById(R.id.top_one_name);
        topTwoName = (TextView) topHeaderView.findViewById(R.id.top_two_name);
        topThreeName = (TextView) topHeaderView.findViewById(R.id.top_third_name);
        topFourName = (TextView) topHeaderView.findViewById(R.id.top_fourth_name);
        topFiveName = (TextView) topHeaderView.findViewById(R.id.top_fifth_name);

        recyclerView.addHeaderView(topHeaderView);
    }
    // -- end --

    // -- begin: only when the block type is 2 --
    private void addRateHeader() {
        // All nine score views are looked up here so that bindHeadData can set or hide each score
        // on its own.
        rateHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_score_star_layout, null);

        allRateProgress = (ProgressBar) rateHeaderView.findViewById(R.id.rate_all_pb);
        deliverRateProgress = (ProgressBar) rateHeaderView.findViewById(R.id.rate_deliver_pb);
        installRateProgress = (ProgressBar) rateHeaderView.findViewById(R.id.rate_install_pb);

        allRatingBar = (RatingBar) rateHeaderView.findViewById(R.id.ratingbar_all);
        deliverRatingBar = (RatingBar) rateHeaderView.findViewById(R.id.ratingbar_deliver);
        installRatingBar = (RatingBar) rateHeaderView.findViewById(R.id.ratingbar_install);

        allRateText = (TextView) rateHeaderView.findViewById(R.id.rate_all_rtv);
        deliverRateText = (TextView) rateHeaderView.findViewById(R.id.rate_deliver_rtv);
        installRateText = (TextView) rateHeaderView.findViewById(R.id.rate_install_rtv);

        recyclerView.addHeaderView(rateHeaderView);
    }

    // bind the head data for the RecyclerView
    private void bindHeadData() {
        // blockInfo must already be set by a successful header reply; its count field is sent as
        // the feed type.
        int feedType = blockInfo.count;
        String[] permissions = {};
        // Posts a code 2015 request over EventBus that carries the feed type and the block name;
        // onResponse here handles no 2015 reply.
        checkPermissions(permissions, new OnPermissionResultListener() {
            @Override
            public void onPermissionResult(boolean bPermission) {
                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2015;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("feed_type", String.valueOf(feedType));
                params.put("current_topicname", blockInfo.subheadline);
                params.put("haspermission", bPermission ? "yes" : "");

                paramsResult.params = params;
                EventBus.getDefault().post(paramsResult);
            }
        });

        // Each field is set only when its value is non-empty, so an empty value leaves the
        // inflated layout's content in place.
        if (!TextUtils.isEmpty(blockInfo.imageUrl)) {
            headerImage.setImageURI(Uri.parse(blockInfo.imageUrl));
        }

        if (!TextUtils.isEmpty(blockInfo.subheadline)) {
            headerName.setText(blockInfo.subheadline);
        }

        // Without a description, the description view is removed from the layout and the name is
        // centred vertically to the right of the image, 10dp from it.
        if (!TextUtils.isEmpty(blockInfo.description)) {
            headerDesc.setVisibility(View.VISIBLE);
            headerDesc.setText(blockInfo.description);
        } else {
            headerDesc.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_TOP, 0);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.discuz_common_img);
            params.leftMargin = CommonUtils.dp2px(getActivity(), 10f);
            headerName.setLayoutParams(params);
        }

        if (!TextUtils.isEmpty(blockInfo.category)) {
            postNumText.setText(blockInfo.category);
        }

        if (!TextUtils.isEmpty(blockInfo.owner)) {
            lookedNumText.setText(blockInfo.owner);
        }

        LogUtil.error("", " DiscuzBlockAllFragment  >> mTopRateView : " + rateHeaderView);

        // bind and handle the top feed data
        if (blockInfo != null && blockInfo.attachments != null && !blockInfo.attachments.isEmpty()) {
            final ArrayList<ItemDetail.HouseInfo> topFeedList = blockInfo.attachments;
            int itemCount = topFeedList.size();

            // Rows are shown by count: with 3 attachments the first three rows are visible and
            // rows four and five are gone.
            topHeaderView.findViewById(R.id.top_fifth_ll).setVisibility(itemCount > 4 ? View.VISIBLE : View.GONE);
            topHeaderView.findViewById(R.id.top_fourth_ll).setVisibility(itemCount > 3 ? View.VISIBLE : View.GONE);
            topHeaderView.findViewById(R.id.top_third_ll).setVisibility(itemCount > 2 ? View.VISIBLE : View.GONE);
            topHeaderView.findViewById(R.id.top_two_ll).setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
            topHeaderView.findViewById(R.id.top_one_ll).setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);

            // the cases fall through so that every visible entry gets bound
            switch (itemCount) {
                case 0:
                    if (topHeaderView != null) {
                        topHeaderView.setVisibility(View.GONE);
                    }
                    break;
                // With five attachments control starts here and falls through cases 4 to 1,
                // binding every title and click handler; with three it enters at case 3 and binds
                // indexes 2, 1 and 0.
                case 5:
                    // Each entry is kept in a final local so that its click listener opens that
                    // entry's detail.
                    final ItemDetail.HouseInfo item5 = topFeedList.get(4);
                    topFiveName.setText(topFeedList.get(4).status);
                    topFiveName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedDetail(item5);
                        }
                    });
                case 4:
                    final ItemDetail.HouseInfo item4 = topFeedList.get(3);
                    topFourName.setText(topFeedList.get(3).status);
                    topFourName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedDetail(item4);
                        }
                    });
                case 3:
                    final ItemDetail.HouseInfo item3 = topFeedList.get(2);
                    topThreeName.setText(topFeedList.get(2).status);
                    topThreeName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedDetail(item3);
                        }
                    });
                case 2:
                    final ItemDetail.HouseInfo item2 = topFeedList.get(1);
                    topTwoName.setText(topFeedList.get(1).status);
                    topTwoName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedDetail(item2);
                        }
                    });
                case 1:
                    final ItemDetail.HouseInfo item1 = topFeedList.get(0);
                    topOneName.setText(topFeedList.get(0).status);
                    topOneName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedDetail(item1);
                        }
                    });
                    // Cases 5 to 1 all end here.
                    break;
                default:
                    break;
            }

            topHeaderView.requestFocus();  // move the focus to the header view
            recyclerView.invalidate();  // redraw the list
        } else {
            LogUtil.error("", "DiscuzBlockAllFragment  >> topHeadView....topFeedList is null");
            // Removed only if it was created, which happens for block type 0 alone.
            if (topHeaderView != null) {
                recyclerView.removeHeaderView(topHeaderView);  // remove the header view
            }
        }

        // bind the rate data
        LogUtil.error("", " DiscuzBlockAllFragment  >> mTopRateView : " + rateHeaderView);
        // The rate header exists only for block type 2, and then blockInfo must be a
        // DataBundle.ExtendedInfo for the cast below.
        if (rateHeaderView != null) {
            DataBundle.ExtendedInfo rateBundle = (DataBundle.ExtendedInfo) blockInfo;

            LogUtil.error("", "bindHeadData globalRating " + rateBundle.memo);
            // If none of the three scores is present, the whole rate header is removed; otherwise
            // each missing score hides only its own bar, stars and label.
            if (TextUtils.isEmpty(rateBundle.memo) && TextUtils.isEmpty(rateBundle.notice)
                && TextUtils.isEmpty(rateBundle.source)) {
                recyclerView.removeHeaderView(rateHeaderView);
            } else {
                if (!TextUtils.isEmpty(rateBundle.memo)) {
                    // Each score must be an integer string, or parseInt throws; a memo of "85"
                    // sets both bars to 85 and the label to "85%".
                    allRateProgress.setProgress(Integer.parseInt(rateBundle.memo));
                    allRatingBar.setProgress(Integer.parseInt(rateBundle.memo));
                    allRateText.setText(rateBundle.memo + "%");
                } else {  // hide the layout
                    allRateProgress.setVisibility(View.GONE);
                    allRatingBar.setVisibility(View.GONE);
                    allRateText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(rateBundle.notice)) {
                    deliverRateProgress.setProgress(Integer.parseInt(rateBundle.notice));
                    deliverRatingBar.setProgress(Integer.parseInt(rateBundle.notice));
                    deliverRateText.setText(rateBundle.notice + "%");
                } else {  // hide the layout
                    deliverRateProgress.setVisibility(View.GONE);
                    deliverRatingBar.setVisibility(View.GONE);
                    deliverRateText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(rateBundle.source)) {
                    installRateProgress.setProgress(Integer.parseInt(rateBundle.source));
                    installRatingBar.setProgress(Integer.parseInt(rateBundle.source));
                    installRateText.setText(rateBundle.source + "%");
                } else {  // hide the layout
                    installRateProgress.setVisibility(View.GONE);
                    installRatingBar.setVisibility(View.GONE);
                    installRateText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks for the block header, using code 2006 with threadsticky 1 for block type 0 and code
     * 2007 with type tagInfo otherwise; the request is posted on EventBus and its reply is matched
     * by code in onResponse.
     */
    private void requestTopFeeds() {
        String[] permissions = new String[]{};
        checkPermissions(permissions, new OnPermissionResultListener() {
            @Override
            public void onPermissionResult(boolean bPermission) {
                ParamsResult paramsResult = new ParamsResult();
                HashMap<String, String> params = new HashMap<String, String>();
                if (blockType == 0) {
                    paramsResult.code = 2006;
                    params.put("threadsticky", "1");
                    params.put("", blockId);
                } else {
                    paramsResult.code = 2007;
                    params.put("type", "tagInfo");
                    params.put("", blockId);
                }

                params.put("haspermission", bPermission ? "yes" : "");
                paramsResult.params = params;

                EventBus.getDefault().post(paramsResult);
            }
        });
    }

    /**
     * Builds the content view and, through initRecyclerView, the list, its headers and the first
     * header request.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.app_discuz_newest, null);
        initRecyclerView(rootView);
        return rootView;
    }

    /**
     * Fills the given request for the first post page: code 2008 or 2009 by block type, page 1 and
     * 20 per page; unlike refresh and load-more, it adds no haspermission entry.
     */
    @Override
    protected ParamsResult onPostEventData(ParamsResult paramsResult) {
        LogUtil.debug("", "onPostEventData ");

        HashMap<String, String> params = new HashMap<String, String>();

        if (blockType == 0) {
            paramsResult.code = 2008;
            params.put("", blockId);
        } else {
            paramsResult.code = 2009;
            params.put("", blockId);
        }

        params.put("page", String.valueOf(1));
        params.put("pageSize", String.valueOf(20));
        paramsResult.params = params;
        return paramsResult;
    }

    @Override
    protected void onResponse(Response2 response2) {
        // Only the header kind requestTopFeeds asks for: every block screen's header reaches this
        // fragment, and only block type 0 has the top header that a 2006 header binds.
        if (response2.code == (blockType == 0 ? 2006 : 2007)) {
            // stopLoading runs for every matched reply, whether it succeeded or failed, before the
            // status is checked.
            stopLoading();

            // Status 0 means success; any other status goes to handleError with the reply's
            // message.
            if (response2.status == 0) {
                // Stored before bindHeadData is called, because bindHeadData reads it throughout.
                blockInfo = (DataBundle.BaseInfo) response2.data;
                bindHeadData();
            } else {
                handleError(response2.status, response2.message);
            }
        } else if (response2.code == 2008 || response2.code == 2009) {
            LogUtil.error("", "DiscuzBlockAllFragment");

            stopLoading();

            if (response2.status == 0) {
                ItemDetail feedListResult = (ItemDetail) response2.data;
                // A reply with featured set is ignored: no items change and the load-more
                // container is not told that loading finished.
                if (!feedListResult.featured) {
                    // mode carries the current page and layout carries the total post count, both
                    // as decimal strings; a non-numeric value makes Integer.valueOf throw.
                    String mCurrentPage = feedListResult.mode;
                    String mTotal = feedListResult.layout;

                    currentPage = Integer.valueOf(mCurrentPage);

                    // Page 1 replaces the list, as after a refresh; any later page is appended.
                    if (currentPage == 1) {
                        feedAdapter.setItems(feedListResult.sections);
                    } else {
                        feedAdapter.appendItems(feedListResult.sections);
                    }
                    feedAdapter.notifyDataSetChanged();
                    // more pages remain while the loaded pages hold fewer entries than the total
                    boolean hasMore = currentPage * 20 < Integer.valueOf(mTotal).intValue();
                    // With 20 per page, page 2 of a total of 45 gives 40 < 45, so more pages
                    // remain; page 3 gives 60, and loading stops. The first argument flags an
                    // empty list.
                    loadMoreContainer.loadMoreFinish(feedAdapter.getItemCount() == 0, footerEnabled, hasMore, footerVisible);
                }
            } else {
                handleError(response2.status, response2.message);
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Called by the container at the end of the list; when the network is available it
        // requests page currentPage + 1.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            String[] permissions = {};
            checkPermissions(permissions, new OnPermissionResultListener() {
                @Override
                public void onPermissionResult(boolean bPermission) {
                    ParamsResult paramsResult = new ParamsResult();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("haspermission", bPermission ? "yes" : "");

                    if (blockType == 0) {
                        paramsResult.code = 2008;
                        params.put("", blockId);
                    } else {
                        paramsResult.code = 2009;
                        params.put("", blockId);
                    }

                    // If currentPage is 2, this asks for page 3; currentPage changes only when the
                    // reply arrives.
                    params.put("page", String.valueOf(currentPage + 1));
                    params.put("pageSize", String.valueOf(20));
                    paramsResult.params = params;
                    requestData(paramsResult);
                }
            });

        } else {
            // With no network, loading is finished at once with hasMore true, so the container
            // still treats further pages as available.
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
            this.loadMoreContainer.loadMoreFinish(feedAdapter.getItemCount() == 0, footerEnabled, true, footerVisible);
        }
    }

    @Override
    public void onItemClick2(View v, String json) {

    }

    /**
     * Opens the profile screen for the user id that the adapter passes with a tag click.
     */
    @Override
    public void onItemTagClick(View v, String id) {
        Intent intent = new Intent(getActivity(), OtherHomeActivity.class);  // 用户主页
        intent.putExtra("other_user_id", id);
        startActivity(intent);
    }

    /**
     * 贴子详情
     */
    private void openFeedDetail(ItemDetail.HouseInfo entryInfo) {
        // Used by the top-post header entries, while list rows build the same intent inline.
        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
        intent.putExtra("feed_id", entryInfo.subtitle);
        // The picture extra is sent only when the entry has at least one tag, and it uses the
        // first.
        if (entryInfo.tags != null && entryInfo.tags.size() > 0) {
            intent.putExtra("key_feed_pic", entryInfo.tags.get(0));
        }
        intent.putExtra("key_feed_des", entryInfo.status);
        intent.putExtra("key_from_name", entryInfo.address);
        startActivity(intent);
    }

}
