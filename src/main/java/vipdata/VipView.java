package vipdata;

public interface VipView {

    /** On success, msg is the price configuration (PriceWrap JSON); otherwise the message. */
    void onPriceResult(boolean success, String msg);

    /** On success, msg is the user (LoginEntity JSON); otherwise the message. */
    void onLoginInfoResult(boolean success, String msg);
}
