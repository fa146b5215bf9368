/*
 * Status response whose result field holds one Order.
 */
package cn.galdelix.android.httpmodel;

/**
 * 订单详情
 */
public class OrderDetailResult extends Status {
    private Order result;

    public Order getResult() {
        return result;
    }
}
