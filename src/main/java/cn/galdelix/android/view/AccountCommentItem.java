/*
 * Builds one row of a review list. The constructor stores the image, name and desc strings that
 * fill the layout, along with the order identifiers. setBtn styles the action button from the
 * stored status, and detailClick opens the review form for that order line. The owning fragment
 * supplies the activity in which the form is started.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.AddCommentOrder;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

/**
 * 评价列表项
 */
@ViewInject(id = R.layout.account_comment_item)
public class AccountCommentItem extends GrapeView {

	@DataInject(id = R.id.image)
	protected String image;
	@DataInject(id = R.id.name)
	protected String name;
	@DataInject(id = R.id.desc)
	protected String desc;

	private String status;
	private String order_product_id;
	private String product_id;
	@ViewInject(id = R.id.btn_bg)
	protected LinearLayout btnBg;
	@ViewInject(id = R.id.btn_text)
	protected TextView btnText;
	private BaseFragment baseFragment;

	/**
	 * The comparison is written "0".equals(status), so a null status is handled: only a status of
	 * exactly "0" gets the yellow 我要评价 prompt, while null or any other value, such as "1", gets
	 * the gray 已评价 style.
	 */
	@DataInject(id = R.id.btn_bg)
	public void setBtn(View view) {
		if ("0".equals(status)) {
			((TextView) view.findViewById(R.id.btn_text)).setText("我要评价");
			view.setBackgroundResource(R.drawable.order_btn_bg_yellow);
		} else {
			((TextView) view.findViewById(R.id.btn_text)).setText("已评价");
			view.setBackgroundResource(R.drawable.order_btn_bg_gray);
		}
	}

	/**
	 * Opens the review form for this order line whatever the status, so a gray row still responds
	 * to a tap. It passes the product_id and order_product_id the form reads and places it into
	 * the fragment_content container of the owning fragment's activity.
	 */
	@Click(id = R.id.btn_bg)
	public void detailClick() {
		new AddCommentOrder().putParams("product_id", product_id)
				.putParams("order_product_id", order_product_id)
				.startFragment(baseFragment.getActivity(), R.id.fragment_content);
	}

	public AccountCommentItem(BaseFragment baseFragment, String image, String name, String desc,
			String status, String product_id, String order_product_id) {
		this.baseFragment = baseFragment;
		this.image = image;
		this.name = name;
		this.desc = desc;
		this.status = status;
		this.order_product_id = order_product_id;
		this.product_id = product_id;
	}
}
