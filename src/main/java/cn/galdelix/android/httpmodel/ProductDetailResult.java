/*
 * Extends Status with one ProductAndSpecification as its result, null until setResult runs.
 */
package cn.galdelix.android.httpmodel;

public class ProductDetailResult extends Status {
	private ProductAndSpecification result;

	public ProductAndSpecification getResult() {
		return result;
	}

	public void setResult(ProductAndSpecification result) {
		this.result = result;
	}

}
