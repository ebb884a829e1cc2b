package com.yq.pay.seller;

import java.io.Serializable;

/** The goods handed to a pay screen: name, price text, and the actions its pay result is broadcast on. */
public class SellerOrderBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String price;
    public String aliaction;
    public String wxaction;
}
