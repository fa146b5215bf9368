/*
 * Generic Status subclass whose result is a ResultCount of T; subclasses only fix T.
 */
package cn.galdelix.android.httpmodel;

public class Result<T> extends Status {
	private ResultCount<T> result;

	public ResultCount<T> getResult() {
		return result;
	}

	public void setResult(ResultCount<T> result) {
		this.result = result;
	}

}
