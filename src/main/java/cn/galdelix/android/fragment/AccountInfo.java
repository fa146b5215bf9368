/*
 * Shows the cached account profile and lets the user open an editor screen for each field or
 * replace the avatar. The avatar flow opens a bottom panel, then starts either the camera (request
 * 1, writing to a fresh file) or a content picker (request 2, copied into a fresh file).
 * onActivityResult then calls setImage, which crops the image to a centred square, saves it as
 * JPEG and uploads it. The cropped bitmap waits in a field until a 200 upload reply rounds its
 * corners and shows it, and the returned URL is stored on the shared account. A back press first
 * closes the avatar panel if it is open.
 */
package cn.galdelix.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.AnimationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeFragment;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;
import org.seldario.http.UploadBean;
import org.seldario.image.BitmapUtil;
import org.seldario.image.GrapeImage;

@ViewInject(id=R.layout.account_info)
public class AccountInfo extends BaseFragment {

	@ViewInject(id=R.id.username)
	private TextView username;
	@ViewInject(id=R.id.nick)
	private TextView nick;
	@ViewInject(id=R.id.gender)
	private TextView gender;
	@ViewInject(id=R.id.realname)
	private TextView realname;
	@ViewInject(id=R.id.marry)
	private TextView marry;
	@ViewInject(id=R.id.avatar_change_layout)
	private LinearLayout avatarChangeLayout;
	@ViewInject(id=R.id.bg_layout)
	private LinearLayout bgLayout;
	@ViewInject(id=R.id.account_avatar)
	private LinearLayout avatar;
	
