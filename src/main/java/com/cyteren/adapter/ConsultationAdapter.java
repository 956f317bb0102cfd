/*
 * Turns a list of QAListBean.Consultation entries into rows of the layout passed to the
 * constructor. getView reuses a recycled row when one is given and rebinds every field on each
 * call: the resolved badge, member avatar and name, URL-decoded question text, formatted creation
 * date, reward and reply count. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged to refresh.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.bean.QAListBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.view.CircleImageView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ConsultationAdapter extends BaseAdapter
{
    private Context ct;
    private List<QAListBean.Consultation> content;
    private int resource;

    /**
     * resource must be a layout that contains every view id getView looks up, and content must not
     * be null, since getCount calls size on it.
     */
    public ConsultationAdapter(Context ct,int resource,List<QAListBean.Consultation> content)
    {
        this.ct = ct;
        this.content = content;
        this.resource = resource;
    }

    @Override
    public int getCount()
    {
        return content.size();
    }

    @Override
    public Object getItem(int position)
    {
        return content.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = View.inflate(ct,resource,null);
        }
        //是否已采纳
        LinearLayout isJieJue = (LinearLayout) convertView.findViewById(R.id.ll_myaskisdo);
        // INVISIBLE rather than GONE keeps the badge's space, so the rest of the row stays in the
        // same place whether or not the question is resolved.
        if(content.get(position).resolved)
        {
            isJieJue.setVisibility(View.VISIBLE);
        }
        else
        {
            isJieJue.setVisibility(View.INVISIBLE);
        }
        //用户图片
        CircleImageView iv_myaskuserphoto = (CircleImageView) convertView.findViewById(R.id.iv_myaskuserphoto);
        ImageLoader.getInstance().displayImage(content.get(position).member.image,iv_myaskuserphoto);
        //姓名
        TextView tv_myaskusername = (TextView) convertView.findViewById(R.id.tv_myaskusername);
        tv_myaskusername.setText(content.get(position).member.name);
        //文本内容
        TextView tv_myaskinfos = (TextView) convertView.findViewById(R.id.tv_myaskinfos);
        try {
            // The text is stored URL-encoded, so "a%20b" becomes "a b"; if decoding throws, the
            // exception is only printed and the view keeps whatever text it held before.
            tv_myaskinfos.setText(URLDecoder.decode(content.get(position).content,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //时间
        TextView tv_myasktime = (TextView) convertView.findViewById(R.id.tv_myasktime);
        tv_myasktime.setText(CommonUtil.getStringDate(content.get(position).createDate));
        //酬金
        TextView tv_myasklistfs = (TextView) convertView.findViewById(R.id.tv_myasklistfs);
        tv_myasklistfs.setText(content.get(position).reward+"");
        //回答
        TextView tv_myanswerlist = (TextView) convertView.findViewById(R.id.tv_myanswerlist);
        // Appending to a string turns the count into text, so 3 replies shows as "3 人回答"; the
        // reward line above does the same with an empty string.
        tv_myanswerlist.setText(content.get(position).replies+" 人回答");
        return convertView;
    }
}
