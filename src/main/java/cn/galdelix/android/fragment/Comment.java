/*
 * Shows a paged list of comments from one of three sources: the current user's comments, a shop's
 * comments or a product's comments, chosen by boolean arguments. RefreshList asks for each page
 * through nextPage, and loadCommentlist works out the page number from how many rows are already
 * loaded. Each reply appends rows built for its source, and a failed request stops the list's
 * loading state.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.CommentResult;
import cn.galdelix.android.view.CommentItem;
import cn.galdelix.android.view.CommentItemShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpCacheConfig;
import org.seldario.http.Response;

@ViewInject(id = R.layout.comment)
public class Comment extends BaseFragment {

	private RefreshList<GrapeView> list;
	private List<GrapeView> viewList = new ArrayList<GrapeView>();
	@ViewInject(id = R.id.cart)
	private Button cart;
	@ViewInject(id = R.id.cart_hint)
	private TextView cartHint;
	@Click(id = R.id.back)
	public void backClick() {
		finish();
	}

	public static final String ARG_KEY_IS_SHOP = "is_shop";
	public static final String ARG_KEY_IS_USER = "is_user";
	public static final String ARG_KEY_CARNUM = "carnum";
	private boolean isShop = false;
	private boolean isUser = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read only when present, and the two flags only when they are Booleans, so
		// a missing flag leaves the default false.
		Object sparams = getParams(ARG_KEY_IS_SHOP);
		if(sparams != null && sparams instanceof Boolean){
			isShop = (Boolean)sparams;
		}
		cart.setVisibility(View.INVISIBLE);
		Object sparamsuser = getParams(ARG_KEY_IS_USER);
		if(sparamsuser != null && sparamsuser instanceof Boolean){
			isUser = (Boolean)sparamsuser;
		}
		Object carnum = getParams(ARG_KEY_CARNUM);
		int carnumInt = 0;
		if(carnum != null){
			carnumInt = (Integer)carnum;
		}
		// Badge text caps at two characters, e.g. 3 gives "3" and 12 gives "9+".
		if(carnumInt > 0){
			String carnumText = "";
			if(carnumInt < 10){
				carnumText = carnumInt+"";
			} else {
				carnumText = "9+";
			}
			cartHint.setText(carnumText);
			cartHint.setVisibility(View.INVISIBLE);
		} else {
			cartHint.setVisibility(View.INVISIBLE);
		}
		list = new RefreshList<GrapeView>();
		// No request is made here; the first page is loaded when RefreshList calls nextPage.
		list.setLoadDataListener(new RefreshList.LoadDataListener() {

			@Override
			public void nextPage() {
				loadCommentlist();
			}
		});
		viewList = new ArrayList<GrapeView>();
		list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
	}
	@Click(id = R.id.cart)
	public void cartClick(){
		// From value "3" tells the cart to close three fragments before it opens a product.
		new Cart().putParams(Cart.ARG_KEY_FROM, "3").startFragment(getActivity(),
				R.id.fragment_content);
	}
	private int requestId;

	private void loadCommentlist() {
		// Ten rows per page, so 0 rows ask for page 1 and 20 rows for page 3. Page 1 also clears
		// the list, shows the loading dialog and is the only page posted with a cache config.
		int page = viewList.size() / 10 + 1;
		if (page == 1) {
			viewList = new ArrayList<GrapeView>();
			showLoadingDialog();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		// The user flag wins over the shop flag; with neither set, the product id argument selects
		// product comments.
		if (isUser) {
			requestId = GrapeHttp
					.getInstance()
					.post("http://www.shop.example/index.php?route=mobile/user/comment",
							params, this,
							page == 1 ? new HttpCacheConfig(getActivity())
									: null);
		} else if (isShop) {
			params.put("manufacturer_id", "" + getParams("manufacturer_id"));
			requestId = GrapeHttp
					.getInstance()
					.post("http://www.shop.example/index.php?route=mobile/shop/commentlist",
							params, this,
							page == 1 ? new HttpCacheConfig(getActivity())
									: null);
		} else {
			params.put("product_id", "" + getParams("product_id"));
			requestId = GrapeHttp
					.getInstance()
					.post("http://www.shop.example/index.php?route=mobile/product/commentlist",
							params, this,
							page == 1 ? new HttpCacheConfig(getActivity())
									: null);
		}
	}

	@Override
	public void onHttpSuccess(Response response) {
		if (requestId == response.getRequestId()) {
			CommentResult model = response.getModel(CommentResult.class);
			if (model.getCode() == 200) {
				for(cn.galdelix.android.httpmodel.Comment c : model.getResult().getData()){
					// Shop comments use the compact row; the user's own comments carry a name, a
					// different date field and at most one image, and product comments pass their
					// full image list.
					if(!isUser && isShop){
						viewList.add(new CommentItemShop(c.getAuthor(), c.getDate_added(), c.getText()));
					} else {
						if(isUser){
							List<String> images = new ArrayList<String>();
							if(c.getImage() != null){
								images.add(c.getImage());
							}
							viewList.add(new CommentItem(c.getName(), c.getRdate_added(), c.getText(), c.getRating(), images));
						} else {
							viewList.add(new CommentItem(c.getAuthor(), c.getDate_added(), c.getText(), c.getRating(), c.getImages()));
						}
					}
				}
				list.setData(viewList);
			} else {
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onHttpFail(Response response) {
		super.onHttpFail(response);
		list.stopLoading();
	}
}
