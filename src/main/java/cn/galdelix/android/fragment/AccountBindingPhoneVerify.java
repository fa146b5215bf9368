/*
 * Second step of binding a phone number: save reads the number from the "phone" param set by
 * AccountBindingPhone and posts it with the entered code as send_phone_key to the verify endpoint.
 * The server message is toasted for every reply; on code 200 this screen finishes, the shared
 * Account.account gets the new telephone so the Account screen shows it on resume, and the
 * VerifySuccess callback closes the first step. An empty code field sends nothing.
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

@ViewInject(id = R.layout.account_binding_phone_verify)
public class AccountBindingPhoneVerify extends BaseFragment {
    @ViewInject(id = R.id.binding_phone_verify)
    private EditText binding_phone_verify;

    /**
     * Same string as the "phone" key written by AccountBindingPhone and read in this class.
     */
    public static final String ARG_KEY_PHONE = "phone";

    /**
     * Null unless setVerifySuccess was called; then no callback runs on success.
     */
    private VerifySuccess verifySuccess;

    @Click(id = R.id.account_back)
    public void backClick() {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding_phone_verify.getWindowToken(), 0);
        finish();
    }

    @Click(id = R.id.binding_phone_save)
    public void saveClick() {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding_phone_verify.getWindowToken(), 0);
        if (binding_phone_verify.getText().toString() == null || "".equals(binding_phone_verify.getText().toString())) {
            Toast.makeText(this.getActivity(), "请输入手机验证码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Concatenation turns the Object param into a String for the request map.
            params.put("phone", "" + getParams("phone"));
            params.put("send_phone_key", binding_phone_verify.getText().toString());
            showLoadingDialog();
            GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/chekey", params, this);
        }
    }

    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        Status model = response.getModel(Status.class);
        // Shown before the code check, so errors and success both show the server's message.
        Toast.makeText(this.getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
        if (model.getCode() == 200) {
            // This screen finishes first; the callback below then finishes the first step too.
            finish();
            if (Account.account != null) {
                // Updated only when the account was loaded, so a later Account resume shows the
                // new number.
                Account.account.setTelephone("" + getParams("phone"));
            }
            if (verifySuccess != null) {
                verifySuccess.onSuccess();
            }
        }
    }

    /**
     * Returns this so it chains with putParams and startFragment, as AccountBindingPhone does.
     */
    public AccountBindingPhoneVerify setVerifySuccess(VerifySuccess verifySuccess) {
        this.verifySuccess = verifySuccess;
        return this;
    }

    public interface VerifySuccess {
        public void onSuccess();
    }
}
