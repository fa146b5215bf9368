/*
 * Read-only category record with a string id, a name, and ptotal, the only field kept as an int.
 */
package cn.galdelix.android.httpmodel;

/**
 * 商家分类
 */
public class Category {
    private String category_id;
    private String name;
    private int ptotal;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public int getPtotal() {
        return ptotal;
    }
}
