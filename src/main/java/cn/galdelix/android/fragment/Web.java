/*
 * Hosts a WebView whose pages call native features through "sjsh:" links caught in
 * shouldOverrideUrlLoading: phone calls, photo upload, opening order, cart, product and login
 * screens, and three payment flows. Results come back later, through handler, payment callbacks or
 * onActivityResult. Each is turned into a return URL with result query parameters and loaded into
 * the same WebView. The fields set when a link is caught (mid, file, weixinReturnUrl and its four
 * companions, unionParams and unionReturn) are read by those later callbacks, so the link must be
 * handled before its result arrives. Cookies are kept in step both ways: synCookies writes the
 * stored Token and OpenID into CookieManager before navigations, and onPageFinished copies page
 * cookies back into preferences.
 */
package cn.galdelix.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.third.WeixinLogin;
import cn.galdelix.android.unionpay.UnionPay;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.utils.ConfigUtils;
import cn.galdelix.android.utils.NetworkUtil;
import cn.galdelix.android.utils.SharePrefsHelper;
import cn.galdelix.android.wxpay.Pay;

import com.alipay.android.appDemo4.AlixDemo;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpUtil;
import org.seldario.http.Response;
import org.seldario.http.UploadBean;
import org.seldario.image.BitmapUtil;

/**
 * Fragment whose layout and annotated views are bound through ViewInject; the URL, title and
 * header flag come from its arguments Bundle, read once in onActivityCreated.
 */
@ViewInject(id = R.layout.web)
public class Web extends BaseFragment {

    private final String TAG = "Web";
    /**
     * Points at the Web instance whose onActivityCreated ran last, so opening a second Web
     * replaces it; getInstance returns null until one has run.
     */
    public static Web web;

    @ViewInject(id = R.id.webview)
    private WebView webView;
    /**
     * bgLayout and phoneLayout are always hidden together, with a fade and a slide-down, by the
     * three phone handlers further down.
     */
    @ViewInject(id = R.id.bg_layout)
    private LinearLayout bgLayout;
    @ViewInject(id = R.id.dianhua)
    private LinearLayout dianhua;
    @ViewInject(id = R.id.phone_layout)
    private LinearLayout phoneLayout;
    /**
     * Header bar; onActivityCreated shows or hides it from the isShowTop argument, and
     * onPageFinished hides it again for four specific page endings.
     */
    @ViewInject(id = R.id.top)
    private LinearLayout top;

    @ViewInject(id = R.id.titleImage)
    private ImageView titleImage;
    @ViewInject(id = R.id.titleText)
    private TextView titleText;

    private View view;
    public static final String ARG_KEY_URL = "url";
    public static final String ARG_KEY_TITLE = "title";
    /**
     * Despite its name this is a Bundle key for a boolean argument; when the key is absent
     * getBoolean yields false and the header stays hidden.
     */
    public static final String isShowTop = "TOP";
    /**
     * Created lazily and reused, so every "home" service link shows the same IndexNew instance
     * with its arguments replaced.
     */
    private IndexNew indexNew;

    private String weixinReturnUrl;

