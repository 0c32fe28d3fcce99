/*
 * Shows a help-center list that loads forum categories, or the forums of one category, into a
 * list, and can search posts through a built-in search bar or a configured search provider.
 * onCreate must run initViews before applyStyle and loadForums, because those two use the views
 * and adapter that initViews creates. Network replies come back through ApiCallback, are posted to
 * the UI thread and passed to showList, which refills the shared items list that the adapter
 * shows. showList also sets nextPage and searching: the scroll listener uses nextPage to decide
 * whether to load more, and the click listener uses searching to pick the next screen.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.HelpListAdapter;
import com.cyvelix.api.ApiCallback;
import com.cyvelix.api.ApiClient;
import com.cyvelix.config.AppConfig;
import com.cyvelix.config.ThemeDefaults;
import com.cyvelix.config.UserManager;
import com.cyvelix.config.callback.ConnectHandler;
import com.cyvelix.config.callback.SearchCallback;
import com.cyvelix.config.callback.SearchProvider;
import com.cyvelix.model.ForumItem;
import com.cyvelix.model.parser.FieldParser;
import com.cyvelix.model.parser.TicketFieldParser;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.ResourceHelper;
import com.cyvelix.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：HelpCenterTypeActivity.<br>
 * 类描述：帮助中心.<br>
 */
