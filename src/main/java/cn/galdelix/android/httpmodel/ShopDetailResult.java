/*
 * Extends Status with one ShopDetail as its result, null until set.
 */
package cn.galdelix.android.httpmodel;

public class ShopDetailResult extends Status {
    private ShopDetail result;

    public ShopDetail getResult() {
        return result;
    }

    public void setResult(ShopDetail result) {
        this.result = result;
    }

}
