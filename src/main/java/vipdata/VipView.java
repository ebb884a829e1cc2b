package vipdata;

public interface VipView {

    /** state: s is the price configuration (PriceWrap JSON); otherwise the message. */
    void onPriceResult(boolean state, String s);

    /** state: s is the user (LoginEntity JSON); otherwise the message. */
    void onLoginInfoResult(boolean state, String s);
}
