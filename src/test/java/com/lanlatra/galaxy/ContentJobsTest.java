/*
 * Drives the app's content screens end to end under Robolectric: each test starts a screen with
 * the intent the app would use, then checks views, started intents, toasts, dialogs and popups.
 * The tests rely on members inherited from StandInTest (app, server, start, waitFor,
 * runStartedServices), and the @Before method brings ApiService up before any screen sends a
 * request. Network replies arrive asynchronously, so a step that waits on one is followed by a
 * waitFor on a condition rather than an immediate assertion. Some tests repoint the base URL, stop
 * the server or drop connectivity to drive failure paths, then restore them before the next step.
 * The private helpers at the end bundle the recurring moves: logging in, picking the next started
 * intent of a class, confirming a booking and waiting for its toast, and counting items behind
 * wrapper adapters.
 */
package com.lanlatra.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.zxing.client.android.CaptureActivity;
import com.lanlatra.decoration.lib.share.ShareDialog;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.task.RequestManager;
import com.lanlatra.galaxy.common.view.FlowImageIndicator;
import com.lanlatra.galaxy.decoration.AddSiteAppraiseActivity;
import com.lanlatra.galaxy.decoration.DecorationHomeActivity;
import com.lanlatra.galaxy.decoration.DecorationSiteActivity;
import com.lanlatra.galaxy.decoration.DecorationSiteMapActivity;
import com.lanlatra.galaxy.decoration.SiteAppraiseListActivity;
import com.lanlatra.galaxy.decoration.YiQiGroupActivity;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.discount.view.ActionPreOrderActivity;
import com.lanlatra.galaxy.discount.view.PocketGiftActivity;
import com.lanlatra.galaxy.discovery.ActionCheckInActivity;
import com.lanlatra.galaxy.discovery.DecCompanyActivity;
import com.lanlatra.galaxy.discovery.DiscoveryFragment;
import com.lanlatra.galaxy.discovery.FreeActivity;
import com.lanlatra.galaxy.discovery.PackageWebActivity;
import com.lanlatra.galaxy.home.activity.PermisssionActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.activity.BigPicActivity;
import com.lanlatra.galaxy.picture.activity.PicSpecialDetailActivity;
import com.lanlatra.galaxy.picture.activity.RenderingsMitoActivity;
import com.lanlatra.galaxy.picture.bean.RenderingsMitoBean;
import com.lanlatra.galaxy.picture.rendering.SpecialTopicFragment;
import com.lanlatra.galaxy.qr.QrCodeActivity;
import com.lanlatra.galaxy.service.ApiService;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.galaxy.web.WebActivity1;
import com.lanlatra.galaxy.web.WebActivity2;
import com.lanlatra.galaxy.web.WebJS;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.stubserver.StubServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The content area's jobs against the stand-in server, each from the screen and intent the app
 * opens it with: the picture gallery, decoration sites, discovery, web pages and the QR scan.
 */
public class ContentJobsTest extends StandInTest {

    /** The launcher (IntroduceActivity) starts ApiService, which answers the screens' events. */
    @Before
    public void startApiService() throws Exception {
        // Under Robolectric, startService only records the request, so runStartedServices is
        // called right after; without it, no service would answer the screens' events.
        app.startService(new Intent(app, ApiService.class));
        runStartedServices();
    }

