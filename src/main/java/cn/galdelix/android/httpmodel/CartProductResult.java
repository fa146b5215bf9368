/*
 * Extends Status with a result field holding a list of CartProduct, stored by reference and null
 * until set.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

public class CartProductResult extends Status {
	private List<CartProduct> result;

	public List<CartProduct> getResult() {
		return result;
	}

	public void setResult(List<CartProduct> result) {
		this.result = result;
	}

}
