/*
 * Wraps one list of CartProductOption; the setter keeps the caller's list reference, and the
 * getter returns null until it is set.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

public class CartProductOptionList {
    private List<CartProductOption> cartProductOptionList;

    public List<CartProductOption> getCartProductOptionList() {
        return cartProductOptionList;
    }

    public void setCartProductOptionList(
            List<CartProductOption> cartProductOptionList) {
        this.cartProductOptionList = cartProductOptionList;
    }

}
