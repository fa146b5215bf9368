/*
 * Holds one code entry as four String fields with getter and setter pairs and no checks, so each
 * stays null until set.
 */
package cn.galdelix.android.httpmodel;

public class Vcode {
    // "vcode_list": [{
    // "code_id": "16",
    // "date_added": "2014-07-21 16:29:35",
    // "v_code": "7792xmc2z4"
    // }],
    private String code_id;
    /**
     * v_code is kept as text and never parsed, so its letters and digits pass through unchanged.
     */
    private String v_code;
    /**
     * code_status is a bare String; no values for it are defined or checked here.
     */
    private String code_status;
    private String date_added;

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getV_code() {
        return v_code;
    }

    public void setV_code(String v_code) {
        this.v_code = v_code;
    }

    public String getCode_status() {
        return code_status;
    }

    public void setCode_status(String code_status) {
        this.code_status = code_status;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

}
