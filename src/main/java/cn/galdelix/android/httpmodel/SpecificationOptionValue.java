/*
 * One value of a Specification. prefixprice is the only numeric field, a float, and price_prefix
 * is a separate string kept beside it; the id and name are strings.
 */
package cn.galdelix.android.httpmodel;

/**
 * 规格选项
 */
public class SpecificationOptionValue {
    private String product_option_value_id;
    private String name;
    private String price_prefix;
    private float prefixprice;

    public String getProduct_option_value_id() {
        return product_option_value_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice_prefix() {
        return price_prefix;
    }

    public float getPrefixprice() {
        return prefixprice;
    }
}
