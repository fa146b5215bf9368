/*
 * Builds a services screen from two server requests: a three-column grid of service tiles and an
 * image carousel. onActivityCreated posts a request only for a list that is still empty, so a
 * fragment that already holds both lists sends nothing. onHttpSuccess tells the two replies apart
 * by the stored request ids and stores the list. It then calls dataInject() for the grid or
 * initImage() for the carousel. Tiles and banners both use ImageClick to open a Web fragment, and
 * the static viewMap turns a server image file name into a bundled drawable and label.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.ViewUtils;
import cn.galdelix.android.httpmodel.FuwuHo;
import cn.galdelix.android.httpmodel.FuwuHoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.fuwu)
public class Fuwu extends BaseFragment{

	/**
	 * Keyed by the image file name the server sends in FuwuHo.getImg(); the static block below
	 * fills it, and names not listed there look up as null.
	 */
	public static Map<String, Item> viewMap = new HashMap<String, Item>();
	private List<FuwuHo> fuwus = new ArrayList<FuwuHo>();
	private List<FuwuHo> images = new ArrayList<FuwuHo>();
	/**
	 * Ids returned by GrapeHttp.post, compared with Response.getRequestId() to route each reply;
	 * each stays 0 until its request is first posted.
	 */
	private int fwRequestId;
	private int imageRequestId;
	@ViewInject(id = R.id.fwContent)
	private LinearLayout fwContent;
	public static IndexBar.BarIndex barIndex = IndexBar.BarIndex.INDEX;
	@ViewInject(id = R.id.fwImagesLayout)
	private LinearLayout fwImagesLayout;
	/**
	 * Bound to fwContent; rebuilds the grid from fuwus, three tiles per horizontal row. With 7
	 * services, rows start at i = 0, 3 and 6, giving rows of 3, 3 and 1 tiles, each SCREEN_WIDTH/3
	 * wide (360 px on a 1080 px screen) and 100 dp high.
	 */
	@DataInject(id = R.id.fwContent)
	public void fuwuContent(View oView) {
		LinearLayout content = (LinearLayout) oView;
		// An empty list returns before anything is removed, so the container keeps whatever it
		// already shows.
		if(fuwus.size() == 0) {
			return;
		}
		// Clearing first keeps a second injection from appending a duplicate set of rows.
		content.removeAllViews();
		int width = Common.SCREEN_WIDTH/3;
		int height = Convert.dip2px(100);
		LinearLayout l = new LinearLayout(getActivity());
		// One params object is shared by every tile, so all tiles get the same fixed size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		for(int i=0;i<fuwus.size();i++) {
			// Every third index starts a new row, which is added to the container at once and then
			// takes the next three tiles.
			if(i%3==0) {
				l = new LinearLayout(getActivity());
				l.setOrientation(LinearLayout.HORIZONTAL);
				content.addView(l);
			}
			FuwuHo fw = fuwus.get(i);
			// null when the server's file name is not in viewMap.
			Item itemData = viewMap.get(fw.getImg());
			View v = ViewUtils.creatView(R.layout.index_item);
			// The bundled icon and label are used only when the flag is "0" and the name is known;
			// any other flag, or an unknown name, falls back to icon_default and the server title.
			if("0".equals(fw.getFlag()) && itemData != null) {
				v.findViewById(R.id.index_item_image).setBackgroundResource(itemData.getIndexImage());
				((TextView)v.findViewById(R.id.name)).setText(itemData.getName());
			} else {
				v.findViewById(R.id.index_item_image).setBackgroundResource(R.drawable.icon_default);
				((TextView)v.findViewById(R.id.name)).setText(fw.getTitle());
			}
			//删除按钮不显示了
			v.findViewById(R.id.index_item_delete).setVisibility(View.GONE);
			// The title passed on is the mapped label whenever the name is known, even when the
			// tile itself shows the server title because the flag is not "0".
			v.setOnClickListener(new ImageClick(getActivity(), fw.getUrl(), itemData != null ? itemData.getName() : fw.getTitle()));
			l.addView(v, params);
		}
		// A trailing empty row 50 dp high follows the tiles, leaving blank space below the last
		// row.
		LinearLayout l2 = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, Convert.dip2px(50));
		content.addView(l2, params2);
	}
	@Click(id = R.id.dianhua)
	public void dianhuaClick() {
		// Forwards to the shared IndexBar instance when one exists; otherwise the tap does
		// nothing.
		if(IndexBar.indexBar!=null) {
			IndexBar.indexBar.dianhuaClick();
		}
	}
	static {
		// Runs once at class load; keys must match the server's image file names exactly,
		// including the .png suffix.
		viewMap = new HashMap<String, Fuwu.Item>();
		viewMap.put("banjia.png", new Item(R.drawable.banjia,"搬家"));
		viewMap.put("banshizhinan.png", new Item(R.drawable.banshizhinan,"办事指南"));
		viewMap.put("baoxian.png", new Item(R.drawable.baoxian,"保险"));
		viewMap.put("bianminfuwu.png", new Item(R.drawable.bianminfuwu,"便民服务"));
		viewMap.put("chongwu.png", new Item(R.drawable.chongwu,"宠物"));
		viewMap.put("daijia.png", new Item(R.drawable.daijia,"代驾"));
		viewMap.put("dianying.png", new Item(R.drawable.dianying,"电影"));
		viewMap.put("dianyinweixiu.png", new Item(R.drawable.dianyinweixiu,"电脑维修"));
		viewMap.put("fangwuzhongjie.png", new Item(R.drawable.fangwuzhongjie,"房屋中介"));
		viewMap.put("gonggongfuwu.png", new Item(R.drawable.gonggongfuwu,"公共服务"));
		viewMap.put("hunqing.png", new Item(R.drawable.hunqing,"婚庆"));
		viewMap.put("jiadianqingxi.png", new Item(R.drawable.jiadianqingxi,"家电清洗"));
		viewMap.put("jiaofei.png", new Item(R.drawable.jiaofei,"缴费"));
		viewMap.put("jiaoyu.png", new Item(R.drawable.jiaoyu,"交友"));
		viewMap.put("jiazhengbaojie.png", new Item(R.drawable.jiazhengbaojie,"家政保洁"));
		viewMap.put("jiazhuang.png", new Item(R.drawable.jiazhuang,"家装"));
		viewMap.put("jiudian.png", new Item(R.drawable.jiudian,"酒店"));
		viewMap.put("laowushichang.png", new Item(R.drawable.laowushichang,"劳务市场"));
		viewMap.put("linlihuodong.png", new Item(R.drawable.linlihuodong,"邻里互动"));
		viewMap.put("lvyou.png", new Item(R.drawable.lvyou,"旅游"));
		viewMap.put("meishi.png", new Item(R.drawable.meishi,"美食"));
		viewMap.put("mimian.png", new Item(R.drawable.mimian,"米面"));
		viewMap.put("nvren.png", new Item(R.drawable.nvren,"女人"));
		viewMap.put("pinche.png", new Item(R.drawable.pinche,"拼车"));
		viewMap.put("qicheyanghu.png", new Item(R.drawable.qicheyanghu,"汽车养护"));
		viewMap.put("qinzi.png", new Item(R.drawable.qinzi,"亲子"));
		viewMap.put("shangwufuwu.png", new Item(R.drawable.shangwufuwu,"商务服务"));
		viewMap.put("shipinzhaipei.png", new Item(R.drawable.shipinzhaipei,"食品宅配"));
		viewMap.put("songshui.png", new Item(R.drawable.songshui,"送水"));
		viewMap.put("tiaozishichang.png", new Item(R.drawable.tiaozishichang,"跳蚤市场"));
		viewMap.put("tousu.png", new Item(R.drawable.tousu,"投诉"));
		viewMap.put("waimaisongcan.png", new Item(R.drawable.waimaisongcan,"外卖送餐"));
		viewMap.put("weixiu.png", new Item(R.drawable.weixiu,"维修"));
		viewMap.put("xianhualvzhi.png", new Item(R.drawable.xianhualvzhi,"鲜花绿植"));
		viewMap.put("xiuxianyule.png", new Item(R.drawable.xiuxianyule,"休闲娱乐"));
		viewMap.put("xiyi.png", new Item(R.drawable.xiyi,"洗衣"));
		viewMap.put("yiliaojiankang.png", new Item(R.drawable.yiliaojiankang,"医疗健康"));
		viewMap.put("yishusheying.png", new Item(R.drawable.yishusheying,"艺术摄影"));
		viewMap.put("yundongjianshen.png", new Item(R.drawable.yundongjianshen,"运动健身"));
		viewMap.put("zuche.png", new Item(R.drawable.zuche,"租车"));
		viewMap.put("cailanzi.png", new Item(R.drawable.cailanzi,"菜篮子"));
		viewMap.put("shuiguotan.png", new Item(R.drawable.shuiguotan,"水果摊"));
		viewMap.put("fangwu.png", new Item(R.drawable.fangwu,"房屋"));
		viewMap.put("jipiao.png", new Item(R.drawable.jipiao,"机票"));
		viewMap.put("icon_default.png", new Item(R.drawable.icon_default,"默认"));
		viewMap.put("kuaidi.png", new Item(R.drawable.kuaidi,"快递"));
		viewMap.put("zhoubian.png", new Item(R.drawable.zhoubian,"周边"));
		viewMap.put("yiliao.png", new Item(R.drawable.yiliao,"医疗"));
		viewMap.put("yanglao.png", new Item(R.drawable.yanglao,"养老"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading dialog appears only when neither list has data; if one list is already
		// loaded, the other is fetched without it.
		if(fuwus.size() == 0 && images.size() == 0) {
			showLoadingDialog();
		}
		if(fuwus.size() == 0) {
			fwRequestId=GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/home/fuwu", null, this);
		}
		if(images.size() == 0) {
			imageRequestId=GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/home", null, this);
		}
	}
	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		FuwuHoResult model = response.getModel(FuwuHoResult.class);
		// A code of 200 with a null result is ignored silently, while any other code shows the
		// server message as a long toast.
		if(200 == model.getCode()) {
			if(model.getResult()==null) {
				return;
			}
			// A reply matching neither stored id is dropped.
			if(fwRequestId==response.getRequestId()) {
				fuwus = model.getResult();
				dataInject();
			} else if(imageRequestId==response.getRequestId()) {
				images = model.getResult();
				initImage();
			}
		} else {
			Toast.makeText(getActivity(), model.getMsg(),Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Builds two parallel lists, with each banner's image path and click handler at the same
	 * index, and mounts a RollViewPager with them in fwImagesLayout; with no images nothing is
	 * mounted.
	 */
	private void initImage() {
		if(this.images.size() > 0) {
			List<String> images= new ArrayList<String>();
			List<View.OnClickListener> clicks = new ArrayList<View.OnClickListener>();
			for(FuwuHo fw:this.images) {
				images.add(fw.getImg());
				// Banners pass a null title to the Web fragment.
				clicks.add(new ImageClick(getActivity(), fw.getUrl(),null));
			}
			new RollViewPager().initParams().putParams("data", new RollViewPager.Data(images, clicks)).startFragmentWithoutAnimNotBack(getActivity(), R.id.fwImagesLayout);
		}
	}
	/**
	 * Pairs a bundled drawable resource id with the label shown under a tile.
	 */
	public static class Item {
		private int indexImage;
		private String name;
		public Item(int indexImage,String name) {
			this.indexImage = indexImage;
			this.name = name;
		}
		public int getIndexImage() {
			return indexImage;
		}
		public void setIndexImage(int indexImage) {
			this.indexImage = indexImage;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
	/**
	 * Captures the activity, link and title at construction so that a later click can start the
	 * Web fragment.
	 */
	public static class ImageClick implements View.OnClickListener {
		private String url;
		private FragmentActivity activity;
		private String title;
		public ImageClick(FragmentActivity activity,String url,String title) {
			this.activity=activity;
			this.url=url;
			this.title=title;
		}
		@Override
		public void onClick(View v) {
			// The Web fragment receives the link and title under the keys "url" and "title" and is
			// started in fragment_content.
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", title);
			Web web = new Web();
			web.setArguments(bundle);
			web.startFragment(activity, R.id.fragment_content);
		}
		
	}
}
