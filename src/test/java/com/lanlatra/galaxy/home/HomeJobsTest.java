/*
 * End-to-end Robolectric tests of the Home tab screens against the server set up by StandInTest,
 * using that base class's app, server, start, logIn, waitFor and visibleTexts. Each test starts a
 * screen with an intent and clicks its views. It follows navigation by taking the next started
 * intent from the activity's shadow and starting that screen in turn. Results that depend on
 * server replies are not there at once, so such checks are Callables handed to waitFor. toast()
 * checks the shown toasts and legacy() reads the server's own state over HTTP.
 */
package com.lanlatra.galaxy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.StandInTest;
import com.lanlatra.galaxy.common.adapter.BannerPagerAdapter2;
import com.lanlatra.galaxy.common.db.GalaxyDbHelper;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.home.activity.CategoryActivity;
import com.lanlatra.galaxy.home.activity.DesignMeasuerActivity;
import com.lanlatra.galaxy.home.activity.HomeFengShuiActivity;
import com.lanlatra.galaxy.home.activity.HomeGroupPurchaseActivity;
import com.lanlatra.galaxy.home.activity.HomeInspectionActivity;
import com.lanlatra.galaxy.home.activity.HomeSchoolActivity;
import com.lanlatra.galaxy.home.activity.HomeSupervisionActivity;
import com.lanlatra.galaxy.home.activity.InventoryActivity;
import com.lanlatra.galaxy.home.activity.MerchantDetailActivity;
import com.lanlatra.galaxy.home.activity.MyBudgetActivity;
import com.lanlatra.galaxy.home.activity.MyBudgetSmartLayoutActivity;
import com.lanlatra.galaxy.home.activity.NearbyMerchantActivity;
import com.lanlatra.galaxy.home.activity.OtherBudgetActivity;
import com.lanlatra.galaxy.home.activity.OtherBudgetInfoActivity;
import com.lanlatra.galaxy.home.activity.PermisssionActivity;
import com.lanlatra.galaxy.home.activity.PostsDetailActivity;
import com.lanlatra.galaxy.home.activity.SchoolDetailActivity;
import com.lanlatra.galaxy.home.activity.SetHouseInfoActivity;
import com.lanlatra.galaxy.home.activity.SetStageActivity;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.lanlatra.galaxy.home.bean.BudgetItem;
import com.lanlatra.galaxy.home.bean.MerchantItem;
import com.lanlatra.galaxy.introduce.MainActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.qr.QrCodeActivity;
import com.lanlatra.galaxy.service.ApiService;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.api.forum.HouseSearchResult;
import com.ttdevs.wheel.widget.TuneWheel;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Home tab's jobs against the stand-in server, each screen opened with the intent its opener
 * builds.
 */
public class HomeJobsTest extends StandInTest {

