/*
 * Inflates a layout with no parent through Common.context, which must be set.
 */
package cn.galdelix.android;

import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {
    public static View creatView(int viewResId) {
        return LayoutInflater.from(Common.context).inflate(viewResId, null);
    }
}
