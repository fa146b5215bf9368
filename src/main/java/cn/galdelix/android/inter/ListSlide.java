package cn.galdelix.android.inter;

/**
 * 可左滑显示删除按钮的列表项
 */
public interface ListSlide {

    /** 左滑，显示删除按钮 */
    public void slideLeft();

    /** 右滑，收起删除按钮 */
    public void slideRight();

    /** 点击，y为相对于列表项顶部的坐标 */
    public void click(int x, int y);
}
