/*
 * Holds one cached response body. GrapeHttp saves it with the MD5 of the request URL as its id,
 * and reads it back when a request fails or returns an empty body.
 */
package org.seldario.http;

import org.seldario.annotation.db.Id;

public class CacheDBModel {
    @Id()
    private String urlKey;
    private String content;

    public CacheDBModel(){}

    public CacheDBModel(String urlKey){

        this.urlKey = urlKey;
    }

    public CacheDBModel(String urlKey,String content){
        this.urlKey = urlKey;
        this.content = content;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
