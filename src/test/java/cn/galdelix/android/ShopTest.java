/*
 * Robolectric tests for shopping: the goods tab with categories, sorting and paging, the product
 * page, the spec picker that adds to the cart or buys, the cart screen, paged reviews and
 * favourites. The private helpers open a product by its name and drive the BuySelect sheet in
 * buy_select_layout, whose scrollViewContent holds one ListView of options per spec. Assertions
 * read both the screen and the server's customer record, so cart and favourite changes are checked
 * where they are stored.
 */
package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdelix.android.fragment.BuySelect;
import cn.galdelix.android.fragment.Cart;
import cn.galdelix.android.fragment.Comment;
import cn.galdelix.android.fragment.Favorite;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.fragment.ShopDetail;
import cn.galdelix.android.fragment.Web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Goods tab, product page, spec picker, cart, reviews, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTest {

    /**
     * Walks the goods rows loaded so far and clicks the first one whose name text equals name.
     * rows() is read again on each pass. If nothing matches, an AssertionError naming the product
     * is thrown, so a product beyond the loaded rows is never found.
     */
    private void openProduct(String name) {
        tab(R.id.tab_good);
        for (int i = 0; i < rows(); i++) {
            if (name.equals(rowText(i, R.id.name))) {
                row(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no product " + name);
    }

    /**
     * Strips the fixed total prefix, two spaces included, and parses the rest as a float, for
     * example the 112.7 the cart test expects. Any other text format throws NumberFormatException.
     */
    private float money() {
        return Float.parseFloat(text(R.id.money).replace("合计  ￥", ""));
    }

    /**
     * One child per spec, each containing the ListView of that spec's options.
     */
    private LinearLayout specLists() {
        return in(R.id.buy_select_layout).getView().findViewById(R.id.scrollViewContent);
    }

    /**
     * list picks the spec and position the option within it. getChildAt only reaches option rows
     * the ListView has already laid out.
     */
    private void pickOption(int list, int position) {
        ListView values = specLists().getChildAt(list).findViewById(R.id.listview);
        values.getChildAt(position).findViewById(R.id.content).performClick();
        settle();
    }

    /**
     * Clicks a control of the open picker by id, such as buy_select_add for one more unit or buy
     * to confirm.
     */
    private void buySelect(int id) {
        in(R.id.buy_select_layout).getView().findViewById(id).performClick();
        settle();
    }

    @Test
    public void goodsTabCategoriesSortingPagingBadgeAndProduct() {
        signedIn();
        tab(R.id.tab_good);
        // Eight categories. The first page holds 10 products, and scrolling to the end loads the
        // remaining 3, for 13 rows.
        LinearLayout categories = view(R.id.content_left_layout);
        assertEquals(8, categories.getChildCount());
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(13, rows());

        // A new sort reloads from page 1, so the count drops back to 10 before paging again
        // reaches 13.
        click(R.id.sortPrice);
        assertEquals("黄瓜", rowText(0, R.id.name));
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(13, rows());
        click(R.id.sortNew);
        assertEquals("啤酒", rowText(0, R.id.name));
        click(R.id.sortXiaoliang);
        assertEquals("纯牛奶", rowText(0, R.id.name));

        click(R.id.sortDefault);
        // Category 4 holds two products; for row 1, special shows the sale price 5.80 and price
        // the regular 6.50.
        categories.getChildAt(4).performClick();
        settle();
        assertEquals(2, rows());
        assertEquals("￥  12.80", rowText(0, R.id.special));
        assertEquals("￥  5.80", rowText(1, R.id.special));
        assertEquals("￥  6.50", rowText(1, R.id.price));
        // The cart badge stays hidden while the cart is empty.
        assertEquals(View.GONE, view(R.id.cart_hint).getVisibility());

        row(1).performClick();
        settle();
        assertEquals("香蕉", text(R.id.name));
        click(R.id.add_car_layout);
        // The badge only shows "1" after leaving the goods tab and coming back, so the count is
        // read when the tab is reopened.
        back();
        tab(R.id.tab_index);
        tab(R.id.tab_good);
        assertEquals("1", text(R.id.cart_hint));
    }

    @Test
    public void productPageShowsItsDetailsOtherProductsPhoneAndFavourite() {
        signedIn();
        openProduct("东北大米");
        assertTrue(top() instanceof GoodsDetail);
        // Both the sale and regular prices, delivery, payment, review count, score, shop name and
        // a two-image pager are read from the product page.
        assertEquals("￥49.90", text(R.id.special));
        assertEquals("￥59.90", text(R.id.price));
        assertEquals("当日送达", text(R.id.delivery_speed));
        assertEquals("货到付款", text(R.id.payment_method));
        assertEquals("已有评价（2）", text(R.id.comment_text));
        assertEquals("5.0分", text(R.id.comment_score));
        assertEquals("绿源生鲜店", text(R.id.shopNameText));
        assertEquals(2, ((ViewPager) in(R.id.gd_images_layout).getView().findViewById(R.id.view_pager)).getAdapter().getCount());

        // The call sheet shows the shop's number, and phone_layout1 dials it and closes the sheet.
        click(R.id.phone_num_float);
        assertEquals("13900000001", text(R.id.merchants_phone2));
        click(R.id.phone_layout1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:13900000001", call.getDataString());
        assertEquals(View.GONE, view(R.id.phone_layout).getVisibility());

        // This customer starts with the product favourited, and each tap of shoucang_layout flips
        // the label.
        assertEquals("已收藏", text(R.id.shoucang_text));
        click(R.id.shoucang_layout);
        assertEquals("收藏", text(R.id.shoucang_text));
        click(R.id.shoucang_layout);
        assertEquals("已收藏", text(R.id.shoucang_text));

        // The product page lists three other products, and tapping the first opens 花生油 in place.
        LinearLayout others = view(R.id.shop_produce_content);
        assertEquals(3, others.getChildCount());
        others.getChildAt(0).performClick();
        settle();
        assertEquals("花生油", text(R.id.name));
    }

    @Test
    public void specPickerAddsToCartAndBuysNowAfterLogin() {
        // As a guest, buying with option 1 of spec 0 leads to Login. After logIn() the purchase
        // continues to the checkout page.
        start();
        openProduct("东北大米");
        click(R.id.goods_detail_buy);
        pickOption(0, 1);
        buySelect(R.id.buy);
        assertTrue(top() instanceof Login);
        logIn();
        assertTrue(top() instanceof Web);
        assertEquals("http://www.mall.example/index.php?route=mobile/checkout",
                shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        back();

        // Add-to-cart shows the sheet with two specs. One press of buy_select_add makes the
        // quantity 2, and buy confirms with a toast and hides the sheet.
        click(R.id.add_car_layout);
        assertEquals(View.VISIBLE, view(R.id.buy_select_layout).getVisibility());
        assertEquals(2, specLists().getChildCount());
        buySelect(R.id.buy_select_add);
        buySelect(R.id.buy);
        assertEquals("已加入购物车", toast());
        assertEquals(View.GONE, view(R.id.buy_select_layout).getVisibility());
        // buying before the login added nothing (the server answered 1100); this line is the first
        assertEquals("1", text(R.id.cart_hint));
        // The line is stored under the key asserted here, and its quantity comes back from the
        // server map as a Long, hence 2L.
        List<Map<String, Object>> cart = (List<Map<String, Object>>) server.customer().get("cart");
        assertEquals("1:1,3", cart.get(0).get("key"));
        assertEquals(2L, cart.get(0).get("quantity"));
    }

    @Test
    public void cartShowsLinesEditsDeletesOpensProductAndChecksOut() {
        // The cart is filled with the rice, using option 1 of its first spec, and one apple line.
        signedIn();
        openProduct("东北大米");
        click(R.id.add_car_layout);
        pickOption(0, 1);
        buySelect(R.id.buy);
        back();
        openProduct("苹果");
        click(R.id.add_car_layout);
        buySelect(R.id.buy);
        click(R.id.goods_detail_cart);
        assertTrue(top() instanceof Cart);
        assertEquals(2, rows());
        // Two lines totalling 112.7, with row 0's spec text rendered as one TextView per spec.
        assertEquals(112.7f, money(), 0.01f);
        LinearLayout spec = row(0).findViewById(R.id.spec);
        assertEquals("重量：10kg", ((TextView) spec.getChildAt(0)).getText().toString());

        row(1).findViewById(R.id.edit).performClick();
        settle();
        assertTrue(in(R.id.buy_select_layout) instanceof BuySelect);
        buySelect(R.id.buy_select_add);
        buySelect(R.id.buy);
        assertEquals("数量：2", rowText(1, R.id.count));
        assertEquals(125.5f, money(), 0.01f);

        // A touch at 80% across and 20% down on row 0 comes before its delete button is clicked.
        // After the delete, one line remains at 25.6, which is 2 × 12.8.
        touchRow(0, 0.8f, 0.2f);
        row(0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals(1, rows());
        assertEquals(25.6f, money(), 0.01f);

        // Checkout opens the shop's checkout page. Back then leaves a plain centre tap on the
        // remaining line, which opens that product.
        click(R.id.buy);
        assertTrue(top() instanceof Web);
        assertEquals("http://www.shop.example/index.php?route=mobile/checkout",
                shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        back();
        touchRow(0, 0.5f, 0.5f);
        assertTrue(top() instanceof GoodsDetail);
        assertEquals("苹果", text(R.id.name));
    }

    @Test
    public void productAndShopReviewsArePaged() {
        // Reviews are paged 10 at a time, and scrolling loads the last 2. Each row puts the review
        // text in its distance field and draws one star view per point.
        start();
        openProduct("苹果");
        click(R.id.comment_layout);
        assertTrue(top() instanceof Comment);
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(12, rows());
        assertEquals("苹果很甜 1", rowText(0, R.id.distance));
        assertEquals(4, ((LinearLayout) row(0).findViewById(R.id.star)).getChildCount());
    }

    @Test
    public void favouritesByKindOpenProductAndShopAndDelete() {
        // Eleven favourites: 10 on the first page and one more after scrolling. Row 1 is the rice
        // product.
        signedIn();
        click(R.id.account_collect);
        assertTrue(top() instanceof Favorite);
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(11, rows());

        touchRow(1, 0.5f, 0.5f);
        assertTrue(top() instanceof GoodsDetail);
        assertEquals("东北大米", text(R.id.name));
        back();

        click(R.id.category);
        // filter(2) narrows the list to the one shop. Its review list has one row, and two backs
        // return to the filtered favourites.
        filter(2);
        assertEquals(1, rows());
        touchRow(0, 0.5f, 0.5f);
        assertTrue(top() instanceof ShopDetail);
        assertEquals("绿源生鲜店", text(R.id.name));
        click(R.id.comment_layout);
        assertEquals(1, rows());
        back();
        back();

        // Deleting the only shop row empties the filtered list, and the server keeps the other 10
        // favourites.
        touchRow(0, 0.8f, 0.2f);
        row(0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals(0, rows());
        assertEquals(10, ((List<?>) server.customer().get("favorites")).size());
    }

    @Test
    public void favouritesStopPagingWhenAFullPageIsFollowedByAnEmptyOne() {
        // Dropping one favourite leaves exactly 10, a full first page. Scrolling still asks for
        // page 2, gets nothing, and the row count stays 10.
        signedIn();
        ((List<?>) server.customer().get("favorites")).remove(0);
        click(R.id.account_collect);
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(10, rows());
        // No favourite request may be made during 2000 more ms, and page 2 must have been
        // requested exactly once.
        int made = server.requests("mobile/user/favorite").size();
        later(2000);
        assertEquals(made, server.requests("mobile/user/favorite").size());
        assertEquals(1, server.requests("mobile/user/favorite").stream().filter(p -> "2".equals(p.get("page"))).count());
    }
}
