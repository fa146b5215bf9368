/*
 * Carries the Context that GrapeHttp uses to open GrapeDB for caching, and a cacheTime that stays
 * 0 when the one-argument constructor is used.
 */
package org.seldario.http;

import android.content.Context;

public class HttpCacheConfig {
    private Context context;
    private int cacheTime = 0;

    public HttpCacheConfig(Context context){
        this.context = context;
    }

    public HttpCacheConfig(Context context,int cacheTime){
        this.context = context;
        this.cacheTime = cacheTime;
    }

    public Context getContext() {
        return context;
    }

    public int getCacheTime() {
        return cacheTime;
    }

}
