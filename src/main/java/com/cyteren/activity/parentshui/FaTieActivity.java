/*
 * Composes a post and uploads it with its pictures. The picture button hands the current selection
 * to PicSelActivity and rebuilds a row of thumbnails from the list it returns. Sending requires a
 * non-empty title and content, URL-encodes both, attaches each picture as a reduced file named
 * file0, file1 and so on, and posts everything with the stored member id and safeKey. The reply
 * either sends the user to log in again on code 100, or shows the server message and, on success
 * 1, returns RESULT_OK to the caller.
 */
package com.cyteren.activity.parentshui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.hfimgs.PicSelActivity;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.SmallBitmapUtils;
import com.cyteren.utils.UserInfosUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Writes a new post in the section "huiItemId": title, content and up to PublicWay.num pictures.
 */
public class FaTieActivity extends Activity implements View.OnClickListener {
	private String huiItemId;
	private EditText et_fatietitle;
	private EditText et_fatiecontent;
	private LinearLayout ll_fatieimgs;
	/**
	 * Paths of the chosen pictures. The list is passed to the picker so it opens with the current
	 * choice, replaced by the picker's result, and read again at send time.
	 */
	private ArrayList<String> tmpArrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fatie);
		huiItemId = getIntent().getStringExtra("huiItemId");
		findViewById(R.id.tv_fatieback).setOnClickListener(this);
		findViewById(R.id.bt_fatiesend).setOnClickListener(this);
		findViewById(R.id.bt_fatieimgs).setOnClickListener(this);
		et_fatietitle = (EditText) findViewById(R.id.et_fatietitle);
		et_fatiecontent = (EditText) findViewById(R.id.et_fatiecontent);
		ll_fatieimgs = (LinearLayout) findViewById(R.id.ll_fatieimgs);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fatieback:
			finish();
			break;
		case R.id.bt_fatieimgs:
			Intent intent = new Intent(this, PicSelActivity.class);
			intent.putStringArrayListExtra("RESULT_PICS_ARRAY", tmpArrayList);
			startActivityForResult(intent, 100);
			break;
		case R.id.bt_fatiesend:
			String title = et_fatietitle.getText().toString().trim();
			String content = et_fatiecontent.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				sendTie(title, content);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's result code 202 counts; any other result keeps the earlier selection
		// and thumbnails.
		if (requestCode == 100 && resultCode == 202) {
			tmpArrayList = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
			// The thumbnail row is rebuilt from scratch each time, so a picture deselected in the
			// picker disappears.
			ll_fatieimgs.removeAllViews();
			// Each thumbnail is a 64dp square with a 4dp gap on its right, both converted to
			// pixels by CommonUtil.dip2px.
			int size = CommonUtil.dip2px(this, 64);
			for (String path : tmpArrayList) {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = CommonUtil.dip2px(this, 4);
				ll_fatieimgs.addView(iv, lp);
				ImageLoader.getInstance().displayImage("file://" + path, iv);
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sendTie(String title, String content) {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(this);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		params.put("categoryId", huiItemId);
		try {
			// Title and content reach the server percent-encoded in UTF-8; ParHuiTopLvAdapter
			// decodes titles with the same charset.
			params.put("title", URLEncoder.encode(title, "UTF-8"));
			params.put("content", URLEncoder.encode(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Files are numbered by their position in the selection, so three pictures become file0,
		// file1 and file2. Because i is incremented before the thumbnail is made, a picture that
		// throws is skipped but still uses up its number.
		int i = 0;
		for (String photo : tmpArrayList) {
			try {
				// Each picture is uploaded as the reduced copy that SmallBitmapUtils produces with
				// 480 as its size argument, not as the original file.
				params.put("file" + (i++), new File(SmallBitmapUtils.getThumbUploadPath(photo, 480)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/post/save.jhtml", params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog shown here is closed in both onSuccess and
						// onFailure.
						PromptManager.showProgressDialog(FaTieActivity.this);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						PromptManager.closeProgressDialog();
						LogUtil.info(FaTieActivity.class, t);
						if (!TextUtils.isEmpty(t))
							processData(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						PromptManager.closeProgressDialog();
						Toast.makeText(FaTieActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void processData(String t) {
		BaseStringBean baseBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		if (baseBean == null) {
			return;
		}
		// Code 100 opens login with isStartIndex false, so login just finishes afterwards and this
		// screen shows again.
		if (baseBean.success == 100) {// 登录超时
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else {
			Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
			if (baseBean.success == 1) {
				// Tells the caller, through its onActivityResult, that the post was saved.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
