/*
 * Robolectric tests for the services tab, for a shop page reached from the favourites list, and
 * for the map screen. Each test drives the real activity through helpers inherited from AppTest.
 * It then checks the screen on top, visible text, the URL last loaded into a WebView and the
 * intents the activity starts. The map test builds MapActivity by itself after setting the static
 * lat and lng fields that the shop test reads back.
 */
package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdelix.android.fragment.AddComment;
import cn.galdelix.android.fragment.Comment;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.ShopDetail;
import cn.galdelix.android.fragment.Web;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Services tab, shop page and map. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {

    /**
     * Read from the Robolectric shadow of the view with id webview, so it only makes sense while a
     * Web screen is on top.
     */
    private String loaded() {
        return shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void servicesGridBannerAndHotline() {
        start();
        tab(R.id.tab_zhoubian);
        // The grid is a LinearLayout of rows, each a ViewGroup of cells; moving holds cell 0 of
        // row 1, which the next assertions expect to be the 洗车 service.
        ViewGroup firstRow = (ViewGroup) ((LinearLayout) view(R.id.fwContent)).getChildAt(0);
        View moving = ((ViewGroup) ((LinearLayout) view(R.id.fwContent)).getChildAt(1)).getChildAt(0);
        assertEquals("搬家", ((TextView) firstRow.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("洗车", ((TextView) moving.findViewById(R.id.name)).getText().toString());
        // A cell click must push a Web screen titled with the service name and loading that
        // service's route.
        moving.performClick();
        settle();
        assertTrue(top() instanceof Web);
        assertEquals("洗车", text(R.id.titleText));
        assertEquals("http://www.lifeservice.example/index.php?route=service/xiche", loaded());
        back();

        // The banner pager lives in the fragment hosted by fwImagesLayout; it must have two pages
        // and start on page 0.
        ViewPager banner = in(R.id.fwImagesLayout).getView().findViewById(R.id.view_pager);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());
        // After the clock is advanced 6000 ms, the banner must have moved on to page 1 by itself.
        later(6000);
        assertEquals(1, banner.getCurrentItem());
        // Only the activity/ route prefix is asserted, so any banner page satisfies the check.
        banner.getChildAt(0).performClick();
        settle();
        assertTrue(top() instanceof Web);
        assertTrue(loaded().startsWith("http://www.lifeservice.example/index.php?route=activity/"));
        back();

        // Tapping the dimmed bg_layout closes the hotline sheet without dialling. After the sheet
        // is reopened, phone_cancel_layout is the control that starts the tel: intent and closes
        // the sheet.
        click(R.id.dianhua);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_layout).getVisibility());
        activity.findViewById(R.id.bg_layout).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.phone_layout).getVisibility());
        click(R.id.dianhua);
        activity.findViewById(R.id.phone_cancel_layout).performClick();
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, so each
        // call sees a new one.
        assertEquals("tel:4000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.phone_layout).getVisibility());
    }

    @Test
    public void shopPageShowsItsInfoProductsReviewsPhoneAndMap() {
        // Favourites need a signed-in customer; filter(2) narrows the list to the kind whose row 0
        // opens ShopDetail.
        signedIn();
        click(R.id.account_collect);
        click(R.id.category);
        filter(2);
        touchRow(0, 0.5f, 0.5f);
        assertTrue(top() instanceof ShopDetail);
        assertEquals("绿源生鲜店", text(R.id.name));
        assertEquals("幸福路88号", text(R.id.shopAddressText));
        // The distance field of the shop page carries the picture count text asserted here.
        assertEquals("3张图片", text(R.id.distance));
        assertEquals("已有评价（1）", text(R.id.commentTitle));
        assertEquals("老板很热情", text(R.id.commentContent));
        // A rating of 4 is drawn as four child views of the star layout.
        assertEquals(4, ((LinearLayout) view(R.id.star)).getChildCount());
        // Kept for the product clicks at the end of the test; the shop lists seven products.
        LinearLayout products = view(R.id.shopProduceContent);
        assertEquals(7, products.getChildCount());

        click(R.id.shopPhone);
        assertEquals(View.VISIBLE, view(R.id.phone_layout).getVisibility());
        // merchants_phone2 dials the shop's number and hides the sheet in one tap.
        click(R.id.merchants_phone2);
        assertEquals("tel:13900000001", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, view(R.id.phone_layout).getVisibility());

        // An empty review is refused with a toast and AddComment stays on top. Once text is typed,
        // save pops back to ShopDetail, and the review list then has two rows: the one shown on
        // the shop page plus the new one.
        click(R.id.comment_btn);
        assertTrue(top() instanceof AddComment);
        click(R.id.save);
        assertEquals("请输入评论内容", toast());
        type(R.id.text, "菜很新鲜");
        click(R.id.save);
        assertTrue(top() instanceof ShopDetail);
        click(R.id.comment_layout);
        assertTrue(top() instanceof Comment);
        assertEquals(2, rows());
        back();

        // Clicking product_content of the first product opens its GoodsDetail.
        products.getChildAt(0).findViewById(R.id.product_content).performClick();
        settle();
        assertTrue(top() instanceof GoodsDetail);
        assertEquals("东北大米", text(R.id.name));
        back();
        ((LinearLayout) view(R.id.shopProduceContent)).getChildAt(1).findViewById(R.id.buy_btn).performClick();
        settle();
        // The buy button of product row 1 opens the checkout page, and the server's cart then
        // starts with product id "2".
        assertTrue(top() instanceof Web);
        assertEquals("http://www.shop.example/index.php?route=mobile/checkout", loaded());
        // server.customer() is read as a map whose "cart" is a list of line maps; the cast is
        // unchecked.
        List<Map<String, Object>> cart = (List<Map<String, Object>>) server.customer().get("cart");
        assertEquals("2", cart.get(0).get("product_id"));
        back();

        // Navigation starts MapActivity, and the shop's coordinates are checked on its static lat
        // and lng fields.
        click(R.id.navigation_layout);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.915, MapActivity.lat, 1e-9);
        assertEquals(116.404, MapActivity.lng, 1e-9);
    }

    @Test
    public void mapShowsOneMarkerAtTheGivenPlaceAndBackClosesIt() {
        start();
        // The statics are set before buildActivity because the map reads them while setup() runs
        // the activity through create, start and resume.
        MapActivity.lat = 39.92;
        MapActivity.lng = 116.41;
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The map must be centred on the given point at zoom 14, with exactly one marker at the
        // same latitude.
        assertEquals(14f, baiduMap.getMapStatus().zoom, 0f);
        assertEquals(39.92, baiduMap.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.41, baiduMap.getMapStatus().target.longitude, 1e-9);
        assertEquals(1, baiduMap.getMarkers().size());
        assertEquals(39.92, baiduMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        // the marker's icon is still there to draw once the screen has resumed
        map.findViewById(R.id.bmapView).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800,
                android.graphics.Bitmap.Config.ARGB_8888)));
        // The back button must finish MapActivity.
        map.findViewById(R.id.back).performClick();
        assertTrue(map.isFinishing());
    }
}
