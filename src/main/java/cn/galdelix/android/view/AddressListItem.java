/*
 * Shows one saved address as a row that can slide left to reveal a delete control. Deleting posts
 * the address id to the server, and the reply in onComplete decides whether the listener removes
 * the row or a toast shows the server message. A tap opens the address editor with the full
 * Address object, and returning from it calls the list fragment's onResume. isShowDelete remembers
 * the slide state so setContent can restore it whenever the row is bound again.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.AddressList;
import cn.galdelix.android.fragment.AddressSave;
import cn.galdelix.android.httpmodel.Address;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.inter.ListSlide;
import cn.galdelix.android.utils.MapUtil;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

/**
 * 有删除功能的地址列表项
 */
@ViewInject(id = R.layout.address_list_item)
public class AddressListItem extends GrapeView implements ListSlide, GrapeHttp.HttpCallback {

	@ViewInject(id = R.id.content)
	protected LinearLayout content;

	private boolean isShowDelete = false;
	private String id;
	private Address addressInfo;

	@DataInject(id = R.id.name)
	protected String name;
	@DataInject(id = R.id.address)
	protected String address;

	private AddressList baseFragment;
	/**
	 * 点击删除事件
	 *
	 */
	public interface OnDeleteListener {
		void onDelete(AddressListItem acli);
	}

	private OnDeleteListener onDeleteListener;

	/**
	 * Re-applies the remembered slide position each time data is injected, so a row bound again
	 * keeps its delete control shown or hidden as before.
	 */
	@DataInject(id = R.id.content)
	public void setContent(View view) {
		if (isShowDelete) {
			slideLeft();
		} else {
			slideRight();
		}
	}

	public AddressListItem(Address addressInfo,String id, String name, String address, AddressList baseFragment,
			OnDeleteListener onDeleteListener) {
		this.id = id;
		this.addressInfo = addressInfo;
		this.name = name;
		this.address = address;
		this.baseFragment = baseFragment;
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Does nothing when no listener was given, because a successful delete would have no one to
	 * report to. The loading dialog opened here is closed in onComplete.
	 */
	@Click(id = R.id.delete)
	public void deleteClick() {
		if (onDeleteListener != null) {
			baseFragment.showLoadingDialog();
			GrapeHttp
					.getInstance()
					.post("http://www.shop.example/index.php?route=mobile/user/deladdress",
							MapUtil.jsonToMap("{'address_id':'" + id + "'}"), this);
		}
	}

	@Override
	public void onComplete(Response response) {
		try {
			baseFragment.dismissLoadingDialog();
			// A transport exception skips the status check, though the dialog has already been
			// dismissed. Only a server status code of 200 counts as deleted.
			if (response.getCode() != Response.CODE_EXCEPTION) {
				if (onDeleteListener != null) {
					Status model = response.getModel(Status.class);
					if (model.getCode() == 200) {
						onDeleteListener.onDelete(this);
					}else {
						Toast.makeText(baseFragment.getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void click(int x, int y) {
		new AddressSave().setOnBackListener(new GrapeFragment.OnBackListener() {

			@Override
			public void onBack() {
				baseFragment.onResume();
			}
		}).putParams("address", addressInfo).startFragment(baseFragment.getActivity(),
				R.id.fragment_content);
	}

	@Override
	public void slideLeft() {
		isShowDelete = true;
		// A full screen width with a -60dp left margin moves the content 60dp left, uncovering
		// what lies to its right, while the height stays fixed at 80dp. slideRight undoes this
		// with a margin of 0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				Convert.dip2px(80));
		params.leftMargin = Convert.dip2px(-60);
		content.setLayoutParams(params);
	}

	@Override
	public void slideRight() {
		isShowDelete = false;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				Convert.dip2px(80));
		params.leftMargin = 0;
		content.setLayoutParams(params);
	}

}
