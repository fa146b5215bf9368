/*
 * Account screen: when the activity is created it shows the loader and posts an empty request to
 * the user-info endpoint with itself as callback. A code 200 reply is stored in the static
 * account, shared with other screens, and setInfo copies the name, address and points into the
 * DataInject fields, calls dataInject and loads the avatar background. onResume runs setInfo
 * again, so changes other screens make to the shared account show on return. Each click handler
 * pushes a child fragment into fragment_content, and backing out of Login sets the tab bar index
 * to INDEX.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.AccountResult;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;
import org.seldario.image.GrapeImage;

@ViewInject(id = R.layout.account)
public class Account extends BaseFragment {
    @ViewInject(id = R.id.account_avatar)
    private LinearLayout avatar;

    /**
     * Filled by setInfo; the values take effect when dataInject is called.
     */
    @DataInject(id = R.id.name)
    protected String name = "";

    @DataInject(id = R.id.address)
    protected String address = "";

    @DataInject(id = R.id.money)
    protected String money = "";

    /**
     * Static, so it outlives this fragment: null until the first code 200 reply, after which a
     * reopened screen shows the stored data before its request returns.
     */
    public static cn.galdelix.android.httpmodel.Account account;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingDialog();
        Map params = new HashMap();
        GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/userinfo", params, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows data already in the static account without waiting for the new request.
        setInfo();
    }

    @Click(id = R.id.account_message)
    public void messageClick() {
        new Message().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_back)
    public void backClick() {
        finish();
    }

    @Click(id = R.id.account_avatar)
    public void avatarClick() {
    }

    @Click(id = R.id.account_info)
    public void infoClick() {
        new AccountInfo().setOnBackListener(new GrapeFragment.OnBackListener() {
            @Override
            public void onBack() {
                // Re-runs this fragment's onResume when AccountInfo goes back, so setInfo picks up
                // edits to the shared account.
                onResume();
            }
        }).startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_order)
    public void orderClick() {
        new OrderList().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_collect)
    public void collectClick() {
        new Favorite().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_comment)
    public void commentClick() {
        new AccountComment().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_card)
    public void cardClick() {
        new Jifen().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_duihuanma)
    public void duihuanmaClick() {
        new DuiHuanMa().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_coupons)
    public void couponsClick() {
        new YouHuiQuan().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.account_setting)
    public void settingClick() {
        new AccountSetting().startFragment(this.getActivity(), R.id.fragment_content);
    }

    @Override
    public void onHttpSuccess(Response response) {
        // super runs first so a 1100 reply opens Login; such a reply is not 200 and also reaches
        // the message toast below.
        super.onHttpSuccess(response);
        AccountResult model = response.getModel(AccountResult.class);
        if (model.getCode() == 200) {
            account = model.getResult();
            setInfo();
        } else {
            Toast.makeText(this.getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loginBackOper() {
        // Leaving Login by back sets the bar index to INDEX.
        IndexBar.barIndex = IndexBar.BarIndex.INDEX;
    }

    public void setInfo() {
        if (account != null) {
            this.name = account.getFirstname();
            this.address = account.getAddress();
            // Points are shown after the Chinese label for points and three spaces.
            this.money = "积分   " + account.getAllpoints();
            // Text is still set when the avatar view is not bound; only the image is skipped.
            if (avatar != null) {
                GrapeImage.getInstance().setBackground(avatar, account.getAvatar(), true);
            }
            // Called after all three fields are set, so the new values are the ones applied.
            this.dataInject();
        }
    }
}
