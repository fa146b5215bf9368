/*
 * Last step of password recovery: the user types a new password twice, and both values are posted
 * with the phone or email held in params under FindPasswordVerify.ARG_KEY_PHOREM. On a 200 code it
 * shows a confirmation toast, closes itself and calls findSuccess. The verify screen sets that
 * callback to close itself and call its own callback in turn. Any other code shows the server's
 * message.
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
        id = R.layout.find_password_update
)
public class FindPasswordUpdate extends BaseFragment {

    @ViewInject(
            id = R.id.password
    )
    private EditText password;

    @ViewInject(
            id = R.id.cpassword
    )
    private EditText cpassword;

    @ViewInject(
            id = R.id.passwordLayout
    )
    private LinearLayout passwordLayout;

    @ViewInject(
            id = R.id.cpasswordLayout
    )
    private LinearLayout cpasswordLayout;

    private FindPassword.FindSuccess findSuccess;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each password field highlights only its own frame while it has focus.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLayout
                            .setBackgroundResource(R.drawable.login_input_bg2);
                } else {
                    passwordLayout
                            .setBackgroundResource(R.drawable.login_input_bg1);
                }

            }
        });
        cpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cpasswordLayout
                            .setBackgroundResource(R.drawable.login_input_bg2);
                } else {
                    cpasswordLayout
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
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        finish();
    }

    @Click(
            id = R.id.save
    )
    public void saveClick(){

        InputMethodManager imm = (InputMethodManager) Common.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);


        // Fields are checked in order and only for being empty. The first empty one gets its own
        // prompt, and no request is sent.
        if(password.getText().toString() == null || "".equals(password.getText().toString())){
            Toast.makeText(getActivity(),"请输入密码",Toast.LENGTH_SHORT).show();
        }else if(cpassword.getText().toString() == null || "".equals(cpassword.getText().toString())){
            Toast.makeText(getActivity(),"请再次输入密码",Toast.LENGTH_SHORT).show();
        }
        else{



            Map<String,String> params = new HashMap<String,String>();

            params.put("password",password.getText().toString());
            // The confirmation entry is sent under fpassword next to the password.
            params.put("fpassword",cpassword.getText().toString());
            // The value comes from the params set by the verify screen, and +"" turns it into a
            // String. A missing entry would be sent as the text "null".
            params.put("phorem",getParams(FindPasswordVerify.ARG_KEY_PHOREM)+"");

            showLoadingDialog();

            GrapeHttp.getInstance().post("https://www.shop.example/index.php?route=mobile/user/updatepassword", params, this);
        }
    }

    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        Status model = response.getModel(Status.class);

        if(model.getCode() == 200){

            Toast.makeText(getActivity(),"密码修改成功",Toast.LENGTH_LONG).show();

            // finish runs before the callback, so this screen closes first and the callback then
            // closes the earlier steps.
            finish();


            if(findSuccess != null)
                findSuccess.onSuccess();

        }else{
            Toast.makeText(getActivity(),model.getMsg(),Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Returns this for chaining. It must be set before startFragment so the callback exists when
     * the response arrives.
     */
    public FindPasswordUpdate setFindSuccess(FindPassword.FindSuccess findSuccess) {
        this.findSuccess = findSuccess;
        return this;
    }
}
