/*
 * Tests the paid flows reached from the home tabs. VipActivity's paywall loads its prices from the
 * backend started before each test. Its pay button opens SelectWay2PayActivity for result with
 * request code 1000, and that sheet records an order on the backend and calls Alipay. Without the
 * PaidPayTask shadow nothing is paid, so orders keep a null payTime. With it, the sheet finishes
 * with KEY_ORDER_ID and the caller opens the page for the order type. Consent is given before
 * every test, and prices, discounts and pay ways are checked through the bundles passed between
 * screens and the orders the server recorded.
 */
package com.yq.retrive.ui.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import com.alipay.sdk.app.PayTask;
import com.yq.pay.paymode.SelectWay2PayActivity;
import com.yq.pay.paymode.UnlockWxIdRecovery2PayActivity;
import com.yq.pay.seller.SellerOrderBean;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.audio_scan.AudioScannerActivity;
import com.yq.retrive.ui.activity.datamanager.garbage.GarbageActivity;
import com.yq.retrive.ui.activity.file_scan.FileScannerActivity;
import com.yq.retrive.ui.activity.pic_scan.PicScannerActivity;
import com.yq.retrive.ui.activity.showimg.ShowImgActivity;
import com.yq.retrive.ui.activity.submitmobile.SubmitMobileActivity;
import com.yq.retrive.ui.activity.video_scan.VideoScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;
import callback.ActionCallback;
import dialog.PopupDialog;
import home.HomeFragment;
import prefs.PrefUtils;
import testutil.Host;
import testutil.MineTab;
import tools.ToolsFragment;
import wnhfw.WnhfwFragment;

