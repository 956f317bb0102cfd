/*
 * Shows a list of MemberBean.Member entries in lv_myfriend rows with avatar, name, level, stage, a
 * gender tag, a specialist tag and a follow button, and lets the user follow a member from the
 * row. Pressing the follow button calls add_friend, which posts the current user's memberId and
 * safeKey with the target id. A non-empty reply goes to processData, which marks the member as a
 * friend on success and calls notifyDataSetChanged so getView redraws the row without the button.
 * The list is shared by reference and changed in place.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.MemberBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.UserInfosUtils;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FriendListAdapter extends BaseAdapter
{
    private List<MemberBean.Member> list;
    private Context ct;

    public FriendListAdapter(Context ct,List<MemberBean.Member> content) {

        this.ct = ct;
        this.list = content;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = View.inflate(ct, R.layout.lv_myfriend,null);
        }
        // A null entry leaves the row as it was inflated or last bound, since none of the views
        // below are touched.
        if(list.get(position) != null)
        {
            //用户图片
            ImageView iv_mf_img = (ImageView) convertView.findViewById(R.id.iv_mf_img);
            if(list.get(position).image != null)
            {
                ImageLoader.getInstance().displayImage(list.get(position).image, iv_mf_img);
            }
            else//复用的行：不留上一个人的头像
            {
                ImageLoader.getInstance().cancelDisplayTask(iv_mf_img);
                iv_mf_img.setImageResource(R.drawable.ic_user);
            }
            //姓名
            TextView tv_my_name = (TextView) convertView.findViewById(R.id.mf_name);
            // Every field either sets a value or hides its view in both branches, because a
            // recycled row still holds the previous member's data.
            if(list.get(position).name != null)
            {
                tv_my_name.setText(list.get(position).name);
            }
            else
            {
                tv_my_name.setText("");
            }
            //等级
            TextView tv_dj = (TextView) convertView.findViewById(R.id.tv_dj);
            if(list.get(position).grade != null)
            {
                tv_dj.setText("lv." + list.get(position).grade);
            }
            else
            {
                tv_dj.setText("");
            }
            //阶段
            TextView tv_jd = (TextView) convertView.findViewById(R.id.tv_jd);
            if(list.get(position).rank != null)
            {
                tv_jd.setText(list.get(position).rank);
            }
            else
            {
                tv_jd.setText("");
            }
            //性别
            TextView tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            if(list.get(position).gender != null)
            {
                // Gender is a string code: "1" shows 男 on shape_gz5, "0" shows 女 on shape_gz3, and
                // any other value or null hides the tag; the 未知 text set for other codes is not
                // seen because the view is GONE.
                if(list.get(position).gender.equals("1"))
                {
                    tv_sex.setVisibility(View.VISIBLE);
                    tv_sex.setText("男");
                    tv_sex.setBackgroundResource(R.drawable.shape_gz5);
                }
                else if(list.get(position).gender.equals("0"))
                {
                    tv_sex.setText("女");
                    tv_sex.setVisibility(View.VISIBLE);
                    tv_sex.setBackgroundResource(R.drawable.shape_gz3);
                }
                else
                {
                    tv_sex.setText("未知");
                    tv_sex.setVisibility(View.GONE);
                }
            }
            else
            {
                tv_sex.setVisibility(View.GONE);
            }
            //专家
            TextView tv_zj = (TextView) convertView.findViewById(R.id.tv_zj);
            if(list.get(position).type != null)
            {
                // Only the exact type "specialist" shows the certified-expert tag.
                if(list.get(position).type.equals("specialist"))
                {
                    tv_zj.setText("认证专家");
                    tv_zj.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_zj.setVisibility(View.GONE);
                }
            }
            else
            {
                tv_zj.setVisibility(View.GONE);
            }
            //是否关注
            TextView tv_isgz = (TextView) convertView.findViewById(R.id.tv_isgz);
            // The listener is replaced on every bind, so a recycled row's button acts on the
            // member now at this position.
            tv_isgz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    add_friend(list.get(position).id, position);
                }
            });
            // Only an explicit false shows the follow button; null and true both hide it, so a
            // member whose friend status is unknown gets no button.
            if(list.get(position).isFriend != null && !list.get(position).isFriend)
            {
                tv_isgz.setText("添加关注");
                tv_isgz.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_isgz.setVisibility(View.GONE);
                tv_isgz.setText("已关注");
            }
        }
        return convertView;
    }

    /**
     * Sends the follow request asynchronously with FinalHttp. memberId and safeKey come from the
     * stored user key, and id is the member to follow, sent as text. The position is carried to
     * the callback so processData can update that list entry.
     */
    protected void add_friend(int id, final int position)//添加好友关注
    {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("memberId", UserInfosUtils.getUserKey(ct).memberId);
        ajaxParams.put("safeKey", UserInfosUtils.getUserKey(ct).safeKey);
        ajaxParams.put("id", ""+id);

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("http://203.0.113.1:8080/CyteRen/rest/member/add.jhtml", ajaxParams, new AjaxCallBack<String>()
        {
            @Override
            public void onSuccess(String t)
            {
                super.onSuccess(t);
                // An empty body is dropped without a message, so the row keeps its button.
                if(!TextUtils.isEmpty(t))
                {
                    processData(t,position);
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // strMsg is the error text FinalHttp reports, and it is shown as is.
                Toast.makeText(ct,strMsg,Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Parses the reply into BaseStringBean. Only success == 1 counts as done; it sets isFriend,
     * which hides the button on the next getView. A null parse or any other code changes nothing
     * in the list, but notifyDataSetChanged still redraws the rows.
     */
    protected void processData(String t,int position)
    {
        BaseStringBean jsonTobean = GsonUtils.jsonTobean(t,BaseStringBean.class);
        if(jsonTobean != null)
        {
            if(jsonTobean.success == 1)
            {
                Toast.makeText(ct, "添加成功", Toast.LENGTH_SHORT).show();
                list.get(position).isFriend = true;
            }
        }
        notifyDataSetChanged();
    }
}
