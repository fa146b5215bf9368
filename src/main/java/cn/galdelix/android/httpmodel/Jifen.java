/*
 * Adds the int usepoints to the Product list inherited from ResultCount.
 */
package cn.galdelix.android.httpmodel;

/**
 * 我的积分：可用积分及可兑换商品
 */
public class Jifen extends ResultCount<Product> {
    private int usepoints;

    public int getUsepoints() {
        return usepoints;
    }
}
