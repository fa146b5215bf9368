/*
 * A row stored through GrapeDB, keyed by the @Id field id, holding display text, a category, a
 * url, a type, a deletable flag and a sort position. The static sortAdd and sortSub shift the sort
 * of many rows by one in raw SQL, letting a caller open or close a gap in the ordering before or
 * after moving one row. Each of these opens the database with Common.context, so it must be set
 * first.
 */
package cn.galdelix.android.dbmodel;

import cn.galdelix.android.Common;

import org.seldario.annotation.db.Id;
import org.seldario.db.GrapeDB;

public class ListItem {
    @Id
    private int id;
    private String name;
    private int categoryId;
    private String desc;
    /**
     * New rows are deletable (1) and of type 0 unless a constructor sets otherwise.
     */
    private int canDelete = 1;
    private int sort;
    private String url;
    private int type = 0;

    public ListItem() {

    }

    public ListItem(String name, String desc, int canDelete, int sort, int id, int categoryId, int type) {
        this.name = name;
        this.desc = desc;
        this.canDelete = canDelete;
        this.sort = sort;
        this.id = id;
        this.categoryId = categoryId;
        this.type = type;
    }

    public ListItem(String name, String desc, int canDelete, int sort, int id, int categoryId) {
        this(name, desc, canDelete, sort, id, categoryId, 0);
    }

    /**
     * The url form leaves categoryId and type at 0.
     */
    public ListItem(String name, String desc, int canDelete, int sort, int id, String url) {
        this(name, desc, canDelete, sort, id, 0, 0);
        this.url = url;
    }

    public static void sortAdd(int startSort, int endSort) {
        GrapeDB db = GrapeDB.create(Common.context);
        // Both bounds are inclusive: sortAdd(2, 4) turns sorts 2, 3, 4 into 3, 4, 5, so to move a
        // row from 5 to 2 the moved row is then set to 2; startSort above endSort matches nothing.
        String sql = "update ListItem set sort = sort + 1 where sort >= " + startSort + " and sort <= " + endSort;
        db.execSQL(sql);
    }


    public static void sortAdd(int startSort) {
        GrapeDB db = GrapeDB.create(Common.context);
        // Open-ended: every row with sort at or above startSort moves up by one.
        String sql = "update ListItem set sort = sort + 1 where sort >= " + startSort;
        db.execSQL(sql);
    }

    public static void sortSub(int startSort, int endSort) {
        GrapeDB db = GrapeDB.create(Common.context);
        // sortSub(3, 5) turns 3, 4, 5 into 2, 3, 4, closing the gap left by a row that moved away
        // from 2.
        String sql = "update ListItem set sort = sort - 1 where sort >= " + startSort + " and sort <= " + endSort;
        db.execSQL(sql);
    }

    public static void sortSub(int startSort) {
        GrapeDB db = GrapeDB.create(Common.context);
        // Every row at or above startSort moves down, as after deleting the row that held
        // startSort - 1.
        String sql = "update ListItem set sort = sort - 1 where sort >= " + startSort;
        db.execSQL(sql);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
