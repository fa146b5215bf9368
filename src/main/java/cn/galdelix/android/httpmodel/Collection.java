/*
 * Status response that also carries a collection_id string.
 */
package cn.galdelix.android.httpmodel;

/**
 * 收藏结果
 */
public class Collection extends Status {
    private String collection_id;

    public String getCollection_id() {
        return collection_id;
    }
}
