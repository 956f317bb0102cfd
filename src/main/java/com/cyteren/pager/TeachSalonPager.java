/*
 * Shows the salon-type videos from the server, six per page, in a pull-to-refresh list. initView
 * must run before initData, because initData uses the list view that initView finds. Pull-down
 * reloads page one and replaces the shared content list; pull-up requests the next page and
 * appends to that list. Replies go from getWebData into processData, which updates content and the
 * adapter and then closes both refresh indicators. The list has one row whose grid shows every
 * loaded item and opens the video player on a tap.
 */
package com.cyteren.pager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.adapter.TeachSalonAdapter;
import com.cyteren.base.BasePager;
import com.cyteren.bean.TeachSalonBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.view.MyGridView;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @类名: TeachSalonPager 
 * @包名:com.cyteren.pager
 * 描述: 教学沙龙
 */
public class TeachSalonPager extends BasePager{
	private View view;
	private TeachSalonBean teachSalonBean;
	private PullToRefreshListView rflv_parcollvideo;
	private ParCollVideoListAdapter adapter;
	public int pageNumber = 1; //页码索引
	public List<TeachSalonBean.Content> content = new ArrayList<TeachSalonBean.Content>();
	public TeachSalonPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		view = View.inflate(ct, R.layout.techsalonpager, null);
		rflv_parcollvideo = (PullToRefreshListView) view.findViewById(R.id.rflv_parcollvideo);
		return view;
	}

	@Override
	public void initData() {
		// Starts over at page one on each initData; isRefresh true makes processData clear content
		// before filling it.
		pageNumber = 1;
		getWebData("http://203.0.113.10:8080/CyteRen/rest/media/list.jhtml?type=salon&pageSize=6&pageNumber=1",true);
		rflv_parcollvideo.setPullLoadEnabled(true);//能否上拉加载更多
		rflv_parcollvideo.setScrollLoadEnabled(true);//是否滑动到底部自动加载
		rflv_parcollvideo.setOnRefreshListener(new com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber=1;
				getWebData("http://203.0.113.10:8080/CyteRen/rest/media/list.jhtml?type=salon&pageSize=6&pageNumber=1",true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances before the request, e.g. from 2 to 3; onFailure steps it back to 2, so
				// the next pull-up asks for page 3 again.
				pageNumber++;
				getWebData("http://203.0.113.10:8080/CyteRen/rest/media/list.jhtml?type=salon&pageSize=6&pageNumber="+pageNumber,false);
			}
		});
		String	data = CommonUtil.getStringDate();
		rflv_parcollvideo.setLastUpdatedLabel(data);
		
	}
	
	private void getWebData(String url ,final boolean isRefresh){
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ct, strMsg, Toast.LENGTH_SHORT).show();
				if(!isRefresh){
					pageNumber--;// 这一页没有取到，下次上拉再取
				}
				// Both indicators are closed, whichever pull started the request, so a failed load
				// does not leave the list in its loading state.
				rflv_parcollvideo.onPullDownRefreshComplete();
				rflv_parcollvideo.onPullUpRefreshComplete();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(!TextUtils.isEmpty(result)){
					processData(result,isRefresh);
				}
			}
		});
	}
	
	private void processData(String result,boolean isRefresh) {
		teachSalonBean = GsonUtils.jsonTobean(result, TeachSalonBean.class);
		// An empty page, or a reply without data, leaves the current list and adapter as they are.
		if(teachSalonBean.data != null && teachSalonBean.data.content.size()>0){
			// A refresh replaces the list and a pull-up appends to it: page 1 with 6 items, then
			// page 2 with 4, leaves 10 items.
			if(isRefresh){
				content.clear();
				content.addAll(teachSalonBean.data.content);
			}else{
				content.addAll(teachSalonBean.data.content);
			}
			// The adapter holds this same content list, so later pages only need
			// notifyDataSetChanged.
			if(adapter == null){
				adapter = new ParCollVideoListAdapter(content);
				rflv_parcollvideo.getRefreshableView().setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
		// 返回满一页（pageSize=6）时认为还有更多数据
		if(teachSalonBean.data != null && teachSalonBean.data.content.size() == 6){
			// For example, a full page of 6 keeps pull-up loading on, while 4 items, or no data,
			// turns it off.
			rflv_parcollvideo.setHasMoreData(true);
		}else {
			rflv_parcollvideo.setHasMoreData(false);
		}
		rflv_parcollvideo.onPullDownRefreshComplete();
		rflv_parcollvideo.onPullUpRefreshComplete();
		
	}
	
	
     /**
      * Adapter with exactly one row; the grid inside that row, not the list, lays out every item
      * of the shared content list.
      */
     public class ParCollVideoListAdapter extends  BaseAdapter{
    	private List<TeachSalonBean.Content> list;
		public ParCollVideoListAdapter(List<TeachSalonBean.Content> list){
			this.list = list;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int arg0) {
			return 1;
		}

		@Override
		public long getItemId(int arg0) {
			return 1;
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
			   // Inflated only when there is no row to reuse; the grid adapter and click listener
			   // are set again on every call, so each notifyDataSetChanged rebinds the grid to the
			   // current list.
			   convertView = View.inflate(ct, R.layout.gv_parcollvideo, null);
			}
			MyGridView gv_video = (MyGridView) convertView.findViewById(R.id.gv_teachcoll);
			TeachSalonAdapter adapter = new TeachSalonAdapter(ct,list);
			gv_video.setAdapter(adapter);
			gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent videoIntent = new Intent(ct,VideoActivity.class);
					// The tapped cell's position is used directly as the index into list; that
					// item's id, as a string, and its url go to VideoActivity.
					videoIntent.putExtra("videoId", list.get(position).id+"");
					videoIntent.putExtra("videoUrl", list.get(position).url);
					ct.startActivity(videoIntent);
				}
			});
       	 	return convertView;
		}

    }

}
