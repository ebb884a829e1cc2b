package g7;

public interface OrderView {

    /** code 1: data is the OrderList JSON; otherwise the message. */
    void onOrdersLoaded(int code, String data);
}
