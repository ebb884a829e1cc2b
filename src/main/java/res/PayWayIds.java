package res;

import com.yq.recovery.wnhfw.R;

/** The pay way radio buttons of the pay layouts. */
public class PayWayIds {

    public static final int WX_PAY = R.id.rb_wx_pay;
    public static final int ALI_PAY = R.id.rb_ali_pay;
    public static final int WX_SCAN = R.id.rb_wx_scan_pay;
    public static final int ALI_SCAN = R.id.rb_ali_scan_pay;
}
