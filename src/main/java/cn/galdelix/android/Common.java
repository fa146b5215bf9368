/*
 * Process-wide statics: a Context used by helpers and screen sizes defaulting to zero.
 */
package cn.galdelix.android;

import android.content.Context;

public class Common {
    public static Context context = null;
    public static int SCREEN_HEIGHT_VISIBLE = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_WIDTH = 0;
}
