/*
 * Builds a product screen with a column of category items on the left, a paged, sortable product
 * list on the right and a cart count badge. On first creation, onActivityCreated mounts a
 * RefreshList whose nextPage callback calls loadlist. On a return it reloads only if the category
 * differs from the last one requested. Every entry also posts a cart count request and a category
 * request. onHttpSuccess routes replies by three stored request ids. Sort and category clicks
 * replace viewList and reload, and loadlist derives the page number from how many products
 * viewList already holds.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.FuwuHo;
import cn.galdelix.android.httpmodel.FuwuHoResult;
import cn.galdelix.android.httpmodel.Product;
import cn.galdelix.android.httpmodel.ProductResult;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.view.GoodListItem;
import cn.galdelix.android.view.GoodListLeftItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.good_list)
public class GoodList extends BaseFragment{
	/**
	 * Maps a category image file name from the server to two drawables, the second named with _on;
	 * the static block below fills it.
	 */
	public static Map<String, Item> viewMap = new HashMap<String, Item>();
	/**
	 * Products loaded so far for the current category and sort; its size sets the next page number
	 * in loadlist.
	 */
	private List<GrapeView> viewList = new ArrayList<GrapeView>();
	private RefreshList<GrapeView> list;
	@ViewInject(id = R.id.sortDefault)
	private TextView sortDefault;
	@ViewInject(id = R.id.sortPrice)
	private TextView sortPrice;
	@ViewInject(id = R.id.sortNew)
	private TextView sortNew;
	@ViewInject(id = R.id.sortXiaoliang)
	private TextView sortXiaoliang;
	@ViewInject(id = R.id.sortPriceJiantou)
	private TextView sortPriceJiantou;
	@ViewInject(id = R.id.sortXiaoliangJiantou)
	private TextView sortXiaoliangJiantou;
	@ViewInject(id = R.id.cart_hint)
	private TextView cartHint;
	@ViewInject(id = R.id.cart)
	private Button cart;
	public static IndexBar.BarIndex barIndex = IndexBar.BarIndex.INDEX;
	/**
	 * Column and direction sent as the sort and order parameters; the default is sort_order
	 * ascending.
	 */
	private String sort = "p.sort_order";
	private String order = "asc";
	private int requestId;
	private int cartRequestId;
	private int categoryRequestId;
	/**
	 * Category sent with each product request; dataCategoryId records the one last requested, so a
	 * returning fragment can tell whether to reload.
	 */
	public String categoryId="59";
	private String dataCategoryId;
	/**
	 * Rebuilds the left column from itemLeftList, which is empty until the category reply arrives,
	 * so nothing is added before then.
	 */
	@DataInject(id = R.id.content_left_layout)
	public void left(View oView) {
		LinearLayout content = (LinearLayout) oView;
		content.removeAllViews();
		for(GoodListLeftItem i:itemLeftList) {
			content.addView(i.getView(LayoutInflater.from(Common.context), null, null));
		}
		
	}
	/**
	 * Each sort handler sets sort and order, highlights its own label, swaps the arrow drawables,
	 * then replaces viewList so that loadlist sees zero items and asks for page 1.
	 */
	@Click(id = R.id.sortDefault)
	public void sortDefaultClick() {
		sort="p.sort_order";
		order="asc";
		// The chosen label gets one color and the other three another; the same two values recur
		// in every sort handler.
		sortDefault.setTextColor(-367816);
		sortPrice.setTextColor(-9605779);
		sortXiaoliang.setTextColor(-9605779);
		sortNew.setTextColor(-9605779);
		sortPriceJiantou.setBackgroundResource(R.drawable.jiantou_up1);
		sortXiaoliangJiantou.setBackgroundResource(R.drawable.jiantou_down1);
		viewList = new ArrayList<GrapeView>();
		list.setData(viewList);
		loadlist();
	}
	@Click(id = R.id.sortPrice)
	public void sortPriceClick() {
		sort="p.price";
		order="asc";
		sortDefault.setTextColor(-9605779);
		sortPrice.setTextColor(-367816);
		sortXiaoliang.setTextColor(-9605779);
		sortNew.setTextColor(-9605779);
		sortPriceJiantou.setBackgroundResource(R.drawable.jiantou_up2);
		sortXiaoliangJiantou.setBackgroundResource(R.drawable.jiantou_down1);
		viewList = new ArrayList<GrapeView>();
		list.setData(viewList);
		loadlist();
	}
	@Click(id = R.id.sortXiaoliang)
	public void sortXiaoliangClick() {
		// Sales and newest run descending, while price and default run ascending.
		sort="p.order_num";
		order="desc";
		sortDefault.setTextColor(-9605779);
		sortPrice.setTextColor(-9605779);
		sortXiaoliang.setTextColor(-367816);
		sortNew.setTextColor(-9605779);
		sortPriceJiantou.setBackgroundResource(R.drawable.jiantou_up1);
		sortXiaoliangJiantou.setBackgroundResource(R.drawable.jiantou_down2);
		viewList = new ArrayList<GrapeView>();
		list.setData(viewList);
		loadlist();
	}
	@Click(id = R.id.sortNew)
	public void sortNewClick() {
		sort="p.date_added";
		order="desc";
		sortDefault.setTextColor(-9605779);
		sortPrice.setTextColor(-9605779);
		sortXiaoliang.setTextColor(-9605779);
		sortNew.setTextColor(-367816);
		sortPriceJiantou.setBackgroundResource(R.drawable.jiantou_up1);
		sortXiaoliangJiantou.setBackgroundResource(R.drawable.jiantou_down1);
		viewList = new ArrayList<GrapeView>();
		list.setData(viewList);
		loadlist();
	}
	@Click(id = R.id.cart)
	public void cartClick() {
		new Cart().putParams("ARG_KEY_FROM","1").startFragment(getActivity(), R.id.fragment_content);
	}
	/**
	 * Selects the tapped category by id, deselects the rest, then switches categoryId and reloads
	 * from page 1 with the current sort.
	 */
	private GoodListLeftItem.OnClickListener click = new GoodListLeftItem.OnClickListener() {
		
		@Override
		public void onClick(GoodListLeftItem item) {
			for(GoodListLeftItem i:itemLeftList) {
				if(i.getId().equals(item.getId())) {
					i.selected();
				} else {
					i.cancel();
				}
			}
			categoryId = item.getId();
			viewList = new ArrayList<GrapeView>();
			list.setData(viewList);
			loadlist();
		}
	};
	private List<GoodListLeftItem> itemLeftList = new ArrayList<GoodListLeftItem>();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When isBack() is false, a new RefreshList is created and mounted in
		// content_right_layout, with next-page requests routed to loadlist; otherwise the existing
		// list object is kept.
		if(!isBack()) {
			list=new RefreshList<GrapeView>();
			list.setLoadDataListener(new RefreshList.LoadDataListener() {
				@Override
				public void nextPage() {
					loadlist();
				}
			});
			viewList = new ArrayList<GrapeView>();
			list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_right_layout);
		} else {
			// Reloads from page 1 only when categoryId differs from the category of the last
			// product request.
			if(!categoryId.equals(dataCategoryId)) {
				viewList = new ArrayList<GrapeView>();
				loadlist();
			}
		}
		// The cart count and the category list are requested on every entry, not only the first.
		cartRequestId =GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/cart/getcount", null, this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("category_id", "59");
		categoryRequestId=GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/home/category_icon", null, this);
		// Marks the current category among the items already built; on first entry the list is
		// still empty, and categoryRequest repeats this after building it.
		for(GoodListLeftItem i:itemLeftList) {
			if(i.getId().equals(categoryId)) {
				i.selected();
			} else {
				i.cancel();
			}
		}
	}
	/**
	 * Derives the page from the products held, assuming full pages of 10: 0 items gives page 1, 10
	 * gives page 2 and 25 gives page 3. Page 1 also resets viewList and shows the loading dialog.
	 */
	private void loadlist() {
		int page = viewList.size()/10 + 1;
		if(page == 1) {
			viewList = new ArrayList<GrapeView>();
			showLoadingDialog();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		params.put("category_id", categoryId);
		params.put("sort", sort);
		params.put("order", order);
		// Recorded when the request is sent, not when the reply arrives.
		dataCategoryId = categoryId;
		requestId=GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/product/productlist", params, this);
	}
	@Override
	public void onHttpSuccess(Response response) {
		// The cart id is checked first, then the category id, and a reply matching only requestId
		// is treated as a product page; other ids are ignored.
		if(requestId == response.getRequestId() || cartRequestId == response.getRequestId() || categoryRequestId == response.getRequestId()) {
			if(cartRequestId == response.getRequestId()) {
				cartRequest(response);
			} else if(categoryRequestId == response.getRequestId()) {
				categoryRequest(response);
			} else {
				productRequest(response);
			}
		}
	}
	@Override
	public void onHttpFail(Response response) {
		// A failure of any request, not only a product page, ends the list's loading state.
		super.onHttpFail(response);
		list.stopLoading();
	}
	private void cartRequest(Response response) {
		Status model = response.getModel(Status.class);
		if(200 == model.getCode()) {
			// The count arrives as text in msg; text that does not parse leaves 0, which hides the
			// badge, and values above 9 show as 9, so 12 displays 9.
			int count = 0;
			try {
				count=Integer.parseInt(model.getMsg());
			} catch(Exception e) {}
			if(count>9) {
				count=9;
			}
			if(count>0) {
				cartHint.setText(String.valueOf(count));
				cartHint.setVisibility(View.VISIBLE);
			} else {
				cartHint.setVisibility(View.GONE);
			}
		}
	}
	private void categoryRequest(Response response) {
		FuwuHoResult model = response.getModel(FuwuHoResult.class);
		if(200 == model.getCode()) {
			if(model.getResult()==null) {
				return;
			}
			// The left column is rebuilt from scratch; a category whose image name is not in
			// viewMap gets the all and all_on drawables.
			itemLeftList = new ArrayList<GoodListLeftItem>();
			for(int i=0;i<model.getResult().size();i++) {
				FuwuHo c = model.getResult().get(i);
				Item item = viewMap.get(c.getImg());
				int image1 = R.drawable.all;
				int image2 = R.drawable.all_on;
				if(item != null) {
					image1 = item.image1;
					image2 = item.image2;
				}
				itemLeftList.add(new GoodListLeftItem(c.getCategory_id(), image1, image2, c.getTitle(), click));
			}
			// Redraws only the left layout, then selects categoryId's item and cancels the others.
			dataInject(R.id.content_left_layout);
			for(GoodListLeftItem i:itemLeftList) {
				if(i.getId().equals(categoryId)) {
					i.selected();
				} else {
					i.cancel();
				}
			}
		} else {
			Toast.makeText(getActivity(), model.getMsg(),Toast.LENGTH_LONG).show();
		}
	}
	private void productRequest(Response response) {
		ProductResult model = response.getModel(ProductResult.class);
		if(200 == model.getCode()) {
			// Products are appended, so each page extends the earlier ones. With a special of 8
			// and a price of 10, special becomes "￥  8" and price "￥  10"; with no special (null,
			// empty or "0"), special holds "￥  10" and price stays empty.
			for(Product product:model.getResult().getData()) {
				String price = "";
				String special = "";
				if(product.getSpecial() != null && !"".equals(product.getSpecial()) && !"0".equals(product.getSpecial())) {
					special = "￥  "+product.getSpecial();
					price = "￥  "+product.getPrice();
				} else {
					special = "￥  "+product.getPrice();
				}
				GoodListItem item = new GoodListItem(getActivity(), product.getImage(), product.getName(), product.getMeta_description(), special, price, product.getProduct_id());
				viewList.add(item);
			}
			// The whole accumulated list is passed again after every page.
			list.setData(viewList);
		} else {
			Toast.makeText(getActivity(), model.getMsg(),Toast.LENGTH_LONG).show();
		}
	}
	static {
		// Keys are category image file names; the second drawable of each pair carries the _on
		// suffix.
		viewMap = new HashMap<String, GoodList.Item>();
		viewMap.put("all.png", new Item(R.drawable.all , R.drawable.all_on));
		viewMap.put("liangyou.png", new Item(R.drawable.liangyou,R.drawable.liangyou_on));
		viewMap.put("naidan.png", new Item(R.drawable.naidan,R.drawable.naidan_on));
		viewMap.put("shucai.png", new Item(R.drawable.shucai,R.drawable.shucai_on));
		viewMap.put("shuiguo.png", new Item(R.drawable.shuiguo,R.drawable.shuiguo_on));
		viewMap.put("youjishipin.png", new Item(R.drawable.youjishipin,R.drawable.youjishipin_on));
		viewMap.put("rouqin.png", new Item(R.drawable.rouqin,R.drawable.rouqin_on));
		viewMap.put("lingshijiushui.png", new Item(R.drawable.lingshijiushui,R.drawable.lingshijiushui_on));
	}
	/**
	 * Holds the two drawables for one category; categoryRequest reads its fields directly.
	 */
	public static class Item {
		private int image1;
		private int image2;
		public Item(int image1,int image2) {
			this.image1 = image1;
			this.image2 = image2;
		}
		
	}
}
