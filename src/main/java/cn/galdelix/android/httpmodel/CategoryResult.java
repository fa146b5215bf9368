/*
 * Extends Status with a single CategoryCount result, null until setResult is called.
 */
package cn.galdelix.android.httpmodel;

public class CategoryResult extends Status {
	private CategoryCount result;

	public CategoryCount getResult() {
		return result;
	}

	public void setResult(CategoryCount result) {
		this.result = result;
	}

}
