/*
 * One chosen option of a cart item, held as a read-only name and value pair of strings.
 */
package cn.galdelix.android.httpmodel;

/**
 * 购物车商品规格
 */
public class CartProductOption {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
