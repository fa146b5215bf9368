package org.seldario;

import org.seldario.fragment.GrapeFragment;

/**
 * Static entry point; forwards the four animation resource ids unchanged to GrapeFragment.
 */
public class Grape{

	/**
	 * 设置Activity切换时的进出动画
	 *
	 * @param nextIn 下一步时Activity的进动画
	 * @param nextOut 下一步时Activity的出动画
	 * @param backIn 返回时Activity的进动画
	 * @param backOut 返回时Activity的出动画
	 */
	public static void initAnims(int nextIn, int nextOut, int backIn,
			int backOut) {
		GrapeFragment.setCustomAnims(nextIn, nextOut, backIn, backOut);
	}

}
