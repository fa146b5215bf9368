/*
 * Base fragment for screens that call GrapeHttp: it is the HTTP callback, hides the loading
 * overlay when any response arrives, and sends responses with the exception code to onHttpFail and
 * all others to onHttpSuccess. Subclasses that override onHttpSuccess and call super first get a
 * shared check: a status code of 1100 pushes a Login fragment unless notLoginOper returns true,
 * with getLoginFlag, loginSuccessOper and loginBackOper as hooks. The overlay view found by
 * showLoadingDialog is kept in dialogView so dismissLoadingDialog can hide it, and page start and
 * end are reported to analytics on resume and pause.
 */
package cn.galdelix.android;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.httpmodel.Status;

import com.umeng.analytics.MobclickAgent;

import org.seldario.fragment.GrapeFragment;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

public class BaseFragment extends GrapeFragment implements GrapeHttp.HttpCallback {
    /**
     * Set by the latest showLoadingDialog; stays null until then, or if the activity layout has no
     * overlay, so dismissing first is a no-op.
     */
    private View dialogView;

    @Override
    public void onComplete(Response response) {
        // Hidden before dispatch so the overlay goes away even when a handler throws; handler
        // exceptions are caught and printed here and never reach GrapeHttp.
        dismissLoadingDialog();
        try {
            if (response.getCode() == Response.CODE_EXCEPTION) {
                onHttpFail(response);
            } else {
                onHttpSuccess(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHttpSuccess(Response response) {
        // Every response is parsed as Status here, so a subclass calling super gets the 1100 check
        // whatever model it parses afterwards.
        Status model = response.getModel(Status.class);
        if (model.getCode() == 1100) {
            if (!notLoginOper()) {
                Login login = new Login();
                // The subclass's getLoginFlag value travels to Login under the "is_not_login" key.
                login.putParams("is_not_login", getLoginFlag());
                login.setLoginSuccessOper(new Login.LoginSuccessOper() {
                    @Override
                    public void oper() {
                        loginSuccessOper();
                        Log.d("AppDebug", "oper!!!!!!!!!!!!!!!!!!!!");
                    }
                });
                login.setLoginBackOper(new Login.LoginBackOper() {
                    @Override
                    public void onBack() {
                        loginBackOper();
                    }
                });
                // Login is pushed into the activity's shared fragment_content container, over the
                // current screen.
                login.startFragment(getActivity(), R.id.fragment_content);
            }
        }
    }

    public String getLoginFlag() {
        return "";
    }

    public void loginSuccessOper() {
        Log.d("AppDebug", "loginSuccessOper!!!!!!!!!!!!!!!!!!!!");
    }

    public void loginBackOper() {

    }

    /**
     * Returning true keeps a 1100 response from opening the Login screen.
     */
    public boolean notLoginOper() {
        return false;
    }


    public void onHttpFail(Response response) {
        // Default failure handling is only a long toast saying the network connection failed.
        Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void finish() {
        super.finish();
        // Overlay is hidden after finishing so it cannot stay visible over the next screen.
        this.dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runtime class name is used, so each subclass is reported as its own page; onPause
        // ends the same name.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    public void showLoadingDialog() {
        showLoadingDialog("", true, null);
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, true, null);
    }

    public void showLoadingDialog(String msg, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
        // Looked up from the host activity on every call, so the overlay lives in the activity
        // layout shared by all fragments.
        dialogView = getActivity().findViewById(R.id.main_loading);
        if (dialogView != null) {
            dialogView.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) dialogView.findViewById(R.id.iv_loading);
            // The loading drawable is cast to AnimationDrawable, so it must be a frame animation
            // or the cast throws.
            iv.setImageResource(R.drawable.loading);
            ((AnimationDrawable) iv.getDrawable()).start();
        }
    }

    public void dismissLoadingDialog() {

        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
    }
}
