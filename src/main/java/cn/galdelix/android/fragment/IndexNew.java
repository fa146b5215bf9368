/*
 * Hosts the shop's web pages in a WebView and bridges them to native screens. Navigations with the
 * "sjsh:" scheme are caught in shouldOverrideUrlLoading and mapped to native fragments, payment,
 * login, photo upload, a call popup or header changes; other URLs load normally. Each finished
 * page saves its cookie string and pulls the merchant token and session id out of it. synCookies
 * writes those values back before each navigation. Photo upload runs as a chain: the upload scheme
 * stores mid, then letCamera or selectImage, then onActivityResult and setImage, and finally
 * onHttpSuccess calls the page's showpic. A pull-to-refresh frame reloads the page.
 */
package cn.galdelix.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.MipcaActivityCapture;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.third.WeixinLogin;
import cn.galdelix.android.utils.ConfigUtils;
import cn.galdelix.android.utils.NetworkUtil;
import cn.galdelix.android.utils.SharePrefsHelper;
import cn.galdelix.android.widget.webview.PtrClassicFrameLayout;
import cn.galdelix.android.widget.webview.PtrDefaultHandler;
import cn.galdelix.android.widget.webview.PtrFrameLayout;
import cn.galdelix.android.widget.webview.PtrHandler;

import com.alipay.android.appDemo4.AlixDemo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpUtil;
import org.seldario.http.Response;
import org.seldario.http.UploadBean;
import org.seldario.image.BitmapUtil;

/**
 * 首页
 */