    @Test
    public void galleryFiltersPicturesOpensOneAndATopic() throws Exception {
        // The "from" extra set to "home" matches how the app's home screen opens the gallery.
        RenderingsMitoActivity gallery = start(RenderingsMitoActivity.class,
                new Intent(app, RenderingsMitoActivity.class).putExtra("from", "home"));
        // The topic list is on the pager's first page; its two topics come from the server before
        // anything else is checked.
        final AdapterView<?> topics = (AdapterView<?>) gallery.findViewById(R.id.fragment_renderings_list);
        waitForItems(topics, 2);
        ((ViewPager) gallery.findViewById(R.id.renderings_view_pager)).setCurrentItem(1);
        // After the pager moves to page 1, the picture grid is read and must show all five
        // pictures before any filter is picked.
        final AdapterView<?> pictures = (AdapterView<?>) gallery.findViewById(R.id.fragment_renderings_grid);
        waitForItems(pictures, 5);

        // The filters combine: the first space option cuts the five pictures to three, and the
        // first style option cuts those three to one. This single remaining picture is the one
        // whose title is checked.
        pickFilter(gallery, R.id.tv_pic_tab_space, 0);
        waitForItems(pictures, 3);
        pickFilter(gallery, R.id.tv_pic_tab_style, 0);
        waitForItems(pictures, 1);
        // item reads the bean from the wrapped adapter, because the grid's own adapter is a
        // wrapper.
        assertEquals("白色简约客厅", ((RenderingsMitoBean) item(pictures, 0)).title);

        // A null view is enough for performItemClick; the gallery then starts BigPicActivity,
        // whose intent is taken from the gallery's shadow and launched.
        pictures.performItemClick(null, 0, 0);
        final BigPicActivity big = start(BigPicActivity.class, shadowOf(gallery).getNextStartedActivity());
        assertEquals("白色简约客厅", text(big, R.id.tv_act_bigpic_title));
        big.findViewById(R.id.btn_act_bigpic_like).performClick(); // logged out: the app asks to log in first
        // The first tap on like was refused while logged out; logIn takes the LoginActivity intent
        // that tap started, and the second tap below goes through.
        logIn(next(big, LoginActivity.class));
        big.findViewById(R.id.btn_act_bigpic_like).performClick();
        // The like is confirmed on the gallery's bean, which flips liked to 1 once the server's
        // answer is handled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RenderingsMitoBean) item(pictures, 0)).liked == 1;
            }
        });
        // The like button's tag holds its liked state, and TRUE means liked.
        assertEquals(Boolean.TRUE, big.findViewById(R.id.btn_act_bigpic_like).getTag());

        big.findViewById(R.id.share).performClick();
        // The share button shows a ShareDialog as the latest popup, and its bean carries the
        // current picture's title.
        assertEquals("白色简约客厅", ((ShareDialog) shadowOf(app).getLatestPopupWindow()).getShareBean().title);
        // The first booking of this picture ends in a toast with empty text. Booking it again gets
        // the already-booked message instead.
        apply(big, R.id.btn_act_bigpic_apply);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        apply(big, R.id.btn_act_bigpic_apply);
        assertEquals("您已经报过名了，稍后会有工作人员与您联系！", ShadowToast.getTextOfLatestToast());

        ((ViewPager) gallery.findViewById(R.id.renderings_view_pager)).setCurrentItem(0);
        // Position 1 is the second topic; the detail screen opened for it lists two entries.
        topics.performItemClick(null, 1, 1);
        final PicSpecialDetailActivity topic = start(PicSpecialDetailActivity.class, shadowOf(gallery).getNextStartedActivity());
        waitForItems((AdapterView<?>) topic.findViewById(R.id.lv_act_pic_special_content), 2);
        assertEquals("现代风格三居", text(topic, R.id.tv_act_pic_special_detail_title));
        // Liking the topic is shown the same way as a picture's like, through a TRUE tag on the
        // like view.
        topic.findViewById(R.id.ll_act_pic_special_like).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(topic.findViewById(R.id.ll_act_pic_special_like).getTag());
            }
        });
        // saving a picture that the image loader holds on no disk yet ends in the failure toast; the topic stays
        topic.onResult(server.baseUrl() + "/not-loaded.jpg");
        // onMenuOpened is called directly to bring up the save menu as a dialog. Its save item is
        // then found in the latest dialog.
        topic.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_save).performClick();
        // The failed save leaves the screen open.
        assertFalse(topic.isFinishing());
    }

    @Test
    public void galleryListsEndAnOfflinePullAnUnreadableReplyAndAFullPage() throws Exception {
        RenderingsMitoActivity gallery = start(RenderingsMitoActivity.class,
                new Intent(app, RenderingsMitoActivity.class).putExtra("from", "home"));
        ListView topics = (ListView) gallery.findViewById(R.id.fragment_renderings_list);
        waitForItems(topics, 2);
        waitForItems((AdapterView<?>) gallery.findViewById(R.id.fragment_renderings_grid), 5);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept, so it can be restored once both offline pulls are
        // done.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // a pull while offline, on the topics and on the pictures, ends with the no-network view
        for (int pullId : new int[] {R.id.rotate_header_frame_frg_special_pic, R.id.rotate_header_frame_frg_xiaogu_pic}) {
            PtrFrameLayout pull = (PtrFrameLayout) gallery.findViewById(pullId);
            // autoRefresh(true, 0) starts a pull at once. Idling the main looper for 600 ms
            // outlasts the pull's minimum time on screen, so the refresh has had time to end.
            pull.autoRefresh(true, 0);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertFalse(pull.isRefreshing());
        }
        // Connectivity is restored before the retry, so the retry's request can go out.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.renderings_view_pager);
        // instantiateItem hands back the fragment already held for page 0, which gives direct
        // access to parseListResponse.
        SpecialTopicFragment topicList = (SpecialTopicFragment) pager.getAdapter().instantiateItem(pager, 0);
        // the no-network view's retry shows the spinner, and a reply it cannot read hides it
        topicList.getView().findViewById(R.id.refresh).performClick();
        // A list whose one entry is an empty object stands for a reply the fragment cannot read;
        // the spinner started by the retry must still hide.
        topicList.parseListResponse("{\"error\":0,\"data\":{\"list\":[{}]}}");
        assertFalse(topicList.getView().findViewById(R.id.rotate_loading).isShown());
        // the end of the list asks for the next page, and a full one leaves the footer ready for more
        View footer = topics.getAdapter().getView(topics.getAdapter().getCount() - 1, null, topics);
        footer.performClick();
        // Ten topics make a full page. After parsing them, the footer goes INVISIBLE, ready to
        // load more.
        JSONArray page = new JSONArray();
        for (int i = 0; i < 10; i++) {
            page.put(new JSONObject().put("", "1" + i).put("title", "专题" + i).put("url", "").put("desc", "")
                    .put("collected", "1").put("iscollect", 0));
        }
        topicList.parseListResponse(new JSONObject().put("error", 0).put("data", new JSONObject().put("list", page)).toString());
        assertEquals(View.INVISIBLE, footer.getVisibility());
    }

    @Test
    public void bigPictureSavesIntoTheStorageDirectory() throws Exception {
        // DeviceMedia is registered under the MediaStore authority, so the gallery insert that
        // follows a save has a provider to go to.
        Robolectric.setupContentProvider(UserJobsTest.DeviceMedia.class, MediaStore.AUTHORITY);
        // The picture list travels under the empty-string key, as BigPicActivity reads it. One
        // default bean is enough to open the screen.
        BigPicActivity big = start(BigPicActivity.class, new Intent(app, BigPicActivity.class)
                .putParcelableArrayListExtra("", new ArrayList<RenderingsMitoBean>(Arrays.asList(new RenderingsMitoBean()))));
        // A real file in the cache directory gives savePicToGallery something to copy.
        File picture = new File(app.getCacheDir(), "cached.png");
        assertTrue(picture.createNewFile());
        big.savePicToGallery(picture, "saved.png");
        // the directory the screen took when it was first loaded, maybe by an earlier test
        File storage = new File((String) ReflectionHelpers.getStaticField(BigPicActivity.class, "externalStorageDir"));
        // The copy keeps the name that was passed in, inside the directory BigPicActivity holds in
        // a static field.
        assertTrue(new File(storage, "saved.png").exists());

        // A picture that the image loader holds on no disk yet: the save ends in the failure toast; the screen stays.
        big.onResult(server.baseUrl() + "/not-loaded.jpg");
        big.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_save).performClick();
        // The failure toast's text is empty, and the screen does not close.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(big.isFinishing());
    }

    @Test
    public void bigPictureEndsAFailedOrUnreadablePageLoadAndAsksForAFailedPageAgain() throws Exception {
        final BigPicActivity big = start(BigPicActivity.class, new Intent(app, BigPicActivity.class)
                .putParcelableArrayListExtra("", new ArrayList<RenderingsMitoBean>(Arrays.asList(new RenderingsMitoBean()))));
        ShadowLooper.idleMainLooper(); // bound to the message service
        // Nothing listens on port 1, so the page-2 request fails.
        RequestManager.getInstance(app).setBaseUrl("http://127.0.0.1:1"); // no server there
        big.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE); // at the last picture: page 2 is asked for
        // The spinner being hidden shows that the failed load ended and did not leave the screen
        // loading.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !big.findViewById(R.id.rotate_loading).isShown();
            }
        });
        // The real server is set back, so the repeated scroll end's request can succeed.
        RequestManager.getInstance(app).setBaseUrl(server.baseUrl());
        big.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        big.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE); // page 2 again
        // an answer that lacks a picture's fields, or the list, ends the load as well
        big.parseRenderings("{\"error\":0,\"data\":{\"list\":[{}]}}");
        assertFalse(big.findViewById(R.id.rotate_loading).isShown());
        // A reply without a list is fed in after the empty-entry one; both must end the load
        // without an error.
        big.parseRenderings("{\"error\":0,\"data\":{}}");
        big.findViewById(R.id.ibtn_act_bigpic_backs).performClick();
        // Back returns key_pic_page as 2, the page asked for at the last picture. The default of 0
        // would fail the check if the extra were missing.
        assertEquals(2, shadowOf(big).getResultIntent().getIntExtra("key_pic_page", 0));
    }

    @Test
    public void decorationSitesListMapTeamTrackingAndAppraisals() throws Exception {
        // The decoration flow runs logged in, and locateInBeijing sets city id 2, so the site list
        // is Beijing's.
        logIn(new Intent(app, LoginActivity.class));
        locateInBeijing();
        DecorationHomeActivity home = openDecorationHome();
        final RecyclerView sites = (RecyclerView) home.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sites.getAdapter().getItemCount() == 4; // header, the two Beijing sites, load-more footer
            }
        });
        // a pull on the list asks again for the sites of the city (the refresh starts as 2054)
        final PtrFrameLayout pull = (PtrFrameLayout) home.findViewById(R.id.lib_api_refresh);
        // Same pull as in the gallery test, but polled in 600 ms steps until the refresh ends.
        pull.autoRefresh(true, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the pull shows for 500 ms at least
                return !pull.isRefreshing();
            }
        });
        // The count is still 4 after the refresh, so the refreshed sites replace the old ones
        // rather than being appended.
        assertEquals(4, sites.getAdapter().getItemCount());
        // The two package entries take their names from the server's reply for the package flag
        // passed in openDecorationHome.
        assertEquals("新房整装", text(home, R.id.left_layout_name));
        assertEquals("旧房翻新", text(home, R.id.right_layout_name));
        home.findViewById(R.id.look_site_playing).performClick();
        DecorationSiteMapActivity map = start(DecorationSiteMapActivity.class, next(home, DecorationSiteMapActivity.class));
        // The header reports the number of sites on the map through refresh_site_num, with 2 for
        // the two Beijing sites.
        waitForText(map, R.id.tv_show_refresh, map.getString(R.string.refresh_site_num, 2));
        // Booking before a marker is chosen is refused with a prompt toast.
        map.findViewById(R.id.join_yiqi_action).performClick();
        assertEquals("请选择您要预约的工地", ShadowToast.getTextOfLatestToast());
        // Only markers that carry an object are clicked; the others are skipped. After the loop,
        // the site panel shows the site's name and leader.
        for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            if (marker.getObject() != null) {
                map.onMarkerClick(marker);
            }
        }
        assertEquals("阳光花园3-2-101", text(map, R.id.site_name));
        assertEquals("张工长", text(map, R.id.site_leader));
        // With a site chosen, the booking succeeds.
        apply(map, R.id.join_yiqi_action);
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());

        // The team entry opens YiQiGroupActivity, whose grid lists two members.
        home.findViewById(R.id.yiqi_group_ll).performClick();
        YiQiGroupActivity team = start(YiQiGroupActivity.class, next(home, YiQiGroupActivity.class));
        waitForItems((AdapterView<?>) team.findViewById(R.id.fragment_grid_view), 2);

        // scrollToPosition lays out on the looper, so the view holder for position 2 (the second
        // site, after the header at 0) only exists after the wait.
        sites.scrollToPosition(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sites.findViewHolderForAdapterPosition(2) != null;
            }
        });
        sites.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping a site opens its detail page in WebActivity, with the site id in the URL.
        assertEquals("http://m.beijing.site.example/appgongdidetail/703", next(home, WebActivity.class).getStringExtra("key_web_url"));

        // userId is the api_uid stored by the login above. With buildingId "-1", the screen still
        // shows one site.
        DecorationSiteActivity site = start(DecorationSiteActivity.class, new Intent(app, DecorationSiteActivity.class)
                .putExtra("userId", PrefsHelper.getInstance(app).getString("api_uid", "")).putExtra("back_title", "个人中心").putExtra("buildingId", "-1"));
        waitForItems((AdapterView<?>) site.findViewById(R.id.list_view), 1);
        assertEquals("阳光花园3-2-101", text(site, R.id.title));
        // The appraise button opens the appraisal list for the site, with two appraisals and the
        // leader's name in its header.
        site.findViewById(R.id.add_appraise).performClick();
        SiteAppraiseListActivity appraisals = start(SiteAppraiseListActivity.class, next(site, SiteAppraiseListActivity.class));
        waitForItems((AdapterView<?>) appraisals.findViewById(R.id.list_view), 2);
        assertEquals("张工长", text(appraisals, R.id.leader_name));
        appraisals.findViewById(R.id.designer_appraise).performClick();
        final AddSiteAppraiseActivity add = start(AddSiteAppraiseActivity.class, next(appraisals, AddSiteAppraiseActivity.class));
        // Sending with no star chosen is refused with a prompt toast, and the screen stays open.
        add.findViewById(R.id.header_right_textview).performClick();
        assertEquals("请选择满意度", ShadowToast.getTextOfLatestToast());
        // READ_PHONE_STATE is granted before the real send, so the send is not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        add.findViewById(R.id.post_feed_star4).performClick();
        ((EditText) add.findViewById(R.id.content_et)).setText("设计方案很细致，沟通也很及时。");
        add.findViewById(R.id.header_right_textview).performClick();
        // After a successful send the screen finishes; the success toast is checked once finishing
        // is seen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("发表评价成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoveryBannersScanFreeDesignPackageAndCompany() throws Exception {
        // Nothing in the app hosts DiscoveryFragment (an orphan tab); a plain FragmentActivity does.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        final FlowImageIndicator indicator = (FlowImageIndicator) host.findViewById(R.id.indicator_uicomm_header_viewpager);
        AdapterView<?> entries = (AdapterView<?>) host.findViewById(R.id.lv_act_dis_home_list);
        // Two indicator children mean the two banners from the server are shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return indicator.getChildCount() == 2;
            }
        });
        // Position 1 is the scan entry; while logged out, it starts LoginActivity instead.
        entries.performItemClick(null, 1, 1);
        logIn(next(host, LoginActivity.class)); // logged out, scanning asks to log in; once in, the scanner opens
        // After login, the scanner is started asynchronously, so nextWhenStarted waits for it.
        nextWhenStarted(host, QrCodeActivity.class);

        // Position 4 is the free-design entry. Its web URL is built on PaymentClient's base URL.
        entries.performItemClick(null, 4, 4);
        Intent freeDesign = next(host, FreeActivity.class);
        assertEquals(PaymentClient.getBaseUrl() + "/h5/measureDesignFree/designFree.html", freeDesign.getStringExtra("key_web_url"));
        FreeActivity free = start(FreeActivity.class, freeDesign);
        apply(free, R.id.free_apply);
        assertEquals("恭喜您申请设计成功！", ShadowToast.getTextOfLatestToast());
        // The red-envelope layout opens a dialog whose pay button starts ActionPreOrderActivity,
        // carrying the goods name and sku 677.
        free.findViewById(R.id.free_red_bao_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.free_pay).performClick();
        final Intent deposit = nextWhenStarted(free, ActionPreOrderActivity.class);
        assertEquals("整装套餐设计定金", deposit.getStringExtra("goods_name"));
        assertEquals(677, deposit.getIntExtra("key_sku_id", 0));

        // The package screen gets package id 677 and the package page URL, the same as the
        // decoration home's left entry loads.
        final PackageWebActivity pack = start(PackageWebActivity.class, new Intent(app, PackageWebActivity.class)
                .putExtra(AppConstants.PrefKeys.KEY_PACKAGE_ID, 677).putExtra("key_web_url", server.baseUrl() + "/pages/package/new.html"));
        // The interest text is the count followed by num_interest, and it goes from 0 to 1 after
        // the like.
        waitForText(pack, R.id.tv_act_package_like, "0" + pack.getString(R.string.num_interest));
        pack.findViewById(R.id.tv_act_package_like).performClick();
        waitForText(pack, R.id.tv_act_package_like, "1" + pack.getString(R.string.num_interest));
        // Toasts are reset first, so waitForToast waits for the booking's toast and not an earlier
        // one.
        ShadowToast.reset();
        pack.findViewById(R.id.tv_act_package_baoming).performClick();
        waitForToast();
        assertEquals(pack.getString(R.string.sqsji_success), ShadowToast.getTextOfLatestToast());

        final DecCompanyActivity company = start(DecCompanyActivity.class, new Intent(app, DecCompanyActivity.class));
        final WebView page = (WebView) company.findViewById(R.id.web_des_company_detail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The company screen loads the company page from the server; the poll ends once
                // that URL is the WebView's last load.
                return (server.baseUrl() + "/pages/company/2.html").equals(shadowOf(page).getLastLoadedUrl());
            }
        });
        // AppJs is the name under which the screen exposes WebJS to the page. Calling it directly
        // does what the page's script would do.
        WebJS pageScript = (WebJS) shadowOf(page).getJavascriptInterface("AppJs");
        // A building id from the page opens that site's detail page in WebActivity.
        pageScript.loadBuildSiteByBuildingId("701");
        assertEquals("http://m.site.example/appgongdidetail/701", nextWhenStarted(company, WebActivity.class).getStringExtra("key_web_url"));
        // A share request from the page shows a ShareDialog whose bean takes the title from the
        // JSON's shareContent.
        pageScript.newShareUrl("{\"shareContent\":{\"title\":\"北京装修公司\",\"linkUrl\":\"" + server.baseUrl() + "/pages/company/2.html\"}}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow share = shadowOf(app).getLatestPopupWindow();
                return share instanceof ShareDialog && "北京装修公司".equals(((ShareDialog) share).getShareBean().title);
            }
        });
        // a link to another site opens outside the page that holds the bridge
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/ad.html");
        // A link to another site goes out as an intent with the link as its data. The WebView
        // stays on the company page.
        assertEquals("http://other.example/ad.html", shadowOf(company).getNextStartedActivity().getDataString());
        assertEquals(server.baseUrl() + "/pages/company/2.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void discoverySaysNoNetworkWhenItsBannersFailAndRefreshesThem() throws Exception {
        // With the server stopped, the banner request fails, and the fragment shows its no-network
        // view.
        server.stop(); // offline: the banner request fails
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        final View screen = host.findViewById(android.R.id.content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The refresh view may not be inflated yet, hence the null check before isShown.
                return screen.findViewById(R.id.refresh) != null && screen.findViewById(R.id.refresh).isShown();
            }
        });
        assertFalse(screen.findViewById(R.id.rotate_loading).isShown());
        // Port 0 lets the new server take any free port, so the base URL must be repointed to it
        // before the retry.
        server = StubServer.start(0); // back online
        RequestManager.getInstance(app).setBaseUrl(server.baseUrl());
        // Retrying loads both banners and hides the no-network view.
        screen.findViewById(R.id.refresh).performClick();
        final FlowImageIndicator indicator = (FlowImageIndicator) screen.findViewById(R.id.indicator_uicomm_header_viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return indicator.getChildCount() == 2;
            }
        });
        assertFalse(screen.findViewById(R.id.refresh).isShown());
    }

    @Test
    public void bannerIndicatorSelectsAfterTheBannersShrinkBelowTheSelection() {
        // The banner layout is inflated with no parent, so the indicator is tested alone, outside
        // any screen.
        FlowImageIndicator indicator = (FlowImageIndicator) LayoutInflater.from(app).inflate(R.layout.discovery_banner_layout, null)
                .findViewById(R.id.indicator_uicomm_header_viewpager);
        // Selection 2 of 3 is made, then the count drops to 1. Selecting 0 afterwards must not
        // fail on the old selection, and leaves one child.
        indicator.setCount(3);
        indicator.setSeletion(2);
        indicator.setCount(1); // a refresh brings back one banner
        indicator.setSeletion(0);
        assertEquals(1, indicator.getChildCount());
    }

    @Test
    public void aSiteIsBookedUnderTheNameOfAnEarlierBookingForm() throws Exception {
        logIn(new Intent(app, LoginActivity.class));
        // An empty account name makes the booking fall back to the name saved under
        // pre_order_user_name.
        PrefsHelper.getInstance(app).put("key_user_name", ""); // an account without a name
        PrefsHelper.getInstance(app).put("pre_order_user_name", "张女士"); // typed in an earlier booking form
        DecorationSiteActivity site = start(DecorationSiteActivity.class, new Intent(app, DecorationSiteActivity.class)
                .putExtra("userId", PrefsHelper.getInstance(app).getString("api_uid", "")).putExtra("buildingId", "-1"));
        waitForItems((AdapterView<?>) site.findViewById(R.id.list_view), 1);
        // The booking goes through under that saved name.
        apply(site, R.id.join_yiqi_action);
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPagesBookFromSitePackageAndActivity() throws Exception {
        locateInBeijing();
        DecorationHomeActivity home = openDecorationHome();
        waitForText(home, R.id.left_layout_name, "新房整装");
        // The left package entry opens WebActivity2 on the package page, titled with the entry's
        // name.
        home.findViewById(R.id.left_layout).performClick();
        Intent packageIntent = next(home, WebActivity2.class);
        assertEquals(server.baseUrl() + "/pages/package/new.html", packageIntent.getStringExtra("key_web_url"));
        WebActivity2 pack = start(WebActivity2.class, packageIntent);
        assertEquals("新房整装", text(pack, R.id.tv_act_fengshui_title));
        // Booking while logged out starts LoginActivity; after logging in, the booking is repeated
        // through apply.
        pack.findViewById(R.id.yuyue_lib).performClick();
        logIn(next(pack, LoginActivity.class));
        apply(pack, R.id.yuyue_lib);
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());

        // The site-tour entry opens WebActivity on the city's site page, with the city name in the
        // URL.
        home.findViewById(R.id.decoration_site_playing).performClick();
        WebActivity sites = start(WebActivity.class, next(home, WebActivity.class));
        assertEquals("http://m.beijing.site.example/appcitygongdidetail/北京", shadowOf(webView(sites)).getLastLoadedUrl());
        apply(sites, R.id.yuyue_lib);
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());
        // A second booking from the same page gets the already-booked message.
        apply(sites, R.id.yuyue_lib);
        assertEquals("您已经报过名了，稍后会有工作人员与您联系！", ShadowToast.getTextOfLatestToast());
        // a phone an earlier booking form saved and then rejected is asked for again, and the form closes on sending
        PrefsHelper.getInstance(app).put("pre_order_phone_num", "1380000");
        // The confirm dialog is followed by a form dialog, because the stored phone was rejected.
        // The form must still be showing at this point.
        sites.findViewById(R.id.yuyue_lib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.free_dialog_phone)).setText("13800000009");
        ShadowToast.reset();
        // Sending closes the form at once; the success toast arrives later, hence the reset before
        // and the wait after.
        form.findViewById(R.id.free_apply).performClick();
        assertFalse(form.isShowing());
        waitForToast();
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());

        // WebActivity1 opened with TYPE_WEB for an activity page shows its sign-up bar.
        WebActivity1 activity = start(WebActivity1.class, new Intent(app, WebActivity1.class).putExtra("type", "test")
                .putExtra(ExtraKeys.AppConfig.KEY_TYPE, ExtraKeys.AppConfig.TYPE_WEB).putExtra("key_web_url", "https://api.app.example/weekdayact/北京"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bao_ming_layout).getVisibility());
        // After the page's title is received, the sign-up button is enabled, and booking through
        // it succeeds.
        shadowOf(webView(activity)).getWebChromeClient().onReceivedTitle(webView(activity), "周末装修讲座");
        assertTrue(activity.findViewById(R.id.tv_bao_ming).isEnabled());
        apply(activity, R.id.tv_bao_ming);
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodesOpenTheirScreens() throws Exception {
        // With CAMERA already granted, PermisssionActivity goes straight on to start
        // QrCodeActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermisssionActivity permission = start(PermisssionActivity.class, new Intent(app, PermisssionActivity.class));
        Intent scan = next(permission, QrCodeActivity.class);

        // A check-in code (action 1) scanned while logged out gives a prompt toast and starts
        // LoginActivity.
        QrCodeActivity scanner = scan(scan, "{\"action\":1,\"value\":\"1\"}");
        assertEquals("请使用手机号登陆", ShadowToast.getTextOfLatestToast());
        logIn(next(scanner, LoginActivity.class));
        // Scanned again after login, the same code opens ActionCheckInActivity, whose dialog shows
        // the check-in result.
        start(ActionCheckInActivity.class, next(scan(scan, "{\"action\":1,\"value\":\"1\"}"), ActionCheckInActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog result = ShadowDialog.getLatestDialog();
                return result != null && "签到成功，欢迎参加北京家装团购会".equals(
                        ((TextView) result.findViewById(R.id.tv_show_sign_result)).getText().toString());
            }
        });
        // Checking in again is refused, and the screen stays to say so.
        ActionCheckInActivity again = start(ActionCheckInActivity.class, next(scan(scan, "{\"action\":1,\"value\":\"1\"}"), ActionCheckInActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog result = ShadowDialog.getLatestDialog();
                return result != null && "签到失败".equals(((TextView) result.findViewById(R.id.tv_show_sign_result)).getText().toString());
            }
        });
        assertFalse(again.isFinishing());

        // Action 0 opens its value as a web page.
        assertEquals(server.baseUrl() + "/pages/diary.html", next(scan(scan, "{\"action\":0,\"value\":\"" + server.baseUrl()
                + "/pages/diary.html\"}"), WebActivity.class).getStringExtra("key_web_url"));
        // Action 2 opens the pre-order screen with the code's qrCodeId. Action 3 opens the gift
        // screen with price as real_pay (a long) and the checkout id.
        Intent order = next(scan(scan, "{\"action\":2,\"value\":\"2\",\"qrCodeId\":\"QR1001\"}"), ActionPreOrderActivity.class);
        assertEquals("QR1001", order.getStringExtra("qrCodeId"));
        Intent gift = next(scan(scan, "{\"action\":3,\"value\":\"2\",\"checkoutId\":\"9001\",\"price\":\"500\",\"support_coupon\":\"1\"}"),
                PocketGiftActivity.class);
        assertEquals(500L, gift.getLongExtra("real_pay", 0));
        assertEquals("9001", gift.getStringExtra("checkout_id"));
        assertEquals("http://www.site.example/pages/groupon/1.html",
                next(scan(scan, "www.site.example/pages/groupon/1.html"), WebActivity.class).getStringExtra("key_web_url"));
        // Text that is neither JSON nor an address gives an error toast that ends with the scanned
        // text.
        scan(scan, "团购会入场券");
        assertEquals("错误的二维码信息:团购会入场券", ShadowToast.getTextOfLatestToast());
    }

    /** As the home screen's package entry opens it. */
    private DecorationHomeActivity openDecorationHome() {
        // The package type, flag 677 and web URL match what the home screen's package entry
        // passes.
        return start(DecorationHomeActivity.class, new Intent(app, DecorationHomeActivity.class).putExtra(ExtraKeys.AppConfig.KEY_TYPE,
                ExtraKeys.AppConfig.TYPE_PACKAGE).putExtra(ExtraKeys.AppConfig.KEY_FLAG, 677).putExtra("key_web_url",
                "http://www.site.example/zhengzhuang/?model=android"));
    }

    /** Logs in on the login screen the app opened (intent), as the user 13800000001 would. */
    private void logIn(Intent intent) throws Exception {
        // The intent passed in is the one the app started, so the login screen opens as it would
        // in the app.
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.edtv_act_login_common_phone_num)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edtv_act_login_common_password)).setText("galaxy123");
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        // The click only sends the request; login is done once the application reports isLogin.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GalaxyAppliaction.getInstance().isLogin();
            }
        });
    }

    /** The state CityPicker writes when the device's location fix is in Beijing. */
    private static void locateInBeijing() {
        // The local and the selected city are both set, with id 2 and Beijing's coordinates, so
        // screens that read either one see Beijing.
        GalaxyAppliaction city = GalaxyAppliaction.getInstance();
        city.setCityLocalId(2);
        city.setCityName("北京");
        city.setSelectedCityId(2);
        city.setSelectedCityName("北京");
        city.setLatitude(39.95f);
        city.setLongitude(116.47f);
    }

    /** The next screen from started for type (other intents, such as permission requests, are passed over). */
    private static Intent next(Activity from, Class<?> type) {
        // Each getNextStartedActivity call takes an intent off the queue, so any intent skipped
        // here is gone for later calls. If no intent matches, an AssertionError names the class.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private Intent nextWhenStarted(final Activity from, Class<?> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent on the queue, so next can still take it once one has been
                // started.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from, type);
    }

    private void waitForText(final Activity screen, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compared on each poll, because the text is set when the server's reply arrives.
                return expected.equals(text(screen, id));
            }
        });
    }

    private void waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any toast counts, so callers reset ShadowToast first to wait for a new one.
                return ShadowToast.shownToastCount() > 0;
            }
        });
    }

    /** Opens the scanner the app opened (intent) while its camera reads code. */
    private QrCodeActivity scan(Intent intent, String code) {
        // nextResult is static and is set before start, so the scanner reads this code when it is
        // created.
        CaptureActivity.nextResult = code;
        return start(QrCodeActivity.class, intent);
    }

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.web_detail);
    }

    private void pickFilter(Activity gallery, int tab, int position) throws Exception {
        // The tab shows its options as the latest popup window; clicking an option applies the
        // filter.
        gallery.findViewById(tab).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((AdapterView<?>) popup.findViewById(R.id.gv_act_pic_tab)).performItemClick(null, position, position);
    }

    /** Taps apply and confirms; the booking's answer comes back as a toast. */
    private void apply(Activity screen, int button) throws Exception {
        // The reset makes waitForToast wait for this booking's answer. The confirm dialog must be
        // the latest dialog when its button is clicked.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitForToast();
    }

    private void waitForItems(final AdapterView<?> list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list's adapter is a wrapper (it adds header or footer rows), so counting the
                // wrapped adapter leaves those rows out.
                return ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
            }
        });
    }

    private static Object item(AdapterView<?> list, int position) {
        // Like waitForItems, it reads the wrapped adapter, so positions ignore any header rows.
        return ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView; the text is returned as a String for equals checks.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
