/*
 * Base of the result classes here: a read-only int code plus msg and url strings, which each
 * subclass inherits.
 */
package cn.galdelix.android.httpmodel;

/**
 * 接口返回状态：code 200成功，1100未登录
 */
public class Status {
    private int code;
    private String msg;
    private String url;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
