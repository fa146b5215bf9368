/*
 * Status response whose result field holds a list of Address entries.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

/**
 * 地址列表
 */
public class AddressResult extends Status {
    private List<Address> result;

    public List<Address> getResult() {
        return result;
    }
}
