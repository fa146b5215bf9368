/*
 * Binds annotated objects to views by reflection. On the first inject for a class, it scans the
 * class and caches the result as an InjectConfig; each inject then inflates or reuses a view, sets
 * view fields, attaches click and touch listeners, and runs a full data pass. The public
 * dataInject overloads repeat only the data pass, for all views or for one view id, and do nothing
 * for a class that has not been injected yet. Reflection failures while binding are printed and
 * not rethrown.
 */
package org.seldario.fragment;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.Touch;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.fragment.InjectConfig.ClickMethod;
import org.seldario.fragment.InjectConfig.InjectDataField;
import org.seldario.fragment.InjectConfig.InjectDataMethod;
import org.seldario.fragment.InjectConfig.InjectField;
import org.seldario.fragment.InjectConfig.InjectVisibility;
import org.seldario.fragment.InjectConfig.TouchMethod;
import org.seldario.image.GrapeImage;

public class InjectUtils {

	/**
	 * Filled on the first inject for each class and never cleared; the key is the class name.
	 */
	private static Map<String,InjectConfig> injectConfigMap = new HashMap<String, InjectConfig>();

	static View inject(Object viewObj,View convertView,LayoutInflater inflater, ViewGroup container) {
		Class<?> clazz = viewObj.getClass();
		InjectConfig injectConfig = injectConfigMap.get(clazz.getName());
		if(injectConfig == null) {
			// All six scans run only once per class; later calls reuse the cached lists.
			injectConfig = new InjectConfig(getViewId(clazz), getInjectField(clazz), getClickMethod(clazz),
			                                getTouchMethod(clazz), getInjectDataField(clazz), getInjectDataMethod(clazz),
			                                getInjectVisibility(clazz));
			injectConfigMap.put(clazz.getName(), injectConfig);
		}
		View view = convertView;
		if(view == null){
			// attachToRoot is false, so the caller is the one that adds the view to the container.
			view = inflater.inflate(injectConfig.viewId,container,false);
		}
		for(InjectField injectField:injectConfig.injectFieldList){
			// If the id is not found, the field is set to null; a failed set is printed and
			// binding carries on.
			View fieldView = view.findViewById(injectField.viewId);
			injectField.field.setAccessible(true);
			try {
				injectField.field.set(viewObj, fieldView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(ClickMethod clickMethod:injectConfig.clickMethodList){
			// Each @Click id must exist in the view, because the lookup result is used without a
			// null check.
			View clickView = view.findViewById(clickMethod.viewId);
			clickView.setOnClickListener(new InjectOnClickListener(viewObj,clickMethod.method));
		}
		for(TouchMethod touchMethod:injectConfig.touchMethodList){
			View touchView = view.findViewById(touchMethod.viewId);
			touchView.setOnTouchListener(new InjectOnTouchListener(viewObj,touchMethod.method));
		}
		// Every inject ends with a full data pass, so a reused view also shows current values.
		dataInject(viewObj,view);
		return view;
	}
	
	/**
	 * 解析注入类对应的viewId
	 */
	private static int getViewId(Class<?> clazz){
		// The layout id comes from a class-level ViewInject; a class without it cannot be
		// injected.
		ViewInject viewInject = clazz.getAnnotation(ViewInject.class);
		if(viewInject == null){
			throw new RuntimeException(clazz.getName() + " must add annotation " + ViewInject.class.getName());
		}
		return viewInject.id();
	}

	/**
	 * 解析需要注入的成员变量信息
	 */
	private static List<InjectField> getInjectField(Class<?> clazz){
		List<InjectField> injectFieldList = new ArrayList<InjectField>();
		// Recursion walks up the superclasses and stops before GrapeFragment, GrapeView or Object,
		// so inherited fields come first. Example: for B extends A extends GrapeFragment, A's
		// fields are listed before B's.
		if(!clazz.getSuperclass().equals(GrapeFragment.class) && !clazz.getSuperclass().equals(GrapeView.class) && !clazz.getSuperclass().equals(Object.class)){
			injectFieldList.addAll(getInjectField(clazz.getSuperclass()));
		}
		// getDeclaredFields includes private fields, which are opened later with setAccessible.
		Field[] fields = clazz.getDeclaredFields();		
		for(Field field:fields){
			ViewInject fieldInject = field.getAnnotation(ViewInject.class);
			if(fieldInject != null){
				injectFieldList.add(new InjectField(field, fieldInject.id()));
			}
		}
		return injectFieldList;
	}

	/**
	 * 解析需要执行点击事件的方法
	 */
	private static List<ClickMethod> getClickMethod(Class<?> clazz){
		List<ClickMethod> clickMethodList = new ArrayList<ClickMethod>();
		// getMethods already returns public inherited methods, so no recursion is needed here, but
		// non-public annotated methods are never found.
		Method[] methods = clazz.getMethods();
		for(Method method:methods){
			Click click = method.getAnnotation(Click.class);
			if(click != null){
				clickMethodList.add(new ClickMethod(method, click.id()));
			}
		}
		return clickMethodList;
	}
	
	/**
	 * 解析需要执行触摸事件的方法
	 */
	private static List<TouchMethod> getTouchMethod(Class<?> clazz){
		List<TouchMethod> touchMethodList = new ArrayList<TouchMethod>();
		// Same public-only rule as the click scan.
		Method[] methods = clazz.getMethods();
		for(Method method:methods){
			Touch touch = method.getAnnotation(Touch.class);
			if(touch != null){
				touchMethodList.add(new TouchMethod(method, touch.id()));
			}
		}
		return touchMethodList;
	}

	/**
	 * 解析需要填充数据的成员变量信息
	 */
	private static List<InjectDataField> getInjectDataField(Class<?> clazz){
		List<InjectDataField> injectDataFieldList = new ArrayList<InjectDataField>();
		if(!clazz.getSuperclass().equals(GrapeFragment.class) && !clazz.getSuperclass().equals(GrapeView.class) && !clazz.getSuperclass().equals(Object.class)){
			injectDataFieldList.addAll(getInjectDataField(clazz.getSuperclass()));
		}
		Field[] fields = clazz.getDeclaredFields();		
		for(Field field:fields){
			DataInject fieldInject = field.getAnnotation(DataInject.class);
			if(fieldInject != null){
				injectDataFieldList.add(new InjectDataField(field, fieldInject.id()));
			}
		}
		return injectDataFieldList;
	}

	/**
	 * 解析需要填充数据的方法
	 */
	private static List<InjectDataMethod> getInjectDataMethod(Class<?> clazz){
		List<InjectDataMethod> injectDataMethodList = new ArrayList<InjectDataMethod>();
		// Data methods use getDeclaredMethods plus recursion, so private methods on the class and
		// its superclasses are found too.
		if(!clazz.getSuperclass().equals(GrapeFragment.class) && !clazz.getSuperclass().equals(GrapeView.class) && !clazz.getSuperclass().equals(Object.class)){
			injectDataMethodList.addAll(getInjectDataMethod(clazz.getSuperclass()));
		}
		Method[] methods = clazz.getDeclaredMethods();
		for(Method method:methods){
			DataInject methodInject = method.getAnnotation(DataInject.class);
			if(methodInject != null){
				injectDataMethodList.add(new InjectDataMethod(method, methodInject.id()));
			}
		}
		return injectDataMethodList;
	}
	
	/**
	 * 解析控制视图可见性的成员变量信息
	 */
	private static List<InjectVisibility> getInjectVisibility(Class<?> clazz){
		List<InjectVisibility> injectVisibilityList = new ArrayList<InjectVisibility>();
		if(!clazz.getSuperclass().equals(GrapeFragment.class) && !clazz.getSuperclass().equals(GrapeView.class) && !clazz.getSuperclass().equals(Object.class)){
			injectVisibilityList.addAll(getInjectVisibility(clazz.getSuperclass()));
		}
		Field[] fields = clazz.getDeclaredFields();		
		for(Field field:fields){
			ViewVisibility fieldInject = field.getAnnotation(ViewVisibility.class);
			if(fieldInject != null){
				// invisible is copied from the annotation and used later when the field holds
				// false.
				injectVisibilityList.add(new InjectVisibility(field, fieldInject.id(),fieldInject.invisible()));
			}
		}
		return injectVisibilityList;
	}
	
	private static final void dataInject(Object viewObj,View view,int viewId,List<InjectDataField> injectDataFieldList,
			List<InjectDataMethod> injectDataMethodList,List<InjectVisibility> injectVisibilityList){
		for(InjectDataField injectDataField:injectDataFieldList){
			// viewId of zero or below means every entry; above zero means only the first entry
			// with that id, after which the loop breaks. Example: viewId 5 fills the first field
			// bound to 5 and skips any later field that also uses 5.
			if(viewId <= 0 || injectDataField.viewId == viewId){
				View fieldView = view.findViewById(injectDataField.viewId);
				if(fieldView != null){
					injectDataField.field.setAccessible(true);
					Object o = null;
					try {
						// If the read fails, o stays null, and fillView then clears a TextView's
						// text.
						o = injectDataField.field.get(viewObj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					fillView(fieldView,o);
				}
				if(viewId > 0){
					break;
				}
			}
		}
		for(InjectDataMethod injectDataMethod:injectDataMethodList){
			if(viewId <= 0 || injectDataMethod.viewId == viewId){
				// The looked-up view is passed even when it is null; the method must take a single
				// View parameter, or the invoke error is printed.
				View fieldView = view.findViewById(injectDataMethod.viewId);
				try {
					injectDataMethod.method.setAccessible(true);
					injectDataMethod.method.invoke(viewObj, fieldView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(viewId > 0){
					break;
				}
			}
		}
		for(InjectVisibility injectVisibility:injectVisibilityList){
			if(viewId <= 0 || injectVisibility.viewId == viewId){
				View fieldView = view.findViewById(injectVisibility.viewId);
				if(fieldView != null){
					injectVisibility.field.setAccessible(true);
					try {
						Object o = injectVisibility.field.get(viewObj);
						// Only Boolean values act; a null or non-Boolean field leaves the
						// visibility as it is.
						if(o != null && o instanceof Boolean){
							boolean isVisible = (Boolean)o;
							if(isVisible){
								fieldView.setVisibility(View.VISIBLE);
							}else{
								// false applies the annotation's value unchanged, for example
								// View.GONE or View.INVISIBLE.
								fieldView.setVisibility(injectVisibility.invisible);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(viewId > 0){
					break;
				}
			}
		}
	}
	
	public static final void dataInject(Object viewObj,View view){
		Class<?> clazz = viewObj.getClass();
		InjectConfig injectConfig = injectConfigMap.get(clazz.getName());
		if(injectConfig != null){
			// Zero selects the all-entries path of the private overload.
			dataInject(viewObj, view, 0, injectConfig.injectDataFieldList, injectConfig.injectDataMethodList, injectConfig.injectVisibilityList);
		}
	}
	
	public static final void dataInject(Object viewObj,View view,int viewId){
		Class<?> clazz = viewObj.getClass();
		InjectConfig injectConfig = injectConfigMap.get(clazz.getName());
		if(injectConfig != null){
			dataInject(viewObj, view, viewId, injectConfig.injectDataFieldList, injectConfig.injectDataMethodList, injectConfig.injectVisibilityList);
		}
	}
	
	private static final void fillView(View view,Object value){
		// TextView, Button included, always gets text; example: an Integer 42 shows "42" rather
		// than a background. Other views take an Integer as a drawable resource id and a String
		// through GrapeImage, and ignore any other type.
		if(view instanceof TextView){
			TextView textView = (TextView)view;
			if(value == null){
				textView.setText(null);
			}else{
				textView.setText(value.toString());
			}
		}else if(value instanceof Integer){
			view.setBackgroundResource((Integer)value);
		}else if(value instanceof String){
			GrapeImage.getInstance().setBackground(view, (String)value);
		}
	}
	
	private static class InjectOnClickListener implements OnClickListener {

		private Object receiver;
		private Method method;

		private InjectOnClickListener(Object receiver, Method method) {
			this.receiver = receiver;
			this.method = method;
		}

		@Override
		public void onClick(View view) {
			// Accepts a handler with no parameters or with one View parameter; any other signature
			// raises IllegalArgumentException, which is caught and printed, so the click is
			// dropped. Exceptions thrown by the handler arrive wrapped in
			// InvocationTargetException and are printed too.
			if (method != null) {
				try {
					Class[] paramsClass = method.getParameterTypes();
					if (paramsClass == null || paramsClass.length == 0) {
						method.invoke(receiver);
					} else if (paramsClass.length == 1
					        && paramsClass[0].equals(View.class)) {
						method.invoke(receiver, view);
					} else {
						throw new IllegalArgumentException();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static class InjectOnTouchListener implements OnTouchListener {

		private Object receiver;
		private Method method;

		private InjectOnTouchListener(Object receiver, Method method) {
			this.receiver = receiver;
			this.method = method;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			Object result = null;
			if (method != null) {
				try {
					Class[] paramsClass = method.getParameterTypes();
					// Accepts handlers with no parameters, (MotionEvent), or (View, MotionEvent);
					// other signatures are dropped in the same way as clicks.
					if (paramsClass == null || paramsClass.length == 0) {
						result = method.invoke(receiver);
					} else if (paramsClass.length == 1
					        && paramsClass[0].equals(MotionEvent.class)) {
						result = method.invoke(receiver, event);
					}else if (paramsClass.length == 2
							&& paramsClass[0].equals(View.class)
							&& paramsClass[1].equals(MotionEvent.class)){
						result = method.invoke(receiver, view, event);
					}else {
						throw new IllegalArgumentException();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			// Only a Boolean true result consumes the event; a void handler yields null from
			// invoke, so it returns false.
			return result != null && result instanceof Boolean ? (Boolean)result : false;
		}
	}
}
