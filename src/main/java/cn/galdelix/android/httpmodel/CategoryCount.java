/*
 * Adds an int count to the Category list inherited from ResultCount.
 */
package cn.galdelix.android.httpmodel;

/**
 * 分类列表及总数
 */
public class CategoryCount extends ResultCount<Category> {
    private int count;

    public int getCount() {
        return count;
    }
}
