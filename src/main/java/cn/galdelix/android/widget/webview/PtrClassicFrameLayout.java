/*
 * Supplies a centred TextView as the header and rewrites its text on every status change.
 * Completion times live in a static map shared by all instances, keyed by the class name of a
 * related object.
 */
package cn.galdelix.android.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 带文字头部的下拉刷新容器，显示状态和上次更新时间
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    /** 上次更新时间，按关联对象的类名保存 */
    private static Map<String, Long> lastUpdateTimes = new HashMap<String, Long>();
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    /**
     * Runs in the constructors because PtrFrameLayout adds the header in onFinishInflate only if
     * it is already set.
     */
    private void initHeader() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        header = textView;
        onStatusChanged(STATUS_PULL);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        // Keyed by class name, so every object of the same class shares one last update time.
        lastUpdateKey = object.getClass().getName();
    }

    @Override
    protected void onStatusChanged(int status) {
        // The time is stored before the text is built, so the completed state already shows the
        // refresh that just ended.
        if (status == STATUS_COMPLETE && lastUpdateKey != null) {
            lastUpdateTimes.put(lastUpdateKey, System.currentTimeMillis());
        }
        String text = status == STATUS_RELEASE ? "松开刷新" : status == STATUS_REFRESHING ? "正在刷新..."
                : status == STATUS_COMPLETE ? "刷新完成" : "下拉刷新";
        Long time = lastUpdateKey == null ? null : lastUpdateTimes.get(lastUpdateKey);
        if (time != null) {
            // Formatted as hours and minutes only, e.g. 14:05.
            text += "\n上次更新：" + new SimpleDateFormat("HH:mm").format(new Date(time));
        }
        ((TextView) header).setText(text);
    }
}
