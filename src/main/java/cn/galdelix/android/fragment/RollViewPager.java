/*
 * Shows a banner carousel: a Data object built from image URLs and click listeners creates one
 * ImageView and one indicator dot per URL. onActivityCreated takes that Data from the fragment
 * parameters, and init attaches a PagerAdapter over the image views and adds the dots to a row.
 * The dots are updated when a swipe settles. A RollRunnable posted on a Handler moves to the next
 * page every five seconds and wraps around. Each initPager replaces the runnable, and
 * onDestroyView stops it.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;

import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.image.GrapeImage;

@ViewInject(id = R.layout.roll_view_pager)
public class RollViewPager extends GrapeFragment {
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Seconds between automatic page changes.
     */
    private int time = 5;
    private RollRunnable runnable;

    public static final String ARG_KEY_DATA = "data";

    private Data data;

    /**
     * Builds its views eagerly in the constructor. Listener i belongs to URL i; a missing or null
     * list of listeners leaves those images without a click handler.
     */
    public static class Data {
        private List<Fragment> images = new ArrayList<Fragment>();
        private List<ImageView> image = new ArrayList<ImageView>();
        private List<ImageView> dians = new ArrayList<ImageView>();
        private List<String> imageUrls;
        private List<View.OnClickListener> clickList;

        public Data(List<String> imageUrls, List<View.OnClickListener> clickListeners) {
            this.imageUrls = imageUrls;
            this.clickList = clickListeners;
            initImage();
            initDian();
        }

        private void initDian() {
            dians = new ArrayList<ImageView>();
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView dian = new ImageView(Common.context);
                dian.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first dot starts focused, matching the pager's initial page 0.
                if (i == 0) {
                    dian.setImageResource(R.drawable.page_indicator_focused);
                } else {
                    dian.setImageResource(R.drawable.page_indicator);
                }
                dians.add(dian);
            }
        }

        private void initImage() {
            image = new ArrayList<ImageView>();
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView iv = new ImageView(Common.context);
                GrapeImage.getInstance().setBackground(iv, imageUrls.get(i));
                if (clickList != null && clickList.size() > i) {
                    iv.setOnClickListener(clickList.get(i));
                }
                image.add(iv);
            }
        }

        /**
         * Builds one RollViewPagerItem fragment per URL, with the matching listener, for the
         * fragment-based Adapter.
         */
        private void initImages() {
            images = new ArrayList<Fragment>();
            for (int i = 0; i < imageUrls.size(); i++) {
                RollViewPagerItem item = new RollViewPagerItem();
                item.setImage(imageUrls.get(i));
                if (clickList != null && clickList.size() > i) {
                    item.setOnClickListener(clickList.get(i));
                }
                images.add(item);
            }
        }
    }

    @ViewInject(id = R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(id = R.id.dian)
    private LinearLayout dianLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Object data = getParams(ARG_KEY_DATA);
        // If the parameter is missing or is not a Data object, this.data keeps its current value
        // and init still runs.
        if (data != null && data instanceof Data) {
            this.data = (Data) data;
        }
        init(this.data);
    }

    /**
     * The pages are the ImageView instances held in data.image, returned as their own page
     * objects, so isViewFromObject compares identity. The modulo keeps indexes inside the list.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any exception while removing the view is ignored.
            try {
                View view = data.image.get(position % data.image.size());
                container.removeView(view);
            } catch (Exception e) {
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = data.image.get(position % data.image.size());
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.image.size();
        }
    };

    private void initPager() {
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // Only when scrolling settles: every dot is reset, then the dot at the current
                    // index is focused.
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        int index = viewPager.getCurrentItem();

                        if (data != null && data.dians.size() > 0) {
                            for (ImageView iv : data.dians) {
                                iv.setImageResource(R.drawable.page_indicator);
                            }
                            data.dians.get(index % data.dians.size()).setImageResource(R.drawable.page_indicator_focused);
                        }
                    }
                }
            });
            pagerAdapter.notifyDataSetChanged();
            // Stops the previous loop first, so re-initialising does not leave two loops advancing
            // the pager.
            if (runnable != null) {
                runnable.stop();
            }
            runnable = new RollRunnable();
            // The first automatic advance happens after time * 1000 ms, which is 5000 ms.
            handler.postDelayed(runnable, time * 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (runnable != null) {
            runnable.stop();
        }
    }

    private void init(Data data) {
        int width = Common.SCREEN_WIDTH;
        // Banner height is 80/320 of the screen width, for example 270 px for a 1080 px wide
        // screen.
        int height = 80 * width / 320;
        init(data, width, height);
    }

    private void init(Data data, int width, int height) {
        this.data = data;
        initPager();
        // Clears old dots so that calling init again does not add them twice; each dot is 7dp
        // square with a 5dp right margin.
        dianLayout.removeAllViews();
        if (data != null) {
            for (ImageView iv : data.dians) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Convert.dip2px(7), Convert.dip2px(7));
                layoutParams.rightMargin = Convert.dip2px(5);
                dianLayout.addView(iv, layoutParams);
            }
        }

    }


    /**
     * Fragment-based pager adapter over data.images; the pager is wired to pagerAdapter instead.
     */
    private class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return data.images.get(i);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.images.size();
        }
    }

    private class RollRunnable implements Runnable {
        private boolean isStop = false;

        public void run() {
            try {
                if (pagerAdapter.getCount() > 0) {
                    // Wraps around: with 3 pages and current item 2, nextItem is 3 and 3 % 3
                    // selects page 0. The same index focuses the matching dot.
                    int nextItem = viewPager.getCurrentItem() + 1;
                    viewPager.setCurrentItem(nextItem % pagerAdapter.getCount());

                    for (ImageView iv : data.dians) {
                        iv.setImageResource(R.drawable.page_indicator);
                    }
                    if (data.dians.size() > 0) {
                        data.dians.get(nextItem % data.dians.size()).setImageResource(R.drawable.page_indicator_focused);
                    }
                }
            } catch (Exception e) {

            }
            // Reposts even after an exception, so the loop stops only through stop().
            if (!isStop) {
                handler.postDelayed(this, time * 1000);//设置循环时间，此处是5秒
            }
        }

        /**
         * Only stops the next repost; it does not remove a run that is already queued.
         */
        public void stop() {
            isStop = true;
        }
    }
}