    //微信支付
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Decoding happens before the separator check, so a "?" that arrived percent-encoded
            // still counts as an existing query.
            String ru = URLDecoder.decode(weixinReturnUrl);
            if (ru.contains("?")) {
                ru += "&";
            } else {
                ru += "?";
            }
            ru += "code=" + msg.what;
            ru += "&traceId=" + traceId;
            ru += "&body=" + body;
            ru += "&total_fee=" + total_fee;
            ru += "&outTradNo=" + outTradNo;
            webView.loadUrl(ru);
        }
    };
    /**
     * These four are set together by the wxpay branch and appended by handler as raw text.
     */
    private String outTradNo;
    private String body;
    private String total_fee;
    private String traceId;

    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Gates the loading dialog in onPageStarted; it becomes false in onDestroyView so page loads
     * that start after the view is gone open no dialog.
     */
    private boolean isShow = true;

    /**
     * The back button first steps back through WebView history; the fragment is closed only when
     * onBack reports that there was nothing to go back to.
     */
    @Click(id=R.id.back)
    public void backClick() {
        if (! (onBack())) {
            finish();
        }
    }

    /**
     * Configures the WebView and installs both clients before loading anything, so the first page
     * already runs through the cookie and loading-dialog hooks; then it uses up the URL argument
     * and applies the title and header settings.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view = View.inflate(getActivity(),R.layout.web, null);
        // Static reference kept for getInstance.
        web = this;
        isShow = true;
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//编码
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.getSettings().setJavaScriptEnabled(true);//让webview支持JavaScript动作
        webView.getSettings().setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true); // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。

        // The NO_CACHE mode set above is always replaced here: online pages use the normal cache
        // rules, offline pages fall back to whatever is cached.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {	// 判断网络状态
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportMultipleWindows(true);

        //开启本地DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        //开启本地缓存
        webView.getSettings().setAppCacheEnabled(true);
        //设置本地DOM路径
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
                + "APP_CACHE_GALDELIX";
        //设置数据库缓存路径
        webView.getSettings().setDatabasePath(cacheDirPath);
        //设置Application Caches缓存目录
        webView.getSettings().setAppCachePath(cacheDirPath);

        // Alerts are passed to the default handling unchanged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Runs before the scheme check, so intercepted sjsh links also refresh the cookie
                // store.
                synCookies(getActivity(), url);
                if (url.startsWith("sjsh:")) {	// 判断协议头是否以 sjsh: 开头
                    Uri uri =  Uri.parse(url);
                    if (url.startsWith("sjsh://phone")) {
                        String phoneNum = url.substring("sjsh://phone".length());
                        // Uses the two-argument overload, with the WebView as the popup anchor.
                        dianhuaClick(view,phoneNum);
                        return true;
                    } else if (url.startsWith("sjsh://upload")) {
                        // Saved so onHttpSuccess can pass it to the page's showpic once the upload
                        // finishes.
                        mid = uri.getQueryParameter("mid");
                        // Item 0 starts the camera and item 1 the gallery; their results arrive in
                        // onActivityResult under request codes 1 and 2.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("选择图片上传")
                                .setItems(new String[]{"拍照","从相册选择"},new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                letCamera();
                                                break;

                                            case 1:
                                                selectImage();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return true;

                    } else if ((url.startsWith("sjsh://orders"))) {
                        // With order_id missing or empty the order list opens; otherwise the
                        // detail opens, flagged with is_from_web "1".
                        String order_id = uri.getQueryParameter("order_id");
                        if (order_id == null || "".equals(order_id)) {
                            new OrderList().startFragment(getActivity(), R.id.fragment_content);

                        } else {
                            new OrderDetail()
                                    .putParams("order_id", order_id)
                                    .putParams("is_from_web","1")
                                    .startFragment(getActivity(), R.id.fragment_content);
                        }
                        return true;
                    } else if ((url.startsWith("sjsh://cart"))) {  //查看购物车
                        new Cart().putParams("ARG_KEY_FROM","1")
                                .startFragment(getActivity(), R.id.fragment_content);
                        return true;
                    } else if ((url.startsWith("sjsh://product"))) { // 查看商品详情
                        // The id is forwarded as is, so a link without it passes null to
                        // GoodsDetail.
                        String id = uri.getQueryParameter("id");
                        new GoodsDetail().putParams("product_id", id).startFragment(getActivity(), R.id.fragment_content);
                        return true;
                    } else if ((url.startsWith("sjsh://service/?url="))) {

                        int index = url.indexOf("url=");
                        String u = url.substring(index + 4);
                        Log.d("Goower", "二级页面 url" + u);
                        // "home" reopens the shared IndexNew at the fixed home page without
                        // animation; any other value opens a new Web with the header shown.
                        if ("home".equals(u)) {
                            if (indexNew == null) {
                                indexNew = new IndexNew();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("url", "http://www.galdelix.cn/index.php?route=common/wap_index");
                            indexNew.setArguments(bundle);
                            indexNew.startFragmentWithoutAnim(getActivity(), R.id.fragment_content);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(Web.ARG_KEY_URL, u);
                            bundle.putString(Web.ARG_KEY_TITLE, uri.getQueryParameter("title"));
                            bundle.putBoolean(Web.isShowTop, true);
                            Web web = new Web();
                            web.setArguments(bundle);
                            web.startFragment(getActivity(), R.id.fragment_content);
                        }

                        return true;
                    } else if (url.startsWith("sjsh://service")) {
                        // Same extraction as the previous branch, but the new Web gets no
                        // isShowTop flag, so its header starts hidden.
                        int index = url.indexOf("url=");
                        String u = url.substring(index + 4);
                        Log.d("Goower", "二级页面 url" + u);
                        // Here "home" is not handled and the link falls through to the default
                        // loading at the end.
                        if (!"home".equals(u)) {
                            String t = uri.getQueryParameter("title");
                            Bundle bundle = new Bundle();
                            bundle.putString(Web.ARG_KEY_URL, u);
                            bundle.putString(Web.ARG_KEY_TITLE, t);
                            Web web = new Web();
                            web.setArguments(bundle);
                            web.startFragment(getActivity(), R.id.fragment_content);

                            return true;
                        }
                    } else if (url.startsWith("sjsh://login")) {
                        // "submit" names a page function to call after a successful login, with
                        // the shop-server cookie string as its single argument.
                        final String u = uri.getQueryParameter("submit");
                        Login login = new Login();
                        login.setmCustomAnims(R.anim.push_down_in, R.anim.push_up_out, R.anim.push_up_in, R.anim.push_down_out);
                        login.setLoginSuccessOper(new Login.LoginSuccessOper() {
                            @Override
                            public void oper() {
                                // Only values matching the dotted-identifier pattern become a
                                // javascript: call; anything else means nothing runs after login.
                                if (isFunctionName(u)) {
                                    webView.loadUrl("javascript:" + u + "('" + HttpUtil.getCookie(getActivity(), "http://www.shop-server.example/index.php") + "')");
                                }
                            }
                        });
                        login.startFragment(getActivity(), R.id.fragment_content);

                        return true;
                    } else if (url.startsWith("sjsh://alipay")) {
                        // Captured as finals so both payment callbacks can echo them back on the
                        // return URL.
                        final String order_id = uri.getQueryParameter("order_id");
                        final String title = uri.getQueryParameter("title");
                        final String desc = uri.getQueryParameter("desc");
                        final String price = uri.getQueryParameter("price");
                        final String return_url = uri.getQueryParameter("return");


                        // Success always reports code 9000 and failure reports the code it
                        // receives. Example: return "r" with order_id 5 on success loads
                        // "r?code=9000&order_id=5&title=…&desc=…&price=…".
                        AlixDemo alixDemo = new AlixDemo();
                        alixDemo.pay(order_id, title, desc, price, getActivity()
                                , new AlixDemo.Callback() {
                                    @Override
                                    public void success() {
                                        String ru = URLDecoder.decode(return_url);
                                        if (ru.contains("?")) {
                                            ru += "&";
                                        } else {
                                            ru += "?";
                                        }
                                        ru += "code=9000";
                                        ru += "&order_id=" + order_id;
                                        ru += "&title=" + title;
                                        ru += "&desc=" + desc;
                                        ru += "&price=" + price;
                                        webView.loadUrl(ru);
                                    }

                                    @Override
                                    public void fail(String code) {
                                        String ru = URLDecoder.decode(return_url);
                                        if (ru.contains("?")) {
                                            ru += "&";
                                        } else {
                                            ru += "?";
                                        }
                                        ru += "code=" + code;
                                        ru += "&order_id=" + order_id;
                                        ru += "&title=" + title;
                                        ru += "&desc=" + desc;
                                        ru += "&price=" + price;
                                        webView.loadUrl(ru);
                                    }
                                });
                        return true;
                    } else if (url.startsWith("sjsh://wxpay")) {
                        // Only the request parameters go to Pay; the return URL and four order
                        // fields are stored in fields so handler can rebuild the return URL when a
                        // result message reaches it.
                        Log.d("Goower", "wxpay!!!!!!!!!!!!!!!!!!!!!!!!" + url);
                        final String prepay_id = uri.getQueryParameter("prepay_id");
                        final String paySign = uri.getQueryParameter("paySign");
                        final String nonceStr = uri.getQueryParameter("nonceStr");
                        final String timeStamp = uri.getQueryParameter("timeStamp");
                        final String appId = uri.getQueryParameter("appId");
                        final String signType = uri.getQueryParameter("signType");
                        weixinReturnUrl = uri.getQueryParameter("return");
                        traceId = uri.getQueryParameter("traceId");
                        body = uri.getQueryParameter("body");
                        total_fee = uri.getQueryParameter("total_fee");
                        outTradNo = uri.getQueryParameter("outTradNo");
                        // Partner id and package value are fixed in code, not read from the link.
                        String partnerId = "YOUR_WXPAY_PARTNER_ID";
                        String packageValue = "Sign=WXPay";
                        Pay p = new Pay(getActivity());
                        p.sendPayReq(appId, partnerId, prepay_id, nonceStr, timeStamp, packageValue,
                                paySign);

                        return true;
                    } else if (url.startsWith("sjsh://wx_login")) {
                        // The dialog stays up until a message reaches this handler; any message is
                        // treated as success, leading to loginSuccess and then dismissal.
                        showLoadingDialog();
                        WeixinLogin.getInstance().login(Web.this, new Handler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);
                                loginSuccess();
                                dismissLoadingDialog();
                            }
                        });

                        return true;
                    } else if (url.startsWith("sjsh://unionpay")) {

                        // A fresh map keeps every query parameter except "return", including "tn",
                        // so all of them are echoed back on the result URL; the result itself
                        // arrives in the last branch of onActivityResult.
                        unionParams = new HashMap<String, String>();
                        unionReturn = URLDecoder.decode(uri.getQueryParameter("return"));
                        Set<String> paramNameSet = uri.getQueryParameterNames();
                        Iterator paramNameIt = paramNameSet.iterator();
                        while (paramNameIt.hasNext()) {
                            String key = paramNameIt.next().toString();
                            if ("return".equals(key)) {
                                continue;
                            }
                            unionParams.put(key, uri.getQueryParameter(key));
                        }
                        new UnionPay().pay(uri.getQueryParameter("tn"));
                        return true;
                    } else {
                        // Any other sjsh link that carries an order_id opens that order's detail.
                        String order_id = uri.getQueryParameter("order_id");
                        if (order_id == null || "".equals(order_id)) {

                        } else {
                            new OrderDetail()
                                    .putParams("order_id",order_id)
                                    .putParams("is_from_web","1")
                                    .startFragment(getActivity(), R.id.fragment_content);

                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The dialog opens only while isShow is true; exceptions are swallowed, for instance
            // when the fragment is no longer attached.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    if (isShow) {
                        showLoadingDialog();
                    }
                } catch (Exception e) {

                }
            }

            // The page's cookie string must be stored under "COOKIE" before saveSahreToken runs,
            // because that method reads it back from preferences. Token and OpenID are filled from
            // it only when they are still empty, and once set they are never overwritten here. The
            // header hidden for the four listed endings is not shown again by any later page.
            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(url);
                SharePrefsHelper.putString("COOKIE", CookieStr);
                String shareToken = SharePrefsHelper.getString("Token", null);
                String openID = SharePrefsHelper.getString("OpenID", null);

                // Pulls the token cookie's value into the "Token" preference on the first page
                // that carries it.
                if (TextUtils.isEmpty(shareToken)) {
                    saveSahreToken("Example_galdelix=");
                }

                // The PHPSESSID value becomes the "OpenID" preference, which synCookies later
                // writes back as PHPSESSID.
                if (TextUtils.isEmpty(openID)) {
                    saveSahreToken("PHPSESSID=");
                }

                HttpUtil.setCookie(getActivity(), url);

                super.onPageFinished(view, url);
                try {
                    dismissLoadingDialog();
                } catch (Exception e) {

                }
                if (url.endsWith("common/wap_index")
                        | url.endsWith("moblie_new/product_list")
                        | url.endsWith("moblie_new/index/service")|url.endsWith("moblie_new/customer/index")) {
                    top.setVisibility(View.GONE);
                }
            }

            // Errors get only the default handling; the loading dialog is dismissed by
            // onPageFinished.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        //设置默认打开url
        String url = getArguments().getString(ARG_KEY_URL);
        // The argument is cleared after use, so if onActivityCreated runs again with the same
        // Bundle the page is not reloaded from the start.
        if (url != null && !"".equals(url)) {
            // Both cookie stores are prepared before the first load.
            HttpUtil.setCookie(getActivity(),url);
            synCookies(getActivity(), url);
            getArguments().putString(ARG_KEY_URL, null);
            webView.loadUrl(url);
        }

        //设置默认使用标题
        String title = getArguments().getString(ARG_KEY_TITLE);
        // A missing flag reads as false, which hides the header below.
        boolean showTop = getArguments().getBoolean(isShowTop);
        // A title replaces the title image with text and also shows the dianhua view, which leads
        // to the order list.
        if (title != null && !"".equals(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
            dianhua.setVisibility(View.VISIBLE);
        }

        if(showTop){
            top.setVisibility(View.VISIBLE);
        } else{
            top.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when it moved back one page; a null WebView or empty history returns false
     * so the caller can close the fragment.
     */
    @Override
    public boolean onBack() {
        boolean ret = false;
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            ret = true;
        }
        return ret;

    }

    /**
     * isShow is cleared before the dismissal so that a page starting late cannot reopen the
     * dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShow = false;
        try {
            dismissLoadingDialog();
        } catch (Exception e) {
        }

    }


    /**
     * 电话号码点击
     */
    @Click(id = R.id.phone_cancel)
    public void phoneCancelClick() {
        // The cancel button and a tap on the panel itself both close the call panel the same way.
        bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    @Click(id = R.id.phone_layout)
    public void phoneLayoutClick() {
        bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    /**
     * Dials the fixed number directly with ACTION_CALL, without the permission check used in the
     * popup version, then closes the panel.
     */
    @Click(id = R.id.ll_dibble)
    public void phoneClick() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
        //直接拨打电话
        getActivity().startActivity(intent);
        bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    /**
     * The dianhua view opens the order list through goUrl rather than a call panel.
     */
    @Click(id = R.id.dianhua)
    public void dianhuaClick() {
        goUrl();
    }

    /**
     * Shared target for camera output and gallery copies, read by setImage; each getFile call
     * produces a new timestamped path.
     */
    private File file = null;
    /**
     * The camera writes the full picture to file through EXTRA_OUTPUT. A cancelled capture leaves
     * it empty, which onActivityResult detects with the length check.
     */
    public void letCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = getFile();
        Uri uri = Uri.fromFile(file);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(imageCaptureIntent, 1);
    }

    /**
     * Any image content is accepted; onActivityResult copies it into a local file under request
     * code 2.
     */
    public void selectImage() {
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/*");
        startActivityForResult(getImage, 2);
    }


    /**
     * Empty until an upload link supplies a value, which is then passed to showpic.
     */
    private String mid = "";

    /**
     * Creates the folder under external storage when missing and returns a file named by the
     * current second, e.g. "20240101120000.jpg". Two calls in the same second return the same
     * path.
     */
    private File getFile() {
        String strImgPath = Environment.getExternalStorageDirectory()
                .toString() + "/.sjsh/image/";
        String strPhotoName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".jpg";
        File out = new File(strImgPath);
        if (!out.exists()) {
            out.mkdirs();
        }
        out = new File(strImgPath,strPhotoName);
        String fileName = strImgPath + strPhotoName;
        return out;
    }

    /**
     * Loads the photo limited to 296 px wide and cuts a centred square. Example: 296×200 gives
     * side 200 with x offset (296−200)/2 = 48 and y 0. The square is saved as JPEG at quality 90
     * into a new file and uploaded as "upfile"; this fragment is the listener.
     */
    private void setImage() {
        Bitmap bm = BitmapUtil.getLocalBitmapLimitWidth(file, 296);
        int w;
        int x = 0;
        int y = 0;
        if (bm.getWidth() > bm.getHeight()) {
            w = bm.getHeight();
            x = (bm.getWidth() - bm.getHeight()) / 2;
        } else {
            w = bm.getWidth();
            y = (bm.getHeight() - bm.getWidth()) / 2;
        }
        // The source bitmap is already decoded, so the getFile below may safely reuse the same
        // path within one second.
        bm = BitmapUtil.cutBitmap(bm, w, w, x, y, 148);
        File f = getFile();
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            List<UploadBean> uploadBeanList = new ArrayList<UploadBean>();
            uploadBeanList.add(new UploadBean(f.getAbsolutePath(), "upfile",
                    "upfile", "image/jpeg"));
            // The loading dialog shown here is not dismissed anywhere in this class.
            showLoadingDialog();
            GrapeHttp.getInstance().upload("http://www.galdelix.cn/index.php?route=mobile/home/addphoto",
                    uploadBeanList, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the camera, 2 the gallery, and any other code is read as a UnionPay
     * result. resultCode is never checked, so a cancelled camera is caught only by the empty-file
     * test.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (file != null && file.length() > 0) {
                setImage();
            }
        } else if (requestCode == 2) {
            if (data != null) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    try {
                        file = getFile();
                        // Both streams are closed before setImage runs, so the copy is complete on
                        // disk when it is decoded.
                        try (OutputStream os = new FileOutputStream(file);
                                InputStream is = getActivity().getContentResolver()
                                .openInputStream(uri)) {
                            byte buffer[] = new byte[1024];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        }
                        setImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // pay_result maps to codes success 0, fail 1, cancel 2; an unknown value keeps 0.
            // Example: unionReturn "r?a=1", "cancel", map {tn=T} loads "r?a=1&code=2&tn=T". Extra
            // parameters follow HashMap order, not their order in the link.
            if (data != null) {
                String str = data.getExtras().getString("pay_result");
                int code = 0;
                if (str.equalsIgnoreCase("success")) {
                    code = 0;
                } else if (str.equalsIgnoreCase("fail")) {
                    code = 1;
                } else if (str.equalsIgnoreCase("cancel")) {
                    code = 2;
                }

                String ru = unionReturn;
                if (ru.contains("?")) {
                    ru += "&";
                } else {
                    ru += "?";
                }
                ru += "code=" + code;
                for (String key : unionParams.keySet()) {
                    ru += "&" + key + "=" + unionParams.get(key);
                }
                webView.loadUrl(ru);
            }
        }
    }

    /**
     * The server message is always shown in a toast; only code 200 hands the element id and the
     * returned image URL to the page's showpic.
     */
    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        Status status = response.getModel(Status.class);
        Toast.makeText(getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
        if (status.getCode() == 200) {
            webView.loadUrl("javascript:showpic('" + mid + "', '" + status.getUrl() + "')");
        }
    }

    public static  Web getInstance(){

        return web;
    }

    /**
     * Accepts one identifier or dotted identifiers such as "done" or "app.cb_1"; "a()", "x;y", an
     * empty string and null are rejected.
     */
    static boolean isFunctionName(String name) {
        return name != null
                && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }
    /**
     * History is cleared once before the load and again 1000 ms later on the view's queue, after
     * the new page has had time to become the current entry, so back then leaves the fragment
     * instead of returning to earlier pages.
     */
    public void goUrl(){ //去订单列表
        webView.clearHistory();
        String url = "http://www.galdelix.cn/index.php?route=moblie_new/customer/orderlist";
        synCookies(getActivity(), url);
        webView.loadUrl(url);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        },1000);
    }
    //微信登录成功
    private void loginSuccess(){
        // Marks the session as logged in, then loads the login callback with the three values
        // stored in ConfigUtils; only the nickname is URL-encoded.
        ConfigUtils.login();
        Log.d("Goower", "login ok");
        String unionid = ConfigUtils.getString(getActivity(), "unionid");
        String openid = ConfigUtils.getString(getActivity(), "openid");
        String nickname = ConfigUtils.getString(getActivity(), "nickname");
        webView.loadUrl("http://www.galdelix.cn/index.php?route=moblie_new/login/wxcallback" + "&unionid=" + unionid + "&openid=" + openid + "&nickname=" + URLEncoder.encode(nickname));
    }

    /**
     * Shows the number in a bottom popup and dims the whole window to 0.5 until it is dismissed.
     * The call button closes the popup first, then dials only if CALL_PHONE is granted and
     * otherwise shows a toast.
     */
    public void dianhuaClick( View parent,final String phoneNum) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.account_dibblephone, null);
            final PopupWindow popupWindow = new PopupWindow(contentView);
            TextView tv_num = (TextView) contentView.findViewById(R.id.tv_num);
            tv_num.setText(phoneNum) ;
                contentView.findViewById(R.id.ll_dibble).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                popupWindow.dismiss();
                            if (getActivity().checkCallingOrSelfPermission("android.permission.CALL_PHONE")
                                    != PackageManager.PERMISSION_GRANTED  ) {
                               Toast.makeText(getActivity(),"通话权限被拒绝",Toast.LENGTH_SHORT).show();
                            }else{

                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                getActivity().startActivity(intent);
                            }

                        }
                    });
                contentView.findViewById(R.id.merchants_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                    });
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            setBackgroundAlpha(0.5f);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.take_photo_anim);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                         // Every way of dismissing the popup ends here, so the window's full
                         // opacity is always restored.
                         setBackgroundAlpha(1.0f);

                        }
                });
        }

    /**
     * Sets the whole activity window's alpha, so values below 1.0 fade everything behind the
     * popup.
     */
    public void setBackgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha; //0.0-1.0
            getActivity().getWindow().setAttributes(lp);

        }
    /**
     * Does nothing to cookies until a Token is stored; after that every call clears all session
     * cookies and sets the token and PHPSESSID cookies for the given URL, so each navigation
     * carries the stored login.
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String shareToken = SharePrefsHelper.getString("Token", null);
        String openID = SharePrefsHelper.getString("OpenID", null);

        if (shareToken != null) {
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, "Example_galdelix=" + shareToken);
            cookieManager.setCookie(url, "PHPSESSID=" + openID);
        }

        CookieSyncManager.getInstance().sync();
    }
    /**
     * Splits the stored cookie string on ";" and takes the value of each segment containing tag,
     * the last match winning. Example: "a=1; PHPSESSID=xyz" with "PHPSESSID=" trims to
     * "PHPSESSID=xyz" and keeps "xyz". An empty string matches nothing and saves nothing.
     */
    private void saveSahreToken(String tag) {
        String msg = SharePrefsHelper.getString("COOKIE", "");
        String msgId = null;
        String[] split = msg.split(";");

        for (int i = 0; i < split.length; i++) {
            if (split[i].contains(tag)) {
                msgId = split[i].trim().substring(tag.length());
            }
        }

        if (msgId != null) {
            if (tag.equals("Example_galdelix=")) {
                SharePrefsHelper.putString("Token", msgId);
            } else if (tag.equals("PHPSESSID=")){
                SharePrefsHelper.putString("OpenID", msgId);
            } else {
                Log.d("Web", "----cookie保存错误！");
            }
        }
    }


    /**
     * Filled by the unionpay branch and read when its result reaches onActivityResult.
     */
    private Map<String, String> unionParams;
    private String unionReturn;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy; the WebView cannot be used after this point.
        webView.removeAllViews();
        webView.destroy();
    }
}
