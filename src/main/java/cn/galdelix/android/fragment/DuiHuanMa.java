/*
 * Shows the signed-in user's redemption codes in a paged RefreshList, ten per request.
 * RefreshList's nextPage drives loadData, each successful reply appends DuiHuanMaItem rows to
 * viewList, and a row's delete callback removes it from the shown list.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Duihuanma;
import cn.galdelix.android.httpmodel.DuihuanmaResult;
import cn.galdelix.android.view.DuiHuanMaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.dui_huan_ma)
public class DuiHuanMa extends BaseFragment {

	private RefreshList<DuiHuanMaItem> list;
	private List<DuiHuanMaItem> viewList = new ArrayList<DuiHuanMaItem>();

	@Click(id = R.id.back)
	public void backClick() {
		finish();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = new RefreshList<DuiHuanMaItem>();
		list.setLoadDataListener(new RefreshList.LoadDataListener() {
			
			@Override
			public void nextPage() {
				loadData();
			}
		});
		viewList = new ArrayList<DuiHuanMaItem>();
		list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
	}

	@Override
	public boolean notLoginOper() {
		finish();
		return true;
	}
	
	private int requestId;
	private void loadData(){
		// The page number comes from the loaded count at ten per page, e.g. 10 rows ask for page
		// 2. Page 1 starts a new list and shows the loading dialog.
		int page = viewList.size() / 10 + 1;
		if (page == 1) {
			viewList = new ArrayList<DuiHuanMaItem>();
			showLoadingDialog();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		requestId = GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/getallvcode", params, this);
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		if (requestId == response.getRequestId()) {
			super.onHttpSuccess(response);
			DuihuanmaResult model = response
					.getModel(DuihuanmaResult.class);
			if (model.getCode() == 200) {
				for (Duihuanma duihuanma : model.getResult()) {
					// The price gets the currency sign only when it is present and non-empty;
					// otherwise an empty string is shown.
					viewList.add(new DuiHuanMaItem(this, duihuanma.getCode_id(), duihuanma.getImage(), duihuanma.getName(), (duihuanma.getSpecial() != null && !"".equals(duihuanma.getSpecial()) ) ? "￥" + duihuanma.getSpecial() : "", duihuanma.getV_code(), duihuanma.getCode_status(), duihuanma.getDate_added(), deleteListener));
				}
				list.setData(viewList);
			} else {
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
						.show();
				// On an error code the list's loading indicator is stopped so the user can retry.
				list.stopLoading();
			}
		}
	}
	private DuiHuanMaItem.OnDeleteListener deleteListener = new DuiHuanMaItem.OnDeleteListener(){

		@Override
		public void onDelete(DuiHuanMaItem item) {
			// Only the local list changes here, then the shown data is replaced with it.
			viewList.remove(item);
			list.setData(viewList);
		}};
}
