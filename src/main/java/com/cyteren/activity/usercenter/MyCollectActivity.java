/*
 * Shows the signed-in member's collected items in one pull-to-refresh list, with four radio tabs
 * (posts, articles, videos, Q&A) deciding which data list and adapter are bound to it. Each kind
 * keeps its own list, adapter and page counter. getWebData posts the member key, type and page
 * number, and processData routes the parsed reply to the matching show method, which replaces or
 * appends rows and uses the page size to decide whether more pages exist. Tapping a row opens its
 * detail screen, while a long press asks to remove the item through a second request whose reply
 * processCancelData applies to the list. currentID tells the listeners which tab is active, and
 * the enum-derived type string ties requests, failure rollback and removal handling together.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.adapter.ArticleAdapter;
import com.cyteren.adapter.ConsultationAdapter;
import com.cyteren.adapter.PostAdapter;
import com.cyteren.adapter.VideoAdapter;
import com.cyteren.bean.ArticleListBean;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.MyPostBean;
import com.cyteren.bean.QAListBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.bean.VideoInfosBean;
import com.cyteren.bean.VideoListBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Holds four parallel sets of state, one per collected kind; all four share the single
 * rflv_collect view, so only one adapter is bound at any moment.
 */
public class MyCollectActivity extends Activity implements View.OnClickListener {
	/**
	 * Endpoint for the collection list; removal in showCancelCollect posts to a sibling path on
	 * the same host.
	 */
	private String Url_MyCollect = "http://203.0.113.10:8080/CyteRen/rest/member/myCollect.jhtml";
	private Context mContext;
	private RadioGroup rg_mycollect;
	/**
	 * Radio-button id that the refresh, click and long-click listeners branch on; it starts on the
	 * posts tab and is updated at the end of onCheckedChanged.
	 */
	public int currentID = R.id.rb_mycollectcard;
	private PullToRefreshListView rflv_collect;
	/**
	 * Page counters are 1-based: pull-down and tab switches reset them to 1, pull-up increments
	 * before requesting, and loadFailed steps back after a failed append.
	 */
	public int pageNumber_post = 1;
	public int pageNumber_article = 1;
	public int pageNumber_media = 1;
	public int pageNumber_consultation = 1;
	/**
	 * These lists are only cleared and refilled in place, never reassigned, so each adapter keeps
	 * working with the same list object it was built with.
	 */
	private List<MyPostBean.Post> listPost = new ArrayList<MyPostBean.Post>();
	private List<ArticleListBean.Article> listArticle = new ArrayList<ArticleListBean.Article>();
	private List<QAListBean.Consultation> listConsultation = new ArrayList<QAListBean.Consultation>();
	private List<VideoInfosBean.Video> listVideo = new ArrayList<VideoInfosBean.Video>();
	private PostAdapter postAdapter;
	private ArticleAdapter articleAdapter;
	private ConsultationAdapter consultationAdapter;
	private VideoAdapter videoAdapter;

	/**
	 * Constant names are sent as the type parameter via toString and are also matched as literals
	 * in the string switches of loadFailed and processCancelData, so renaming a constant breaks
	 * both.
	 */
	private enum Collect_Type {
		article, post, media, consultation
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);

		initObject();
		initView();

