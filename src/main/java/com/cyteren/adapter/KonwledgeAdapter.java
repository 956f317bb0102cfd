/*
 * Lists ArticleCategoryBean.ArticleData categories in lv_konwledgepager rows, each with a name, an
 * expandable grid of child categories and a collapsible description. getView binds the name and a
 * KnowledgeKuGVAdapter over the children, then setShow wires two check boxes. cb_sanjiao expands
 * or collapses the grid, and cb_daodu shows the description and also checks cb_sanjiao so the grid
 * opens with it. Expand state lives only in each row's check boxes and views, not in the data.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteren.bean.ArticleCategoryBean;
import com.tormedex.R;

import java.util.List;

public class KonwledgeAdapter extends BaseAdapter
{
    private Context ct;
    private List<ArticleCategoryBean.ArticleData> data;
    /**
     * Reassigned to the current row's grid on every getView, so it only ever points at the row
     * bound last.
     */
    private GridView knowledgeGV;
    private ListView listview;

    public KonwledgeAdapter(Context ct,ListView listview,List<ArticleCategoryBean.ArticleData> data)
    {
        this.ct = ct;
        this.data = data;
        this.listview = listview;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = View.inflate(ct, R.layout.lv_konwledgepager,null);
        }

        final CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_sanjiao);
        final TextView infos = (TextView) convertView.findViewById(R.id.tv_infos);
        infos.setText(data.get(position).name);
        knowledgeGV = (GridView) convertView.findViewById(R.id.gv_knowledge);
        final KnowledgeKuGVAdapter adapter;
        //有子分类时才设置适配器
        if(data.get(position).children != null && data.get(position).children.size() > 0)
        {
            // A fresh adapter is built on each bind from this category's children.
            adapter = new KnowledgeKuGVAdapter(ct, data.get(position).children);
            knowledgeGV.setAdapter(adapter);

        }
        else
        {
            knowledgeGV.setAdapter(null);//复用的行不再显示上一分类的子分类
        }
        // Listeners are attached after the content is set, and setShow finds the same grid again
        // by its id.
        setShow(position, convertView);
        return convertView;
    }

    private void setShow(final int position,View convertView)
    {
        final CheckBox daodu = (CheckBox) convertView.findViewById(R.id.cb_daodu);
        final CheckBox iShow = (CheckBox) convertView.findViewById(R.id.cb_sanjiao);
        final TextView ddInfos = (TextView) convertView.findViewById(R.id.tv_daoduinfos);
        final GridView knowledgeGV = (GridView) convertView.findViewById(R.id.gv_knowledge);
        // Listeners are replaced on every bind so they read data at this row's position; toggling
        // either box changes only visibility, never the list.
        daodu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked == true)
                {
                    ddInfos.setVisibility(View.VISIBLE);
                    ddInfos.setText(data.get(position).description);
                    // Checking the arrow box also fires its own listener, which sets the down
                    // icon; the grid is also shown here directly.
                    iShow.setChecked(true);
                    knowledgeGV.setVisibility(View.VISIBLE);
                }
                else
                {
                    ddInfos.setVisibility(View.GONE);
                }
            }
        });
        iShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked == true)
                {
                    iShow.setBackgroundResource(R.drawable.ic_down3);
                    knowledgeGV.setVisibility(View.VISIBLE);

                }
                else
                {
                    // Collapsing hides the description as well, but leaves cb_daodu checked.
                    iShow.setBackgroundResource(R.drawable.ic_up3);
                    knowledgeGV.setVisibility(View.GONE);
                    ddInfos.setVisibility(View.GONE);
                }
            }
        });
    }
}
