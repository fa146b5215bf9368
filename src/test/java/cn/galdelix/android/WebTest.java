package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galdelix.android.fragment.Cart;
import cn.galdelix.android.fragment.GoodList;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.IndexBar;
import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.fragment.OrderDetail;
import cn.galdelix.android.fragment.OrderList;
import cn.galdelix.android.fragment.Web;
import cn.galdelix.android.unionpay.UnionPay;
import cn.galdelix.android.utils.SharePrefsHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Home page, its links, scan, the Web screen and payments. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTest {

    /**
     * A return URL already percent-encoded for use as a query value; decoded, it equals the back
     * URL the payment test expects results to be loaded onto.
     */
    private static final String RETURN = "http%3A%2F%2Fwww.shop.example%2Findex.php%3Froute%3Dmobile%2Fcheckout%2Fsuccess";

    /**
     * The Web screen keeps its WebView under webview and the home page under wv_webview, so the id
     * follows the type of the top screen.
     */
    private WebView webView() {
        return (WebView) top().getView().findViewById(top() instanceof Web ? R.id.webview : R.id.wv_webview);
    }

    /** The page asks for a link, as its WebView would. */
    private boolean link(String url) {
        // Returns whether the client claimed the URL; every sjsh link in these tests is expected
        // to be claimed.
        WebView webView = webView();
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        settle();
        return handled;
    }

    private android.widget.PopupWindow popup() {
        // The latest PopupWindow the application's shadow recorded, used to read the call popup.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private String loaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void openWeb(String url, String title) {
        // url and title are appended without encoding, so any & inside url ends up in the link as
        // it stands.
        assertTrue(link("sjsh://service/?url=" + url + "&title=" + title));
        assertTrue(top() instanceof Web);
    }

    @Test
    public void homeRefreshesOnPullShowsErrorOverlayAndSwitchesTitle() {
        start();
        WebView webView = webView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Shortly after start the home WebView has been reloaded once. The page is then reported
        // finished, and 1200 ms pass before the drag.
        later(200);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, loaded());
        later(1200);

        View frame = view(R.id.ptr_frame_layout);
        // A drag from y 20 to y 300 within 100 ms is a downward pull on the refresh frame, and it
        // must reload the page a second time.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        settle();
        assertEquals(2, shadowOf(webView).getReloadInvocations());

        // A load error shows the netbad overlay, and the next page start hides it.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", loaded());
        assertEquals(View.VISIBLE, view(R.id.netbad).getVisibility());
        client.onPageStarted(webView, loaded(), null);
        assertEquals(View.GONE, view(R.id.netbad).getVisibility());

        // innerpage with ismain=false sets the given title and hides the hotline button;
        // ismain=true brings back the main title.
        assertTrue(link("sjsh://innerpage?ismain=false&title=我的订单"));
        assertEquals("我的订单", text(R.id.title));
        assertEquals(View.GONE, view(R.id.dianhua).getVisibility());
        assertTrue(link("sjsh://innerpage?ismain=true"));
        assertEquals("示例商城", text(R.id.title));

        // Leaving the home tab and coming back must not destroy the home WebView.
        tab(R.id.tab_good);
        tab(R.id.tab_index);
        assertFalse(shadowOf(webView()).wasDestroyCalled());
    }

    @Test
    public void homeLinksOpenNativeScreens() throws Exception {
        start();
        // The submit parameter names the page function called after sign-in. Here loggedIn
        // receives the session cookie string.
        assertTrue(link("sjsh://login?submit=loggedIn"));
        assertTrue(top() instanceof Login);
        logIn();
        assertTrue(top() instanceof IndexBar);
        // the session cookie that the sign-in received
        assertEquals("javascript:loggedIn('PHPSESSID=device')", loaded());

        // orders, cart and product links push their screens. category?id=63 instead fills the tab
        // host with the goods list for that category.
        assertTrue(link("sjsh://orders"));
        assertTrue(top() instanceof OrderList);
        back();
        assertTrue(link("sjsh://cart"));
        assertTrue(top() instanceof Cart);
        back();
        assertTrue(link("sjsh://product?id=3"));
        assertEquals("土鸡蛋", text(R.id.name));
        back();
        assertTrue(link("sjsh://category?id=63"));
        assertTrue(in(R.id.index_content) instanceof GoodList);
        assertEquals(2, rows());
        tab(R.id.tab_index);

        assertTrue(link("sjsh://phone13911112222"));
        assertEquals("13911112222", ((TextView) popup().getContentView()
                .findViewById(R.id.tv_num)).getText().toString());
        popup().getContentView().findViewById(R.id.merchants_cancel).performClick();

        // A logout link loads its url parameter into the home WebView.
        assertTrue(link("sjsh://logout?url=http://www.mall.example/index.php?route=common/wap_index"));
        assertEquals("http://www.mall.example/index.php?route=common/wap_index", loaded());


        // orders with an order_id opens that order's detail, whose number reads SN2.
        assertTrue(link("sjsh://orders?order_id=2"));
        assertTrue(top() instanceof OrderDetail);
        assertEquals("SN2", text(R.id.number));
        back();

        // upload?mid=7 offers a dialog whose item 1 starts a picker for a result. The test saves a
        // 300×500 red PNG in the cache directory and returns its Uri. The page then gets showpic
        // with mid 7 and an image URL ending in digits and .png.
        assertTrue(link("sjsh://upload?mid=7"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        assertTrue(loaded(), loaded().matches("javascript:showpic\\('7', 'http://www.mall.example/image/photo/\\d+.png'\\)"));
    }

    @Test
    public void scanResultOpensProductOrPageOrToastsError() throws Exception {
        start();
        // One text for each outcome: a product URL, any other http URL, and plain text.
        String[] texts = {"http://www.shop.example/index.php?route=product&product_id=3", "http://www.lifeservice.example/a", "hello"};
        for (String text : texts) {
            click(R.id.sao);
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The capture screen is built from the very intent the main activity started. Each
            // surface callback is called by hand before the camera field is read.
            MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
            SurfaceView preview = capture.findViewById(R.id.preview_view);
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
            Camera camera = ReflectionHelpers.getField(capture, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // One luma byte per pixel plus half as many again for chroma, so 640×480 would need
            // 460800 bytes. Every byte starts at 128 so chroma is neutral.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            // Only the luma plane is drawn: code modules become 0, all other pixels 255, and the
            // 300×300 code sits at the top-left.
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                    frame[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            // Delivering the frame must decode it and finish the capture screen, whose result
            // intent is then handed back.
            shadowOf(camera).invokePreviewCallback(frame);
            assertTrue(capture.isFinishing());
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
            settle();
            if (text.contains("product_id")) {
                assertTrue(top() instanceof GoodsDetail);
                assertEquals("土鸡蛋", text(R.id.name));
                back();
            } else if (text.startsWith("http://")) {
                assertTrue(top() instanceof Web);
                assertEquals(text, loaded());
                back();
            } else {
                assertEquals("扫描错误", toast());
            }
        }
    }

    @Test
    public void webScreenTitleBackInPageAndTopBarOnlyWhenAsked() {
        start();
        openWeb("http://www.lifeservice.example/index.php?route=service/banjia", "搬家");
        assertEquals("搬家", text(R.id.titleText));
        assertEquals(View.VISIBLE, view(R.id.top).getVisibility());
        // the link's text after url= is the page, the title parameter included
        assertEquals("http://www.lifeservice.example/index.php?route=service/banjia&title=搬家", loaded());

        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Starting a page shows the loading overlay.
        client.onPageStarted(webView(), loaded(), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_loading).getVisibility());
        // the page's session cookie comes first in the cookie string and is kept whole
        android.webkit.CookieManager.getInstance().setCookie(loaded(), "PHPSESSID=device");
        // Finishing the page stores the session cookie's value, device, in SharePrefsHelper under
        // OpenID.
        client.onPageFinished(webView(), loaded());
        assertEquals("device", SharePrefsHelper.getString("OpenID", null));
        // Back from the cart returns to the same Web screen, where a new page start shows the
        // overlay again.
        assertTrue(link("sjsh://cart"));
        back();
        assertTrue(top() instanceof Web);
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), loaded(), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_loading).getVisibility());

        // A nested service link replaces the title, and a link with no title parameter hides the
        // top bar.
        assertTrue(link("sjsh://service/?url=http://www.lifeservice.example/index.php?route=service/xiche&title=洗车"));
        assertEquals("洗车", text(R.id.titleText));
        assertTrue(link("sjsh://service?url=http://www.lifeservice.example/b"));
        assertEquals(View.GONE, view(R.id.top).getVisibility());
        back();

        // While the WebView can go back, the back button steps back in page history once and the
        // screen keeps its title. Once it cannot, back pops the screen and reveals the first Web
        // screen.
        shadowOf(webView()).setCanGoBack(true);
        click(R.id.back);
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertEquals("洗车", text(R.id.titleText));
        shadowOf(webView()).setCanGoBack(false);
        back();
        assertEquals("搬家", text(R.id.titleText));
        // Dashes in the number are kept in the popup text.
        assertTrue(link("sjsh://phone400-123-4567"));
        assertEquals("400-123-4567", ((TextView) popup().getContentView()
                .findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void paymentsAnswerUnpaidToTheReturnUrl() {
        // The decoded return URL gets code= plus echoed parameters appended. The code asserted is
        // 6001 for alipay, -2 for wxpay and 2 for unionpay.
        start();
        openWeb("http://www.shop.example/index.php?route=mobile/checkout", "填写订单");
        String back = "http://www.shop.example/index.php?route=mobile/checkout/success";

        assertTrue(link("sjsh://alipay?order_id=9&title=t&desc=d&price=1.00&return=" + RETURN));
        // alipay echoes order_id, title, desc and price after the code; the return parameter
        // itself is not echoed.
        assertEquals(back + "&code=6001&order_id=9&title=t&desc=d&price=1.00", loaded());

        assertTrue(link("sjsh://wxpay?appId=wx1&prepay_id=p1&paySign=s&nonceStr=n&timeStamp=1&signType=MD5"
                + "&traceId=tr&body=b&total_fee=100&outTradNo=o9&return=" + RETURN));
        // wxpay echoes only traceId, body, total_fee and outTradNo, in that order.
        assertEquals(back + "&code=-2&traceId=tr&body=b&total_fee=100&outTradNo=o9", loaded());

        assertTrue(link("sjsh://unionpay?tn=201412&order_id=9&return=" + RETURN));
        // unionpay starts PayActivity for a result. The test builds it from that intent and passes
        // its result code and intent back to the main activity.
        Intent plugin = shadowOf(activity).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
        shadowOf(activity).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        settle();
        assertTrue(loaded(), loaded().startsWith(back + "&code=2&"));
        assertTrue(loaded(), loaded().contains("&tn=201412") && loaded().contains("&order_id=9"));

        // UnionPay's own fetch of a transaction number hands it to the plugin
        new UnionPay().run();
        settle();
        // The transaction number handed to the plugin must be exactly twelve digits.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("tn").matches("\\d{12}"));
    }
}
