/*
 * Runs a login screen with username and password plus two third-party login paths, and opens
 * password recovery or registration. Password login hides the keyboard, checks both fields, may
 * clear cookies and posts to the login route; onHttpSuccess treats any reply as that login's
 * status. The password, Weixin, QQ and Regist success paths all end in loginSuccess. loginSuccess
 * records the login through ConfigUtils, closes the fragment, then runs the optional
 * LoginSuccessOper. The back button and the back press both run the optional LoginBackOper before
 * closing.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.third.QqLogin1;
import cn.galdelix.android.third.WeixinLogin;
import cn.galdelix.android.utils.ConfigUtils;

import java.util.HashMap;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpUtil;
import org.seldario.http.Response;

@ViewInject(id = R.layout.login)
public class Login extends BaseFragment {
    public static final String ARG_KEY_IS_NOT_LOGIN = "is_not_login";

    @ViewInject(id = R.id.login_username)
    private EditText username;
    @ViewInject(id = R.id.login_passwd)
    private EditText passwd;
    @ViewInject(id = R.id.login_username_layout)
    private LinearLayout usernameLayout;
    @ViewInject(id = R.id.login_passwd_layout)
    private LinearLayout passwdLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swaps each input's surrounding layout background while it has focus, so the highlighted
        // box follows the cursor.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    usernameLayout.setBackgroundResource(R.drawable.login_input_bg2);
                }else{
                    usernameLayout.setBackgroundResource(R.drawable.login_input_bg1);
                }
            }
        });
        passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwdLayout.setBackgroundResource(R.drawable.login_input_bg2);
                }else{
                    passwdLayout.setBackgroundResource(R.drawable.login_input_bg1);
                }
            }
        });
    }

    /**
     * Calls the optional back listener first, then closes. onBack sends the system back press here
     * too.
     */
    @Click(id = R.id.login_back )
    public void backClick(){
        if(loginBackOper != null){
            loginBackOper.onBack();
        }
        finish();
    }

    @Click(id = R.id.login_weixin)
    public void weixinClick(){
        // Any message sent to this handler counts as success; its content is not checked.
        WeixinLogin.getInstance().login(Login.this, new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                loginSuccess();
            }
        });
    }

    @Click(id = R.id.login_qq)
    public void qqClick(){
        QqLogin1.getInstance().login(Login.this, new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                loginSuccess();
            }
        });
    }

    @Click(id = R.id.login_find )
    public void find(){
        new FindPassword().startFragment(getActivity(),R.id.fragment_content);
    }
    @Click(id = R.id.login_regist )
    public void regist(){
        // Registration success is sent to this fragment's loginSuccess, so it runs the same
        // record, close and callback steps.
        new Regist().setLoginSuccessOper(new LoginSuccessOper() {
            @Override
            public void oper() {
                loginSuccess();
            }
        }).startFragment(getActivity(),R.id.fragment_content);
    }

    @Click(id = R.id.login)
    public void login(){
        // The keyboard is hidden before the fields are checked, so it closes even when a field is
        // empty and only a toast follows.
        InputMethodManager imm =  (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(username.getWindowToken(),0);
        java.util.Map<String,String> params = new HashMap<String, String>();
        if(username.getText().toString() == null || "".equals(username.getText().toString())){
            Toast.makeText(getActivity(),"请输入用户名",Toast.LENGTH_SHORT).show();
        }else if(passwd.getText().toString() == null || "".equals(passwd.getText().toString())){
            Toast.makeText(getActivity(),"请输入密码",Toast.LENGTH_SHORT).show();
        }else {
            params.put("username", username.getText().toString());
            params.put("passwd", passwd.getText().toString());
            showLoadingDialog("请求中...");
            // Stored cookies for the server's index page are cleared before the post, unless the
            // is_not_login argument equals the string "1".
            if(!"1".equals(getParams(ARG_KEY_IS_NOT_LOGIN))){
                HttpUtil.cleanCookie("http://www.shop-server.example/index.php");
            }
            // The request id is not kept, so onHttpSuccess handles every response as this login's
            // status.
            GrapeHttp.getInstance().post("https://www.shop-server.example/index.php?route=mobile/user/login",params,Login.this);
        }
    }

    @Override
    public void onHttpSuccess(Response response) {
        Status result = response.getModel(Status.class);
        // Codes 200 and 1000 both mean success. Anything else shows the server message and leaves
        // the screen open.
        if(result.getCode() == 200 || result.getCode() == 1000){
            loginSuccess();
        }else{
            Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
        }
    }

    private void loginSuccess(){
        ConfigUtils.login();
        finish();
        if(loginSuccessOper != null ){
            // The callback is posted to a Handler on the current thread, so it runs on a later
            // pass of the message loop, after finish() has been called.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loginSuccessOper.oper();
                }
            });
        }
    }

    public interface LoginSuccessOper{
        public void oper();
    }

    private LoginSuccessOper loginSuccessOper;

    public void setLoginSuccessOper(LoginSuccessOper loginSuccessOper) {
        this.loginSuccessOper = loginSuccessOper;
    }

    private LoginBackOper loginBackOper;

    public void setLoginBackOper(LoginBackOper loginBackOper) {
        this.loginBackOper = loginBackOper;
    }

    public interface LoginBackOper{
        public void onBack();
    }

    /**
     * Runs the same path as the back button, so the back listener and finish both run, then
     * returns true.
     */
    @Override
    public boolean onBack() {
        backClick();
        return true;
    }
}
