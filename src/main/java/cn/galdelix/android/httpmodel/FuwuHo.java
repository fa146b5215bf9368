/*
 * Read-only record of five strings: image, flag, title, url and category id. Nothing here checks
 * which of url or category_id is filled.
 */
package cn.galdelix.android.httpmodel;

/**
 * 服务、分类图标及轮播图
 */
public class FuwuHo {
    private String img;
    private String flag;
    private String title;
    private String url;
    private String category_id;

    public String getImg() {
        return img;
    }

    public String getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory_id() {
        return category_id;
    }
}
