/*
 * Feeds a fixed four-item grid of entry tiles, each an icon with a label, into gv_indextitle
 * cells.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.R;

public class IndexTitleGVAdapter extends BaseAdapter
{
    private Context ct;

    /**
     * names and images are parallel arrays, so index i pairs a label with its icon; getCount uses
     * names.length, so both arrays must keep the same length.
     */
    private String[] names = {"家长学校","家长社区","你问我答","测一测"};
    private int[] images = {R.drawable.ic_parentscollege,R.drawable.ic_parentscommunity,R.drawable.ic_qa,R.drawable.ic_test};


    public IndexTitleGVAdapter(Context ct)
    {
        this.ct = ct;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position)
    {
        return names[position];
    }

    @Override
    public long getItemId(int id)
    {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = View.inflate(ct, R.layout.gv_indextitle, null);
        }
        ImageView iv_gvtitle = (ImageView) convertView.findViewById(R.id.iv_titlepager);
        TextView tv_gvtitle = (TextView) convertView.findViewById(R.id.tv_gvtitle);
        // The icon is set as the view's background, so it is drawn stretched to the ImageView's
        // bounds.
        iv_gvtitle.setBackgroundResource(images[position]);
        tv_gvtitle.setText(names[position]);
        return convertView;
    }
}
