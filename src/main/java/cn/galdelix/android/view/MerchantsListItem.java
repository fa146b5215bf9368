/*
 * Renders one merchant row, and tapping the row opens the shop detail screen. initData copies the
 * merchant data and derives each visibility flag from it: the phone list, the merchant type and
 * the star count. It then works out the distance from the last known current position. The public
 * initData also refreshes the views through dataInject, while the constructors leave that to the
 * first injection. Phone taps go to the ClickHandler with the full phone list, and setDistance can
 * be called later with the user's position to update the distance text.
 */
package cn.galdelix.android.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.ShopDetail;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.fragment.GrapeView;

@ViewInject(id = R.layout.merchants_list_item)
public class MerchantsListItem extends GrapeView {
	@DataInject(id = R.id.image)
	protected String image;// 图片
	@DataInject(id = R.id.name)
	protected String name;// 名字
	/**
	 * Shown as is until setDistance has a current position and a shop position that are both other
	 * than (0, 0).
	 */
	@DataInject(id = R.id.distance)
	protected String distance = "--M";//距离
	protected String manufacturer_id;// 商铺id
	@DataInject(id = R.id.tuan_title)
	protected String tuanTitle;// 当前团
	@ViewVisibility(id = R.id.tuan)
	protected boolean hasTuan = false;// 是否有团
	protected String tuanId;// 当前团id
	@DataInject(id = R.id.tuan_money)
	protected String tuanMoney;// 当前团金额
	@ViewVisibility(id = R.id.star)
	protected boolean hasStar = false;
	@ViewVisibility(id = R.id.image)
	protected boolean hasImage = false;// 是否有图片
	/**
	 * Hidden as View.INVISIBLE, so the phone view keeps its place in the row when the merchant has
	 * no numbers.
	 */
	@ViewVisibility(id = R.id.phone, invisible = View.INVISIBLE)
	protected boolean hasPhone = true;
	protected int starCount = 0;// 星级

	protected List<String> phone;
	
	/**
	 * clat and clng hold the last current position passed to setDistance, and lat and lng hold the
	 * merchant's. Both pairs start at (0, 0), which setDistance treats as unknown.
	 */
	protected double clat;
	protected double clng;
	protected double lat;
	protected double lng;
	
	protected ClickHandler clickHandler;

	private FragmentActivity activity;

	public MerchantsListItem(FragmentActivity activity) {
		this.activity = activity;
	}

	public MerchantsListItem(FragmentActivity activity, String manufacturer_id, String image, String name, String tuanId, String tuanTitle,
			String tuanMoney, int starCount, List<String> phone, String manufacturer_type, double lat, double lng, ClickHandler clickHandler) {
		initData(manufacturer_id, image, name, tuanId, tuanTitle, tuanMoney, starCount, phone, manufacturer_type, lat, lng, clickHandler, false);
		this.activity = activity;
	}
	
	@Click(id = R.id.phone)
	public void phoneClick() {
		if (clickHandler != null) {
			clickHandler.phoneClick(phone);
		}
	}

	@Click(id = R.id.item_content)
	public void click() {
		new ShopDetail().putParams("manufacturer_id", manufacturer_id).startFragment(activity, R.id.fragment_content);
	}

	@DataInject(id = R.id.star)
	public void setStar(View view) {
		if (view != null) {
			// Each star is 12 dp square with a 5 dp gap to its right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Convert.dip2px(12), Convert.dip2px(12));
			params.rightMargin = Convert.dip2px(5);
			LinearLayout llView = (LinearLayout) view;
			// Cleared first so a repeated injection redraws starCount stars rather than appending
			// to those already shown. A count of zero or less leaves the row empty.
			llView.removeAllViews();
			for (int i = 0; i < starCount; i++) {
				ImageView star = new ImageView(Common.context);
				star.setBackgroundResource(R.drawable.merchants_star);
				llView.addView(star, params);
			}
		}
	}
	
	public void initData(String manufacturer_id, String image, String name, String tuanId, String tuanTitle, String tuanMoney, int starCount,
			List<String> phone, String manufacturer_type, double lat, double lng, ClickHandler clickHandler) {
		initData(manufacturer_id, image, name, tuanId, tuanTitle, tuanMoney, starCount, phone, manufacturer_type, lat, lng, clickHandler, true);
	}

	private void initData(String manufacturer_id, String image, String name, String tuanId, String tuanTitle, String tuanMoney, int starCount,
			List<String> phone, String manufacturer_type, double lat, double lng, ClickHandler clickHandler, boolean isDisplay) {
		this.clickHandler = clickHandler;
		this.manufacturer_id = manufacturer_id;
		this.image = image;
		this.name = name;
		this.tuanId = tuanId;
		this.tuanTitle = tuanTitle;
		this.tuanMoney =  tuanMoney;
		this.phone = phone;
		this.lat = lat;
		this.lng = lng;
		// A null or empty phone list hides the phone button.
		if (phone == null || phone.isEmpty()) {
			hasPhone = false;
		} else {
			hasPhone = true;
		}
		// Type "1" shows the image, and shows the deal row only for a non-null, non-empty title.
		// Type "2" shows the image but no deal. Any other type, null included, hides both.
		if ("1".equals(manufacturer_type)) {
			if (tuanTitle != null && !"".equals(tuanTitle)) {
				hasTuan = true;
			} else {
				hasTuan = false;
			}
			hasImage = true;
		} else if("2".equals(manufacturer_type)) {
			hasTuan = false;
			hasImage = true;
		} else {
			hasTuan = false;
			hasImage = false;
		}
		this.starCount = starCount;
		if (starCount > 0) {
			hasStar = true;
		} else {
			hasStar = false;
		}
		// Recomputes distance with the stored current position, so a row re-initialised after
		// setDistance keeps a real distance. On a new row clat and clng are still 0, so distance
		// stays "--M".
		setDistance(clat, clng);
		if (isDisplay) {
			dataInject();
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
	
	/**
	 * Stores the given position as the current one, then gets the straight-line distance to the
	 * merchant from the map library's DistanceUtil. The result is truncated to whole metres, so
	 * 1234.7 gives "1234M". If either position is (0, 0), the previous text is left unchanged
	 * rather than reset.
	 */
	public void setDistance(double lat, double lng) {
		this.clat = lat;
		this.clng = lng;
		if (lat != 0 || lng != 0){
			if (this.lat != 0 || this.lng != 0){
				double distance = DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(this.lat, this.lng));
				this.distance = (int)distance + "M";
			}
		}
	}

	public String getTuanId() {
		return tuanId;
	}

	public void setTuanId(String tuanId) {
		this.tuanId = tuanId;
	}

	public String getTuanTitle() {
		return tuanTitle;
	}

	public void setTuanTitle(String tuanTitle) {
		this.tuanTitle = tuanTitle;
	}

	public String getTuanMoney() {
		return tuanMoney;
	}

	public void setTuanMoney(String tuanMoney) {
		this.tuanMoney = tuanMoney;
	}

	public boolean isHasTuan() {
		return hasTuan;
	}

	public void setHasTuan(boolean hasTuan) {
		this.hasTuan = hasTuan;
	}

	public boolean isHasStar() {
		return hasStar;
	}

	public void setHasStar(boolean hasStar) {
		this.hasStar = hasStar;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}
	
	public interface ClickHandler {
		void phoneClick(List<String> phones);
	}
}
