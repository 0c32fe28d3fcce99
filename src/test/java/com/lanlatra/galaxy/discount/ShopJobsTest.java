/*
 * Drives the shop's screens end to end under Robolectric. Each test opens an activity with the
 * intent the app would build and clicks its views. It then follows whatever activity was started
 * next through next, which checks the class and starts it with that same intent, so its extras
 * arrive intact. Server answers come back asynchronously through ApiService, so checks on loaded
 * data are Callable conditions handed to waitFor rather than immediate reads. Tests that need an
 * account call logIn first. Activity results are passed between screens by hand with
 * receiveResult, and process-wide settings such as the OSS endpoint and the proxy properties are
 * restored in finally blocks.
 */
package com.lanlatra.galaxy.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.StandInTest;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.model.CouponBrief;
import com.lanlatra.galaxy.discount.model.CouponLimit;
import com.lanlatra.galaxy.discount.model.CouponRule;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.view.*;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.qr.QrCodeActivity;
import com.lanlatra.galaxy.service.ApiService;
import com.lanlatra.galaxy.service.OssUploadManager;
import com.lanlatra.galaxy.wxapi.WXPayEntryActivity;
import com.lanlatra.umwidget.adapter.LocalImageAdapter;
import com.lanlatra.umwidget.imagepicker.helper.ImagePickActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop's jobs against the stand-in server: browsing, ordering, the cashier (which never gets
 * paid there), my orders and my building site, each screen opened the way the app opens it.
 */
public class ShopJobsTest extends StandInTest {

    /** The launcher (IntroduceActivity) starts ApiService, which answers the screens' EventBus requests. */
    @Before
    public void startApiService() throws Exception {
        app.startService(new Intent(app, ApiService.class));
        // Under Robolectric, startService only records the intent, and runStartedServices is what
        // brings the service up. It must run before any screen posts a request, or no request gets
        // an answer.
        runStartedServices();
    }

    @Test
    public void flashSaleListsProductsAndOpensTheirDetail() throws Exception {
        DisCountActivity list = start(DisCountActivity.class, new Intent());
        final AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.list_view);
        // The list fills once the server answers, so the test waits until it holds three non-null
        // items before reading any row.
        waitFor(count(rows, 3));
        assertEquals("全屋定制衣柜套餐", ((TextView) rows.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
        // Fewer than ten products make one page: the footer ends the list with the screen's text.
        assertEquals("更多内容，敬请期待", text(list, in.srain.cube.R.id.cube_views_load_more_default_footer_text_view));
        // The same list is also hosted in DiscountFragment, inside a plain FragmentActivity.
        // commitNow attaches it synchronously, so its view exists when the wait below starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscountFragment()).commitNow();
        waitFor(count((AdapterView<?>) host.findViewById(R.id.list_view), 3));

        // Positions passed to performItemClick include header rows, while count skips null items.
        // Position 1 is the row whose product id the next screen must receive as 1001.
        rows.performItemClick(null, 1, 0);
        // The detail screen is started from the exact intent the list built, so the community_id
        // extra checked next is the list's own.
        final DisDetailActivity detail = next(list, DisDetailActivity.class);
        assertEquals(1001L, detail.getIntent().getLongExtra("community_id", 0));
        final AdapterView<?> images = (AdapterView<?>) detail.findViewById(R.id.lv_act_dis_detail_show);
        // The product's images load by a separate answer, hence a wait for two rows before reading
        // the title.
        waitFor(count(images, 2));
        assertEquals("全屋定制衣柜套餐", text(detail, R.id.item_title));
        // Booking a measurement needs a login: the app opens the login screen instead.
        detail.findViewById(R.id.ll_act_dis_detail_pre_measure).performClick();
        // No login happened in this test, so next fails unless the started screen is
        // LoginActivity.
        next(detail, LoginActivity.class);
    }

    @Test
    public void productDetailRetryAfterAnOfflinePullShowsTheProductAgain() throws Exception {
        final DisDetailActivity detail = start(DisDetailActivity.class, new Intent().putExtra("community_id", 1001L));
        waitFor(textIs(detail, R.id.item_title, "全屋定制衣柜套餐"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A pull while offline shows the no-network view; its retry, back online, refreshes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((PtrFrameLayout) detail.findViewById(R.id.rotate_header_act_order_mgr)).autoRefresh(true, 0);
        // Advances 600 ms of scheduled main-looper time, so the refresh started by autoRefresh
        // runs and finds no active network.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        final View retry = detail.findViewById(R.id.refresh);
        // isShown is true only if the view and all its ancestors are visible, so this proves the
        // no-network view is on screen.
        assertTrue(retry.isShown());
        // Going back online must come before the click, or the retry would find no network again
        // and stay shown.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        // The retry view hides only after the reload succeeds, so its disappearing is the proof of
        // the refresh.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !retry.isShown();
            }
        });
    }

