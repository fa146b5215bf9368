/*
 * Fetches a transaction number over HTTP on a worker thread and passes it to the UnionPay plugin
 * on the main thread. run() does the blocking download and always posts one message carrying the
 * trimmed text, or null on failure. handleMessage() receives that message on the main looper and
 * either shows a network-error dialog or starts the plugin. pay() skips the download and starts
 * the plugin with a number the caller already holds. Every path casts Common.context to Activity,
 * so it must hold an Activity when these run.
 */
package cn.galdelix.android.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.galdelix.android.Common;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UnionPay implements Handler.Callback, Runnable
{
	
	public static final String LOG_TAG = "PayDemo";
	/** 已安装,并且支持的插件版本 */
	public static final int PLUGIN_VALID = 0;
	/** 尚未安装插件 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	/** 该插件太老,安装包中的插件支持更好 */
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/** 获取交易流水号的地址 */
	private static String TN_URL_01 = "http://203.0.113.10:8080/sim/gettn";
	/**
	 * Set once in the constructor and passed unchanged to every plugin start.
	 */
	private final String mMode;

	/**
	 * Bound to the main looper with this object as callback, so messages posted from run() on
	 * another thread reach handleMessage() on the UI thread, where dialogs can be built.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), this);
	private ProgressDialog mLoadingDialog = null;

	
	public void pay(String str){
		doStartUnionPayPlugin((Activity)Common.context, str, mMode);
	}


	
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode)
	{
		Log.e("<>", "<>"+tn.length());
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				tn, mode);

	}


	public boolean handleMessage(Message msg)
	{
		// 这里调用支付控件

		Log.e(LOG_TAG, " " + msg.obj);

		if (mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}

		// A null, empty or literal "null" body all count as failure. For example, a reply of
		// "null\n" is trimmed in run() to "null" and shows the dialog instead of launching the
		// plugin.
		if (msg.obj == null || ((String) msg.obj).length() == 0 || "null".equals(msg.obj))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder((Activity)Common.context);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else
		{
			String tn = (String)msg.obj;
			doStartUnionPayPlugin((Activity)Common.context, tn, mMode);
		}
		// Returning false lets the Handler's own handleMessage run too; a plain Handler does
		// nothing there.
		return false;
	}

	public void run()
	{
		String tn = null;

		try
		{
			URL myURL = new URL(TN_URL_01);
			URLConnection ucon = myURL.openConnection();
			ucon.setConnectTimeout(120000);
			try (InputStream is = ucon.getInputStream())
			{
				int i = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Copies the body one byte at a time until end of stream. toString() then decodes
				// the bytes with the platform default charset.
				while ((i = is.read()) != -1)
				{
					baos.write(i);
				}
				tn = baos.toString();
				baos.close();
			}
		}
		catch (Exception e)
		{
			// On any failure tn stays null, and the message below is still sent, so the error
			// dialog appears.
			e.printStackTrace();
		}
		Message msg = mHandler.obtainMessage();
		// Trimming drops surrounding whitespace such as a trailing newline before the emptiness
		// check.
		msg.obj = tn == null ? null : tn.trim();
		mHandler.sendMessage(msg);
	}
	
	
	int startpay(final Activity act, String transid, int serverIdentifier) {
		return 0;
	}
	
	public UnionPay(){
        mMode = "00";
	}
}
