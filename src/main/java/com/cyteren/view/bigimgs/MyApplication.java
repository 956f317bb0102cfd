/*
 * Sets up process-wide services when the app starts: the preferences store, the crash handler, the
 * image loader's caches and default placeholders, and push handling. Custom push messages are
 * shown as a long Toast from a task posted to a Handler. Tapping a notification reads route and
 * objectId from the message extras and opens the post, question or article screen for that id.
 */
package com.cyteren.view.bigimgs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.exception.CrashHandler;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.util.Iterator;
import java.util.Map;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The one preferences file, set before any screen or the download service reads it.
		SharedPreferencesUtils.sp = getSharedPreferences("config", MODE_PRIVATE);

		// The crash handler is a singleton, initialised once here with the application context.
		CrashHandler crashHandler=CrashHandler.getInstance();
		//注册crashHandler
		crashHandler.init(getApplicationContext());


		// Empty URIs and failed loads both show the defaultf drawable, and images are cached in
		// memory and on disc.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultf)
				.showImageOnFail(R.drawable.defaultf)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// The disc cache is bounded at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files.
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)//缓存一百张图片
				.writeDebugLogs()
				.build();
		// ImageLoader must be initialised before any use, and this happens once per process here
		// in onCreate.
		ImageLoader.getInstance().init(config);


		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());

		UmengMessageHandler messageHandler =new UmengMessageHandler(){
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
					// Posts the work to the thread that called this handler; new Handler() needs a
					// Looper on that thread.
					new Handler().post(new Runnable() {
					@Override
					public void run() {
						boolean isClickOrDismissed =true;
						if(isClickOrDismissed) {
							//自定义消息的点击统计
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							//自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}
                     //用Toast显示自定义消息
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}
		};

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

			@Override
			public void launchApp(Context context, UMessage msg) {

				String route=null;
				String objectId=null;
				// Scans every extra and keeps only route and objectId; other keys are logged and
				// ignored.
				Iterator iter =msg.extra.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry entry=(Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String)entry.getValue();
					LogUtil.info(MyApplication.class, key+":"+val)  ;
					//推送数据
					switch (key) {
					case "route":
						route=val;
						break;
					case "objectId":
						objectId=val;
						break;
					default:
						break;
					}
				}

				LogUtil.info(MyApplication.class, route+":::"+objectId)  ;

				// 没有route时不跳转
				if (route == null) {
					return;
				}

				// route chooses the screen, and objectId becomes the extra that screen reads
				// (tieId, qaId or urlID); it stays null if the message had none. An unknown route
				// opens nothing.
				switch (route) {
				case "post"://帖子
					Intent postIntent=new Intent(getApplicationContext(),AllTieInfosActivity.class);
					postIntent.putExtra("tieId",objectId);
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
					// Application context, not from an Activity.
					postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(postIntent);

					break;
				case "consultation"://问答
					Intent askIntent=new Intent(getApplicationContext(),AskListActivity.class);
					askIntent.putExtra("qaId", objectId);
					askIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(askIntent);
					break;
				case "article"://文章
					Intent articleIntent=new Intent(getApplicationContext(),ArticalWebActivity.class);
					articleIntent.putExtra("urlID", objectId);
					articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(articleIntent);
					break;

				default:
					break;
				}

			}
		};


		// Neither handler takes effect until it is set on the push agent.
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(notificationClickHandler);


	}
}
