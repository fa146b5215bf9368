/*
 * Read-only shop record. price, special and manufacturer_type are strings and star is an int.
 * phone is a list of strings, so a shop can have any number of entries, including none. x_l and
 * y_l are doubles. product_id and pname describe a product carried in the same record as the
 * shop's own fields.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 商家
 */
public class Shop {
    private String manufacturer_id;
    private String image;
    private String big_image;
    private String name;
    private String product_id;
    private String pname;
    private String special;
    private String price;
    private String manufacturer_type;
    private int star;
    private List<String> phone;
    private double x_l;
    private double y_l;

    public String getManufacturer_id() {
        return manufacturer_id;
    }

    public String getImage() {
        return image;
    }

    public String getBig_image() {
        return big_image;
    }

    public String getName() {
        return name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getPname() {
        return pname;
    }

    public String getSpecial() {
        return special;
    }

    public String getPrice() {
        return price;
    }

    public String getManufacturer_type() {
        return manufacturer_type;
    }

    public int getStar() {
        return star;
    }

    public List<String> getPhone() {
        return phone;
    }

    public double getX_l() {
        return x_l;
    }

    public double getY_l() {
        return y_l;
    }
}
