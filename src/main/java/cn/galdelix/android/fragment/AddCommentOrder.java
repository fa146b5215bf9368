/*
 * Lets the user give an ordered product a one-to-five star rating, write a comment, attach up to
 * three photos, and upload it all as one multipart request. A thumbnail or pager tap sets
 * imageType before the chooser opens. The camera or picker result is written to a new file, loaded
 * as a bitmap by setImage and stored in the slot that imageType names. A three-page ViewPager
 * overlay shows the slots full size and can clear the current one. On save, the filled slots are
 * re-encoded as JPEG files and sent with the ids, rating and text; a response code of 200 closes
 * the fragment.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.AnimationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;
import org.seldario.http.UploadBean;
import org.seldario.image.BitmapUtil;

@ViewInject(id = R.layout.add_comment_order)
public class AddCommentOrder extends BaseFragment {
    /**
     * Used both as the key for reading the fragment argument through getParams and as the request
     * field name in saveClick.
     */
    public static final String ARG_KEY_PRODUCT_ID = "product_id";
    public static final String ARG_KEY_ORDER_PRODUCT_ID = "order_product_id";
    @ViewInject(id = R.id.image1)
    private ImageView image1;
    @ViewInject(id = R.id.image2)
    private ImageView image2;
    @ViewInject(id = R.id.image3)
    private ImageView image3;
    @ViewInject(id = R.id.text)
    private EditText text;
    @ViewInject(id = R.id.xing1)
    private ImageView xing1;
    @ViewInject(id = R.id.xing2)
    private ImageView xing2;
    @ViewInject(id = R.id.xing3)
    private ImageView xing3;
    @ViewInject(id = R.id.xing4)
    private ImageView xing4;
    @ViewInject(id = R.id.xing5)
    private ImageView xing5;
    @ViewInject(id = R.id.bg_layout)
    private LinearLayout bgLayout;
    @ViewInject(id = R.id.avatar_change_layout)
    private LinearLayout avatarChangeLayout;
    @ViewInject(id = R.id.imageDetailTitle)
    private TextView imageDetailTitle;
    @ViewInject(id = R.id.imageDetail)
    private LinearLayout imageDetail;
    @ViewInject(id = R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Star count from 1 to 5; the star handlers set it, and onActivityCreated calls xing3Click so
     * the drawn stars match this starting value of 3.
     */
    private int rating = 3;
    /**
     * Photo slot selector, 10, 20 or 30 for slots one to three. It is set before the chooser opens
     * and read by setImage after the result returns; the starting value 0 matches no slot.
     */
    private int imageType;
    /**
     * File that the latest camera capture or picker copy was written to, shared by letCamera,
     * onActivityResult and setImage.
     */
    private File file = null;
    /**
     * A null bitmap means the slot is empty. That decides whether a thumbnail tap opens the
     * overlay or the chooser, and whether the slot is uploaded.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private LinearLayout viewPagerLayout1;
    private ImageView viewPagerImage1;
    private LinearLayout viewPagerLayout2;
    private ImageView viewPagerImage2;
    private LinearLayout viewPagerLayout3;
    private ImageView viewPagerImage3;
    /**
     * imageParams1 makes a pager image fill its page once its slot holds a photo; imageParams2
     * keeps the 90dp placeholder size. One instance of each is shared by all three pager images.
     */
    LinearLayout.LayoutParams imageParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(Convert.dip2px(90), Convert.dip2px(90));

    /**
     * Every star handler follows the same pattern: set rating to its own number, give stars 1..N
     * the xing02 drawable and the rest xing01. For example, xing2Click gives rating 2, with stars
     * 1–2 as xing02 and stars 3–5 as xing01.
     */
    @Click(id = R.id.xing1)
    public void xing1Click() {
        rating = 1;
        xing1.setBackgroundResource(R.drawable.add_comment_xing02);
        xing2.setBackgroundResource(R.drawable.add_comment_xing01);
        xing3.setBackgroundResource(R.drawable.add_comment_xing01);
        xing4.setBackgroundResource(R.drawable.add_comment_xing01);
        xing5.setBackgroundResource(R.drawable.add_comment_xing01);
    }

    @Click(id = R.id.xing2)
    public void xing2Click() {
        rating = 2;
        xing1.setBackgroundResource(R.drawable.add_comment_xing02);
        xing2.setBackgroundResource(R.drawable.add_comment_xing02);
        xing3.setBackgroundResource(R.drawable.add_comment_xing01);
        xing4.setBackgroundResource(R.drawable.add_comment_xing01);
        xing5.setBackgroundResource(R.drawable.add_comment_xing01);
    }

    @Click(id = R.id.xing3)
    public void xing3Click() {
        rating = 3;
        xing1.setBackgroundResource(R.drawable.add_comment_xing02);
        xing2.setBackgroundResource(R.drawable.add_comment_xing02);
        xing3.setBackgroundResource(R.drawable.add_comment_xing02);
        xing4.setBackgroundResource(R.drawable.add_comment_xing01);
        xing5.setBackgroundResource(R.drawable.add_comment_xing01);
    }

    @Click(id = R.id.xing4)
    public void xing4Click() {
        rating = 4;
        xing1.setBackgroundResource(R.drawable.add_comment_xing02);
        xing2.setBackgroundResource(R.drawable.add_comment_xing02);
        xing3.setBackgroundResource(R.drawable.add_comment_xing02);
        xing4.setBackgroundResource(R.drawable.add_comment_xing02);
        xing5.setBackgroundResource(R.drawable.add_comment_xing01);
    }

    @Click(id = R.id.xing5)
    public void xing5Click() {
        rating = 5;
        xing1.setBackgroundResource(R.drawable.add_comment_xing02);
        xing2.setBackgroundResource(R.drawable.add_comment_xing02);
        xing3.setBackgroundResource(R.drawable.add_comment_xing02);
        xing4.setBackgroundResource(R.drawable.add_comment_xing02);
        xing5.setBackgroundResource(R.drawable.add_comment_xing02);
    }

    /**
     * Closes the full-size overlay with the upOut animation; the slots and rating are left as they
     * are.
     */
    @Click(id = R.id.imageDetailBack)
    public void imageDetailBackClick() {
        imageDetail.setAnimation(AnimationUtil.upOut(getActivity()));
        imageDetail.setVisibility(View.GONE);
    }

    @Click(id = R.id.back)
    public void backClick() {
        InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0); //强制隐藏键盘
        finish();
    }

    @Click(id = R.id.save)
    public void saveClick() {
        InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0); //强制隐藏键盘

        Map<String, String> params = new HashMap<String, String>();
        // An empty comment stops the save with a toast and sends no request; the text is not
        // trimmed, so text made only of spaces is accepted.
        if ((text.getText().toString() == null) || ("".equals(text.getText().toString()))) {
            Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // String concatenation turns whatever getParams returns into the text form the string map
        // needs.
        params.put(AddCommentOrder.ARG_KEY_PRODUCT_ID, "" + getParams(AddCommentOrder.ARG_KEY_PRODUCT_ID));
        params.put(AddCommentOrder.ARG_KEY_ORDER_PRODUCT_ID, "" + getParams(AddCommentOrder.ARG_KEY_ORDER_PRODUCT_ID));
        params.put("rating", "" + rating);
        params.put("text", text.getText().toString());

        List<UploadBean> uploadBeanList = new ArrayList<UploadBean>();
        try {
            List<Bitmap> bitmapList = new ArrayList<Bitmap>();
            // Only filled slots are collected, in slot order, so the list packs together; with
            // slots 2 and 3 filled they become list indices 0 and 1.
            if (null != bitmap1) {
                bitmapList.add(bitmap1);
            }
            if (null != bitmap2) {
                bitmapList.add(bitmap2);
            }
            if (null != bitmap3) {
                bitmapList.add(bitmap3);
            }

            // Each bitmap goes to its own new UUID-named file as JPEG at quality 90. The first
            // part is named "upfile" and later ones "upfile1", "upfile2"; with slots 1 and 3
            // filled, slot 1 is sent as upfile and slot 3 as upfile1.
            for (int i = 0; i < bitmapList.size(); i++) {
                File file = getFile();
                FileOutputStream out = new FileOutputStream(file);
                bitmapList.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                String name = "upfile";
                if (i > 0) {
                    name += i;
                }
                uploadBeanList.add(new UploadBean(file.getAbsolutePath(), name, name, "image/jpeg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fragment itself is the HTTP callback, so the server reply arrives in onHttpSuccess.
        showLoadingDialog();
        GrapeHttp.getInstance().upload("http://shop.example/index.php?route=mobile/user/addproductcomment", uploadBeanList, params, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws the stars to match the starting rating of 3.
        xing3Click();
        // Three square thumbnails share the screen width less 50dp. For example, 1080px wide at a
        // density where 50dp is 150px gives (1080 − 150) / 3 = 310px per side. image2 and image3
        // share one params object with a 10dp left margin.
        int width = (Common.SCREEN_WIDTH - Convert.dip2px(50)) / 3;
        LinearLayout.LayoutParams image1Params = new LinearLayout.LayoutParams(width, width);
        image1.setLayoutParams(image1Params);
        LinearLayout.LayoutParams image2Params = new LinearLayout.LayoutParams(width, width);
        image2Params.leftMargin = Convert.dip2px(10);
        image2.setLayoutParams(image2Params);
        image3.setLayoutParams(image2Params);
        // Each pager page is full screen width and screen height less 75dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Common.SCREEN_WIDTH, Common.SCREEN_HEIGHT - Convert.dip2px(75));
        // Each page is an outer layout holding a centred inner layout, which holds an image that
        // starts as the placeholder at 90dp; pages 2 and 3 below are built the same way.
        viewPagerLayout1 = new LinearLayout(getActivity());
        LinearLayout l1 = new LinearLayout(getActivity());
        l1.setLayoutParams(layoutParams);
        l1.setGravity(Gravity.CENTER);
        viewPagerImage1 = new ImageView(getActivity());
        viewPagerImage1.setImageResource(R.drawable.add_comment_image_default);
        viewPagerImage1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewPagerLayout1.addView(l1, layoutParams);
        l1.addView(viewPagerImage1, imageParams2);
        viewPagerLayout2 = new LinearLayout(getActivity());
        LinearLayout l2 = new LinearLayout(getActivity());
        l2.setLayoutParams(layoutParams);
        l2.setGravity(Gravity.CENTER);
        viewPagerImage2 = new ImageView(getActivity());
        viewPagerImage2.setImageResource(R.drawable.add_comment_image_default);
        viewPagerImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewPagerLayout2.addView(l2, layoutParams);
        l2.addView(viewPagerImage2, imageParams2);
        viewPagerLayout3 = new LinearLayout(getActivity());
        LinearLayout l3 = new LinearLayout(getActivity());
        l3.setLayoutParams(layoutParams);
        l3.setGravity(Gravity.CENTER);
        viewPagerImage3 = new ImageView(getActivity());
        viewPagerImage3.setImageResource(R.drawable.add_comment_image_default);
        viewPagerImage3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewPagerLayout3.addView(l3, layoutParams);
        l3.addView(viewPagerImage3, imageParams2);
        // Indexes 1 to 3 tie each pager image to its photo slot for ViewPagerImageClick.
        viewPagerImage1.setOnClickListener(new ViewPagerImageClick(1));
        viewPagerImage2.setOnClickListener(new ViewPagerImageClick(2));
        viewPagerImage3.setOnClickListener(new ViewPagerImageClick(3));
        // The adapter never builds views. Positions 0 to 2 map to the three pages built above, and
        // any other position falls back to the first page.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object arg1) {
                // A plain identity check is enough because instantiateItem returns the page view
                // itself as its key.
                return view == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    View view = viewPagerLayout1;
                    switch (position) {
                        case 0:
                            view = viewPagerLayout1;
                            break;
                        case 1:
                            view = viewPagerLayout2;
                            break;
                        case 2:
                            view = viewPagerLayout3;
                            break;
                        default:
                            view = viewPagerLayout1;
                            break;
                    }
                    container.removeView(view);
                } catch (Exception ex) {
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = viewPagerLayout1;
                switch (position) {
                    case 0:
                        view = viewPagerLayout1;
                        break;
                    case 1:
                        view = viewPagerLayout2;
                        break;
                    case 2:
                        view = viewPagerLayout3;
                        break;
                    default:
                        view = viewPagerLayout1;
                        break;
                }
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                // Always three pages, whether or not their slots are filled; empty slots show the
                // placeholder.
                return 3;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // The "n/3" title is refreshed only once a scroll settles, from the current item;
                // for example, item 1 gives "2/3".
                if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    int i = viewPager.getCurrentItem();
                    switch (i) {
                        case 0:
                            imageDetailTitle.setText("1/3");
                            break;
                        case 1:
                            imageDetailTitle.setText("2/3");
                            break;
                        case 2:
                            imageDetailTitle.setText("3/3");
                            break;
                        default:
                            imageDetailTitle.setText("1/3");
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        // The server message is shown either way; only code 200 closes the fragment, so on any
        // other code the form stays open for another try.
        Status status = response.getModel(Status.class);
        Toast.makeText(getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
        if (status.getCode() == 200) {
            finish();
        }
    }

    @Click(id = R.id.image1)
    public void image1Click() {
        // imageType is set before the branch so a photo chosen later lands in slot one; a filled
        // slot opens the overlay at page 0 instead. image2Click and image3Click do the same for
        // pages 1 and 2.
        imageType = 10;
        if (null != bitmap1) {
            showimageDetail(0);
        } else {
            showAvatarChangeLayout();
        }
    }

    @Click(id = R.id.image2)
    public void image2Click() {
        imageType = 20;
        if (null != bitmap2) {
            showimageDetail(1);
        } else {
            showAvatarChangeLayout();
        }
    }

    @Click(id = R.id.image3)
    public void image3Click() {
        imageType = 30;
        if (null != bitmap3) {
            showimageDetail(2);
        } else {
            showAvatarChangeLayout();
        }
    }

    @Click(id = R.id.imageDetailDelete)
    public void imageDetailDeleteClick() {
        // Clears the slot on the current page: the thumbnail and pager image go back to the
        // placeholder, the pager image returns to 90dp, and the bitmap is nulled so it is not
        // uploaded. The overlay stays open, and a page outside 0–2 changes nothing.
        int page = viewPager.getCurrentItem();
        switch (page) {
            case 0:
                image1.setImageResource(R.drawable.add_comment_image_default);
                viewPagerImage1.setImageResource(R.drawable.add_comment_image_default);
                viewPagerImage1.setLayoutParams(imageParams2);
                bitmap1 = null;
                break;
            case 1:
                image2.setImageResource(R.drawable.add_comment_image_default);
                viewPagerImage2.setImageResource(R.drawable.add_comment_image_default);
                viewPagerImage2.setLayoutParams(imageParams2);
                bitmap2 = null;
                break;
            case 2:
                image3.setImageResource(R.drawable.add_comment_image_default);
                viewPagerImage3.setImageResource(R.drawable.add_comment_image_default);
                viewPagerImage3.setLayoutParams(imageParams2);
                bitmap3 = null;
                break;
        }
    }

    public void showAvatarChangeLayout() {
        // Shows the dim background together with the camera/picker chooser panel; avatarCancel and
        // onBack hide both again.
        bgLayout.setVisibility(View.VISIBLE);
        avatarChangeLayout.setAnimation(AnimationUtil.upIn(getActivity()));
        avatarChangeLayout.setVisibility(View.VISIBLE);
    }

    public void showimageDetail(int page) {
        // The title is set straight from the index (page 2 gives "3/3"), because the page listener
        // only updates it after a scroll settles.
        imageDetailTitle.setText((page + 1) + "/3");
        viewPager.setCurrentItem(page);
        imageDetail.setAnimation(AnimationUtil.upIn(getActivity()));
        imageDetail.setVisibility(View.VISIBLE);
    }

    @Click(id = R.id.avatar_cancel)
    public void avatarCancel() {
        bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout.setVisibility(View.GONE);
        avatarChangeLayout.setAnimation(AnimationUtil.upOut(getActivity()));
        avatarChangeLayout.setVisibility(View.GONE);

    }

    @Click(id = R.id.let_camera)
    public void letCamera() {
        // Closes the chooser, then hands the camera a new file's Uri as EXTRA_OUTPUT so the image
        // is written there. The file is kept in the field so onActivityResult can check it under
        // request code 1.
        avatarCancel();
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = getFile();
        Uri uri = Uri.fromFile(file);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(imageCaptureIntent, 1);
    }

    @Click(id = R.id.select_image)
    public void selectImage() {
        avatarCancel();
        // Opens a picker for any openable image under request code 2; onActivityResult copies the
        // returned Uri into a local file.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(intent, 2);
    }

    private File getFile() {
        // Each call gives a new UUID-named path without extension in the hidden ".sjsh/image"
        // folder of external storage, creating the folder if missing. The file itself is only
        // created when a caller opens a stream on it.
        String strImgPath = Environment.getExternalStorageDirectory().toString() + "/.sjsh/image/";
        String fileName = UUID.randomUUID().toString();
        File out = new File(strImgPath);
        if (!out.exists()) {
            out.mkdirs();
        }
        out = new File(strImgPath, fileName);
        String path = strImgPath + fileName;
        return out;
    }

    private void setImage() {
        // Loads the file as a bitmap through BitmapUtil with a width limit of 296, then stores it
        // in the slot imageType names and shows it in both the thumbnail and the pager. The pager
        // image switches to fill-page params; an imageType other than 10, 20 or 30 leaves every
        // slot unchanged.
        Bitmap bitmap = BitmapUtil.getLocalBitmapLimitWidth(file, 296);
        switch (imageType) {
            case 10:
                bitmap1 = bitmap;
                image1.setImageBitmap(bitmap);
                viewPagerImage1.setImageBitmap(bitmap);
                viewPagerImage1.setLayoutParams(imageParams1);
                break;
            case 20:
                bitmap2 = bitmap;
                image2.setImageBitmap(bitmap);
                viewPagerImage2.setImageBitmap(bitmap);
                viewPagerImage2.setLayoutParams(imageParams1);
                break;
            case 30:
                bitmap3 = bitmap;
                image3.setImageBitmap(bitmap);
                viewPagerImage3.setImageBitmap(bitmap);
                viewPagerImage3.setLayoutParams(imageParams1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result code is not checked. A capture counts only if the target file has
        // bytes, and File.length gives 0 for a missing file, so a cancelled capture leaves the
        // slot as it was.
        if (requestCode == 1) {
            if (file != null && file.length() > 0) {
                setImage();
            }
        } else if (requestCode == 2) {
            // The picked content is copied into a new local file in 1024-byte chunks so setImage
            // can read it by file, as in the camera case. Try-with-resources closes both streams
            // before setImage runs; if the copy fails, setImage is skipped.
            if (data != null && data.getData() != null) {
                Uri bitmapUri = data.getData();
                try {
                    file = getFile();
                    try (OutputStream output = new FileOutputStream(file);
                            InputStream input = getActivity().getContentResolver().openInputStream(bitmapUri)) {
                        byte[] buffer = new byte[1024];
                        int n = 0;
                        while (-1 != (n = input.read(buffer))) {
                            output.write(buffer, 0, n);
                        }
                    }
                    setImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        // Closes the chooser first, otherwise the photo overlay, and returns true when it closed
        // one; with neither open it returns false.
        if (avatarChangeLayout.getVisibility() == View.VISIBLE) {
            bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
            bgLayout.setVisibility(View.GONE);
            avatarChangeLayout.setAnimation(AnimationUtil.upOut(getActivity()));
            avatarChangeLayout.setVisibility(View.GONE);
        } else if (imageDetail.getVisibility() == View.VISIBLE) {
            imageDetail.setAnimation(AnimationUtil.upOut(getActivity()));
            imageDetail.setVisibility(View.GONE);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles taps on pager images, with index 1 to 3 for the slot. Tapping the placeholder of an
     * empty slot hides the overlay, aims imageType at that slot and opens the chooser; tapping a
     * filled image does nothing.
     */
    private class ViewPagerImageClick implements View.OnClickListener {
        private int index;

        private ViewPagerImageClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 1:
                    if (null == bitmap1) {
                        imageType = 10;
                        imageDetail.setVisibility(View.GONE);
                        showAvatarChangeLayout();
                    }
                    break;
                case 2:
                    if (null == bitmap2) {
                        imageType = 20;
                        imageDetail.setVisibility(View.GONE);
                        showAvatarChangeLayout();
                    }
                    break;
                case 3:
                    if (null == bitmap3) {
                        imageType = 30;
                        imageDetail.setVisibility(View.GONE);
                        showAvatarChangeLayout();
                    }
                    break;
            }
        }
    }
}