@ViewInject(id = R.layout.index_new)
public class IndexNew extends BaseFragment
{
	/**
	 * Argument key for the first URL; onActivityCreated loads it once and then sets it to null, so
	 * a later pass does not load it again.
	 */
	public static final String ARG_KEY_URL = "url";
	/**
	 * Request code under which onActivityResult passes the picked Uri to mUploadMessage and then
	 * clears it.
	 */
	private static final int FILECHOOSER_RESULTCODE = 10;
	/**
	 * Used both as the log tag and as the analytics event id sent in onResume.
	 */
	private final String TAG = "IndexNew";
	// 首页顶部
	public IndexBar indexBar;
	@ViewInject(id = R.id.wv_webview)
	private WebView webView;
	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.sao)
	private Button sao;
	@ViewInject(id = R.id.netbad)
	private LinearLayout netbad;
	@ViewInject(id = R.id.netbadimage)
	private ImageView netbadimage;
	@ViewInject(id = R.id.dianhua)
	private LinearLayout dianhua;
	@ViewInject(id = R.id.ll_top)
	private LinearLayout ll_top;
	// 是否显示加载框
	private boolean isShow = true;
	// 判断是否在首页
	private boolean isMain = true;
	// 判断是否注销
	private boolean logout = false;
	// 微信登录传递数据
	public static String openid;
	public static String unionid;
	public static String nickname;

	/**
	 * Inflated separately from the fragment's own layout; it is only used as the anchor view for
	 * the phone popup.
	 */
	private View view;
	private ViewParent parent;
	private Login.LoginSuccessOper loginSuccessOper;
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Maps a cookie tag to its extracted value plus a timestamp; filled by saveSahreToken, cleared
	 * in onActivityCreated and reported in onResume.
	 */
	private HashMap<String, String> map_value = new HashMap<String, String>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This separate inflation gives dianhuaClick a view to anchor its popup on.
		view = View.inflate(getActivity(), R.layout.index_new, null);

		unionid = ConfigUtils.getString(getActivity(), "unionid");

		// The sync manager is created before any cookie work, because synCookies later calls
		// CookieSyncManager.getInstance().sync().
		CookieSyncManager.createInstance(getActivity());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		map_value.clear();
		// The web view and pull-to-refresh setup runs only when isBack() returns false.
		if (!isBack())
		{
			if (this.webView != null)
			{
				this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
				this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				// 支持javascript
				this.webView.getSettings().setJavaScriptEnabled(true);
				this.webView.getSettings().setUseWideViewPort(true);
				this.webView.getSettings().setDefaultFontSize(15);
				this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// 启用DOM storage API功能
				this.webView.getSettings().setDomStorageEnabled(true);
				this.webView.getSettings().setLoadWithOverviewMode(true);
				this.webView.getSettings().setDefaultTextEncodingName("utf-8");
				this.webView.getSettings().setAllowFileAccess(true);
				this.webView.getSettings().setAppCacheEnabled(true);
				this.webView.getSettings().setDomStorageEnabled(true);
				this.webView.getSettings().setDatabaseEnabled(true);
				// Appends an app marker to the user agent so the server pages can tell they are
				// shown inside the app.
				String ua = webView.getSettings().getUserAgentString();
				webView.getSettings().setUserAgentString(ua + "; android_app/1.0.0");
				
				// Chosen after the earlier no-cache setting and therefore overrides it: default
				// caching when online, cache first when offline.
				if(NetworkUtil.isNetworkAvailable(getActivity()))
					webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				else
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				
				webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setAppCacheEnabled(true);
				
				String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "APP_CACHE_GALDELIX";
				webView.getSettings().setDatabasePath(cacheDirPath);
				webView.getSettings().setAppCachePath(cacheDirPath);
				
				
				// Alerts use the default handling; the override only defers to super.
				this.webView.setWebChromeClient(new WebChromeClient()
				{
					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result)
					{
						return super.onJsAlert(view, url, message, result);
					}
				});
				this.webView.setWebViewClient(new WebViewClient()
				{
					// Every navigation first copies the stored token into the WebView cookies for
					// the target URL. A handled "sjsh:" URL returns true so the WebView does not
					// load it. Any other URL, and any sjsh URL that no branch claims, falls
					// through to super at the end.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						synCookies(getActivity(), url);
						Log.d("WebLog", "url: " + url);
						if (url.startsWith("sjsh:"))
						{
							Uri uri = Uri.parse(url);

							// mid is kept so onHttpSuccess can tell the page which slot the
							// uploaded picture belongs to.
							if (url.startsWith("sjsh://upload"))
							{
								mid = uri.getQueryParameter("mid");
								new AlertDialog.Builder(getActivity())
										.setTitle("选择图片上传")
										.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												// Item 0 takes a photo (result code 11) and item 1
												// picks from the gallery (result code 12).
												switch (which)
												{
												case 0:
													letCamera();
													break;
												case 1:
													selectImage();
													break;
												}
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).show();
								return true;
							}

							if (url.startsWith("sjsh://orders"))
							{
								String order_id = uri.getQueryParameter("order_id");
								// A missing or empty order_id opens the order list; otherwise the
								// order detail opens, flagged as coming from the web.
								if (order_id == null || "".equals(order_id))
								{
									new OrderList().startFragment(getActivity(), R.id.fragment_content);
								}
								else
								{
									new OrderDetail().putParams("order_id", order_id).putParams("is_from_web", "1")
											.startFragment(getActivity(), R.id.fragment_content);
								}
								return true;
							}
							if (url.startsWith("sjsh://cart"))
							{
								new Cart().putParams("ARG_KEY_FROM", "1").startFragment(getActivity(), R.id.fragment_content);
								return true;
							}
							if (url.startsWith("sjsh://product"))
							{
								String id = uri.getQueryParameter("id");
								new GoodsDetail().putParams("product_id", id).startFragment(getActivity(), R.id.fragment_content);
								return true;
							}
							// From here the checks form one else-if chain. When indexBar is null,
							// the category URL skips every later branch and reaches super.
							if (url.startsWith("sjsh://category"))
							{
								String id = uri.getQueryParameter("id");

								if (indexBar != null)
								{
									indexBar.goodClick(id);
									return true;
								}

							}
							else if (url.startsWith("sjsh://service/?url="))
							{
								int index = url.indexOf("url=");

								String u = url.substring(index + "url=".length());

								Log.d("WebLog", "二级页面 url" + u);

								if ("home".equals(u))
								{
									// "home" is handled only when indexBar is set; otherwise the
									// URL reaches super.
									if (indexBar != null)
									{
										webView.loadUrl("http://www.mall.example/index.php?route=common/wap_index");
										return true;
									}
								}
								else
								{
									String t = uri.getQueryParameter("title");
									Bundle bundle = new Bundle();
									bundle.putString("url", u);
									bundle.putString("title", t);
									bundle.putBoolean("TOP", true);

									Web web = new Web();
									web.setArguments(bundle);
									web.startFragment(getActivity(), R.id.fragment_content);
									return true;
								}
							}
							else if (url.startsWith("sjsh://logout"))
							{
								// The flag makes the next onPageFinished skip re-saving the token.
								// Then the WebView cookies, the stored cookie, token and session
								// id, and HttpUtil's cookies are all cleared before the page after
								// "url=" loads.
								logout = true;
								int index = url.indexOf("url=");
								String u = url.substring(index + "url=".length());

								cookieManager.removeAllCookie();

								//注销清除token
								SharePrefsHelper.putString("COOKIE", null);
								SharePrefsHelper.putString("OpenID", null);
								SharePrefsHelper.putString("Token", null);

								HttpUtil.cleanCookie("http://www.mall.example/index.php");
								Log.d("WebLog", "注销跳转 url" + u);
								webView.loadUrl(u);
								return true;
							}
							else if (url.startsWith("sjsh://login"))
							{
								// "submit" names a page JavaScript function. After a successful
								// login it is called with HttpUtil's cookie string, but only if
								// Web.isFunctionName accepts the name.
								final String u = uri.getQueryParameter("submit");
								Login login = new Login();
								login.setmCustomAnims(R.anim.push_down_in, R.anim.push_up_out, R.anim.push_up_in, R.anim.push_down_out);
								login.setLoginSuccessOper(new Login.LoginSuccessOper()
								{

									@Override
									public void oper()
									{
										if (Web.isFunctionName(u))
											webView.loadUrl("javascript:" + u + "('" + HttpUtil.getCookie(getActivity(), "http://www.shop-server.example/index.php")
													+ "')");
									}
								});
								login.startFragment(getActivity(), R.id.fragment_content);
								return true;
							}
							else if (url.startsWith("sjsh://alipay"))
							{
								// Both callbacks decode the return URL and append "?" or "&"
								// depending on whether it already has a query. They then add code
								// (9000 on success, the library's code on failure) and the order
								// fields as received. For example, "r.php?a=1" becomes
								// "r.php?a=1&code=9000&order_id=…".
								final String order_id = uri.getQueryParameter("order_id");
								final String title = uri.getQueryParameter("title");
								final String desc = uri.getQueryParameter("desc");
								final String price = uri.getQueryParameter("price");
								final String return_url = uri.getQueryParameter("return");
								AlixDemo alixDemo = new AlixDemo();
								alixDemo.pay(order_id, title, desc, price, getActivity(), new AlixDemo.Callback()
								{
									@Override
									public void success()
									{
										String ru = URLDecoder.decode(return_url);
										if (ru.contains("?"))
											ru += "&";
										else
											ru += "?";

										ru += "code=9000";
										ru += "&order_id=" + order_id;
										ru += "&title=" + title;
										ru += "&desc=" + desc;
										ru += "&price=" + price;
										webView.loadUrl(ru);
									}

									@Override
									public void fail(String code)
									{
										String ru = URLDecoder.decode(return_url);
										if (ru.contains("?"))
											ru += "&";
										else
											ru += "?";

										ru += "code=" + code;
										ru += "&order_id=" + order_id;
										ru += "&title=" + title;
										ru += "&desc=" + desc;
										ru += "&price=" + price;

										webView.loadUrl(ru);
									}
								});
								return true;
							}
							else if (url.startsWith("sjsh://innerpage"))
							{
								// "true" restores the home header: shop title, scan icon and phone
								// button. Any other value shows the page title and a back icon and
								// hides the phone button, which switches saoClick into back mode.
								String ismain = uri.getQueryParameter("ismain");
								if (ismain.equals("true"))
								{
									isMain = true;
									title.setText("示例商城");

									sao.setBackgroundResource(R.drawable.index_saoyisao);
									dianhua.setVisibility(View.VISIBLE);
								}
								else
								{
									isMain = false;
									String t = uri.getQueryParameter("title");
									title.setText(t);
									sao.setBackgroundResource(R.drawable.back_left);
									dianhua.setVisibility(View.GONE);
								}
								return true;
							}
							else if (url.startsWith("sjsh://wx_login"))
							{
								// Any message delivered to this Handler runs loginSuccess and
								// closes the loading dialog; the message content is not inspected.
								showLoadingDialog();
								WeixinLogin.getInstance().login(IndexNew.this, new Handler()
								{
									public void handleMessage(android.os.Message msg)
									{
										super.handleMessage(msg);
										loginSuccess();
										dismissLoadingDialog();
									};
								});
								return true;
							}
							else if (url.startsWith("sjsh://phone"))
							{
								String phoneNum = url.substring("sjsh://phone".length());


								dianhuaClick(view, phoneNum);
								return true;
							}
							else
							{
								// Any other sjsh URL that carries an order_id opens that order;
								// without one it falls through to super.
								String order_id = uri.getQueryParameter("order_id");
								if (order_id == null || "".equals(order_id))
								{

								}
								else
								{
									new OrderDetail().putParams("order_id", order_id).putParams("is_from_web", "1")
											.startFragment(getActivity(), R.id.fragment_content);
									return true;
								}
							}
						}
						return super.shouldOverrideUrlLoading(view, url);

					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						// Hides the error panel on each new load. Any exception raised while
						// showing the dialog is ignored, so the load goes on.
						super.onPageStarted(view, url, favicon);
						netbad.setVisibility(View.GONE);
						try
						{
							if (isShow)
								showLoadingDialog();
						}
						catch (Exception e)
						{

						}

						// Only an exact match with the registration page URL marks the user as
						// logged in.
						if (url.equals("http://www.mall.example/index.php?route=moblie_new/login/indexreg"))
						{
							ConfigUtils.login();
						}

					}

					@Override
					public void onPageFinished(WebView view, String url)
					{
						// cookie处理
						CookieManager cookieManager = CookieManager.getInstance();
						String CookieStr = cookieManager.getCookie(url);
						SharePrefsHelper.putString("COOKIE", CookieStr);
						// 商户token处理
						String shareToken = SharePrefsHelper.getString("Token", null);
						String openId = SharePrefsHelper.getString("OpenID", null);
						if (TextUtils.isEmpty(shareToken) && logout == false)
						{
							saveSahreToken("Example_galdelix=");
						}
						if (TextUtils.isEmpty(openId) && logout == false)
						{
							saveSahreToken("PHPSESSID=");
						}

						HttpUtil.setCookie(getActivity(), url);

						logout = false;

						super.onPageFinished(view, url);
						try
						{
							dismissLoadingDialog();
						}
						catch (Exception e)
						{
						}
						// Ends the refresh animation started by autoRefresh or a pull.
						mPtrFrame.refreshComplete();
					}

					/**
					 * 支持 http发送错误
					 */
					@SuppressWarnings("deprecation")
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						// Shows the error panel and starts its frame animation; the cast requires
						// the netbad drawable to be an AnimationDrawable.
						super.onReceivedError(view, errorCode, description, failingUrl);

						netbad.setVisibility(View.VISIBLE);

						netbadimage.setImageResource(R.drawable.netbad);
						AnimationDrawable netbadanimationDrawable = (AnimationDrawable) netbadimage.getDrawable();
						netbadanimationDrawable.start();
					}
				});

				// 获取默认参数
				final String url = getArguments().getString(ARG_KEY_URL);
				if (url != null && !"".equals(url))
				{
					HttpUtil.setCookie(getActivity(), url);
					getArguments().putString(ARG_KEY_URL, null);
					webView.loadUrl(url);
				}
			}
			mPtrFrame.setLastUpdateTimeRelateObject(this);
			mPtrFrame.setPtrHandler(new PtrHandler()
			{
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
				{
					// A refresh may start only when the web view is scrolled to its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame)
				{
					updateData();
				}
			});

			// The pull needs 1.7 resistance and 1.2 times the header height to trigger. The
			// content closes in 200 ms and the header in 1000 ms.
			mPtrFrame.setResistance(1.7f);
			mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
			mPtrFrame.setDurationToClose(200);
			mPtrFrame.setDurationToCloseHeader(1000);

			// With false, the refresh fires on release rather than while pulling, and the header
			// stays visible until refreshComplete.
			mPtrFrame.setPullToRefresh(false);
			mPtrFrame.setKeepHeaderWhenRefresh(true);
			// Starts the first refresh 100 ms after setup. It runs onRefreshBegin and a reload,
			// and onPageFinished ends it.
			mPtrFrame.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					mPtrFrame.autoRefresh();
				}
			}, 100);
		}
	}

	@ViewInject(id = R.id.ptr_frame_layout)
	PtrClassicFrameLayout mPtrFrame;

	private void updateData()
	{
		webView.reload();
	}

	/**
	 * 返回事件，不拦截
	 */
	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public void onDestroyView()
	{
		// Clearing isShow stops later page starts from opening the loading dialog; a dialog left
		// open is closed, with failures ignored.
		super.onDestroyView();
		isShow = false;
		try
		{
			dismissLoadingDialog();
		}
		catch (Exception e)
		{
		}
	}

	@Click(id = R.id.sao)
	public void saoClick()
	{
		if (isMain) // 当前为首页时
		{
			// 点击扫一扫
			Intent intent = new Intent();
			intent.setClass(getActivity(), MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
		}
		else
		// 当前页面为其它页面时
		{
			if (webView != null && webView.canGoBack())
				webView.goBack();
		}
	}

	@Click(id = R.id.dianhua)
	public void dianhuaListener()
	{
		// Shows the call popup with the default service number.
		dianhuaClick(view, "400-000-0000");

	}

	/**
	 * Shows a bottom popup with the number and dims the window to 0.5 until the dismiss listener
	 * restores it to 1. Dialing first checks the CALL_PHONE permission: a denial shows a toast,
	 * otherwise ACTION_CALL starts with a "tel:" Uri.
	 */
	public void dianhuaClick(View parent, String phoneNum)
	{
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.account_dibblephone, null);
		final PopupWindow popupWindow = new PopupWindow(contentView);

		((TextView) contentView.findViewById(R.id.tv_num)).setText(phoneNum);

		contentView.findViewById(R.id.ll_dibble).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				if (getActivity().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(getActivity(), "通话权限被拒绝", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
					getActivity().startActivity(intent);
				}
			}
		});

		contentView.findViewById(R.id.merchants_cancel).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		setBackgroundAlpha(0.5f);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.take_photo_anim);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				setBackgroundAlpha(1f);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Bundle bundle = data.getExtras();
				String url = bundle.getString("result");
				if (url != null && !"".equals(url))
				{
					try
					{
						String product_id = Uri.parse(url).getQueryParameter("product_id");
						if (product_id != null && !"".equals(product_id))
						{
							new GoodsDetail().putParams("product_id", product_id).startFragment(getActivity(), R.id.fragment_content);
						}
						else if (url.startsWith("http://"))
						{
							Bundle b = new Bundle();
							b.putString("url", url);
							Web web = new Web();
							web.setArguments(b);
							web.startFragment(getActivity(), R.id.fragment_content);
						}
						else
						{
							Toast.makeText(getActivity(), "扫描错误", Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
						Toast.makeText(getActivity(), "扫描错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else if (requestCode == FILECHOOSER_RESULTCODE) // 选取图片
		{
			if (null == mUploadMessage)
				return;
			// A cancelled pick or missing data sends null. The callback is then cleared so it is
			// answered once.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		else if (requestCode == 11) // 拍照
		{
			// The camera result is judged by the file, not by resultCode: an empty or missing file
			// means no photo, so nothing is uploaded.
			if (file != null && file.length() > 0)
			{
				setImage();
			}
		}
		else if (requestCode == 12) // 选取图片
		{
			if (data == null || data.getData() == null)
				return;
			Uri bitmapUri = data.getData();
			try
			{
				// Copies the chosen content into a new local file in 1024-byte chunks, so setImage
				// can read it as a File.
				file = getFile();
				OutputStream os = new FileOutputStream(file);
				InputStream is = getActivity().getContentResolver().openInputStream(bitmapUri);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
				}
				is.close();
				os.close();
				setImage();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void letCamera()
	{
		// The target file is fixed before launch, so the result handler for code 11 knows where
		// the photo was written.
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		file = getFile();
		Uri uri = Uri.fromFile(file);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, 11);
	}

	public void selectImage()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 12);
	}
	private File file = null;
	private String mid = "";

	/**
	 * Creates the hidden image folder on external storage if it is missing. The file is named from
	 * the current time to the second, plus ".jpg".
	 */
	private File getFile()
	{
		String strImgPath = Environment.getExternalStorageDirectory().toString() + "/.sjsh/image/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists())
		{
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		String s = strImgPath + fileName;
		return out;
	}

	/**
	 * Loads the image limited to width 296, then crops a centered square. For example, 296x200
	 * gives w=200, x=48, y=0. The crop is saved as JPEG at quality 90 to a new file and uploaded
	 * as the "upfile" part, with this fragment as the callback.
	 */
	private void setImage()
	{
		Bitmap bitmap = BitmapUtil.getLocalBitmapLimitWidth(this.file, 296);

		int x = 0;
		int y = 0;
		int w;
		if (bitmap.getWidth() > bitmap.getHeight())
		{
			w = bitmap.getHeight();
			x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
		}
		else
		{
			w = bitmap.getWidth();
			y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
		}

		bitmap = BitmapUtil.cutBitmap(bitmap, w, w, x, y, 148);

		File file = getFile();
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

			List<UploadBean> uploadBeanList = new ArrayList<UploadBean>();
			uploadBeanList.add(new UploadBean(file.getAbsolutePath(), "upfile", "upfile", "image/jpeg"));

			showLoadingDialog();
			GrapeHttp.getInstance().upload("http://www.mall.example/index.php?route=mobile/home/addphoto", uploadBeanList, null, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpSuccess(Response response)
	{
		super.onHttpSuccess(response);
		Status model = response.getModel(Status.class);
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		if (model.getCode() == 200)
		{
			webView.loadUrl("javascript:showpic('" + mid + "', '" + model.getUrl() + "')");
		}
	}

	private void loginSuccess()
	{
		// Marks the user as logged in, reloads the stored login fields and URL-encodes the
		// nickname. It then loads the login callback page in the web view so the server session is
		// set up.
		ConfigUtils.login();
		Log.d("WebLog", "login ok");
		unionid = ConfigUtils.getString(getActivity(), "unionid");
		openid = ConfigUtils.getString(getActivity(), "openid");
		nickname = ConfigUtils.getString(getActivity(), "nickname");

		String url = "http://www.mall.example/index.php?route=moblie_new/login/wxcallback&unionid=" + unionid + "&openid=" + openid + "&nickname=" + URLEncoder.encode(nickname);

		// 向服务器发送接口拿到用户信息
		HttpUtil.setCookie(getActivity(), url);
		webView.loadUrl(url);

	}

	/**
	 * Set in onActivityCreated; the logout branch uses it to remove all cookies.
	 */
	private CookieManager cookieManager;

	public void setLoginSuccessOper(Login.LoginSuccessOper loginSuccessOper)
	{
		this.loginSuccessOper = loginSuccessOper;
	}

	public void setBackgroundAlpha(float bgAlpha)
	{
		// Changes the alpha of the whole activity window; used to dim the screen behind the popup.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * 设置sharepreferances里面的cookie值
	 */
	public static void synCookies(Context context, String url)
	{
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String shareToken = SharePrefsHelper.getString("Token", null); // 商户token
		String openID = SharePrefsHelper.getString("OpenID", null); // 会话ID

		if (shareToken != null)
		{
			cookieManager.removeSessionCookie();// 移除
			cookieManager.setCookie(url, "Example_galdelix=" + shareToken);
			cookieManager.setCookie(url, "PHPSESSID=" + openID);
		}

		CookieSyncManager.getInstance().sync();
	}

	/** 存储cookie内商户token */
	private void saveSahreToken(String tag)
	{
		String msg = SharePrefsHelper.getString("COOKIE", ""); // 从分享首选项 获取 cookie
		String msgId = null;//从Cookie所有信息中分离出自己想要的信息，即商户token和当前时间 
		String[] split = msg.split(";");
		for (int i = 0; i < split.length; i++)
		{
			if (split[i].contains(tag))
			{
				msgId = split[i].trim().substring(tag.length());
			}
		}
		if (msgId != null)
		{
			if (tag.equals("Example_galdelix="))
			{
				SharePrefsHelper.putString("Token", msgId);
			}
			else if (tag.equals("PHPSESSID="))
			{
				SharePrefsHelper.putString("OpenID", msgId);
			}
			else
			{
				Log.d(TAG, "----cookie保存错误！");
			}

			map_value.put(tag, msgId + ";currentTime:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())); // 每次Token发生更改时间戳 
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Sends the collected cookie values to the analytics agent under TAG on every resume.
		MobclickAgent.onEventValue(getActivity(), TAG, map_value, 147);
	}

}
