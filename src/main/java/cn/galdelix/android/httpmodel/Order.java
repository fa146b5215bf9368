/*
 * Holds one order as fields filled through setters, with its product lines in a list of
 * OrderProduct and its codes in a list of Vcode. Money amounts such as order_total, sub_total,
 * coupon and the fees are all Strings, so nothing here adds them up or checks them; a caller that
 * needs numbers must parse each one and handle text that is not a number. Dates are Strings too,
 * so sorting or formatting them is left to callers. List setters keep the caller's list reference,
 * so later changes to that list show through the getters.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 订单model
 * 
 */
public class Order {
    // {
    // "coupon" : "0",
    // "date_added" : "2014-07-16",
    // "order_id" : "1",
    // "order_total" : "73.0",
    // "products" : [
    // {
    // "path" : "image/data/acme-widget.jpg",
    // "pname" : "订餐费",
    // "quantity" : "1",
    // "unit_price" : "15.0"
    // },
    // {
    // "path" : "image/cache/data/acme-widget-30x30.jpg",
    // "pname" : "MacBook Pro 13",
    // "quantity" : "1",
    // "unit_price" : "53.0"
    // }
    // ],
    // "shop_name" : "压榨店",
    // "status" : "待接单"
    // }

    private String order_id;
    /**
     * Two fields share one declaration: order_status_id and order_num are separate Strings, each
     * with its own getter and setter, and order_num is kept apart from order_id.
     */
    private String order_status_id,order_num;
    private String date_added;
    private String order_total;
    private String shop_name;
    /**
     * status is a free text String held apart from order_status_id; nothing here keeps the two in
     * step, so setting one leaves the other unchanged.
     */
    private String status;
    /**
     * Null until setProducts runs; null and an empty list are different states, so callers
     * iterating it should check for null first.
     */
    private List<OrderProduct> products;
    private String low_order_fee;
    private String coupon;
    private String date_modified;// 完成时间
    private String bagging_price;// 打包费
    private String telephone;// 电话
    private String payment_address;// 地址
    private String payment_firstname;// 姓名
    private String payment_method;// 备注
    private String sub_total;// 小计

    /**
     * vcode_lists and vcode are set independently: the list holds Vcode objects with their own ids
     * and status, while vcode is a lone String, and neither setter touches the other.
     */
    private List<Vcode> vcode_lists;
    private String vcode;

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public List<OrderProduct> getProducts() {
        return products;
    }

    public void setProducts(List<OrderProduct> products) {
        this.products = products;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBagging_price() {
        return bagging_price;
    }

    public void setBagging_price(String bagging_price) {
        this.bagging_price = bagging_price;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public String getLow_order_fee() {
        return low_order_fee;
    }

    public void setLow_order_fee(String low_order_fee) {
        this.low_order_fee = low_order_fee;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getPayment_address() {
        return payment_address;
    }

    public void setPayment_address(String payment_address) {
        this.payment_address = payment_address;
    }

    public String getPayment_firstname() {
        return payment_firstname;
    }

    public void setPayment_firstname(String payment_firstname) {
        this.payment_firstname = payment_firstname;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getSub_total() {
        return sub_total;
    }

    public void setSub_total(String sub_total) {
        this.sub_total = sub_total;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public List<Vcode> getVcode_lists() {
        return vcode_lists;
    }

    public void setVcode_lists(List<Vcode> vcode_lists) {
        this.vcode_lists = vcode_lists;
    }

    public String getOrder_status_id() {
        return order_status_id;
    }

    public void setOrder_status_id(String order_status_id) {
        this.order_status_id = order_status_id;
    }

}
