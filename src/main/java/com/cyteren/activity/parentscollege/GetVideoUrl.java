/*
 * Posts a video id to the media detail endpoint and acts on the success flag of the parsed
 * VideoInfosBean. A flag of 0 shows the server message as a toast, and 1 opens VideoActivity with
 * the id and the returned url. A null parse result shows a fixed error toast, while an empty body
 * or any other flag does nothing.
 */
package com.cyteren.activity.parentscollege;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyteren.bean.VideoInfosBean;
import com.cyteren.utils.GsonUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 根据视频id获取视频地址，并跳转详情
 */
public class GetVideoUrl {


	public static void getVideoUrl(final Context ct, final String id){
		
		AjaxParams params=new AjaxParams();
		params.put("id", id);
		FinalHttp fh=new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/media/detail.jhtml", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					VideoInfosBean jsonToBean = GsonUtils.jsonTobean(t, VideoInfosBean.class);
					if(jsonToBean!=null){
						if(jsonToBean.success==0){
							Toast.makeText(ct, jsonToBean.message, Toast.LENGTH_SHORT).show();
						}else if(jsonToBean.success==1){
							Intent intent=new Intent(ct,VideoActivity.class);
							intent.putExtra("videoId", id);
							// Concatenating with an empty string turns a null url into the text
							// "null" instead of passing null.
							intent.putExtra("videoUrl", jsonToBean.data.url+"");
							ct.startActivity(intent);
						}
					}else{
						Toast.makeText(ct, "获取视频数据出错，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});

	}
}
