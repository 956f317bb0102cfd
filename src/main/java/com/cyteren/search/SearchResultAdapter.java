package com.cyteren.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.bean.SearchContentBean;
import com.tormedex.R;

import java.util.List;

/**
 * Turns each search result into one text row whose shown field and tap target depend on the type
 * string chosen on the search screen: "consultation" shows content, "article" and "post" show
 * title, and "media" shows name, each opening its own screen with the item id as a string extra.
 * The list is held by reference, so rows follow changes the activity makes to it after calling
 * notifyDataSetChanged.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context ct;
	private List<SearchContentBean.Content> content;
	private String type;
	private String t;
	public SearchResultAdapter(Context ct,List<SearchContentBean.Content> content,String type, String t) {
		this.ct = ct;
		this.content = content;
		this.type = type;
		this.t = t;
	}

	@Override
	public int getCount() {
		// Reads the shared list each time, so a list grown by the activity is picked up on the
		// next refresh.
		return content.size();	
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the id; items have no other stable id here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled; the click listener is set again on each bind so a reused row opens
		// the item at its new position.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_search_result, null);
		}	
		TextView tv_item_name=(TextView) convertView.findViewById(R.id.tv_searchitem);
		// For a type outside these four cases a recycled row keeps the text and listener from its
		// earlier binding.
		switch (type) {
		case "consultation":
			tv_item_name.setText(content.get(position).content);
			tv_item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, AskListActivity.class);
					// The numeric id is turned into a string by concatenation, so the opened
					// screen receives a string extra.
					intent.putExtra("qaId", content.get(position).id+"");
					ct.startActivity(intent);				
				}
			});
			break;
		case "article":
			tv_item_name.setText(content.get(position).title);
			tv_item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, ArticalWebActivity.class);
					intent.putExtra("urlID", content.get(position).id+"");
					ct.startActivity(intent);
				}
			});
			break;
		case "post":
			tv_item_name.setText(content.get(position).title);
			tv_item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, AllTieInfosActivity.class);
					// Shows the id as a short toast before opening the post.
					Toast.makeText(ct, content.get(position).id+",,,", Toast.LENGTH_SHORT).show();
					intent.putExtra("tieId", content.get(position).id+"");
					ct.startActivity(intent);					
				}
			});
			break;
		case "media":
			tv_item_name.setText(content.get(position).name);
			tv_item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, VideoActivity.class);
					// Media rows pass both the stream URL and the id, unlike the other types,
					// which pass only the id.
					intent.putExtra("videoUrl", content.get(position).url);
					intent.putExtra("videoId", content.get(position).id+"");
					ct.startActivity(intent);
										
				}
			});
			break;
		}
		
		return convertView;
	}

}
