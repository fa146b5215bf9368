/*
 * Product extended with cart data: the entry key, manufacturer id, thumbnail, quantity and chosen
 * options, all read-only.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 购物车商品
 */
public class CartProduct extends Product {
    private String key;
    private String manufacturer_id;
    private String thumb;
    /**
     * Quantity is a String, so it has to be parsed before summing.
     */
    private String quantity;
    private List<CartProductOption> option;

    public String getKey() {
        return key;
    }

    public String getManufacturer_id() {
        return manufacturer_id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getQuantity() {
        return quantity;
    }

    public List<CartProductOption> getOption() {
        return option;
    }
}
