/*
 * Read-only review record. It carries both a list of image strings and a single image string, as
 * well as two date strings, date_added and rdate_added. rating is the only int; every id,
 * including review_id, product_id and order_product_id, is a string.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 评论
 */
public class Comment {
    private String author;
    private String date_added;
    private String rdate_added;
    private String text;
    private int rating;
    private List<String> images;
    private String image;
    private String name;
    private String review_id;
    private String product_id;
    private String order_product_id;

    public String getAuthor() {
        return author;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getRdate_added() {
        return rdate_added;
    }

    public String getText() {
        return text;
    }

    public int getRating() {
        return rating;
    }

    public List<String> getImages() {
        return images;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getReview_id() {
        return review_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getOrder_product_id() {
        return order_product_id;
    }
}
