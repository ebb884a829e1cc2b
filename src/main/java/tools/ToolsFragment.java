/*
 * Binds the tools tab's service rows to VipActivity, each row with a single order type. Builds the
 * payment bundle for the WeChat original ID service from the global price configuration held by
 * HomeActivity. openWxId names the goods after the order type and takes price, price id,
 * description and discount from the first price entry of that type. It then adds the four pay way
 * switches and the retention popover count, and starts the pay activity with the bundle under the
 * extra "bundle".
 */
package tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yq.pay.paymode.UnlockWxIdRecovery2PayActivity;
import com.yq.pay.price.bean.PriceWrap;
import com.yq.pay.seller.SellerOrderBean;
import com.yq.recovery.wnhfw.databinding.FragmentToolsBinding;
import com.yq.retrive.ui.activity.home.HomeActivity;
import com.yq.retrive.ui.activity.vip.VipActivity;

import order.OrderTypeNames;
import util.ToastUtil;

/** The 人工服务 tab: the services, each sold by the paywall, and the WeChat original ID pay screen. */
public class ToolsFragment extends Fragment {

    /**
     * The order type of the WeChat original ID service; it picks both the goods name and the price
     * entry.
     */
    private static final int WX_ID_ORDER_TYPE = 28;

    public FragmentToolsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentToolsBinding.inflate(inflater, container, false);
        binding.tvClearService.setOnClickListener(v -> openVip(9));
        binding.tvAllClear.setOnClickListener(v -> openVip(26));
        binding.tvAllRecover.setOnClickListener(v -> openVip(27));
        binding.tvRecoverService.setOnClickListener(v -> openVip(29));
        binding.tvMoveService.setOnClickListener(v -> openVip(30));
        binding.tvExportService.setOnClickListener(v -> openVip(31));
        binding.tvWxId.setOnClickListener(v -> openWxId());
        return binding.getRoot();
    }

    /**
     * Both order type extras get the same value. WnhfwFragment instead pairs a single type with a
     * plan type.
     */
    private void openVip(int orderType) {
        Intent intent = new Intent(getContext(), VipActivity.class);
        intent.putExtra(VipActivity.Companion.getOrderType1Key(), orderType);
        intent.putExtra(VipActivity.Companion.getOrderType2Key(), orderType);
        startActivity(intent);
    }

    /** The pay screen's bundle from the price list entry (0.01 and id 0 without one, as the paywall does). */
    private void openWxId() {
        // Without the loaded configuration there is no price, so the user is asked to retry
        // instead of the pay screen opening.
        if (HomeActivity.globalConfig == null || HomeActivity.globalConfig.getData() == null) {
            ToastUtil.show(getContext(), "价格异常，请退出重试");
            return;
        }
        PriceWrap.PriceAllConfig config = HomeActivity.globalConfig.getData();
        SellerOrderBean goods = new SellerOrderBean();
        goods.name = OrderTypeNames.getOrderName(WX_ID_ORDER_TYPE);
        goods.aliaction = "aliaction_" + goods.name;
        goods.wxaction = "wxaction_" + goods.name;
        Bundle bundle = new Bundle();
        // Used when no entry of type 28 exists, in which case no price id, description or discount
        // key is put. Also used when that entry's price is 0 or below.
        float price = 0.01f;
        for (PriceWrap.PriceBean priceBean : config.priceList) {
            if (priceBean.getOrderType() == WX_ID_ORDER_TYPE) {
                if (priceBean.getPrice() > 0) price = priceBean.getPrice();
                bundle.putInt("KEY_PRICE_ID", priceBean.getId());
                bundle.putString("KEY_PS", priceBean.getDescr());
                bundle.putFloat("KEY_YOUHUI", priceBean.getDiscount());
                // Only the first matching entry is used.
                break;
            }
        }
        // The price is stored as text; the default becomes "0.01".
        goods.price = String.valueOf(price);
        bundle.putSerializable("KEY_GOODS", goods);
        bundle.putInt("order_type", WX_ID_ORDER_TYPE);
        // Each switch string becomes an int: "1" gives 1, and an empty or null value gives 0.
        bundle.putInt("KEY_ALIPAY", payWay(config.payWaySwitch.alipayapp));
        bundle.putInt("KEY_ALISCANPAY", payWay(config.payWaySwitch.alipayscan));
        bundle.putInt("KEY_WXPAY", payWay(config.payWaySwitch.wxpayapp));
        bundle.putInt("KEY_WXSCANPAY", payWay(config.payWaySwitch.wxpayscan));
        bundle.putInt("KEY_YOUHUI_POP_COUNT", config.payRetentionPopoverNum);
        startActivity(new Intent(getContext(), UnlockWxIdRecovery2PayActivity.class).putExtra("bundle", bundle));
    }

    private static int payWay(String enabled) {
        return TextUtils.isEmpty(enabled) ? 0 : Integer.parseInt(enabled);
    }
}