    @Test
    public void homeTabShowsBannersAndAMixedFeedAndOpensItsScreens() throws Exception {
        // the user has allowed the feed's and the scanner's permissions; the splash screen started ApiService
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Robolectric.buildService(ApiService.class).create();
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView feed = (ListView) main.findViewById(R.id.pinned_list_view);
        final ViewPager banners = (ViewPager) main.findViewById(R.id.home_banner_pager);
        // Waits for both the 17 feed rows and a banner adapter before reading either.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feed.getCount() == 17 && banners.getAdapter() != null;
            }
        });
        assertEquals(3, ((BannerPagerAdapter2) banners.getAdapter()).getBannerCount());
        // Rows 1, 7 and 15 carry sortOrder 3, 1 and 2, so the feed holds rows of all three values;
        // row 7 is clicked below to open its article.
        HouseSearchResult.SearchItem thread = (HouseSearchResult.SearchItem) feed.getItemAtPosition(1);
        HouseSearchResult.SearchItem article = (HouseSearchResult.SearchItem) feed.getItemAtPosition(7);
        assertEquals(3, thread.sortOrder);
        assertEquals(1, article.sortOrder);
        assertEquals(2, ((HouseSearchResult.SearchItem) feed.getItemAtPosition(15)).sortOrder);

        // following an author while logged out asks for the login first
        feed.getAdapter().getView(1, null, feed).findViewById(R.id.tv_home_item_feed_detail_add_attention).performClick();
        // getView builds a fresh row for position 1 so that its follow button can be clicked
        // outside the list; with nobody logged in, the click starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(feed).performItemClick(7);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The article row passes its sortLabel as the news_id extra.
        assertEquals(article.sortLabel, detail.getStringExtra("news_id"));
        GridView features = (GridView) main.findViewById(R.id.home_feture_grid);
        // Feature grid position 2 opens the school list and position 4 the materials screen,
        // tagged "xianjing"; that intent is reused below to start CategoryActivity.
        shadowOf(features).performItemClick(2);
        assertEquals(HomeSchoolActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(features).performItemClick(4);
        Intent materials = shadowOf(main).getNextStartedActivity();
        assertEquals("xianjing", materials.getStringExtra("TAG"));
        // 建材家居 lists its categories, titles and blocks; a block opens with its threads
        final CategoryActivity categories = start(CategoryActivity.class, materials);
        final RecyclerView rows = (RecyclerView) categories.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The six texts must appear in exactly this order; position 1, 瓷砖, is clicked
                // next, and its intent starts the block screen.
                return visibleTexts(rows).equals(Arrays.asList("地面墙面", "瓷砖", "马可波罗瓷砖", "圣象地板", "家居风格", "北欧"));
            }
        });
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        final DiscuzBlockActivity block = start(DiscuzBlockActivity.class, shadowOf(categories).getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the block shows this thread title anywhere in its window.
                return visibleTexts(block.getWindow().getDecorView()).contains("选瓷砖踩过的坑");
            }
        });

        main.findViewById(R.id.home_title_scan_layout).performClick();
        // The scan button goes through PermisssionActivity; CAMERA was granted at the start, and
        // the screen forwards to QrCodeActivity and finishes itself.
        PermisssionActivity scan = start(PermisssionActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(QrCodeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void schoolListsAStagesCoursesAndTheArticleTakesACommentAndACollect() throws Exception {
        // The login supplies the session token that the collect check below queries with.
        logIn("13800000001", "galaxy123");
        HomeSchoolActivity school = start(HomeSchoolActivity.class, new Intent().putExtra("back_title", "首页"));
        final ListView courses = (ListView) school.findViewById(R.id.school_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return courses.getCount() == 5;
            }
        });
        // Course row 2 opens its article with news_id "2", whose comments and collects are checked
        // on the server at the end.
        shadowOf(courses).performItemClick(2);
        Intent opened = shadowOf(school).getNextStartedActivity();
        assertEquals("2", opened.getStringExtra("news_id"));
        // its detail, comment list and collect replies are never shown: their success test compares with a
        // blank literal (NOTES "server"), so the screen closes on the detail reply; commenting and collecting
        // still reach the store
        final SchoolDetailActivity article = start(SchoolDetailActivity.class, opened);

        // Sending before any text is entered gives the failure toast.
        article.findViewById(R.id.btn_article_sure_send).performClick();
        waitFor(toast("评论不成功，请稍后重试"));
        ((EditText) article.findViewById(R.id.edit_article_input_comment)).setText("按空间列清单很有用");
        article.findViewById(R.id.btn_article_sure_send).performClick();
        // The bottom counter shows 1 after the one successful comment.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) article.findViewById(R.id.tv_bottom_comment)).getText().toString());
            }
        });
        article.findViewById(R.id.collect_action).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The collect shows up only on the server: this session's type 1 collect list
                // reaches a total of 2.
                return legacy("/CollectsApi.php?action=collectListAuth&type=1&sessionToken=" + app.getSessionCode())
                        .getJSONObject("data").getInt("total") == 2;
            }
        });
        // The article's comment total is a string in this reply, hence getString; it is 3 after
        // this test's comment.
        assertEquals("3", legacy("/newsApi.php?action=commentList&dataId=2").getJSONObject("data").getString("total"));
    }

    @Test
    public void myBudgetFromTheServerIsEditedSyncedAndOthersBudgetsOpen() throws Exception {
        // This account has a budget on the server, which fills the table with 4 rows, the third
        // being 主材 with 2 items.
        logIn("13800000002", "decor2016");
        final MyBudgetActivity mine = start(MyBudgetActivity.class, new Intent());
        final ListView table = (ListView) mine.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getCount() == 4;
            }
        });
        BudgetGroup materials = (BudgetGroup) table.getItemAtPosition(2);
        assertEquals("主材", materials.name);
        assertEquals(2, materials.items.size());

        mine.findViewById(R.id.add_budget_for_budget).performClick();
        Intent add = shadowOf(mine).getNextStartedActivity();
        // The add intent is checked by resolving it through the package manager, which finds
        // InventoryActivity whether or not the intent names its class.
        assertEquals(InventoryActivity.class.getName(), app.getPackageManager().resolveActivity(add, 0).activityInfo.name);
        InventoryActivity inventory = start(InventoryActivity.class, add);
        ((EditText) inventory.findViewById(R.id.inventory_name)).setText("窗帘"); // no price yet
        inventory.findViewById(R.id.inventory_info_save_btn).performClick();
        // Saving with a name but no unit price is refused at once with a toast, so no waitFor is
        // needed.
        assertEquals("请输入单价", ShadowToast.getTextOfLatestToast());
        ((EditText) inventory.findViewById(R.id.inventory_unit_price)).setText("300");
        ((EditText) inventory.findViewById(R.id.inventory_number)).setText("2");
        inventory.findViewById(R.id.inventory_info_save_btn).performClick();
        // Price 300 and number 2 save the item into 主材, which then holds 3 items.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((BudgetGroup) table.getItemAtPosition(2)).items.size() == 3;
            }
        });
        mine.findViewById(R.id.header_right_textview).performClick();
        // The header's right button syncs the edited table to the server.
        waitFor(toast("预算信息同步成功！"));

        // The list of other users' budgets shows two entries; the first opens with budget_other_id
        // "b-li".
        OtherBudgetActivity others = start(OtherBudgetActivity.class, new Intent().putExtra("back_title", ""));
        final ListView list = (ListView) others.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        shadowOf(list).performItemClick(0);
        Intent info = shadowOf(others).getNextStartedActivity();
        assertEquals("b-li", info.getStringExtra("budget_other_id"));
        start(OtherBudgetInfoActivity.class, info);
        // the synced budget as the server now has it
        final OtherBudgetInfoActivity synced = start(OtherBudgetInfoActivity.class,
                new Intent().putExtra("budget_other_id", PreferenceHelper.getInstance().getString2("key_session_budget", "")));
        // The session id saved for this user's budget opens it as the server now holds it, and the
        // wait lasts until its purchase line starts with "3(件)".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) synced.findViewById(R.id.budget_purchase)).getText().toString().startsWith("3(件)");
            }
        });
    }

    @Test
    public void aSeventhPriceDigitIsCutAndTheTotalUsesTheCutPrice() throws Exception {
        // There is no login and no wait here: the price field and the total update as the text
        // changes.
        InventoryActivity inventory = start(InventoryActivity.class, new Intent());
        ((EditText) inventory.findViewById(R.id.inventory_number)).setText("3");
        ((EditText) inventory.findViewById(R.id.inventory_unit_price)).setText("1234567");
        // The field keeps six digits, so 1234567 becomes 123456, and the total is 123456 × 3 =
        // 370368.
        assertEquals("123456", ((EditText) inventory.findViewById(R.id.inventory_unit_price)).getText().toString());
        assertEquals("合计:￥370368", ((TextView) inventory.findViewById(R.id.inventory_info_total)).getText().toString());
        // a decimal price, as the save path stores it
        ((EditText) inventory.findViewById(R.id.inventory_unit_price)).setText("12.5");
        // 12.5 × 3 = 37.5, with the decimal kept in the total.
        assertEquals("合计:￥37.5", ((TextView) inventory.findViewById(R.id.inventory_info_total)).getText().toString());
    }

    @Test
    public void anEmptyBudgetTableStopsLoading() throws Exception {
        // With no login, the table stays empty, and the loading spinner must still end up hidden.
        final MyBudgetActivity mine = start(MyBudgetActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View loading = mine.findViewById(R.id.rotate_loading);
                return loading != null && !loading.isShown();
            }
        });
    }

    @Test
    public void houseInfoAndStageFromTheSmartLayoutMakeABudget() throws Exception {
        // Stored first so that the end of the test can check the flow keeps it at 12.5.
        PreferenceHelper.getInstance().putValue("key_house_budget", 12.5f); // a budget saved earlier
        MyBudgetSmartLayoutActivity smart = start(MyBudgetSmartLayoutActivity.class, new Intent());
        ((ViewPager) smart.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Moving the pager to page 1 asks for the house info with request code 10000.
        ShadowActivity.IntentForResult askHouse = shadowOf(smart).getNextStartedActivityForResult();
        assertEquals(10000, askHouse.requestCode);
        SetHouseInfoActivity house = start(SetHouseInfoActivity.class, askHouse.intent);
        // Between the next clicks, a 200-pixel drag of the area wheel sets the area later read
        // back as 120; the fourth next asks for the stage.
        house.findViewById(R.id.next_btn).performClick();
        drag((TuneWheel) house.findViewById(R.id.collect_area_info_wheel), 200);
        house.findViewById(R.id.next_btn).performClick();
        house.findViewById(R.id.next_btn).performClick();
        house.findViewById(R.id.next_btn).performClick();
        ShadowActivity.IntentForResult askStage = shadowOf(house).getNextStartedActivityForResult();

        // back from the stage screen leaves the house info open
        SetStageActivity changedMind = start(SetStageActivity.class, askStage.intent);
        changedMind.findViewById(R.id.pre_btn).performClick();
        // The result code the stage screen set on going back is handed to the house screen, which
        // must stay open.
        shadowOf(house).receiveResult(askStage.intent, shadowOf(changedMind).getResultCode(), null);
        assertFalse(house.isFinishing());

        final SetStageActivity stage = start(SetStageActivity.class, askStage.intent);
        final ListView stages = (ListView) stage.findViewById(R.id.my_process_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stages.getCount() == 22; // the stages are read from the database off the main thread
            }
        });
        // Picking the child row at position 5 is saved as stage 6, as checked below.
        stages.getAdapter().getView(5, null, stages).findViewById(R.id.my_process_child_name).performClick();
        stage.findViewById(R.id.finish_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stage.isFinishing();
            }
        });
        // Finishing returns result 200, and handing that back finishes the house screen.
        assertEquals(200, shadowOf(stage).getResultCode());
        shadowOf(house).receiveResult(askStage.intent, 200, null);
        assertTrue(house.isFinishing());
        assertEquals(6, PreferenceHelper.getInstance().getInt2("key_stage", 0));
        assertEquals(120f, PreferenceHelper.getInstance().getFloat2("key_house_area", 0f), 0f);
        assertEquals(12.5f, PreferenceHelper.getInstance().getFloat2("key_house_budget", 0f), 0f);
        // The budget built from this house info and stage has 4 items, and item 2 has num 72.
        assertEquals(4, BudgetItem.countItems(app));
        assertEquals(72, BudgetItem.loadItem(app, 2).num);
    }

    @Test
    public void theBudgetStaysWhenTheAppIsUpdatedFromDatabaseVersion8() {
        // Sets up a database as version 8 left it: one item row with only id, tab id and num, then
        // the version stamped to 8 and the helper closed.
        SQLiteDatabase old = GalaxyDbHelper.getInstance(app).getWritableDatabase();
        ContentValues item = new ContentValues();
        item.put("bi_id", 7);
        item.put("bi_tab_id", 1);
        item.put("bi_num", 3);
        old.insert("tb_budget_item", null, item);
        old.setVersion(8);
        GalaxyDbHelper.getInstance(app).close();

        // Reopening lets SQLiteOpenHelper see the stored version 8 and run the helper's upgrade;
        // the row's num must survive it.
        GalaxyDbHelper.getInstance(app).getWritableDatabase();
        assertEquals(3, BudgetItem.loadItem(app, 7).num);
    }

    @Test
    public void nearbyMerchantsByCityAndCategoryAndAMerchantsDetail() throws Exception {
        final NearbyMerchantActivity nearby = start(NearbyMerchantActivity.class, new Intent());
        // The header's right button opens the city popup, and picking its first city loads 4
        // merchants.
        nearby.findViewById(R.id.header_right_textview).performClick();
        shadowOf((ListView) popup().findViewById(R.id.lv_pop_city)).performItemClick(0);
        final ListView shops = (ListView) nearby.findViewById(R.id.nearby_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shops.getCount() == 4;
            }
        });
        // a merchant without a page of its own opens nothing
        assertEquals("科勒卫浴", ((MerchantItem) shops.getItemAtPosition(2)).title);
        // getNextStartedActivity returns null when nothing was started.
        shadowOf(shops).performItemClick(2);
        assertEquals(null, shadowOf(nearby).getNextStartedActivity());
        // The title opens the category popup; its first sub-category narrows the list to 2
        // merchants, and the first of them opens its page in WebActivity.
        nearby.findViewById(R.id.header_middle_title).performClick();
        shadowOf((ListView) popup().findViewById(R.id.lv_act_nearby_catgoyy_sub_title)).performItemClick(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shops.getCount() == 2;
            }
        });
        shadowOf(shops).performItemClick(0);
        Intent page = shadowOf(nearby).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the server's base URL plus the shop path.
        assertEquals(server.baseUrl() + "/pages/shop/1.html", page.getStringExtra("key_web_url"));

        final MerchantDetailActivity shop = start(MerchantDetailActivity.class, new Intent().putExtra("id1", "1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "圣象地板朝阳店".equals(((TextView) shop.findViewById(R.id.tv_act_merchant_name)).getText().toString());
            }
        });
        // Merchant 1 shows two dots, one per picture.
        assertEquals(2, ((LinearLayout) shop.findViewById(R.id.ll_act_merchant_dot)).getChildCount());
        // a merchant without pictures still shows, with no dots
        final MerchantDetailActivity bare = start(MerchantDetailActivity.class, new Intent().putExtra("id1", "4"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "科勒卫浴".equals(((TextView) bare.findViewById(R.id.tv_act_merchant_name)).getText().toString());
            }
        });
        assertEquals(0, ((LinearLayout) bare.findViewById(R.id.ll_act_merchant_dot)).getChildCount());
        // An unknown id, 99, ends with the no_data toast.
        start(MerchantDetailActivity.class, new Intent().putExtra("id1", "99"));
        waitFor(toast(app.getString(R.string.no_data)));
    }

    @Test
    public void signUpsForGroupPurchaseInspectionAndSupervisionAndTheFreeServicePages() throws Exception {
        // Sign-ups need a logged-in session; the expired-session case below swaps it out and back.
        logIn("13800000001", "galaxy123");
        final HomeGroupPurchaseActivity groupBuy = start(HomeGroupPurchaseActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the group buy's detail URL, which shows its reply has arrived, before
                // signing up.
                return (server.baseUrl() + "/pages/groupon/1.html").equals(groupBuy.detailUrl);
            }
        });
        groupBuy.findViewById(R.id.btn_act_group_purchase_baoming).performClick();
        waitFor(toast("报名成功"));
        groupBuy.findViewById(R.id.btn_act_group_purchase_baoming).performClick(); // signing up twice
        waitFor(toast("您已经报过名了，稍后会有工作人员与您联系！"));
        // with an expired session the sign-up ends and the spinner goes away
        String session = app.getSessionCode();
        // The real session is kept and restored after the spinner check so that the later sign-ups
        // run logged in.
        app.setSessionCode("expired");
        groupBuy.findViewById(R.id.btn_act_group_purchase_baoming).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !groupBuy.findViewById(R.id.rotate_loading).isShown();
            }
        });
        app.setSessionCode(session);

        HomeInspectionActivity inspection = start(HomeInspectionActivity.class, new Intent());
        inspection.findViewById(R.id.tv_act_inspection_baoming).performClick();
        waitFor(toast(app.getString(R.string.sqsji_success)));
        // both free services sign up as type 677, so the second counts as a repeat
        HomeSupervisionActivity supervision = start(HomeSupervisionActivity.class, new Intent());
        // Clears the toasts shown so far, because the group buy already showed the same repeat
        // text and would satisfy the wait at once.
        ShadowToast.reset();
        supervision.findViewById(R.id.tv_act_supervision_baoming).performClick();
        waitFor(toast("您已经报过名了，稍后会有工作人员与您联系！"));

        HomeFengShuiActivity fengShui = start(HomeFengShuiActivity.class, new Intent().putExtra("TAG", "fengshui"));
        final ListView articles = (ListView) fengShui.findViewById(R.id.fengshui_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter has at least two entries and the row at 1 is filled
                // before clicking it; that row opens news_id "7".
                return articles.getAdapter().getCount() >= 2 && articles.getItemAtPosition(1) != null;
            }
        });
        shadowOf(articles).performItemClick(1);
        assertEquals("7", shadowOf(fengShui).getNextStartedActivity().getStringExtra("news_id"));

        DesignMeasuerActivity design = start(DesignMeasuerActivity.class, new Intent());
        assertEquals(2, ((ViewPager) design.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void postDetailCollectsReportsAndDeletesTheOwnPost() throws Exception {
        logIn("13800000001", "galaxy123");
        // Opens the thread page of post 1 with its title and a name as extras.
        PostsDetailActivity post = start(PostsDetailActivity.class, new Intent().putExtra("news_id", 1)
                .putExtra("key_url", server.baseUrl() + "/pages/thread/1.html").putExtra("detail_title", "装修日记")
                .putExtra("key_name", "李明"));
        post.findViewById(R.id.collection_detail).performClick();
        // The popup's view is kept and reused, so all the later clicks go to the same action
        // buttons.
        View actions = popup();
        actions.findViewById(R.id.favorite_post).performClick();
        waitFor(toast("收藏成功"));
        actions.findViewById(R.id.report_post).performClick();
        waitFor(toast("举报成功，我们会尽快处理"));
        actions.findViewById(R.id.group_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Deleting the post empties this session's type 2 collect list on the server.
                return legacy("/CollectsApi.php?action=collectListAuth&type=2&sessionToken=" + app.getSessionCode())
                        .getJSONObject("data").getInt("total") == 0;
            }
        });
        // the post is gone, so collecting it again is refused
        actions.findViewById(R.id.favorite_post).performClick();
        waitFor(toast("收藏的内容不存在"));
    }

    /** Whether a toast with text was shown (replies to one screen may come in any order). */
    private static Callable<Boolean> toast(final String text) {
        // ShadowToast.showedToast looks through every toast since the last reset, not only the
        // latest one.
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    private View popup() {
        // Returns the content view of the popup window opened most recently in the app.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** A reply of the legacy API, read as the app's screens read it. */
    private JSONObject legacy(String pathAndQuery) throws Exception {
        // Reads the server directly over HTTP, outside the app.
        InputStream in = new URL(server.baseUrl() + pathAndQuery).openStream();
        try {
            // The \A delimiter makes Scanner return the whole body as one token; the stream is
            // closed in finally even if parsing throws.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }

    private static void drag(View wheel, int pixels) {
        // All three events share one timestamp from SystemClock, and the move goes left by pixels
        // from x 500 at a fixed y of 10.
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500 - pixels, 10, 0));
        // The up event ends the gesture where the move left it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500 - pixels, 10, 0));
    }
}
