/*
 * Read-only order line that holds order_product_id apart from product_id, plus an image, a name
 * and a price kept as a string.
 */
package cn.galdelix.android.httpmodel;

/**
 * 订单商品
 */
public class OrderProduct {
    private String order_product_id;
    private String product_id;
    private String image;
    private String name;
    private String price;

    public String getOrder_product_id() {
        return order_product_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
