/*
 * Shows a category-filtered catalogue, either shops (type 0) or products (type 1), as a paged
 * list, with shops also shown on a map. onActivityCreated wires up the child views: MerchantsList
 * for the list, Category for the category picker, GMapView for the map and MerchantsMapItem for a
 * map pin's details. It then loads page 1 through loadShoplist. onHttpSuccess turns each response
 * into item views appended to viewList and passes them to whichever view is showing. The category,
 * phone and map-item panels slide over a dimming bgLayout, which bgLayoutAnim hides when a panel
 * slides out. Gps fixes feed distances into the shop items.
 */
package cn.galdelix.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Product;
import cn.galdelix.android.httpmodel.ProductResult;
import cn.galdelix.android.httpmodel.Shop;
import cn.galdelix.android.httpmodel.ShopResult;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.utils.Gps;
import cn.galdelix.android.view.GMapView;
import cn.galdelix.android.view.MerchantsListItem;
import cn.galdelix.android.view.MerchantsListItem2;
import cn.galdelix.android.view.MerchantsMapItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpCacheConfig;
import org.seldario.http.Response;

@ViewInject(id=R.layout.merchants)
public class Merchants extends BaseFragment {
	
	/**
	 * Argument keys read in onActivityCreated. A type of 1 selects the product listing and
	 * anything else the shop listing. A non-zero default category id replaces the category used
	 * for requests.
	 */
	public static final String ARG_KEY_TYPE = "type";
	public static final String ARG_KEY_CATEGORY_ID = "category_id";
	public static final String ARG_KEY_DEFAULT_CATEGORY_ID = "default_category_id";
	public static final String ARG_KEY_DEFAULT_CATEGORY_NAME = "default_category_name";
	
	@ViewInject(id = R.id.bg_layout)
	private LinearLayout bgLayout;
	
	@ViewInject(id = R.id.category_layout)
	private LinearLayout categoryLayout;
	
	@ViewInject(id=R.id.category_text)
	private TextView categoryText;
	
	@ViewInject(id=R.id.phone_layout)
	private LinearLayout phoneLayout;
	
	@ViewInject(id=R.id.map_item_layout)
	private LinearLayout mapItemLayout;
	
	@ViewInject(id=R.id.merchants_top_right_button_list)
	private Button listButton;
	
	@ViewInject(id=R.id.merchants_top_right_button_map)
	private Button mapButton;
	
	@ViewInject(id=R.id.merchants_phone1)
	private TextView phone1;
	
	@ViewInject(id=R.id.merchants_phone2)
	private TextView phone2;
	
	@ViewInject(id=R.id.merchants_phone3)
	private TextView phone3;
	
	@ViewInject(id=R.id.category_open)
	private LinearLayout category_open;
	
	@ViewInject(id=R.id.content_layout)
	private LinearLayout content_layout;
	
	@ViewInject(id=R.id.content_map_layout)
	private LinearLayout content_map_layout;
	
	private MerchantsList merchantsList;

	private MerchantsMapItem merchantsMapItem;
	
	private Category category;
	
	private GMapView merchantsMap = new GMapView();
	
	/**
	 * Last GPS fix. Both values at 0 are treated as no fix yet, so item distances are only set
	 * once a real fix has arrived.
	 */
	private double lat;
	private double lng;
	
	private Gps gps;
	
	/**
	 * True while the list is shown and false while the map is shown. It decides which view gets
	 * new data and what back does.
	 */
	private boolean isList = true;
	
	/**
	 * Page size sent with each request. MerchantsList also uses it to decide whether another page
	 * may exist.
	 */
	public static final int limit = 10;
	private int categoryId;
	private int type = 0;
	private int defaultCategoryId;
	private String defaultCategoryName;
	
	/**
	 * Id of the latest request. onHttpSuccess drops responses carrying any other id, so a late
	 * page from an earlier category is not appended to the current one.
	 */
	private int requestId = 0;
	
	@Click(id=R.id.merchants_top_back)
	public void backClick(){
		// In map mode back first returns to the list, and only leaves the screen from the list.
		if(!isList){
			tolistClick();
		} else {
			finish();
		}
	}
	
