/*
 * Shows the signed-in user's product comments as a paged list, with a two-entry filter panel. On
 * creation it embeds a RefreshList, whose nextPage callback calls loadCommentlist, and a
 * LocalCategory panel, whose selection changes categoryId and restarts from page one.
 * loadCommentlist posts page and limit (plus waitp when a filter is set) and stores the request
 * id. onHttpSuccess ignores responses carrying any other id, appends one AccountCommentItem per
 * returned comment to viewList and hands that list back to RefreshList. A not-logged-in callback
 * closes the screen.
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
import cn.galdelix.android.fragment.LocalCategory.ClickHandler;
import cn.galdelix.android.fragment.RefreshList.LoadDataListener;
import cn.galdelix.android.httpmodel.Comment;
import cn.galdelix.android.httpmodel.CommentResult;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.AccountCommentItem;
import cn.galdelix.android.view.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id=R.layout.account_comment)
public class AccountComment extends BaseFragment {

	@ViewInject(id=R.id.category_layout)
	private LinearLayout categoryLayout;
	@ViewInject(id=R.id.bg_layout)
	private LinearLayout bgLayout;
	@ViewInject(id=R.id.category_text )
	private TextView categoryText;
	
	private RefreshList<AccountCommentItem> list;
	
	/**
	 * Filter tag sent as waitp. Empty means no filter, which matches the tag of the first panel
	 * entry, so choosing that entry at the start triggers no reload.
	 */
	private String categoryId = "";
	
	/**
	 * Id of the latest post. onHttpSuccess drops responses with any other id, so a reply to an
	 * earlier filter cannot mix into the new list.
	 */
	private int requestId;
	
	/**
	 * Rows loaded so far. Its size sets the next page number, and it is replaced with a new list
	 * whenever loading restarts at page one.
	 */
	private List<AccountCommentItem> viewList = new ArrayList<AccountCommentItem>();
	
	@Click(id=R.id.back)
	public void backClick(){
		finish();
	}
	
	@Click(id=R.id.category)
	public void categoryOpen(){
		bgLayout.setVisibility(View.VISIBLE);
		categoryLayout.setAnimation(AnimationUtil.upIn(getActivity()));
		categoryLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		list = new RefreshList<AccountCommentItem>();
		list.setFirstVisibleItemKey(this.getClass().toString());
		list.setLoadDataListener(new LoadDataListener() {
			
			@Override
			public void nextPage() {
				loadCommentlist();
			}
		});
		list.setData(viewList);
		list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
		
		LocalCategory category = new LocalCategory();
		// Two entries: the first has an empty tag (no filter), and the second has tag "true",
		// which loadCommentlist forwards as waitp.
		category.initParams().putParams("category_list", Arrays.asList(new CategoryItem("全部", -1, true, ""),new CategoryItem("待评价", -1, false,"true")));
		category.setClickHandler(new ClickHandler() {
			
			@Override
			public void selected(String tag, String name) {
				categoryText.setText(name);
				
				// Re-selecting the current entry only updates the label and closes the panel. A
				// new tag clears the rows, so the next load computes page 1.
				if(!categoryId.equals(tag)){
					categoryId = tag;
					viewList = new ArrayList<AccountCommentItem>();
					loadCommentlist();
				}
				
				//动画
				bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
				bgLayout.setVisibility(View.GONE);
				categoryLayout.setAnimation(AnimationUtil.upOut(getActivity()));
				categoryLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void close() {
				//动画
				Animation anim = AnimationUtil.upOut(getActivity());
				
				bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
				bgLayout.setVisibility(View.GONE);
				categoryLayout.setAnimation(anim);
				categoryLayout.setVisibility(View.GONE);
			}
		});
		category.startFragmentWithoutAnimNotBack(getActivity(), R.id.category_layout);
	}
	
	private void loadCommentlist(){
		// Pages hold 10 rows: with 20 rows loaded, 20/10+1 asks for page 3; with none loaded, it
		// asks for page 1.
		int page = viewList.size()/10+1;
		if(page==1){
			viewList = new ArrayList<AccountCommentItem>();
			showLoadingDialog();
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		if(categoryId!=null&&!"".equals(categoryId)){
			params.put("waitp", categoryId);
		}
		
		requestId = GrapeHttp.getInstance().post("http://www.mall.example/index.php?route=mobile/user/comment", params,this);
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		if(requestId==response.getRequestId()){
			super.onHttpSuccess(response);
			CommentResult model = response.getModel(CommentResult.class);
			// A non-200 code shows the server message and stops the list's loading indicator. On
			// 200 the list receives the grown viewList.
			if(model.getCode()==200){
				for(Comment comment:model.getResult().getData()){

					viewList.add(new AccountCommentItem(this, comment.getImage(), comment.getName(), comment.getText(), comment.getReview_id(),comment.getProduct_id(),comment.getOrder_product_id()));
				}
				
				list.setData(viewList);
			}else{
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
				list.stopLoading();
			}
		}
	}

	@Override
	public void onHttpFail(Response response) {
		super.onHttpFail(response);
		// Failures are not matched against requestId, so any failure stops the loading indicator.
		list.stopLoading();
	}

	@Override
	public boolean notLoginOper() {
		finish();
		return true;
	}

}
