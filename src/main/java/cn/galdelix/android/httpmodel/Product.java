/*
 * Holds one product as fields filled through setters, mixing product data with details of the shop
 * that sells it, its bundled items, its images and its comment counts. Prices arrive as Strings,
 * and getPriceFloat is the one method that does more than read or write a field: it turns special
 * and price into a float, preferring special. Fields typed int or double default to 0 until set,
 * while String and List fields default to null.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 商品model
 * 
 */
public class Product {
    // {
    // "image": "image/cache/data/HTC Touch HD_1-228x228.jpg",
    // "name": "HTC Touch HD",
    // "meta_description":
    // "HTC Touch - in high quality and with the most advanced communication functions.",
    // "price": "¥500.00",
    // "special": false,
    // "product_id": 28
    // }
    private String image;
    private String name;
    private String meta_description;
    private String price;
    private String special;
    private String product_id;// 商品id

    private String pname;// 店铺名称，关注店商品显示字段
    private int points;// 赠送积分

    private String manufacturer_address;// 商店地址
    private String manufacturer_name;// 商店名称
    /**
     * Holds several phone strings as a list; null until set, with the setter keeping the caller's
     * list reference.
     */
    private List<String> manufacturer_phone;// 商店电话
    private List<OrderProduct> other_products;// 套餐

    private String flag;// 0: 未关注，1:已关注,店铺详情用
    private String is_collection;
    /**
     * Coordinates are doubles that default to 0.0, so an unset position cannot be told apart from
     * a real 0.0 value.
     */
    private double manufacturer_x_l;// 店铺x坐标
    private double manufacturer_y_l;// 店铺y坐标
    private int carnum;// 购物车数量
    private String payment_method;// 配送方式
    private String delivery_speed;// 配送速度

    private int count_comment;// 评论数
    private int score;// 评星数

    private List<String> images;

    public int getCount_comment() {
        return count_comment;
    }

    public void setCount_comment(int count_comment) {
        this.count_comment = count_comment;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeta_description() {
        return meta_description;
    }

    public void setMeta_description(String meta_description) {
        this.meta_description = meta_description;
    }

    public String getPrice() {
        return price;
    }

    // 优先使用特价，特价无效或为0时使用原价
    public float getPriceFloat() {
        // Starting at 0 makes 0 the fallback for every failed parse; for example special 12.5
        // returns 12.5 without reading price, special 0 or null falls through to price, and a
        // price of ¥500.00 also fails to parse, so the method returns 0.
        float s = 0;
        try {
            // Float.parseFloat throws NullPointerException on null and NumberFormatException on
            // text such as false; catching Exception covers both and leaves s at 0.
            s = Float.parseFloat(special);
        } catch (Exception e) {

        }
        // Only an exact 0 triggers the fallback, so a negative special is returned as it is, and a
        // special of NaN, which parseFloat accepts, never equals 0 and is returned as NaN.
        if (s == 0) {
            try {
                // Parses price by the same rules; if this also fails, s is still 0 when returned.
                s = Float.parseFloat(price);
            } catch (Exception e) {

            }
        }
        return s;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getManufacturer_address() {
        return manufacturer_address;
    }

    public void setManufacturer_address(String manufacturer_address) {
        this.manufacturer_address = manufacturer_address;
    }

    public String getManufacturer_name() {
        return manufacturer_name;
    }

    public void setManufacturer_name(String manufacturer_name) {
        this.manufacturer_name = manufacturer_name;
    }

    public List<String> getManufacturer_phone() {
        return manufacturer_phone;
    }

    public void setManufacturer_phone(List<String> manufacturer_phone) {
        this.manufacturer_phone = manufacturer_phone;
    }

    public List<OrderProduct> getOther_products() {
        return other_products;
    }

    public void setOther_products(List<OrderProduct> other_products) {
        this.other_products = other_products;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(String is_collection) {
        this.is_collection = is_collection;
    }

    public double getManufacturer_x_l() {
        return manufacturer_x_l;
    }

    public void setManufacturer_x_l(double manufacturer_x_l) {
        this.manufacturer_x_l = manufacturer_x_l;
    }

    public double getManufacturer_y_l() {
        return manufacturer_y_l;
    }

    public void setManufacturer_y_l(double manufacturer_y_l) {
        this.manufacturer_y_l = manufacturer_y_l;
    }

    public int getCarnum() {
        return carnum;
    }

    public void setCarnum(int carnum) {
        this.carnum = carnum;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getDelivery_speed() {
        return delivery_speed;
    }

    public void setDelivery_speed(String delivery_speed) {
        this.delivery_speed = delivery_speed;
    }
}
