/*
 * Plain object, not a fragment, that builds or reuses a view through InjectUtils and then calls
 * onCreated. Passing a convertView lets one view be rebound, in the manner of an adapter row.
 */
package org.seldario.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GrapeView {

	private View mView;
	
	public View getView(LayoutInflater inflater, View convertView, ViewGroup container){
		mView = InjectUtils.inject(this, convertView, inflater, container);
		onCreated();
		return mView;
	}
	
	public void onCreated(){}
	
	public void dataInject(){
		InjectUtils.dataInject(this, mView);
	}
	
	public void dataInject(int viewId){
		InjectUtils.dataInject(this,mView,viewId);
	}
	
	public void hide(){
		// getView must have run first, because mView stays null until then.
		mView.setVisibility(View.GONE);
	}
	
	public void show(){
		mView.setVisibility(View.VISIBLE);
	}
	
	public View getView(){
		return mView;
	}
}
