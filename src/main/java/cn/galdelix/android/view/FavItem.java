/*
 * Shows one favorite row that can slide aside to expose a delete action, deletes it on the server,
 * and opens the favorited goods or shop when tapped. The slide position lives in isShowDelete and
 * is reapplied by setContent() whenever the framework injects data for the content view, while
 * slideLeft() and slideRight() from ListSlide let list code move the row directly. Deleting posts
 * the row id, and onComplete() dismisses the loading dialog, then calls the delete listener on
 * code 200 or toasts the server message. click() picks the detail screen from type and passes
 * obj_id to it.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.ShopDetail;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.inter.ListSlide;
import cn.galdelix.android.utils.MapUtil;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

// 收藏条目
@ViewInject(id = R.layout.fav_item)
public class FavItem extends GrapeView implements ListSlide, GrapeHttp.HttpCallback {
	@ViewInject(id = R.id.content)
	protected LinearLayout content;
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
	/**
	 * type selects the target screen in click(): "0" opens a goods detail and "1" a shop detail.
	 * obj_id is the id given to that screen.
	 */
	private String type;
	private String obj_id;

	@DataInject(id = R.id.content)
	public void setContent(View view) {
		if (this.isShowDelete) {
			this.slideLeft();
		} else {
			this.slideRight();
		}
	}

	public FavItem() {
	}

	public FavItem(BaseFragment baseFragment, String id, String image,
			String distance, String price, String type, String obj_id,
			OnDeleteListener onDeleteListener) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.image = image;
		this.distance = distance;
		this.price = price;
		this.type = type;
		this.obj_id = obj_id;
		this.onDeleteListener = onDeleteListener;
	}

	// 点击删除按钮
	@Click(id = R.id.delete)
	public void deleteClick() {
		// No request is made without a listener, because a successful delete is reported only
		// through it.
		if (this.onDeleteListener != null) {
			baseFragment.showLoadingDialog();
			// Sends the id from getId() under the key id in a JSON-style text that MapUtil turns
			// into post parameters; this row gets the reply.
			GrapeHttp.getInstance().post(
					"http://www.shop.example/index.php?route=mobile/user/delfavorite",
					MapUtil.jsonToMap("{'id':'" + this.getId() + "'}"), this);
		}
	}

	@Override
	public void slideLeft() {
		this.isShowDelete = true;
		// Width is pinned to the screen width and height follows the content. The -60 dp left
		// margin moves the content 60 dp left of its normal place.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Convert.dip2px(-60);
		this.content.setLayoutParams(params);
	}

	@Override
	public void slideRight() {
		this.isShowDelete = false;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero margin puts the content back. The flag is cleared so a later setContent() keeps the
		// row closed.
		params.leftMargin = 0;
		this.content.setLayoutParams(params);
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getId() {
		return id;
	}

	// 删除事件
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	// 删除事件
	private OnDeleteListener onDeleteListener;

	public interface OnDeleteListener {
		public void onDelete(FavItem fav);
	}

	// 删除一个项目时的回调
	@Override
	public void onComplete(Response response) {
		// All exceptions are swallowed, and the dialog is dismissed first so it closes even when
		// parsing or the listener fails.
		try {
			baseFragment.dismissLoadingDialog();
			// Exception responses are ignored: the dialog closes and the row stays without any
			// message.
			if (response.getCode() != Response.CODE_EXCEPTION) {
				Status model = response.getModel(Status.class);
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

	// 点击事件
	@Override
	public void click(int x, int y) {
		// Any type other than "0" or "1", including null, makes a tap do nothing. Example: type
		// "1" with obj_id "42" opens a shop detail with manufacturer_id 42.
		if ("0".equals(this.type)) {
			new GoodsDetail().putParams("product_id", obj_id).startFragment(
					baseFragment.getActivity(), R.id.fragment_content);
		} else if ("1".equals(this.type)) {
			new ShopDetail().putParams("manufacturer_id", obj_id).startFragment(
					baseFragment.getActivity(), R.id.fragment_content);
		}
	}
}
