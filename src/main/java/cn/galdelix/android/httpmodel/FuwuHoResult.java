/*
 * Extends Status with a list of FuwuHo as its result, null until set.
 */
package cn.galdelix.android.httpmodel;

import java.util.List;

public class FuwuHoResult extends Status {
	private List<FuwuHo> result;

	public List<FuwuHo> getResult() {
		return result;
	}

	public void setResult(List<FuwuHo> result) {
		this.result = result;
	}

}
