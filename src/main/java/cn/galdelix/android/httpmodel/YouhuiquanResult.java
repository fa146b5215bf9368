/*
 * Extends Status with a list of Youhuiquan as its result, stored by reference.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

public class YouhuiquanResult extends Status {
	private List<Youhuiquan> result;

	public List<Youhuiquan> getResult() {
		return result;
	}

	public void setResult(List<Youhuiquan> result) {
		this.result = result;
	}

}
