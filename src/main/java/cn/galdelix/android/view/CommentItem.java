/*
 * Displays one review with username, date and distance text, a row of star icons and a row of
 * review images. The constructor derives the two visibility flags from the data. setStar and
 * setImage rebuild their containers from starCount and images each time the row is bound.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;

import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.fragment.GrapeView;
import org.seldario.image.GrapeImage;

/**
 * 供应商详情页评价列表
 */
@ViewInject(id = R.layout.comment_item)
public class CommentItem extends GrapeView {

	@ViewVisibility(id = R.id.star)
	protected boolean hasStar = true;
	protected int starCount = 5;
	/**
	 * 是否显示出评论图片
	 */
	@ViewVisibility(id = R.id.image)
	protected boolean hasImage = false;

	@DataInject(id = R.id.username)
	protected String username;
	@DataInject(id = R.id.date)
	protected String date;
	@DataInject(id = R.id.distance)
	protected String distance;

	protected List<String> images = new ArrayList<String>();

	public CommentItem(String username, String date, String distance, int starCount,
			List<String> images) {
		this.username = username;
		this.date = date;
		this.distance = distance;
		this.starCount = starCount;
		this.images = images;
		// Hides the image row for a null or empty list, and the star row when starCount is zero or
		// negative; for example, 0 stars show no empty row.
		if (images != null && images.size() > 0) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		if (starCount > 0) {
			hasStar = true;
		} else {
			hasStar = false;
		}
	}

	@DataInject(id = R.id.star)
	public void setStar(View view) {
		if (view != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Convert.dip2px(12),
					Convert.dip2px(12));
			params.rightMargin = Convert.dip2px(5);
			LinearLayout layout = (LinearLayout) view;
			// Removing the children first keeps repeated binds from piling up icons. A starCount
			// of 3 adds three 12dp icons, each with a 5dp right margin.
			layout.removeAllViews();
			for (int i = 0; i < starCount; i++) {
				ImageView star = new ImageView(Common.context);
				star.setBackgroundResource(R.drawable.merchants_star);
				layout.addView(star, params);
			}
		}
	}

	@DataInject(id = R.id.image)
	public void setImage(View view) {
		if (view != null) {
			// Each URL gets its own 64dp ImageView, loaded through GrapeImage and spaced 10dp
			// apart. A null list leaves the row empty.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Convert.dip2px(64),
					Convert.dip2px(64));
			params.rightMargin = Convert.dip2px(10);
			LinearLayout layout = (LinearLayout) view;
			layout.removeAllViews();
			if (images != null) {
				for (String url : images) {
					ImageView iv = new ImageView(Common.context);
					GrapeImage.getInstance().setBackground(iv, url);
					layout.addView(iv, params);
				}
			}
		}
	}

}
