/*
 * Represents one cart line as a row that slides to reveal delete. Deleting posts the line's key
 * and manufacturer_id to the server, and the reply in onComplete either notifies the delete
 * listener or toasts the server message. Taps on the row or on its edit button go to
 * OnCartItemClickListener. Display strings are injected into the layout, while specInject rebuilds
 * the spec lines as text views each time the row is bound. Public fields and setters let the owner
 * change values before the row is bound again.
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
import cn.galdelix.android.inter.ListSlide;
import cn.galdelix.android.utils.MapUtil;

import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

/**
 * 购物车中,有选择的条目
 */
@ViewInject(id = R.layout.cart_item)
public class CartItem extends GrapeView implements ListSlide, GrapeHttp.HttpCallback {

	@ViewInject(id = R.id.content)
	protected LinearLayout content;

	private boolean isShowDelete = false;
	private OnDeleteListener onDeleteListener;
	private OnCartItemClickListener onCartItemClickListener;
	private BaseFragment baseFragment;
	public String id;
	public String key;
	public String manufacturer_id;

	@DataInject(id = R.id.image)
	protected String image;
	@DataInject(id = R.id.name)
	protected String name;
	@DataInject(id = R.id.distance)
	protected String distance;
	@DataInject(id = R.id.special)
	public String special;
	private List<String> spec;

	/**
	 * Clears the old children first, so rebinding does not stack duplicate lines, and a null or
	 * empty spec leaves the container empty. Each line is single-line grey text with 5dp below it,
	 * and all lines share one params object.
	 */
	@DataInject(id = R.id.spec)
	public void specInject(View view) {
		if (view != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = Convert.dip2px(5);
			LinearLayout layout = (LinearLayout) view;
			layout.removeAllViews();
			if (spec != null && spec.size() != 0) {
				for (String s : spec) {
					TextView tv = new TextView(Common.context);
					tv.setSingleLine();
					tv.setText(s);
					tv.setTextColor(0xFF646464);
					layout.addView(tv, params);
				}
			}
		}
	}

	@DataInject(id = R.id.count)
	public String count;

	/**
	 * 编辑点击事件
	 *
	 */
	public interface OnCartItemClickListener {
		/**
		 * 整个条目被点击
		 * 
		 * @param cartItem
		 */
		void onClick(CartItem cartItem);

		/**
		 * 编辑按钮被点击
		 * 
		 * @param cartItem
		 */
		void onEditClick(CartItem cartItem);
	}

	/**
	 * 点击删除事件
	 *
	 */
	public interface OnDeleteListener {
		void onDelete(CartItem cartItem);
	}

	public String getId() {
		return id;
	}

	@DataInject(id = R.id.content)
	public void setContent(View view) {
		if (isShowDelete) {
			slideLeft();
		} else {
			slideRight();
		}
	}

	/**
	 * Leaves every field null. With both listeners null, deleteClick does nothing, and click and
	 * editClick ignore taps.
	 */
	public CartItem() {
	}

	public CartItem(BaseFragment baseFragment, String id, String key, String manufacturer_id,
			String image, String name, String distance, String special, String price,
			List<String> spec, String count, OnCartItemClickListener onCartItemClickListener,
			OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
		this.onCartItemClickListener = onCartItemClickListener;
		this.baseFragment = baseFragment;
		this.id = id;
		this.key = key;
		this.manufacturer_id = manufacturer_id;
		this.image = image;
		this.name = name;
		this.distance = distance;
		this.special = special;
		this.spec = spec;
		this.count = count;
	}

	/**
	 * Sends key and manufacturer_id rather than id. The loading dialog shown here is dismissed in
	 * onComplete.
	 */
	@Click(id = R.id.delete)
	public void deleteClick() {
		if (onDeleteListener != null) {
			baseFragment.showLoadingDialog();
			GrapeHttp
					.getInstance()
					.post("http://www.shop.example/index.php?route=mobile/cart/del",
							MapUtil.jsonToMap("{'key':'" + key + "','manufacturer_id':'"
									+ manufacturer_id + "'}"), this);
		}
	}

	@Click(id = R.id.edit)
	public void editClick() {
		if (onCartItemClickListener != null) {
			onCartItemClickListener.onEditClick(this);
		}
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public void setSpec(List<String> spec) {
		this.spec = spec;
	}

	public void setCount(String count) {
		this.count = count;
	}

	@Override
	public void slideLeft() {
		// The height stays WRAP_CONTENT because the number of spec lines varies. The -60dp margin
		// shifts the content left to uncover the delete control.
		isShowDelete = true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Convert.dip2px(-60);
		content.setLayoutParams(params);
	}

	@Override
	public void slideRight() {
		isShowDelete = false;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		content.setLayoutParams(params);
	}

	/**
	 * Handles a tap on the row as a whole, while editClick handles the edit button. The x and y
	 * values are not used.
	 */
	@Override
	public void click(int x, int y) {
		if (onCartItemClickListener != null) {
			onCartItemClickListener.onClick(this);
		}
	}

	@Override
	public void onComplete(Response response) {
		try {
			baseFragment.dismissLoadingDialog();
			// onDeleteListener was non-null when deleteClick sent the request, and deleteClick is
			// the only place a delete is posted. Only status 200 counts as success, and a
			// transport exception skips both branches.
			if (response.getCode() != Response.CODE_EXCEPTION) {
				Status model = response.getModel(Status.class);
				if (model.getCode() == 200) {
					onDeleteListener.onDelete(this);
				}else {
					Toast.makeText(baseFragment.getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
		}
	}

}
