/*
 * Checks the 我的 tab's service screens under Robolectric against the Backend rule's server. It
 * covers the about text for each channel, feedback, and the complaint form with its picture
 * uploads and validation. It also covers the sample HTML page, the image viewer, the order list's
 * rows and the phone-for-order screen. Helpers write real PNG files and feed them back as picker
 * results, create orders and mark them paid straight through BasePresenter.post, and lay out the
 * order list so its rows exist. AppConfig.UMENG_CHANNEL is a static that the about test changes,
 * so tearDown sets it back after each test.
 */
package com.yq.retrive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yq.pay.paymode.bean.NewOrderBean;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.aboutus.AboutUsActivity;
import com.yq.retrive.ui.activity.complain.RegulatoryComplaintsActivity;
import com.yq.retrive.ui.activity.order.OrderActivity;
import com.yq.retrive.ui.activity.sample.SampleActivity;
import com.yq.retrive.ui.activity.showimg.ShowImgActivity;
import com.yq.retrive.ui.activity.submitmobile.SubmitMobileActivity;
import com.yq.retrive.ui.feedback.FeedBackActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.AppConfig;
import core.GsonUtil;
import crypto.Md5Util;
import mvp.BasePresenter;
import prefs.PrefUtils;
import testutil.Backend;
import testutil.Host;
import testutil.MineTab;

