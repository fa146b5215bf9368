/*
 * Status response whose result field holds one Account profile.
 */
package cn.galdelix.android.httpmodel;

/**
 * 个人信息
 */
public class AccountResult extends Status {
    private Account result;

    public Account getResult() {
        return result;
    }
}
