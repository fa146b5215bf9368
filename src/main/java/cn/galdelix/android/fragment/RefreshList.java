/*
 * Shows a list of GrapeView rows in a ListView, with a load-more footer, and asks a
 * LoadDataListener for the next page when the list is scrolled to the bottom or the footer
 * requests it. The caller answers with setData, which decides from the list size whether more
 * pages follow. The last first-visible row is kept in a static map under a caller-set key, so a
 * recreated list can scroll back to it. When the rows implement ListSlide, taps are forwarded to
 * the row and horizontal swipes open or close it, with at most one row open at a time.
 * setFirstVisibleItemKey, setOnListCreated and setLoadDataListener take effect only if called
 * before onActivityCreated.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.inter.ListSlide;
import cn.galdelix.android.view.LoadDataFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Touch;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.fragment.GrapeView;

@ViewInject(id = R.layout.list)
public class RefreshList<T extends GrapeView> extends GrapeFragment {
    /**
     * Called once, in onActivityCreated, before the footer and the adapter are attached to the
     * list.
     */
    private OnListCreated onListCreated;

    public static interface OnListCreated {
        public void onCreated(ListView listView);
    }

    /**
     * Page size: setData treats a list size that is a multiple of this as "more pages may follow".
     */
    public static final int limit = 10;

    public static final String ARG_KEY_HAS_REFRESH = "has_refresh";

    public interface LoadDataListener {
        public abstract void nextPage();
    }

    @ViewInject(id = R.id.listview)
    private ListView listView;
    /**
     * The adapter reads this field directly, so replacing it through setData is what changes the
     * rows.
     */
    public List<T> viewList = new ArrayList<T>();
    private Adapter adapter;
    private boolean hasNext = true;
    /**
     * Size seen by the last setData, so handing in the same list with no new rows counts as
     * unchanged.
     */
    private int count;
    /**
     * Stops scrolling from requesting another page while one is pending; cleared by setData and
     * stopLoading.
     */
    private boolean isLoading = false;
    private boolean hasRefresh = true;
    private LoadDataFooter loadDataFooter;
    private LoadDataListener loadDataListener;
    /**
     * The row currently slid left, so opening another row can first slide this one back.
     */
    private ListSlide showDeleteItem;
    private int downX;
    private int downY;
    /**
     * Static, so it is shared by every instance and outlives the fragment.
     */
    private static Map<String, Integer> firstVisibleItemMap = new HashMap<String, Integer>();

    @Touch(id = R.id.listview)
    public void listTouch(MotionEvent event) {
        // Gestures are handled only when the first row is a ListSlide; every row is then cast to
        // ListSlide.
        if (viewList.size() > 0 && viewList.get(0) instanceof ListSlide) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Tap test on raw screen coordinates: movement under 10dp on both axes counts
                    // as a click on the row under the finger.
                    if (Math.abs(downX - x) < Convert.dip2px(10) && Math.abs(downY - y) < Convert.dip2px(10)) {
                        int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                        // the footer row has no item in viewList
                        if (position != -1 && position < viewList.size()) {
                            ListSlide sd = (ListSlide) viewList.get(position);
                            GrapeView gv = viewList.get(position);
                            // y is made relative to the row by subtracting the row view's top, so
                            // the row gets coordinates inside itself.
                            sd.click((int) event.getX(), (int) event.getY() - gv.getView().getTop());
                        }
                        // Ends the case, so a tap never reaches the swipe test below.
                        break;
                    }
                    // Horizontal swipe only if the x distance is more than twice the y distance:
                    // dx 60, dy 25 is a swipe (60 > 50), while dx 60, dy 35 is not (60 < 70).
                    if (Math.abs(downX - x) > Math.abs(downY - y) * 2) {
                        int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                        if (position != -1 && position < viewList.size()) {
                            // The finger moved left, so the row slides left.
                            if (downX > x) {
                                if (showDeleteItem != null) {
                                    showDeleteItem.slideRight();
                                }
                                showDeleteItem = (ListSlide) viewList.get(position);
                                showDeleteItem.slideLeft();
                            } else {
                                ListSlide sd = (ListSlide) viewList.get(position);
                                sd.slideRight();
                                if (sd == showDeleteItem) {
                                    showDeleteItem = null;
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Unlike the scroll path, this does not check hasNext or isLoading before asking for the next
     * page.
     */
    private LoadDataFooter.LoadDataListener footerListener = new LoadDataFooter.LoadDataListener() {
        @Override
        public void load() {
            if (loadDataListener != null) {
                isLoading = true;
                loadDataListener.nextPage();
            }
        }
    };

    /**
     * Each row builds or reuses its own view through GrapeView.getView; getItem and getItemId
     * return fixed values.
     */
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
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return viewList.get(position).getView(LayoutInflater.from(Common.context), view, viewGroup);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hasRefresh is read from the "is_edit" parameter and is kept only when that parameter is
        // a Boolean.
        Object hasRefreshObj = getParams("is_edit");
        if (hasRefreshObj != null && hasRefreshObj instanceof Boolean) {
            hasRefresh = (Boolean) hasRefreshObj;
        }
        loadDataFooter = new LoadDataFooter();
        loadDataFooter.setLoadDataListener(footerListener);

        if (onListCreated != null) {
            onListCreated.onCreated(listView);
        }

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(loadDataFooter.getView(LayoutInflater.from(getActivity()), null, null));
        // Hidden until setData decides that another page may follow.
        loadDataFooter.hide();

        adapter = new Adapter();
        listView.setAdapter(adapter);
        // A null key turns both saving and restoring of the position off.
        if (firstVisibleItemKey != null) {
            final int i;
            if (firstVisibleItemMap.get(firstVisibleItemKey) == null) {
                i = 0;
            } else {
                i = firstVisibleItemMap.get(firstVisibleItemKey);
            }
            //设置firstVisibleItem
            if (i > 0 && viewList != null && viewList.size() > 0) {
                // Deferred through a Handler so the selection is applied after the adapter has
                // been set.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(i);
                    }
                });
            }
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItemKey != null) {
                    firstVisibleItemMap.put(firstVisibleItemKey, firstVisibleItem);
                }
                //滑动到最底部
                if (!isLoading && hasNext && loadDataListener != null && firstVisibleItem + visibleItemCount >= totalItemCount && (isFirst || (viewList != null && viewList.size() > 0))) {
                    isLoading = true;
                    loadDataFooter.loading();
                    loadDataListener.nextPage();
                    isFirst = false;
                }
            }
        });
    }

    /**
     * True until the first load started by scrolling.
     */
    private boolean isFirst = true;
    private String firstVisibleItemKey = null;

    public void setFirstVisibleItemKey(String firstVisibleItemKey) {
        this.firstVisibleItemKey = firstVisibleItemKey;
    }

    /**
     * Replaces the list. If called before onActivityCreated, only the list is stored. A size that
     * is a multiple of limit is taken to mean more pages may follow: 20 items shows the footer and
     * turns paging on, 23 sets hasNext to false, and so does the same list handed in again without
     * new rows (a page that came back empty).
     */
    public void setData(List<T> viewList) {
        boolean changed = viewList != this.viewList || viewList.size() != count;
        this.viewList = viewList;
        count = viewList.size();
        // The adapter exists only after onActivityCreated, so earlier calls leave the flags and
        // the footer untouched.
        if (adapter != null) {
            isLoading = false;
            adapter.notifyDataSetChanged();
            // An empty list also has size % limit == 0, but the size > 0 test makes it hide the
            // footer and clear hasNext. Paging also needs a LoadDataListener.
            if (changed && viewList.size() % limit == 0 && loadDataListener != null && (this.viewList != null && this.viewList.size() > 0)) {
                hasNext = true;
                loadDataFooter.show();
            } else {
                hasNext = false;
                loadDataFooter.hide();
            }
            loadDataFooter.notLoading();
        }
    }

    /**
     * For a page that failed to load: clears the pending flag so scrolling can retry, and leaves
     * hasNext as it is. Needs onActivityCreated to have created the footer.
     */
    public void stopLoading() {
        isLoading = false;
        loadDataFooter.notLoading();
    }

    /**
     * Without a listener no page is ever requested, and setData keeps the footer hidden.
     */
    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    public void setOnListCreated(OnListCreated onListCreated) {
        this.onListCreated = onListCreated;
    }
}
