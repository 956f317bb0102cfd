/*
 * Settings screen that shows and clears the external cache size, turns push notifications on or
 * off, picks one of three text sizes, opens the password reset and about pages, and logs out.
 * onCreate and initView read saved preferences to set the starting state, and each control writes
 * its choice back through SharedPreferencesUtils. The checkitemid field ties the text-size label
 * set in initView to the item preselected when onClick opens the size dialog. Logging out clears
 * the stored login values and closes this screen together with the user center screen.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.activity.login.FindPwdActivity;
import com.cyteren.utils.DataCleanUtils;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

public class SetActivity extends Activity implements View.OnClickListener {
	public TextView tv_cacheSize;
	private CheckBox switchCB;
	private PushAgent mPushAgent;
	public TextView tv_textsize;
	/**
	 * Index into the size dialog's items: 0 is large, 1 medium, 2 small. It stays at medium (1)
	 * when the saved size matches none of 18, 14 or 12.
	 */
	int checkitemid=1;
	private float textSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// A size that was never saved defaults to 14, which initView maps to the medium option.
		textSize = SharedPreferencesUtils.getFloat(SetActivity.this, "textSize", 14.0f);
		// Obtained before initView, which enables or disables push through this agent.
		mPushAgent = PushAgent.getInstance(this);
		initView();

	}

	private void initView() {
		// 显示清理缓存大小
		tv_cacheSize = (TextView) findViewById(R.id.tv_cacheSize);
		// If reading the cache size fails, the error is only printed and the label keeps its
		// layout text.
		try {
			String cacheSize = DataCleanUtils
					.getCacheSize(getExternalCacheDir());
			tv_cacheSize.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.ib_setback).setOnClickListener(this);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		findViewById(R.id.ll_restpwd).setOnClickListener(this);
		findViewById(R.id.ll_aboutus).setOnClickListener(this);
		findViewById(R.id.ll_settextbig).setOnClickListener(this);
		findViewById(R.id.ll_cleancache).setOnClickListener(this);
		tv_textsize = (TextView) findViewById(R.id.tv_textsize);
		switchCB = (CheckBox) findViewById(R.id.cb_off);
		// Push defaults to on when nothing is saved. The agent is synced to the saved flag each
		// time the screen opens, and the checkbox background is swapped by hand to show the on or
		// off image.
		boolean isOpen = SharedPreferencesUtils.getBoolean(SetActivity.this,
				"isSwitchPush", true);
		if (isOpen) {
			switchCB.setChecked(true);
			mPushAgent.enable();
			switchCB.setBackgroundResource(R.drawable.switch_on);
		} else {
			mPushAgent.disable();
			switchCB.setChecked(false);
			switchCB.setBackgroundResource(R.drawable.switch_off);
		}
		// The listener is attached after the starting state is set, so that setChecked call does
		// not trigger it and save the flag again.
		switchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Toast.makeText(SetActivity.this,
						mPushAgent.isEnabled() + "",
						Toast.LENGTH_SHORT).show();
				if (isChecked) {
					mPushAgent.enable();
					switchCB.setBackgroundResource(R.drawable.switch_on);
					SharedPreferencesUtils.saveBoolean(SetActivity.this,
							"isSwitchPush", true);
				} else {
					mPushAgent.disable();
					switchCB.setBackgroundResource(R.drawable.switch_off);
					SharedPreferencesUtils.saveBoolean(SetActivity.this,
							"isSwitchPush", false);
				}
			}
		});

		// Exact float comparison holds because this screen only ever saves 18, 14 or 12. For
		// example, a saved 18.0f gives checkitemid 0 and the label "大".
		if (textSize == 18) {
			checkitemid=0;
			tv_textsize.setText("大");
		} else if (textSize == 14) {
			checkitemid=1;
			tv_textsize.setText("中");
		} else if (textSize == 12) {
			checkitemid=2;
			tv_textsize.setText("小");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_setback:
			finish();
			break;
		
		case R.id.ll_restpwd:
			Toast.makeText(this, "重置密码", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, FindPwdActivity.class));
			// Settings is finished here, so going back from password reset does not return to this
			// screen.
			finish();
			break;
		case R.id.ll_settextbig:
			final String[] items = {"大", "中", "小"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("设置字体大小");
			// checkitemid preselects the current size. Tapping an item saves its size and updates
			// the label and checkitemid, so the next dialog opens on the new choice. The dialog is
			// then dismissed.
			builder.setSingleChoiceItems(items, checkitemid, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					switch (which) {
					case 0:
						//大字体
						SharedPreferencesUtils.saveFloat(SetActivity.this, "textSize", 18);
						tv_textsize.setText("大");
						checkitemid=0;
						break;
					case 1://中字体
						SharedPreferencesUtils.saveFloat(SetActivity.this, "textSize", 14);
						tv_textsize.setText("中");
						checkitemid=1;
						break;
					case 2:
						//小字体
						SharedPreferencesUtils.saveFloat(SetActivity.this, "textSize", 12);
						tv_textsize.setText("小");
						checkitemid=2;
						break;

					default:
						break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.ll_aboutus:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.ll_cleancache:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setIcon(R.drawable.ic_launcher);
			builder2.setTitle("清空缓存");
			// Not cancelable, so the dialog closes only through its buttons.
			builder2.setCancelable(false);
			builder2.setMessage("您确定删除缓存文件吗?");
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataCleanUtils.cleanApplicationData(SetActivity.this);
					// The label is set to a fixed zero instead of measuring the cache again.
					tv_cacheSize.setText("0Kb");
				}
			});
			builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			break;
		case R.id.ll_exit:
			// The logout dialog opens only when the saved login flag is true.
			boolean islogin = SharedPreferencesUtils.getBoolean(this, "isLoged", false);
			if (islogin) {
				exitLogin();
			} else {
				Toast.makeText(this, "您还未登录？", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void exitLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("退出登录");
		builder.setCancelable(false);
		builder.setMessage("您确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the login flag and overwrites the stored user values with empty strings.
				// It then resets the index screen's photo and finishes both this screen and the
				// user center screen.
				SharedPreferencesUtils.saveBoolean(SetActivity.this, "isLoged", false);
				SharedPreferencesUtils.saveString(SetActivity.this, "userId", "");
				SharedPreferencesUtils.saveString(SetActivity.this, "userCentInfo", "");
				SharedPreferencesUtils.saveString(SetActivity.this, "safeKey", "");
				SharedPreferencesUtils.saveString(SetActivity.this, "userLoginInfo", "");
				IndexActivity2.setUserPhotoNull();
				finish();
				UserCenterActivity.instance.finish();
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
