/*
 * Middle step of password recovery: the user enters the verification code, which is posted with
 * the phone or email received under ARG_KEY_PHOREM. On a 200 code it opens FindPasswordUpdate. It
 * forwards the same phorem param and a callback that closes this screen and calls the callback
 * FindPassword supplied. Any other code shows the server's message.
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
import org.seldario.http.Response;

@ViewInject(
        id = R.layout.find_password_verify
)
public class FindPasswordVerify extends BaseFragment {

    /**
     * Params key shared by the recovery screens. FindPassword sets it for this screen, and this
     * screen forwards it unchanged to FindPasswordUpdate.
     */
    public static final String ARG_KEY_PHOREM = "phorem";

    @ViewInject(
            id = R.id.verify
    )
    private EditText verify;

    private FindPassword.FindSuccess findSuccess;

    @ViewInject(
            id = R.id.verifyLayout
    )
    private LinearLayout verifyLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Highlights the code field's frame only while it has focus.
        verify.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyLayout
                            .setBackgroundResource(R.drawable.login_input_bg2);
                } else {
                    verifyLayout
                            .setBackgroundResource(R.drawable.login_input_bg1);
                }

            }
        });
    }


    @Click(
            id = R.id.back
    )
    public void backClick(){
        InputMethodManager imm = (InputMethodManager) Common.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(verify.getWindowToken(), 0);
        finish();
    }

    @Click(
            id = R.id.save
    )
    public void saveClick(){

        InputMethodManager imm = (InputMethodManager) Common.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(verify.getWindowToken(), 0);


        // An empty code shows a prompt and sends no request.
        if(verify.getText().toString() == null || "".equals(verify.getText().toString())){
            Toast.makeText(getActivity(),"请输入验证码",Toast.LENGTH_SHORT).show();
        }else{

            Map<String,String> params = new HashMap<String,String>();

            params.put("phorem",getParams(ARG_KEY_PHOREM)+"");
            // phorem identifies the account and phoremyz carries the typed code. The param is
            // joined with "" to make a String, so a missing value would be sent as "null".
            params.put("phoremyz",verify.getText().toString()+"");

            showLoadingDialog();

            GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/passgetyz", params, this);
        }


    }

    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        Status model = response.getModel(Status.class);

        if (model.getCode() == 200) {

            // Forwards the raw param object rather than the String sent above; FindPasswordUpdate
            // converts it itself.
            new FindPasswordUpdate().setFindSuccess(new FindPassword.FindSuccess() {
                @Override
                public void onSuccess() {
                    finish();
                    // Closes this screen before passing success back, so the screens close from
                    // the last step to the first.
                    if(findSuccess != null)
                        findSuccess.onSuccess();
                }
            }).putParams(ARG_KEY_PHOREM, getParams(ARG_KEY_PHOREM)).startFragment(getActivity(), R.id.fragment_content);

        }else{
            Toast.makeText(getActivity(),model.getMsg(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns this for chaining; FindPassword calls it before startFragment.
     */
    public FindPasswordVerify setFindSuccess(FindPassword.FindSuccess findSuccess) {
        this.findSuccess = findSuccess;
        return this;
    }
}
