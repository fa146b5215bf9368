/*
 * Hosts a bottom tab bar that swaps one of four child fragments (IndexNew, GoodList, Fuwu,
 * Account) into index_content, and it also shows and hides a call panel. The current tab is kept
 * in the static barIndex, so the choice outlives any single instance. onActivityCreated picks what
 * to show. It reopens the ME tab after meClick pushed the login screen, calls tiao() when isBack()
 * is false, and otherwise only adjusts ll_top via changeBar(). Each tab handler takes isR. When it
 * is true and that tab is already active, the handler returns early.
 */
package cn.galdelix.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.utils.ConfigUtils;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;

@ViewInject(id = R.layout.index_bar)
public class IndexBar extends BaseFragment {

	@ViewInject(id = R.id.bg_layout)
	private LinearLayout bgLayout;
	@ViewInject(id = R.id.phone_layout)
	private LinearLayout phoneLayout;

	/**
	 * Created once and reused for every GOOD switch, so a categoryId set by goodClick(String)
	 * stays on this same instance.
	 */
	GoodList goodList = new GoodList();

	@ViewInject(id = R.id.ll_top)
	private LinearLayout ll_top;

	private IndexNew indexNew;
	private Fuwu fuwu;

	/**
	 * Set to the latest instance in onActivityCreated.
	 */
	public static IndexBar indexBar;
	
	public static enum BarIndex {
		INDEX, GOOD, ZHOUBIAN, ME;
	};

	/**
	 * Static, so the selected tab survives re-creation of this fragment; it starts on INDEX.
	 */
	public static BarIndex barIndex = BarIndex.INDEX;
	/**
	 * Set by meClick when it pushes the login screen. It is cleared by the login back callback or
	 * at the end of onActivityCreated.
	 */
	private boolean isLogin = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		indexBar = this;
		
		// When the view is rebuilt after the login screen was pushed and the tab is still ME, ME
		// is opened again. That shows Account if ConfigUtils.isLogin() now holds.
		if (isLogin && barIndex == BarIndex.ME) {
			meClick(false);
		}else if (!isBack()) {
			tiao();
		} else {
			changeBar();
		}
		// Reset after every creation so a later rebuild does not reopen ME a second time.
		isLogin = false;

	}

	/**
	 * Passes isR false, so each handler restarts its fragment even when barIndex already names
	 * that tab.
	 */
	public void tiao() {
		switch (barIndex) {
		case INDEX:
			indexClick(false);
			break;
		case GOOD:
			goodClick(false);
			break;
		case ZHOUBIAN:
			zhoubianClick(false);
			break;
		case ME:
			meClick(false);
			break;
		}
	}
	
	/**
	 * Only INDEX changes anything here; for other tabs ll_top keeps its current visibility.
	 */
	private void changeBar() {
		switch (barIndex) {
		case INDEX:
			ll_top.setVisibility(View.GONE);
			break;
		}

	}

	public void indexClick(boolean isR) {
		dismissLoadingDialog();
		if (isR && barIndex == BarIndex.INDEX) {
			return;
		}
		ll_top.setVisibility(View.GONE);
		barIndex = BarIndex.INDEX;

		// One IndexNew is kept and reused, while its arguments and back-reference are set again on
		// each call.
		if(indexNew == null){
			indexNew = new IndexNew();
		}
		indexNew.indexBar = this;
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.lifeservice.example/index.php?route=common/wap_index"); 
		indexNew.setArguments(bundle); 
		indexNew.startFragmentWithoutAnimNotBack(getActivity(),
				R.id.index_content);

	}

	public void goodClick(boolean isR) {
		dismissLoadingDialog();
		if (isR && barIndex == BarIndex.GOOD) {
			return;
		}
		// The previous tab is recorded for GoodList only on a real switch, so a repeat call cannot
		// overwrite it with GOOD.
		if (barIndex != BarIndex.GOOD) {
			GoodList.barIndex = barIndex;
		}
		barIndex = BarIndex.GOOD;

		goodList.startFragmentWithoutAnimNotBack(getActivity(),
				R.id.index_content);

	}

	/**
	 * Sets the category on the shared goodList, then passes false so the list restarts even if
	 * GOOD is already active.
	 */
	public void goodClick(String id) {
		goodList.categoryId = id;
		goodClick(false);
	}

	public void zhoubianClick(boolean isR) {
		dismissLoadingDialog();
		// Runs before the early return, so ll_top becomes visible even when the switch is skipped.
		ll_top.setVisibility(View.VISIBLE);
		if (isR && barIndex == BarIndex.ZHOUBIAN) {
			return;
		}
		if (barIndex != BarIndex.ZHOUBIAN) {
			Fuwu.barIndex = barIndex;
		}
		barIndex = BarIndex.ZHOUBIAN;
		if (fuwu == null) {
			fuwu = new Fuwu();
		}

		fuwu.startFragmentWithoutAnimNotBack(getActivity(), R.id.index_content);

	}

	public void meClick(boolean isR) {
		dismissLoadingDialog();
		ll_top.setVisibility(View.VISIBLE);
		if (isR && barIndex == BarIndex.ME) {
			return;
		}
		// Keeps the prior tab so the login back callback can restore barIndex if login is
		// abandoned.
		final BarIndex bi = barIndex;
		barIndex = BarIndex.ME;
		// Not logged in: Login goes into fragment_content rather than index_content, while
		// barIndex is already ME.
		if (!ConfigUtils.isLogin()) {
			isLogin = true;
			Login login = new Login();
			login.setLoginBackOper(new Login.LoginBackOper() {
				
				@Override
				public void onBack() {
					isLogin = false;
					barIndex=bi;
				}
			});
			login.startFragment(getActivity(), R.id.fragment_content);
			return;
		}
		// A fresh Account is built on every call, unlike IndexNew and Fuwu.
		new Account().startFragmentWithoutAnimNotBack(getActivity(),
				R.id.index_content);

	}

	@Override
	public boolean onBack() {
		// Back handling is delegated to IndexNew only on the INDEX tab.
		if (barIndex == BarIndex.INDEX && indexNew != null) {
			return indexNew.onBack();
		}
		return false;
	}

	@Click(id = R.id.phone_cancel_layout)
	public void phoneClick() {
		// Dials the fixed number directly with ACTION_CALL, then hides the panel with the same
		// animations as the cancel handlers.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ "4000000000"));
		getActivity().startActivity(intent);
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	@Click(id = R.id.phone_cancel)
	public void phoneCancelClick() {
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	@Click(id = R.id.bg_layout)
	public void phoneLayoutClick() {
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * The background appears without animation; only the panel slides in with downIn.
	 */
	public void dianhuaClick() {
		bgLayout.setVisibility(View.VISIBLE);
		phoneLayout.setAnimation(AnimationUtil.downIn(getActivity()));
		phoneLayout.setVisibility(View.VISIBLE);
	}
}
