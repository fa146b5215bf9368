/*
 * Status response whose result field holds a list of Shop records.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 商家列表
 */
public class ShopResult extends Status {
    private List<Shop> result;

    public List<Shop> getResult() {
        return result;
    }
}
