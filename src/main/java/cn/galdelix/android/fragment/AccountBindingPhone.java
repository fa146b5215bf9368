/*
 * First step of binding a phone number: save hides the keyboard, rejects an empty field with a
 * toast, and otherwise stores the number and posts it to the check-phone endpoint. A code 200
 * reply opens AccountBindingPhoneVerify with the number under "phone" and a VerifySuccess callback
 * that finishes this fragment, so a successful verification closes both screens. Any other code
 * shows the server's message.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import org.seldario.http.Response;

@ViewInject(id = R.layout.account_binding_phone)
public class AccountBindingPhone extends BaseFragment {
    @ViewInject(id = R.id.binding_phone)
    private EditText binding_phone;

    /**
     * Captured when the request is sent, so the number passed on is the one checked even if the
     * field changes meanwhile.
     */
    private String phone;

    @Click(id = R.id.account_back)
    public void backClick() {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the field's window token before leaving, so it does not stay
        // open over the previous screen.
        imm.hideSoftInputFromWindow(binding_phone.getWindowToken(), 0);
        finish();
    }

    @Click(id = R.id.binding_phone_save)
    public void saveClick() {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding_phone.getWindowToken(), 0);
        // An empty field sends nothing and only shows a short toast asking for a phone number.
        if (binding_phone.getText().toString() == null || "".equals(binding_phone.getText().toString())) {
            Toast.makeText(this.getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            phone = binding_phone.getText().toString();
            params.put("phone", binding_phone.getText().toString());
            showLoadingDialog();
            GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/checkphone", params, this);
        }
    }

    @Override
    public void onHttpSuccess(Response response) {
        // super handles a 1100 reply by opening Login before the code 200 check here.
        super.onHttpSuccess(response);
        Status model = response.getModel(Status.class);
        if (model.getCode() == 200) {
            new AccountBindingPhoneVerify().setVerifySuccess(new AccountBindingPhoneVerify.VerifySuccess() {
                @Override
                public void onSuccess() {
                    finish();
                }
            }).putParams("phone", phone)
                    .startFragment(this.getActivity(), R.id.fragment_content);
        } else {
            Toast.makeText(this.getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
        }
    }
}
