/*
 * Pairs one Product with the list of its Specification groups; both are read-only and neither is
 * checked for null.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 商品详情及规格
 */
public class ProductAndSpecification {
    private Product product;
    private List<Specification> specification;

    public Product getProduct() {
        return product;
    }

    public List<Specification> getSpecification() {
        return specification;
    }
}
