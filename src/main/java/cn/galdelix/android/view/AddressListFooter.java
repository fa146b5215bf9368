/*
 * Footer view whose whole root view carries the click listener handed in before creation.
 */
package cn.galdelix.android.view;

import android.view.View;

import cn.galdelix.android.R;

import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

/**
 * 地址列表底部的新增地址按钮
 */
@ViewInject(id = R.layout.address_list_footer)
public class AddressListFooter extends GrapeView {

	private View.OnClickListener onClickListener;

	/**
	 * Must be called before onCreated, because the listener is only applied there; a later call
	 * does not reach the view.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreated() {
		getView().setOnClickListener(onClickListener);
	}
}
