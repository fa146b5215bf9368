/*
 * Runs GET, POST and upload requests, each on a new thread, and returns a request id at once. Each
 * HttpThread calls HttpUtil and may save a non-empty body in GrapeDB, keyed by the MD5 of a URL
 * built from sorted parameters. When the body is empty or the call throws, it falls back to that
 * saved body instead. The outcome is wrapped in a Response and sent to the handler, which calls
 * the callback on the handler's thread. The instance is a lazy singleton, and its Handler is built
 * when the instance is built, so the first getInstance call must come from a thread with a Looper.
 */
package org.seldario.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.seldario.code.EncryptUtil;
import org.seldario.db.GrapeDB;

public class GrapeHttp {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GrapeHttp grapeHttp = null;
    /**
     * Shared by all requests and only changed inside the synchronized getRequestId, so concurrent
     * calls get distinct ids. The first id is 1, and like any int it wraps after
     * Integer.MAX_VALUE.
     */
    private static int requestId = 0;
    /**
     * When true, run logs the cache URL and the raw body through Log.e.
     */
    public static boolean isDebug = false;

    /**
     * Synchronized so that two threads cannot each create an instance, and with it a second
     * Handler.
     */
    public static synchronized GrapeHttp getInstance(){
        if(grapeHttp == null){
            grapeHttp = new GrapeHttp();
        }
        return  grapeHttp;
    }

    private GrapeHttp(){
    }



    private static synchronized int getRequestId(){
        requestId++;
        return requestId;
    }

    private enum HttpMethod{
        POST,GET,UPLOAD;
    }
    
    public <T>int get(String url){
        return get(url,null);
    }
    
    public <T>int get(String url,Map<String,String> params){
        return get(url,params,null);
    }
    
    public <T>int get(String url,Map<String,String> params,HttpCallback callback){
        return get(url, params, callback, null);
    }

    /**
     * The id is returned before the request finishes, and the callback gets the same id inside its
     * Response. GET passes no list params, so its cache key comes from params alone.
     */
    public <T>int get(String url,Map<String,String> params,HttpCallback callback,HttpCacheConfig httpCacheConfig){
        int requestId = getRequestId();
        HttpThread<T> httpThread = new HttpThread<T>(url, params, null, requestId, callback, HttpMethod.GET, httpCacheConfig);
        httpThread.start();
        return requestId;
    }
    
    public <T>int post(String url){
        return post(url,null);
    }
    
    public <T>int post(String url,Map<String,String> params){
        return post(url,params,null);
    }

    public <T>int post(String url,Map<String,String> params,HttpCallback callback){
        return post(url, params, callback, null);
    }

    public <T>int post(String url,Map<String,String> params,Map<String,List<String>> listParams,HttpCallback callback){
        return post(url,params,listParams,callback,null);
    }

    public <T>int post(String url,Map<String,String> params,HttpCallback callback, HttpCacheConfig httpCacheConfig){
        return post(url,params,null,callback,httpCacheConfig);
    }

    /**
     * All other post overloads delegate here with nulls for whatever they omit.
     */
    public <T>int post(String url,Map<String,String> params,Map<String,List<String>> listParams,HttpCallback callback, HttpCacheConfig httpCacheConfig){
        int requestId = getRequestId();
        HttpThread<T> httpThread = new HttpThread<T>(url, params, listParams, requestId, callback, HttpMethod.POST, httpCacheConfig);
        httpThread.start();
        return requestId;
    }

    /**
     * Uses the constructor that leaves httpCacheConfig null, so uploads are never cached or
     * answered from cache.
     */
    public <T>int upload(String url,List<UploadBean> uploadBeans,Map<String,String> params,HttpCallback callback){
        int requestId = getRequestId();
        HttpThread<T> httpThread = new HttpThread<T>(url, params, uploadBeans, requestId, callback,HttpMethod.UPLOAD);
        httpThread.start();
        return requestId;
    }

    /**
     * Called on the handler's thread, never on the worker thread.
     */
    public static interface HttpCallback{
        public void onComplete(Response response);
    }

    /**
     * One thread per request; its fields are set once in a constructor and only read in run.
     */
    private class HttpThread<T> extends Thread{

        private String url;
        private Map<String,String> params;
        private Map<String,List<String>> listParams;
        private int requestId;
        private HttpCallback callback;
        private HttpMethod method;
        private List<UploadBean> uploadBeans;
        private HttpCacheConfig httpCacheConfig;

        private HttpThread(String url, Map<String, String> params, Map<String,List<String>> listParams, int requestId, HttpCallback callback, HttpMethod method, HttpCacheConfig httpCacheConfig) {
            this.url = url;
            this.params = params;
            this.listParams = listParams;
            this.requestId = requestId;
            this.callback = callback;
            this.method = method;
            this.httpCacheConfig = httpCacheConfig;
        }

        public HttpThread(String url, Map<String, String> params, List<UploadBean> uploadBeans, int requestId, HttpCallback callback,HttpMethod method) {
            this.url = url;
            this.params = params;
            this.uploadBeans = uploadBeans;
            this.requestId = requestId;
            this.callback = callback;
            this.method = method;
        }

