/*
 * Displays a shop review as username, date and distance strings injected from the three values the
 * constructor stores; unlike CommentItem it has no stars or images.
 */
package cn.galdelix.android.view;

import cn.galdelix.android.R;

import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

/**
 * 供应商详情页评价列表
 */
@ViewInject(id = R.layout.comment_item_shop)
public class CommentItemShop extends GrapeView {

	@DataInject(id = R.id.username)
	protected String username;
	@DataInject(id = R.id.date)
	protected String date;
	@DataInject(id = R.id.distance)
	protected String distance;

	public CommentItemShop(String username, String date, String distance) {
		this.username = username;
		this.date = date;
		this.distance = distance;
	}
}
