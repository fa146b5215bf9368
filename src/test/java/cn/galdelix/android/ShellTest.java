/*
 * Robolectric tests for the app shell: the tab host shown at start, switching between the bottom
 * tabs, the loading overlay, and how the back key unwinds a sheet, a pushed screen, the account
 * login and finally the activity. top() gives the screen on top, in(R.id.index_content) gives the
 * fragment shown inside the tab host, and isSelected() on a tab view tells which tab is marked.
 */
package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.galdelix.android.fragment.Fuwu;
import cn.galdelix.android.fragment.GoodList;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.IndexBar;
import cn.galdelix.android.fragment.IndexNew;
import cn.galdelix.android.fragment.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, tabs and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTest {

    @Test
    public void startShowsTabHostWithHomeAndOverlayFollowsRequests() {
        start();
        assertTrue(top() instanceof IndexBar);
        assertTrue(in(R.id.index_content) instanceof IndexNew);
        // The home tab starts selected and the home WebView has loaded the wap_index route.
        assertTrue(activity.findViewById(R.id.tab_index).isSelected());
        assertEquals("http://www.lifeservice.example/index.php?route=common/wap_index",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        // The loading overlay starts hidden with no drawable. Switching tabs leaves an
        // AnimationDrawable in iv_loading, but the overlay is hidden again once settle() returns,
        // so the drawable is the trace that it ran.
        View loading = activity.findViewById(R.id.main_loading);
        ImageView image = activity.findViewById(R.id.iv_loading);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(image.getDrawable());
        activity.findViewById(R.id.tab_good).performClick();
        settle();
        assertTrue(image.getDrawable() instanceof AnimationDrawable);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void eachTabOpensItsScreenAndTheShownTabDoesNothing() {
        start();
        activity.findViewById(R.id.tab_good).performClick();
        settle();
        GoodList goods = (GoodList) in(R.id.index_content);
        assertTrue(activity.findViewById(R.id.tab_good).isSelected());
        // Clicking the tab already shown must not rebuild its screen, hence assertSame on the
        // GoodList instance rather than an instanceof check.
        activity.findViewById(R.id.tab_good).performClick();
        settle();
        assertSame(goods, in(R.id.index_content));

        activity.findViewById(R.id.tab_zhoubian).performClick();
        settle();
        assertTrue(in(R.id.index_content) instanceof Fuwu);

        activity.findViewById(R.id.tab_index).performClick();
        settle();
        assertTrue(in(R.id.index_content) instanceof IndexNew);
        assertTrue(activity.findViewById(R.id.tab_index).isSelected());
        assertFalse(activity.findViewById(R.id.tab_zhoubian).isSelected());

        // Without a login, the me tab pushes Login over the tab host.
        activity.findViewById(R.id.tab_me).performClick();
        settle();
        assertTrue(top() instanceof Login);
    }

    @Test
    public void backClosesSheetThenScreenThenApp() {
        start();
        activity.findViewById(R.id.tab_good).performClick();
        settle();
        row(0).performClick();
        settle();
        assertTrue(top() instanceof GoodsDetail);
        click(R.id.phone_num_float);
        assertEquals(View.VISIBLE, view(R.id.phone_layout).getVisibility());
        back();
        assertTrue(top() instanceof GoodsDetail);
        assertEquals(View.GONE, view(R.id.phone_layout).getVisibility());
        back();
        assertTrue(top() instanceof IndexBar);
        tab(R.id.tab_me);
        assertTrue(top() instanceof Login);
        back();
        assertTrue(top() instanceof IndexBar);
        assertTrue(activity.findViewById(R.id.tab_good).isSelected());
        assertFalse(activity.findViewById(R.id.tab_me).isSelected());
        assertTrue(in(R.id.index_content) instanceof GoodList);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