/** The paywall, the pay sheet and the pay screens, from the home tabs; only the shadow below pays. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Static so that the shadow class, which Robolectric instantiates itself, can reach the
     * running test's server.
     */
    private static BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Alipay answering paid, as it would once the user pays; the backend stand-in is told too. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            // Takes the digits after out_trade_no= as the order id and tells the server it is
            // paid; "out_trade_no=42&total_amount=29.95" yields 42. Any text before out_trade_no=
            // would be kept and make parseLong throw, so orderInfo must start with that key.
            server.markPaid(Long.parseLong(orderInfo.replaceAll("out_trade_no=(\\d+).*", "$1")));
            // "9000" is the result status this test treats as a completed payment.
            return Map.of("resultStatus", "9000");
        }
    }

    @Before
    public void setUp() {
        server = Host.startBackend();
        Host.consent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent next() {
        // Reads from the application's shadow, so starts made by any activity or fragment are seen
        // in order, and each call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static VipActivity loaded(Intent intent) {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        // Prices arrive asynchronously after setup, so the paywall counts as loaded only once the
        // first price text is non-empty.
        Host.waitUntil(() -> vip.binding.tvPrice1.length() > 0);
        return vip;
    }

    /** 主页 → 图片恢复: the paywall of 图片恢复 (3) and 全部数据恢复 (27). */
    private VipActivity picRecovery() {
        // Opens the home tab's WnhfwFragment through MineTab and taps picture recovery, which
        // starts the paywall.
        MineTab.open(R.id.rb_home, WnhfwFragment.class).binding.tvPicRecover.performClick();
        return loaded(next());
    }

    private static IntentForResult pay(VipActivity vip) {
        vip.binding.btnPay.performClick();
        IntentForResult sheet = shadowOf(vip).getNextStartedActivityForResult();
        // The paywall must request the sheet with code 1000; receiveResult later hands back the
        // same intent.
        assertEquals(1000, sheet.requestCode);
        return sheet;
    }

    private static SelectWay2PayActivity sheet(Intent intent) {
        return Robolectric.buildActivity(SelectWay2PayActivity.class, intent).setup().get();
    }

    private void awaitPayAnswer(String action) {
        // A pay attempt ends with a broadcast whose action is the goods' aliaction. The main
        // looper is then idled so that receivers run before the assertions.
        Host.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paywallShowsTwoPlansPricedByTheBackendAndOffersTheDiscountOnExit() {
        VipActivity vip = picRecovery();
        var b = vip.binding;
        assertEquals("图片恢复", b.tvPlanName1.getText().toString());
        assertEquals("全部数据恢复", b.tvPlanName2.getText().toString());
        assertEquals("¥ 29.9", b.tvPrice1.getText().toString());
        assertEquals("原价¥ 59.9", b.tvCostPrice1.getText().toString());
        assertEquals("¥ 59.9", b.tvPrice2.getText().toString());
        assertEquals("图片、视频、音频和文档的恢复功能全部开通", b.tvDescr.getText().toString());
        assertEquals(View.VISIBLE, b.tsAdvert.getVisibility());
        // Plan 2 starts preselected, since its description shows first; tapping plan 1 recolours
        // plan 1's price and swaps in its description.
        b.layoutPlan1.performClick();
        assertEquals(vip.getColor(R.color.cff8308), b.tvPrice1.getCurrentTextColor());
        assertEquals("扫描手机中的图片，选中后恢复到相册目录", b.tvDescr.getText().toString());
        b.ivComment1.performClick();
        Intent image = next();
        assertEquals(ShowImgActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(R.mipmap.bg_comment1, image.getIntExtra("KEY_IMG", 0));
        // The first back press does not finish the paywall but shows the PopupDialog offering a
        // discount.
        b.ivBack.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialog);
        assertFalse(vip.isFinishing());
    }

    @Test
    public void payCreatesAnUnpaidOrderAndTheSheetStaysOrWithADefaultWayCloses() {
        VipActivity vip = picRecovery();
        IntentForResult request = pay(vip);
        SelectWay2PayActivity sheet = sheet(request.intent);
        // The preselected plan 2 at 59.9 is sold, shown with two decimals after the name.
        assertEquals("全部数据恢复    ¥59.90", text(sheet, R.id.tv_goods));
        assertTrue(((RadioButton) sheet.findViewById(R.id.rb_ali_pay)).isChecked());
        sheet.findViewById(R.id.btn_pay).performClick();
        awaitPayAnswer("aliaction_全部数据恢复");
        Map<String, Object> order = server.orders().get(0);
        assertEquals(27, order.get("orderType"));
        // payWay 1 goes with the Alipay radio, which is checked by default.
        assertEquals(1, order.get("payWay"));
        assertNull(order.get("payTime"));
        // Without the paid shadow the sheet stays open, its loading dialog is dismissed and a
        // further SelectWay2PayActivity start is expected.
        assertFalse(sheet.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SelectWay2PayActivity.class.getName(), next().getComponent().getClassName());

        Bundle headless = new Bundle(request.intent.getBundleExtra("bundle"));
        // A copy of the bundle with KEY_DEFAULT_PAYWAY 5 makes the sheet pay at once with that way
        // and finish without any click.
        headless.putInt("KEY_DEFAULT_PAYWAY", 5);
        SelectWay2PayActivity auto = sheet(new Intent(app, SelectWay2PayActivity.class).putExtra("bundle", headless));
        Host.waitUntil(auto::isFinishing);
        assertEquals(5, server.orders().get(1).get("payWay"));
        assertNull(server.orders().get(1).get("payTime"));
    }

    @Test
    public void retentionDiscountIsChargedOnceOnTheOrder() {
        VipActivity vip = picRecovery();
        vip.binding.ivBack.performClick();
        // btn_plan2 in the retention dialog sells plan 2 at half price: 59.9 × 0.5 = 29.95, shown
        // on the sheet and sent both as actualMoney and in paySign's total_amount.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_plan2).performClick();
        SelectWay2PayActivity sheet = sheet(shadowOf(vip).getNextStartedActivityForResult().intent);
        assertEquals("全部数据恢复    ¥29.95", text(sheet, R.id.tv_goods));
        sheet.findViewById(R.id.btn_pay).performClick();
        awaitPayAnswer("aliaction_全部数据恢复");
        Map<String, Object> order = server.orders().get(0);
        assertEquals(29.95, (Double) order.get("actualMoney"), 1e-6);
        assertTrue(((String) order.get("paySign")).contains("total_amount=29.95"));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidOrderOpensThePageOfItsTypeAndRefreshesTheUser() {
        VipActivity vip = picRecovery();
        IntentForResult request = pay(vip);
        SelectWay2PayActivity sheet = sheet(request.intent);
        sheet.findViewById(R.id.btn_pay).performClick();
        Host.waitUntil(sheet::isFinishing);
        long id = (Long) server.orders().get(0).get("id");
        // The server's order id comes back to the caller as KEY_ORDER_ID in the sheet's result
        // intent.
        assertEquals(id, shadowOf(sheet).getResultIntent().getLongExtra("KEY_ORDER_ID", 0));
        // Robolectric does not deliver the finished sheet's result to the paywall, so it is passed
        // by hand together with the original request intent.
        shadowOf(vip).receiveResult(request.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        Intent page = next();
        assertEquals(PicScannerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("立即恢复", page.getStringExtra(PicScannerActivity.Companion.getActionTextKey()));
        Host.waitUntil(vip::isFinishing);
        // After a paid order, the stored login info must list that order id in paySucOrderIds.
        assertTrue(PrefUtils.getString(app, "KEY_LOGIN_INFO").contains("\"paySucOrderIds\":\"" + id + "\""));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidDataManagerMembershipReturnsOkAndTheEntryOpens() {
        // The garbage tile starts VipDataManagerActivity for result from the home activity. Once
        // order type 37 is paid, it finishes with RESULT_OK, and the home activity, handed that
        // result, opens GarbageActivity.
        MineTab.open(R.id.rb_datamanager, HomeFragment.class).binding.tvGarbage.performClick();
        IntentForResult membership = shadowOf(MineTab.home.get()).getNextStartedActivityForResult();
        VipDataManagerActivity vdm = Robolectric.buildActivity(VipDataManagerActivity.class, membership.intent).setup().get();
        Host.waitUntil(() -> "立即管理数据¥39.9".contentEquals(vdm.binding.btnPay.getText()));
        vdm.binding.btnPay.performClick();
        IntentForResult request = shadowOf(vdm).getNextStartedActivityForResult();
        assertEquals(37, request.intent.getBundleExtra("bundle").getInt("order_type"));
        SelectWay2PayActivity sheet = sheet(request.intent);
        sheet.findViewById(R.id.btn_pay).performClick();
        Host.waitUntil(sheet::isFinishing);
        shadowOf(vdm).receiveResult(request.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        assertTrue(vdm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vdm).getResultCode());
        Object id = server.orders().get(0).get("id");
        // The login refresh lands asynchronously after the result, so the test polls prefs.
        Host.waitUntil(() -> PrefUtils.getString(app, "KEY_LOGIN_INFO").contains("\"paySucOrderIds\":\"" + id + "\""));
        shadowOf(MineTab.home.get()).receiveResult(membership.intent, Activity.RESULT_OK, null);
        assertEquals(GarbageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aPriceReplyWithoutDataKeepsThePriceError() {
        VipDataManagerActivity vdm = Robolectric.buildActivity(VipDataManagerActivity.class).setup().get();
        Host.waitUntil(() -> vdm.priceWrap != null);
        // A reply with code 1 and no data must leave the price unusable, so paying shows the price
        // error toast instead of opening the sheet.
        vdm.onPriceResult(true, "{\"code\":1}");
        vdm.binding.btnPay.performClick();
        assertEquals("价格异常，请退出重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxIdPayNeedsTheIdAndGivingUpOffersTheDiscount() {
        // From the tools tab, WXID unlock refuses to pay without an id. Giving up and confirming
        // halves 39.90 to 19.95 and starts the payment, whose order carries "wxid:" plus the id,
        // discount 0.5 and no payTime.
        MineTab.open(R.id.rb_secret_note, ToolsFragment.class).binding.tvWxId.performClick();
        UnlockWxIdRecovery2PayActivity unlock = Robolectric.buildActivity(UnlockWxIdRecovery2PayActivity.class, next()).setup().get();
        assertEquals("¥39.90", text(unlock, R.id.tv_price));
        assertEquals("填写对方的WXID或微信号，付款后服务人员协助您添加好友", text(unlock, R.id.tv_remark));
        unlock.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入WXID或者微信号", ShadowToast.getTextOfLatestToast());
        ((EditText) unlock.findViewById(R.id.et_wx_id)).setText("wxid_abc");
        unlock.findViewById(R.id.btn_give_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("¥19.95", text(unlock, R.id.tv_pay_price));
        awaitPayAnswer("aliaction_微信原始ID加好友");
        Map<String, Object> order = server.orders().get(0);
        assertEquals("wxid:wxid_abc", order.get("remark"));
        assertEquals(0.5, (Double) order.get("discount"), 1e-6);
        assertEquals(19.95, (Double) order.get("actualMoney"), 1e-6);
        assertNull(order.get("payTime"));
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void eachOrderTypeOpensItsPage() {
        // Each row holds an order type, the page it must open and the expected KEY_MODE extra;
        // type 9 opens SubmitMobileActivity with no mode.
        Object[][] pages = {{10, PicScannerActivity.class, "立即删除"}, {3, PicScannerActivity.class, "立即恢复"},
                {12, VideoScannerActivity.class, "立即删除"}, {7, VideoScannerActivity.class, "立即恢复"},
                {13, AudioScannerActivity.class, "立即删除"}, {18, AudioScannerActivity.class, "立即恢复"},
                {11, FileScannerActivity.class, "立即删除"}, {14, FileScannerActivity.class, "立即恢复"},
                {9, SubmitMobileActivity.class, null}};
        Intent page = null;
        for (Object[] p : pages) {
            Intent intent = new Intent(app, VipActivity.class).putExtra("KEY_ORDETYPE1", (int) p[0]);
            Robolectric.buildActivity(VipActivity.class, intent).setup().get().openRecoveryPage(77);
            page = next();
            assertEquals(((Class<?>) p[1]).getName(), page.getComponent().getClassName());
            assertEquals(p[2], page.getStringExtra("KEY_MODE"));
        }
        // Only the last page is checked for the id 77 given to openRecoveryPage.
        assertEquals(77, page.getLongExtra("id", 0));
    }

    @Test
    public void aPlanWithoutAPriceEntrySellsAtTheFallback() {
        VipActivity vip = loaded(new Intent(app, VipActivity.class).putExtra("KEY_ORDETYPE1", 3));
        Bundle bundle = pay(vip).intent.getBundleExtra("bundle");
        // Opened with only KEY_ORDETYPE1 3, the paywall sells order type 1 with price id 0 at
        // 0.01.
        assertEquals(1, bundle.getInt("order_type"));
        assertEquals(0, bundle.getInt("KEY_PRICE_ID"));
        assertEquals("0.01", ((SellerOrderBean) bundle.getSerializable("KEY_GOODS")).price);
    }

    @Test
    public void payWaysFollowTheSwitchesAndTheCheckedWayReachesTheCallback() {
        SellerOrderBean goods = new SellerOrderBean();
        goods.name = "图片恢复";
        goods.price = "29.9";
        goods.aliaction = "aliaction_图片恢复";
        goods.wxaction = "wxaction_图片恢复";
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_GOODS", goods);
        // A value of 0 hides the Alipay app option and the WeChat scan option, leaving Alipay scan
        // and the WeChat app. Alipay scan ends up checked, and its type 5 reaches the radio
        // callback.
        bundle.putInt("KEY_ALIPAY", 0);
        bundle.putInt("KEY_WXSCANPAY", 0);
        ActionCallback radio = new ActionCallback() {
            @Override
            public void run() {
            }
        };
        SelectWay2PayActivity.setRadioCallback(radio);
        SelectWay2PayActivity sheet = sheet(new Intent(app, SelectWay2PayActivity.class).putExtra("bundle", bundle));
        int[] ids = {R.id.rb_ali_pay, R.id.rb_ali_scan_pay, R.id.rb_wx_pay, R.id.rb_wx_scan_pay};
        int[] shown = {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], sheet.findViewById(ids[i]).getVisibility());
        assertTrue(((RadioButton) sheet.findViewById(R.id.rb_ali_scan_pay)).isChecked());
        assertEquals(5, radio.type);
    }

    @Test
    public void retentionOfferComesAtTheConfiguredExitAndSellsAtTheDiscount() {
        Intent intent = new Intent(app, VipActivity.class).putExtra("KEY_ORDETYPE1", 3).putExtra("KEY_ORDETYPE2", 27);
        PrefUtils.putString(app, "key_giveup_vip", "1");
        VipActivity vip = loaded(intent);
        // payRetentionPopoverNum is set to 3 after loading. With key_giveup_vip at "1", that exit
        // finishes the paywall and stores "2", while the next exit shows the retention dialog
        // instead.
        vip.priceWrap.getData().payRetentionPopoverNum = 3;
        vip.binding.ivBack.performClick();
        assertTrue(vip.isFinishing());
        assertEquals("2", PrefUtils.getString(app, "key_giveup_vip"));

        VipActivity again = loaded(intent);
        again.priceWrap.getData().payRetentionPopoverNum = 3;
        again.binding.ivBack.performClick();
        assertFalse(again.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_plan1).performClick();
        Bundle bundle = shadowOf(again).getNextStartedActivityForResult().intent.getBundleExtra("bundle");
        assertEquals(3, bundle.getInt("order_type"));
        // Plan 1 at 29.9 halved is 14.95, and KEY_YOUHUI carries the 0.5 factor alongside.
        assertEquals("14.95", ((SellerOrderBean) bundle.getSerializable("KEY_GOODS")).price);
        assertEquals(0.5f, bundle.getFloat("KEY_YOUHUI"), 1e-6);
    }
}