		// Initial load of the posts tab, page 1, flagged as a refresh so the list is replaced
		// rather than appended to.
		getWebData(Url_MyCollect, Collect_Type.post.toString(), pageNumber_post,true);
	}

	private void initObject() {
		mContext = this;
	}

	private void initView() {
		findViewById(R.id.ib_mycollectback).setOnClickListener(this);

		rg_mycollect = (RadioGroup) findViewById(R.id.rg_mycollect);
		setRadioGroupListen();
		// Selects the posts tab so the UI matches the starting value of currentID.
		rg_mycollect.check(R.id.rb_mycollectcard);
		// 找到listview
		rflv_collect = (PullToRefreshListView) findViewById(R.id.rflv_mycollect);
		// Pull-up and scroll-to-bottom loading both start enabled; each show method turns scroll
		// loading off once a short page arrives.
		rflv_collect.setPullLoadEnabled(true);
		rflv_collect.setScrollLoadEnabled(true);
		// listview的加载数据的监听器
		rflv_collect
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads page 1 of the active tab with isRefresh true, so the
						// matching show method clears the old rows first.
						if (currentID == R.id.rb_mycollectcard) // 我的帖子
						{
							pageNumber_post = 1;
							getWebData(Url_MyCollect, Collect_Type.post.toString(),
									pageNumber_post,true);
						} else if (currentID == R.id.rb_mycollectknowledge) { // 精品文章

							pageNumber_article = 1;
							getWebData(Url_MyCollect, Collect_Type.article.toString(),
									pageNumber_article,true);
						} else if (currentID == R.id.rb_mycollectmovie) {

							pageNumber_media = 1;
							getWebData(Url_MyCollect, Collect_Type.media.toString(),
									pageNumber_media,true);
						} else if (currentID == R.id.rb_mycollectqa) {

							pageNumber_consultation = 1;
							getWebData(Url_MyCollect, Collect_Type.consultation.toString(),
									pageNumber_consultation,true);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (currentID == R.id.rb_mycollectcard) // 我的帖子
						{
							// The counter is raised before the request; if the request fails,
							// loadFailed lowers it again so the same page is asked for next time.
							pageNumber_post++;
							getWebData(Url_MyCollect, Collect_Type.post.toString(),
									pageNumber_post,false);
						} else if (currentID == R.id.rb_mycollectknowledge) { // 精品文章

							pageNumber_article++;
							getWebData(Url_MyCollect, Collect_Type.article.toString(),
									pageNumber_article,false);
						} else if (currentID == R.id.rb_mycollectmovie) {
							// 视频
							pageNumber_media++;
							getWebData(Url_MyCollect, Collect_Type.media.toString(),
									pageNumber_media,false);
						} else if (currentID == R.id.rb_mycollectqa) { // 问答
							pageNumber_consultation++;
							getWebData(Url_MyCollect, Collect_Type.consultation.toString(),
									pageNumber_consultation,false);
						}

					}
				});
		// 设置刷新的时间
		String data = CommonUtil.getStringDate();
		// The label shows the time the screen was built; nothing in this class updates it
		// afterwards.
		rflv_collect.setLastUpdatedLabel(data);
		// 设置点击事件
		rflv_collect.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the list of the active tab, and each id is converted to
						// a String for the intent extra.
						if (currentID == R.id.rb_mycollectcard) {
							// 我的帖子
							Intent myPost = new Intent(mContext,
									AllTieInfosActivity.class);
							myPost.putExtra("tieId",
									listPost.get(position).id + "");
							startActivity(myPost);
						} else if (currentID == R.id.rb_mycollectknowledge) {
							// 精品文章
							Intent myArticle = new Intent(mContext,
									ArticalWebActivity.class);
							myArticle.putExtra("urlID",
									listArticle.get(position).id + "");
							startActivity(myArticle);
						} else if (currentID == R.id.rb_mycollectmovie) {
							// 视频
							Intent videoIntent = new Intent(mContext,
									VideoActivity.class);
							// Videos pass both the id and the stream url, unlike the other kinds,
							// which pass only an id.
							videoIntent.putExtra("videoId", listVideo.get(position).id+ "");
							videoIntent.putExtra("videoUrl", listVideo.get(position).url);
							startActivity(videoIntent);
						} else if (currentID == R.id.rb_mycollectqa) {
							// 问答
							Intent myAsk = new Intent(mContext,
									AskListActivity.class);
							myAsk.putExtra("qaId", listConsultation.get(position).id + "");
							startActivity(myAsk);
						}

					}
				});

		rflv_collect.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Long press offers to remove the item from the collection; each size
						// check keeps an empty list from being indexed, and returning true
						// consumes the event so the item is not also opened.
						switch (currentID) {
						case R.id.rb_mycollectcard: // 我的帖子
							if (listPost!=null&&listPost.size()>0) {
								showCancelCollect(position,
										Collect_Type.post.toString(),
										listPost.get(position).id + "");								
							}
							
							break;
						case R.id.rb_mycollectknowledge: // 精品文章
							if (listArticle!=null&&listArticle.size()>0) {
								showCancelCollect(position,
										Collect_Type.article.toString(),
										listArticle.get(position).id + "");
							}
							
							break;
						case R.id.rb_mycollectqa: // 问答
							if (listConsultation!=null&&listConsultation.size()>0) {
								showCancelCollect(position,
										Collect_Type.consultation.toString(),
										listConsultation.get(position).id + "");
							}
							
							break;
						case R.id.rb_mycollectmovie:// 视频
							if (listVideo!=null&&listVideo.size()>0) {
								showCancelCollect(position,
										Collect_Type.media.toString(),
										listVideo.get(position).id + "");
							}
							
							break;

						default:
							break;
						}
						return true;
					}
				});
	}

	/**
	 * 
	 * @param id
	 * @param type
	 *            article, post, media, consultation
	 */
	protected void showCancelCollect(final int position, final String type,final String id) {
		// The dialog is not cancelable, so back or an outside touch cannot close it; the user has
		// to choose one of the two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("取消关注");
		builder.setCancelable(false);
		builder.setMessage("您确定取消关注吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The removal request carries the same member credentials as the list request plus
				// the item's type and id; position is captured so the row can be dropped locally
				// once the server confirms.
				AjaxParams params = new AjaxParams();
				UserKeyAndId userKey = UserInfosUtils.getUserKey(MyCollectActivity.this);
				params.put("memberId", userKey.memberId);
				params.put("safeKey", userKey.safeKey);
				params.put("type", type);
				params.put("id", id);
				FinalHttp fh = new FinalHttp();
				fh.post("http://203.0.113.10:8080/CyteRen/rest/member/removeCollect.jhtml",
						params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// Only the success callback is handled, so a failed removal
								// request leaves the list unchanged and shows nothing.
								processCancelData(t, type, position);

							}
						});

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

	/**
	 * Acts on the removal reply's success code: 1 drops the row at position and shows the message,
	 * 100 opens the login screen, and 0 shows the message. Any other code, or a body that parses
	 * to null, does nothing.
	 */
	private void processCancelData(String t, String type, int position) {
		LogUtil.info(MyCollectActivity.class, t);
		BaseStringBean stringBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		if (stringBean != null) {
			// 更新UI
			if (stringBean.success == 1) {
				// type is one of the enum names passed in by showCancelCollect, so one of the four
				// cases always matches.
				switch (type) {
				case "post":
					// A row is removed only once that kind's adapter exists, meaning its list has
					// been shown at least once.
					if (postAdapter != null&&listPost!=null&&listPost.size()>0) {						
							listPost.remove(position);
							postAdapter.notifyDataSetChanged();
					}
					break;
				case "article":
					if (articleAdapter != null&&listArticle!=null&&listArticle.size()>0) {
							listArticle.remove(position);
							articleAdapter.notifyDataSetChanged();
					}
					break;
				case "consultation":
					if (consultationAdapter!=null&&listConsultation!=null&&listConsultation.size()>0) {
							listConsultation.remove(position);
							consultationAdapter.notifyDataSetChanged();
					}
					break;
				case "media":
					if (videoAdapter!=null&&listVideo!=null&&listVideo.size()>0) {
						listVideo.remove(position);
						videoAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
				Toast.makeText(MyCollectActivity.this, stringBean.message,
						Toast.LENGTH_SHORT).show();
				
			} else if (stringBean.success == 100)// 需要重新登录
			{

				// isStartIndex false is passed to the login screen so it can tell it was opened
				// from here rather than at startup.
				Intent intent = new Intent(MyCollectActivity.this,
						LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);

			} else if (stringBean.success == 0) {
				Toast.makeText(MyCollectActivity.this, stringBean.message,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Registers the tab listener, then re-checks currentID so the group's selection matches the
	 * field.
	 */
	private void setRadioGroupListen() {
		rg_mycollect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Detaching the adapter first hides the previous tab's rows until the new tab's
				// reply binds its own adapter.
				rflv_collect.getRefreshableView().setAdapter(null);// 新一栏的数据到来之前不显示上一栏的列表
				// Every tab switch reloads page 1 and re-enables scroll loading, which an earlier
				// short page may have switched off.
				switch (checkedId) {
				case R.id.rb_mycollectcard:
					pageNumber_post = 1;			
					rflv_collect.setScrollLoadEnabled(true);
					getWebData(Url_MyCollect, Collect_Type.post.toString(), pageNumber_post,true);
					break;
				case R.id.rb_mycollectknowledge:
					pageNumber_article = 1;				
					rflv_collect.setScrollLoadEnabled(true);
					getWebData(Url_MyCollect, Collect_Type.article.toString(), pageNumber_article,true);
					break;
				case R.id.rb_mycollectqa:
					pageNumber_consultation = 1;					
					rflv_collect.setScrollLoadEnabled(true);
					getWebData(Url_MyCollect, Collect_Type.consultation.toString(), pageNumber_consultation,true);
					break;
				case R.id.rb_mycollectmovie:
					pageNumber_media = 1;					
					rflv_collect.setScrollLoadEnabled(true);
					getWebData(Url_MyCollect, Collect_Type.media.toString(), pageNumber_media,true);
					break;

				default:
					break;
				}
				// currentID changes only after the request is sent; getWebData reads the checked
				// button directly, so it is not affected by this order.
				currentID = checkedId;
			}
		});
		rg_mycollect.check(currentID);
	}
	/**
	 *  从网络上获取收藏的数据
	 */
	private void getWebData(String url, final String type,
			final Integer pageNumber, final boolean isRefresh) {		
		// Builds the request from the stored member key, the page number and the type, then posts
		// it asynchronously; the callback decides whether the reply is still wanted.
		LogUtil.info("[MyCollectAct]getWebData pageNumber:" + pageNumber);
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(MyCollectActivity.this);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		params.put("pageNumber", pageNumber + "");
		params.put("type", type);
		// Tab checked when the request is sent. For example, a posts request is sent, then the
		// user switches to articles; when the posts reply arrives the ids differ, so it is dropped
		// without touching any list or counter.
		final int tab = rg_mycollect.getCheckedRadioButtonId();// 发请求时选中的一栏
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (tab != rg_mycollect.getCheckedRadioButtonId()) {
					return;// 已换到别的一栏，不再显示这一栏
				}
				// An empty body is handled like a failure, so the counter is rolled back and both
				// refresh indicators are closed.
				if (!TextUtils.isEmpty(t)) {
					processData(t, type, isRefresh);
				} else {
					loadFailed(type, isRefresh);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// 访问服务器失败，onFailure方法 可以接收到服务器的错误信息
				super.onFailure(t, errorNo, strMsg);
				// Failures are handled whichever tab is now checked: the message is shown and
				// loadFailed runs for the request's type.
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
				loadFailed(type, isRefresh);
			}
		});
				
	}

	/**
	 * Picks the bean class from the type string. Every branch follows the same path: a null parse
	 * shows a fixed error and calls loadFailed, a success code other than 1 shows the server
	 * message and calls loadFailed, and code 1 hands the data to that kind's show method.
	 */
	protected void processData(String t, String type, boolean isRefresh) {
		LogUtil.info(t);
		if (type.equals(Collect_Type.article.toString())) {
			// 解析精品文章的数据
			ArticleListBean jsonTobean = GsonUtils.jsonTobean(t,
					ArticleListBean.class);
			if (jsonTobean != null) {
				if (jsonTobean.success==1) {
					showCollectArticle(jsonTobean.data,isRefresh);
				} else {
					Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
					loadFailed(type, isRefresh);
				}
			} else {
				String noNetWork = "查询帖子收藏记录失败，请稍后重试！";
				Toast.makeText(mContext, noNetWork, Toast.LENGTH_SHORT).show();
				loadFailed(type, isRefresh);

			}
		} else if (type.equals(Collect_Type.media.toString())) {
			VideoListBean jsonTobean = GsonUtils.jsonTobean(t,VideoListBean.class);
			if (jsonTobean != null) {
				if (jsonTobean.success==1) {
					showCollectMedia(jsonTobean.data, isRefresh);
				} else {
					Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
					loadFailed(type, isRefresh);
				}
			} else {
				String noNetWork = "查询帖子收藏记录失败，请稍后重试！";
				Toast.makeText(mContext, noNetWork, Toast.LENGTH_SHORT).show();
				loadFailed(type, isRefresh);

			}
		} else if (type.equals(Collect_Type.consultation.toString())) {
			QAListBean jsonTobean = GsonUtils.jsonTobean(t,QAListBean.class);
			if (jsonTobean != null) {
				if (jsonTobean.success==1) {
					showCollectConsultation(jsonTobean.data, isRefresh);
				} else {
					Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
					loadFailed(type, isRefresh);
				}
			} else {
				String noNetWork = "查询帖子收藏记录失败，请稍后重试！";
				Toast.makeText(mContext, noNetWork, Toast.LENGTH_SHORT).show();
				loadFailed(type, isRefresh);

			}
		} else if (type.equals(Collect_Type.post.toString())) {
			MyPostBean jsonTobean = GsonUtils.jsonTobean(t,
					MyPostBean.class);
			if (jsonTobean != null) {
				if (jsonTobean.success==1) {
					showCollectPost(jsonTobean.data, isRefresh);
				} else {
					Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
					loadFailed(type, isRefresh);
				}
			} else {
				String noNetWork = "查询帖子收藏记录失败，请稍后重试！";
				Toast.makeText(mContext, noNetWork, Toast.LENGTH_SHORT).show();
				loadFailed(type, isRefresh);

			}
		}

	}

	/**
	 * 这一页没有取到：下次上拉再取这一页，并结束刷新
	 */
	private void loadFailed(String type, boolean isRefresh) {
		// Only appends roll back, because a refresh always asks for page 1. For example,
		// pageNumber_article is 3 after a pull-up; on failure it becomes 2, so the next pull-up
		// asks for page 3 again.
		if (!isRefresh) {
			switch (type) {
			case "post":
				pageNumber_post--;
				break;
			case "article":
				pageNumber_article--;
				break;
			case "consultation":
				pageNumber_consultation--;
				break;
			case "media":
				pageNumber_media--;
				break;
			}
		}
		// Both indicators are closed because the failed request may have come from either gesture.
		rflv_collect.onPullDownRefreshComplete();
		rflv_collect.onPullUpRefreshComplete();
	}

	/**
	 * 收藏帖子
	 * 
	 * @param data
	 */
	private void showCollectPost(MyPostBean.PostData data, boolean isRefresh) {
		// A refresh replaces the rows; an append adds this page's items after the ones already
		// shown.
		if (isRefresh) {
			listPost.clear();
			listPost.addAll(data.content);
		}else {			
			listPost.addAll(data.content);
		}		
		if (postAdapter == null) {
			postAdapter = new PostAdapter(MyCollectActivity.this,
					R.layout.lv_mypost, listPost);
			rflv_collect.getRefreshableView().setAdapter(postAdapter);
		} else {
			// The adapter is rebound every time because a tab switch detaches it with
			// setAdapter(null); notifyDataSetChanged then redraws from the updated list.
			rflv_collect.getRefreshableView().setAdapter(postAdapter);
			postAdapter.notifyDataSetChanged();

		}
		// A full page of 20 means more may follow, so loading stays on; any smaller count, such as
		// 7, marks the last page and stops scroll loading. A final page of exactly 20 leaves
		// loading on, so one more pull-up is still sent.
		if(data.content.size()==20){			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(true);	
			rflv_collect.setScrollLoadEnabled(true);
		}else{			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(false);	
			rflv_collect.setScrollLoadEnabled(false);
		}
		
		// 当下拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullDownRefreshComplete();
		// 当上拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullUpRefreshComplete();	

	}

	/**
	 * 收藏问答
	 * 
	 * @param data
	 */
	private void showCollectConsultation(QAListBean.ConsultationData data,
			boolean isRefresh) {
		// Same replace-or-append rule as for posts, applied to the Q&A list.
		if (isRefresh) {
			listConsultation.clear();
			listConsultation.addAll(data.content);
		} else {			
			listConsultation.addAll(data.content);	
		}
		
		if (consultationAdapter == null) {
			consultationAdapter = new ConsultationAdapter(MyCollectActivity.this,
					R.layout.lv_myask, listConsultation);
			rflv_collect.getRefreshableView().setAdapter(consultationAdapter);

		} else {
			// Rebinding is needed here too, for the same tab-switch reason as for posts.
			rflv_collect.getRefreshableView().setAdapter(consultationAdapter);
			consultationAdapter.notifyDataSetChanged();

		}
		// The same 20-item page-size test decides whether more Q&A pages are requested.
		if(data.content.size()==20){			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(true);	
			rflv_collect.setScrollLoadEnabled(true);
		}else{			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(false);	
			rflv_collect.setScrollLoadEnabled(false);
		}
		// 当下拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullDownRefreshComplete();
		// 当上拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullUpRefreshComplete();

	}

	/**
	 * 收藏多媒体
	 * 
	 * @param data
	 */
	private void showCollectMedia(VideoListBean.VideoData data, boolean isRefresh) {
		// Same replace-or-append rule as for posts, applied to the video list.
		if (isRefresh) {
			listVideo.clear();
			listVideo.addAll(data.content);
		}else {
			listVideo.addAll(data.content);			
		}		
		if (videoAdapter == null) {
			videoAdapter = new VideoAdapter(MyCollectActivity.this,
					R.layout.lv_index_hotvideo, listVideo);
			rflv_collect.getRefreshableView().setAdapter(videoAdapter);
		} else {
			// Rebinding restores the video adapter after a tab switch has detached it.
			rflv_collect.getRefreshableView().setAdapter(videoAdapter);
			videoAdapter.notifyDataSetChanged();

		}
		// The same 20-item page-size test decides whether more video pages are requested.
		if(data.content.size()==20){			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(true);	
			rflv_collect.setScrollLoadEnabled(true);
		}else{			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(false);	
			rflv_collect.setScrollLoadEnabled(false);
		}
	
		// 当下拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullDownRefreshComplete();
		// 当上拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullUpRefreshComplete();
	}
	
	/**
	 * 收藏文章
	 * 
	 * @param data
	 */
	private void showCollectArticle(ArticleListBean.ArticleData data, boolean isRefresh) {
		// Logs the page size, which is the same count used below to decide whether more article
		// pages exist.
		LogUtil.info("[MyCollectAct]showCollectArticle dataSize:"+data.content.size());
		// Same replace-or-append rule as for posts, applied to the article list.
		if (isRefresh) {
			listArticle.clear();
			listArticle.addAll(data.content);
		}else {
			
			listArticle.addAll(data.content);
		}	
		if (articleAdapter == null) {
			articleAdapter = new ArticleAdapter(MyCollectActivity.this,
					R.layout.lv_articlelist, listArticle);
			rflv_collect.getRefreshableView().setAdapter(articleAdapter);

		} else {
			// Rebinding restores the article adapter after a tab switch has detached it.
			rflv_collect.getRefreshableView().setAdapter(articleAdapter);
			articleAdapter.notifyDataSetChanged();

		}
		// The same 20-item page-size test decides whether more article pages are requested.
		if(data.content.size()==20){			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(true);	
			rflv_collect.setScrollLoadEnabled(true);
		}else{			
			//给刷新设置底部更新列表状态
			rflv_collect.setHasMoreData(false);	
			rflv_collect.setScrollLoadEnabled(false);
		}
		
		// 当下拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullDownRefreshComplete();
		// 当上拉刷新结束后，就调用该方法通知刷新表格的刷新完成
		rflv_collect.onPullUpRefreshComplete();

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.ib_mycollectback:
			finish();
			break;

		default:
			break;
		}
	}
}
