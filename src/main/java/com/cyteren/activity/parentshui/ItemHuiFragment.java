/*
 * Shows a list of categories, either the member's own subscribed list when the "huiId" argument is
 * empty or the child categories of that id. onCreate reads the argument and the saved login
 * values, onCreateView picks a layout, and onActivityCreated finds the views and sends a POST
 * whose reply processData parses into an adapter. The parsed response in js and the adapter share
 * one data list, so tapping a row finds its item in js and opens HuiItemTieActivity. Row buttons
 * send further POSTs that add a category to the member's list or remove it.
 */
package com.cyteren.activity.parentshui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.ParentsHuiItemBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 家长汇的汇内容获取页面
 * 
 */
public class ItemHuiFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Root view inflated in onCreateView; onActivityCreated searches it for the list and the top
	 * text view.
	 */
	private View contextView;
	private ListView lv;

	/**
	 * An empty value selects the member's own list; any other value is the id of the category
	 * whose children are loaded.
	 */
	private String huiId;
	private String userId;

	private boolean isLogin;
	/**
	 * Sent together with userId as memberId on every request in this class.
	 */
	private String safeKey;
	/**
	 * Last parsed response; the adapter holds this same js.data list, so removals in the adapter
	 * keep onItemClick positions aligned.
	 */
	private ParentsHuiItemBean js;
	private TextView tv_top;
	private HuiItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		huiId = arguments.getString("huiId");
		// Defaults when nothing is saved: not logged in, an empty key and a null user id.
		isLogin = SharedPreferencesUtils.getBoolean(getActivity(), "isLoged", false);
		safeKey = SharedPreferencesUtils.getString(getActivity(), "safeKey", "");
		userId = SharedPreferencesUtils.getString(getActivity(), "userId", null);
		LogUtil.info(ItemHuiFragment.class, huiId + isLogin + userId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the own-list case with no login gets the login prompt layout, whose button opens
		// LoginRealActivity; every other case gets the list layout.
		if (TextUtils.isEmpty(huiId)) {
			if (isLogin) {
				contextView = inflater.inflate(R.layout.lv_parhuipager, container, false);
			} else {
				contextView = inflater.inflate(R.layout.bt_huinotlogin, container, false);
				contextView.findViewById(R.id.bt_huilogin).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().startActivity(new Intent(getActivity(), LoginRealActivity.class));
					}
				});
			}
		} else {
			contextView = inflater.inflate(R.layout.lv_parhuipager, container, false);
		}
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = (ListView) contextView.findViewById(R.id.lv_baselist);
		tv_top = (TextView) contextView.findViewById(R.id.tv_top);
		// The request is sent only after lv and tv_top are found, because the reply callback
		// writes into both.
		getWebData(huiId);
	}

	/**
	 * With an empty huiId it posts member and key to the member list endpoint and marks the result
	 * as the own list; otherwise it also sends the id to the category list endpoint. Empty reply
	 * bodies are ignored, and no failure callback is overridden, so a failed request leaves the
	 * screen as inflated.
	 */
	private void getWebData(String huiId) {
		if (TextUtils.isEmpty(huiId)) {
			AjaxParams params = new AjaxParams();
			params.put("memberId", userId);
			params.put("safeKey", safeKey);
			new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/post_category/list.jhtml",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							if (!TextUtils.isEmpty(json)) {
								processData(json, true);
							}
						}
					});
		} else {
			AjaxParams params = new AjaxParams();
			params.put("memberId", userId);
			params.put("safeKey", safeKey);
			params.put("id", huiId);
			new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/post_category/list.jhtml", params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							if (!TextUtils.isEmpty(json)) {
								processData(json, false);
							}
						}
					});
		}
	}

	/**
	 * An adapter is attached only when success is 1 and data has items. For example, success 1
	 * with zero items on the own list shows the empty message in tv_top, while zero items in a
	 * category list leaves the list blank.
	 */
	protected void processData(String json, boolean isMyHui) {
		js = GsonUtils.jsonTobean(json, ParentsHuiItemBean.class);
		if (js.success == 1 && js.data != null && js.data.size() > 0) {
			adapter = new HuiItemAdapter(getActivity(), js.data, isMyHui);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		}
		if (isMyHui && js.success == 1 && js.data != null && js.data.size() == 0) {
			tv_top.setText("我的汇空空如也，赶快去添加吧！");
			tv_top.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), HuiItemTieActivity.class);
		// The int id is turned into a string extra by concatenating it with an empty string.
		intent.putExtra("itemId", js.data.get(position).id + "");
		intent.putExtra("title", js.data.get(position).name);
		LogUtil.info(ItemHuiFragment.class, js.data.get(position).id + js.data.get(position).name);
		startActivity(intent);
	}

	/**
	 * Builds one row per data item; isMyHui chooses between a remove button on every row and an
	 * add button that depends on each item's isExist flag.
	 */
	public class HuiItemAdapter extends BaseAdapter {
		/**
		 * Scratch value for the decoded top post title, cleared after each row that sets it.
		 */
		private String title;
		public Context ct;
		public List<ParentsHuiItemBean.HuiItemData> data;
		public boolean isMyHui;

		public HuiItemAdapter(Context ct, List<ParentsHuiItemBean.HuiItemData> data, boolean isMyHui) {
			this.data = data;
			this.ct = ct;
			this.isMyHui = isMyHui;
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
			// Rows are recycled, so each branch below sets the button background again instead of
			// relying on the reused view's state.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.lv_parentshui, null);
			}

			ImageView iv_hui = (ImageView) convertView.findViewById(R.id.iv_hui);
			FinalBitmap.create(ct).display(iv_hui, data.get(position).image);
			TextView tv_huititle = (TextView) convertView.findViewById(R.id.tv_huititle);
			TextView tv_post = (TextView) convertView.findViewById(R.id.tv_post);
			TextView tv_user = (TextView) convertView.findViewById(R.id.tv_user);
			TextView tv_topTitle = (TextView) convertView.findViewById(R.id.tv_toptietitle);
			final ImageButton ib_addhui = (ImageButton) convertView.findViewById(R.id.ib_isaddhui);

			tv_huititle.setText(data.get(position).name);
			tv_post.setText(data.get(position).postQuantity + "");
			tv_user.setText(data.get(position).attention + "");
			// The post title arrives URL-encoded as UTF-8, so "a%20b" is shown as "a b".
			if (!TextUtils.isEmpty(data.get(position).post.title)) {
				try {
					title = URLDecoder.decode(data.get(position).post.title, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tv_topTitle.setText(title);
				title = "";
			}

			if (isMyHui) {
				ib_addhui.setBackgroundResource(R.drawable.ic_parents_minus_hui);
				ib_addhui.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeFromMyHui(data.get(position).id, position);
						adapter.notifyDataSetChanged();
					}

				});
			} else {
				// A category the member already subscribes to shows the added icon and is made
				// unclickable.
				if (data.get(position).isExist) {
					ib_addhui.setBackgroundResource(R.drawable.ic_parents_added_hui);
					ib_addhui.setClickable(false);
				} else {
					ib_addhui.setBackgroundResource(R.drawable.ic_parentsaddhui);
					ib_addhui.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without login, the add request is not sent and tv_top is shown
							// instead.
							if (isLogin) {
								tv_top.setVisibility(View.GONE);
								addTOMyHui(data.get(position).id, ib_addhui);
							} else {
								tv_top.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * The item object is captured before the request so the callback removes it by identity
		 * rather than by index. For example, with rows A, B and C, removing A and then C still
		 * removes C even though C has moved to index 1. Any non-empty reply counts as success, and
		 * emptying the list shows the empty message.
		 */
		protected void removeFromMyHui(int id, final int position) {
			final ParentsHuiItemBean.HuiItemData item = data.get(position);
			AjaxParams params = new AjaxParams();
			params.put("memberId", userId);
			params.put("safeKey", safeKey);
			params.put("categoryId", id + "");
			new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/post_category/delete.jhtml",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							if (!TextUtils.isEmpty(json)) {
								data.remove(item);
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									tv_top.setText("我的汇空空如也，赶快去添加吧！");
									tv_top.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		}

		/**
		 * On a non-empty reply, only this button's icon switches to the added icon.
		 */
		protected void addTOMyHui(int id, final ImageButton ib_addhui) {

			AjaxParams params = new AjaxParams();
			params.put("memberId", userId);
			params.put("safeKey", safeKey);
			params.put("categoryId", id + "");
			new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/post_category/add.jhtml", params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							if (!TextUtils.isEmpty(json)) {
								ib_addhui.setBackgroundResource(R.drawable.ic_parents_added_hui);
							}
						}
					});
		}

	}
}
