package cn.galdelix.android.widget.webview;

import android.view.View;

/**
 * 下拉刷新的回调
 */
public interface PtrHandler {

    /**
     * 是否可以开始下拉
     */
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * 开始刷新
     */
    public void onRefreshBegin(PtrFrameLayout frame);
}
