/*
 * First step of password recovery: the user enters a phone number or email, and the value is
 * posted to the server. On a 200 code, FindPasswordVerify opens with that value in its params. The
 * callback handed to the verify screen closes this screen and then runs loginSuccessOper, so when
 * the later steps succeed, the whole chain of screens closes back to the caller. Any other code
 * shows the server's message.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpUtil;
import org.seldario.http.Response;

@ViewInject(
        id = R.layout.find_password
)
public class FindPassword extends BaseFragment {
    @ViewInject(
            id = R.id.phoneOrEmail
    )
    private EditText phoneOrEmail;

    @ViewInject(
            id = R.id.phoneOrEmailLayout
    )
    private LinearLayout phoneOrEmailLayout;

    /**
     * Kept because onHttpSuccess runs after saveClick has returned and must forward the submitted
     * value to the verify screen.
     */
    private String phorem;
    private Login.LoginSuccessOper loginSuccessOper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Swaps the input frame's background between the focused and unfocused drawables.
        phoneOrEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    phoneOrEmailLayout
                            .setBackgroundResource(R.drawable.login_input_bg2);
                } else {
                    phoneOrEmailLayout
                            .setBackgroundResource(R.drawable.login_input_bg1);
                }

            }
        });
    }


    @Click(
            id = R.id.back
    )
    public void backClick(){
        // Hides the soft keyboard tied to the input's window before the fragment closes.
        InputMethodManager imm = (InputMethodManager) Common.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneOrEmail.getWindowToken(), 0);
        finish();
    }

    @Click(
            id = R.id.save
    )
    public void saveClick(){

        InputMethodManager imm = (InputMethodManager) Common.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneOrEmail.getWindowToken(), 0);

        // Empty input shows a prompt and sends no request.
        if(phoneOrEmail.getText().toString() == null || "".equals(phoneOrEmail.getText().toString())){
            Toast.makeText(getActivity(),"请输入手机或邮箱",Toast.LENGTH_SHORT).show();
        }
        else{
            Map<String,String> params = new HashMap<String,String>();

            phorem = phoneOrEmail.getText().toString();

            params.put("phorem",phorem);

            // Clears HttpUtil's cookies for the site before recovery starts.
            HttpUtil.cleanCookie("http://www.shop.example/index.php");

            showLoadingDialog();

            GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/getpassword", params, this);
        }
    }



    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        Status model = response.getModel(Status.class);

        if (model.getCode() == 200) {

            // setFindSuccess and putParams must run before startFragment, so the verify screen has
            // both the callback and the phorem argument when it starts.
            new FindPasswordVerify().setFindSuccess(new FindSuccess() {
                @Override
                public void onSuccess() {
                    finish();
                    // loginSuccessOper is optional; without it, success only closes this screen.
                    if(loginSuccessOper != null)
                        loginSuccessOper.oper();
                }
            }).putParams(FindPasswordVerify.ARG_KEY_PHOREM,phorem).startFragment(getActivity(),R.id.fragment_content);

        }else{
            Toast.makeText(getActivity(),model.getMsg(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback passed down the recovery chain. Each step's implementation closes its own screen
     * and then calls the callback it was given.
     */
    public static interface FindSuccess{
        public void onSuccess();
    }

    /**
     * Returns this, so the call can be chained when the screen is created.
     */
    public FindPassword setLoginSuccessOper(Login.LoginSuccessOper loginSuccessOper) {
        this.loginSuccessOper = loginSuccessOper;
        return this;
    }
}
