/*
 * Hosts every page as a fragment in fragment_content. onCreate records the screen size in Common,
 * registers the page transition animations with Grape and adds the root IndexBar. The four tab
 * handlers forward clicks to the shared IndexBar instance, and a global layout listener keeps each
 * tab's selected state in step with IndexBar.barIndex. Back presses and activity results go to
 * whichever fragment currently fills the container.
 */
package cn.galdelix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.galdelix.android.fragment.IndexBar;

import org.seldario.Grape;
import org.seldario.fragment.GrapeFragment;

/**
 * 主界面：所有页面都是放在fragment_content里的fragment，根页面是IndexBar
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Common.SCREEN_WIDTH = dm.widthPixels;
		Common.SCREEN_HEIGHT = dm.heightPixels;
		setContentView(R.layout.activity_main);
		Grape.initAnims(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		// 底部标签的选中状态跟随IndexBar当前的标签
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs after every layout pass of the window, so a change of IndexBar.barIndex
				// shows up in the tabs at the next layout.
				selectTab(R.id.tab_index, IndexBar.BarIndex.INDEX);
				selectTab(R.id.tab_good, IndexBar.BarIndex.GOOD);
				selectTab(R.id.tab_zhoubian, IndexBar.BarIndex.ZHOUBIAN);
				selectTab(R.id.tab_me, IndexBar.BarIndex.ME);
			}
		});
		// On re-creation the fragment manager restores the page stack itself, so adding IndexBar
		// again would put a second root on top.
		if (savedInstanceState == null) {
			new IndexBar().startFragmentWithoutAnim(this, R.id.fragment_content);
		}
	}

	private void selectTab(int id, IndexBar.BarIndex barIndex) {
		View tab = findViewById(id);
		if (tab != null) {
			// A tab view that is not found is skipped; only the tab matching the current bar index
			// ends up selected.
			tab.setSelected(IndexBar.barIndex == barIndex);
		}
	}

	public void indexTab(View view) {
		IndexBar.indexBar.indexClick(true);
	}

	public void goodTab(View view) {
		IndexBar.indexBar.goodClick(true);
	}

	public void zhoubianTab(View view) {
		IndexBar.indexBar.zhoubianClick(true);
	}

	public void meTab(View view) {
		IndexBar.indexBar.meClick(true);
	}

	/**
	 * 返回键先交给当前页面处理（关闭弹出层等），不处理时关闭当前页面
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		if (fragment instanceof GrapeFragment) {
			GrapeFragment page = (GrapeFragment) fragment;
			if (!page.onBack()) {
				page.finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 不是fragment发起的请求（如银联支付控件的结果）交给当前页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support FragmentActivity keeps a requesting fragment's index in the upper 16 bits.
		// For example, 0x10005 >> 16 is 1, so that result is left to the normal dispatch, while
		// code 10 gives 0 and is forwarded here.
		if ((requestCode >> 16) == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