	@Click(id=R.id.merchants_phone1)
	public void phoneClick(){
		// ACTION_CALL dials the slot's displayed text directly. The three phone handlers differ
		// only in which slot they read, and each then slides the phone panel out.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone1.getText()));
		getActivity().startActivity(intent);
		Animation anim = AnimationUtil.downOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		phoneLayout.setAnimation(anim);
		phoneLayout.setVisibility(View.GONE);
	}
	@Click(id=R.id.merchants_phone2)
	public void phoneClick2(){
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone2.getText()));
		getActivity().startActivity(intent);
		Animation anim = AnimationUtil.downOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		phoneLayout.setAnimation(anim);
		phoneLayout.setVisibility(View.GONE);
	}
	@Click(id=R.id.merchants_phone3)
	public void phoneClick3(){
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone3.getText()));
		getActivity().startActivity(intent);
		Animation anim = AnimationUtil.downOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		phoneLayout.setAnimation(anim);
		phoneLayout.setVisibility(View.GONE);
	}
	@Click(id=R.id.merchants_phone_cancel)
	public void phoneCancelClick(){
		Animation anim = AnimationUtil.downOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		phoneLayout.setAnimation(anim);
		phoneLayout.setVisibility(View.GONE);
	}
	
	@Click(id=R.id.category_layout)
	public void categoryLayoutClick(){
		Animation anim = AnimationUtil.upOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		categoryLayout.setAnimation(anim);
		categoryLayout.setVisibility(View.GONE);
	}
	
	@Click(id=R.id.phone_layout)
	public void phoneLayoutClick(){
		Animation anim = AnimationUtil.downOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		phoneLayout.setAnimation(anim);
		phoneLayout.setVisibility(View.GONE);
	}
	
	@Click(id=R.id.map_item_layout)
	public void mapItemLayoutClick(){
		Animation anim = AnimationUtil.upOut(getActivity());
		anim.setAnimationListener(bgLayoutAnim);
		mapItemLayout.setAnimation(anim);
		mapItemLayout.setVisibility(View.GONE);
	}
	
	public void mapClick(){
		if(isList){
			isList = false;
			mapButton.setBackgroundResource(R.drawable.merchants_list);
			merchantsMap.setData(shopList);
			content_map_layout.setVisibility(View.VISIBLE);
			content_layout.setVisibility(View.GONE);
			category_open.performClick();
		} else {
			isList = true;
			mapButton.setBackgroundResource(R.drawable.merchants_map);
			content_map_layout.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
			merchantsList.setData(viewList);
			
		}
	}
	
	@Click(id=R.id.merchants_top_right_button_list)
	public void tomapClick(){
		isList = false;
		
		content_map_layout.setVisibility(View.VISIBLE);
		content_layout.setVisibility(View.GONE);
		listButton.setVisibility(Button.VISIBLE);
		mapButton.setVisibility(Button.GONE);
		
		merchantsMap.setData(shopList);
	}
	
	@Click(id=R.id.merchants_top_right_button_map)
	public void tolistClick(){
		isList = true;
		
		content_map_layout.setVisibility(View.GONE);
		content_layout.setVisibility(View.VISIBLE);
		listButton.setVisibility(Button.GONE);
		mapButton.setVisibility(Button.VISIBLE);
		
		merchantsList.setData(viewList);
	}
	
	@Click(id=R.id.category_open)
	public void categoryOpen(){
		// The dimming background appears at once with no animation. bgLayoutAnim hides it again
		// when the panel leaves.
		bgLayout.setVisibility(View.VISIBLE);
		categoryLayout.setAnimation(AnimationUtil.upIn(getActivity()));
		categoryLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates only run while the fragment is resumed. gps is created in
		// onActivityCreated, which runs before the first onResume.
		gps.removeUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		gps.requestLocationUpdates();
	}

	/**
	 * Shared by every panel exit animation. It fades and hides the background as soon as the exit
	 * starts, so the dimming is gone while the panel is still sliding.
	 */
	private Animation.AnimationListener bgLayoutAnim = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
			bgLayout.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};
	
	/**
	 * One item view per loaded result, across all pages loaded so far. Its size sets the next page
	 * number in loadShoplist.
	 */
	private ArrayList<GrapeView> viewList = new ArrayList<GrapeView>();
	
	/**
	 * Shop records for the map. In shop mode each successful response replaces this list with that
	 * page's results.
	 */
	private List<Shop> shopList = new ArrayList<Shop>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		categoryId = getArguments().getInt(ARG_KEY_CATEGORY_ID);
		defaultCategoryId = getArguments().getInt(ARG_KEY_DEFAULT_CATEGORY_ID);
		defaultCategoryName = getArguments().getString(ARG_KEY_DEFAULT_CATEGORY_NAME);
		type = getArguments().getInt(ARG_KEY_TYPE);
		if(type != 0) {
			// INVISIBLE hides the map button but keeps its space in the top bar.
			mapButton.setVisibility(Button.INVISIBLE);
		}
		
		merchantsMapItem = new MerchantsMapItem(getActivity());
		
		merchantsList = new MerchantsList();
		
		// Each fix is stored and pushed into every shop list item, and the list is then redrawn so
		// the distances update. Product items are skipped.
		gps = new Gps(getActivity(), new Gps.OnLocationListener() {
			@Override
			public void onChanged(double lat, double lng) {
				Merchants.this.lat = lat;
				Merchants.this.lng = lng;
				for (GrapeView item : viewList) {
					if(item instanceof MerchantsListItem) {
						((MerchantsListItem)item).setDistance(lat, lng);
					}
				}
				merchantsList.notifyDataSetChanged();
			}
		});
		
		// Category receives the passed-in category id before the default override at 296 is
		// applied. Requests therefore use the default category while the picker gets the original
		// id.
		category = new Category();
		Bundle bundle = new Bundle();
		bundle.putInt("category_id", categoryId);
		category.setArguments(bundle);
		
		if(defaultCategoryId != 0) {
			categoryId = defaultCategoryId;
			categoryText.setText(defaultCategoryName);
		}
		
		merchantsMap.setClickHandler(new GMapView.ClickHandler() {
			@Override
			public void onClick(Shop shop) {
				// Distance is only filled in once a fix exists. The details panel then slides up
				// over the dimmed background.
				if(lat != 0 || lng != 0) {
					merchantsMapItem.setDistance(lat, lng);
				}
				merchantsMapItem.initData(shop.getManufacturer_id(), shop.getImage(), 
						shop.getName(), shop.getProduct_id(), shop.getPname(), shop.getSpecial(), 
						shop.getStar(), shop.getPhone(), shop.getManufacturer_type(), 
						shop.getY_l(), shop.getX_l(),
						listClickHandler);
				
				bgLayout.setVisibility(View.VISIBLE);
				mapItemLayout.setAnimation(AnimationUtil.upIn(getActivity()));
				mapItemLayout.setVisibility(View.VISIBLE);
			}
		});
		// The list's scroll or footer asks for more, and loadShoplist appends the next page.
		merchantsList.setLoadDataListener(new MerchantsList.LoadDataListener() {
			@Override
			public void nextPage() {
				loadShoplist();
			}
		});
		// Both containers are cleared before adding, so recreating the view never stacks duplicate
		// children.
		mapItemLayout.removeAllViews();
		mapItemLayout.addView(merchantsMapItem.getView(LayoutInflater.from(getActivity()), null, null));
		merchantsList.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
		content_map_layout.removeAllViews();
		content_map_layout.addView(merchantsMap.getView(LayoutInflater.from(getActivity()), null, null));
		merchantsMap.init();
		if(isList) {
			mapButton.setBackgroundResource(R.drawable.merchants_map);
			content_map_layout.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
		} else {
			mapButton.setBackgroundResource(R.drawable.merchants_list);
			content_map_layout.setVisibility(View.VISIBLE);
			content_layout.setVisibility(View.GONE);
		}
		
		// The fields survive when the view is rebuilt, so items already loaded are handed back
		// instead of requested again. On first creation the list is empty and page 1 is loaded.
		if(viewList != null && viewList.size() > 0) {
			merchantsList.setData(viewList);
		} else {
			loadShoplist();
		}
		if(shopList != null && shopList.size() > 0) {
			merchantsMap.setData(shopList);
		}
		
		category.setClickHandler(new Category.ClickHandler() {
			@Override
			public void selected(String categoryId, String name) {
				categoryText.setText(name);
				// A non-numeric category id leaves 0.
				int intCategoryId = 0;
				try {
					intCategoryId = Integer.parseInt(categoryId);
				} catch (Exception e) {
				}
				// Picking the current category only closes the panel. A new category swaps in
				// empty lists so the old items disappear at once. loadShoplist then starts again
				// at page 1 because viewList is empty.
				if(Merchants.this.categoryId != intCategoryId) {
					Merchants.this.categoryId = intCategoryId;
					//重置内容
					viewList = new ArrayList<GrapeView>();
					shopList = new ArrayList<Shop>();
					if(type == 1) {
						if(isList) {
							merchantsList.setData(viewList);
						} else {
							merchantsMap.setData(shopList);
						}
					} else {
						if(isList) {
							merchantsList.setData(viewList);
						} else {
							merchantsMap.setData(shopList);
						}
					}
					loadShoplist();
				}
				Animation anim = AnimationUtil.upOut(getActivity());
				anim.setAnimationListener(bgLayoutAnim);
				categoryLayout.setAnimation(anim);
				categoryLayout.setVisibility(View.GONE);
				
			}
			@Override
			public void close() {
				Animation anim = AnimationUtil.upOut(getActivity());
				anim.setAnimationListener(bgLayoutAnim);
				categoryLayout.setAnimation(anim);
				categoryLayout.setVisibility(View.GONE);
			}
		});
		category.startFragmentWithoutAnimNotBack(getActivity(), R.id.category_layout);
	}

	private void loadShoplist() {
		// next page number derived from the number of items already loaded
		int page = viewList.size() / limit + 1;
		// Page 1 starts from a fresh viewList and shows the loading dialog. Later pages append
		// silently.
		if(page <= 1) {
			viewList = new ArrayList<GrapeView>();
			showLoadingDialog("请求中...");
		}
		java.util.Map<String, String> params = new HashMap<String, String>();
		params.put("category_id", String.valueOf(categoryId));
		params.put("limit", String.valueOf(Merchants.limit));
		params.put("page", String.valueOf(page));
		
		String url;
		if(type == 1) {
			url = "http://www.merchants.example/index.php?route=mobile/product/productlist";
		} else {
			url = "http://www.merchants.example/index.php?route=mobile/shop/shoplist";
		}
		// Only page 1 passes a cache config. The returned id is kept so onHttpSuccess can match
		// the response.
		requestId = GrapeHttp.getInstance().post(url, 
			params, this, page == 1 ? new HttpCacheConfig(getActivity()) : null);
		
	}

	private MerchantsListItem.ClickHandler listClickHandler = new MerchantsListItem.ClickHandler() {
		@Override
		public void phoneClick(List<String> phone) {
			// The map item panel is hidden first, so the phone panel replaces it rather than
			// stacking on it.
			if(mapItemLayout.getVisibility() == View.VISIBLE){
				mapItemLayout.setAnimation(AnimationUtil.upOut(getActivity()));
				mapItemLayout.setVisibility(View.GONE);
			}
			
			// Each slot is shown only if the list has that many numbers and is hidden otherwise.
			// For example, two numbers fill phone1 and phone2 and hide phone3. A null list hides
			// all three slots.
			if(phone != null){
				if(phone.size() > 0){
					phone1.setText(phone.get(0));
					phone1.setVisibility(View.VISIBLE);
				}
				if(phone.size() > 1){
					phone2.setText(phone.get(1));
					phone2.setVisibility(View.VISIBLE);
				}
				if(phone.size() > 2){
					phone3.setText(phone.get(2));
					phone3.setVisibility(View.VISIBLE);
				}
				if(phone.size() < 3){
					phone3.setVisibility(View.GONE);
				}
				if(phone.size() < 2){
					phone2.setVisibility(View.GONE);
				}
				if(phone.size() < 1){
					phone1.setVisibility(View.GONE);
				}
			} else {
				phone1.setVisibility(View.GONE);
				phone2.setVisibility(View.GONE);
				phone3.setVisibility(View.GONE);
			}
			
			bgLayout.setVisibility(View.VISIBLE);
			phoneLayout.setAnimation(AnimationUtil.downIn(getActivity()));
			phoneLayout.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onHttpSuccess(Response response) {
		
		// Responses not matching the latest requestId are ignored entirely.
		if(requestId  == response.getRequestId()) {
			if(type == 1) {
				ProductResult model = response.getModel(ProductResult.class);
				if(model.getCode()==200){
					
					for (Product product : model.getResult().getData()) {
						String price = "";
						String special="";
						// A special of null, "" or "0" means no discount: special shows the
						// regular price and price stays blank. Otherwise price shows the regular
						// price and special the discounted one, each prefixed with "￥".
						if(product.getSpecial()==null||"".equals(product.getSpecial())||"0".equals(product.getSpecial())){
							special="￥"+product.getPrice();
						}else{
							price="￥"+product.getPrice();
							special="￥"+product.getSpecial();
						}
						MerchantsListItem2 item = new MerchantsListItem2(getActivity(), 
								product.getImage(), product.getName(), product.getMeta_description(),
								special, price, product.getProduct_id());
						viewList.add(item);
					}
					
					if(isList) {
						merchantsList.setData(viewList);
					} else {
						merchantsMap.setData(shopList);
					}
				} else {
					Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
				}
			} else {
				ShopResult model = response.getModel(ShopResult.class);
				if(model.getCode() == 200){
					shopList = model.getResult();
					for(Shop shop:model.getResult()){
						String price="";
						// Shops show a single price: the special when one is set, else the regular
						// price.
						if(shop.getSpecial()==null||"".equals(shop.getSpecial())||"0".equals(shop.getSpecial())){
							price="￥"+shop.getPrice();
							
						}else{
							price="￥"+shop.getSpecial();
						}
						MerchantsListItem item = new MerchantsListItem(
								getActivity(), shop.getManufacturer_id(),
								shop.getBig_image(), shop.getName(),
								shop.getProduct_id(), shop.getPname(), price,
								shop.getStar(), shop.getPhone(),shop.getManufacturer_type(),
								shop.getY_l(), shop.getX_l(), listClickHandler);
						// Items built before the first fix get no distance. The gps listener fills
						// it in later.
						if(lat != 0 || lng != 0) {
							item.setDistance(lat, lng);
						}
						viewList.add(item);
					}
					if(isList) {
						merchantsList.setData(viewList);
					} else {
						merchantsMap.setData(shopList);
					}
				} else {
					Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onHttpFail(Response response) {
		// stopLoading clears the list's loading flag, so scrolling can request the page again.
		super.onHttpFail(response);
		merchantsList.stopLoading();
	}

	@Override
	public boolean onBack() {
		// Closes the first visible panel in this order: category, phone, then map item. With no
		// panel open, map mode returns to the list. Returning false leaves back handling to the
		// caller.
		if(categoryLayout.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtil.upOut(getActivity());
			anim.setAnimationListener(bgLayoutAnim);
			categoryLayout.setAnimation(anim);
			categoryLayout.setVisibility(View.GONE);
			return true;
		} else if(phoneLayout.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtil.downOut(getActivity());
			anim.setAnimationListener(bgLayoutAnim);
			phoneLayout.setAnimation(anim);
			phoneLayout.setVisibility(View.GONE);
			return true;
		} else if(mapItemLayout.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtil.upOut(getActivity());
			anim.setAnimationListener(bgLayoutAnim);
			mapItemLayout.setAnimation(anim);
			mapItemLayout.setVisibility(View.GONE);
			return true;
		} else {
			if(!isList) {
				tolistClick();
				return true;
			}
			return false;
		}
	}

}
