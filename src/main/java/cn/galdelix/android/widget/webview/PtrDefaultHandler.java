/*
 * Allows pulling only when the content cannot scroll further up; canScrollVertically(-1) is false
 * at the top.
 */
package cn.galdelix.android.widget.webview;

import android.view.View;

public class PtrDefaultHandler {

    /**
     * 内容已滚动到顶部时才可以下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
