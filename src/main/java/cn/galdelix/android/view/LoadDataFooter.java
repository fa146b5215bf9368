/*
 * Footer for a list that swaps a tap-to-load view for a loading view. A tap calls load, which
 * shows the loading view and then notifies the listener. The owner calls notLoading once data
 * arrives, which brings the tap view back.
 */
package cn.galdelix.android.view;

import cn.galdelix.android.R;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.fragment.GrapeView;

@ViewInject(id = R.layout.load_data_footer)
public class LoadDataFooter extends GrapeView {
	/**
	 * isNotLoading and isLoading are kept opposite by loading and notLoading. The plain setters
	 * change one flag only and do not refresh the views.
	 */
	@ViewVisibility(id = R.id.click_load)
	private boolean isNotLoading = true;
	@ViewVisibility(id = R.id.loading)
	private boolean isLoading = false;
	
	private LoadDataListener loadDataListener;
	
	public void setLoadDataListener(LoadDataListener loadDataListener) {
		this.loadDataListener = loadDataListener;
	}

	@Click(id = R.id.click_load)
	public void load() {
		loading();
		if (loadDataListener != null) {
			loadDataListener.load();
		}
	}
	
	public void loading() {
		isLoading = true;
		isNotLoading = false;
		dataInject();
	}
	
	public void notLoading() {
		isLoading = false;
		isNotLoading = true;
		dataInject();
	}
	
	public boolean isNotLoading() {
		return isNotLoading;
	}

	public void setNotLoading(boolean isNotLoading) {
		this.isNotLoading = isNotLoading;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public interface LoadDataListener {
		public void load();
	}
}
