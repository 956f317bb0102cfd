/*
 * Shows one forum post, whose id arrives as the intent extra tieId, together with its replies in a
 * pull-to-refresh list, and lets the user reply with pictures, praise the post or a reply, and
 * collect, share or report the post. On start, getWebData fetches the post detail, and
 * processWedData stores the poster id and system-post flags. It then starts two more requests:
 * initAllTie fills the header view, and initHuiFu loads the first page of replies. Three tabs,
 * tracked in currentId together with pageNumber, choose which reply list the pull handlers
 * request. All replies are kept in the shared tiehfContentList, which HuiFuAdapter renders. Server
 * results are JSON carrying a success code: 100 opens the login screen, 0 shows the server
 * message, and 1 is success.
 */
package com.cyteren.activity.parentshui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.usercenter.MyFriendsInfosActivity;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.HuiFuTieBean;
import com.cyteren.bean.HuiItemInfoBean;
import com.cyteren.bean.ParentsHuiTieAllInfos;
import com.cyteren.bean.ShareBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.hfimgs.PicSelActivity;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.utils.SmallBitmapUtils;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.CircleImageView;
import com.cyteren.view.MyListView;
import com.cyteren.view.MyWebView;
import com.cyteren.view.PopMenu;
import com.cyteren.view.bigimgs.ImagePagerActivity;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;
import com.tormedex.wxapi.YouMengUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllTieInfosActivity extends Activity implements View.OnClickListener,PopMenu.OnItemClickListener{
	/**
	 * Tabs for all replies, the poster's replies only and newest first; their checked-change
	 * listener switches the list.
	 */
	public RadioGroup rgtie;  
	private String tieId;
	private ScrollView topView;
	private TextView tv_jd,tv_username,tv_jb1,tv_jd2,tv_tieinfos,tv_tietime,tv_dzcs,tv_tieTitle,tv_sex2,tv_pls;
	private CircleImageView ib_userphoto;
	private HuiItemInfoBean huiItemBean;
	private PullToRefreshListView alltielist;
	public float textSize;
	private String content;
	private TextView tv_from;
	/**
	 * 0 means all replies with the header, 1 means only replies by the poster (memberId=floorId),
	 * 2 means newest first; both pull handlers read it to build the request.
	 */
	public int currentId = 0; 
	/**
	 * 1-based reply page. Pull-up increments it before requesting, and a failed load-more
	 * decrements it, so the next pull-up retries the same page.
	 */
	public int pageNumber=1;
	/**
	 * Review count taken from the post detail; processHuiFu shows the "all loaded" placeholder
	 * only while this is 0 on page 1.
	 */
	public int pls = 0;
	private ParentsHuiTieAllInfos allInfos;
	private MyWebView webView;
	private MyListView myGV;
	private String tieTitle;
	private PopMenu popMenu;
	/**
	 * Umeng share controller used by processShareData to configure and open the share panel.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Backing list handed by reference to HuiFuAdapter. A refresh clears and refills it, load-more
	 * appends to it, and the adapter is then notified in place.
	 */
	public List<HuiFuTieBean.Content> tiehfContentList = new ArrayList<HuiFuTieBean.Content>();
	private RadioButton rb_desc;
	/**
	 * replyId sent by hfPost. A row's reply button sets it to that reply's id; "reply to poster"
	 * and a successful reply set it back to tieId.
	 */
	public String hfId=tieId;
	private HuiFuTieBean huiFuBean;
	private HuiFuAdapter huifuAdapter;
	private String safeKey = SharedPreferencesUtils.getString(this, "safeKey", "");
	private boolean isLogin = SharedPreferencesUtils.getBoolean(this, "isLoged", false);
	/**
	 * Local paths of pictures chosen for the next reply. They are passed to the picker, replaced
	 * on its result, uploaded by hfPost, and cleared when the post finishes or fails.
	 */
	ArrayList<String> tmpArrayList = new ArrayList<String>();
	private String hfContent;
	private InputMethodManager imm;
	private EditText et_ask;
	private LoadAllAdapter loadAllAdapter;
	/**
	 * Image URLs of the post in list order, so tapping row i opens the pager at index i; rebuilt
	 * on each detail load.
	 */
	private String[] urls;
	private String memberId;
	/**
	 * Member id of the post's author from the detail response; used as the memberId filter for tab
	 * 1. It stays 0 until a detail with success 1 arrives.
	 */
	private int floorId;
	/**
	 * When the detail marks the post as a system post, the header loads sysUrl in the web view
	 * instead of showing the title and text.
	 */
	private boolean isSystem;
	private String sysUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alltieinfos);
		tieId = getIntent().getStringExtra("tieId");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		LogUtil.info(AllTieInfosActivity.class,tieId+"::"+SharedPreferencesUtils.getString(this, "userId", ""));
		// Body text size in sp from preferences, default 14; the title is shown 2 sp larger.
		textSize = SharedPreferencesUtils.getFloat(this, "textSize", 14);
		popMenu = new PopMenu(this);
		// Item order here fixes the indices handled in onItemClick: 0 collect, 1 share, 2 report.
		popMenu.addItems(new String[]{"收藏","分享","举报"});
		popMenu.setOnItemClickListener(this);
		initView();
	}

	private void initView() {
		
		// The header is inflated on its own and only attached to the list later by processHuiFu,
		// so its children must be looked up through topView rather than the activity.
		topView = (ScrollView) View.inflate(this, R.layout.head_tielv_topview, null);
		tv_jb1 = (TextView) topView.findViewById(R.id.tv_jb1);
		tv_jd2 = (TextView) topView.findViewById(R.id.tv_jd2);
		tv_sex2 = (TextView) topView.findViewById(R.id.tv_sex2);
		tv_from = (TextView) topView.findViewById(R.id.tv_from);
		tv_pls = (TextView) topView.findViewById(R.id.tv_pls);
		tv_username = (TextView) topView.findViewById(R.id.tv_username);
		tv_jd = (TextView) topView.findViewById(R.id.tv_jd);
		tv_tieTitle = (TextView) topView.findViewById(R.id.tv_tieTitle);
		tv_tieinfos = (TextView) topView.findViewById(R.id.tv_tieinfos);
		tv_tietime = (TextView) topView.findViewById(R.id.tv_tietime);
		tv_dzcs = (TextView) topView.findViewById(R.id.tv_dzcs);
		ib_userphoto = (CircleImageView) topView.findViewById(R.id.ib_userphoto);
		topView.findViewById(R.id.iv_tiedz).setOnClickListener(this);
		topView.findViewById(R.id.tv_tiehf).setOnClickListener(this);
		// Looked up in the activity layout; processdzResult checks it after a reply to switch to
		// the newest-first tab.
		rb_desc = (RadioButton) findViewById(R.id.rb_desc);
		webView = (MyWebView) topView.findViewById(R.id.wv_tie);
		myGV = (MyListView) topView.findViewById(R.id.lv_tieImgs);
		findViewById(R.id.ib_alltieback).setOnClickListener(this);
		findViewById(R.id.bt_sharedTie).setOnClickListener(this);
		findViewById(R.id.ib_hfimgs).setOnClickListener(this);
		et_ask = (EditText) findViewById(R.id.et_ask);
		findViewById(R.id.bt_sendhft).setOnClickListener(this);
		rgtie = (RadioGroup) findViewById(R.id.rg_tie);
		// The tab is checked before the listener is attached below, so this does not fire
		// onCheckedChanged; getWebData performs the first load explicitly.
		rgtie.check(R.id.rb_alltie);
		getWebData(true);
		alltielist = (PullToRefreshListView) findViewById(R.id.rflv_alltielist);
		rgtie.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each tab resets paging to page 1 and reloads with isRefresh true, so the shared
				// list is replaced rather than appended to; tabs 1 and 2 hide the header.
				switch (checkedId) {
				case R.id.rb_alltie:
					topView.setVisibility(View.VISIBLE);
					currentId = 0;
					pageNumber=1;
					getWebData(true);
					break;
				case R.id.rb_single:
					topView.setVisibility(View.GONE);
					currentId = 1;
					pageNumber=1;
					// Tab 1 filters by the poster's member id, e.g. objectId=tieId with
					// memberId=floorId, in ascending order.
					initHuiFu(1,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&memberId="+floorId+"&desc=false&pageNumber=1",true);
					break;
				case R.id.rb_desc:
					topView.setVisibility(View.GONE);
					currentId = 2;
					pageNumber=1;
					LogUtil.info(AllTieInfosActivity.class, "haha");
					initHuiFu(2,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=true&pageNumber=1",true);
					break;

				default:
					break;
				}
				
			}
		});  
		alltielist.setPullLoadEnabled(true);
		alltielist.setScrollLoadEnabled(true);
		alltielist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
 
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1. For tab 0 it refetches the whole detail, so
				// both the header and the first reply page refresh.
				pageNumber=1;
				switch (currentId) {
				case 0:
					getWebData(true);
					break;
				case 1:
					initHuiFu(1,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&memberId="+floorId+"&desc=false",true);
					break;
				case 2:
					initHuiFu(2,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=true&pageNumber=1",true);
					break;
					

				default:
					break;
				}
				
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page with isRefresh false so rows are appended. For
				// example, from page 1 with 20 rows it requests pageNumber=2; if that fails,
				// initHuiFu sets it back to 1.
				switch (currentId) {
				case 0:
					pageNumber+=1;
					initHuiFu(0,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=false&pageNumber="+pageNumber,false);
					break;
				case 1:
					pageNumber+=1;
					initHuiFu(1,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&memberId="+floorId+"&desc=false&pageNumber="+pageNumber,false);
					break;
				case 2:
					pageNumber+=1;
					initHuiFu(2,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=true&pageNumber="+pageNumber,false);
					break;
				default:
					break;
				}
				
			}
		});
		// The last-updated label is set once here, to the current date string.
		String data = CommonUtil.getStringDate();
		alltielist.setLastUpdatedLabel(data);
	}
	/**
	 * Fetches the post detail; an empty body returns without further work, and a non-empty one
	 * goes on to processWedData.
	 */
	private void getWebData(final boolean isRefresh) {
		FinalHttp fh = new FinalHttp();
		fh.get("http://203.0.113.10:8080/CyteRen/rest/post/detail.jhtml?id="+tieId,new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(TextUtils.isEmpty(t)){
					return;
				}
				processWedData(0,t,isRefresh);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the server message is toasted and the pull-down indicator is
				// finished.
				Toast.makeText(AllTieInfosActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				alltielist.onPullDownRefreshComplete();
			}
		});
		
	}
	
	/**
	 * Parses the detail. Only a success of 1 updates floorId, isSystem and sysUrl; otherwise the
	 * previous values stay. It then starts the header fill and the first page of all replies,
	 * which run independently.
	 */
	protected void processWedData(int position, String t,boolean isRefresh) {
		huiItemBean = GsonUtils.jsonTobean(t, HuiItemInfoBean.class);
		if(huiItemBean.success==1){
			floorId = huiItemBean.data.member.id;
			isSystem = huiItemBean.data.isSystem;
			sysUrl = huiItemBean.data.url;
		}
		LogUtil.info(AllTieInfosActivity.class, "floorid"+floorId);
		initAllTie("http://203.0.113.10:8080/CyteRen/rest/post/detail.jhtml?id="+tieId,isRefresh);
		initHuiFu(0,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=false",isRefresh);
	}
	/**
	 * The position is forwarded so processHuiFu knows whether to attach or detach the header.
	 * isRefresh decides both replace versus append and whether a failure rolls back pageNumber.
	 */
	private void initHuiFu(final int position, String huifuUrl, final boolean isRefresh) {
		FinalHttp fh = new FinalHttp();
		fh.get(huifuUrl,new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(TextUtils.isEmpty(t)){
					return;
				}
				
				processHuiFu(position,t,isRefresh);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(!isRefresh){
					pageNumber--;
				}
				// Both indicators are finished, since the same failure path serves pull-down and
				// pull-up.
				alltielist.onPullDownRefreshComplete();
				alltielist.onPullUpRefreshComplete();
			}
		});
		
	}
	/**
	 * The header-count checks compare against 1, which treats topView as the list's only header
	 * view.
	 */
	protected void processHuiFu(int position, String t, boolean isRefresh) {		
		switch (position) {
		case 0:
			if(alltielist.getRefreshableView().getHeaderViewsCount()<1){
				alltielist.getRefreshableView().addHeaderView(topView);
			}
			break;
		case 1:
			if(alltielist.getRefreshableView().getHeaderViewsCount()==1){
				alltielist.getRefreshableView().removeHeaderView(topView);
			}
			
			break;
		case 2:
			if(alltielist.getRefreshableView().getHeaderViewsCount()==1){
				alltielist.getRefreshableView().removeHeaderView(topView);	
			}
			break;

		default:
			break;
		}
		// A null content list leaves the shown rows untouched. Otherwise a refresh replaces them
		// and a load-more appends the page.
		huiFuBean = GsonUtils.jsonTobean(t, HuiFuTieBean.class);
		if(huiFuBean.data.content!=null){
			if(isRefresh){
				tiehfContentList.clear();
				tiehfContentList.addAll(huiFuBean.data.content);
			}else{
				tiehfContentList.addAll(huiFuBean.data.content);
			}
			
			// The adapter is created once and set on the list; later loads only notify it, because
			// it holds the same list object.
			if(huifuAdapter==null){
				huifuAdapter = new HuiFuAdapter(this,tiehfContentList);
				alltielist.getRefreshableView().setAdapter(huifuAdapter);		
			}else{
				huifuAdapter.notifyDataSetChanged();
			}	
		}
		// On the first page of a post with zero reviews and no rows, the list shows a single
		// placeholder adapter instead of replies.
		if(pageNumber==1&&pls==0){
			
			if((huiFuBean.data.content==null||huiFuBean.data.content.size()==0)&&tiehfContentList.size()==0){
				if(loadAllAdapter==null){
					loadAllAdapter = new LoadAllAdapter(this, "已加载全部数据！");
					alltielist.getRefreshableView().setAdapter(loadAllAdapter);	
				}else{
					loadAllAdapter.notifyDataSetChanged();
				}
			}
		}
		// 一页20条，满页才可能还有更多
		if(huiFuBean.data.content!=null&&huiFuBean.data.content.size()==20){
			alltielist.setHasMoreData(true);
		}else{
			// A short page, e.g. 13 rows, or a null content list turns load-more off.
			alltielist.setHasMoreData(false);
		}
		// Both indicators are finished regardless of which gesture started the load.
		alltielist.onPullDownRefreshComplete();
		alltielist.onPullUpRefreshComplete();
		
	}
	/**
	 * Fetches the detail again to fill the header; on failure it only shows a toast.
	 */
	private void initAllTie(String url, final boolean isRefresh) {
		FinalHttp fh = new FinalHttp();
		fh.get(url,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(AllTieInfosActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(TextUtils.isEmpty(t)){
					return;
				}
				processTieInfos(t,isRefresh);
			}
		});
	}
	/**
	 * Fills the header only when parsing succeeds with success 1, and records pls for
	 * processHuiFu's empty check.
	 */
	protected void processTieInfos(String t, boolean isRefresh) {
		LogUtil.info(AllTieInfosActivity.class, "帖子详情："+t);
		allInfos = GsonUtils.jsonTobean(t, ParentsHuiTieAllInfos.class);
		if(allInfos!=null&&allInfos.success==1){
			initContentInfos(allInfos);
			pls = allInfos.data.reviewQuantity;
			if(allInfos.data.images!=null&&allInfos.data.images.size()>0){
				myGV.setVisibility(View.VISIBLE);
				myGV.setAdapter(new TieContentImgsAdapter(this, allInfos.data.images));
			}else{
				myGV.setVisibility(View.GONE);
			}
			// The URL array is sized to the image count, 0 when images is null, so the loop below
			// only runs for present images.
			urls = new String[allInfos.data.images!=null?allInfos.data.images.size():0];
			for(int i=0;i<urls.length;i++){
				urls[i] = allInfos.data.images.get(i).url;
			}
		}
		// The listener reads the urls field when clicked, so it uses whatever array the latest
		// successful load built.
		myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position, urls);				
			}
		});
	}
	/**
	 * Opens the full-screen pager with all post images, starting at the tapped index.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(AllTieInfosActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	/**
	 * Fills the header from the detail: category, review count, author name, level, rank, gender
	 * badge, text, time, praise count and avatar.
	 */
	private void initContentInfos(ParentsHuiTieAllInfos allInfos) {
			
		tv_from.setText("来自于:"+allInfos.data.postCategory.name);//发帖星球
		tv_pls.setText(allInfos.data.reviewQuantity+"");
		tv_username.setText(allInfos.data.member.name);//用户名
		tv_jb1.setText("LV."+allInfos.data.member.grade);
		tv_jd2.setText(allInfos.data.member.rank);
		tv_sex2 = (TextView) topView.findViewById(R.id.tv_sex2);
		// "1" and "0" pick the label and badge background; any other value hides the badge, and a
		// null gender leaves it as it was.
		if(allInfos.data.member.gender!=null){
			if(allInfos.data.member.gender.equals("1")){
				tv_sex2.setVisibility(View.VISIBLE);
				tv_sex2.setText("男");
				tv_sex2.setBackgroundResource(R.drawable.shape_gz5);
			}else if(allInfos.data.member.gender.equals("0")){
				tv_sex2.setText("女");
				tv_sex2.setVisibility(View.VISIBLE);
				tv_sex2.setBackgroundResource(R.drawable.shape_gz3);
			}else{
				tv_sex2.setText("保密");
				tv_sex2.setVisibility(View.GONE);
			}
		}
		
		// Title and body arrive URL-encoded in UTF-8; URLDecoder turns "a+b%21" into "a b!". If
		// decoding throws, the previous value is kept.
		try {
			content = URLDecoder.decode(allInfos.data.content,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			tieTitle = URLDecoder.decode(allInfos.data.title,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// System posts show the page at sysUrl in the web view; others show the decoded title and
		// text at the stored size.
		if(isSystem){
			tv_tieinfos.setVisibility(View.GONE);
			tv_tieTitle.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(sysUrl);
		}else{
			webView.setVisibility(View.GONE);
			tv_tieinfos.setVisibility(View.VISIBLE);
			tv_tieTitle.setVisibility(View.VISIBLE);
			tv_tieinfos.setTextSize(textSize);
			tv_tieTitle.setTextSize(textSize+2);
			tv_tieinfos.setText(""+content);
			tv_tieTitle.setText(""+tieTitle);
		}
		tv_tietime.setText(CommonUtil.getStringDate(allInfos.data.createDate));
		tv_dzcs.setText(allInfos.data.praise+"");
		ImageLoader.getInstance().displayImage(allInfos.data.member.image, ib_userphoto);
		// Tapping the avatar opens the author's friend page, with the member id passed as a
		// string.
		ib_userphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//跳转到好友详情界面
				Intent intent = new Intent(getApplicationContext(),MyFriendsInfosActivity.class);
				intent.putExtra("friendId", allInfos.data.member.id+"");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_alltieback:
			
			finish();
			break;
		case R.id.bt_sharedTie:
			popMenu.showAsDropDown(v);	
			break;
		// Passes the current selection so the picker can start from it; request code 100 is
		// matched in onActivityResult.
		case R.id.ib_hfimgs:
			Intent intent = new Intent(this, PicSelActivity.class);
			intent.putStringArrayListExtra("RESULT_PICS_ARRAY", tmpArrayList);
			startActivityForResult(intent, 100);
			break;
		case R.id.bt_sendhft:
			
			// The input is trimmed and then URL-encoded, e.g. " hi there " becomes "hi+there";
			// whitespace-only input encodes to empty and gets the toast instead of a post.
			try {
				hfContent = URLEncoder.encode(et_ask.getText().toString().trim(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(hfContent)){
				hfPost(hfContent);
			}else{
				Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_tiedz:
			dianZanFloor();					
			break;
		case R.id.tv_tiehf://回复楼主
			// Replying to the poster targets the post itself by resetting hfId to tieId.
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
			et_ask.setHint("回复楼主");
			hfId = tieId;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Only request 100 with result 202 replaces the selection; any other result keeps the
		// earlier pictures.
		switch (requestCode) {
		case 100:
			
			switch (resultCode) {
			case 202:
				tmpArrayList = data.getStringArrayListExtra("RESULT_PICS_ARRAY");			
				break;
			}
			
			break;
		}
	}
	
	/**
	 * Posts a reply with the encoded text, the target hfId and the user's key. Each chosen picture
	 * is shrunk through getThumbUploadPath with 480 and attached as file0, file1 and so on; a
	 * picture that throws is skipped.
	 */
	private void hfPost(String hfContent) {
		LogUtil.info(AllTieInfosActivity.class, hfId+"afterhfid");
		AjaxParams params = new AjaxParams();
		params.put("content", hfContent);
		params.put("objectId", tieId+"");
		params.put("type", "post");
		params.put("replyId", hfId);
		params.put("memberId",UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey",UserInfosUtils.getUserKey(this).safeKey);
		int i=0;
		LogUtil.info(AllTieInfosActivity.class, tmpArrayList.size()+"回复图片");
		for(String photo : tmpArrayList){
			try {
				params.put("file"+(i++), new File(SmallBitmapUtils.getThumbUploadPath(photo, 480)));
				LogUtil.info(AllTieInfosActivity.class, photo+"回复图片");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FinalHttp fh  = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/member/review/save.jhtml", params, new AjaxCallBack<String>() {
			
			// The progress dialog opened here is closed in both onSuccess and onFailure.
			@Override
			public void onStart() {
				super.onStart();
				PromptManager.showProgressDialog(AllTieInfosActivity.this);
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					// Result code 1 tells processdzResult this came from a reply.
					processdzResult(t,1);
					
				}
				tmpArrayList.clear();
				PromptManager.closeProgressDialog();
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				 Toast.makeText(AllTieInfosActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				 tmpArrayList.clear();
				 PromptManager.closeProgressDialog();
			}
		});
	}
	/**
	 * Praises the post itself; a non-empty or empty result alike goes to processdzResult with 0.
	 */
	private void dianZanFloor() {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(this);
		params.put("memberId",userKey.memberId);
		params.put("safeKey",userKey.safeKey);		
		params.put("id",tieId+"");		
			FinalHttp fh  = new FinalHttp();
			fh.post("http://203.0.113.10:8080/CyteRen/rest/member/post/praise.jhtml", params, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.info(AllTieInfosActivity.class, t);
					processdzResult(t,0);
				}
			});
	}
	
	/**
	 * hf is 1 for a reply, 0 for praising the post and -1 for praising a reply.
	 */
	protected void processdzResult(String t, int hf) {//点赞，回复，成功与否
		BaseStringBean baseBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		if(baseBean.success==100){
			Intent intent = new Intent(this,LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		}else if(baseBean.success==0){
			Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
		}else if(baseBean.success==1){
			// Dropping the adapter makes the next processHuiFu build a new one and set it on the
			// list, replacing any placeholder adapter.
			huifuAdapter = null;
			if(hf==1){
				hfId = tieId;
				// Checking the newest-first tab fires the tab listener when the tab actually
				// changes, which sets currentId to 2 and loads that list too.
				rb_desc.setChecked(true);
				et_ask.setText("");
				topView.setVisibility(View.GONE);
				if(alltielist.getRefreshableView().getHeaderViewsCount()==1){
					alltielist.getRefreshableView().removeHeaderView(topView);
				}
				initHuiFu(2,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=true",true);
				topView.setVisibility(View.GONE);
				if(alltielist.getRefreshableView().getHeaderViewsCount()==1){
					alltielist.getRefreshableView().removeHeaderView(topView);
				}
			}
			// For any successful action while on tab 2, the newest-first list is reloaded from
			// page 1.
			if(currentId == 2){
				initHuiFu(2,"http://203.0.113.10:8080/CyteRen/rest/review/list.jhtml?type=post&objectId="+tieId+"&desc=true&pageNumber=1",true);
			}
			imm.hideSoftInputFromWindow(et_ask.getWindowToken(), 0);
			Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
		}
		PromptManager.closeProgressDialog();
	}
	
	/**
	 * Renders one reply row per entry of the shared list. Recycled row views are rebound field by
	 * field, including click listeners that capture the row position.
	 */
	public class HuiFuAdapter extends BaseAdapter{
		private List<HuiFuTieBean.Content> content;
		private Context ct;
        private BaseJsonBean dzBean;
		public HuiFuAdapter(Context ct,List<HuiFuTieBean.Content> content){
			this.ct = ct;
			this.content = content;
		}
		@Override
		public int getCount() {
			return content.size();
		}
	
		@Override
		public Object getItem(int position) {
			return content.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView==null){
				convertView = View.inflate(ct, R.layout.lv_huifu, null);
			}
			LinearLayout llhf = (LinearLayout) convertView.findViewById(R.id.ll_hfuser);
			// The quoted block for the reply being answered is shown only when the entry has a
			// reply.
			if(content.get(position).reply==null){
				llhf.setVisibility(View.GONE);
			}else{
				llhf.setVisibility(View.VISIBLE);
				TextView ejUserName = (TextView) convertView.findViewById(R.id.tv_ejusername);
				ejUserName.setText(content.get(position).reply.member.name);
				TextView ejTime = (TextView) convertView.findViewById(R.id.tv_hftime);
				ejTime.setText(CommonUtil.getStringDate(content.get(position).reply.createDate));
				TextView ejContent = (TextView) convertView.findViewById(R.id.tv_hfinfos);
				try {
					ejContent.setText(URLDecoder.decode(content.get(position).reply.content,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			CircleImageView userPhoto = (CircleImageView) convertView.findViewById(R.id.ib_userphoto);
			ImageLoader.getInstance().displayImage(content.get(position).member.image, userPhoto);
			userPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {//跳转到好友详情界面
					Intent intent = new Intent(ct,MyFriendsInfosActivity.class);
					intent.putExtra("friendId", content.get(position).member.id+"");
					startActivity(intent);
				}
			});
			TextView userName = (TextView) convertView.findViewById(R.id.tv_username);
			userName.setText(content.get(position).member.name);
			TextView userJB = (TextView) convertView.findViewById(R.id.tv_jb);
			userJB.setText("LV."+content.get(position).member.grade);
			TextView tv_jd = (TextView) convertView.findViewById(R.id.tv_jd);
			tv_jd.setText(content.get(position).member.rank);
			TextView tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			String gender = content.get(position).member.gender;
			
			// "0" and "1" pick label and badge background; an empty gender hides the badge.
			if(!TextUtils.isEmpty(gender)){
				if(gender.equals("0")){
					tv_sex.setText("女");
					tv_sex.setVisibility(View.VISIBLE);
					tv_sex.setBackgroundResource(R.drawable.shape_gz3);
				}else if(gender.equals("1")){
					tv_sex.setVisibility(View.VISIBLE);
					tv_sex.setText("男");
					tv_sex.setBackgroundResource(R.drawable.shape_gz5);
				}else{
					tv_sex.setText("未知");
				}				
			}else{
				tv_sex.setText("未知");
				tv_sex.setVisibility(View.GONE);
			}
			TextView userFloor = (TextView) convertView.findViewById(R.id.tv_floor);
			// Floor label is the reply's tier followed by the floor suffix.
			userFloor.setText(content.get(position).tier+"楼");
			TextView hf = (TextView) convertView.findViewById(R.id.tv_hf);
			try {
				hf.setText(URLDecoder.decode(content.get(position).content,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TextView time = (TextView) convertView.findViewById(R.id.time);
			time.setText(CommonUtil.getStringDate(content.get(position).createDate));
			final TextView dzcs = (TextView) convertView.findViewById(R.id.tv_dzcs);
			dzcs.setText(content.get(position).praise+"");
					
			// The shown count is updated before the server answers, from the stored value. Because
			// the model is not changed, it shows the stored value plus one on each tap, e.g. 4
			// becomes 5.
			convertView.findViewById(R.id.iv_tiedz).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int praise =  content.get(position).praise;
					dzcs.setText((praise+1)+"");
					dianZan(content.get(position).id);
				}
			});
			// Makes the next send reply to this row by storing its id in the activity's hfId.
			convertView.findViewById(R.id.tv_tiehf).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					et_ask.setHint("");
					LogUtil.info(AllTieInfosActivity.class, hfId+":hfid");					
					setHfId(content.get(position).id+"");
				}
			});
			LinearLayout ll_hfimgs = (LinearLayout) convertView.findViewById(R.id.ll_hfimgs);
			// Rebuilding the image strip starts with removeAllViews so a recycled row does not
			// keep images from its previous entry.
			if(content.get(position).images.size()==0){
				ll_hfimgs.setVisibility(View.GONE);
			}else{
				ll_hfimgs.removeAllViews();
				ll_hfimgs.setVisibility(View.VISIBLE);
				for(int i=0;i<content.get(position).images.size();i++){
					ImageView hfiv = (ImageView) View.inflate(ct, R.layout.lv_imageview, null);
					FinalBitmap.create(ct).display(hfiv, content.get(position).images.get(i).url);
					ll_hfimgs.addView(hfiv);
				}
			}
			return convertView;
		}
		protected void setHfId(String id) {
			hfId = id;
		}
		/**
		 * Praises one reply by its id; the result goes through processdzResult with -1.
		 */
		protected void dianZan(int id) {
			AjaxParams params = new AjaxParams();
			UserKeyAndId userInfo = UserInfosUtils.getUserKey(ct);
			params.put("memberId",userInfo.memberId);
			params.put("safeKey",userInfo.safeKey);
			params.put("type","post");
			params.put("id",id+"");
			FinalHttp fh = new FinalHttp();
			fh.post("http://203.0.113.10:8080/CyteRen/rest/member/review/praise.jhtml", params, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					processdzResult(t,-1);//点赞回复
				}
			});
		}
	}

	/**
	 * Indices follow the item array given to popMenu in onCreate.
	 */
	@Override
	public void onItemClick(int index) {
		switch (index) {
		case 0://收藏
			shouCang();
			break;
		case 1://分享
			shareSC();
			break;
		case 2://举报
			juBao();
			break;
		}
	}

	/**
	 * Reports the post, reading userId and safeKey straight from preferences; the result is shown
	 * by processSCData.
	 */
	private void juBao() {
		 AjaxParams params = new AjaxParams();
		 params.put("id", tieId);
		 params.put("type", "post");
		 params.put("memberId",SharedPreferencesUtils.getString(this, "userId", ""));
		 params.put("safeKey", SharedPreferencesUtils.getString(this, "safeKey", ""));
		 FinalHttp fh = new FinalHttp();
		 fh.post("http://203.0.113.10:8080/CyteRen/rest/member/inform.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.info(AllTieInfosActivity.class, "举报："+t);
				if(!TextUtils.isEmpty(t)){
					processSCData(t);
				}			
			}
		});
		
	}
	/**
	 * Asks the server for this post's share payload, then opens the share panel through
	 * processShareData.
	 */
	private void shareSC() {
		AjaxParams params = new AjaxParams();
		params.put("sharetype", "posts");
		params.put("objectid", tieId+"");
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/share.jhtml", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					processShareData(t);
				}
			}
		});

	}
	/**
	 * Platforms are offered in the order WeChat, QQ, Tencent and Sina. The share text is the
	 * keyword, a newline and a comma, then the URL, and the image carries the title and target
	 * URL.
	 */
	protected void processShareData(String t) {
		LogUtil.info(ArticalWebActivity.class, t);
		ShareBean shareBean = GsonUtils.jsonTobean(t, ShareBean.class);
		YouMengUtils.getYouMeng(this);
		// 设置分享平台的顺序并打开分享面板
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
		mController.openShare(this, false);

		// 分享的图片及其标题、链接
		UMImage umImage = new UMImage(this, shareBean.data.image);
		umImage.setTitle(shareBean.data.title + "");
		
		umImage.setTargetUrl(shareBean.data.url);
		// 设置分享的内容--图片形式分享时需要设置
		mController.setShareContent(shareBean.data.keyword + "\n,"+ shareBean.data.url);
		// 设置分享的图片_--图片形式分享时需要设置
		mController.setShareMedia(umImage);
	}
	/**
	 * Collects the post for the current user; the result is shown by processSCData.
	 */
	private void shouCang() {
		AjaxParams params = new AjaxParams();
		params.put("id", tieId);
		params.put("memberId",SharedPreferencesUtils.getString(this, "userId", ""));
		params.put("safeKey", SharedPreferencesUtils.getString(this, "safeKey", ""));
		 FinalHttp fh = new FinalHttp();
		 fh.post("http://203.0.113.10:8080/CyteRen/rest/member/post/collect.jhtml", params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
				LogUtil.info(AllTieInfosActivity.class, "收藏："+t);
				processSCData(t);
				}
			}			
		});
	
}
/**
 * Uses the same success codes as processdzResult, but success 1 only shows the server message.
 */
protected void processSCData(String t) {
	BaseStringBean baseBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
	if(baseBean.success==100){
		Intent intent = new Intent(this,LoginRealActivity.class);
		intent.putExtra("isStartIndex", false);
		startActivity(intent);
	}else if(baseBean.success==0){
		Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
	}else if(baseBean.success==1){
		Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
	}
	
}
}