/** About us, feedback, complaints, orders and the phone for an order, the sample page, the image view. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * A JUnit rule applied around each test method; backend.server holds what the screens sent,
     * such as feedback, complaints and orders.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * The application context, used for direct posts, stored preferences and the clipboard.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void tearDown() {
        // Resets the static channel so a changed value does not carry into later tests in the same
        // JVM.
        AppConfig.UMENG_CHANNEL = "official";
    }

    @Test
    public void aboutUsShowsTheChannelsText() {
        // The same intent is reused to build the screen again once the channel has changed.
        Intent intent = MineTab.click(b -> b.tvAbout);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertTrue(about.binding.aboutText.getText().toString().startsWith("本应用"));
        // The screen is built anew after this change, and its text then starts differently, so the
        // channel is read when the screen is created.
        AppConfig.UMENG_CHANNEL = "Huawei";
        about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertTrue(about.binding.aboutText.getText().toString().startsWith("示例软件工作室"));
        about.binding.back.performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackIsSubmittedAndStored() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, MineTab.click(b -> b.tvFeedback)).setup().get();
        // Submit stays disabled while the content is empty and becomes enabled once text is typed.
        assertFalse(feedback.binding.submitBtn.isEnabled());
        feedback.binding.contentEdit.setText("扫描太慢");
        assertTrue(feedback.binding.submitBtn.isEnabled());
        feedback.binding.submitBtn.performClick();
        // The screen finishes only after the server answers the submission.
        Host.waitUntil(feedback::isFinishing);
        assertEquals("提交成功", toast());
        // The server keeps the feedback text under content, in the order it was received.
        assertEquals("扫描太慢", backend.server.feedbacks().get(0).get("content"));
    }

    @Test
    public void samplePageShowsItsHtml() {
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class,
                new Intent().putExtra("KEY_CONTENT", "<p>案例一</p>")).setup().get();
        assertEquals("成功案例", sample.binding.titleText.getText().toString());
        // The shadow records the HTML passed to loadDataWithBaseURL, so the KEY_CONTENT extra must
        // reach the web view unchanged.
        assertEquals("<p>案例一</p>", shadowOf(sample.binding.webView).getLastLoadDataWithBaseURL().data);
        sample.binding.backButton.performClick();
        assertTrue(sample.isFinishing());
    }

    @Test
    public void showImgShowsTheGivenImage() {
        ShowImgActivity show = Robolectric.buildActivity(ShowImgActivity.class,
                new Intent().putExtra("KEY_IMG", R.drawable.guide_1)).setup().get();
        // The shadow reports which resource the drawable came from, and it must match the KEY_IMG
        // extra.
        assertEquals(R.drawable.guide_1, shadowOf(show.binding.imageView.getDrawable()).getCreatedFromResId());
    }

    private RegulatoryComplaintsActivity complaint() {
        return Robolectric.buildActivity(RegulatoryComplaintsActivity.class, MineTab.click(b -> b.tvComplaint)).setup().get();
    }

    /**
     * Runs choose, then waits for the upload toast. Resetting ShadowToast afterwards keeps the
     * next pick's wait from matching this same toast.
     */
    private void pick(RegulatoryComplaintsActivity complaint, ImageView slot, String name) throws Exception {
        choose(complaint, slot, name);
        Host.waitUntil(() -> "上传成功".equals(toast()));
        ShadowToast.reset();
    }

    /** Picks the picture for the slot; its upload is left in flight. */
    private void choose(RegulatoryComplaintsActivity complaint, ImageView slot, String name) throws Exception {
        // Writes a real 400 by 400 PNG into the cache folder, so the screen has a file it can
        // decode and upload.
        File picture = new File(complaint.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        slot.performClick();
        // The slot's click must start a GET_CONTENT picker for images.
        Intent picker = shadowOf(complaint).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Returns a file Uri as the picker's result.
        shadowOf(complaint).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The slot shows the decoded bitmap as soon as the result arrives, before the upload ends.
        assertTrue(slot.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void complaintWithThreePicturesIsStored() throws Exception {
        RegulatoryComplaintsActivity complaint = complaint();
        var b = complaint.binding;
        pick(complaint, b.ivImage1, "a.png");
        // The second slot appears only after the first picture is chosen.
        assertEquals(View.VISIBLE, b.ivImage2.getVisibility());
        pick(complaint, b.ivImage2, "b.png");
        pick(complaint, b.ivImage3, "c.png");
        // Reasons 0 and 2 are stored as the comma-joined string 0,2.
        b.cbReason0.setChecked(true);
        b.cbReason2.setChecked(true);
        b.etPhone.setText("13800138000");
        b.etContent.setText("扣费后无法使用");
        b.btnSubmit.performClick();
        Host.waitUntil(complaint::isFinishing);
        assertEquals("提交成功！", toast());

        Map<String, String> stored = backend.server.complaints().get(0);
        assertEquals("0,2", stored.get("rcType"));
        assertEquals("13800138000", stored.get("mobile"));
        assertEquals("扣费后无法使用", stored.get("content"));
        // The picture URLs are stored comma-joined, one per slot in slot order.
        String[] urls = stored.get("imgUrls").split(",");
        assertEquals(3, urls.length);
        // The third URL ends with Md5Util applied twice to the file name joined with a fixed text,
        // so each URL follows from its picture's name.
        assertTrue(urls[2].endsWith(Md5Util.md5(Md5Util.md5("c.png 5HK2#Fr$%09J7R@=T3M-8"))));
    }

    @Test
    public void anUploadThatReturnsAfterAnotherSlotIsTappedFillsItsOwnSlot() throws Exception {
        RegulatoryComplaintsActivity complaint = complaint();
        var b = complaint.binding;
        pick(complaint, b.ivImage1, "a.png");
        String first = complaint.firstImageUrl;
        // The second picture's upload is still running when slot 1 is tapped.
        choose(complaint, b.ivImage2, "b.png");
        b.ivImage1.performClick();
        // Cancelling the new picker for slot 1 must not disturb the slot 2 upload.
        shadowOf(complaint).receiveResult(shadowOf(complaint).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Host.waitUntil(() -> "上传成功".equals(toast()));
        // The late upload fills slot 2, and slot 1's URL is unchanged.
        assertEquals(first, complaint.firstImageUrl);
        assertTrue(complaint.secondImageUrl.endsWith(Md5Util.md5(Md5Util.md5("b.png 5HK2#Fr$%09J7R@=T3M-8"))));
    }

    @Test
    public void complaintNeedsAReasonAndAPhoneAndACancelledPickChangesNothing() {
        RegulatoryComplaintsActivity complaint = complaint();
        var b = complaint.binding;
        // Submitting with no reason checked is refused with a toast.
        complaint.submitComplaint();
        assertEquals("请选择投诉原因", toast());
        b.cbReason1.setChecked(true);
        // Ten digits, a leading 2 and twelve digits each show the inline tip and are refused on
        // submit.
        for (String wrong : new String[]{"1380013800", "23800138000", "138001380001"}) {
            b.etPhone.setText(wrong);
            assertEquals(View.VISIBLE, b.tvPhoneTip.getVisibility());
            complaint.submitComplaint();
            assertEquals("请输入正确的11位手机号码", toast());
        }
        b.etPhone.setText("13800138000");
        // A valid 11-digit number hides the tip.
        assertEquals(View.GONE, b.tvPhoneTip.getVisibility());

        b.ivImage1.performClick();
        // A cancelled pick adds no picture: the next slot stays hidden and the first URL stays
        // empty.
        shadowOf(complaint).receiveResult(shadowOf(complaint).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, b.ivImage2.getVisibility());
        assertEquals("", complaint.firstImageUrl);
    }

    private long paidOrder(int orderType) {
        // A one-element array lets the reply lambda set the id, since locals captured by a lambda
        // must be effectively final.
        long[] id = {0};
        // Creates the order through BasePresenter.post directly, with money 9.9, payWay 1 and the
        // given order type.
        new BasePresenter<Object>().post(app, "order/create", Map.of("money", "9.9", "orderType", "" + orderType, "payWay", "1"),
                (code, msg, data, body) -> id[0] = GsonUtil.fromJson(body, NewOrderBean.class).data.id);
        // The id stays 0 until the reply arrives, so the wait ends once it has been set.
        Host.waitUntil(() -> id[0] != 0);
        // Marks the order paid on the server before any screen loads it.
        backend.server.markPaid(id[0]);
        return id[0];
    }

    private OrderActivity start(Intent intent, int rows) {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The list loads asynchronously, so the wait ends when the adapter holds the expected
        // number of rows.
        Host.waitUntil(() -> orders.orderAdapter.getItemCount() == rows);
        return orders;
    }

    private static TextView view(OrderActivity orders, int row, int id) {
        RecyclerView list = orders.binding.recyclerView;
        // OR-ing a size with MeasureSpec.EXACTLY builds an exact spec, here 1080 by 1920.
        // Measuring and laying out makes the RecyclerView create the row views that
        // findViewByPosition looks up.
        list.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(row).findViewById(id);
    }

    private static String text(OrderActivity orders, int row, int id) {
        TextView view = view(orders, row, id);
        // Any view that is not VISIBLE, whether invisible or gone, reads as "gone".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "gone";
    }

    @Test
    public void ordersAskForThePhoneWhichIsStoredOnTheOrder() {
        // Type 29 is the service the tools tab's recovery row sells, titled 人工恢复服务; type 3 is the
        // home tab's picture recovery.
        long service = paidOrder(29);
        paidOrder(3);
        // The order created second appears as row 0 and the service order as row 1.
        OrderActivity orders = start(MineTab.click(b -> b.tvOrders), 2);
        assertEquals("图片恢复", text(orders, 0, R.id.tv_title));
        assertEquals("服务完结", text(orders, 0, R.id.tv_status));
        // The finished picture order offers no contact action, while the waiting service order
        // offers 催单.
        assertEquals("gone", text(orders, 0, R.id.tv_contact));
        assertEquals("人工恢复服务", text(orders, 1, R.id.tv_title));
        assertEquals("等待接单", text(orders, 1, R.id.tv_status));
        assertEquals("催单", text(orders, 1, R.id.tv_contact));
        orders.binding.consultButton.performClick();
        // The consult button only reports that customer service is unavailable in this build.
        assertEquals("客服功能在此版本中不可用", toast());

        // Tapping 催单 starts the phone screen with the service order's id in the long extra id.
        view(orders, 1, R.id.tv_contact).performClick();
        Intent ask = shadowOf(orders).getNextStartedActivity();
        assertEquals(service, ask.getLongExtra("id", 0));
        SubmitMobileActivity submit = Robolectric.buildActivity(SubmitMobileActivity.class, ask).setup().get();
        // Calling submitMobile runs the checks directly: empty input asks for a phone, and a
        // leading 2 or only ten digits is refused.
        submit.submitMobile();
        assertEquals("请输入手机号", toast());
        for (String wrong : new String[]{"23800138000", "1380013800"}) {
            submit.binding.etMobile.setText(wrong);
            submit.submitMobile();
            assertEquals("请输入正确的手机号", toast());
        }
        submit.binding.etMobile.setText("13800138000");
        submit.binding.btnOk.performClick();
        // Once the server accepts the phone, the screen finishes and starts the order list again.
        Host.waitUntil(submit::isFinishing);
        assertEquals(OrderActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        // The server stored the phone on the service order, which was the first one created.
        assertEquals("13800138000", backend.server.orders().get(0).get("mobile"));
        // The stored user was refreshed and lists both order ids; they were created one after the
        // other, so the second is the first plus one.
        assertTrue(PrefUtils.getString(app, "KEY_LOGIN_INFO").contains(service + "," + (service + 1)));
    }

    @Test
    public void rowsShowTheirStateAndCopyTheTutorialLink() {
        paidOrder(3);
        OrderActivity orders = start(new Intent(), 1);
        // Passes a three-row reply directly, with 1 as the code, so the rows come from this JSON
        // and not from the server.
        orders.onOrdersLoaded(1, "{\"total\":3,\"list\":[{\"id\":1,\"refundStatus\":1,\"vipTime\":\"0\"},"
                + "{\"id\":2,\"refundStatus\":0},{\"id\":3,\"orderType\":27,\"refundStatus\":-1,\"serviceStatus\":1,"
                + "\"vipTime\":\"永久\",\"courseUrl\":\"https://course.example/1\"}]}");
        // A vipTime of 0 shows as 单次.
        assertEquals("单次", text(orders, 0, R.id.tv_type));
        // The rows with refundStatus 1 and 0 both show 退款 and hide the status and contact views.
        for (int row = 0; row < 2; row++) {
            assertEquals("退款", text(orders, row, R.id.tv_refund));
            assertEquals("gone", text(orders, row, R.id.tv_status));
            assertEquals("gone", text(orders, row, R.id.tv_contact));
        }
        // The row with refundStatus -1, orderType 27, serviceStatus 1 and vipTime 永久 shows 终身会员,
        // 服务中 and the copy-tutorial action.
        assertEquals("终身会员", text(orders, 2, R.id.tv_type));
        assertEquals("服务中", text(orders, 2, R.id.tv_status));
        assertEquals("复制教程链接", text(orders, 2, R.id.tv_contact));
        // Tapping the action copies the row's courseUrl to the clipboard and shows the toast 已复制.
        view(orders, 2, R.id.tv_contact).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://course.example/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", toast());
    }
}
