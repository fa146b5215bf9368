/*
 * Renders one redemption-code row and deletes it through a server call. The framework fills the
 * layout from the annotated strings and calls status() and setContent() when it injects data for
 * those views. status() colors the row by the status string, and setContent() reapplies the slide
 * position held in isShowDelete, so each data injection restores the open or closed state. Tapping
 * delete shows a loading dialog and posts the row id. onComplete() closes the dialog, then either
 * hands the row to the delete listener on code 200 or shows the server message.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.MapUtil;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

// 兑换码条目
@ViewInject(id = R.layout.dui_huan_ma_item)
public class DuiHuanMaItem extends GrapeView implements GrapeHttp.HttpCallback {
	@ViewInject(id = R.id.content)
	protected LinearLayout content;
	@ViewInject(id = R.id.status)
	protected TextView statusTv;
	@ViewInject(id = R.id.code)
	protected TextView codeTv;
	protected String status;
	// 是否显示删除按钮
	private boolean isShowDelete = false;
	private BaseFragment baseFragment;
	private String id;
	@DataInject(id = R.id.image)
	protected String image;
	@DataInject(id = R.id.distance)
	protected String distance;
	@DataInject(id = R.id.price)
	protected String price;
	@DataInject(id = R.id.code)
	protected String code;
	@DataInject(id = R.id.date)
	protected String date;

	/**
	 * Only the exact string "0" counts as not redeemed; null or any other value, such as "1",
	 * gives the grey redeemed style. The code text always takes the same color as the status
	 * label.
	 */
	@DataInject(id = R.id.status)
	public void status(View view) {
		if ("0".equals(status)) {
			statusTv.setText("未兑换");
			statusTv.setTextColor(0xff94c400);
			codeTv.setTextColor(0xff94c400);
		} else {
			statusTv.setText("已兑换");
			statusTv.setTextColor(0xffa0a0a0);
			codeTv.setTextColor(0xffa0a0a0);
		}
	}

	@DataInject(id = R.id.content)
	public void setContent(View view) {
		if (this.isShowDelete) {
			this.slideLeft();
		} else {
			this.slideRight();
		}
	}

	public DuiHuanMaItem() {
	}

	/**
	 * baseFragment must be non-null before deleteClick or onComplete run, since both call it
	 * without a check; the no-argument constructor leaves it null.
	 */
	public DuiHuanMaItem(BaseFragment baseFragment, String id, String image,
			String distance, String price, String code, String status,
			String date, OnDeleteListener onDeleteListener) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.image = image;
		this.distance = distance;
		this.price = price;
		this.code = code;
		this.status = status;
		this.date = date;
		this.onDeleteListener = onDeleteListener;
	}

	// 点击删除按钮
	@Click(id = R.id.delete)
	public void deleteClick() {
		// No request is sent without a listener, since a successful delete is reported only
		// through it.
		if (this.onDeleteListener != null) {
			baseFragment.showLoadingDialog();
			// The id goes into a JSON-style text under the key ids, which MapUtil turns into the
			// post parameters; this row receives the reply itself.
			GrapeHttp.getInstance().post(
					"http://www.shop.example/index.php?route=mobile/user/delnotice",
					MapUtil.jsonToMap("{'ids':'" + id + "'}"), this);
		}
	}

	public void slideLeft() {
		this.isShowDelete = true;
		// Width is pinned to the screen width and height to 186 dp. The -60 dp left margin moves
		// the content 60 dp left of its normal place.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				Convert.dip2px(186));
		params.leftMargin = Convert.dip2px(-60);
		this.content.setLayoutParams(params);
	}

	public void slideRight() {
		this.isShowDelete = false;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				Convert.dip2px(186));
		// Uses the same size as slideLeft with a zero margin, so the two states differ only in
		// margin and flag.
		params.leftMargin = 0;
		this.content.setLayoutParams(params);
	}

	// 删除事件
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	// 删除事件
	private OnDeleteListener onDeleteListener;

	public interface OnDeleteListener {
		public void onDelete(DuiHuanMaItem fav);
	}

	// 删除一个项目时的回调
	@Override
	public void onComplete(Response response) {
		// Every exception thrown inside is swallowed, including one from the listener's onDelete.
		// The dialog is dismissed first, so it closes even if parsing fails.
		try {
			baseFragment.dismissLoadingDialog();
			// Exception responses are dropped silently: the dialog closes, the row stays and no
			// message appears.
			if (response.getCode() != Response.CODE_EXCEPTION) {
				Status model = response.getModel(Status.class);
				// Any parsed code other than 200 counts as failure and shows the server's msg
				// text.
				if (model.getCode() == 200) {
					this.onDeleteListener.onDelete(this);
				} else {
					Toast.makeText(baseFragment.getActivity(), model.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
		}
	}
}
