/*
 * Generic holder of a data list; CategoryCount and Jifen extend it with one extra int field each.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 分页列表
 */
public class ResultCount<T> {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
