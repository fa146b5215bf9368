/*
 * Message row that can slide left to show a delete button; pressing that button deletes the
 * message on the server. deleteClick shows the fragment's loading dialog and posts the message id.
 * onComplete closes the dialog. On a 200 status it hands this item to OnDeleteListener so the
 * owner can drop it; otherwise it toasts the server's message.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.inter.ListSlide;
import cn.galdelix.android.utils.MapUtil;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.message_item)
public class MessageItem extends GrapeView implements ListSlide, GrapeHttp.HttpCallback {
	@ViewInject(id = R.id.content)
	protected LinearLayout content;// 内容

	@DataInject(id = R.id.message)
	protected String message;// 消息
	@DataInject(id = R.id.info)
	protected String info;// 信息
	
	private String id;
	
	/**
	 * Slide state that setContent reapplies on each injection, so a rebound row keeps its offset.
	 */
	private boolean isShowDelete = false;// 是否展示了删除按钮
	
	private OnDeleteListener onDeleteListener;// 删除监听
	
	private BaseFragment baseFragment;
	
	public MessageItem() {
		
	}

	public MessageItem(BaseFragment baseFragment, String id, String message, String info, OnDeleteListener onDeleteListener) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.message = message;
		this.info = info;
		this.onDeleteListener = onDeleteListener;
	}
	
	@Click(id = R.id.delete_btn)
	public void deleteClick() {
		// With no listener the tap does nothing, since a successful delete would have nowhere to
		// be reported.
		if (onDeleteListener != null) {
			baseFragment.showLoadingDialog();
			// The id is sent under the key ids, written as a small JSON text and converted to a
			// parameter map by MapUtil.
			GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/delnotice", MapUtil.jsonToMap("{'ids':'" + id + "'}"), this);
		}
	}
	
	@DataInject(id = R.id.content)
	public void setContent(View contentView) {
		if (isShowDelete) {
			slideLeft();
		} else {
			slideRight();
		}
	}
	
	@Override
	public void slideLeft() {
		isShowDelete = true;
		// Content is kept screen-wide and 110 dp tall. The -60 dp left margin shifts it 60 dp to
		// the left, and slideRight sets the margin back to 0.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, Convert.dip2px(110));
		param.leftMargin = Convert.dip2px(-60);
		content.setLayoutParams(param);
	}

	@Override
	public void slideRight() {
		isShowDelete = false;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, Convert.dip2px(110));
		param.leftMargin = 0;
		content.setLayoutParams(param);
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public interface OnDeleteListener {
		public void onDelete(MessageItem messageItem);
	}

	@Override
	public void click(int x, int y) {
		
	}

	@Override
	public void onComplete(Response response) {
		try {
			baseFragment.dismissLoadingDialog();
			// When the request itself failed, nothing happens beyond closing the dialog.
			if (response.getCode() != Response.CODE_EXCEPTION) {
				Status status = response.getModel(Status.class);
				if (status.getCode() == 200) {
					onDeleteListener.onDelete(MessageItem.this);
				} else {
					Toast.makeText(baseFragment.getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
		}
	}
}
