/*
 * Holds the result of scanning one class's annotations: the layout id and the fields and methods
 * bound to each view id. InjectUtils.inject builds one instance per class, caches it under the
 * class name, and then reads these package-private lists on every bind and every data refresh.
 */
package org.seldario.fragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class InjectConfig {
	List<InjectField> injectFieldList;
	List<ClickMethod> clickMethodList;
	List<TouchMethod> touchMethodList;
	List<InjectDataField> injectDataFieldList;
	List<InjectDataMethod> injectDataMethodList;
	List<InjectVisibility> injectVisibilityList;
	/**
	 * Layout resource id that is inflated when no convertView is supplied.
	 */
	int viewId;
	
	public InjectConfig(int viewId, List<InjectField> injectFieldList,
			List<ClickMethod> clickMethodList, List<TouchMethod> touchMethodList,
			List<InjectDataField> injectDataFieldList,
			List<InjectDataMethod> injectDataMethodList,
			List<InjectVisibility> injectVisibilityList){
		this.viewId = viewId;
		this.injectFieldList = injectFieldList;
		this.clickMethodList = clickMethodList;
		this.touchMethodList = touchMethodList;
		this.injectDataFieldList = injectDataFieldList;
		this.injectDataMethodList = injectDataMethodList;
		this.injectVisibilityList = injectVisibilityList;
	}
	
	public static class InjectField {
		/**
		 * Field that receives the view found under viewId.
		 */
		Field field;
		int viewId;
		
		InjectField(Field field, int viewId){
			this.field = field;
			this.viewId = viewId;
		}
	}
	
	public static class ClickMethod {
		/**
		 * Public method that is called when the view with viewId is clicked.
		 */
		Method method;
		int viewId;
		
		public ClickMethod(Method method, int viewId){
			this.method = method;
			this.viewId = viewId;
		}
	}
	
	public static class TouchMethod{
		Method method;
		int viewId;
		public TouchMethod(Method method,int viewId){
			this.method = method;
			this.viewId = viewId;
		}
	}
	
	public static class InjectDataField {
		/**
		 * Field whose value is written into the view with viewId.
		 */
		Field field;
		int viewId;
		
		InjectDataField(Field field, int viewId){
			this.field = field;
			this.viewId = viewId;
		}
	}
	
	public static class InjectDataMethod {
		/**
		 * Method that is called with the view found under viewId so it can fill that view itself.
		 */
		Method method;
		int viewId;
		
		public InjectDataMethod(Method method, int viewId){
			this.method = method;
			this.viewId = viewId;
		}
	}
	
	public static class InjectVisibility {
		Field field;
		int viewId;
		/**
		 * Visibility value handed to setVisibility when the Boolean field is false.
		 */
		int invisible;
		
		InjectVisibility(Field field, int viewId,int invisible){
			this.field = field;
			this.viewId = viewId;
			this.invisible = invisible;
		}
	}
}