@SuppressLint("NewApi")
public class HelpCenterTypeActivity extends BaseActivity implements OnClickListener {
	/** 布局文件 */
	private final static String LAYOUT_NAME = "kf5_activity_help_center";
	/** 标题 */
	private TextView titleView;
	/** 返回按钮 */
	private ImageView returnButton;
	/** 联系客服 */
	private TextView connectUsView;
	/** 最顶部布局 */
	private RelativeLayout topLayout;
	/** 帮助中心列表 */
	private ListView listView;
	/** 适配器 */
	private HelpListAdapter adapter;
	/**
	 * Owned by this screen and shared with the adapter, so showList changes it in place and then
	 * notifies the adapter instead of replacing the list.
	 */
	private List<ForumItem> items = new ArrayList<ForumItem>();
	/** 加载对话框 */
	private LoadingView loadingView;
	/** 配置文件 */
	private AppConfig config;
	/**
	 * Index just past the last visible row, updated on every scroll and compared with items.size()
	 * to detect the end of the list.
	 */
	private int lastVisibleIndex;
	private ImageView deleteButton;
	private LinearLayout searchReminderLayout;
	private EditText searchEditText;
	/** 搜索容器*/
	private RelativeLayout searchContainer;
	/** 搜索提供者*/
	private SearchProvider searchProvider;
	/** 搜索内容布局*/
	private RelativeLayout searchContentLayout;
	/**
	 * True only while post search results are shown. Decides whether a tapped item opens the child
	 * list or the details screen.
	 */
	private boolean searching = false;
	/**
	 * Page number passed to the next load. It starts at 1 and is replaced by each successful
	 * reply's next_page value.
	 */
	private int nextPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result of 0 or less means the layout name did not resolve. Nothing else is set up then
		// and only an error is reported.
		int layout = ResourceHelper.getLayoutId(LAYOUT_NAME);
		if (layout > 0) {
			setContentView(layout);
			// 键盘弹出时调整布局大小
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// config may be null. searchProvider then stays null and the built-in search layout is
			// used.
			config = UserManager.getConfig();
			// config may be null, in which case searchProvider stays null and the built-in search
			// bar is used.
			if (null != config) {
				searchProvider = config.getSearchProvider();
			}
			initViews();
			applyStyle();
			// Runs after initViews has shown the loading view and attached the adapter, so the
			// reply has a list to fill.
			loadForums();
		} else {
			ErrorReporter.reportError(context, "名为：" + LAYOUT_NAME
					+ "的布局文件不存在!\n亲检查您的代码");
		}
	}

	private void applyStyle() {
		try {
			// Every style step sits in one try block, so any exception, for example from a view
			// that initViews did not assign, is printed and the remaining style steps are skipped.
			if (null != config) {
				if (!config.isTitleVisible()) {
					titleView.setVisibility(View.INVISIBLE);
				}
				if (config.isConnectUsVisible()) {
					if (!TextUtils.isEmpty(config.getConnectUsText())) {
						connectUsView.setText(config.getConnectUsText());
					}
				} else {
					connectUsView.setVisibility(View.INVISIBLE);
				}
			}
			if (null != theme) {
				if (theme.getBackgroundColor() != ThemeDefaults.NO_COLOR) {
					topLayout.setBackgroundColor(theme.getBackgroundColor());
				}
				if (theme.getTopHeight() > 0) {
					topLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, theme.getTopHeight()));
				}
				// Each theme value is applied only when it differs from the value tested here.
				// Otherwise the layout's own styling stays.
				if (theme.getTitleColor() != -1) {
					titleView.setTextColor(theme.getTitleColor());
				}
				if (theme.getTitleSize() != 22) {
					titleView.setTextSize(theme.getTitleSize());
				}
				// Applied only for a positive resource id that resolves to a non-null color state
				// list.
				if ((theme.getConnectUsColorRes() > 0)
						&& (null != getResources().getColorStateList(
								theme.getConnectUsColorRes()))) {
					connectUsView.setTextColor(getResources()
							.getColorStateList(theme.getConnectUsColorRes()));
				}
				if (theme.getConnectUsSize() != 20) {
					connectUsView.setTextSize(theme.getConnectUsSize());
				}
				if (theme.getConnectUsBackgroundRes() != 0) {
					connectUsView.setBackgroundResource(theme.getConnectUsBackgroundRes());
				}
				if (theme.getReturnImageRes() != 0) {
					returnButton.setImageResource(theme.getReturnImageRes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Finds views by name through ResourceHelper. A name that resolves to id 0 is reported and
	 * stops the setup nested under it. In the built-in search branch a missing id returns early,
	 * so the list, title and adapter are never set up.
	 */
	private void initViews() {
		int searchId = ResourceHelper.getViewId("kf5_search_layout_container");
		if (searchId == 0) {
			ErrorReporter.reportMissingView(context, LAYOUT_NAME, "kf5_search_layout_container", "RelativeLayout");
		} else {
			searchContainer = (RelativeLayout) findViewById(searchId);
			// Clears the container first so that exactly one search UI, from the provider or the
			// built-in layout, ends up inside it.
			searchContainer.removeAllViews();
			if (null != searchProvider) {
				searchProvider.attach(context, new SearchCallback() {

					@Override
					public void onSearch(String key) {
						searchPosts(key);
					}

					@Override
					public void onAttach(View attachedView, EditText attachedET) {
						searchContainer.addView(attachedView);
						searchEditText = attachedET;
					}
				});
			} else {
				searchContainer.setBackgroundColor(getResources().getColor(
						ResourceHelper.getColorId("kf5_user_search_bg")));

				int padding = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("kf5_dimen_8dp"));
				searchContainer.setPadding(padding, padding, padding, padding);
				View searchLayout = getLayoutInflater().inflate(
						ResourceHelper.getLayoutId("kf5_help_center_search_layout"),
						null, false);
				searchContainer.addView(searchLayout);
				// 点击开始搜索
				int reminderId = ResourceHelper.getViewId("kf5_serch_reminder_layout");
				if (reminderId == 0) {
					ErrorReporter.reportMissingView(context, LAYOUT_NAME,
							"kf5_serch_reminder_layout", "LinearLayout");
					return;
				} else {
					searchReminderLayout = (LinearLayout) findViewById(reminderId);
					searchReminderLayout.setOnClickListener(this);
				}
				int layoutId = ResourceHelper.getViewId("kf5_search_layout_content");
				if (layoutId == 0) {
					ErrorReporter.reportMissingView(context, LAYOUT_NAME,
							"kf5_search_layout_content", "RelativeLayout");
					return;
				} else {
					searchContentLayout = (RelativeLayout) findViewById(layoutId);
				}
				int editId = ResourceHelper.getViewId("kf5_search_content_edittext");
				if (editId == 0) {
					ErrorReporter.reportMissingView(context, LAYOUT_NAME,
							"kf5_search_content_edittext", "EditText");
					return;
				} else {
					searchEditText = (EditText) findViewById(editId);
					// 设置回车事件监听
					searchEditText.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// The listener does not check the key action, so both the down and the
							// up event of Enter reach here. The first clears the text, so the
							// second finds it empty and does nothing.
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								if (!TextUtils.isEmpty(searchEditText.getText())) {
									if (!TextUtils.isEmpty(searchEditText
											.getText().toString().trim())) {
										// 隐藏系统键盘
										ErrorReporter.hideKeyboard(context,
												searchEditText);
										String str = searchEditText.getText()
												.toString().trim();
										// Collapses the search bar back to its reminder row before
										// searching, the reverse of what onClick does when the
										// reminder is tapped.
										searchReminderLayout
												.setVisibility(View.VISIBLE);
										searchContentLayout
												.setVisibility(View.GONE);
										searchPosts(str);// 发起搜索
										searchEditText.setText("");// 清空搜索栏
									}
								}
							}
							// Returning false leaves the key event unconsumed, so the EditText
							// still handles it normally.
							return false;
						}
					});
				}

				// 删除搜索内容
				int deleteId = ResourceHelper.getViewId("kf5_img_delete_content");
				if (deleteId == 0) {
					ErrorReporter.reportMissingView(context, LAYOUT_NAME,
							"kf5_img_delete_content", "ImageView");
					return;
				} else {
					deleteButton = (ImageView) findViewById(deleteId);
					deleteButton.setOnClickListener(this);
				}

			}

			int listId = ResourceHelper.getViewId("kf5_help_center_listview");
			if (listId == 0) {
				ErrorReporter.reportMissingView(context, LAYOUT_NAME,
						"kf5_help_center_listview", "ListView");
			} else {
				listView = (ListView) findViewById(listId);
				listView.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						ErrorReporter
								.hideKeyboard(context, searchEditText);
						// Loads more only when scrolling stops with the last item visible. For
						// example, with 100 items, first row 93 and 7 rows visible,
						// lastVisibleIndex is 100, so if nextPage is 2 then page 2 is requested
						// through loadForums. This happens even when the items on screen are
						// search results.
						if ((lastVisibleIndex == items.size())
								&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
							// No load happens for the NO_VALUE sentinel or for 1, the initial
							// value.
							if (nextPage == TicketFieldParser.NO_VALUE) {
								// 没有数据
							} else if (nextPage == 1) {
								// 首页
							} else {
								// 数据没加载完
								loadForums();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// With 7 rows visible from row 3, this gives 3 + 7 = 10, which counts
						// as the end of a list holding 10 items.
						lastVisibleIndex = firstVisibleItem + visibleItemCount;
					}
				});

				// 联系客服
				int connectId = ResourceHelper.getViewId("kf5_help_center_connect_us");
				if (connectId == 0) {
					ErrorReporter.reportMissingView(context, LAYOUT_NAME,
							"kf5_help_center_connect_us", "TextView");
				} else {
					connectUsView = (TextView) findViewById(connectId);
					if (null != connectUsView) {
						connectUsView.setOnClickListener(this);
					}

					// 返回按钮
					int returnId = ResourceHelper.getViewId("kf5_return_img");
					if (returnId == 0) {
						ErrorReporter.reportMissingView(context, LAYOUT_NAME,
								"kf5_return_img", "ImageView");
					} else {
						returnButton = (ImageView) findViewById(returnId);
						returnButton.setOnClickListener(this);

						// 标题
						int titleId = ResourceHelper.getViewId("kf5_title");
						if (titleId == 0) {
							ErrorReporter.reportMissingView(context, LAYOUT_NAME,
									"kf5_title", "TextView");
						} else {
							titleView = (TextView) findViewById(titleId);

							int topId = ResourceHelper.getViewId("kf5_help_center_top_layout");
							if (topId == 0) {
								ErrorReporter.reportMissingView(context, LAYOUT_NAME,
										"kf5_help_center_top_layout",
										"RelativeLayout");
							} else {
								topLayout = (RelativeLayout) findViewById(topId);

								// A title passed in the intent takes precedence, then the
								// configured title, then the default text.
								if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
									titleView.setText(getIntent()
											.getStringExtra("title"));
								} else {
									if ((null == config) || (TextUtils.isEmpty(config.getTitle()))) {
										titleView.setText("文档分类");
									} else {
										titleView.setText(config.getTitle());
									}
								}
								// The loading view stays up until a load callback calls
								// hideLoading.
								showLoading("正在加载...");

								adapter = new HelpListAdapter(items, context, config);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the loading view, requests posts matching the keywords, and on success hands the reply
	 * to showList under the posts key, which sets searching to true. A failure only hides the
	 * loading view and leaves the list as it was.
	 */
	private void searchPosts(String keywords) {
		showLoading("正在加载...");
		ApiClient.getInstance(context).searchPosts(context, keywords,
				new ApiCallback() {

					@Override
					public void onSuccess(final String result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoading();
								showList(result, "posts");
							}
						});
					}

					@Override
					public void onFailure(String error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
							}
						});
					}
				});
	}

	private void loadForums() {
		// Without an id extra, categories are loaded for page nextPage. With one, the forums of
		// that category are loaded. Both paths give the reply to showList under the forums key.
		if (TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
			ApiClient.getInstance(context).loadCategories(context, nextPage,
					100, new ApiCallback() {

						@Override
						public void onSuccess(final String result) {
							runOnUiThread(new Runnable() {
								public void run() {
									hideLoading();
									showList(result, "forums");
								}
							});

						}

						public void onFailure(String error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading();
								}
							});

						}
					});
		} else {
			ApiClient.getInstance(context).loadForumsByCategory(context, getIntent().getStringExtra("id"), nextPage, 100,
					new ApiCallback() {
						@Override
						public void onSuccess(final String result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading();
									showList(result, "forums");
								}
							});

						}

						@Override
						public void onFailure(String error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading();
								}
							});

						}
					});
		}

	}

	/**
	 * key names the JSON array to read: posts or forums. A reply containing error shows its
	 * message in a dialog and changes nothing. Otherwise the items are replaced, not appended, so
	 * each loaded page supersedes the previous contents.
	 */
	private void showList(String result, String key) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("error")) {
				showDialog("温馨提示", object.getString("message"), "确定", null);
				return;
			} else {
				// A missing key throws JSONException, which is swallowed, so items, nextPage and
				// searching all keep their old values and the adapter is not notified.
				JSONArray array = object.getJSONArray(key);

				items.clear();
				if (null != array) {
					items.addAll(FieldParser.getInstance().parseList(
							array.toString()));
				}
				nextPage = TicketFieldParser.getInt(object, "next_page");
				// Item clicks open the details screen only while search results are shown.
				searching = "posts".equals(key);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}

	/**
	 * Passes the tapped item's id and title under the same extra keys that this screen reads in
	 * loadForums and initViews.
	 */
	private class ItemClickListener implements OnItemClickListener {
		public ItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1,
				int position, long arg3) {
			Intent intent = new Intent();
			ForumItem item = adapter.getItem(position);
			intent.putExtra("id", item.getId());
			intent.putExtra("title", item.getTitle());
			if (!searching) {
				intent.setClass(context, HelpCenterTypeChildActivity.class);
			} else {
				intent.setClass(context, HelpCenterTypeDetailsActivity.class);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// Compares view identity against the stored views. In the provider branch the reminder and
		// delete views stay null, so their branches never match.
		if (view == returnButton) {// 返回
			this.finish();
		} else if (view == connectUsView) {// 联系客服
			Intent intent = new Intent();
			// A configured ConnectHandler replaces the default feedback screen. With no config or
			// no handler, LookFeedBackActivity is opened.
			if (null != config) {
				ConnectHandler handler = config.getConnectHandler();
				if (null != handler) {
					handler.connect(context);
				} else {
					intent.setClass(context, LookFeedBackActivity.class);
					startActivity(intent);
				}
			} else {
				intent.setClass(context, LookFeedBackActivity.class);
				startActivity(intent);
			}
		} else if (view == searchReminderLayout) {
			// Swaps the reminder row for the editable search bar, then focuses it and shows the
			// keyboard. The Enter listener later swaps them back.
			searchReminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
			ErrorReporter.showKeyboard(context, searchEditText);
		} else if (view == deleteButton) {
			searchEditText.setText("");
		}

	}
}
