/*
 * A pager page that shows one image, given as a URL through setImage and bound to the ImageView by
 * the @DataInject annotation. click forwards to the listener set with setOnClickListener and
 * passes the ImageView as the clicked view.
 */
package cn.galdelix.android.fragment;

import android.view.View;
import android.widget.ImageView;

import cn.galdelix.android.R;

import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;

@ViewInject(id = R.layout.roll_view_pager_item)
public class RollViewPagerItem extends GrapeFragment {
    public static final String ARG_KEY_IMAGE_URL = "image_url";
    @ViewInject(id = R.id.rvpi_image)
    private ImageView iv;
    @DataInject(id = R.id.rvpi_image)
    protected String image;


    private View.OnClickListener listener;

    /**
     * Does nothing when no listener has been set.
     */
    public void click() {
        if (listener != null) {
            listener.onClick(iv);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