        @Override
        public void run() {
            String content;
            // The message starts out as a CODE_EXCEPTION Response with what 0. Any path that does
            // not replace it, such as an exception or empty body with no usable cache entry, still
            // delivers a failure to the callback.
            Message msg = new Message();
            msg.obj = new Response(Response.CODE_EXCEPTION,requestId,null,false,callback);
            msg.what = 0;
            // Used only as the cache key and for debug logging. For example, url "/list" with
            // params {b=2, a=1} gives "/list?a=1&b=2" whatever the map's order.
            String getUrl = createGetUrl(url,params,listParams);
            if(isDebug)Log.e("getUrl",getUrl);
            try {
                if(method == HttpMethod.UPLOAD){
                    content = HttpUtil.upload(url,uploadBeans,params,null);
                }else if(method == HttpMethod.POST){
                    content = HttpUtil.post(url,params,listParams);
                }else{
                    content = HttpUtil.get(url,params);
                }
                if(isDebug)Log.e("GrapeHttp",content);
                // With no callback, a fresh body is neither cached nor delivered. The exception
                // path below still reads the cache.
                if(callback != null){
                    if(content != null && !"".equals(content)){
                        // saveOrUpdate replaces any earlier body stored under the same URL key, so
                        // the cache holds the latest non-empty body.
                        if(httpCacheConfig != null){
                            GrapeDB grapeDB = GrapeDB.create(httpCacheConfig.getContext());
                            grapeDB.saveOrUpdate(new CacheDBModel(EncryptUtil.md5(getUrl),content));
                        }
                        msg.obj = new Response(Response.CODE_SUCCESS,requestId,content,false,callback);
                        msg.what = 1;
                    }else{
                        // A null or empty body counts as a miss. A non-empty cached body is
                        // returned as success with the cache flag set to true.
                        if(httpCacheConfig != null){
                            GrapeDB grapeDB = GrapeDB.create(httpCacheConfig.getContext());
                            CacheDBModel cacheDBModel = grapeDB.findById(CacheDBModel.class,EncryptUtil.md5(getUrl));
                            if(cacheDBModel != null && cacheDBModel.getContent() != null && !"".equals(cacheDBModel.getContent())){
                                msg.obj = new Response(Response.CODE_SUCCESS,requestId,cacheDBModel.getContent(),true,callback);
                                msg.what = 1;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback runs even without a callback, but the result is dropped later
                // because handleMessage needs a callback.
                if(httpCacheConfig != null){
                    GrapeDB grapeDB = GrapeDB.create(httpCacheConfig.getContext());
                    CacheDBModel cacheDBModel = grapeDB.findById(CacheDBModel.class,EncryptUtil.md5(getUrl));
                    if(cacheDBModel != null && cacheDBModel.getContent() != null && !"".equals(cacheDBModel.getContent())){
                        msg.obj = new Response(Response.CODE_SUCCESS,requestId,cacheDBModel.getContent(),true,callback);
                        msg.what = 1;
                    }
                }
            }
            // Sent on every path, so each started request yields exactly one message.
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs GrapeHttp, which
     * is where callbacks run.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj != null && msg.obj instanceof  Response){
                Response response = (Response) msg.obj;
                if(response.getCallback() != null){
                    response.getCallback().onComplete(response);
                }
            }
        }
    };

    /**
     * Params are copied into a TreeMap, so their keys come out in alphabetical order. List params
     * then follow in their map's order, with one key=value per element, and values are appended
     * unencoded (a null becomes "null"). For example, "/q?x=1" with {a=1} and {ids=[3,4]} gives
     * "/q?x=1&a=1&ids=3&ids=4".
     */
    private String createGetUrl(String url,Map<String,String> paramsMap,Map<String,List<String>> listParamsMap){
        TreeMap<String,String> params = new TreeMap<String,String>();
        if(paramsMap != null){
            for(String key:paramsMap.keySet()){
                params.put(key,paramsMap.get(key));
            }
        }
        StringBuilder returnUrl = new StringBuilder();
        returnUrl.append(url);
        boolean isFirst = true;
        for(String key:params.keySet()){
            if(isFirst){
                // A URL that already has a query string gets "&" instead of a second "?".
                if(returnUrl.indexOf("?") > 0){
                    returnUrl.append("&");
                }else{
                    returnUrl.append("?");
                }
                isFirst = false;
            }else{
                returnUrl.append("&");
            }
            returnUrl.append(key);
            returnUrl.append("=");
            returnUrl.append(params.get(key));
        }

        // isFirst carries over from the loop above, so list params start with "?" only when there
        // were no plain params. A null list is skipped.
        if(listParamsMap != null){
            for(String key:listParamsMap.keySet()){
                if(listParamsMap.get(key) != null){
                    for (String p:listParamsMap.get(key)){
                        if(isFirst){
                            if(returnUrl.indexOf("?") > 0){
                                returnUrl.append("&");
                            }else{
                                returnUrl.append("?");
                            }
                            isFirst = false;
                        }else{
                            returnUrl.append("&");
                        }
                        returnUrl.append(key);
                        returnUrl.append("=");
                        returnUrl.append(p);
                    }
                }
            }
        }
        return returnUrl.toString();
    }
}
