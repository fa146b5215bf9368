/*
 * Hosts a ListView whose rows are item views supplied by the owner, and asks for more through
 * LoadDataListener when scrolled to the end or when the footer is tapped. isLoading blocks new
 * requests from the moment one is issued until setData or stopLoading clears it. setData turns
 * hasNext off when a page comes back short. The scroll position is kept in a static field and
 * restored when the view is rebuilt.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.view.LoadDataFooter;

import java.util.ArrayList;

import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

@ViewInject(id=R.layout.merchants_list)

public class MerchantsList extends BaseFragment {
	
	@ViewInject(id=R.id.listview)
	private ListView listView;
	
	private Adapter adapter;
	
	private LoadDataFooter loadDataFooter;
	
	/**
	 * Static, so it is shared by all instances and outlives this fragment's view.
	 * onActivityCreated restores it.
	 */
	private static int firstVisibleItem = 0;
	
	public ArrayList<GrapeView> viewList = new ArrayList<GrapeView>();
	
	private LoadDataListener loadDataListener;
	
	private boolean hasNext = true;
	/**
	 * Starts true, so scrolling cannot request a page before the first setData.
	 */
	private boolean isLoading = true;
	private boolean isFirst = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		loadDataFooter = new LoadDataFooter();
		
		loadDataFooter.setLoadDataListener(new LoadDataFooter.LoadDataListener() {
			@Override
			public void load() {
				if(loadDataListener != null) {
					// A footer tap also sets isLoading, so scrolling cannot fire a second request
					// alongside it.
					isLoading = true;
					loadDataListener.nextPage();
				}
			}
		});
		
		listView.addFooterView(loadDataFooter.getView(LayoutInflater.from(getActivity()), null, null));
		loadDataFooter.hide();
		
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		// restore the previous scroll position
		if(firstVisibleItem > 0 && viewList != null && viewList.size() > 0) {
			final int fi = firstVisibleItem;
			// Posted, so the selection is applied after the list has laid out its rows.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
	                listView.setSelection(fi);
				}
			});
		}
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				MerchantsList.firstVisibleItem = firstVisibleItem;
				if(!isLoading && hasNext && loadDataListener != null){
					// totalItemCount includes the footer row, so reaching it means the last item
					// is on screen.
					if(firstVisibleItem + visibleItemCount >= totalItemCount) {
						if(isFirst
							|| (viewList != null && viewList.size() > 0)) {
							isLoading = true;
							loadDataFooter.loading();
							loadDataListener.nextPage();
							isFirst = false;
						}
					}
				}
			}
		});
	}
	
	public void setData(ArrayList<GrapeView> viewList) {
		this.viewList = viewList;
		isLoading = false;
		if(adapter != null){
			adapter.notifyDataSetChanged();
			// A full page suggests more may follow. For example, 20 items keep the footer, while
			// 13 items set hasNext to false and hide it. An empty list keeps the footer only on
			// the first load.
			if(viewList.size()%Merchants.limit == 0 && (isFirst || (viewList != null && viewList.size() > 0))) {
				loadDataFooter.show();
			} else {
				hasNext = false;
				loadDataFooter.hide();
			}
			loadDataFooter.notLoading();
		}
	}
	
	public void notifyDataSetChanged() {
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void stopLoading() {
		isLoading = false;
		loadDataFooter.notLoading();
	}
	
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return viewList != null ? viewList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Each row is rendered by its own GrapeView, which receives the recycled convertView.
			return viewList.get(position).getView(LayoutInflater.from(Common.context), convertView, container);
		}
	}
	
	public void setLoadDataListener(LoadDataListener loadDataListener) {
		this.loadDataListener = loadDataListener;
	}
	
	public static interface LoadDataListener {
		public void nextPage();
	}
}
