/*
 * Converts dp to pixels with Common.context's density, rounding: 10dp at 1.5 gives 15.
 */
package cn.galdelix.android;

public class Convert {
    public static int dip2px(float dpValue ) {
        final float scale = Common.context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
