/*
 * Extends Vcode with image, name and special strings; all three have getters only.
 */
package cn.galdelix.android.httpmodel;

/**
 * 兑换码
 */
public class Duihuanma extends Vcode {
    private String image;
    private String name;
    private String special;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSpecial() {
        return special;
    }
}
