/*
 * One option group of a product: its product_option_id, name and type strings, plus the list of
 * SpecificationOptionValue entries belonging to it.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 商品规格
 */
public class Specification {
    private String product_option_id;
    private String name;
    private String type;
    private List<SpecificationOptionValue> option_value;

    public String getProduct_option_id() {
        return product_option_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<SpecificationOptionValue> getOption_value() {
        return option_value;
    }
}