    @Test
    public void selfOrderCatalogueShowsBrandsTheirAppraisalsAndShops() throws Exception {
        AddOrderActivity catalogue = start(AddOrderActivity.class, new Intent().putExtra("back_title", ""));
        final ViewPager tabs = (ViewPager) catalogue.findViewById(R.id.pager_sliding_viewpager);
        // The pager has no adapter until the catalogue answer arrives. Four tabs means every
        // category is in.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getAdapter() != null && tabs.getAdapter().getCount() == 4;
            }
        });
        AdapterView<?> brands = (AdapterView<?>) catalogue.findViewById(R.id.fragment_grid_view);
        // The brand grid is read without a separate wait, because the tabs wait above already
        // required the catalogue to be loaded.
        assertEquals(3, brands.getCount());
        brands.performItemClick(null, 1, 0);
        final BlockProductDetailActivity brand = next(catalogue, BlockProductDetailActivity.class);
        // Name and description are read at once, while the shop count below needs a wait, so the
        // count comes from a later answer.
        assertEquals("马可波罗瓷砖", text(brand, R.id.product_name));
        assertEquals("满万减千", text(brand, R.id.product_desc));
        waitFor(textIs(brand, R.id.product_near_num, "（3个商家）"));
        ((ViewPager) brand.findViewById(R.id.pager_sliding_viewpager)).setCurrentItem(2);
        // Page 2 holds the appraisal fragment, which is created only after the pager moves there.
        // The condition stays false until that fragment has a view, and then checks its first
        // author name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment page : brand.getSupportFragmentManager().getFragments()) {
                    if (page instanceof ProductOrderAppraiseFragment && page.getView() != null) {
                        TextView author = (TextView) page.getView().findViewById(R.id.name);
                        return author != null && "王芳".equals(author.getText().toString());
                    }
                }
                return false;
            }
        });
        // Ordering needs a login: the app opens the login screen instead.
        brand.findViewById(R.id.sure_order).performClick();
        // No login yet, so ordering leads to the login screen.
        next(brand, LoginActivity.class);

        brand.findViewById(R.id.product_look_more).performClick();
        MerchantListActivity shops = next(brand, MerchantListActivity.class);
        final RecyclerView shopRows = (RecyclerView) shops.findViewById(R.id.id_recycler_view);
        // A RecyclerView's children are only its laid-out rows. The condition counts those that
        // have a merchant name, so it waits for three shops on screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int rows = 0;
                for (int i = 0; i < shopRows.getChildCount(); i++) {
                    rows += shopRows.getChildAt(i).findViewById(R.id.merchant_name) != null ? 1 : 0;
                }
                return rows == 3;
            }
        });
    }

    @Test
    public void preOrderTakesTheContactAndPaysByWeChatWhichIsMissing() throws Exception {
        logIn();
        final DisDetailActivity detail = start(DisDetailActivity.class,
                new Intent().putExtra("community_id", 1001L).putExtra("end_time", 7));
        waitFor(textIs(detail, R.id.item_title, "全屋定制衣柜套餐"));
        detail.findViewById(R.id.ll_act_dis_detail_pre_measure).performClick();
        PreOrderActivity order = next(detail, PreOrderActivity.class);
        // The test host has no WeChat app, and the payment label carries the install hint shown
        // here.
        assertEquals("微信支付(请安装最新版本的微信微信APP)", text(order, R.id.tv_act_pre_order_pay_way));

        order.findViewById(R.id.tv_act_pre_order_service).performClick();
        // peek leaves the intent queued, so next can still take it. The peeked intent is kept as
        // the request that receiveResult needs later.
        Intent input = shadowOf(order).peekNextStartedActivity();
        InPutUserInforActivity contact = next(order, InPutUserInforActivity.class);
        type(contact, R.id.edit_act_input_user_name, "李先生");
        // A seven-digit phone number is refused with a toast, and the screen stays open.
        type(contact, R.id.edit_act_input_user_phone_num, "1380000");
        type(contact, R.id.edit_act_input_detail_adress, "北京市朝阳区阳光花园3-2-101");
        contact.findViewById(R.id.btn_act_input_user_info_sure).performClick();
        assertEquals("你输入的手机号格式不正确，请重新填写", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
        type(contact, R.id.edit_act_input_user_phone_num, "13800000001");
        contact.findViewById(R.id.btn_act_input_user_info_sure).performClick();
        // With an eleven-digit number the screen finishes, leaving its result for the order
        // screen.
        assertTrue(contact.isFinishing());
        // Robolectric does not route results between activities, so the contact screen's code and
        // data are delivered to the order screen by hand.
        shadowOf(order).receiveResult(input, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
        // The chosen contact shows as name and phone joined by a space.
        assertEquals("李先生 13800000001", text(order, R.id.tv_act_pre_order_service));

        order.findViewById(R.id.btn_act_pre_order_sure_and_pay).performClick();
        // The order screen stores the new checkout id in preferences once the server accepts the
        // booking. A non-empty value means the order and its payment were created.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceHelper.getInstance().getString2("pre_checkout_id", "").isEmpty();
            }
        });
        // The order and its booking payment exist; WeChat is not there to pay it.
        assertFalse(order.findViewById(R.id.btn_act_pre_order_sure_and_pay).isEnabled());
        // With no WeChat app to pay, the confirm button stays disabled and the screen stays open.
        assertFalse(order.isFinishing());
    }

    @Test
    public void selfAndScannedOrdersGoToTheCashier() throws Exception {
        logIn();
        AddOrderActivity catalogue = start(AddOrderActivity.class, new Intent().putExtra("back_title", ""));
        final ViewPager tabs = (ViewPager) catalogue.findViewById(R.id.pager_sliding_viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the adapter's arrival is awaited here; this test does not depend on the tab
                // count.
                return tabs.getAdapter() != null;
            }
        });
        ((AdapterView<?>) catalogue.findViewById(R.id.fragment_grid_view)).performItemClick(null, 0, 0);
        final BlockProductDetailActivity brand = next(catalogue, BlockProductDetailActivity.class);
        brand.findViewById(R.id.sure_order).performClick();
        // The order screen starts only after a server answer, so the wait runs until some activity
        // is queued.
        waitFor(started(brand));
        ActionPreOrderActivity order = next(brand, ActionPreOrderActivity.class);
        assertEquals("实木复合地板铺装", text(order, R.id.tv_act_pre_order_goods_name));
        order.findViewById(R.id.tv_act_pre_order_plus_num).performClick();
        type(order, R.id.pay_edit, "100");
        order.findViewById(R.id.pay_send).performClick();
        // An amount of 100 is refused, since the screen asks for more than 200.
        assertEquals("请输入大于200的金额", ShadowToast.getTextOfLatestToast());
        type(order, R.id.pay_edit, "300");
        order.findViewById(R.id.pay_send).performClick();
        order.findViewById(R.id.btn_act_pre_order_sure_and_pay).performClick();
        waitFor(started(order));
        // get, unlike peek, takes the intent off the queue, which leaves room for later screens'
        // intents.
        Intent cashier = shadowOf(order).getNextStartedActivity();
        assertEquals(CounterActivity.class.getName(), cashier.getComponent().getClassName());
        // Amounts travel in fen: the 300 typed above reaches the cashier as 300 × 100 = 30000.
        assertEquals(30000L, cashier.getLongExtra("real_pay", 0));
        // A non-empty checkout id shows the checkout was created before the cashier opened.
        assertFalse(cashier.getStringExtra("checkout_id").isEmpty());

        // The scanner is started with a scan result already in its intent. Action 2 with value
        // 1001 leads to a pre-order for that product.
        QrCodeActivity scanner = start(QrCodeActivity.class, new Intent().putExtra("SCAN_RESULT",
                "{\"action\":2,\"value\":\"1001\",\"qrCodeId\":\"QR1001\"}"));
        ActionPreOrderActivity scanned = next(scanner, ActionPreOrderActivity.class);
        waitFor(textIs(scanned, R.id.tv_act_pre_order_goods_name, "全屋定制衣柜套餐"));
        assertEquals("￥5.00 全款", text(scanned, R.id.tv_act_pre_order_plus_num));
        scanned.findViewById(R.id.btn_act_pre_order_sure_and_pay).performClick();
        waitFor(started(scanned));
        // The ￥5.00 full price shown above reaches the cashier as 500 fen.
        assertEquals(500L, shadowOf(scanned).getNextStartedActivity().getLongExtra("real_pay", 0));

        InputTextActivity search = start(InputTextActivity.class, new Intent());
        type(search, R.id.et_goods_name, "地板");
        // Typing filters the product list through a server answer, so the test waits for the
        // single match.
        waitFor(count((AdapterView<?>) search.findViewById(R.id.lv_input_production), 1));
        ((AdapterView<?>) search.findViewById(R.id.lv_input_production)).performItemClick(null, 0, 0);
        // Picking a match finishes the search with result code 21 and the product name under
        // key_name.
        assertEquals(21, shadowOf(search).getResultCode());
        assertEquals("实木复合地板铺装", shadowOf(search).getResultIntent().getStringExtra("key_name"));
    }

    @Test
    public void cashierChannelsAllLeaveTheOrderUnpaid() throws Exception {
        logIn();
        OrderDetailActivity detail = openOrder();
        detail.findViewById(R.id.action_pay).performClick();
        final CounterActivity counter = next(detail, CounterActivity.class);
        // The amount shown is ￥93.00 for order 5001.
        assertEquals("￥93.00", text(counter, R.id.money_real_pay));
        // The cashier asks the stand-in for the contract's checkout while it shows its loading view.
        waitFor(new Callable<Boolean>() {
            // The condition also accepts the case where the loading view is not found at all. It
            // turns true once the view is no longer shown.
            public Boolean call() {
                View loading = counter.findViewById(R.id.rotate_loading);
                return loading != null && !loading.isShown();
            }
        });

        // WeChat is not installed: the cashier says so.
        counter.findViewById(R.id.wx_view).performClick();
        counter.findViewById(R.id.pay_confirm_view).performClick();
        assertEquals("请确认微信版本是否支持支付功能", ShadowToast.getTextOfLatestToast());

        // Alipay's stand-in answers unpaid: the cashier is ready to pay again.
        counter.findViewById(R.id.aliyun_view).performClick();
        counter.findViewById(R.id.pay_confirm_view).performClick();
        // The confirm button is disabled while the Alipay request is pending. It is enabled again
        // only when the unpaid answer returns, which the wait below relies on.
        assertFalse(counter.findViewById(R.id.pay_confirm_view).isEnabled());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return counter.findViewById(R.id.pay_confirm_view).isEnabled();
            }
        });
        assertEquals("支付宝确认支付", text(counter, R.id.pay_confirm_view));

        // WeChat's own answer (cancelled) comes back through WXPayEntryActivity: WeChat is offered again.
        start(WXPayEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        // The cancelled answer reaches the cashier through the app rather than directly, so the
        // label change is awaited.
        waitFor(textIs(counter, R.id.pay_confirm_view, "微信确认支付"));

        // 兜礼 (the user's card is a 兜礼 one): no code, or one the 兜礼 account did not send, pays nothing.
        counter.findViewById(R.id.integral_view).performClick();
        counter.findViewById(R.id.pay_confirm_view).performClick();
        final PocketGiftActivity gift = next(counter, PocketGiftActivity.class);
        gift.findViewById(R.id.pocket_pay_confirm).performClick();
        // Confirming with no code is refused at once, without a server call.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(gift, R.id.pocket_gift_code_content, "000000");
        gift.findViewById(R.id.pocket_pay_confirm).performClick();
        // A typed code is checked by the server, hence the wait for its refusal.
        waitFor(toastIs("请先获取兜礼验证码"));
        assertFalse(gift.isFinishing());
        QrCodeActivity scanner = start(QrCodeActivity.class, new Intent().putExtra("SCAN_RESULT",
                "{\"action\":3,\"value\":\"1001\",\"checkoutId\":\"9001\",\"price\":\"500\",\"support_coupon\":\"1\"}"));
        PocketGiftActivity coupon = next(scanner, PocketGiftActivity.class);
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.pocket_coupon_container).getVisibility());
        // A price that is not a whole number of fen is refused with the code shown, not a crash.
        start(QrCodeActivity.class, new Intent().putExtra("SCAN_RESULT", "{\"action\":3,\"price\":\"5.00\"}"));
        // Only the start of the toast is compared, because the rest of it carries the scanned
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误的二维码信息"));

        // POS: the QR code is drawn; PayIntentService asks the stand-in 11 times, 2 s apart, then gives up.
        counter.findViewById(R.id.pos_view).performClick();
        ZxingActivity qr = next(counter, ZxingActivity.class);
        // A non-null drawable shows the QR image was drawn from the payment data.
        assertNotNull(((ImageView) qr.findViewById(R.id.zxing_code)).getDrawable());
        // The POS screen starts PayIntentService, and it runs only when started services are run.
        runStartedServices();
        // Eleven polls two seconds apart can outlast one waitFor. Each timeout is caught, and the
        // loop waits again until the toast appears. Timeouts at tries 0, 1 and 2 pass the check,
        // and a fourth timeout, at tries 3, fails the test.
        for (int tries = 0; !"支付未完成".equals(ShadowToast.getTextOfLatestToast()); tries++) {
            try {
                waitFor(toastIs("支付未完成"));
            } catch (AssertionError slow) {
                assertTrue(tries < 3);
            }
        }
        // After giving up, the cashier offers POS payment again.
        assertEquals("POS机确认支付", text(counter, R.id.pay_confirm_view));

        final OrderDetailActivity again = openOrder();
        // Reopening order 5001 still shows the pay action, because none of the channels paid it.
        assertEquals(View.VISIBLE, again.findViewById(R.id.action_pay).getVisibility());
    }

    @Test
    public void cashierSaysWhyAnOrderHasNoContractToPay() throws Exception {
        logIn();
        // Order 5002 is given as a string extra here, and the cashier answers that the contract
        // amount is not yet settled.
        start(CounterActivity.class, new Intent().putExtra("order_id", "5002"));
        waitFor(toastIs("合同款尚未确定"));
    }

    @Test
    public void myOrdersTakeARemarkShowTheContractAndCancel() throws Exception {
        logIn();
        MyOrderListActivity orders = start(MyOrderListActivity.class, new Intent().putExtra("back_title", "个人中心"));
        final AdapterView<?> all = (AdapterView<?>) orders.findViewById(R.id.list_view);
        waitFor(count(all, 2));
        // Adapter positions include any header rows, while the count above skips null items, so
        // position 2 is an order row.
        all.performItemClick(null, 2, 0);
        final OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        waitFor(textIs(detail, R.id.server_user, "李明 13800000001"));

        detail.findViewById(R.id.header_right_textview).performClick();
        final OrderAddRemarkActivity remark = next(detail, OrderAddRemarkActivity.class);
        type(remark, R.id.add_remark_et, "周末上门");
        remark.findViewById(R.id.remark_confirm).performClick();
        // The remark screen finishes only after the server stores the remark.
        waitFor(finished(remark));

        detail.findViewById(R.id.look_contract).performClick();
        ContractDetailActivity contract = next(detail, ContractDetailActivity.class);
        waitFor(textIs(contract, R.id.tv_act_contract_detail_contract_detail, "柜体颜色：暖白"));
        assertEquals("￥93.00", text(contract, R.id.tv_act_contract_detail_money));
        // The contract carries exactly one picture.
        assertEquals(1, ((AdapterView<?>) contract.findViewById(R.id.gv_act_contract_pic)).getCount());

        detail.findViewById(R.id.action_cancel).performClick();
        final OrderCancelActivity cancel = next(detail, OrderCancelActivity.class);
        cancel.findViewById(R.id.lib_api_right).performClick();
        // Confirming with no reason chosen is refused.
        assertEquals("请选择取消订单的原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) cancel.findViewById(R.id.order_cancel_reason_fifth)).setChecked(true);
        cancel.findViewById(R.id.lib_api_right).performClick();
        // The fifth reason needs typed text, so choosing it alone is refused with a different
        // toast.
        assertEquals("请输入取消订单的原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) cancel.findViewById(R.id.order_cancel_reason_second)).setChecked(true);
        cancel.findViewById(R.id.lib_api_right).performClick();
        // The second reason passes, and the cancel still waits for the confirm in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(finished(cancel));

        final OrderDetailActivity reopened = openOrder();
        assertEquals("订单已取消", text(reopened, R.id.action_only_canel));
        final AdapterView<?> records = (AdapterView<?>) reopened.findViewById(R.id.list_view);
        boolean remarked = false;
        for (int i = 0; i < records.getCount(); i++) {
            Object row = records.getItemAtPosition(i);
            // Remarks appear in the order's record list as CouponBrief rows whose briefCode is the
            // remark text. Any one match is enough.
            remarked |= row instanceof CouponBrief && "周末上门".equals(((CouponBrief) row).briefCode);
        }
        assertTrue(remarked);
    }

    @Test
    public void orderDetailShowsPaymentsALaterLoadBrings() throws Exception {
        logIn();
        // Order 5002 has no payments: its first load takes the payment section out of the list.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", 5002L)
                .putExtra("order_source_type", 2));
        waitFor(textIs(detail, R.id.order_code_view, "5002"));
        // Builds by hand the detail a later load would bring, with a limit type of 170 and one
        // payment item, and hands it straight to the screen.
        DiscountDetail reload = new DiscountDetail();
        reload.limit = new CouponLimit();
        reload.limit.limitType = 170;
        reload.items = new ArrayList<>(Collections.singletonList(new CouponRule()));
        detail.showOrderDetail(reload);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((AdapterView<?>) detail.findViewById(R.id.list_view)).getAdapter();
        boolean shown = false;
        // Payment rows sit in list headers, so each header view is checked for the payment list.
        for (int i = 0; i < rows.getHeadersCount(); i++) {
            shown |= rows.getView(i, null, null).findViewById(R.id.order_pay_item_list) != null;
        }
        assertTrue(shown);
    }

    @Test
    public void mySiteTakesAFollowUpAndDeletesATrack() throws Exception {
        logIn();
        MySiteActivity site = start(MySiteActivity.class, new Intent());
        final AdapterView<?> tracks = (AdapterView<?>) site.findViewById(R.id.list_view);
        // The seeded site starts with one track.
        waitFor(count(tracks, 1));
        site.findViewById(R.id.add_tracker).performClick();
        final SiteAddFollowActivity follow = next(site, SiteAddFollowActivity.class);
        follow.headerRightTv.performClick();
        // Posting with no text is refused with a toast.
        waitFor(toastIs("请填写跟进内容"));
        type(follow, R.id.follow_desc_input, "瓷砖进场");
        follow.headerRightTv.performClick();
        waitFor(finished(follow));

        // A fresh screen is opened so the list is loaded again from the server and includes the
        // new follow-up.
        MySiteActivity back = start(MySiteActivity.class, new Intent());
        final AdapterView<?> both = (AdapterView<?>) back.findViewById(R.id.list_view);
        waitFor(count(both, 2));
        // The foreman's track (the older one), which the owner of the site may delete.
        both.getAdapter().getView(1, null, both).findViewById(R.id.site_shigong_delete).performClick();
        // Deleting asks for confirmation, and only action_yes sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_yes).performClick();
        waitFor(toastIs("删除跟进成功"));
        // The list reloads after the delete and is back to one track.
        waitFor(count(both, 1));
    }

    @Test
    public void siteFollowUpReportsAFailedPictureUploadAndPostsWithout() throws Exception {
        logIn();
        SiteAddFollowActivity follow = start(SiteAddFollowActivity.class, new Intent());
        // A small temporary .jpg file serves as the picture to upload.
        File picture = File.createTempFile("site", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        // The storage cannot be reached: the upload goes through a proxy port nobody listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String endpoint = OssUploadManager.endpoint;
        // The old endpoint is kept above and restored in finally, so later tests use the usual
        // endpoint.
        OssUploadManager.endpoint = server.ossEndpoint();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the proxy on the closed port, every HTTP connection is refused, so the upload fails
        // quickly.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            follow.uploadImages(Collections.singletonList(picture.getPath()));
            // The failure toast names the path that failed.
            waitFor(toastIs("图片:" + picture.getPath() + " 上传失败"));
        } finally {
            OssUploadManager.endpoint = endpoint;
            // Clearing the proxy properties matters because they are process-wide and would break
            // every later HTTP call.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        type(follow, R.id.follow_desc_input, "瓷砖进场");
        follow.headerRightTv.performClick();
        // The follow-up posts without the failed picture and the screen finishes.
        waitFor(finished(follow));
    }

    @Test
    public void siteFollowUpPostsWithAPictureFromTheAlbum() throws Exception {
        logIn();
        // The test server now takes the app's HTTP traffic, so the upload to its OSS endpoint is
        // answered.
        server.useAsHttpProxy();
        String endpoint = OssUploadManager.endpoint;
        OssUploadManager.endpoint = server.ossEndpoint();
        try {
            SiteAddFollowActivity follow = start(SiteAddFollowActivity.class, new Intent());
            AdapterView<?> grid = (AdapterView<?>) follow.findViewById(R.id.comm_prev_images_gv);
            grid.performItemClick(null, 0, 0); // the add tile, then 图库
            // second_tv in the source dialog is the album choice, which starts ImagePickActivity
            // for a result.
            ShadowDialog.getLatestDialog().findViewById(R.id.second_tv).performClick();
            // The album is started from the intent the follow-up screen asked to start for a
            // result, so its extras match.
            ImagePickActivity album = start(ImagePickActivity.class, shadowOf(follow).peekNextStartedActivityForResult().intent);
            final File picture = File.createTempFile("site", ".jpg");
            Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
            // The album in turn asks another screen for a picture. The test answers it with
            // RESULT_OK and the temporary file's Uri.
            shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
            // The album's own result is delivered back to the follow-up screen together with the
            // original request intent.
            shadowOf(follow).receiveResult(shadowOf(follow).getNextStartedActivityForResult().intent, shadowOf(album).getResultCode(),
                    shadowOf(album).getResultIntent());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the upload starts two seconds after the pick
            final LocalImageAdapter pictures = (LocalImageAdapter) grid.getAdapter();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Before the upload, a picture's tag may be null, and String.valueOf turns it
                    // into "null". So only a finished upload, whose tag is a URL, starts with
                    // http.
                    return String.valueOf(pictures.getImageTags().get(picture.getPath())).startsWith("http");
                }
            });
            type(follow, R.id.follow_desc_input, "瓷砖进场");
            follow.headerRightTv.performClick();
            waitFor(finished(follow));
        } finally {
            // The endpoint goes back even if the test fails.
            OssUploadManager.endpoint = endpoint;
        }
    }

    @Test
    public void groupBuyFairListsBrandsAndSignsUpOnce() throws Exception {
        logIn();
        final YiQiGroupActionActivity fair = start(YiQiGroupActionActivity.class, new Intent().putExtra("key_web_url", ""));
        // The fair's address fills once its details load.
        waitFor(textIs(fair, R.id.address, "北京国际展览中心"));
        AdapterView<?> brands = (AdapterView<?>) fair.findViewById(R.id.fragment_grid_view);
        assertEquals(2, brands.getCount());
        brands.performItemClick(null, 0, 0);
        // Brands cannot be bought from the fair screen, and a click only shows this hint.
        assertEquals("此商品可在团购会当天在首页的自助补单里下单购买，享受最低折扣", ShadowToast.getTextOfLatestToast());
        fair.findViewById(R.id.join_yiqi_action).performClick();
        waitFor(toastIs("报名成功"));
        fair.findViewById(R.id.join_yiqi_action).performClick();
        // A second sign-up is refused by the server with the already-signed-up message.
        waitFor(toastIs("您已经报过名了，稍后会有工作人员与您联系！"));
    }

    // ---- helpers

    /** Logs in as the seed user 李明 through the login screen, as a user does. */
    private void logIn() throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edtv_act_login_common_phone_num, "13800000001");
        type(login, R.id.edtv_act_login_common_password, "galaxy123");
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        // Login succeeds only after the server answers, and the screen then finishes.
        waitFor(finished(login));
        // The application's own login state must be set too, since later screens read it.
        assertTrue(app.isLogin());
    }

    /** Order 5001 (待付款, with a contract) as my order list opens it. */
    private OrderDetailActivity openOrder() throws Exception {
        // The extras match those the order list passes for order 5001.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", 5001L)
                .putExtra("order_source_type", 1).putExtra("order_sku_title", "全屋定制衣柜套餐"));
        waitFor(textIs(detail, R.id.order_code_view, "5001"));
        return detail;
    }

    /** WeChat's answer to a pay request, sent to the app the way WeChat sends it (its SDK's message). */
    private Intent weChatAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, including errCode, into the bundle that WeChat's
        // SDK reads back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // send starts the target activity through the context and returns true when it did.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric queues that start instead of running it, so the intent is taken from the
        // application's queue and handed back for the test to start.
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is taken off the queue. If nothing was started it is null, and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Starting from the same intent keeps every extra and the data the previous screen set.
        return start(type, intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> textIs(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The text is read afresh on each call, so a later load can satisfy the condition.
                return text.equals(text(activity, id));
            }
        };
    }

    /** rows items in the list, its headers and footers left out. */
    private static Callable<Boolean> count(final AdapterView<?> list, final int rows) {
        return new Callable<Boolean>() {
            public Boolean call() {
                int items = 0;
                // A header or footer view added without data yields a null item and is skipped.
                // For example, one header plus three rows gives getCount 4 and counts as 3.
                for (int i = 0; i < list.getCount(); i++) {
                    items += list.getItemAtPosition(i) != null ? 1 : 0;
                }
                return items == rows;
            }
        };
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast followed by another one
                // no longer satisfies the condition.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> started(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so next or getNextStartedActivity can still take
                // it afterward.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        };
    }
}
