/*
 * Builds the shared category list in a static initializer when the class is first used, and shows
 * it in a ListView through an inner adapter. A built-in table of entries is indexed by id in
 * viewMap. If GrapeDB holds any ListItem rows, viewList is rebuilt from them. Name, description,
 * sort and link data come from each row, and drawables come from the built-in entry with the same
 * id. On a first run with an empty table, the built-in list itself becomes viewList and every
 * entry is saved. onActivityCreated adds spacer header and footer views and attaches an adapter
 * that lets each IndexListItem render itself.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.dbmodel.ListItem;
import cn.galdelix.android.view.IndexListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.db.GrapeDB;

@ViewInject(id = R.layout.index_list)
public class IndexList extends BaseFragment {

	/**
	 * Static id-to-entry lookup for the built-in entries, used to recover drawable resources for
	 * rows loaded from the database.
	 */
	public static java.util.Map<Integer, IndexListItem> viewMap = new HashMap<Integer, IndexListItem>();
	/**
	 * Static and shared by every IndexList; the adapter reads it directly.
	 */
	public static ArrayList<IndexListItem> viewList = new ArrayList<IndexListItem>();

	static {
		// Built-in defaults. The boolean in sixth position sits where the database-built calls
		// below pass the deletable flag, and only the last three entries pass false.
		ArrayList<IndexListItem> viewListTemp = new ArrayList<IndexListItem>();
		
		viewListTemp.add(new IndexListItem(R.drawable.item_zuche, "租车", "",
				R.drawable.zuche, true, 0,9,436));
		viewListTemp.add(new IndexListItem(R.drawable.item_xiuxianyule, "休闲娱乐",
				"咖啡厅、茶馆、ktv、酒吧、台球、网吧/游乐园、棋牌、密室、足疗按摩、洗浴", R.drawable.xiuxianyule,
				true, 0,10,423));
		viewListTemp.add(new IndexListItem(R.drawable.item_yundongjianshen, "运动健身", "",
				R.drawable.yundongjianshen, true, 0,11,468));
		viewListTemp.add(new IndexListItem(R.drawable.item_yishusheying, "艺术摄影", "",
				R.drawable.yishusheying, true, 0,12,455));
		viewListTemp.add(new IndexListItem(R.drawable.item_meishi, "美食餐馆", "",
				R.drawable.meishi, true, 0,13,496));
		viewListTemp
				.add(new IndexListItem(
						R.drawable.item_bianminfuwu,
						"便民服务",
						"修表、药店、修鞋、快照打印、买药、挂号、火车票、机票、超市",
						R.drawable.bianminfuwu, true, 0,14,458));
		viewListTemp.add(new IndexListItem(R.drawable.item_dianying, "电影", "",
				R.drawable.dianying, true, 0,15,456));
		viewListTemp.add(new IndexListItem(R.drawable.item_banjia, "搬家", "",
				R.drawable.banjia, true, 0,16,430));
		viewListTemp.add(new IndexListItem(R.drawable.item_weixiu, "家居维修",
				"门窗、开锁换锁、水管、电路", R.drawable.weixiu, true,
				0,17,392));
		viewListTemp.add(new IndexListItem(R.drawable.item_jiazhuang, "家装", "",
				R.drawable.jiazhuang, true, 0,18,431));
		viewListTemp.add(new IndexListItem(R.drawable.item_hunqing, "婚庆", "",
				R.drawable.hunqing, true, 0,19,432));
		viewListTemp.add(new IndexListItem(R.drawable.item_xianhualvzhi, "鲜花绿植",
				"", R.drawable.xianhualvzhi, true, 0,20,428));
		viewListTemp.add(new IndexListItem(R.drawable.item_jiudian, "酒店", "",
				R.drawable.jiudian, true, 0,21,495));
		viewListTemp.add(new IndexListItem(R.drawable.item_diannaoweixiu, "电脑维修",
				"手机维修、家电维修", R.drawable.diannaoweixiu, true,
				0,22,469));
		viewListTemp.add(new IndexListItem(R.drawable.item_daijia, "代驾", "",
				R.drawable.daijia, true, 0,23,437));
		viewListTemp.add(new IndexListItem(R.drawable.item_yiliaojiankang, "医疗健康",
				"医院、体检、中医、口腔", R.drawable.yiliaojiankang, true, 0,24,407));
		viewListTemp.add(new IndexListItem(R.drawable.item_lvyou, "旅游",
				"采摘/农家乐、港澳台、境外游", R.drawable.lvyou, true, 0,25,472));
		viewListTemp
				.add(new IndexListItem(
						R.drawable.item_gonggongfuwu,
						"公共服务",
						"银行、邮政通讯、快递、加油站、停车场",
						R.drawable.gonggongfuwu, true, 0,26,476));
		viewListTemp.add(new IndexListItem(R.drawable.item_shangwufuwu, "商务服务",
				"公司注册、律师、会计、基金证劵", R.drawable.shangwufuwu, true,
				0,27,490));
		viewListTemp
				.add(new IndexListItem(R.drawable.item_baoxianlicai, "保险理财", "",
						R.drawable.baoxianlicai, true, 0,28,420));
		viewListTemp.add(new IndexListItem(R.drawable.item_qinzhi, "亲子",
				"亲子益智、亲子游乐、亲子摄影、亲子购物", R.drawable.qinzhi, true,5,4,438));
		viewListTemp.add(new IndexListItem(
				R.drawable.item_nvren,
				"丽人",
				"美发、美甲、美容/spa、瑜伽瘦身、产后恢复、服装鞋帽、珠宝首饰、化妆品",
				R.drawable.nvren, true,4,5,402));
		viewListTemp.add(new IndexListItem(R.drawable.item_qicheyanghu, "汽车养护",
				"洗车、维修、4S店、驾校", R.drawable.qicheyanghu, true,3,6,411));
		viewListTemp.add(new IndexListItem(R.drawable.item_xiyi, "洗衣",
				"洗鞋", R.drawable.xiyi, true,2,7,417));
		viewListTemp.add(new IndexListItem(R.drawable.item_jiaoyu, "教育",
				"艺术、语言、学科、体育", R.drawable.jiaoyu, true,1,8,375));
		viewListTemp.add(new IndexListItem(R.drawable.item_shipinzhaipei, "食品宅配",
				"水果、蔬菜、粮油副食、肉禽奶蛋、休闲食品",
				R.drawable.shipinzhaipei, false,8,1,59,1));
		viewListTemp.add(new IndexListItem(R.drawable.item_songsuidingcan, "送水",
				"正餐、快餐、饮料、桶装水、瓶装水", R.drawable.songsuidingcan,
				 false,7,2,511,1));
		viewListTemp.add(new IndexListItem(R.drawable.item_jiazheng, "家政保洁",
				"保洁、保姆、陪护、月嫂、育儿嫂 ", R.drawable.jiazheng, false,6,3,388));

		// Keyed by getId(); if two entries shared an id, the later one would replace the earlier.
		for (IndexListItem item : viewListTemp) {
			viewMap.put(item.getId(), item);
		}

		// Common.context is used because a static initializer has no fragment or activity, and the
		// database read runs on whichever thread first touches this class.
		GrapeDB grapeDB = GrapeDB.create(Common.context);
		List<ListItem> list = grapeDB.findAll(ListItem.class);

		// A null or empty result falls through to seeding from the defaults.
		if (list != null && list.size() > 0) {

			List<IndexListItem> tempViewList = new ArrayList<IndexListItem>();
			for (ListItem item : list) {
				// The row's own fields supply the text, sort and links, while li supplies the
				// image and index image.
				IndexListItem li = viewMap.get(item.getId());
				// Rows with a nonzero canDelete go straight into viewList in database order, and
				// rows with zero are collected and appended afterwards. For example, rows A(0),
				// B(1), C(0) give B, A, C.
				if (item.getCanDelete()!=0) {
					// A non-empty url selects the url form of the constructor. Otherwise category
					// id and type are passed.
					if(item.getUrl()!=null&&!"".equals(item.getUrl())){
						viewList.add(new IndexListItem(
								li.getImage(),
								item.getName(),
								item.getDesc(),
								li.getIndexImage(),
								item.getCanDelete()!=0,
								item.getSort(),
								item.getId(),
								item.getUrl()
								));
					}else{
						IndexListItem listItem = new IndexListItem(
								li.getImage(),
								item.getName(),
								item.getDesc(),
								li.getIndexImage(),
								item.getCanDelete()!=0,
								item.getSort(),
								item.getId(),
								item.getCategoryId(),
								item.getType());
					
						viewList.add(listItem);
					}
				} else {
					if(item.getUrl()!=null&&!"".equals(item.getUrl())){
						tempViewList.add(new IndexListItem(
								li.getImage(),
								item.getName(),
								item.getDesc(),
								li.getIndexImage(),
								item.getCanDelete()!=0,
								item.getSort(),
								item.getId(),
								item.getUrl()
								));
					}else{
						tempViewList.add(new IndexListItem(
								li.getImage(),
								item.getName(),
								item.getDesc(),
								li.getIndexImage(),
								item.getCanDelete()!=0,
								item.getSort(),
								item.getId(),
								item.getCategoryId(),
								item.getType()));
					}
					
				}
			}
			viewList.addAll(tempViewList);
		} else {
			// The defaults list object itself becomes viewList, so viewList and viewMap hold the
			// same items. saveOrUpdate persists them so the next start takes the database branch.
			viewList = viewListTemp;
			for (IndexListItem item : viewList) {
				item.saveOrUpdate();
			}
		}
	}

	@ViewInject(id = R.id.listview)
	private ListView listView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both spacers are 12dp tall with the list's light grey background. They are added before
		// setAdapter because older ListView releases reject headers and footers added after an
		// adapter is set.
		LinearLayout header = new LinearLayout(getActivity());
		header.setBackgroundColor(0xfff0f0f0);
		header.addView(new LinearLayout(getActivity()),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert
						.dip2px(12)));
		listView.addHeaderView(header);

		LinearLayout footer = new LinearLayout(getActivity());
		footer.setBackgroundColor(0xfff0f0f0);
		footer.addView(new LinearLayout(getActivity()),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert
						.dip2px(12)));
		listView.addFooterView(footer);

		adapter = new Adapter();
		listView.setAdapter(adapter);
	}

	private Adapter adapter;

	@Click(id = R.id.back_btn)
	public void backClick() {
		finish();
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// ListView wraps this adapter for the header and footer, so getView only sees
			// positions 0 to size-1.
			return (viewList != null) ? viewList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {

			// Each item inflates its own row or reuses convertView, through an inflater built from
			// the application context.
			return viewList.get(position).getView(
					LayoutInflater.from(Common.context), convertView, container);
		}
	}
}
