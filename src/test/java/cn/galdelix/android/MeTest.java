/*
 * Drives each screen reached from the me tab against the test server. Every test signs in through
 * signedIn, acts on views with click, type and touchRow, and then checks both the screen and what
 * the server recorded, through customer(), requests(), feedback() and lastCode(). The @Before step
 * resets static state and starts a new server, so each test begins from the same customer.
 */
package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.galdelix.android.fragment.AccountComment;
import cn.galdelix.android.fragment.AccountInfo;
import cn.galdelix.android.fragment.AccountSetting;
import cn.galdelix.android.fragment.AddressList;
import cn.galdelix.android.fragment.AddressSave;
import cn.galdelix.android.fragment.DuiHuanMa;
import cn.galdelix.android.fragment.Favorite;
import cn.galdelix.android.fragment.Jifen;
import cn.galdelix.android.fragment.JifenDetail;
import cn.galdelix.android.fragment.Message;
import cn.galdelix.android.fragment.OrderList;
import cn.galdelix.android.fragment.Web;
import cn.galdelix.android.fragment.YouHuiQuan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** The me tab's screens. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {

    @Test
    public void accountShowsSummaryAndTilesOpenTheirScreens() {
        signedIn();
        assertEquals("小明", text(R.id.name));
        assertEquals("阳光小区3号楼2单元301幸福路88号", text(R.id.address));
        assertEquals("积分   500", text(R.id.money));
        // image polls up to 300 times, 10 ms apart, until the remote avatar becomes a
        // BitmapDrawable background.
        assertEquals(64, image(view(R.id.account_avatar)).getBitmap().getWidth());

        // tiles[i] must open screens[i], so the two arrays keep the same order; back returns to
        // the account screen before the next tile.
        int[] tiles = {R.id.account_info, R.id.account_message, R.id.account_order, R.id.account_collect,
                R.id.account_comment, R.id.account_card, R.id.account_duihuanma, R.id.account_coupons, R.id.account_setting};
        Class<?>[] screens = {AccountInfo.class, Message.class, OrderList.class, Favorite.class, AccountComment.class,
                Jifen.class, DuiHuanMa.class, YouHuiQuan.class, AccountSetting.class};
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            assertEquals(screens[i], top().getClass());
            back();
        }
    }

    @Test
    public void personalInfoEditsAreSavedAndShownOnReturn() {
        signedIn();
        click(R.id.account_info);
        assertEquals("13800000001", text(R.id.username));
        assertEquals("王明", text(R.id.realname));
        // Each field row opens an editor with a text input and a save button, which returns to the
        // info screen showing the new value.
        click(R.id.nick_layout);
        type(R.id.text, "明明");
        click(R.id.save);
        assertEquals("明明", text(R.id.nick));
        click(R.id.realname_layout);
        type(R.id.text, "王小明");
        click(R.id.save);
        assertEquals("王小明", text(R.id.realname));
        // Gender and marriage are picked from option views, not typed.
        click(R.id.gender_layout);
        click(R.id.womanline);
        click(R.id.save);
        assertEquals("女", text(R.id.gender));
        click(R.id.marry_layout);
        click(R.id.yihun);
        click(R.id.save);
        assertEquals("已婚", text(R.id.marry));
        // After the four saves the server holds the nick in firstname and the real name in
        // lastname, all checked in one joined string.
        Map<String, Object> me = server.customer();
        assertEquals("明明/王小明/女/已婚", me.get("firstname") + "/" + me.get("lastname") + "/" + me.get("sex") + "/" + me.get("marry"));
    }

    @Test
    public void cancelledCameraUploadsNothingAndPictureIsCroppedUploadedAndShownRound() throws Exception {
        signedIn();
        click(R.id.account_info);
        click(R.id.avatar);
        click(R.id.letcamera);
        // No camera runs: the started intent is read back from the shadow activity, and its
        // EXTRA_OUTPUT Uri names the file the app will read the photo from.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // the platform makes the output file, empty, before the camera runs; a cancel leaves it so
        assertEquals(0, photo.length());
        assertTrue(photo.exists());
        // A cancel must keep AccountInfo on top and send no avatar upload.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(top() instanceof AccountInfo);
        assertTrue(server.requests("mobile/user/upavater").isEmpty());

        // A 400×300 blue PNG is written to that file, then OK is delivered with no data intent, so
        // the app must read the file itself.
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        settle();

        assertEquals("头像修改成功", toast());
        String url = (String) server.customer().get("avatar");
        // The avatar URL the server stored for the uploaded picture.
        assertTrue(url, url.startsWith("http://www.mall.example/image/avatar/"));
        Bitmap avatar = ((android.graphics.drawable.BitmapDrawable) view(R.id.account_avatar).getBackground()).getBitmap();
        // The shown avatar is 148 pixels wide and round: the corner pixel is transparent while the
        // centre, (74, 74), keeps the photo's blue.
        assertEquals(148, avatar.getWidth());
        assertEquals(Color.TRANSPARENT, avatar.getPixel(0, 0));
        assertEquals(Color.BLUE, avatar.getPixel(74, 74));
    }

    @Test
    public void addressesAreListedAddedEditedAndDeleted() {
        signedIn();
        click(R.id.account_info);
        click(R.id.address_layout);
        assertTrue(top() instanceof AddressList);
        // One address to start; rows() leaves out the footer, so row(1) is the footer, which opens
        // an empty AddressSave.
        assertEquals(1, rows());
        row(1).performClick();
        settle();
        assertTrue(top() instanceof AddressSave);
        type(R.id.firstname, "李雷");
        type(R.id.mobile_num, "13700000000");
        // Estate, building and unit come from list dialogs, each taking its first item.
        for (int id : new int[] {R.id.xiaoqu, R.id.louhao, R.id.danyuan}) {
            click(id);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            settle();
        }
        type(R.id.room_number, "502");
        type(R.id.address_1, "和平街1号");
        click(R.id.save);
        assertTrue(top() instanceof AddressList);
        assertEquals(2, rows());

        // A tap that does not move (both ends at half the width) opens the new address, at
        // position 1, for editing.
        touchRow(1, 0.5f, 0.5f);
        assertEquals("和平街1号", text(R.id.address_1));
        type(R.id.address_1, "和平街2号");
        click(R.id.save);
        // The server's live address list, read again below after the delete.
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) server.customer().get("addresses");
        assertEquals("和平街2号", addresses.get(1).get("address_1"));
        // Both requests must go over https, as the :scheme recorded by the server shows.
        assertEquals("https", server.requests("mobile/user/addaddress").get(0).get(":scheme"));
        assertEquals("https", server.requests("mobile/user/updateaddress").get(0).get(":scheme"));

        // A swipe from 80% to 20% of the width reveals the row's delete button; removing row 0
        // leaves the address added here at index 0.
        touchRow(0, 0.8f, 0.2f);
        row(0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals(1, rows());
        assertEquals("李雷", addresses.get(0).get("firstname"));
    }

    @Test
    public void settingsChangePasswordBindPhoneCleanFeedbackAndAbout() {
        signedIn();
        click(R.id.account_setting);
        // The bound phone shown is the login name.
        assertEquals("13800000001", text(R.id.bandingPhone));

        click(R.id.password);
        // A wrong old password is refused with its toast; only the right one changes the server
        // password to abc123.
        type(R.id.opassword, "bad");
        type(R.id.npassword, "abc123");
        type(R.id.cpassword, "abc123");
        click(R.id.save);
        assertEquals("原密码错误", toast());
        type(R.id.opassword, "123456");
        click(R.id.save);
        assertEquals("密码修改成功", toast());
        assertEquals("abc123", server.customer().get("password"));
        assertEquals("https", server.requests("mobile/user/changepasswd").get(0).get(":scheme"));

        // Two presses of the same save button: the first asks for a code to the new number, the
        // second submits the code read with lastCode.
        click(R.id.binding_phone);
        type(R.id.binding_phone, "13655556666");
        click(R.id.binding_phone_save);
        type(R.id.binding_phone_verify, server.lastCode("13655556666"));
        click(R.id.binding_phone_save);
        assertEquals("绑定成功", toast());
        assertTrue(top() instanceof AccountSetting);
        assertEquals("13655556666", server.customer().get("telephone"));

        // the cache is cleared on its own thread (held here on GrapeImage's lock) while the screen is left
        synchronized (org.seldario.image.GrapeImage.class) {
            view(R.id.clean).performClick();
            back();
            later(1000);
        }
        // The clearing thread can finish only once the lock is let go, so the toast is polled up
        // to 100 times, 10 ms apart.
        for (int i = 0; i < 100 && !"清除缓存成功".equals(toast()); i++) {
            later(10);
        }
        assertEquals("清除缓存成功", toast());
        // back left settings, so it is reopened for the remaining checks.
        click(R.id.account_setting);

        click(R.id.fankui);
        type(R.id.name, "小明");
        type(R.id.lianxi, "13800000001");
        // Feedback with no text is refused with a toast and the screen stays; with text it returns
        // to settings and the server keeps the text.
        click(R.id.save_layout);
        assertEquals("请输入意见", toast());
        type(R.id.text, "送货很快");
        click(R.id.save_layout);
        assertTrue(top() instanceof AccountSetting);
        assertEquals("送货很快", server.feedback().get(0).get("com"));

        click(R.id.about_my);
        // The about page is checked through the URL the shadow WebView last loaded, with no page
        // fetched.
        assertEquals("http://www.mall.example/index.php?route=mobile/user/aboutmy",
                shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void messagesArePagedFilteredAndDeleted() {
        signedIn();
        click(R.id.account_message);
        // Twelve messages come ten a page; scrolling to the end loads the last two.
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(12, rows());

        // bar_right opens the category panel, whose entry 1 is order messages, two of them.
        click(R.id.bar_right);
        filter(1);
        assertEquals("订单消息", text(R.id.category_text));
        assertEquals(2, rows());

        touchRow(0, 0.8f, 0.2f);
        row(0).findViewById(R.id.delete_btn).performClick();
        settle();
        assertEquals(1, rows());
        // Deleting one of twelve leaves eleven on the server.
        assertEquals(11, ((List<?>) server.customer().get("notices")).size());
    }

    @Test
    public void couponsAndRedeemCodesArePaged() {
        signedIn();
        click(R.id.account_coupons);
        // Eleven coupons: a page of ten, then one more.
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(11, rows());
        assertEquals("CPN001", rowText(0, R.id.code));
        // with ten coupons the second page comes back empty: the ten stay shown, "no data" does not
        back();
        ((List<?>) server.customer().get("coupons")).remove(10);
        click(R.id.account_coupons);
        scrollToEnd();
        // Four requests in all: two pages before the removal and two after, the second of them
        // empty.
        assertEquals(4, server.requests("mobile/user/getallcoupon").size());
        assertEquals(10, rows());
        // An empty later page must not show the no-data layout over the rows already loaded.
        assertEquals(View.GONE, view(R.id.nodata_layout).getVisibility());
        back();
        // Redeem codes page the same way, eleven in two pages.
        click(R.id.account_duihuanma);
        assertEquals(10, rows());
        scrollToEnd();
        assertEquals(11, rows());
        assertEquals("VC00001", rowText(0, R.id.code));
    }

    @Test
    public void pointsRedeemHelpAndProductPage() {
        signedIn();
        click(R.id.account_card);
        // 500 points and three products; the third costs more than 500 and the first 300, as the
        // 200 left after redeeming it shows.
        assertEquals("500", text(R.id.jifen));
        LinearLayout products = view(R.id.star_layout);
        assertEquals(3, products.getChildCount());

        products.getChildAt(2).findViewById(R.id.duihuan).performClick();
        // Each redeem asks for confirmation in a dialog first.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("积分不足", toast());
        products.getChildAt(0).findViewById(R.id.duihuan).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("兑换成功", toast());
        assertEquals("200", text(R.id.jifen));
        assertEquals(200L, server.customer().get("points"));

        click(R.id.help_layout);
        assertTrue(top() instanceof Web);
        back();
        assertTrue(top() instanceof Jifen);
        // Coming back from the help page must leave exactly one view in fragment_content.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.fragment_content)).getChildCount());

        // findViewById on the layout finds the first product's productLayout, which opens that
        // product's detail.
        view(R.id.star_layout).findViewById(R.id.productLayout).performClick();
        settle();
        assertTrue(top() instanceof JifenDetail);
        assertEquals("花生油", text(R.id.name));
        // The product starts as a favourite; removing it leaves ten on the server, and a second
        // press restores the label.
        assertEquals("已收藏", text(R.id.shoucang_text));
        click(R.id.shoucang);
        assertEquals("收藏", text(R.id.shoucang_text));
        assertEquals(10, ((List<?>) server.customer().get("favorites")).size());
        click(R.id.shoucang);
        assertEquals("已收藏", text(R.id.shoucang_text));
        // 200 points left cannot pay for a product that cost 300.
        click(R.id.duihuan);
        assertEquals("积分不足", toast());
    }
}
