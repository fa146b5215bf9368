/*
 * Read-only coupon record of five strings: code, name, desc, status and date_end. Neither status
 * nor date_end is parsed here.
 */
package cn.galdelix.android.httpmodel;

/**
 * 优惠券
 */
public class Youhuiquan {
    private String code;
    private String name;
    private String desc;
    private String status;
    private String date_end;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDate_end() {
        return date_end;
    }
}
