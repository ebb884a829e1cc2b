package n7;

public interface VipView {

    /** success: msg is the price configuration (PriceWrap JSON); otherwise the message. */
    void onPriceLoaded(boolean success, String msg);

    /** success: msg is the user (LoginEntity JSON); otherwise the message. */
    void onLoginResult(boolean success, String msg);
}
