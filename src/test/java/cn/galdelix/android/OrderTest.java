/*
 * Walks the order list and the review flow against the test server, after signing in through
 * signedIn. Orders are paged, filtered by category and opened to their detail and products; a
 * review with stars, text and two picked photos is saved, then found again in the filtered review
 * list and on the goods tab's comment screen.
 */
package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;

import cn.galdelix.android.fragment.AccountComment;
import cn.galdelix.android.fragment.AddCommentOrder;
import cn.galdelix.android.fragment.Comment;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Orders and the customer's reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

    @Test
    public void ordersArePagedFilteredAndOpenTheirDetailAndProducts() {
        signedIn();
        click(R.id.account_order);
        // Eleven orders: ten, then one more on scrolling.
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(11, rows());

        // Filter entry 2 shows two orders whose action is review, entry 1 the other nine, whose
        // action is view.
        click(R.id.bar_right);
        filter(2);
        assertEquals(2, rows());
        assertEquals("评价", rowText(0, R.id.btn_text));
        click(R.id.bar_right);
        filter(1);
        assertEquals(9, rows());
        assertEquals("查看", rowText(0, R.id.btn_text));

        row(0).findViewById(R.id.slide_content).performClick();
        settle();
        assertTrue(top() instanceof OrderDetail);
        assertEquals("SN3", text(R.id.number));
        assertEquals("待付款", text(R.id.status));
        assertEquals("93.90", text(R.id.orderTotal));
        assertEquals("阳光小区3号楼2单元301幸福路88号", text(R.id.paymentAddress));
        assertEquals("绿源生鲜店", text(R.id.username));
        assertEquals("OD00003", text(R.id.vCode));
        // The order's two products are children of comment_bg; the second opens its goods detail.
        LinearLayout products = view(R.id.comment_bg);
        assertEquals(2, products.getChildCount());
        products.getChildAt(1).performClick();
        settle();
        assertTrue(top() instanceof GoodsDetail);
        assertEquals("土鸡蛋", text(R.id.name));
    }

    @Test
    public void reviewWithStarsTextAndPhotosIsKeptAndShown() throws Exception {
        signedIn();
        click(R.id.account_comment);
        assertTrue(top() instanceof AccountComment);
        // Four items to review, the first still waiting for its review.
        assertEquals(4, rows());
        assertEquals("我要评价", rowText(0, R.id.btn_text));
        row(0).findViewById(R.id.btn_bg).performClick();
        settle();
        assertTrue(top() instanceof AddCommentOrder);

        // Four stars are picked; saving without text is refused with a toast.
        click(R.id.xing4);
        click(R.id.save);
        assertEquals("请输入评论内容", toast());
        type(R.id.text, "很新鲜");
        // One 600×400 green PNG in the cache dir serves both photo slots, handed back as a file
        // Uri to each ACTION_GET_CONTENT request.
        File picture = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[] {R.id.image1, R.id.image2}) {
            click(id);
            click(R.id.select_image);
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            settle();
        }
        click(R.id.save);
        assertEquals("评价成功", toast());
        assertTrue(top() instanceof AccountComment);

        click(R.id.category);
        filter(1);
        // After the review, filter entry 1 holds three rows, one fewer than the four before; entry
        // 0 shows the new review first with its text.
        assertEquals(3, rows());
        click(R.id.category);
        filter(0);
        assertEquals("已评价", rowText(0, R.id.btn_text));
        assertEquals("很新鲜", rowText(0, R.id.desc));

        back();
        // The same review is read from the goods tab's first product: its text, four star views
        // and two image views.
        tab(R.id.tab_good);
        row(0).performClick();
        settle();
        click(R.id.comment_layout);
        assertTrue(top() instanceof Comment);
        assertEquals("很新鲜", rowText(0, R.id.distance));
        assertEquals(4, ((LinearLayout) row(0).findViewById(R.id.star)).getChildCount());
        assertEquals(2, ((LinearLayout) row(0).findViewById(R.id.image)).getChildCount());
    }
}
