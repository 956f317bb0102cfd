/*
 * Binds MyPostBean.Post entries into rows of the given layout: author avatar and name, date,
 * praise and review counts, the URL-decoded title, and a GridView of the post's images backed by
 * ImgAdapter. Tapping any image in that grid opens AllTieInfosActivity for the post, passing its
 * id, isSystem flag, url and author id as extras. The grid field is overwritten on every bind and
 * is only used inside getView.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.bean.MyPostBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.view.CircleImageView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class PostAdapter extends BaseAdapter
{
    private Context ct;
    private List<MyPostBean.Post> content;
    private int resource;
    private GridView gvImgs;

    public PostAdapter(Context ct,int resource,List<MyPostBean.Post> content)
    {
        this.ct = ct;
        this.content = content;
        this.resource = resource;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = View.inflate(ct,resource,null);
        }
        //用户头像
        CircleImageView userPhoto = (CircleImageView) convertView.findViewById(R.id.iv_mypostuserphoto);
        ImageLoader.getInstance().displayImage(content.get(position).member.image,userPhoto);
        //姓名
        TextView tv_mypostusername = (TextView) convertView.findViewById(R.id.tv_mypostusername);
        tv_mypostusername.setText(content.get(position).member.name);
        //时间
        TextView tv_myposttime = (TextView) convertView.findViewById(R.id.tv_myposttime);
        tv_myposttime.setText(CommonUtil.getStringDate(content.get(position).createDate));
        //点赞
        TextView tv_mypostdzcs = (TextView) convertView.findViewById(R.id.tv_mypostdzcs);
        // Appending "" turns the count into text, so a numeric count is not taken as a string
        // resource id by setText.
        tv_mypostdzcs.setText(content.get(position).praise+"");
        //评论次数
        TextView tv_mypostplcs = (TextView) convertView.findViewById(R.id.tv_mypostplcs);
        tv_mypostplcs.setText(content.get(position).reviewQuantity+"");
        //帖子内容
        TextView tv_mypostinfos = (TextView) convertView.findViewById(R.id.tv_mypostinfos);
        try {
            // The row shows the post's title, decoded from URL form; if decoding throws, the
            // exception is only printed.
            tv_mypostinfos.setText(URLDecoder.decode(content.get(position).title,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //gridview 图片
        gvImgs = (GridView) convertView.findViewById(R.id.gv_tieimgs);
        // The grid is hidden when the post has no images, yet an ImgAdapter is still set below
        // with the same list, which may be null.
        if(content.get(position).images != null && content.get(position).images.size() >0)
        {
            gvImgs.setVisibility(View.VISIBLE);
        }
        else
        {
            gvImgs.setVisibility(View.GONE);
        }
        ImgAdapter adapter = new ImgAdapter(ct,content.get(position).images);
        gvImgs.setAdapter(adapter);
        // A new listener on every bind ties the grid to this post, so a reused row does not open
        // the previous post.
        gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The outer position is copied into a field because onItemClick's own position
            // parameter, the index of the tapped image, hides it. For example, tapping the second
            // image of the fifth post gives position 1 there but tiePosition 4.
            int tiePosition = position;
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                //跳转到详情界面
                Intent intent = new Intent(ct,AllTieInfosActivity.class);
                intent.putExtra("tieId",content.get(tiePosition).id+"");
                intent.putExtra("isSystem",content.get(tiePosition).isSystem);
                intent.putExtra("sysUrl",content.get(tiePosition).url);
                intent.putExtra("userId",content.get(tiePosition).member.id+"");
                ct.startActivity(intent);
            }
        });
        return convertView;
    }

}
