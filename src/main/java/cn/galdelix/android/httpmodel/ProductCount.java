package cn.galdelix.android.httpmodel;

/**
 * 商品列表
 */
public class ProductCount extends ResultCount<Product> {
}
