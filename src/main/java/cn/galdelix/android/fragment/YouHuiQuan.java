/*
 * Shows the user's coupons in a paged list that can be refreshed. onActivityCreated places a
 * RefreshList in content_layout and connects its next-page event to loadData. loadData works out
 * the page from how many items are already loaded, posts a request and keeps its id. onHttpSuccess
 * handles only the reply with that id: it appends one YouHuiQuanItem per coupon to viewList and
 * hands the whole list back to the RefreshList. The shared deleteListener removes items from the
 * same viewList.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Youhuiquan;
import cn.galdelix.android.httpmodel.YouhuiquanResult;
import cn.galdelix.android.view.YouHuiQuanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.you_hui_quan)
public class YouHuiQuan extends BaseFragment {
	private RefreshList<YouHuiQuanItem> list;
	/**
	 * Every coupon item loaded so far, across pages; its size sets the next page number, and it is
	 * the list handed to RefreshList each time.
	 */
	private List<YouHuiQuanItem> viewList = new ArrayList<YouHuiQuanItem>();
	@ViewInject(id = R.id.nodata_layout)
	private LinearLayout nodata_layout;

	@Click(id = 2131427354)
	public void backClick() {
		finish();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		list = new RefreshList<YouHuiQuanItem>();
		// The listener is set before the list fragment is started, so any next-page request from
		// the list reaches loadData.
		list.setLoadDataListener(new RefreshList.LoadDataListener() {

			@Override
			public void nextPage() {
				loadData();
			}
		});
		viewList = new ArrayList<YouHuiQuanItem>();
		list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
	}

	private void loadData() {
		// pages hold 10 items; the next page follows from the loaded count
		int page = viewList.size() / 10 + 1;
		// Example: 20 loaded items give 20 / 10 + 1 = 3. An empty list gives page 1, which clears
		// viewList and shows the loading dialog, so loading from the start replaces old items
		// rather than appending to them.
		if (page == 1) {
			viewList = new ArrayList<YouHuiQuanItem>();
			showLoadingDialog();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		// The returned id is kept so onHttpSuccess can ignore replies to older requests.
		requestId = GrapeHttp.getInstance().post(
				"http://www.shop-app.example/index.php?route=mobile/user/getallcoupon",
				params, this);
	}

	private int requestId;

	@Override
	public void onHttpSuccess(Response response) {
		// A reply whose id does not match the latest request is dropped entirely, including the
		// BaseFragment handling.
		if (requestId == response.getRequestId()) {
			super.onHttpSuccess(response);
			YouhuiquanResult model = response.getModel(YouhuiquanResult.class);
			if (model.getCode() == 200) {
				if (model.getResult() == null || model.getResult().size() == 0) {
					// an empty later page ends paging and leaves the coupons shown
					list.setData(viewList);
					nodata_layout.setVisibility(viewList.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					// Each coupon becomes one item wired to deleteListener and is appended after
					// the items from earlier pages.
					for (Youhuiquan r : model.getResult()) {
						viewList.add(new YouHuiQuanItem(this, r.getCode(), r
								.getName(), r.getDesc(), r.getCode(), r
								.getStatus(), r.getDate_end(), deleteListener));
					}
					list.setData(viewList);
					nodata_layout.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
						.show();
				// Stops the list's loading state when the code is not 200; viewList is left as it
				// was.
				list.stopLoading();
			}
		}
	}

	@Override
	public boolean notLoginOper() {
		// When the user is not logged in, this screen closes and true is returned to
		// BaseFragment's hook.
		finish();
		return true;
	}

	/**
	 * Shared by every item; removing an item from viewList also lowers the count that loadData
	 * uses for the next page.
	 */
	private YouHuiQuanItem.OnDeleteListener deleteListener = new YouHuiQuanItem.OnDeleteListener() {

		@Override
		public void onDelete(YouHuiQuanItem item) {
			viewList.remove(item);
			list.setData(viewList);
		}
	};
}
