/*
 * Shows a list of shop categories and reports the tapped one to an outside ClickHandler. The list
 * starts with an "全部" row for the category id passed in the arguments, and a cached request
 * fetches the subcategories. Its reply rebuilds the static viewList, and the inner Adapter redraws
 * it through each CategoryItem's own view.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.CategoryResult;
import cn.galdelix.android.view.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpCacheConfig;
import org.seldario.http.Response;

@ViewInject(id = R.layout.category)
public class Category extends BaseFragment {
	
   @ViewInject(id = R.id.listview)
   private ListView listView;
   private Adapter adapter;
   /**
    * Static, so every Category instance shares this list. The adapter and the click listener both
    * read it by position.
    */
   public static ArrayList<CategoryItem> viewList = new ArrayList<CategoryItem>();
   /**
    * Callback for the host: selected gives the chosen category id and its display name, and close
    * is fired by the close button.
    */
   public interface ClickHandler{
	   public void selected(String categoryId,String name);
	   public void close();
   }
   private int categoryId;
   private ClickHandler clickHandler;
   public void setClickHandler(ClickHandler clickHandler){
	   this.clickHandler = clickHandler;
   }
   @Click(id = R.id.category_close)public void categoryClose(){
	   if(clickHandler != null){
		   clickHandler.close();
	   }
   }
   @ViewInject(id=R.id.category_top_text)private TextView categoryText;
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  adapter = new Adapter();
	  listView.setAdapter(adapter);
	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The size check skips taps on positions the current list does not hold; a valid tap
			// also copies the name into the header text.
			if(clickHandler != null && viewList != null && viewList.size() > position){
				categoryText.setText(viewList.get(position).getName());
				clickHandler.selected(viewList.get(position).getCategoryId(),viewList.get(position).getName());
			}
		}});
	  categoryId = getArguments().getInt("category_id");
	  
	  viewList.add(new CategoryItem("全部", 0, true,String.valueOf(categoryId)));
	   Map<String, String> params = new HashMap<String, String>();
	   params.put("category_id", String.valueOf(categoryId));
	   GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/shop/shopcategory", params, this,new HttpCacheConfig(getActivity()));
   }
   @Override
   public void onHttpSuccess(Response response) {
	   CategoryResult model = response.getModel(CategoryResult.class);
	   if (model.getCode() == 200) {
		   viewList = new ArrayList<CategoryItem>();
		   // The first row always covers the parent category with the total count, or 0 when the
		   // result is empty, and then one row per subcategory follows.
		   viewList.add(new CategoryItem("全部", model.getResult() != null ? model.getResult().getCount() : 0, true,String.valueOf(categoryId)));
		   if(model.getResult() != null){
			   for(int i = 0;i<model.getResult().getData().size();i++){
				   boolean isShowLine = true;
				   // Only the last row hides its separator line, e.g. with three subcategories
				   // indexes 0 and 1 show a line and index 2 does not.
				   if(i == model.getResult().getData().size() -1){
					   isShowLine = false;
				   }
				   cn.galdelix.android.httpmodel.Category c = model.getResult().getData().get(i);
				   viewList.add(new CategoryItem(c.getName(), c.getPtotal(), isShowLine,String.valueOf(c.getCategory_id())));
			   }
		   }
		   adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
					.show();
		}
   }

   private class Adapter extends BaseAdapter{

	@Override
	public int getCount() {
		 // Returns 0 rather than failing when the list is null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row builds or reuses its own view; getItem and getItemId are unused placeholders.
		return viewList.get(position).getView(LayoutInflater.from(Common.context), convertView,parent);
	}
	   
   }
}
