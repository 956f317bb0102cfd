/*
 * Shows another member's profile, their posts and a follow toggle, for the member id passed in the
 * "friendId" extra. onCreate reads that id before initView, which binds the views, attaches the
 * checkbox listener and starts getWebData. The reply is parsed into jsonToBean, which
 * processMemberHomeData uses to fill the header, and which the post adapter and list click handler
 * read directly afterwards. Toggling the checkbox calls isGuanZhu with the add or remove endpoint
 * for the same id.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.bean.MemberHomeBean;
import com.cyteren.bean.MyPostBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.CircleImageView;
import com.cyteren.view.MyListView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyFriendsInfosActivity extends Activity implements OnClickListener {
	private MyListView mListView;
	/**
	 * Last parsed profile reply; stays null until the first successful request, and the adapters
	 * and list click handler read posts from it rather than from their own copies.
	 */
	public MemberHomeBean jsonToBean;
	private CircleImageView ib_myfiruserphoto;
	private TextView tv_myfirname;
	private TextView tv_myfirsex;
	private TextView tv_myfir_schoolgrade;
	private TextView tv_myfirdengji;
	private TextView tv_myguanz;
	private TextView tv_myfans;
	private TextView tv_mypost;
	private ImageView iv_frisex;
	private PostAdapter adapter;
	/**
	 * Id of the member being viewed; sent as "id" in both the profile and follow requests.
	 */
	private String friendId;
	private int mMotionY;
	private int deltaY;

	public CircleImageView photo = null;
	public CheckBox rb_isguanz;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriinfos);
		friendId = getIntent().getStringExtra("friendId");

		initView();

	}

	////////////
	// 初始化控件
	////////////
	private void initView() {
		rb_isguanz = (CheckBox) findViewById(R.id.rb_isguanz);
		
		// Checked before the listener is attached below, so this initial state sends no follow
		// request; the real state arrives with the profile reply.
		rb_isguanz.setChecked(true);
		
		

		mListView = (MyListView) findViewById(R.id.lv_myfripost);

		ib_myfiruserphoto = (CircleImageView) findViewById(R.id.ib_myfiruserphoto);
		iv_frisex= (ImageView) findViewById(R.id.iv_frisex);
		tv_myfirname = (TextView) findViewById(R.id.tv_myfirname);
		tv_myfirsex = (TextView) findViewById(R.id.tv_myfirsex);
		tv_myfir_schoolgrade = (TextView) findViewById(R.id.tv_myfir_schoolgrade);
		tv_myfirdengji = (TextView) findViewById(R.id.tv_myfirdengji);
		tv_myguanz = (TextView) findViewById(R.id.tv_myguanz);
		tv_myfans = (TextView) findViewById(R.id.tv_myfans);
		tv_mypost = (TextView) findViewById(R.id.tv_mypost);

		findViewById(R.id.ib_myfirusercenterback).setOnClickListener(this);

		rb_isguanz.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means follow: the add endpoint is called and the label and icon switch
				// to the followed look; unchecked calls remove and restores the add-follow look.
				if (isChecked) {

					isGuanZhu("http://203.0.113.10:8080/CyteRen/rest/member/add.jhtml");
					rb_isguanz.setText("已关注");
					rb_isguanz.setButtonDrawable(R.drawable.ic_askdo);

				} else {
					isGuanZhu("http://203.0.113.10:8080/CyteRen/rest/member/remove.jhtml");
					rb_isguanz.setText("添加关注");
					rb_isguanz.setButtonDrawable(R.drawable.ic_askmoney);
				}
			}
		});
		// Started after the listener exists, so the state set from the reply goes through it.
		getWebData();

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyFriendsInfosActivity.this, AllTieInfosActivity.class);
				// Row positions map straight onto jsonToBean.data.posts, which is set by the time
				// any rows exist.
				intent.putExtra("tieId", jsonToBean.data.posts.get(position).id + "");
				startActivity(intent);
			
			}
		});
	}

	// 是否关注
	protected void isGuanZhu(String path) {
		// 封装参数
		AjaxParams params = new AjaxParams();
		// Sends the current user's memberId and safeKey with the target id to the given path; the
		// reply is only logged and the checkbox keeps the state the user chose.
		params.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		params.put("id", friendId);
		LogUtil.info(MyFriendsInfosActivity.class, path + ":" + UserInfosUtils.getUserKey(this).memberId + ":"
				+ friendId);

		// 网络加载数据
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(path, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.info(MyFriendsInfosActivity.class, t);

			}
		});

	}

	private void getWebData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		ajaxParams.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		ajaxParams.put("id", friendId);

		FinalHttp finalHttp = new FinalHttp();
		// Only a non-empty reply is processed; a network failure shows the library's message in a
		// toast and leaves the screen unfilled.
		finalHttp.post("http://203.0.113.10:8080/CyteRen/rest/member/memberHome.jhtml", ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(MyFriendsInfosActivity.class, t);
					processMemberHomeData(t);
				}

			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MyFriendsInfosActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * success 1 fills the header and post list, 100 opens the login screen with isStartIndex
	 * false, any other code shows the server's message, and a reply that cannot be parsed shows a
	 * generic error toast.
	 */
	protected void processMemberHomeData(String t) {
		jsonToBean = GsonUtils.jsonTobean(t, MemberHomeBean.class);
		if (jsonToBean != null) {
			if (jsonToBean.success == 1) {
				if (jsonToBean.data != null) {
					// setChecked runs the listener attached in initView whenever the state
					// actually changes, which also updates the label and icon.
					if (jsonToBean.data.favorited) {
						rb_isguanz.setChecked(true);
					}else {
						rb_isguanz.setChecked(false);
					}
					tv_myfirname.setText(jsonToBean.data.member.name);
					tv_myfirdengji.setText(jsonToBean.data.member.rank);
					
					// "0" shows female with its icon, "1" male with its icon, anything else a
					// private label with the icon hidden but its space kept.
					if (jsonToBean.data.member.gender.equals("0")) {
						tv_myfirsex.setText("女");
						iv_frisex.setVisibility(View.VISIBLE);
						iv_frisex.setBackgroundResource(R.drawable.ic_female);
					} else if (jsonToBean.data.member.gender.equals("1")) {
						tv_myfirsex.setText("男");
						iv_frisex.setVisibility(View.VISIBLE);
						iv_frisex.setBackgroundResource(R.drawable.ic_male);
					} else {
						tv_myfirsex.setText("保密");
						iv_frisex.setVisibility(View.INVISIBLE);
					}
					// An empty or missing school grade shows a placeholder text instead.
					if (!TextUtils.isEmpty(jsonToBean.data.member.schoolGrade)) {
						tv_myfir_schoolgrade.setText(jsonToBean.data.member.schoolGrade);
						
					} else {
						tv_myfir_schoolgrade.setText("学段未设置");
					}
					
					tv_myguanz.setText(String.valueOf(jsonToBean.data.member.concernedQuantity));
					tv_myfans.setText(String.valueOf(jsonToBean.data.member.beConcernedQuantity));
					tv_mypost.setText(String.valueOf(jsonToBean.data.member.postQuantity));

					ImageLoader.getInstance().displayImage(jsonToBean.data.member.image, ib_myfiruserphoto);
					// A new adapter is built on each successful reply; the posts argument is not
					// stored, so rows always come from jsonToBean.
					adapter = new PostAdapter(jsonToBean.data.posts, jsonToBean.data.member.image);
					mListView.setAdapter(adapter);
					
				}
			} else if(jsonToBean.success==100){
				Intent intent=new Intent(this,LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
			}else{
				Toast.makeText(this, jsonToBean.message, Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "查看好友信息失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns the text after the last slash; for "a/b/c.jpg" that is "c.jpg", and a path without a
	 * slash comes back whole because lastIndexOf gives -1 and substring(0) keeps everything.
	 */
	public String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_myfirusercenterback:
			finish();

			break;

		default:
			break;
		}

	}

	// / 加载数据的adapter
	class PostAdapter extends BaseAdapter {

		/**
		 * Avatar URL of the profile owner, drawn in every post row.
		 */
		private String image;

		public PostAdapter(List<MyPostBean.Post> posts, String image) {
			this.image = image;
		}

		public int getCount() {
			return jsonToBean.data.posts.size();
		}

		public Object getItem(int position) {
			return jsonToBean.data.posts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Kept in a final local because the grid's click handler has its own position
			// parameter naming the tapped image; itemId still names the post.
			final int itemId = position;
			if (convertView == null) {
				convertView = View.inflate(MyFriendsInfosActivity.this, R.layout.lv_mypost, null);
			}
			CircleImageView iv_mypostuserphoto = (CircleImageView) convertView.findViewById(R.id.iv_mypostuserphoto);
			FinalBitmap.create(MyFriendsInfosActivity.this).display(iv_mypostuserphoto, image);

			TextView tv_mypostusername = (TextView) convertView.findViewById(R.id.tv_mypostusername);
			tv_mypostusername.setText(jsonToBean.data.posts.get(position).member.name);

			TextView tv_myposttime = (TextView) convertView.findViewById(R.id.tv_myposttime);
			tv_myposttime.setText(CommonUtil.getStringDate(jsonToBean.data.posts.get(position).createDate));

			TextView tv_mypostdzcs = (TextView) convertView.findViewById(R.id.tv_mypostdzcs);
			tv_mypostdzcs.setText(jsonToBean.data.posts.get(position).praise + "");

			TextView tv_mypostplcs = (TextView) convertView.findViewById(R.id.tv_mypostplcs);
			tv_mypostplcs.setText(jsonToBean.data.posts.get(position).reviewQuantity + "");

			TextView tv_mypostinfos = (TextView) convertView.findViewById(R.id.tv_mypostinfos);
			// Titles arrive URL-encoded and are decoded as UTF-8; should the charset be
			// unsupported, the stack trace is printed and the view keeps its earlier text.
			try {
				String decode = URLDecoder.decode(jsonToBean.data.posts.get(position).title, "UTF-8");
				tv_mypostinfos.setText(decode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			GridView gv_tieimgs = (GridView) convertView.findViewById(R.id.gv_tieimgs);
			// The image grid is shown only for posts with at least one image; tapping any image
			// opens the whole post, not that image.
			if (jsonToBean.data.posts.get(position).images != null
					&& jsonToBean.data.posts.get(position).images.size() > 0) {
				gv_tieimgs.setVisibility(View.VISIBLE);
				gv_tieimgs.setAdapter(new ImgAdapter(jsonToBean.data.posts.get(position).images));

				gv_tieimgs.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(MyFriendsInfosActivity.this, AllTieInfosActivity.class);
						intent.putExtra("tieId", jsonToBean.data.posts.get(itemId).id + "");
						startActivity(intent);
						
					
					}
				});
			} else {
				gv_tieimgs.setVisibility(View.GONE);
			}

			
			return convertView;
		}

	}

	/**
	 * Feeds one post's image list into its grid; each cell shows an image loaded from that item's
	 * url.
	 */
	public class ImgAdapter extends BaseAdapter {

		public List<MyPostBean.Images> images;

		public ImgAdapter(List<MyPostBean.Images> images) {
			this.images = images;
		}

		public int getCount() {
			// getCount needs a non-null list, which PostAdapter checks before creating this
			// adapter.
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyFriendsInfosActivity.this, R.layout.iv_tieimages, null);
			}
			ImageView imgTie = (ImageView) convertView.findViewById(R.id.iv_tieitemimgs);
			FinalBitmap.create(MyFriendsInfosActivity.this).display(imgTie, images.get(position).url);

			return convertView;
		}

	}
}
