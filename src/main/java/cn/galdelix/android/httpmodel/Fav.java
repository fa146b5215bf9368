/*
 * Read-only favourite entry whose own id is kept apart from obj_id and type. Its price and special
 * are strings rather than numbers, so any comparison needs parsing first.
 */
package cn.galdelix.android.httpmodel;

/**
 * 收藏
 */
public class Fav {
    private String id;
    private String image;
    private String title;
    private String special;
    private String price;
    private String type;
    private String obj_id;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getSpecial() {
        return special;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getObj_id() {
        return obj_id;
    }
}
