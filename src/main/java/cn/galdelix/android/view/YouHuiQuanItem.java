/*
 * Binds one list row: the name, distance, code and date values are tied to view ids through the
 * annotations, status(View) colours the row by its status, and setContent restores its slid
 * position. Tapping delete posts the row's id to the server. A reply with status code 200 hands
 * the row to OnDeleteListener, and any other reply shows its message in a toast. slideLeft and
 * slideRight shift the content and record which one ran in isShowDelete.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.MapUtil;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id=R.layout.you_hui_quan_item)
public class YouHuiQuanItem extends GrapeView implements GrapeHttp.HttpCallback
{
	private BaseFragment baseFragment;
	private String id;
	
	@DataInject(id = R.id.name)
	protected String name;
	@DataInject(id = R.id.distance)
	protected String distance;
	@DataInject(id = R.id.code)
	protected String code;
	@ViewInject(id = R.id.code)
	protected TextView codeTv;
	/**
	 * Not annotated; status(View) reads it to choose the label and colours.
	 */
	protected String status;
	@ViewInject(id = R.id.status)
	protected TextView statusTv;
	@DataInject(id = R.id.date)
	protected String date;
	
	@DataInject(id = R.id.status)
	public void status(View view)
	{
		// Only the exact string "0" counts as not redeemed; any other value, null included, shows
		// the redeemed label in grey.
		if("0".equals(status))
		{
			statusTv.setText("未兑换");
			statusTv.setTextColor(0xFF94C400);
			codeTv.setTextColor(0xFF94C400);
		}
		else
		{
			statusTv.setText("已兑换");
			statusTv.setTextColor(0xFFA0A0A0);
			codeTv.setTextColor(0xFFA0A0A0);
		}
	}
	
	@ViewInject(id = R.id.content)
	protected LinearLayout content;
	
	/**
	 * Reapplies the margin that matches isShowDelete.
	 */
	@DataInject(id = R.id.content)
	public void setContent(View view)
	{
		if(isShowDelete)
		{
			slideLeft();
		}
		else
		{
			slideRight();
		}
	}
	
	public YouHuiQuanItem()
	{
	}
	
	/**
	 * The listener passed here also gates deleteClick, which does nothing while it is null.
	 */
	public YouHuiQuanItem(BaseFragment baseFragment, String id, String name, String distance, String code, String status, String date, OnDeleteListener onDeleteListener)
	{
		this.baseFragment = baseFragment;
		this.id = id;
		this.name = name;
		this.distance = distance;
		this.code = code;
		this.status = status;
		this.date = date;
		this.onDeleteListener = onDeleteListener;
	}
	
	public static interface OnDeleteListener
	{
		void onDelete(YouHuiQuanItem youhuiquanItem);
	}
	
	private OnDeleteListener onDeleteListener;
	
	private boolean isShowDelete = false;
	
	@Click(id = R.id.del)
	public void deleteClick()
	{
		// The loading dialog shown next stays up until onComplete dismisses it.
		if(onDeleteListener != null)
		{
			baseFragment.showLoadingDialog();
			GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/user/delnotice", MapUtil.jsonToMap("{'ids':'"+id+"'}"), this);
		}
	}
	
	/**
	 * Keeps the content at full screen width and 186 dp high, while a -60 dp left margin moves it
	 * 60 dp left; slideRight restores margin 0 with the same size.
	 */
	public void slideLeft()
	{
		isShowDelete = true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, Convert.dip2px(186));
		params.leftMargin = Convert.dip2px(-60);
		content.setLayoutParams(params);
	}
	
	public void slideRight()
	{
		isShowDelete = false;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, Convert.dip2px(186));
		params.leftMargin = 0;
		content.setLayoutParams(params);
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener)
	{
		this.onDeleteListener = onDeleteListener;
	}
	
	/**
	 * Runs as the HttpCallback for deleteClick; exceptions thrown here are caught and dropped, so
	 * nothing reaches the caller.
	 */
	@Override
	public void onComplete(Response response)
	{
		try
		{
			baseFragment.dismissLoadingDialog();
			// An exception response only dismisses the dialog.
			if(response.getCode() == Response.CODE_EXCEPTION)
			{
				
			}
			else
			{
				Status status = response.getModel(Status.class);
				// Only code 200 passes the row to the listener; this class itself changes nothing
				// on success.
				if (status.getCode() == 200)
				{
					onDeleteListener.onDelete(this);
				}
				else
				{
					Toast.makeText(baseFragment.getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}
		catch(Exception e)
		{
		}
	}
}
