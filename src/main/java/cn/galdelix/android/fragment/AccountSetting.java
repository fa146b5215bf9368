/*
 * Settings screen that shows the bound phone; opens the password, phone-binding, feedback and
 * about screens; clears the image cache; and logs out. Logout clears the site's cookies and the
 * stored login, sets IndexBar's shared tab selection to INDEX, and replaces the stack root with a
 * new IndexBar.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.utils.ConfigUtils;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.http.HttpUtil;
import org.seldario.image.BitmapUtil;

@ViewInject(id=R.layout.account_setting)
public class AccountSetting extends BaseFragment {

	@ViewInject(id=R.id.bandingPhone)
	protected TextView bandingPhone;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(Account.account!=null&&Account.account.getUser_name()!=null){
			// Shown only when the account and its user name exist; otherwise the layout's text
			// stays.
			bandingPhone.setText(Account.account.getTelephone());
		}
	}
	
	@Click(id=R.id.back)
	public void backClick(){
		finish();
	}
	
	@Click(id=R.id.logout)
	public void logoutClick(){
		HttpUtil.cleanCookie("http://www.mall.example/index.php");
		ConfigUtils.logout();
		// The shared static selection is set before the new IndexBar is created and placed as the
		// stack root.
		IndexBar.barIndex = IndexBar.BarIndex.INDEX;
		new IndexBar().replaceStackRootFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.clean)
	public void cleanClick(){
		showLoadingDialog();
		
		// The cache is cleared off the calling thread. The toast and the dialog dismissal are
		// posted through handler back to the thread that created this fragment.
		new Thread(){
			public void run() {
				BitmapUtil.cleanCache();
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(Common.context, "清除缓存成功", Toast.LENGTH_SHORT).show();
						dismissLoadingDialog();
					}
				});
			};
		}.start();
	}
	
	@Click(id=R.id.password)
	public void passwordClick(){
		new AccountPasswordEdit().startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.binding_phone)
	public void bindingPhoneClick(){
		new AccountBindingPhone().startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.fankui)
	public void fankuiClick(){
		new Yijianfankui().startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.about_my)
	public void aboutClick(){
		// The page to show is passed to Web as the url argument.
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.mall.example/index.php?route=mobile/user/aboutmy");
		
		Web web = new Web();
		web.setArguments(bundle);
		web.startFragment(getActivity(), R.id.fragment_content);
	}
	
	public void nickLayoutClick(){
		new AccountTextEdit().setOnBackListener(new GrapeFragment.OnBackListener() {
			
			@Override
			public void onBack() {
				onResume();
			}
		}).putParams("type", "nick").putParams("text", Account.account.getFirstname()).startFragment(getActivity(), R.id.fragment_content);
	}
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this fragment.
	 */
	Handler handler = new Handler();
}