	/**
	 * Cropped avatar waiting for the upload reply. setImage sets it, and a successful reply clears
	 * it after applying it, so only the first 200 reply uses it.
	 */
	private Bitmap bitmap;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//显示个人信息
		if(Account.account!=null){
			if(Account.account.getUser_name()!=null){
				username.setText(Account.account.getUser_name());
			}
			if(Account.account.getFirstname()!=null){
				nick.setText(Account.account.getFirstname());
			}
			if(Account.account.getSex()!=null){
				gender.setText(Account.account.getSex());
			}
			if(Account.account.getLastname()!=null){
				realname.setText(Account.account.getLastname());
			}
			if(Account.account.getMarry()!=null){
				marry.setText(Account.account.getMarry());
			}
			//显示头像
			if(Account.account.getAvatar()!=null&&avatar!=null){
				GrapeImage.getInstance().setBackground(avatar, Account.account.getAvatar(), true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Click(id=R.id.back)
	public void backClick(){
		finish();
	}
	
	@Click(id=R.id.nick_layout)
	public void nickLayoutClick(){
		// Account.account must be non-null here, unlike in onActivityCreated. The current first
		// name is passed as the starting text with type "nick"; the real-name editor below uses
		// type "name" with the last name.
		new AccountTextEdit().setOnBackListener(new GrapeFragment.OnBackListener() {
			
			@Override
			public void onBack() {
				onResume();
			}
		}).putParams("type", "nick").putParams("text", Account.account.getFirstname()).startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.realname_layout)
	public void realnameLayoutClick(){
		new AccountTextEdit().setOnBackListener(new GrapeFragment.OnBackListener() {
			
			@Override
			public void onBack() {
				onResume();
			}
		}).putParams("type", "name").putParams("text", Account.account.getLastname()).startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.address_layout)
	public void addressLayoutClick(){
		new AddressList().startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.gender_layout)
	public void genderLayoutClick(){
		new AccountSexEdit().setOnBackListener(new GrapeFragment.OnBackListener() {
			
			@Override
			public void onBack() {
				onResume();
			}
		}).startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.marry_layout)
	public void marryLayoutClick(){
		new AccountMarryEdit().setOnBackListener(new GrapeFragment.OnBackListener() {
			
			@Override
			public void onBack() {
				onResume();
			}
		}).startFragment(getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.avatar)
	public void avatarClick(){
		bgLayout.setVisibility(View.VISIBLE);
		avatarChangeLayout.setAnimation(AnimationUtil.upIn(getActivity()));
		avatarChangeLayout.setVisibility(View.VISIBLE);
	}
	
	@Click(id=R.id.cancel)
	public void avatarCancel(){
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		avatarChangeLayout.setAnimation(AnimationUtil.upOut(getActivity()));
		avatarChangeLayout.setVisibility(View.GONE);
	}
	
	@Click(id=R.id.letcamera)
	public void letCamera(){
		//修改动画
		avatarCancel();
		
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		file = getFile();
		
		//将拍摄的照片保存到指定的文件
		Uri uri = Uri.fromFile(file);
		imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT,uri);
		imageCaptureIntent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Request code 1 selects the camera branch in onActivityResult.
		startActivityForResult( imageCaptureIntent,1);
	}

	@Click(id=R.id.selectimage)
	public void selectImage(){
		//修改动画
		avatarCancel();
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);  
		intent.setType("image/*");
		
		// Request code 2 selects the picker branch, which copies the returned content into a local
		// file.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Source image for setImage. It is set by letCamera before the camera starts and by the picker
	 * branch before copying.
	 */
	private File file = null;
	
	private File getFile(){
		// Images go under a hidden folder of external storage, created on first use. Each name is
		// the current time as a 14-digit yyyyMMddHHmmss string plus .jpg.
		String strImgPath = Environment.getExternalStorageDirectory().toString()+"/.sjsh/image/";
		//照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String strPicFileName = dateFormat.format(new Date()) + ".jpg";
		
		File out = new File(strImgPath);
		if(!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, strPicFileName);
		String strFileName = strImgPath+strPicFileName;
		
		return out;
	}
	
	private void setImage(){
		//等比缩放图片并截取中间的矩形
		Bitmap bitmap = BitmapUtil.getLocalBitmapLimitWidth(file, 296);
		int w = 0;
		int x = 0;
		int y = 0;
		// The square side is the shorter edge, offset to centre on the longer one. A 400x300
		// bitmap gives w=300, x=50, y=0; a 300x400 one gives w=300, x=0, y=50.
		if(bitmap.getWidth()>bitmap.getHeight()){
			w = bitmap.getHeight();
			x = (bitmap.getWidth() - bitmap.getHeight())/2;
		}else{
			w = bitmap.getWidth();
			y = (bitmap.getHeight() - bitmap.getWidth())/2;
		}
		bitmap = BitmapUtil.cutBitmap(bitmap, w, w, x, y, 148);
		
		//保存截取的图片
		File file = getFile();
		
		// 存储到本地
		try {
			// The crop is written to a new timestamped file, and that file is uploaded as field
			// upfile. Any exception is only printed, and the loading dialog is shown just before
			// the upload starts.
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			
			// 上传头像
			List<UploadBean> uploadBeanList = new ArrayList<UploadBean>();
			uploadBeanList.add(new UploadBean(file.getAbsolutePath(),"upfile","upfile","image/jpeg"));
			showLoadingDialog();
			GrapeHttp.getInstance().upload("http://www.mall.example/index.php?route=mobile/user/upavater", uploadBeanList, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stored even when saving or uploading threw, so onHttpSuccess can apply it when a 200
		// reply arrives.
		this.bitmap = bitmap;
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){
			// The camera's result code is not checked. An empty or absent file means no photo was
			// written, and nothing happens.
			if(file!=null&&file.length()>0){
				setImage();
			}
		}else if(requestCode==2){
			if(data!=null&&data.getData()!=null){
				Uri bitmapUri = data.getData(); 
				try { 
					file = getFile();
					// Streams the picked content into a fresh local file in 1 KB chunks.
					// Try-with-resources closes both streams before setImage reads the file.
					try(OutputStream os = new FileOutputStream(file);
							InputStream is = getActivity().getContentResolver().openInputStream(bitmapUri)){
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len=is.read(buffer))!=-1){
							os.write(buffer, 0, len);
						}
					}
					setImage();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		
		Status model = response.getModel(Status.class);
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		
		// The server message is shown for any code. Only 200 updates the avatar, saving the
		// returned URL on the shared account when there is one.
		if(model.getCode()==200){
			
			//修改头像
			if(bitmap!=null){
				if(Account.account!=null)
					Account.account.setAvatar(model.getUrl());
				bitmap = BitmapUtil.makeRoundCorner(bitmap);
				avatar.setBackgroundDrawable(new BitmapDrawable(bitmap));
				bitmap = null;
			}
		}
	}
	
	//头像选择框打开时先将其关闭
	@Override
	public boolean onBack() {
		// Returning true consumes the back press, closing the open avatar panel instead of leaving
		// the screen.
		if(avatarChangeLayout.getVisibility()==View.VISIBLE){
			//修改动画
			bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
			bgLayout.setVisibility(View.GONE);
			avatarChangeLayout.setAnimation(AnimationUtil.upOut(getActivity()));
			avatarChangeLayout.setVisibility(View.GONE);
			return true;
		}else{
			return false;
		}
	}
}
