/*
 * Extends Status with one Jifen object as its result rather than a list.
 */
package cn.galdelix.android.httpmodel;

public class JifenResult extends Status {
	private Jifen result;

	public Jifen getResult() {
		return result;
	}

	public void setResult(Jifen result) {
		this.result = result;
	}

}
