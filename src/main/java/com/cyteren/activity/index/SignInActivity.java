/*
 * Signs the user in as soon as it opens, then shows the sign-in message, the run of consecutive
 * days, the tooth count, and a paged trade-history list that supports pull-down refresh and
 * pull-up loading. onCreate runs initObject, which reads userId and safeKey from preferences and
 * creates the list. It then runs initView, and finally starts the sign-in request and the first
 * history request, each from its own Thread. Responses are parsed with GsonUtils and written to
 * the views. pageNumber is shared between the refresh listener, request_trade_history and
 * loadFailed.
 */
package com.cyteren.activity.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.adapter.TradeHistoryAdapter;
import com.cyteren.bean.SignInBean;
import com.cyteren.bean.SignInStateBean;
import com.cyteren.bean.TradeHistoryListBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.DateTimeUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.cyteren.web.GetToothWebActivity;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 签到中心
 */
public class SignInActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private String userId;
	private String safeKey;
	private TextView tv_signstate;//签到状态
	private TextView tv_signday;//连续签到天数
	private TextView tv_useinfo;
	private ImageButton btn_signback;//返回按钮
	private TextView tv_toothcount;//牙齿数量
	private TradeHistoryAdapter tradeHistoryAdapter;	
	/**
	 * This 1-based page is sent with each history request. Pull-down resets it to 1, pull-up
	 * raises it before requesting, and loadFailed lowers it again when a pull-up load fails.
	 */
	private int pageNumber =1;//页码
	private PullToRefreshListView rflv_tradeHistory;
	/**
	 * The same instance is handed to TradeHistoryAdapter, so it is only ever cleared or appended
	 * to in place, never replaced.
	 */
	private List<TradeHistoryListBean.TradeHistory> listTradeHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this line comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		// initObject must run before the requests, because they read userId and safeKey and
		// showTradeHistory writes into the list it creates.
		initObject();
		initView();
		sign_in();
		get_trade_history(true);
	}

	private void get_trade_history(final boolean isRefresh) {
		new Thread() {
			public void run() {
				request_trade_history(isRefresh);
			}
		}.start();

	}
	
	//请求交易记录
	protected void request_trade_history(final boolean isRefresh) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", userId);
		ajaxParams.put("safeKey", safeKey);
		// pageNumber is read when the request is built, after the refresh listener has already
		// adjusted it.
		ajaxParams.put("pageNumber", pageNumber+"");
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(
				"http://203.0.113.10:8080/CyteRen/rest/member/tradeHistory.jhtml",ajaxParams,new AjaxCallBack<String>() {

					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processTradeHistoryData(t,isRefresh);
						}
					}

					public void onStart() {
						super.onStart();
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
						// Any network failure shows the message and then rolls back the page, so
						// the refresh indicators stop spinning.
						loadFailed(isRefresh);
					}

				});
		
	}

	//没有取到交易记录：结束刷新，上拉没取到的页下次再取
	private void loadFailed(boolean isRefresh) {
		// On a failed pull-up the increment is undone, for example 2 goes back to 1, so the next
		// pull-up asks for page 2 again. A refresh has already set it to 1.
		if (!isRefresh) {
			pageNumber--;
		}
		// Both indicators are completed because this method does not know which gesture started
		// the load.
		rflv_tradeHistory.onPullDownRefreshComplete();
		rflv_tradeHistory.onPullUpRefreshComplete();
	}
	//处理交易记录数	
	protected void processTradeHistoryData(String t,boolean isRefresh) {
		TradeHistoryListBean tradeHistoryListBean = GsonUtils.jsonTobean(t, TradeHistoryListBean.class);

		if (tradeHistoryListBean != null) {
			// Only a success code of 1 shows records. Any other code toasts the server message,
			// and a response that fails to parse toasts a fixed text.
			if(tradeHistoryListBean.success == 1){
				
				List<TradeHistoryListBean.TradeHistory> list = tradeHistoryListBean.data;
				
				showTradeHistory(list,isRefresh);
			}else{
				Toast.makeText(mContext, tradeHistoryListBean.message, Toast.LENGTH_SHORT).show();
				loadFailed(isRefresh);
			}
		}else{
			Toast.makeText(mContext, "查询交易记录失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			loadFailed(isRefresh);
		}
		
	}
	//显示交易记录
	private void showTradeHistory(List<TradeHistoryListBean.TradeHistory> list,boolean isRefresh){
		// A refresh replaces the list contents, while a pull-up load appends the new page after
		// the existing rows.
		if(isRefresh){
			listTradeHistory.clear();
			listTradeHistory.addAll(list);
		}else{
			listTradeHistory.addAll(list);
		}
		
		// The adapter is created and attached once, on the first result. Later results only notify
		// it, since it already holds listTradeHistory.
		if (tradeHistoryAdapter == null) {
			tradeHistoryAdapter = new TradeHistoryAdapter(this,listTradeHistory);
			rflv_tradeHistory.getRefreshableView().setAdapter(tradeHistoryAdapter);
		}else{
			tradeHistoryAdapter.notifyDataSetChanged();
		}
		// A full page of 20 records is taken to mean more may follow, so scroll loading stays on.
		// A page of 7 records, for example, turns it off as the last page.
		if(list.size()==20){
			rflv_tradeHistory.setHasMoreData(true);
			rflv_tradeHistory.setScrollLoadEnabled(true);
		}else{
			rflv_tradeHistory.setHasMoreData(false);
			rflv_tradeHistory.setScrollLoadEnabled(false);
		}
		rflv_tradeHistory.onPullDownRefreshComplete();//刷新完成
		rflv_tradeHistory.onPullUpRefreshComplete();
	}
	
	
	/**
	 * 立即签到
	 */
	private void sign_in() {
		new Thread() {
			public void run() {
				request_signIn();
			}
		}.start();
	}

	protected void request_signIn() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", userId);
		ajaxParams.put("safeKey", safeKey);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(
				"http://203.0.113.10:8080/CyteRen/rest/register/sign_in.jhtml",ajaxParams,new AjaxCallBack<String>() {

					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processSignInData(t);
						}
					}

					public void onStart() {
						super.onStart();
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
					}

				});
	}

	protected void processSignInData(String t) {
		LogUtil.info("[UserCenterAct]processSignInData:" + t);
		 SignInBean signInBean = GsonUtils.jsonTobean(t, SignInBean.class);
		if (signInBean != null) {
			// A code of 100 opens LoginRealActivity with isStartIndex false. Codes 1 and 2 show
			// the message, the day count and the tooth count, and code 2 trims the message first.
			// Any other code only shows a toast.
			if(signInBean.success == 100){
				Intent intent = new Intent(this, LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
			}else if(signInBean.success == 1){
				//签到成功
				tv_signstate.setText(signInBean.message);
				
				if(signInBean.data != null){
					if(signInBean.data.continuationDays != null){
						tv_signday.setText("连续手机签到"+signInBean.data.continuationDays+"天");
					}
					//显示牙齿
					if(signInBean.data.totalMoney != null){
						// totalMoney is parsed as a float and truncated toward zero, so "12.8"
						// displays as 12.
						int toothCount = Float.valueOf(signInBean.data.totalMoney).intValue();
						tv_toothcount.setText(String.valueOf(toothCount));
					}
				}

			}else if(signInBean.success == 2){
				tv_signstate.setText(signInBean.message.trim());
				//已签到
				//签到天数
				if(signInBean.data != null){
					if(signInBean.data.continuationDays != null){
						tv_signday.setText("连续手机签到"+signInBean.data.continuationDays+"天");
					}
					//显示牙齿
					if(signInBean.data.totalMoney != null){
						int toothCount = Float.valueOf(signInBean.data.totalMoney).intValue();
						tv_toothcount.setText(String.valueOf(toothCount));
					}
				}
				
			}else{
				Toast.makeText(mContext, signInBean.message, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, "请求签到状态失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}
	

	private void initObject() {
		mContext = this;
		// userId falls back to null and safeKey to "" when nothing is stored, and both are sent
		// unchanged in every request.
		userId = SharedPreferencesUtils.getString(this,
				"userId", null);
		safeKey = SharedPreferencesUtils.getString(this,
				"safeKey", "");
		listTradeHistory = new ArrayList<TradeHistoryListBean.TradeHistory>();

	}
	
	/**
	 * 获取当前签到状态，当前未被调用
	 */
	private void getSignInStatus() {
		new Thread() {
			public void run() {
				request_signIn_status();
			}
		}.start();
	}

	/**
	 * Sends today's date as "day" in yyyy-MM-dd form. The returned value is always false and does
	 * not reflect the response.
	 */
	private boolean request_signIn_status() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", userId);
		ajaxParams.put("safeKey", safeKey);
		ajaxParams.put("day", DateTimeUtil.convertDateToStr(new Date(),"yyyy-MM-dd"));
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/CyteRen/rest/register/signIn_status.jhtml",
				ajaxParams, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processSignInStatusData(t);
						}
					}
				});
		return false;
	}

	protected void processSignInStatusData(String t) {
		SignInStateBean signInStateBean = GsonUtils.jsonTobean(t, SignInStateBean.class);
		// Code 100 opens the login screen the same way processSignInData does, and any code other
		// than 1 shows the server message.
		if(signInStateBean.success == 100){
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		}else if(signInStateBean.success == 1){
			if(!signInStateBean.data.flag.equals("0")){
				signInStateBean.data.flag.equals("1");
			}
		}else{
			Toast.makeText(mContext, signInStateBean.message, Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.bt_gettooth).setOnClickListener(this);//点击获取牙齿
		tv_signstate = (TextView) findViewById(R.id.tv_signstate);//签到状态
		tv_signday = (TextView) findViewById(R.id.tv_signday);//签到天数
		tv_useinfo = (TextView) findViewById(R.id.tv_useinfo);//使用说明
		tv_useinfo.setOnClickListener(this);
		tv_toothcount = (TextView) findViewById(R.id.tv_toothcount);//牙齿数量
		btn_signback = (ImageButton) findViewById(R.id.btn_signback);//返回按钮
		btn_signback.setOnClickListener(this);
		rflv_tradeHistory = (PullToRefreshListView) findViewById(R.id.rflv_tradeHistory);
		// Pull and scroll loading start enabled, and showTradeHistory later turns scroll loading
		// on or off depending on page size.
		rflv_tradeHistory.setPullLoadEnabled(true);
		rflv_tradeHistory.setScrollLoadEnabled(true);
		
		rflv_tradeHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				pageNumber = 1;
				// The page is reset to 1 before the request, so a refresh always fetches the first
				// page again.
				get_trade_history(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				pageNumber++;
				// pageNumber has already been raised, so this requests the next page, and
				// loadFailed undoes the raise if the load fails.
				get_trade_history(false);
			}
			
		});
		
		// The last-updated label is set only once, from the current date string when the view is
		// set up.
		String lable = CommonUtil.getStringDate();
		rflv_tradeHistory.setLastUpdatedLabel(lable);

	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id: back finishes the activity, usage info opens a dialog, and the
		// tooth button opens GetToothWebActivity.
		switch (v.getId()) {
		case R.id.btn_signback:
			finish();
			break;
		case R.id.tv_useinfo://使用说明
			show_useinfo();//提示框
			break;
		case R.id.bt_gettooth://点击获取牙齿
			Intent intent = new Intent(this, GetToothWebActivity.class);//新的web页
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	/**
	 * 弹出使用说明对话框
	 */
	private void show_useinfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("用途说明");
		builder.setMessage("1.你问我答的提问悬赏值\n2.更多用途，敬请期待");
		// A null listener on the confirm button means tapping it only dismisses the dialog.
		builder.setPositiveButton("确定",null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}



}
