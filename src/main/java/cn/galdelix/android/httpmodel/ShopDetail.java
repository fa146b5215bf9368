/*
 * Extends Shop with an address, image and comment counts, and two lists: produce_list of Product
 * and review_list of Comment. The counts are strings, so they need parsing before use as numbers.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 商家详情
 */
public class ShopDetail extends Shop {
    private String address;
    private String count_image;
    private String count_comment;
    private List<Product> produce_list;
    private List<Comment> review_list;

    public String getAddress() {
        return address;
    }

    public String getCount_image() {
        return count_image;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public List<Product> getProduce_list() {
        return produce_list;
    }

    public List<Comment> getReview_list() {
        return review_list;
    }
}
