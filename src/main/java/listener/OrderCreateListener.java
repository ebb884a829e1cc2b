package listener;

public interface OrderCreateListener {

    /** The whole order/create answer (NewOrderBean JSON), or null when no order was created. */
    void onOrderCreated(String orderInfo);
}
