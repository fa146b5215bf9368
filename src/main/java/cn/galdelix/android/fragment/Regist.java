/*
 * First step of registration: sends the entered phone number to the server's check endpoint, and
 * on code 200 opens a Verify fragment with that phone number in its arguments. Any other code
 * shows the server message in a toast. The login-success callback passed to Verify finishes this
 * fragment and then calls the caller's callback.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.regist)
public class Regist extends BaseFragment {
    public static boolean isLogin = false;
    @ViewInject(id = R.id.regist_phone_layout)
    private LinearLayout phoneLayout;

    @ViewInject(id = R.id.regist_phone)
    private EditText phone;
    private Login.LoginSuccessOper loginSuccessOper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swaps the background of the layout around the phone field as it gains or loses focus.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    phoneLayout.setBackgroundResource(R.drawable.login_input_bg2);
                } else {
                    phoneLayout.setBackgroundResource(R.drawable.login_input_bg1);
                }
            }
        });
    }

    @Click(id = R.id.regist_back)
    public void backClick() {
        finish();
    }

    @Click(id = R.id.regist_commit)
    public void regist() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone.getText().toString());
        showLoadingDialog("请求中...");
        GrapeHttp.getInstance().post("http://www.mall.example/index.php?route=mobile/user/checkphone", params, this);
    }

    @Override
    public void onHttpSuccess(Response response) {
        Status model = response.getModel(Status.class);
        if (model.getCode() == 200) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone.getText().toString());
            Verify verify = new Verify();
            verify.setArguments(bundle);
            verify.setLoginSuccessOper(new Login.LoginSuccessOper() {
                @Override
                public void oper() {
                    // Finishes this fragment before forwarding, so the caller's callback runs
                    // after the registration screen is closed.
                    finish();
                    if (loginSuccessOper != null) {
                        loginSuccessOper.oper();
                    }
                }
            });
            verify.startFragment(getActivity(), R.id.fragment_content);
        } else {
            Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public Regist setLoginSuccessOper(Login.LoginSuccessOper loginSuccessOper) {
        this.loginSuccessOper = loginSuccessOper;
        return this;
    }
}
