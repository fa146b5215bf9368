package cn.galdelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.galdelix.android.fragment.Account;
import cn.galdelix.android.fragment.Fuwu;
import cn.galdelix.android.fragment.GoodList;
import cn.galdelix.android.fragment.IndexBar;
import cn.galdelix.android.fragment.Regist;
import cn.galdelix.android.fragment.Web;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shop.ShopServer;

/**
 * Shared steps for the app's tests: the shop stand-in, the host activity, and waiting for replies
 * that GrapeHttp delivers from its own threads.
 */
public abstract class AppTest {

    protected ShopServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start();
        // a new process: the app's static state as it starts
        IndexBar.barIndex = IndexBar.BarIndex.INDEX;
        GoodList.barIndex = IndexBar.BarIndex.INDEX;
        Fuwu.barIndex = IndexBar.BarIndex.INDEX;
        IndexBar.indexBar = null;
        Account.account = null;
        Regist.isLogin = false;
        Web.web = null;
    }

    /** Starts the app from its launcher activity. */
    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper, a frame at a time, until no request is in flight and nothing is due. */
    protected void settle() {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getClass().getName().endsWith("GrapeHttp$HttpThread");
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("requests did not finish");
    }

    /** Lets the main looper's clock run on, then settles. */
    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The screen at the top of fragment_content. */
    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The fragment shown in a container. */
    protected Fragment in(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View view = top().getView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + top());
        }
        return (T) view;
    }

    /** A row of the list on the top screen, scrolled into view. */
    protected View row(int position) {
        ListView list = view(R.id.listview);
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected void click(int id) {
        view(id).performClick();
        settle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void back() {
        activity.onBackPressed();
        settle();
    }

    /** Starts the app, signs the seeded customer in through Login and shows the me tab. */
    protected void signedIn() {
        start();
        tab(R.id.tab_me);
        logIn();
    }

    /** Signs the seeded customer in on the Login screen shown on top. */
    protected void logIn() {
        type(R.id.login_username, "13800000001");
        type(R.id.login_passwd, "123456");
        click(R.id.login);
    }

    protected void tab(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A text view's text in a row of the list on the top screen. */
    protected String rowText(int position, int id) {
        return ((android.widget.TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Picks an entry of the filter panel that the top screen shows in category_layout. */
    protected void filter(int position) {
        ListView kinds = in(R.id.category_layout).getView().findViewById(R.id.listview);
        kinds.performItemClick(kinds.getChildAt(position), position, 0);
        settle();
    }

    /** Rows in the list on the top screen, footer left out. */
    protected int rows() {
        ListView list = view(R.id.listview);
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the end of the list, which asks for the next page. */
    protected void scrollToEnd() {
        ListView list = view(R.id.listview);
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
    }

    /** A finger moving across a row of the list, from and to a share of its width. */
    protected void touchRow(int position, float from, float to) {
        View row = row(position);
        ListView list = view(R.id.listview);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * from, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() * to, y, 0));
        settle();
    }

    /** Presses a button of the latest dialog. */
    protected void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /** Waits for a remote image to become the view's background. */
    protected BitmapDrawable image(View view) {
        for (int i = 0; i < 300 && !(view.getBackground() instanceof BitmapDrawable); i++) {
            later(10);
        }
        return (BitmapDrawable) view.getBackground();
    }
}
