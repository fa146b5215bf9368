/*
 * Lists the user's notifications one page of ten at a time in a child RefreshList, with a
 * LocalCategory panel that filters them by type id. Each page request is posted with the current
 * categoryId and its request id is remembered. onHttpSuccess drops any response that does not
 * match the latest id, appends the rest to viewList as MessageItems and hands the list back to
 * RefreshList. Choosing a different category empties viewList, so the next request starts again at
 * page one. Deleting an item removes it locally and re-sets the list data.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.MessageResult;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.CategoryItem;
import cn.galdelix.android.view.MessageItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.message)
public class Message extends BaseFragment {
	@ViewInject(id = R.id.category_layout)
	private LinearLayout categoryLayout;
	@ViewInject(id = R.id.bg_layout)
	private LinearLayout bgLayout;
	@ViewInject(id = R.id.category_text)
	private TextView categoryText;
	private RefreshList<MessageItem> list;
	/**
	 * Starts at "0", which is the id of the first entry in the category panel, so choosing that
	 * entry first does not reload anything.
	 */
	private String categoryId = "0";
	private int requestId;

	/**
	 * bgLayout is shown as a backdrop while the category panel slides in, and both are hidden
	 * again by the close and selected callbacks.
	 */
	@Click(id = R.id.bar_right)
	public void categoryOpen() {
		bgLayout.setVisibility(View.VISIBLE);
		categoryLayout.setAnimation(AnimationUtil.upIn(getActivity()));
		categoryLayout.setVisibility(View.VISIBLE);
	}

	@Click(id = R.id.bar_left)
	public void backClick() {
		finish();
	}

	private List<MessageItem> viewList = new ArrayList<MessageItem>();
	private MessageItem.OnDeleteListener deleteListener = new MessageItem.OnDeleteListener() {

		@Override
		public void onDelete(MessageItem item) {
			viewList.remove(item);
			list.setData(viewList);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = new RefreshList<MessageItem>();
		list.setLoadDataListener(new RefreshList.LoadDataListener() {

			@Override
			public void nextPage() {
				loadData();
			}
		});
		viewList = new ArrayList<MessageItem>();
		list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
		LocalCategory category = new LocalCategory();
		category.initParams().putParams("category_list", Arrays.asList(new CategoryItem[] {
				new CategoryItem("全部消息", -1, true, "0"), new CategoryItem("订单消息", -1, true, "200"),
				new CategoryItem("成长记录", -1, true, "201"), new CategoryItem("账户信息", -1, true, "202"),
				new CategoryItem("互动消息", -1, true, "118"), new CategoryItem("系统通知", -1, false, "203") }));
		category.setClickHandler(new LocalCategory.ClickHandler() {
			
			@Override
			public void close() {
				Animation anim = AnimationUtil.upOut(getActivity());
				bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
				bgLayout.setVisibility(View.GONE);
				categoryLayout.setAnimation(anim);
				categoryLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void selected(String categoryId, String name) {
				categoryText.setText(name);
				// Choosing the category that is already active only closes the panel. A new
				// category resets viewList, so loadData computes page 1 and shows the loading
				// dialog.
				if(!Message.this.categoryId.equals(categoryId)){
					Message.this.categoryId = categoryId;
					viewList = new ArrayList<MessageItem>();
					loadData();
				}
				bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
				bgLayout.setVisibility(View.GONE);
				categoryLayout.setAnimation(AnimationUtil.upOut(getActivity()));
				categoryLayout.setVisibility(View.GONE);
			}
		});
		category.startFragmentWithoutAnimNotBack(getActivity(), R.id.category_layout);
	}

	private void loadData() {
		// The page number comes from how many items are already held, at ten per page: 0 items
		// gives page 1 and 20 items gives page 3.
		int page = viewList.size() / 10 + 1;
		if (page == 1) {
			viewList = new ArrayList<MessageItem>();
			showLoadingDialog();
		}
		java.util.Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		params.put("type", categoryId);
		requestId = GrapeHttp.getInstance().post("http://www.shop-portal.example/index.php?route=mobile/user/notice", params,
				this);
	}

	@Override
	public void onHttpSuccess(Response response) {
		// ignore responses to requests that have been superseded
		if(requestId != response.getRequestId()){
			return;
		}
		super.onHttpSuccess(response);
		MessageResult model = response.getModel(MessageResult.class);
		// On any code other than 200, the server message is shown and the list's loading state is
		// stopped, while the items already loaded stay in place.
		if (model.getCode() == 200) {
			for (cn.galdelix.android.httpmodel.Message item : model.getResult().getData()) {
				viewList.add(new MessageItem(Message.this, item.getNotification_id(), item.getMessage(), item
						.getTitle(), deleteListener));
			}
			list.setData(viewList);
		} else {
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
			list.stopLoading();
		}
	}

}
