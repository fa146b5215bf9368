/*
 * Lists categories passed in as an argument and reports taps to a ClickHandler set by the host.
 * onActivityCreated wires up the adapter and item listener first, then loads the list into the
 * static viewList and shows the first name in the header. The adapter reads viewList on every
 * call, so it picks up that later assignment once notifyDataSetChanged runs. Because viewList is
 * static, every instance reads and replaces the same list.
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

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.view.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;

@ViewInject(id = R.layout.category)
public class LocalCategory extends BaseFragment {
    public static final String ARG_KEY_CATEGORY_LIST = "category_list";

    /**
     * Static, so replacing it in one instance changes what every adapter of this class shows.
     */
    public static List<CategoryItem> viewList = new ArrayList<CategoryItem>();

    @ViewInject(id = R.id.listview)
    private ListView listView;
    @ViewInject(id = R.id.category_top_text)
    private TextView categoryText;

    private Adapter adapter;

    /**
     * May stay null; in that case the close button and item taps do nothing.
     */
    private ClickHandler clickHandler;

    public interface ClickHandler{
        public void selected(String categoryId,String text);
        public void close();
    }

    @Click(id = R.id.category_close)
    public void categoryClose(){
        if(clickHandler != null){
            clickHandler.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the current list size because the static list
                // can be replaced or set to null between layout and tap. The header text only
                // changes when a handler is set.
                if(clickHandler != null && viewList != null && viewList.size() > position){
                    categoryText.setText(viewList.get(position).getName());
                    clickHandler.selected(viewList.get(position).getCategoryId(),viewList.get(position).getName());
                }
            }
        });

        // A missing argument leaves viewList null, and getCount then reports an empty list.
        viewList = (List<CategoryItem>) getParams(ARG_KEY_CATEGORY_LIST);

        if(viewList != null && viewList.size() > 0){
            categoryText.setText(viewList.get(0).getName());
        }

        adapter.notifyDataSetChanged();
    }

    public void setClickHandler(ClickHandler handler){
        clickHandler = handler;
    }

    private class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The list only asks getView for positions below this count, so getView can index
            // viewList without a null check.
            return viewList != null ? viewList.size():0;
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
            // Each CategoryItem builds or recycles its own row view, using an inflater made from
            // the shared context in Common.
            return viewList.get(position).getView(LayoutInflater.from(Common.context),convertView,parent);
        }
    }
}
