/*
 * Builds the home screen: a pull-to-refresh list whose single row, inflated once by the inner
 * adapter, holds a rotating banner with page dots, a four-item shortcut grid and three tabbed
 * sub-lists (recommendations, hot posts, hot videos). Each tab fetches six items per page over
 * HTTP. currentId records the selected tab, and the pull-down and pull-up callbacks use it to
 * choose which page counter and refresh flag to change before calling initTuiJian. processData
 * then replaces or appends to the matching list, rebinds its adapter and ends both refresh
 * animations. Tab and banner responses are cached in shared preferences, and on every resume the
 * sign-in state and user avatar are requested again.
 */
package com.cyteren.activity.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.cyteren.activity.ce.CeActivity;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentscollege.GetVideoUrl;
import com.cyteren.activity.parentscollege.ParentsCollegeActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.parentshui.ParentsHuiActivity;
import com.cyteren.activity.qa.AskAndAnswerActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.activity.usercenter.UserCenterActivity;
import com.cyteren.adapter.IndexTitleGVAdapter;
import com.cyteren.bean.IndexHotTieBean;
import com.cyteren.bean.IndexHotVideoBean;
import com.cyteren.bean.IndexPagerJBean;
import com.cyteren.bean.IndexTuiJianBean;
import com.cyteren.bean.SignInStateBean;
import com.cyteren.bean.UserInfosBean;
import com.cyteren.search.SearchActivity;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.CircleImageView;
import com.cyteren.view.MyListView;
import com.cyteren.view.RollViewPager;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.cyteren.web.ExternalActivity;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 首页
 */
public class IndexActivity2 extends Activity implements View.OnClickListener {
	public PullToRefreshListView rflv_index;
	private IndexRecommendAdapter recomAdapter;
	private IndexHotTieAdapter hotTieAdapter;
	private IndexHotVideoAdapter hotVideoAdapter;
	/**
	 * Refresh flags, one per tab: true makes the next response replace that tab's list (pull-down
	 * or tab switch), false makes it append (pull-up). They also decide whether a failed request
	 * rolls its page counter back.
	 */
	public boolean isRefreshCom = false;
	public boolean isRefreshHotTie = false;
	public boolean isRefreshHotVideo = false;
	/**
	 * One-based page counters, one per tab. Pull-up increments a counter before requesting, and a
	 * failed pull-up decrements it so the same page is asked for again.
	 */
	public int commpageNumber = 1;
	public int hottiepageNumber = 1;
	public int hotvideopageNumber = 1;
	private MyIndexAdapter rfAdapter;
	/**
	 * Static so that the static setUserPhotoNull can reach it; it holds the avatar view set by the
	 * most recent initView.
	 */
	private static CircleImageView ib_usercenter;
	public LinearLayout top_news_viewpager;
	private boolean isSignIn;
	private SignInStateBean signInStateBean;
	private Button bt_signined;
	private MyListView commendlv;
	private MyListView hottielv;
	private MyListView hotvideolv;

