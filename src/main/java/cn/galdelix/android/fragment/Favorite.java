/*
 * Shows the user's favorites as a paged list that can be filtered by type. On creation it hosts a
 * RefreshList in the content area and a LocalCategory picker in the overlay layout, then requests
 * the first page. Both the list's nextPage callback and a changed picker selection call loadData,
 * which posts page, limit and type and records the request id. onHttpSuccess drops any response
 * that is not the latest, appends the returned items to viewList and hands the whole list back to
 * RefreshList. viewList and categoryId are shared by all these paths, so the page number always
 * follows from how many items are held.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Fav;
import cn.galdelix.android.httpmodel.FavResult;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.CategoryItem;
import cn.galdelix.android.view.FavItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(
        id = R.layout.favorite
)
public class Favorite extends BaseFragment {

    @ViewInject(
            id = R.id.category_text
    )
    private TextView categoryText;

    @ViewInject(
            id = R.id.category_layout
    )
    private LinearLayout categoryLayout;

    @ViewInject(
            id = R.id.bg_layout
    )
    private LinearLayout bgLayout;

    @Click(
            id = R.id.category
    )
    public void categoryOpen(){
        // Shows the dimmed background first, then slides the picker in; close() and selected()
        // reverse both steps.
        bgLayout.setVisibility(View.VISIBLE);
        categoryLayout.setAnimation(AnimationUtil.upIn(getActivity()));
        categoryLayout.setVisibility(View.VISIBLE);
    }

    @Click(
            id = R.id.back
    )
    public void backClick(){
        finish();
    }

    /**
     * Child fragment that draws viewList; it is created in onActivityCreated and receives setData
     * after each load or delete.
     */
    private RefreshList<FavItem> list;

    /**
     * Type filter sent as the type parameter; "-1" equals the id of the first picker entry, so the
     * first load and the first entry ask for the same type.
     */
    private String categoryId = "-1";
    /**
     * Id of the most recent request; a response from an earlier request that arrives later is
     * dropped in onHttpSuccess.
     */
    private int requestId;

    private List<FavItem> viewList = new ArrayList<FavItem>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = new RefreshList<FavItem>();
        list.setLoadDataListener(new RefreshList.LoadDataListener() {
            @Override
            public void nextPage() {
                loadData();
            }
        });
        // Starts empty, so the first loadData call computes page 1.
        viewList = new ArrayList<FavItem>();

        list.startFragmentWithoutAnimNotBack(getActivity(),
                R.id.content_layout);

        loadData();

        LocalCategory category = new LocalCategory();

        // The picker gets its entries through params under "category_list".
        category.initParams().putParams("category_list",Arrays.asList(

                new CategoryItem("全部",-1,true,"-1"),
                new CategoryItem("商品",-1,true,"0"),
                new CategoryItem("商家",-1,true,"1"),
                new CategoryItem("话题",-1,false,"2")

        ));

        category.setClickHandler(new LocalCategory.ClickHandler() {
            @Override
            public void close() {

                Animation anim = AnimationUtil.upOut(getActivity());

                bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
                bgLayout.setVisibility(View.GONE);

                categoryLayout.setAnimation(anim);
                categoryLayout.setVisibility(View.GONE);
            }

            @Override
            public void selected(String id, String name) {
                categoryText.setText(name);
                // Picking the current type again only updates the label and closes the picker. A
                // new type clears the held items, so loadData computes page 1 and replaces the
                // list.
                if(!categoryId.equals(id)){
                    categoryId = id;
                    viewList = new ArrayList<FavItem>();
                    loadData();
                }

                bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
                bgLayout.setVisibility(View.GONE);

                categoryLayout.setAnimation(AnimationUtil.upOut(getActivity()));
                categoryLayout.setVisibility(View.GONE);

            }
        });

        category.startFragmentWithoutAnimNotBack(getActivity(), R.id.category_layout);
    }

    @Override
    public boolean notLoginOper() {
        finish();
        return true;
    }

    private void loadData(){
        // Pages hold 10 items. For example, 20 held items give 20 / 10 + 1 = 3, and an empty list
        // gives page 1.
        int page = viewList.size() / 10 + 1;

        // A first page starts a fresh list and shows the loading dialog; later pages load without
        // the dialog and append.
        if(page == 1){
            viewList = new ArrayList<FavItem>();
            showLoadingDialog();
        }

        Map<String,String> params = new HashMap<String,String>();

        params.put("limit",String.valueOf(10));

        params.put("page",String.valueOf(page));

        params.put("type",categoryId);

        requestId = GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/favorite", params, Favorite.this);
    }

    @Override
    public void onHttpSuccess(Response response) {
        // Only the reply to the latest loadData call is handled, and the superclass handling runs
        // only for that reply.
        if(requestId == response.getRequestId()){
            super.onHttpSuccess(response);

            FavResult model = response.getModel(FavResult.class);

            if(model.getCode() == 200){

                for(Fav fav:model.getResult().getData()){

                    // Uses the special price when it is set and not "0", otherwise the regular
                    // price. For example, special "0" and price "99" give "￥99".
                    viewList.add(new FavItem(this,fav.getId(), fav.getImage(),fav.getTitle(),
                            "￥"
                                    + (
                                    ((fav.getSpecial() != null
                                            && !"".equals(fav.getSpecial())
                                            && !"0".equals(fav.getSpecial()))
                                        ? fav.getSpecial()
                                            : fav.getPrice())
                            ),fav.getType(),fav.getObj_id(),deleteListener));

                }

                list.setData(viewList);

            }else{

                Toast.makeText(getActivity(),model.getMsg(),Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Removes the item from the held list and redraws it. Because loadData derives the page from
     * viewList.size(), a removal also changes which page is requested next.
     */
    private FavItem.OnDeleteListener deleteListener = new FavItem.OnDeleteListener() {
        @Override
        public void onDelete(FavItem favItem) {
            viewList.remove(favItem);
            list.setData(viewList);
        }
    };
}
