/*
 * Fills gv_teachsalon grid cells from TeachSalonBean.Content entries with a cover image loaded
 * through FinalBitmap, the video name, its view count and its praise count. The context and the
 * list are public fields, shared with whoever holds the adapter.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteren.bean.TeachSalonBean;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TeachSalonAdapter extends BaseAdapter implements View.OnClickListener
{
    public Context ct;
    public List<TeachSalonBean.Content> content;
    private FinalBitmap finalBitmap;

    public TeachSalonAdapter(Context ct,List<TeachSalonBean.Content> content)
    {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = View.inflate(ct, R.layout.gv_teachsalon, null);
        }
        //视频图片
        ImageView videoImage = (ImageView) convertView.findViewById(R.id.iv_salonvideo);
        // A FinalBitmap is created on every bind and kept in the field; display loads the image
        // URL into this cell's ImageView.
        finalBitmap = FinalBitmap.create(ct);
        finalBitmap.display(videoImage,content.get(position).image);

        //视频名称
        TextView videoName = (TextView) convertView.findViewById(R.id.tv_salonvideoname);
        videoName.setText(content.get(position).name);

        TextView tv_playcount = (TextView) convertView.findViewById(R.id.tv_playcount);
        // Appending "" turns each count into text, so it is not passed to the setText overload
        // that takes a resource id.
        tv_playcount.setText(content.get(position).viewQuantity + "");

        TextView tv_dzan = (TextView) convertView.findViewById(R.id.tv_dzan);
        tv_dzan.setText(content.get(position).praises + "");

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }
}