	private boolean isSignined = false;
	/**
	 * Selected tab: 0 recommendations, 1 hot posts, 2 hot videos. The radio group writes it and
	 * the refresh listener reads it.
	 */
	public int currentId = 0;
	private int isSignInCode;
	/**
	 * These lists are handed to the tab adapters when each adapter is created, and later changed
	 * in place before notifyDataSetChanged.
	 */
	public List<IndexHotTieBean.Posts> posts = new ArrayList<IndexHotTieBean.Posts>();
	public List<IndexTuiJianBean.AdList> adList = new ArrayList<IndexTuiJianBean.AdList>();
	public List<IndexHotVideoBean.Medias> medias = new ArrayList<IndexHotVideoBean.Medias>();
	public LinearLayout dots_ll;
	/**
	 * Built by initDot and passed to each new RollViewPager as its page indicators.
	 */
	public ArrayList<View> dotLists;
	public List<String> imageUrlLists;
	public RollViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_index);
		initView();

		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Push is on unless "isSwitchPush" was saved as false; true is the default when nothing is
		// stored.
		boolean isOpenPush = SharedPreferencesUtils.getBoolean(
				getApplicationContext(), "isSwitchPush", true);
		if (isOpenPush) {
			mPushAgent.enable();
		} else {
			mPushAgent.disable();
		}
		PushAgent.getInstance(this).onAppStart();

		// The update check runs only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);

	}

	/**
	 * Wires the top buttons and the outer refreshable list, then installs the refresh listener
	 * that dispatches on currentId.
	 */
	private void initView() {
		bt_signined = (Button) findViewById(R.id.bt_signined);
		bt_signined.setOnClickListener(this);
		rflv_index = (PullToRefreshListView) findViewById(R.id.rflv_index);
		rfAdapter = new MyIndexAdapter();
		// The outer adapter has exactly one row, and all home content lives inside it.
		rflv_index.getRefreshableView().setAdapter(rfAdapter);
		findViewById(R.id.ib_indexsearch).setOnClickListener(this);
		ib_usercenter = (CircleImageView) findViewById(R.id.ib_usercenter);
		getUserInfos();

		ib_usercenter.setOnClickListener(this);

		// 设置手动触发加载下一页和自动触发加载下一页都有效
		rflv_index.setPullLoadEnabled(true);
		rflv_index.setScrollLoadEnabled(true);
		// Fetches post categories only to cache them under "parentHuiItem"; nothing on this screen
		// reads them.
		initParentHui();

		//首页刷新,加载更多
		rflv_index
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets the current tab to page 1 and sets its refresh flag, so
						// processData replaces the list instead of appending. In the hot-post case
						// hottiepageNumber is already 1 when passed.
						switch (currentId) {
							case 0:
							commpageNumber = 1;
							isRefreshCom = true;
							initTuiJian(0, 1);
							break;

							case 1:
								hottiepageNumber = 1;
								isRefreshHotTie = true;
								initTuiJian(1, hottiepageNumber);
								break;

							case 2:
								hotvideopageNumber = 1;
								isRefreshHotVideo = true;
							initTuiJian(2, 1);
							break;

						default:
							break;
						}

						// Restarts banner rolling after a pull-down; does nothing if the banner
						// has not been built yet.
						isStartRoll();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up clears the refresh flag and advances the counter before
						// requesting. Example: commpageNumber 2 becomes 3 and page 3 is requested;
						// if that fails, onFailure brings it back to 2.
						switch (currentId) {
							case 0:
								isRefreshCom = false;
								commpageNumber++;
								initTuiJian(0, commpageNumber);
								break;
								
							case 1:
								isRefreshHotTie = false;
								hottiepageNumber++;
							initTuiJian(1, hottiepageNumber);
							break;

							case 2:
								isRefreshHotVideo = false;
								hotvideopageNumber++;
							initTuiJian(2, hotvideopageNumber);
							break;

						default:
							break;
						}

					}
				});

		String data = CommonUtil.getStringDate();
		//设置刷新头部时间
		rflv_index.setLastUpdatedLabel(data);
	}

	//获取用户信息
	private void getUserInfos() {
		// Sends the stored member id and safe key. There is no failure handler, so on error the
		// avatar keeps its current look.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		ajaxParams.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/member/index.jhtml", ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
					if (!TextUtils.isEmpty(json)) {
						processUserData(json);
					}
				}
				});
	}

	//解析用户数据
	protected void processUserData(String json) {
		// Only a bean with success == 1 changes the avatar: it is resized to a 28dp square with a
		// 10dp right margin, then loaded from data.image.
		LogUtil.info(IndexActivity2.class, "userInfos:" + json);
		UserInfosBean userInfobean = GsonUtils.jsonTobean(json,
				UserInfosBean.class);
		if (userInfobean != null && userInfobean.success == 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ib_usercenter
					.getLayoutParams();
			params.height = CommonUtil.dip2px(this, 28);
			params.width = CommonUtil.dip2px(this, 28);
			params.rightMargin = CommonUtil.dip2px(this, 10);
			ib_usercenter.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(userInfobean.data.image,
					ib_usercenter);
		}
	}

	/**
	 * 将用户头像恢复为默认图片
	 */
	public static void setUserPhotoNull() {
		// Restores the default icon at 68 raw pixels per side (not dp), acting on whichever view
		// initView last stored.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ib_usercenter
				.getLayoutParams();
		params.height = 68;
		params.width = 68;
		ib_usercenter.setLayoutParams(params);
		ib_usercenter.setImageResource(R.drawable.ic_user);
	}

	/**
	 * 添加是否选中的点击监听
	 */
	public void initRadioGroup(final RadioGroup radio) {
		// Choosing a tab sets currentId before requesting, so later pulls target that tab. It
		// resets that tab's counter to 1 with its refresh flag set, so returning to a tab reloads
		// page 1 and replaces the old list.
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_tuijian1:
					currentId = 0;
					commpageNumber = 1;
					isRefreshCom = true;
					initTuiJian(0, 1);
					break;
				case R.id.rb_tuijian2:
					currentId = 1;
					hottiepageNumber = 1;
					isRefreshHotTie = true;

					initTuiJian(1, 1);
					break;
				case R.id.rb_tuijian3:
					currentId = 2;
					hotvideopageNumber = 1;
					isRefreshHotVideo = true;
					initTuiJian(2, 1);

					break;

				default:
					break;
				}
			}
		});
	}

	//三个联网请求
	private void initTuiJian(int position, int pageNumber) {
		// Each branch first shows the matching list, then requests one page of six. That size is
		// what processData compares against to decide whether more pages exist.
		switch (position) {

		case 0:
			setLVShow(0);
			FinalHttp fh = new FinalHttp();
			fh.get("http://203.0.113.10:8080/CyteRen/rest/ad/recommend.jhtml?pageSize=6&pageNumber=" + pageNumber,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						// Non-empty responses are cached under a per-tab key before parsing; empty
						// responses neither reach processData nor stop the refresh animations.
						if (!TextUtils.isEmpty(json)) {
							SharedPreferencesUtils.saveString(
									IndexActivity2.this, "index_recomm", json);
						processData(0, json);
					}
				}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Only a failed load-more rolls the counter back; a failed refresh leaves
						// it at 1. Both completion calls run so the animation stops whichever
						// gesture started it.
						if (!isRefreshCom) {
							commpageNumber--;// 这一页没有取到，下次上拉再取
						}
						rflv_index.onPullDownRefreshComplete();
						rflv_index.onPullUpRefreshComplete();
					}

			});

			break;
		case 1:
			setLVShow(1);
			FinalHttp hottie = new FinalHttp();
			hottie.get("http://203.0.113.10:8080/CyteRen/rest/post/hots.jhtml?pageSize=6&pageNumber="
					+ pageNumber, new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							if (!TextUtils.isEmpty(json)) {
								SharedPreferencesUtils.saveString(
										IndexActivity2.this, "index_hottie",
										json);
						processData(1, json);
					}
				}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (!isRefreshHotTie) {
							hottiepageNumber--;// 这一页没有取到，下次上拉再取
						}
						rflv_index.onPullDownRefreshComplete();
						rflv_index.onPullUpRefreshComplete();
					}

			});
			break;
		case 2:
			setLVShow(2);
			FinalHttp hotvideofh = new FinalHttp();
			hotvideofh
					.get("http://203.0.113.10:8080/CyteRen/rest/media/hots.jhtml?pageSize=6&pageNumber="
							+ pageNumber, new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							if (!TextUtils.isEmpty(json)) {
								SharedPreferencesUtils.saveString(
										IndexActivity2.this,
										"index_hotvideo", json);
						processData(2, json);
					}
				}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (!isRefreshHotVideo) {
							hotvideopageNumber--;// 这一页没有取到，下次上拉再取
						}
						rflv_index.onPullDownRefreshComplete();
						rflv_index.onPullUpRefreshComplete();
					}

			});
			break;
		}

	}

	/**
	 * Parses the response for the given tab and merges it into that tab's list. A page with no
	 * items leaves the list, the adapter and the has-more state untouched, but still reaches the
	 * completion calls at the end.
	 */
	private void processData(int position, String json) {
		switch (position) {
		case 0:

			IndexTuiJianBean com_tuijian = GsonUtils
					.jsonTobean(json, IndexTuiJianBean.class);
			if (com_tuijian.data.adList != null
					&& com_tuijian.data.adList.size() > 0) {

				// Refresh replaces the list's contents, load-more appends them. The list object
				// itself is kept because the adapter was built with it.
				if (isRefreshCom) {
					adList.clear();
					adList.addAll(com_tuijian.data.adList);
					LogUtil.info(IndexActivity2.class,
							"refresh:" + adList.size() + "?" + isRefreshCom);
				} else {
					adList.addAll(com_tuijian.data.adList);
					LogUtil.info(IndexActivity2.class,
							"loadmore:" + adList.size());
				}
				// The adapter is created on the first non-empty response; after that the changed
				// list only needs a notify.
				if (recomAdapter == null) {
					recomAdapter = new IndexRecommendAdapter(this, adList);
					commendlv.setAdapter(recomAdapter);
				} else {
					recomAdapter.notifyDataSetChanged();
				}
				// A full page means more may exist. Example: a page of 4 items sets has-more to
				// false, ending further loading for this tab until a refresh.
				rflv_index.setHasMoreData(com_tuijian.data.adList.size() == 6);
				// The listener is set again on every response and reads adList at click time. It
				// dispatches on the item's route string: post and article pass objectId, external
				// passes title and url, and vedio resolves the video through GetVideoUrl. Any
				// other route does nothing.
				commendlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> adapterView,
							View view, int position,
							long id) {
						switch (adList.get(position).route) {
							case "post":
								Intent intent = new Intent(
										IndexActivity2.this,
										AllTieInfosActivity.class);
								intent.putExtra("tieId", adList.get(
										position).objectId + "");// 当前帖子的id
								startActivity(intent);
								break;
							case "external":
							Intent external = new Intent(
									IndexActivity2.this,
									ExternalActivity.class);
							String name = adList.get(position).title;
							external.putExtra("title", name);// 当前文章的名字
							external.putExtra("url", adList.get(position).url);// 当前文章的URL
							startActivity(external);
							break;
							case "vedio":
								GetVideoUrl.getVideoUrl(IndexActivity2.this,
										adList.get(position).objectId + "");
								break;
							case "article":
								Intent intent2 = new Intent(
										IndexActivity2.this,
										ArticalWebActivity.class);
								intent2.putExtra("urlID",
										adList.get(position).objectId + "");
								startActivity(intent2);
								break;
							default:
								break;
						}
					}
				});
			}

			break;
		case 1:
			IndexHotTieBean hottie_tuijian = GsonUtils
					.jsonTobean(json, IndexHotTieBean.class);
			if (hottie_tuijian.data.posts != null
					&& hottie_tuijian.data.posts.size() > 0) {

				if (isRefreshHotTie) {
					posts.clear();
					posts.addAll(hottie_tuijian.data.posts);
					LogUtil.info(IndexActivity2.class,
							"refresh:" + posts.size());
				} else {
					posts.addAll(hottie_tuijian.data.posts);
					LogUtil.info(IndexActivity2.class,
							"loadmore:" + posts.size());
				}
				if (hotTieAdapter == null) {
					hotTieAdapter = new IndexHotTieAdapter(this, posts);
					hottielv.setAdapter(hotTieAdapter);
				} else {
					hotTieAdapter.notifyDataSetChanged();
				}
				// Same six-item rule as the recommendation tab.
				if (hottie_tuijian.data.posts.size() == 6) {
					rflv_index.setHasMoreData(true);
				} else {
					rflv_index.setHasMoreData(false);
				}
				hottielv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View view,
							int position,
							long id) {
						Intent intent;
						intent = new Intent(
								IndexActivity2.this,
								AllTieInfosActivity.class);
						// Hot posts are opened by their id field, whereas recommendation items use
						// objectId.
						intent.putExtra("tieId", posts
								.get(position).id
								+ "");
						// 当前帖子的id
						startActivity(intent);
					}
				});
			}

			break;
		case 2:
			IndexHotVideoBean hotVideoBean = GsonUtils.jsonTobean(json,
					IndexHotVideoBean.class);
			if (hotVideoBean.data.medias != null
					&& hotVideoBean.data.medias.size() > 0) {

				if (isRefreshHotVideo) {
					medias.clear();
					medias.addAll(hotVideoBean.data.medias);
					LogUtil.info(IndexActivity2.class,
							"refresh:" + posts.size());
				} else {
					medias.addAll(hotVideoBean.data.medias);
					LogUtil.info(IndexActivity2.class,
							"loadmore:" + posts.size());
				}

				if (hotVideoAdapter == null) {
					hotVideoAdapter = new IndexHotVideoAdapter(this, medias);
					hotvideolv.setAdapter(hotVideoAdapter);
				} else {
					hotVideoAdapter.notifyDataSetChanged();
				}
				if (hotVideoBean.data.medias.size() == 6) {
					rflv_index.setHasMoreData(true);
				} else {
					rflv_index.setHasMoreData(false);
				}
				hotvideolv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View view,
							int position,
							long id) {
						// The player receives both the media id and its url.
						Intent videoIntent = new Intent(
								IndexActivity2.this,
								VideoActivity.class);
						String videoId = medias
								.get(position).id
								+ "";
						videoIntent.putExtra("videoId", videoId);
						videoIntent.putExtra("videoUrl",
								medias.get(position).url);
						startActivity(videoIntent);

					}
				});

			}

			break;
		default:
			break;
		}

		// Runs after every branch, including empty pages, so the pull-down and pull-up indicators
		// always stop once a response arrives.
		rflv_index.onPullDownRefreshComplete();
		rflv_index.onPullUpRefreshComplete();
	}

	/**
	 * 首页四个小标题
	 */
	public void initGridView(GridView gv) {
		// Grid positions 0 to 3 open the four section screens; other positions are ignored.
		IndexTitleGVAdapter indexTitleGVAdapter = new IndexTitleGVAdapter(this);
		gv.setAdapter(indexTitleGVAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				Intent intent;
				switch (position) {
				case 0:// 父母学院
					intent = new Intent(IndexActivity2.this,
							ParentsCollegeActivity.class);
					startActivity(intent);
					break;
				case 1:// 父母汇
					intent = new Intent(IndexActivity2.this,
							ParentsHuiActivity.class);
					startActivity(intent);
					break;
				case 2:// 问答
					intent = new Intent(IndexActivity2.this,
							AskAndAnswerActivity.class);
					startActivity(intent);
					break;
				case 3:// 父母测
					intent = new Intent(IndexActivity2.this, CeActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * The request is asynchronous, so the cached JSON below is usually drawn first and the network
	 * response redraws the banner later. On a first launch with no cache, only the network result
	 * appears.
	 */
	private void getIndexTopPager() {
		FinalHttp mFinalHttp = new FinalHttp();
		// 网络地址
		mFinalHttp.get("http://203.0.113.10:8080/CyteRen/rest/ad/list.jhtml?position=homePageTop", new AjaxCallBack<String>() {
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (!TextUtils.isEmpty(json)) {
					SharedPreferencesUtils.saveString(IndexActivity2.this,
							"indexTopPagerJson", json);
					initTopPagerData(json);
				}
			}
		});
		// 取本地缓存
		String json = SharedPreferencesUtils.getString(this,
				"indexTopPagerJson", null);
		if (!TextUtils.isEmpty(json)) {
			initTopPagerData(json);
		}
	}

	protected void initTopPagerData(String json) {
		LogUtil.info(IndexActivity2.class, json);
		final IndexPagerJBean topPagerBean = GsonUtils.jsonTobean(json,
				IndexPagerJBean.class);
		// Entries with an empty path are left out of the image list; one dot is made per entry in
		// data.
		if (topPagerBean != null && topPagerBean.success == 1) {
			if (topPagerBean.data.size() > 0) {
				imageUrlLists = new ArrayList<String>();
				for (int i = 0; i < topPagerBean.data.size(); i++) {
					if (!TextUtils.isEmpty(topPagerBean.data.get(i).path)) {
						imageUrlLists.add(topPagerBean.data.get(i).path);
					}
				}

				initDot(topPagerBean.data.size());
				mViewPager = new RollViewPager(this, dotLists,
						new RollViewPager.OnPagerClickCallBack() {
							@Override
							public void onPagerClickBack(
									int position) {
								Intent intent = null;
								//路由时跳转
								switch (topPagerBean.data
										.get(position).route) {
									// Banner routes differ from the recommendation list:
									// consultation opens a Q&A list by objectId, and there is no
									// external case. Unmatched routes leave intent null and do
									// nothing.
									case "post":
									intent = new Intent(
											IndexActivity2.this,
											AllTieInfosActivity.class);
									intent.putExtra(
											"tieId",
											topPagerBean.data
												.get(position).objectId
												+ "");
									startActivity(intent);
									break;
									case "vedio":
									GetVideoUrl.getVideoUrl(IndexActivity2.this,
											topPagerBean.data.get(position).objectId + "");
									break;
									case "article":
									intent = new Intent(
											IndexActivity2.this,
											ArticalWebActivity.class);
									intent.putExtra(
											"urlID",
											topPagerBean.data
												.get(position).objectId
												+ "");
									startActivity(intent);
									break;
									case "consultation":
									intent = new Intent(
											IndexActivity2.this,
											AskListActivity.class);
									intent.putExtra(
											"qaId",
											topPagerBean.data
												.get(position).objectId
												+ "");
									startActivity(intent);
									break;
								}
							}
						});
				mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				mViewPager.setImageUrlList(imageUrlLists);
				mViewPager.startRoll();
				// Clearing first keeps the cache-then-network double load from stacking two
				// pagers.
				top_news_viewpager.removeAllViews();
				top_news_viewpager.addView(mViewPager);
			}
		}
	}

	/**
	 * Rebuilds the indicator row from scratch: 6dp dots with 5-pixel side margins, the first drawn
	 * as focused and the rest as normal.
	 */
	private void initDot(int dotsize) {
		dotLists = new ArrayList<View>();
		dots_ll.removeAllViews();
		for (int i = 0; i < dotsize; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(this, 6),
					CommonUtil.dip2px(this, 6));
			View dot = new View(this);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLists.add(dot);
			dots_ll.addView(dot);
		}
	}

	// 切换显示的列表
	public void setLVShow(int id) {
		// Exactly one of the three tab lists is visible after ids 0 to 2; any other id changes
		// nothing.
		switch (id) {
		case 0:
			commendlv.setVisibility(View.VISIBLE);
			hottielv.setVisibility(View.GONE);
			hotvideolv.setVisibility(View.GONE);
			break;
		case 1:
			commendlv.setVisibility(View.GONE);
			hottielv.setVisibility(View.VISIBLE);
			hotvideolv.setVisibility(View.GONE);
			break;
		case 2:
			commendlv.setVisibility(View.GONE);
			hottielv.setVisibility(View.GONE);
			hotvideolv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * 开始viewpager轮播
	 */
	public void isStartRoll() {
		// Null until banner data has been parsed at least once.
		if (mViewPager != null) {
			mViewPager.startRoll();
		}
	}

	/**
	 * Supplies the outer list's only row. getView builds the whole home content the first time and
	 * returns the recycled view afterwards.
	 */
	public class MyIndexAdapter extends BaseAdapter {

		private GridView gv_indextitle;

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View conertView, ViewGroup parent) {
			View view = conertView;
			if (view == null) {
				view = View.inflate(IndexActivity2.this,
						R.layout.layout_roll_view, null);
			} else {
				return view;// 已建好：重新布局时不再重新请求，也不回到推荐页
			}
			// The tab lists must be looked up before initTuiJian below, because setLVShow and
			// processData dereference them.
			top_news_viewpager = (LinearLayout) view
					.findViewById(R.id.top_news_viewpager);
			dots_ll = (LinearLayout) view.findViewById(R.id.dots_ll);

			commendlv = (MyListView) view.findViewById(R.id.index_recommed);
			hottielv = (MyListView) view.findViewById(R.id.index_hottie);
			hotvideolv = (MyListView) view.findViewById(R.id.index_hotvideo);

			getIndexTopPager();
			gv_indextitle = (GridView) view.findViewById(R.id.gv_indextitle);
			initGridView(gv_indextitle);

			// 默认加载推荐列表
			RadioGroup radio = (RadioGroup) view
					.findViewById(R.id.rg_rgtuijian);
			// check runs before initRadioGroup attaches the listener, so it triggers no second
			// request; the first page is loaded explicitly below.
			radio.check(R.id.rb_tuijian1);
			isRefreshCom = true;
			initTuiJian(0, 1);
			setLVShow(0);
			initRadioGroup(radio);

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_usercenter:
			Intent intent2 = new Intent(this, UserCenterActivity.class);
			startActivity(intent2);
			break;
		case R.id.ib_indexsearch:
			startActivity(new Intent(this, SearchActivity.class));
			break;

		case R.id.bt_signined:
			// 100 表示登录超时
			if (signInStateBean.success == 100) {
				Toast.makeText(this, "登录超时，请重新登录！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
				break;
			}
			// With any other success code, including a normal session, the sign-in screen opens.
			Intent intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void initParentHui() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://203.0.113.10:8080/CyteRen/rest/post_category/roots.jhtml", new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String ps) {
				if (!TextUtils.isEmpty(ps)) {
					SharedPreferencesUtils.saveString(IndexActivity2.this, "parentHuiItem", ps);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit prompt instead of finishing the activity.
		PromptManager.showExitSystem(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 去检查网络是否连通 */
		if (!PromptManager.isConn(this)) {
			/* 设置网络 */
			PromptManager.setNetworkMethod(this);
		}
		// Both are refreshed on each resume, so the sign-in button and avatar pick up changes made
		// on other screens.
		getSignInfo();
		getUserInfos();
	}

	private void getSignInfo() {
		// The query carries the member id, safe key and the current day formatted by
		// getStringDate2.
		AjaxParams params = new AjaxParams();
		params.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		String stringTime = CommonUtil.getStringDate2();
		params.put("day", stringTime);
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/register/signIn_status.jhtml", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						LogUtil.info(IndexActivity2.class,
								"qiandao:" + json);
						if (!TextUtils.isEmpty(json)) {
							processSignData(json);
						}
					}
				});
	}

	protected void processSignData(String json) {
		// Flag "0" with success 1 shows the sign-in button and "1" hides it. Any other combination
		// leaves the button as it was, and the bean is kept for onClick's timeout check.
		signInStateBean = GsonUtils.jsonTobean(json, SignInStateBean.class);
		if (signInStateBean.success == 1
				&& signInStateBean.data.flag.equals("0")) {
			bt_signined.setVisibility(View.VISIBLE);
			bt_signined.setClickable(true);

		} else if (signInStateBean.success == 1
				&& signInStateBean.data.flag.equals("1")) {
			bt_signined.setVisibility(View.GONE);
			bt_signined.setClickable(false);
		}
	}

}
