/*
 * Renders one order card: header text, a button whose label and target depend on the order status,
 * and the order's product lines, each built from its own OrderListItemContent view. Status id "5"
 * makes the button read 评价 on a yellow background and open AddCommentOrder for the product. Any
 * other status makes it read 查看 on blue and open OrderDetail for the order. Tapping the card body
 * also opens OrderDetail. The card can slide left by 60 dp, and setContent restores that offset on
 * each injection.
 */
package cn.galdelix.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.AddCommentOrder;
import cn.galdelix.android.fragment.OrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

@ViewInject(id = R.layout.order_list_item)
public class OrderListItem extends GrapeView {
	@DataInject(id = R.id.username)
	protected String username;// 用户名
	@DataInject(id = R.id.date)
	protected String date;//日期
	@DataInject(id = R.id.status)
	protected String status;// 状态
	private String statusId;// 状态id
	@ViewInject(id = R.id.slide_content)
	protected LinearLayout content;// 内容
	@ViewInject(id = R.id.btn_text)
	protected TextView btnText;
	@ViewInject(id = R.id.btn_bg)
	protected LinearLayout btnBg;
	
	private BaseFragment baseFragment;

	private String id;// 订单id
	
	private String order_product_id;
	private String product_id;
	
	/**
	 * Product lines drawn into the content area by setProducts, one view per entry, in list order.
	 */
	private List<OrderListItemContent> contentList = new ArrayList<OrderListItemContent>();

	private boolean isShowDelete = false;

	public OrderListItem(BaseFragment baseFragment, String id, String username, String date, String status, String statusId, List<OrderListItemContent> contentList, String product_id, String order_product_id) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.username = username;
		this.date = date;
		this.status = status;
		this.statusId = statusId;
		this.contentList = contentList;
		this.order_product_id = order_product_id;
		this.product_id = product_id;
	}
	
	@DataInject(id = R.id.detail)
	public void setBtn(View contentView) {
		// contentView is the detail button itself, so the label is looked up inside it and the
		// background is set on it.
		if ("5".equals(statusId)) {
			((TextView)contentView.findViewById(R.id.btn_text)).setText("评价");
			contentView.setBackgroundResource(R.drawable.order_btn_bg_yellow);
		} else {
			((TextView)contentView.findViewById(R.id.btn_text)).setText("查看");
			contentView.setBackgroundResource(R.drawable.order_btn_bg_blue);
		}
	}

	@DataInject(id = R.id.content)
	public void setProducts(View contentView) {
		if (contentView != null) {
			LinearLayout llView = (LinearLayout) contentView;
			// Cleared first so a repeated injection shows each product line once instead of
			// stacking copies.
			llView.removeAllViews();
			for (OrderListItemContent itemContent : contentList) {
				llView.addView(itemContent.getView(LayoutInflater.from(Common.context), null, null));
			}
		}
	}

	@DataInject(id = 2131427609)
	public void setContent(View contentView) {
		if (isShowDelete) {
			slideLeft();
		} else {
			slideRight();
		}
	}
	
	@Click(id = R.id.detail)
	public void detailClick() {
		// Must match the check in setBtn so the button's label agrees with the screen it opens.
		if ("5".equals(statusId)) {
			new AddCommentOrder().putParams("product_id", product_id).putParams("order_product_id", order_product_id)
			.startFragment(baseFragment.getActivity(), R.id.fragment_content);
		} else {
			new OrderDetail().putParams("order_id", id).startFragment(baseFragment.getActivity(), R.id.fragment_content);
		}
	}
	
	public void slideLeft() {
		isShowDelete = true;
		// Both slide states keep the card screen-wide, content-tall and 10 dp from the top. Only
		// the left margin changes: -60 dp here, 0 in slideRight.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = Convert.dip2px(-60);
		param.topMargin = Convert.dip2px(10);
		content.setLayoutParams(param);
	}

	public void slideRight() {
		isShowDelete = false;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = 0;
		param.topMargin = Convert.dip2px(10);
		content.setLayoutParams(param);
	}

	@Click(id = 2131427609)
	public void click() {
		new OrderDetail().putParams("order_id", id).startFragment(baseFragment.getActivity(), R.id.fragment_content);
	}
}
