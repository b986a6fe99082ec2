/*
 * Shows the signed-in user's personal page. On each resume it reads the user id, avatar path and
 * names from the "appinfo" preferences. Every tap goes through onClick, which sends signed-out
 * users to LoginActivity and otherwise opens a screen, a dialog or an action. Changing the avatar
 * is a chain: showdialog offers camera or gallery, their results return to onActivityResult, crop
 * writes a square image to tempFile, and that file is uploaded on a background thread. The service
 * phone number is fetched by getTelPhone, and both network paths reach the UI only through
 * handler.
 */
package com.zalsatra.wash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseFrament;
import com.yu.utils.BitmapUtils;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.MyApplication;
import com.yu.utils.ToastUtils;
import com.yu.utils.UploadUtil;
import com.zalsatra.wash.homeserver.SelectAddressActivity;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.personal.AboutActivity;
import com.zalsatra.wash.personal.IntegralmallActivity;
import com.zalsatra.wash.personal.PersonalMainAboutActivity;
import com.zalsatra.wash.personal.PersonalMybalanceActivity;
import com.zalsatra.wash.personal.PersonalMymoneyActivity;
import com.zalsatra.wash.personal.SuggestActivity;
import com.zalsatra.wash.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFrament extends BaseFrament implements View.OnClickListener{
	private View view;
	private CircleImageView iv_personal_avatar;
	private LinearLayout btn_personal_balance,btn_personal_integral;
	private TextView btn_personal_myaddress,btn_personal_mainabout,
	btn_personal_suggest,tv_personal_jifen,btn_personal_mall,tv_personal_fubi,tv_user_name,btn_about_callme,btn_about_myapp;
	/**
	 * Codes shared by handler and the permission flow: CODE_TEL_OK tags the phone-number reply,
	 * while CAMERA_CODE and CALL_CODE are matched in onRequestPermissionsResult.
	 */
	private final int CODE_TEL_OK = 10;
	private final int CAMERA_CODE = 11;
	private final int CALL_CODE=12;
	SharedPreferences sp;
	private String u_id,u_img,username,username_t;
	private final static String PHOTO_FILE_NAME = "temp_photo.jpg";
	private AlertDialog alertDialog;
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult to tell
	 * gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Shared scratch file: the camera writes the photo to this path, crop reads it and overwrites
	 * it with the square result, and the upload sends it.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
	Bitmap bitmap = null;
	/**
	 * No code in this class assigns this field, so showToast falls back to getActivity().
	 */
	private Activity mActivity = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view is assigned before super.onCreateView runs, and initView and addListener look up
		// every child through this field.
		view = inflater.inflate(R.layout.main_frament_activity_personal, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	@Override
	public void initView() {
		iv_personal_avatar = (CircleImageView) view.findViewById(R.id.iv_personal_avatar);
		btn_personal_balance = (LinearLayout) view.findViewById(R.id.btn_personal_balance);
		btn_personal_integral = (LinearLayout) view.findViewById(R.id.btn_personal_integral);
		btn_personal_myaddress = (TextView) view.findViewById(R.id.btn_personal_myaddress);
		btn_personal_mainabout = (TextView) view.findViewById(R.id.btn_personal_mainabout);
		btn_personal_suggest = (TextView) view.findViewById(R.id.btn_personal_suggest);
		tv_personal_jifen = (TextView) view.findViewById(R.id.tv_personal_jifen);
		btn_personal_mall = (TextView) view.findViewById(R.id.btn_personal_mall);
		tv_personal_fubi = (TextView) view.findViewById(R.id.tv_personal_fubi);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		btn_about_callme = (TextView) view.findViewById(R.id.btn_about_callme);
		btn_about_myapp = (TextView) view.findViewById(R.id.btn_about_myapp);
	}
	@Override
	public void initData() {
	}
	@Override
	public void addListener() {
		iv_personal_avatar.setOnClickListener(this);
		btn_personal_balance.setOnClickListener(this);
		btn_personal_integral.setOnClickListener(this);
		btn_personal_myaddress.setOnClickListener(this);
		btn_personal_mainabout.setOnClickListener(this);
		btn_personal_suggest.setOnClickListener(this);
		btn_personal_mall.setOnClickListener(this);
		btn_about_callme.setOnClickListener(this);
		btn_about_myapp.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		// Preferences are re-read on every resume, so a login, logout or avatar change made on
		// another screen shows when the page returns. An empty u_id means signed out, which shows
		// the default avatar and a login prompt.
		sp = getActivity().getSharedPreferences("appinfo", getActivity().MODE_PRIVATE);
		u_id = sp.getString("u_id","");
		u_img = sp.getString("u_img", "");
		username = sp.getString("username", "");
		username_t = sp.getString("username_t", "");
		if(!"".equals(u_id)){
			if("".equals(u_img)){
				iv_personal_avatar.setImageResource(R.drawable.img_default_avatar);
			}else{
				// u_img holds a path relative to the server base, and the base is prefixed here.
				ImageLoader.getInstance().displayImage("https://203.0.113.10:8080/fwdj/"+u_img, iv_personal_avatar);
			}
			// username is shown when present; username_t is the fallback when username is empty.
			if(!"".equals(username)){
				tv_user_name.setText(username);
			}else {
				tv_user_name.setText(username_t);
			}
		}else{
			iv_personal_avatar.setImageResource(R.drawable.img_default_avatar);
			tv_user_name.setText("请登录");
		}
		super.onResume();
	}
	private void showdialog(){
		// Builds a new bottom-aligned, full-width picture-source sheet each time the avatar is
		// tapped. Its camera, gallery and cancel buttons use this fragment as listener, so their
		// clicks land in onClick.
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.personal_layout_updata_pic);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);  
		WindowManager.LayoutParams  lp = window.getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT; 
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT; 
		window.setAttributes(lp);
		TextView btn_camera_update = (TextView) window.findViewById(R.id.btn_camera_update);
		TextView btn_gallery_update = (TextView) window.findViewById(R.id.btn_gallery_update);
		TextView btn_cancel = (TextView) window.findViewById(R.id.btn_cancel);
		btn_camera_update.setOnClickListener(this);
		btn_gallery_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// While u_id is empty, every click goes to LoginActivity, including clicks on the sheet's
		// buttons.
		if("".equals(u_id)){
			 intent = new Intent(getActivity(),LoginActivity.class);
			 startActivity(intent);
		}else{
			// Cases that set intent are started together after the switch, with the custom
			// transition. Cases that act directly leave intent null.
			switch (v.getId()) {
			case R.id.btn_cancel:
				//取消拍照
				alertDialog.dismiss();
				break;
			case R.id.iv_personal_avatar:
				showdialog();
				break;
			case R.id.btn_personal_balance:
				intent = new Intent(getActivity(),PersonalMymoneyActivity.class);
				break;
			case R.id.btn_personal_integral:
				intent = new Intent(getActivity(),PersonalMybalanceActivity.class);
				break;
			case R.id.btn_personal_myaddress:
				intent = new Intent(getActivity(),SelectAddressActivity.class);
				intent.putExtra("ischeak", false);
				break;
			case R.id.btn_personal_mall:
				// Points sp at the "address" preferences, where it stays until the next onResume
				// reassigns it. An empty c_id blocks the mall and shows a service-area message
				// instead.
				sp = getActivity().getSharedPreferences("address", getActivity().MODE_PRIVATE);
				String c_id = sp.getString("c_id","");
				if(!TextUtils.isEmpty(c_id)){
					intent = new Intent(getActivity(),IntegralmallActivity.class);
				}else{
					ToastUtils.showToast(getActivity(), "该区域暂未开通服务，请选择其它开通区域", 100);
				}
				break;
			case R.id.btn_personal_suggest:
				intent = new Intent(getActivity(),SuggestActivity.class);
				break;
			case R.id.btn_about_myapp:
				intent = new Intent(getActivity(),AboutActivity.class);
				break;
			case R.id.btn_about_callme:
				// 这是权限申请
			       int checkCallPhonePermission =
				    		   ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE);
				    		   if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
				    		      ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},CALL_CODE);
				    		        return;
				    		    }else {
				    		    	getTelPhone();
				    			}
				break;
			case R.id.btn_personal_mainabout:
				intent = new Intent(getActivity(),PersonalMainAboutActivity.class);
				break;
				
			case R.id.btn_camera_update:
				//拍照上传
				camera();
				alertDialog.dismiss();
				break;
			case R.id.btn_gallery_update:
				//选择相册
				gallery();
				alertDialog.dismiss();
				break;
			default:
				break;
			}
			if(intent!=null){
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_ani_enter, R.anim.activity_ani_exist);
			}
		}
	}
    /**
     * Decode the image behind the given Uri
     *
     * @param contentUri
     * @return the bitmap or null
     */
    private Bitmap decodeUriAsBitmap(Uri contentUri){
        // Any IOException, including a missing file from openInputStream, yields null.
        // decodeStream also returns null for data it cannot decode.
        Bitmap bitmap = null;
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(contentUri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
    /**
     * Saves the bitmap carried in the intent's "data" extra to path through BitmapUtils.saveFile.
     * A null intent shows a toast and returns false.
     */
    public boolean savePhoto(Intent picdata, String path) {
        boolean ok;
        if (picdata != null) {
            ok = BitmapUtils.saveFile(getBitmap(picdata), path);
        } else {
            showToast("无效图片");
            ok = false;
        }
        
        return ok;
    }
    /**
     * Same as the intent overload, but takes the bitmap directly; a null bitmap shows the toast
     * and returns false.
     */
    public boolean savePhoto(Bitmap bitamp, String path) {
        boolean ok;
        if (bitamp != null) {
            ok = BitmapUtils.saveFile(bitamp, path);
        } else {
            showToast("无效图片");
            ok = false;
        }
        
        return ok;
    }

    /**
     * Reads the bitmap a capture or pick intent returns under the "data" extra. A null intent
     * gives null.
     */
    public Bitmap getBitmap(Intent picdata) {
        return picdata == null ? null : (Bitmap) picdata.getParcelableExtra("data");
    }
    /**
     * Show a toast message
     *
     * @param msg
     */
    public void showToast(String msg) {
        Toast.makeText(this.mActivity != null ? this.mActivity : getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts as usable; read-only or absent storage returns
        // false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }
	/**
	 * 访问相册
	 */
	public void gallery() {
		// The result arrives as PHOTO_REQUEST_GALLERY, with the picked image's Uri in data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 拍照
	 */
	public void camera() {
		int checkCameraPermission = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA);
        // Without CAMERA only the request is made; onRequestPermissionsResult calls camera again
        // when the permission is granted.
        if(checkCameraPermission != PackageManager.PERMISSION_GRANTED){
           ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},CAMERA_CODE);
         }else {
        	 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	 
     		// EXTRA_OUTPUT points at the same path as tempFile, which the PHOTO_REQUEST_CAMERA
     		// branch then crops. Without mounted storage no output path is given.
     		if (hasSdcard()) {
     			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
     		}
     		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		}
	}

	/**
	 * 剪切
	 * @param uri
	 */
	private void crop(Uri uri) {
			// Asks the crop activity for a 1:1 region scaled to 150 by 150 pixels and written as
			// JPEG into tempFile. Because return-data is false, the result is read from the file
			// rather than from the intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);// 输出图片大小
			intent.putExtra("outputY", 150);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("return-data", false);// 设置为不返回数据
			intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); 
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * Runs on the looper of the thread that created the fragment and is the only place network
	 * results touch the UI. stopLoading runs for every message, which ends the loading indicator
	 * started by getTelPhone or by the crop branch.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String str1 = msg.obj + "";
				try {
					// The upload reply is a JSON object. When state is true, img is stored as
					// u_img so the next onResume shows it, and it is also displayed at once. An
					// empty reply shows no toast; a parse failure shows the failure toast.
					if (!TextUtils.isEmpty(str1)) {
						JSONObject job = new JSONObject(str1);
						if (job.getBoolean("state")) {
							String img = job.getString("img");
							 SharedPreferences sp = MyApplication.getContext().getSharedPreferences("appinfo", Context.MODE_PRIVATE);
							 SharedPreferences.Editor editor = sp.edit();
							 editor.putString("u_img", img);
							 editor.commit();
							ToastUtils.showToast(MyApplication.getContext(), "头像上传成功", 100);
							ImageLoader.getInstance().displayImage("https://203.0.113.10:8080/fwdj/"+img, iv_personal_avatar);
						}else {
							ToastUtils.showToast(MyApplication.getContext(), "头像上传失败", 100);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(MyApplication.getContext(), "头像上传失败", 100);
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(MyApplication.getContext(), "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(MyApplication.getContext(), "网络异常", 100);
				break;
			case CODE_TEL_OK:
				String str = msg.obj+"";
				try {
					if(!TextUtils.isEmpty(str)){
						// The reply is a JSON array, and the loop keeps the value of the last
						// element, so with two entries the second number is used. An empty array
						// leaves tel empty, and confirming the dialog then shows the wrong-number
						// toast.
						JSONArray array = new JSONArray(str);
						String tel = "";
						for(int i=0;i<array.length();i++){
							JSONObject job = array.getJSONObject(i);
							 tel = job.getString("value");
						}
						showCallMe(tel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick, capture or crop does nothing. super is
		// called only on success.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					// 得到图片的Uri
					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					crop(uri);
				}
				break;
			case PHOTO_REQUEST_CAMERA:
				// camera wrote the photo to tempFile's path, so the crop starts from there.
				if (hasSdcard()) {
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case PHOTO_REQUEST_CUT:
				try {
					// Shows the cropped bitmap before uploading it, and a null decode clears the
					// view. The upload runs off the main thread and posts its raw reply as CODE_OK
					// whatever the outcome, leaving handler to judge success from the JSON.
					bitmap = decodeUriAsBitmap(Uri.fromFile(tempFile));
					iv_personal_avatar.setImageBitmap(bitmap);
					startLoading();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String url = "https://203.0.113.10:8080/fwdj/user/uploadImgApp.app?id="+u_id;
							String result = UploadUtil.uploadFile(tempFile, url);
							Message msg = new Message();
							msg.obj = result;
							msg.what = Constants.CODE_OK;
							handler.sendMessage(msg);
						}
					}).start();
				} catch (Exception e) {
						e.printStackTrace(); 
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	@SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // A granted code resumes the action that asked for it. A denial or an empty result array
        // shows a long toast on how to enable the permission.
        if (requestCode == CAMERA_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            	camera();
            }else {
            	ToastUtils.showToast(getActivity(), "照相机权限未开启，拍照功能将不能正常使用请在手机授权管理中开启", 2500);
            }
        }
       if(requestCode == CALL_CODE){
    	   if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
       		getTelPhone();	}else {
       			ToastUtils.showToast(getActivity(), "电话权限未开启，拨打电话功能将不能正常使用请在手机授权管理中开启", 2500);
         }
       }
    }

	public void showCallMe(final String tel){
		// The negative button is labelled confirm and places the call; the neutral button cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("联系我们")
				.setMessage("你确定拨打服务电话？\n"+tel)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!TextUtils.isEmpty(tel)){
					call(tel);
				}else{
					ToastUtils.showToast(getActivity(), "拨打号码错误", 100);
				}
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void call(String tel) {
		// ACTION_CALL dials directly and needs CALL_PHONE, which onClick checks before the number
		// is fetched.
		Intent intent=new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + tel);
		intent.setData(data);
		startActivity(intent);
	}
	public void getTelPhone() {
		// Posts a lookup for the customer service phone entry. Each callback forwards a message to
		// handler so UI work happens on its looper, where the loading indicator is also stopped.
		startLoading();
		String [] name = {"type"};
		String [] value = {"客服电话"};
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/code/findCodeAllByTypeApp.app", name, value, new HttpConnectUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String response) {
				Message msg = handler.obtainMessage();
				msg.what = CODE_TEL_OK;
				msg.obj = response;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_ERROR;
				handler.sendMessage(msg);
			}
			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_NONET;
				handler.sendMessage(msg);
			}
		});
	}
}
