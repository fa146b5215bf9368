/*
 * Shows a category name, a count and an optional divider line, and keeps the category id for the
 * caller to read back.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.TextView;

import cn.galdelix.android.R;

import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.fragment.GrapeView;

/**
 * 一个分类的条目
 */
@ViewInject(id = R.layout.category_item)
public class CategoryItem extends GrapeView {

	@DataInject(id = R.id.ci_name)
	private String name;
	@ViewInject(id = R.id.ci_count)
	private TextView count;
	private int icount;
	@ViewVisibility(id = R.id.ci_line)
	private boolean isShowLine;

	private String categoryId;

	/**
	 * A negative count renders as blank text, so -1 hides the number while 0 still shows "0". The
	 * text is written through the injected count field rather than the view argument.
	 */
	@DataInject(id = R.id.ci_count)
	public void setCount(View view) {
		if (icount >= 0) {
			count.setText("" + icount);
		} else {
			count.setText("");
		}
	}

	public CategoryItem() {
	}

	public CategoryItem(String name, int count, boolean isShowLine,String categoryId) {
		this.name = name;
		this.icount = count;
		this.isShowLine = isShowLine;
		this.categoryId = categoryId;
	}

	public String getCategoryId() {
		return categoryId;
	}
	
	public String getName() {
		return name;
	}

}
