/*
 * Base fragment that builds its view through InjectUtils and keeps that view across later
 * onCreateView calls, so a fragment that returns from the back stack reuses and rebinds the same
 * View. It places itself in an activity container by calling startFragment, which runs a replace
 * transaction with optional animations and an optional back stack entry. Per-instance animation
 * ids win over the static global ones, one slot at a time, whenever they are above zero. finish
 * and onBack both notify the same OnBackListener, and the params map carries values between
 * callers.
 */
package org.seldario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.Map;

public abstract class GrapeFragment extends Fragment{
	
	/**
	 * Held across view re-creations; the second and later onCreateView calls reuse it instead of
	 * inflating again.
	 */
	private View mView;
	private boolean isBack = false;
	/**
	 * Global animation resource ids set by setCustomAnims; zero counts as unset in startFragment.
	 */
	private static int animForwardIn;
	private static int animForwardOut;
	private static int animBackIn;
	private static int animBackOut;
	/**
	 * Per-instance ids; a value above zero replaces the global id for that slot only.
	 */
	private int mAnimForwardIn;
	private int mAnimForwardOut;
	private int mAnimBackIn;
	private int mAnimBackOut;
	private OnBackListener onBackListener;
	/**
	 * initParams swaps in an empty map and drops every earlier entry; putParams with a duplicate
	 * key overwrites the old value.
	 */
	private Map<String,Object> params = new HashMap<String, Object>();
	
	public boolean isBack(){
		return this.isBack;
	}
	
	public GrapeFragment initParams(){
		this.params = new HashMap<String, Object>();
		return this;
	}
	
	public GrapeFragment putParams(String key,Object value){
		if(this.params == null){
			this.params = new HashMap<String, Object>();
		}
		this.params.put(key, value);
		return this;
	}
	
	public Object getParams(String key){
		// Gives null both for a missing key and for a null map, so callers cannot tell those cases
		// apart.
		return this.params != null ? this.params.get(key) : null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mView != null){
			ViewParent viewParent = mView.getParent();
			if(viewParent != null && viewParent instanceof ViewGroup){
				// 复用已创建的视图前先从旧父容器中移除
				((ViewGroup)viewParent).removeView(mView);
			}
			// Marks that this view comes from an earlier creation rather than a fresh inflate.
			isBack = true;
		}
		// With a non-null mView, inject skips inflation and rebinds fields, listeners and data
		// onto the reused view.
		mView = InjectUtils.inject(this, mView, inflater, container);
		return mView; 
	}

	public void dataInject(){
		// Refills every data-bound view from current field values; it does nothing until inject
		// has run once for this class.
		InjectUtils.dataInject(this, mView);
	}
	
	public void dataInject(int viewId){
		InjectUtils.dataInject(this,mView,viewId);
	}
	
	public void startFragment(FragmentActivity activity,int layoutId){
		startFragment(activity,layoutId,true,true);
	}
	
	public void startFragmentWithoutAnim(FragmentActivity activity,int layoutId){
		startFragment(activity,layoutId,false,true);
	}
	
	public void startFragmentNotBack(FragmentActivity activity,int layoutId){
		startFragment(activity,layoutId,true,false);
	}
	
	public void startFragmentWithoutAnimNotBack(FragmentActivity activity,int layoutId){
		startFragment(activity,layoutId,false,false);
	}
	
	private void startFragment(FragmentActivity activity,int layoutId,boolean hasAnim,boolean isAddStack){
		FragmentManager fragmentManager = activity.getSupportFragmentManager();  
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(hasAnim){
			// Example: mAnimForwardIn is 0 and the global id is set, so the global id is used;
			// with all four resolved ids above zero the four-argument form also sets pop
			// animations, with only the forward pair it sets enter and exit, and otherwise no
			// custom animation is applied.
			int animForwardIn = mAnimForwardIn > 0 ? mAnimForwardIn : GrapeFragment.animForwardIn;
			int animForwardOut = mAnimForwardOut > 0 ? mAnimForwardOut : GrapeFragment.animForwardOut;
			int animBackIn = mAnimBackIn > 0 ? mAnimBackIn : GrapeFragment.animBackIn;
			int animBackOut = mAnimBackOut > 0 ? mAnimBackOut : GrapeFragment.animBackOut;
			if(animForwardIn > 0 && animForwardOut > 0 && animBackIn > 0 && animBackOut > 0){
				fragmentTransaction.setCustomAnimations(animForwardIn, animForwardOut,
				        animBackIn, animBackOut);
			}else if(animForwardIn > 0 && animForwardOut > 0){
				fragmentTransaction.setCustomAnimations(animForwardIn, animForwardOut);
			}
		}
		fragmentTransaction.replace(layoutId, this);
		if(isAddStack){
			fragmentTransaction.addToBackStack(null);
		}
		// Commits even after the activity has saved its state, at the cost that the transaction
		// can be lost if that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void replaceStackRootFragment(FragmentActivity activity,int layoutId){
		FragmentManager fragmentManager = activity.getSupportFragmentManager();  
		fragmentManager.beginTransaction();
		
		// One popBackStack call per entry, since each call removes only the top entry; the loop
		// index itself is not used.
		int count = fragmentManager.getBackStackEntryCount();
		if(count > 0){
			for(int i=count-1;i>=0;i--){
				fragmentManager.popBackStack();
			}
		}
		// After the pops, this fragment goes in with animation and its own back stack entry.
		startFragment(activity,layoutId);
	}
	
	public void finish(){
		if(onBackListener != null){
			onBackListener.onBack();
		}
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// With one entry or none, the whole host activity is finished instead of popping.
		if(fragmentManager.getBackStackEntryCount() <= 1){
			getActivity().finish();
		}else{
			fragmentManager.popBackStack();
		}
	}
	
	/**
	 * 设置全局的动画
	 */
	public static void setCustomAnims(int animForwardIn,int animForwardOut,
	        int animBackIn,int animBackOut){
		// Static, so this affects every GrapeFragment that has no ids of its own.
		GrapeFragment.animForwardIn = animForwardIn;
		GrapeFragment.animForwardOut = animForwardOut;
		GrapeFragment.animBackIn = animBackIn;
		GrapeFragment.animBackOut = animBackOut;
	}
	
	/**
	 * 设置当前fragment的动画
	 */
	public Fragment setmCustomAnims(int animForwardIn,int animForwardOut,
	        int animBackIn,int animBackOut){
		// Passing 0 for a slot falls back to the global id in that slot.
		this.mAnimForwardIn = animForwardIn;
		this.mAnimForwardOut = animForwardOut;
		this.mAnimBackIn = animBackIn;
		this.mAnimBackOut = animBackOut;
		return this;
	}
	
	/**
	 * 返回键回调，子类重写
	 * @return 返回true代表处理，返回false代表不处理
	 */
	public boolean onBack(){
		if(onBackListener != null){
			this.onBackListener.onBack();
		}
		// Subclasses override this to consume the key; the default only notifies the listener.
		return false;
	}
	
	public GrapeFragment setOnBackListener(OnBackListener onBackListener){
		// The same listener fires from both finish and onBack.
		this.onBackListener = onBackListener;
		return this;
	}
	
	public interface OnBackListener {
		public void onBack();
	}
}
