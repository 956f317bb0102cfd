/*
 * Shows the member's personal page: a parallax list whose header holds avatar, name, grade,
 * points, rank and sign-in status, above seven menu rows that open other screens. On creation the
 * login flag, member id and safe key are read from shared preferences. Only when all three are
 * present does it show the info table, render any cached profile JSON and request fresh profile
 * data and today's sign-in status; otherwise it shows a login button. Profile replies are cached
 * and parsed into count fields that the adapter shows on the first five rows. Changing the avatar
 * chains activity results: pick (code 1) or capture (code 2), square crop (code 3), save as JPEG,
 * then upload, with one OnClickListener serving both the screen and the photo dialog.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.index.SignInActivity;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.bean.SignInStateBean;
import com.cyteren.bean.UserInfosBean;
import com.cyteren.utils.DateTimeUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.CircleImageView;
import com.cyteren.view.Parallaxlistview.ParallaxScollListView;
import com.tormedex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserCenterActivity extends Activity implements View.OnClickListener {
	private View header;
	/**
	 * Parallel to title: index i of both arrays describes menu row i, and the adapter's row count
	 * comes from this array's length, so the two must stay the same length.
	 */
	private int[] imgs = new int[] { R.drawable.ic_a, R.drawable.ic_b,
			R.drawable.ic_c, R.drawable.ic_e, R.drawable.ic_f,
			R.drawable.ic_g, R.drawable.ic_i };
	private String[] title = new String[] { "我的关注", "我的粉丝", "我的帖子", "我的收藏",
			"我的提问", "离线缓存", "建议与反馈" };
	private CircleImageView userphoto; // 用户头像
	private TextView userName; // 用户名
	private TextView dengJi; // 用户学段
	private TextView tooth; // 用户积分
	private TextView jieDuan; // 用户等级
	private ParallaxScollListView mListView;
	private UserCenterAdapter adapter;
	/**
	 * Reassigned to the newest instance each time onCreate runs; nothing in this class clears it.
	 */
	public static UserCenterActivity instance = null;

	/**
	 * Created anew by showSetPhotoDialog and dismissed from onClick and the two choose methods, so
	 * those paths need the dialog to have been shown first.
	 */
	private Dialog dialog;
	private boolean isLogin;
	private TableLayout tbLayout;
	private Button userLogin;
	public UserInfosBean userInfobean;
	private String  userId;
	private ImageView mImageView;

	/**
	 * Filled by processData from the profile reply and read by the adapter when it draws the first
	 * five rows; they stay 0 until a successful reply is parsed.
	 */
	public int concernedQuantity;
	public int beConcernedQuantity;
	public int postQuantity;
	public int consultationQuantity;
	private String safeKey;
	private TextView tv_isqiandao;
	private Context mContext;
	public int collectQuantity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usercenter);
		instance = this;
		mContext = this;
		// All three values gate the logged-in branch in initView; userId defaults to null and
		// safeKey to an empty string, and TextUtils.isEmpty treats both as missing.
		isLogin = SharedPreferencesUtils.getBoolean(UserCenterActivity.this, "isLoged", false);
		userId = SharedPreferencesUtils.getString(UserCenterActivity.this, "userId", null);
		safeKey = SharedPreferencesUtils.getString(UserCenterActivity.this, "safeKey", "");
		initView();
	}

	private void initView() {
		mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
		// Inflated without a parent and added as a list header, so it takes list position 0 and
		// shifts every menu row down by one position.
		header = LayoutInflater.from(this).inflate(
				R.layout.lv_view_usercenter, null);
		header.findViewById(R.id.ll_userInfo).setOnClickListener(this);
		header.findViewById(R.id.ll_signin).setOnClickListener(this);
		tv_isqiandao = (TextView) header.findViewById(R.id.tv_isqiandao);
		mImageView=(ImageView) header.findViewById(R.id.layout_header_image);
		userphoto = (CircleImageView) header.findViewById(R.id.ib_userphoto);
		userName = (TextView) header.findViewById(R.id.tv_name);
		dengJi = (TextView) header.findViewById(R.id.tv_dengji);
		tooth = (TextView) header.findViewById(R.id.tv_tooth);
		jieDuan = (TextView) header.findViewById(R.id.tv_userjibie);
		mListView.setParallaxImageView(mImageView);
		mListView.addHeaderView(header);
		userLogin = (Button) findViewById(R.id.bt_loginuser);
		userLogin.setOnClickListener(this);
		findViewById(R.id.ib_usercenterback).setOnClickListener(this); // 返回上一层activity
		findViewById(R.id.ib_setsystem).setOnClickListener(this); //系统设置
		findViewById(R.id.ib_userphoto).setOnClickListener(this); // 用户头像
		tbLayout = (TableLayout) findViewById(R.id.tableLayout1);
		adapter = new UserCenterAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With the header present, positions 1 to 7 map to rows 0 to 6; for example
				// tapping the third row gives position 3 and opens MyPostActivity, while the
				// header itself (position 0) falls through to default.
				if(mListView.getHeaderViewsCount()>0){
					switch (position) {
					case 1:
						startActivity(new Intent(UserCenterActivity.this,MyAttentionActivity.class));// 我的关注
						break;
					case 2:
						startActivity(new Intent(UserCenterActivity.this,MyFansActivity.class)); // 我的粉丝
						break;
					case 3:
						startActivity(new Intent(UserCenterActivity.this,MyPostActivity.class)); // 我的帖子
						break;
					case 4:
						startActivity(new Intent(UserCenterActivity.this,MyCollectActivity.class)); // 我的收藏
						break;
					case 5:
						startActivity(new Intent(UserCenterActivity.this,MyAskActivity.class)); // 我的提问
						break;
					case 6: // 离线缓存
						startActivity(new Intent(UserCenterActivity.this,MyVideoActivity.class)); 
						break;
					case 7: // 建议与反馈
						startActivity(new Intent(UserCenterActivity.this,FeedbackActivity.class));
						break;
					default:
						break;
					}
				}else{
					// Without a header, position indexes title directly and only a toast is shown.
					Toast.makeText(UserCenterActivity.this, title[position]+":"+position, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// The logged-out branch shows only the login button; no profile or sign-in request is made
		// from here.
		if (!isLogin||TextUtils.isEmpty(userId) || TextUtils.isEmpty(safeKey)) { // 若用户未登录或safekey为空
			
			userLogin.setVisibility(View.VISIBLE); // 登录按钮显示
			tbLayout.setVisibility(View.GONE); // 信息显示隐藏

		} else { // 否则隐藏登录按钮
			tbLayout.setVisibility(View.VISIBLE); // 信息显示
			userLogin.setVisibility(View.GONE);
			// The request is asynchronous, so the cached JSON below is normally drawn first and
			// then replaced when the fresh reply reaches processData.
			getUserInfos();
			if(!TextUtils.isEmpty(SharedPreferencesUtils.getString(this, "userCentInfo", ""))){
				processData(SharedPreferencesUtils.getString(this, "userCentInfo", ""));
			}
			getUserSignInStatus(); // 获取用户签到状态
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and on every return to this screen, so the
		// profile is requested again without checking the login state; notifying the adapter
		// redraws the row counts.
		getUserInfos();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 获取用户当前签到状态
	 */
	private void getUserSignInStatus() {
		AjaxParams params = new AjaxParams();
		params.put("memberId", userId);
		params.put("safeKey", safeKey);
		// The day is today's local date in yyyy-MM-dd form, so the server reports the status for
		// the current day only.
		params.put("day", DateTimeUtil.convertDateToStr(new Date(),"yyyy-MM-dd"));
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/register/signIn_status.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					processSignInData(t);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg); 
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	protected void processSignInData(String t) {
		LogUtil.info("[UserCenterAct]processSignInData:"+t);
		SignInStateBean jsonTobean = GsonUtils.jsonTobean(t, SignInStateBean.class);
		if(jsonTobean!=null){
			// success equal to 1 means a usable reply; a flag of "0" or "1" picks one of the two
			// status texts, and any other flag leaves the text unchanged.
			if(jsonTobean.success==1){
				if(jsonTobean.data.flag.equals("0")){
					tv_isqiandao.setText("今日未签到");
				}else if(jsonTobean.data.flag.equals("1")){
					tv_isqiandao.setText("今日已签到");
				}
			}else{
				Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, "请求签到状态失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取用户信息
	 */
	private void getUserInfos() {
		AjaxParams params = new AjaxParams();
		params.put("memberId", userId);
		params.put("safeKey", safeKey);
		LogUtil.info(UserCenterActivity.class, String.valueOf(userId));
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/member/index.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					LogUtil.info(UserCenterActivity.class, t);
					// The raw reply is cached before parsing, even when its success field is not
					// 1, so the next onCreate can render it straight away.
					SharedPreferencesUtils.saveString(UserCenterActivity.this, "userCentInfo", t);
					processData(t);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg); 
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 解析数据
	 */
	protected void processData(String t) {
		LogUtil.info(UserCenterActivity.class, t);
		userInfobean = GsonUtils.jsonTobean(t, UserInfosBean.class);
		if (userInfobean != null) {
			// Replies with any other success value leave the header text and counts as they were.
			if(userInfobean.success==1){
				userName.setText(userInfobean.data.name); // 设置用户名称
				// 用户学段(学段学年)
				if (!TextUtils.isEmpty(userInfobean.data.schoolGrade)) {
					dengJi.setText(userInfobean.data.schoolGrade);
				} else {
					dengJi.setText("学段未设置");
				}
				tooth.setText(userInfobean.data.money); // 设置积分
				jieDuan.setText(userInfobean.data.rank); // 用户等级(用户排名)
				concernedQuantity = userInfobean.data.concernedQuantity;
				beConcernedQuantity = userInfobean.data.beConcernedQuantity;
				postQuantity = userInfobean.data.postQuantity;
				consultationQuantity = userInfobean.data.consultationQuantity;
				collectQuantity = userInfobean.data.collectQuantity;
				// The counts are assigned before this notify so that getView reads the new values.
				adapter.notifyDataSetChanged();
				ImageLoader.getInstance().displayImage(userInfobean.data.image, userphoto); // 设置照片                                                                                  
			}
		}
	}

	// 获取图片名称
	public String getFileName(String pathandname) {
		// Returns the text after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; with no slash
		// lastIndexOf is -1, so the whole string is returned.
		return pathandname.substring(pathandname.lastIndexOf("/") + 1);
	}

	private String cutnameString;
	private String filename;
	private File f;
	private String timeString;

	@Override
	public void onClick(View v) {
		// Serves the header, toolbar and login button as well as the three buttons of the photo
		// dialog, whose ids only arrive once showSetPhotoDialog has wired them.
		switch (v.getId()) {
		case R.id.choose_by_camera: // 拍摄
			chooseCamera();
			break;
		case R.id.choose_by_local: // 本地
			chooseLocal();
			break;
		case R.id.dialog_cancel: // 取消上传
			dialog.dismiss();
			break;
		case R.id.ib_userphoto: // 点击用户头像
			showSetPhotoDialog(); // 弹出对话框
			break;
		case R.id.ib_usercenterback: // 返回上一层
			this.finish();
			break;
		case R.id.ib_setsystem: //设置
			startActivity(new Intent(this,SetActivity.class));
			break;
		case R.id.ll_userInfo: // 用户详细资料界面
			Intent inUser = new Intent(this, UserInfoActivity.class);
			startActivity(inUser);
			break;
		case R.id.ll_signin: // 签到
			Intent intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_loginuser: // 登 录
			Intent inLogin = new Intent(this,LoginRealActivity.class);
			inLogin.putExtra("isStartIndex", true);
			startActivity(inLogin);
			// This screen is closed after starting login, so after logging in the user returns to
			// whatever screen the login flow opens.
			finish();
			break;
		default:
			break;
		}

	}

	// 本地选取
	private void chooseLocal() {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, null); 
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	// 拍摄照片
	private void chooseCamera() {
		dialog.dismiss();
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so the name is "IMG_" followed by fourteen date and time
		// digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		// Kept in a field because onActivityResult rebuilds the same file path for request code 2
		// from it.
		timeString = dateFormat.format(date);
		createSDCardDir();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera app is told to write the full-size photo to this file, so the result Intent
		// is not needed to locate it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + "DCIM/Camera" ,timeString + ".jpg")));// 指定输出文件
		startActivityForResult(intent, 2);// 采用ForResult打开
	}

	// SD卡已挂载时创建相机目录
	public void createSDCardDir() {
		// The camera folder is created only when external storage is mounted; otherwise nothing is
		// done and the capture is still launched.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 获得SD卡路径
			File sdcardDir = Environment.getExternalStorageDirectory();
			String filename = sdcardDir.getPath() + "/DCIM/Camera";
			File path1 = new File(filename);
			if (!path1.exists()) { // 若不存在,创建目录
				path1.mkdirs();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on request code alone: 1 is a gallery pick whose Uri is in the returned
		// Intent, 2 is a camera capture read back from the known file, and 3 is the crop whose
		// bitmap travels in the Intent extras.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory().getPath()  + "/DCIM/Camera/" + timeString + ".jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private Drawable drawable;

	/**
	 * Launches the system crop action for a 1:1 region scaled to 150 by 150 pixels; return-data
	 * asks for the cropped bitmap in the result Intent, which setPicToView later reads under the
	 * key "data", and the result comes back with request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The crop result carries a Bitmap under the "data" extra because return-data was
			// requested.
			Bitmap photo = bundle.getParcelable("data");
			// Kept in a field so processPhotoData can apply the same image again once the server
			// confirms the upload.
			drawable = new BitmapDrawable(photo);
			savaBitmap(photo);
			userphoto.setImageBitmap(photo);
		}
	}

	public void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		cutnameString = dateFormat.format(date);
		// Saved at the root of external storage under a fresh timestamp name, separate from the
		// camera folder used for captures.
		filename = Environment.getExternalStorageDirectory().getPath() +"/"+ cutnameString + ".jpg";
		f = new File(filename);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;// 文件打不开：不压缩，也不上传
		}
		// Quality 100 is the highest JPEG setting; the 150 by 150 crop keeps the file small.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.info(UserCenterActivity.class, f.getAbsolutePath());
		// The upload starts only after the stream has been flushed and closed, so the whole JPEG
		// is on disk when it is read.
		upUserPhoto(f);
	}

	private void upUserPhoto(File f) {
		AjaxParams params = new AjaxParams();
		// The id and key are read again from preferences instead of the fields, defaulting to
		// empty strings.
		params.put("memberId", SharedPreferencesUtils.getString(this, "userId", ""));
		params.put("safeKey", SharedPreferencesUtils.getString(this, "safeKey", ""));
		
		try {
			params.put("file", f); // 上传图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/member/upload_image.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LogUtil.info(UserCenterActivity.class, "start usercent");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtil.info(UserCenterActivity.class, strMsg + " usercent "
						+ errorNo);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.info(UserCenterActivity.class, " usercent " + t);
				if(!TextUtils.isEmpty(t)){
					processPhotoData(t);
				}
			}
		});
	}

	protected void processPhotoData(String t) {
		BaseJsonBean baseBean = GsonUtils.jsonTobean(t, BaseJsonBean.class);
		// A success value of 100 is treated as an expired login: the login screen opens with
		// isStartIndex false, and this activity stays open behind it.
		if (baseBean != null && baseBean.success == 100) {
			Toast.makeText(this, "登录超时请重新登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,LoginRealActivity.class);
			intent.putExtra("isStartIndex",false);
			startActivity(intent);
		} else if (baseBean != null && baseBean.success == 1) {
			Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show();
			// Applies the cropped image again; any other success value leaves the avatar as
			// setPicToView left it.
			userphoto.setImageDrawable(drawable);
		}
	}

	private void showSetPhotoDialog() {
		// Only the stored login flag is checked here, not the member id or safe key.
		if (isLogin) {
			dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.dialog_choose_img);
			dialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
			dialog.findViewById(R.id.choose_by_camera).setOnClickListener(this);
			dialog.findViewById(R.id.choose_by_local).setOnClickListener(this);
			dialog.show();
		} else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Draws one row per entry of imgs, taking the icon and title from the same index and, for rows
	 * 0 to 4, the matching count field.
	 */
	class UserCenterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(UserCenterActivity.this,
						R.layout.lv_usercenterinfos, null);
			}
			ImageView itemImg = (ImageView) convertView
					.findViewById(R.id.iv_usercentitem);
			// Row views may be recycled through convertView, so the icon and title are set on
			// every call.
			itemImg.setBackgroundResource(imgs[position]);
			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.tv_usercentitemtitle);
			
			TextView tv_contentshu = (TextView) convertView.findViewById(R.id.tv_contentshu);
			
			itemTitle.setText(title[position]);
			// Rows 0 to 4 show following, fans, posts, collections and questions in title order,
			// and only when the login flag, member id and safe key are all present; rows 5 and 6
			// never get a count.
			switch (position) {
			case 0:
				if (isLogin) {
					if (!TextUtils.isEmpty(userId)) {
						if (!TextUtils.isEmpty(safeKey)) {
							tv_contentshu.setVisibility(View.VISIBLE);
							tv_contentshu.setText(concernedQuantity+"");
						}
					}
				}
				break;
			case 1:
				if (isLogin) {
					if (!TextUtils.isEmpty(userId)) {
						if (!TextUtils.isEmpty(safeKey)) {
							tv_contentshu.setVisibility(View.VISIBLE);
							tv_contentshu.setText(beConcernedQuantity+"");
						}
					}
				}
				break;
			case 2:
				if (isLogin) {
					if (!TextUtils.isEmpty(userId)) {
						if (!TextUtils.isEmpty(safeKey)) {
							tv_contentshu.setVisibility(View.VISIBLE);
							tv_contentshu.setText(postQuantity+"");
						}
					}
				}
				break;
			case 3:
				if (isLogin) {
					if (!TextUtils.isEmpty(userId)) {
						if (!TextUtils.isEmpty(safeKey)) {
							tv_contentshu.setVisibility(View.VISIBLE);
							tv_contentshu.setText(collectQuantity+"");
						}
					}
				}
				break;
			case 4:
				if (isLogin) {
					if (!TextUtils.isEmpty(userId)) {
						if (!TextUtils.isEmpty(safeKey)) {
							tv_contentshu.setVisibility(View.VISIBLE);
							tv_contentshu.setText(consultationQuantity+"");
						}
					}
				}
				break;

			default:
				break;
			}
			return convertView;
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Runs each time the window regains focus, not only the first time.
			mListView.setViewsBounds(2);
		}
	}
}
