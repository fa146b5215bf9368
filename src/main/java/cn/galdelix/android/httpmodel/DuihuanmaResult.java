/*
 * Extends Status with a result list of Duihuanma, kept by reference as passed to setResult.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

public class DuihuanmaResult extends Status {
	private List<Duihuanma> result;

	public List<Duihuanma> getResult() {
		return result;
	}

	public void setResult(List<Duihuanma> result) {
		this.result = result;
	}

}
