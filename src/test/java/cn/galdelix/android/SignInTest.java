/*
 * Robolectric tests for the account flows: password login and its validation toasts, sign-up with
 * an SMS code the server issued, password reset, linking or registering through the weixin and QQ
 * buttons, and sign out. Each flow is checked on screen, in the server's customer records and in
 * ConfigUtils' login state. Every request carrying credentials must show "https" in the ":scheme"
 * entry the server recorded for it.
 */
package cn.galdelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galdelix.android.fragment.Account;
import cn.galdelix.android.fragment.FindPassword;
import cn.galdelix.android.fragment.IndexBar;
import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.fragment.Regist;
import cn.galdelix.android.fragment.ThirdLogin;
import cn.galdelix.android.fragment.ThirdLogin1;
import cn.galdelix.android.fragment.ThirdRegist;
import cn.galdelix.android.fragment.Verify;
import cn.galdelix.android.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, sign-up, find password, WeChat/QQ sign-in and sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Opens Login as a guest by tapping the me tab.
     */
    private void openLogin() {
        start();
        activity.findViewById(R.id.tab_me).performClick();
        settle();
        assertTrue(top() instanceof Login);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenSignsIn() {
        openLogin();
        // The checks run in order: an empty username first, then an empty password, then wrong
        // credentials. None of them sign anyone in, so server.customer() is still null.
        click(R.id.login);
        assertEquals("请输入用户名", toast());
        type(R.id.login_username, "13800000001");
        click(R.id.login);
        assertEquals("请输入密码", toast());
        type(R.id.login_passwd, "wrong");
        click(R.id.login);
        assertEquals("用户名或密码错误", toast());
        assertNull(server.customer());

        // Success lands on the tab host with Account inside, showing the nickname and the points
        // text.
        type(R.id.login_passwd, "123456");
        click(R.id.login);
        assertTrue(top() instanceof IndexBar);
        assertTrue(in(R.id.index_content) instanceof Account);
        assertEquals("小明", text(R.id.name));
        assertEquals("积分   500", text(R.id.money));
        assertEquals("13800000001", server.customer().get("user_name"));
        assertEquals("https", server.requests("mobile/user/login").get(0).get(":scheme"));
    }

    @Test
    public void signUpWithIssuedSmsCode() {
        openLogin();
        click(R.id.login_regist);
        assertTrue(top() instanceof Regist);
        // A number already registered is refused with a toast, while a new one moves on to Verify.
        type(R.id.regist_phone, "13800000001");
        click(R.id.regist_commit);
        assertEquals("该手机号已注册", toast());
        type(R.id.regist_phone, "13911112222");
        click(R.id.regist_commit);
        assertTrue(top() instanceof Verify);

        // A made-up code is refused. server.lastCode returns the code issued for the number, and
        // that one completes sign-up.
        type(R.id.verify_code, "abcdef");
        type(R.id.verify_nick, "小红");
        type(R.id.verify_password, "secret");
        type(R.id.verify_password1, "secret");
        click(R.id.regist_btn);
        assertEquals("验证码错误", toast());
        type(R.id.verify_code, server.lastCode("13911112222"));
        click(R.id.regist_btn);
        assertEquals("注册成功", toast());
        assertTrue(top() instanceof IndexBar);
        // The new record's firstname is the nickname typed, and the app is left signed in.
        assertEquals("小红", server.customer().get("firstname"));
        assertTrue(ConfigUtils.isLogin());
        assertEquals("https", server.requests("mobile/user/register").get(0).get(":scheme"));
    }

    @Test
    public void findPasswordSetsNewPasswordThatSignsIn() {
        openLogin();
        // Save is pressed three times, and each press moves to the next step: request a code,
        // enter it, then set and confirm the new password.
        click(R.id.login_find);
        assertTrue(top() instanceof FindPassword);
        type(R.id.phoneOrEmail, "13800000001");
        click(R.id.save);
        type(R.id.verify, server.lastCode("13800000001"));
        click(R.id.save);
        type(R.id.password, "newpass");
        type(R.id.cpassword, "newpass");
        click(R.id.save);
        assertEquals("密码修改成功", toast());
        assertTrue(top() instanceof Login);
        assertEquals("https", server.requests("mobile/user/updatepassword").get(0).get(":scheme"));

        // The credentials logIn() types are refused after the reset, while the new password signs
        // in as the same user.
        logIn();
        assertEquals("用户名或密码错误", toast());
        type(R.id.login_passwd, "newpass");
        click(R.id.login);
        assertTrue(top() instanceof IndexBar);
        assertEquals("13800000001", server.customer().get("user_name"));
    }

    @Test
    public void weixinBindsExistingAccountAndQqRegistersNewOne() {
        // The weixin button shows ThirdLogin1 with the third-party nickname, and login_btn leads
        // to ThirdLogin. Signing in there stores the unionid held in ConfigUtils on that existing
        // account's record.
        openLogin();
        click(R.id.login_weixin);
        assertTrue(top() instanceof ThirdLogin1);
        assertEquals("微信用户", text(R.id.username));
        click(R.id.login_btn);
        assertTrue(top() instanceof ThirdLogin);
        type(R.id.login_username, "13800000001");
        type(R.id.login_passwd, "123456");
        click(R.id.login_btn);
        assertTrue(top() instanceof IndexBar);
        assertEquals(ConfigUtils.getString(activity, "unionid"), server.customer("13800000001").get("unionid"));
        assertEquals("https", server.requests("mobile/user/thrid_bd").get(0).get(":scheme"));

        // After logout, switching to the home tab and back to me reopens Login for the second
        // flow.
        ConfigUtils.logout();
        activity.findViewById(R.id.tab_index).performClick();
        activity.findViewById(R.id.tab_me).performClick();
        settle();
        // On the QQ path, regist_btn leads to ThirdRegist. The new account takes the QQ nickname
        // and the openid held in ConfigUtils.
        click(R.id.login_qq);
        click(R.id.regist_btn);
        assertTrue(top() instanceof ThirdRegist);
        type(R.id.login_username, "13722223333");
        type(R.id.login_passwd, "pw1");
        type(R.id.login_passwd1, "pw1");
        click(R.id.regist_btn);
        assertTrue(top() instanceof IndexBar);
        assertEquals("QQ用户", server.customer().get("firstname"));
        assertEquals(ConfigUtils.getString(activity, "openid"), server.customer().get("qq_openid"));
        assertEquals("https", server.requests("mobile/user/thrid_registrt").get(0).get(":scheme"));
    }

    @Test
    public void signOutAsksForLoginAgain() {
        // Signing out from settings clears the login state and returns to the tab host. The me tab
        // then asks for Login again.
        openLogin();
        logIn();
        click(R.id.account_setting);
        click(R.id.logout);
        assertFalse(ConfigUtils.isLogin());
        assertTrue(top() instanceof IndexBar);
        activity.findViewById(R.id.tab_me).performClick();
        settle();
        assertTrue(top() instanceof Login);
    }
}
