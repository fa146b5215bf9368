/*
 * Represents one entry of a selectable home list whose order is stored in a database. sort is the
 * item's position among added entries, with 0 meaning not added, and it decides which add icon is
 * shown. add() and sub() shift the positions of the other items in the shared IndexList.viewList
 * and call ListItem's sort update, then re-inject the add icon and save this item. saveOrUpdate()
 * stores a record with url when url is set, and one with categoryId and type otherwise.
 */
package cn.galdelix.android.view;

import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.dbmodel.ListItem;
import cn.galdelix.android.fragment.IndexList;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.db.GrapeDB;
import org.seldario.fragment.GrapeView;

@ViewInject(id = R.layout.index_list_item)
public class IndexListItem extends GrapeView {
	// 图标
	@DataInject(id = R.id.image)
	private int image = R.drawable.item_banjia;
	// 小图标
	private int indexImage = R.drawable.item_banjia;
	// 名称
	@DataInject(id = R.id.name)
	private String name = "送水订餐";
	// 描述
	@DataInject(id = R.id.desc)
	private String desc = "正餐、快餐、饮料、桶装水";
	// 添加按钮图标
	@DataInject(id = R.id.add)
	private int add = R.drawable.item_add;
	/**
	 * canDelete drives the visibility of the add button through the framework and is stored as 1
	 * or 0.
	 */
	@ViewVisibility(id = R.id.add)
	private boolean canDelete = true;
	// 排序，0为未添加
	private int sort = 0;
	// id
	private int id;
	// 类别id
	private int categoryId;
	// 类型
	private int type;
	// 跳转地址
	private String url;

	public IndexListItem() {
	}

	/**
	 * Delegates with categoryId and type 0, then sets url, so this item saves as a url record.
	 */
	public IndexListItem(int image, String name, String desc, int indexImage,
			boolean canDelete, int sort, int id,String url) {
		this(image, name, desc, indexImage, canDelete, sort, id, 0, 0);
		this.url = url;
	}

	public IndexListItem(int image, String name, String desc, int indexImage,
			boolean canDelete, int sort, int id, int categoryId, int type) {
		this.image = image;
		this.name = name;
		this.desc = desc;
		this.indexImage = indexImage;
		this.canDelete = canDelete;
		this.sort = sort;
		this.id = id;
		this.categoryId = categoryId;
		this.type = type;
		// Any positive sort shows the already-added icon; 0 or a negative value shows the add
		// icon, the same rule setSort applies.
		if (sort > 0) {
			this.add = R.drawable.item_already_add;
		} else {
			this.add = R.drawable.item_add;
		}
	}

	public IndexListItem(int image, String name, String desc, int indexImage,
			boolean canDelete, int sort, int id, int categoryId) {
		this(image, name, desc, indexImage, canDelete, sort, id, categoryId, 0);
	}

	@Click(id = R.id.add)
	public void addClick() {
		// Tapping toggles membership: an added item is removed, and an unadded one is added at
		// position 1.
		if (this.sort > 0) {
			this.sub();
		} else {
			this.add();
		}
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setAdd(int add) {
		this.add = add;
	}

	public int getImage() {
		return image;
	}

	public int getSort() {
		return sort;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setSort(int sort) {
		this.sort = sort;
		if (sort > 0) {
			this.add = R.drawable.item_already_add;
		} else {
			this.add = R.drawable.item_add;
		}
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndexImage() {
		return indexImage;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return this.url;
	}
	
	public void add() {
		// 所有已经添加过的都递加1
		for (IndexListItem index : IndexList.viewList) {
			if (index.getSort() > 0) {
				index.setSort(index.getSort() + 1);
			}
		}
		ListItem.sortAdd(1);
		this.setSort(1);
		// Re-injects only the add button so its new icon shows.
		this.dataInject(R.id.add);
		this.saveOrUpdate();
	}

	public void sub() {
		// 所有大于sort的都减一1
		for (IndexListItem index : IndexList.viewList) {
			// Example: removing the item at 2 from sorts 1, 2 and 3 turns 3 into 2 and leaves 1,
			// closing the gap; this item itself is skipped and then set to 0.
			if (index.getSort() > this.getSort()) {
				index.setSort(index.getSort() - 1);
			}
		}
		ListItem.sortSub(this.getSort() + 1);
		this.setSort(0);
		this.dataInject(R.id.add);
		this.saveOrUpdate();
	}

	public void saveOrUpdate() {
		// A null or empty url selects the record with categoryId and type; any other url selects
		// the record with url.
		if(this.url != null && !"".equals(this.url)){
			GrapeDB.create(Common.context).saveOrUpdate(
					new ListItem(this.name, this.desc, this.canDelete ? 1 : 0,
							this.sort, this.id, this.url));
		}else{
			GrapeDB.create(Common.context).saveOrUpdate(
					new ListItem(this.name, this.desc, this.canDelete ? 1 : 0,
							this.sort, this.id, this.categoryId, this.type));
		}
	}
}
