/*
 * Extends Status with a ProductCount result, readable once setResult has stored it.
 */
package cn.galdelix.android.httpmodel;

public class ProductResult extends Status {
	private ProductCount result;

	public ProductCount getResult() {
		return result;
	}

	public void setResult(ProductCount result) {
		this.result = result;
	}

}
