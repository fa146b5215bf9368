package cn.galdelix.android.httpmodel;

/**
 * Fixes Result to Order, so getResult yields ResultCount<Order>.
 */
public class OrderResult extends Result<Order> {
}
