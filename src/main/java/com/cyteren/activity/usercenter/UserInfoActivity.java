/*
 * Shows and edits the signed-in member's profile: account name, nickname, phone, gender, area,
 * school and school grade. onCreate reads the stored userId, safeKey and third-party login flag,
 * then fetches the profile on a worker thread, and processUserInfoData fills the views from the
 * response. Tapping the gender, area, school or grade view opens a chooser. Gender comes from the
 * sex string array; the other lists are fetched over HTTP, and a matching process...Data method
 * parses each one and then opens a Dialog. Choices are kept in select_areaId, select_schoolId and
 * select_schoolGradeId, and the save button posts them with the edited nickname and the gender
 * text.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.adapter.AreaAdapter;
import com.cyteren.adapter.SchoolAdapter;
import com.cyteren.adapter.SchoolGradeAdapter;
import com.cyteren.bean.AreaBean;
import com.cyteren.bean.AreaListBean;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.SchoolGradeListBean;
import com.cyteren.bean.SchoolListBean;
import com.cyteren.bean.UserInfosBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as the click listener for the page's own views; the area dialog's buttons use
 * dialogClickListener instead.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener{

 	private Context mContext;
 	private String userId;
 	private String safeKey;
 	private Resources mResources;
 	private String[] sexArray;
 	
 	private Dialog mDialogArea;			//地区选择对话框
 	private Dialog mDialogSchool;		//学校选择对话框
 	private Dialog mDialogSchoolGrade;	//学校年级选择对话框
 	//BaseAdapter对象
 	private AreaAdapter areaAdapter=null;
 	private SchoolAdapter schoolAdapter=null;
 	private SchoolGradeAdapter schoolGradeAdapter=null;
 	//控件
 	private PopupWindow mPopup;
 	private TextView mDialogTvTitle;
 	private ListView mDialogListview;
 	private ImageButton mDialogBtnBack;
 	private ImageButton mDialogBtnClose;
 	
 	/**
 	 * Accumulates the names of the areas picked so far, e.g. a province name and then that plus a
 	 * city name; it becomes the area text when an item without children is picked.
 	 */
 	private String mDialogTitle="";//对话框标题
 	/**
 	 * Id of the area whose children form the list one step above the one shown; null means one
 	 * step up is the top-level list.
 	 */
 	private Long parentAreaId=null;//父类地区ID 
 	/**
 	 * Title to restore when going back one step in the area dialog.
 	 */
 	private String parentTitle="";//父类地区列表的标题
 	/**
 	 * Depth of the list shown: 1 for the top-level list and one more per step down; it stays 0
 	 * until the first area request.
 	 */
 	private int areaLevel;//地区层级
 	//存放各级地区列表
 	private List<AreaBean.Area>	areaList;//地区列表
 	
 	private List<SchoolListBean.School>	schoolList;//地区学校列表 

 	//学段列表
 	private List<SchoolGradeListBean.SchoolGrade> schoolGradeList;
 	
 	/**
 	 * Id whose children are currently listed, or null for the top-level list; it becomes
 	 * parentAreaId when the user steps further down.
 	 */
 	private Long requestAreaId;
 	
 	/**
 	 * Sent as areaId on save and used as the id for the school list request; it is filled from the
 	 * server profile or from the area dialog.
 	 */
 	private Integer select_areaId;//存放当前选择地区的ID
 	private Integer select_schoolId;//存放当前选择的学校
 	private Integer select_schoolGradeId;//存放当前选择的学段
 	
 	/**
 	 * When true, the phone row is hidden once the profile arrives.
 	 */
 	private boolean isThriedLogin;
 	
	private TextView btn_save;
	private ImageButton btn_back;
	
	private EditText et_usertel;
	private LinearLayout rl_usertel;
	private TextView tv_username;
	private EditText tv_nickname;
	private TextView tv_sex;
	private TextView tv_area;//所在地区
	private TextView tv_school;
	private TextView tv_schoolgrade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo);
		// Must be read before getUserInfo so the profile handler knows whether to hide the phone
		// row.
		isThriedLogin=SharedPreferencesUtils.getBoolean(this, "isThriedLogin",false);
		// initObject loads userId and safeKey, which request_user_info sends, so it runs first;
		// initView must also run before any response touches the views.
		initObject();
		initView();
		getUserInfo();
	}
	
	/* OnClick事件处理 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Subtracting two and then letting request_area_list add one moves one step up.
				// For example, from level 3 this gives 1, and the request for parentAreaId brings
				// it back to 2.
				areaLevel-=2;//回到上一级（request_area_list再加一）
				mDialogTitle=parentTitle;
				// A null parent means the step up is the top level, so the full list is requested;
				// that resets the level to 1, and showAreaDialog then clears the title.
				if (parentAreaId==null) {
					request_area_list(null);
				}else{
					request_area_list(String.valueOf(parentAreaId));
					parentAreaId=null;//回到的是第二级（市），它的上一级是省份列表
				}
				// The current dialog closes now; the next one opens when the list response reaches
				// processAreaData.
				if (mDialogArea != null)
					mDialogArea.dismiss();
				break;
				
			case R.id.btn_close:
				if (mDialogArea!=null)
					mDialogArea.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a fresh Dialog for the current areaList on each call; processAreaData calls it after
	 * each successful, non-empty list response.
	 */
	public void showAreaDialog() {
		mDialogArea=new Dialog(mContext);
		mDialogArea.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogArea.setContentView(R.layout.dialog_select_area);
		mDialogTvTitle=(TextView)mDialogArea.findViewById(R.id.tv_title);
		// At the top level nothing has been picked yet, so a title left over from going back is
		// dropped and the default prompt shows.
		if (areaLevel==1) {
			mDialogTitle="";
		}
		if (mDialogTitle.equals("")) {
			mDialogTvTitle.setText("请选择地区");
		}else{
			mDialogTvTitle.setText(mDialogTitle);
		}
		
		mDialogListview=(ListView) mDialogArea.findViewById(R.id.listview_area);
		// When areaList is null, the adapter from the previous dialog, if any, is reused.
		if (areaList!=null) {
			areaAdapter=new AreaAdapter(this, R.layout.item_area, areaList);
		}
		mDialogListview.setAdapter(areaAdapter);
		mDialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				AreaBean.Area area = areaList.get(position);
				select_areaId=area.id;//把选中的地区ID传给select_areaId
				LogUtil.info("[UserInfoAct]select_areaId:"+select_areaId);
				
				// title keeps the path before this item so it can become parentTitle if the user
				// later goes back.
				String title=mDialogTitle;
				mDialogTitle=mDialogTitle+area.name;
				//根据isBase判断此地区是否还有下属节点，若无下属节点，则选中此地区
				if (!area.isBase) {
					// Only from the second level on is there a list above to return to. Trace:
					// picking province 10 at level 1 leaves the parent null and lists level 2 with
					// requestAreaId 10; picking a city there sets parentAreaId to 10 before
					// listing level 3.
					if (areaLevel>=2) {
						parentAreaId=requestAreaId;//设置新的父类地区
						parentTitle=title;
					}
					//关闭对话框
					if (mDialogArea!=null)
						mDialogArea.dismiss();
					request_area_list(String.valueOf(area.id));//选下一级地区
				}else{
					//用于地区选择
					tv_area.setText(mDialogTitle);
					if (mDialogArea!=null)
						mDialogArea.dismiss();
				}
			}
		});

		mDialogBtnBack=(ImageButton) mDialogArea.findViewById(R.id.btn_back);
		mDialogBtnBack.setOnClickListener(dialogClickListener);
		// Back is off at the top level because there is no list above it.
		if (areaLevel<2) {
			mDialogBtnBack.setEnabled(false);
		} else {
			mDialogBtnBack.setEnabled(true);
		}
		
		mDialogBtnClose=(ImageButton) mDialogArea.findViewById(R.id.btn_close);
		mDialogBtnClose.setOnClickListener(dialogClickListener);
		mDialogArea.show();
	}

	
	 /**
	  * Runs the profile request on a new thread; every request in this class is started the same
	  * way.
	  */
	 private void getUserInfo() {
		new Thread() {  
	        public void run() {  
		 		request_user_info();
	        }
	    }.start();
	 }
	
	 protected void request_user_info() {
		 AjaxParams ajaxParams = new AjaxParams();
		 ajaxParams.put("memberId", userId);
		 ajaxParams.put("safeKey", safeKey);
		 // Posts memberId and safeKey; an empty response body is ignored without any message.
		 new FinalHttp().post("http://203.0.113.1:8080/CyteRen//rest/member/info.jhtml", ajaxParams,new AjaxCallBack<String>() {  
	 	        @Override  
	 	        public void onSuccess(String t) {  
	 	            super.onSuccess(t);
	 	    		if (!TextUtils.isEmpty(t)) {
	 	    			processUserInfoData(t);
	 				}
	 	        }  
	 	          
	 	        @Override  
	 	        public void onStart() {  
	 	            super.onStart();  
	 	        }  

	 	        @Override  
	 	        public void onFailure(Throwable t, int errorNo, String strMsg) {  
	 	            super.onFailure(t, errorNo, strMsg); 
					// Shows the error message text passed in by the HTTP library as it is.
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
	 	        }  
	 	    });  
	}

	/**
	 * Only success code 1 fills the views. Code 100 opens the login screen, any other code shows
	 * the server message, and text that fails to parse shows a fixed failure message.
	 */
	protected void processUserInfoData(String t) {
		LogUtil.info(UserInfoActivity.class, t);
		UserInfosBean jsonTobean = GsonUtils.jsonTobean(t, UserInfosBean.class);
		if (jsonTobean!=null) {
			if (jsonTobean.success==1) {
				if (jsonTobean.data!=null) {
					//账号
					if (jsonTobean.data.username!=null) {
						tv_username.setText(jsonTobean.data.username);
					}else {
						tv_username.setText("");
					}
					//昵称
					if (jsonTobean.data.name!=null) {
						tv_nickname.setText(jsonTobean.data.name);
					} else {
						tv_nickname.setText("");
					}
					//手机号
					if (isThriedLogin) {
						rl_usertel.setVisibility(View.GONE);
					}else {
						if (jsonTobean.data.phone!=null) {
							rl_usertel.setVisibility(View.VISIBLE);
							et_usertel.setText(jsonTobean.data.phone);
						}
					}
					
					//性别
					if (jsonTobean.data.gender!=null) {
						tv_sex.setText(jsonTobean.data.gender);
					}else {
						// Index 2 is the third gender choice, which setSex also selects for any
						// text other than the first two labels.
						tv_sex.setText(sexArray[2]);
					}
					//地区
					if (jsonTobean.data.area!=null) {
						tv_area.setText(jsonTobean.data.area);
					}else {
						tv_area.setText("");
					}
					//地区编号
					if (jsonTobean.data.areaId!=null) {
						// Keeping the stored area id lets the school chooser work without picking
						// an area again.
						select_areaId=jsonTobean.data.areaId;
					}else {
						select_areaId=null;
					}
					//学校
					if (jsonTobean.data.areaSchool!=null) {
						// A school name from the server only fills the text and does not set
						// select_schoolId, so saving sends areaSchoolId only after a school is
						// picked in the dialog.
						tv_school.setText(jsonTobean.data.areaSchool);
					}else {
						select_schoolId=null;
						tv_school.setText("");
					}
					//学校学段
					if (jsonTobean.data.schoolGrade!=null) {
						// As with the school, only the text is filled here; schoolGradeId is sent
						// on save only after a grade is picked in the dialog.
						tv_schoolgrade.setText(jsonTobean.data.schoolGrade);
					}else {
						select_schoolGradeId=null;
						tv_schoolgrade.setText("");
					}
				}
			}else {
				if (jsonTobean.success==100) {
					// Opened with isStartIndex false; this activity stays in the back stack
					// because finish is not called.
					Intent intent =new Intent(this, LoginRealActivity.class);
					intent.putExtra("isStartIndex", false);
					startActivity(intent);
				}else {
						Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();	
				}
			}
		}else {
			Toast.makeText(mContext, "请求用户信息失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 地区列表数据处理
	 * @param t
	 */
	protected void processAreaData(String t) {
		// A successful but empty list opens no dialog, so after a step down or back no dialog is
		// left open, because the previous one was already dismissed.
		LogUtil.info("[UserInfoAct]processAreaData:"+t);
		AreaListBean jsonTobean = GsonUtils.jsonTobean(t, AreaListBean.class);
		if (jsonTobean!=null) {			
			if (jsonTobean.success==1) {
				if (jsonTobean.data!=null&&jsonTobean.data.size()>0) {
				areaList = new ArrayList<>();
				areaList=jsonTobean.data;
				
				showAreaDialog();//地区选择
				}
			}else {
				Toast.makeText(mContext,jsonTobean.message,Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(mContext, "请求地址列表失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * mContext is this activity and is used for every toast and dialog.
	 */
	private void initObject() {
		mContext=this;
		mResources=mContext.getResources();
		// setSex and the null-gender default read the first three entries of this array by index.
		sexArray=mResources.getStringArray(R.array.sex);
	       
    	// 读取safeKey和userId
    	safeKey= SharedPreferencesUtils.getString(this, "safeKey", "");
    	// Both default to empty strings when nothing is stored, and are sent as they are.
    	userId=SharedPreferencesUtils.getString(this, "userId", "");
	}
	
	private void initView() {
		et_usertel=(EditText)findViewById(R.id.et_usertel);
		tv_username=(TextView)findViewById(R.id.tv_username);
		
		// This is an editable field; its trimmed text is sent as the nickname on save.
		tv_nickname=(EditText)findViewById(R.id.tv_nickname);
		
		tv_sex=(TextView)findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		
		rl_usertel=(LinearLayout)findViewById(R.id.rl_usertel);
		
		tv_area=(TextView)findViewById(R.id.tv_area);
		tv_area.setOnClickListener(this);
		
		tv_school=(TextView)findViewById(R.id.tv_school);
		tv_school.setOnClickListener(this);
		
		tv_schoolgrade=(TextView)findViewById(R.id.tv_schoolgrade);
		tv_schoolgrade.setOnClickListener(this);
		
		btn_save=(TextView)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
    	btn_back=(ImageButton)findViewById(R.id.btn_back);
    	btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the page's own back button reaches this case and finishes the activity; the area
		// dialog's back button shares the id but has its own listener.
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			submit_save();
			break;
		case R.id.tv_sex:
			setSex();
			break;
		case R.id.tv_area:
			setArea();
			break;
		case R.id.tv_school:
			setSchool();
			break;
		case R.id.tv_schoolgrade:
			setSchoolGrade();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the grade list on a worker thread; the dialog opens only after a non-empty response.
	 */
	private void setSchoolGrade() {
        new Thread() {  
	        public void run() {  
		 		request_school_grade_list();
	        }
	    }.start();
	}

	 /**
	  * Requests the full grade list with no parameters; an empty body is ignored without a
	  * message.
	  */
	 protected void request_school_grade_list() {
		 FinalHttp fh=new FinalHttp();  
	         
	        fh.get("http://203.0.113.1:8080/CyteRen/rest/system/schoolGrade/list.jhtml", new AjaxCallBack<String>() {  
	        	 
	 	        @Override  
	 	        public void onSuccess(String t) {  
	 	            super.onSuccess(t);  
	 	    		if (!TextUtils.isEmpty(t)) {
	 	    			processSchoolGradeData(t);
	 				}
	 	        }  
	 	          
	 	        @Override  
	 	        public void onStart() {  
	 	            super.onStart();  
	 	        }  
	 
	 	        @Override  
	 	        public void onFailure(Throwable t, int errorNo, String strMsg) {  
	 	            super.onFailure(t, errorNo, strMsg); 
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
	 	        }  
	 	    }); 
}

	/**
	 * Same shape as processAreaData: only a successful, non-empty list opens the chooser.
	 */
	protected void processSchoolGradeData(String t) {
		LogUtil.info("[UserInfoAct]processSchoolGradeData:"+t);
		SchoolGradeListBean jsonTobean = GsonUtils.jsonTobean(t, SchoolGradeListBean.class);
		if (jsonTobean!=null) {			
			if (jsonTobean.success==1) {
				if (jsonTobean.data!=null&&jsonTobean.data.size()>0) {
					schoolGradeList = new ArrayList<>();
					schoolGradeList=jsonTobean.data;
					showSchoolGradeDialog();
				}
			}else {
				Toast.makeText(mContext, jsonTobean.message,Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(mContext, "请求学段列表失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each call makes a new dialog; picking a grade stores its id for save and shows its name.
	 */
	private void showSchoolGradeDialog() {
		mDialogSchoolGrade = new Dialog(mContext);
		mDialogSchoolGrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogSchoolGrade.setContentView(R.layout.dialog_select_list);
		TextView tv_title=(TextView)mDialogSchoolGrade.findViewById(R.id.tv_title);
		tv_title.setText("请选择学段");
		ListView lv=(ListView) mDialogSchoolGrade.findViewById(R.id.lv_list);
		if (schoolGradeList!=null) {
			schoolGradeAdapter=new SchoolGradeAdapter(this, R.layout.item_text, schoolGradeList);
		}
		lv.setAdapter(schoolGradeAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SchoolGradeListBean.SchoolGrade schoolGrade = schoolGradeList.get(position);
				select_schoolGradeId=schoolGrade.id;
				tv_schoolgrade.setText(schoolGrade.name);
				if (mDialogSchoolGrade!=null)
					mDialogSchoolGrade.dismiss();
			}
		});
		ImageButton btn_close=(ImageButton) mDialogSchoolGrade.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDialogSchoolGrade!=null) {
					mDialogSchoolGrade.dismiss();
				}
			}
		});
		mDialogSchoolGrade.show();
	}
	
	/**
	 * 设置学校
	 */
	private void setSchool() {
        new Thread() {  
	        public void run() {  
		 		request_area_school_list();
	        }
	    }.start();
	}
	/**
	 * The list is requested for select_areaId as it stands, which may come from the server profile
	 * or the area dialog.
	 */
	protected void request_area_school_list() {
		LogUtil.info("[UserInfoAct]url:http://203.0.113.1:8080/CyteRen/rest/system/areaSchool/list.jhtml?id="+select_areaId);
		FinalHttp fh=new FinalHttp();  
        
        fh.get("http://203.0.113.1:8080/CyteRen/rest/system/areaSchool/list.jhtml?id="+select_areaId, new AjaxCallBack<String>() {  
 	        @Override  
 	        public void onSuccess(String t) {  
 	            super.onSuccess(t);  
 	    		if (!TextUtils.isEmpty(t)) {
 	    			processAreaSchoolData(t);
 				}
 	        }  
 	          
 	        @Override  
 	        public void onStart() {  
 	            super.onStart();  
 	        }  
 
 	        @Override  
 	        public void onFailure(Throwable t, int errorNo, String strMsg) {  
 	            super.onFailure(t, errorNo, strMsg); 
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
 	        }  
 	    });  
	}
	/**
	 * A non-success code shows a fixed message that the area has no schools, instead of the server
	 * text.
	 */
	protected void processAreaSchoolData(String t) {
		LogUtil.info("[UserInfoAct]processAreaSchoolData:"+t);
		SchoolListBean jsonTobean = GsonUtils.jsonTobean(t, SchoolListBean.class);
		if (jsonTobean!=null) {			
			if (jsonTobean.success==1) {
				if (jsonTobean.data!=null&&jsonTobean.data.size()>0) {
					schoolList = new ArrayList<>();
					schoolList=jsonTobean.data;
					showSchoolDialog();//学校选择
				}
			}else {
				Toast.makeText(mContext, "该地区学校不存在",Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(mContext, "请求学校列表失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each call makes a new dialog; picking a school stores its id for save and shows its name in
	 * place of any server-supplied name.
	 */
	private void showSchoolDialog() {
		mDialogSchool= new Dialog(mContext);
		mDialogSchool.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogSchool.setContentView(R.layout.dialog_select_school);
		TextView tv_title=(TextView)mDialogSchool.findViewById(R.id.tv_title);
		tv_title.setText("请选择学校");
		ListView lv=(ListView) mDialogSchool.findViewById(R.id.listview_school);
		if (schoolList!=null) {
			schoolAdapter=new SchoolAdapter(this, R.layout.item_text, schoolList);
		}
		lv.setAdapter(schoolAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SchoolListBean.School school = schoolList.get(position);
				select_schoolId=school.id;//记录选中的学校ID
				tv_school.setText(school.name);
				if (mDialogSchool!=null)
					mDialogSchool.dismiss();
			}
		});
		ImageButton btn_close=(ImageButton) mDialogSchool.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDialogSchool!=null) {
					mDialogSchool.dismiss();
				}
			}
		});
		mDialogSchool.show();
	}
	
	private void select_area_ok() {
			tv_area.setText(mDialogTitle);
	}

	/**
	 * 保存用户信息
	 */
	private void submit_save() {
		 // The update request runs on a worker thread like the others.
		 new Thread() {
		 	  public void run() {
		 		 request_update_userinfo();
		 	  }
		 	}.start();
	}

	/**
	 * Builds the update form from memberId, safeKey, the trimmed nickname and the gender text as
	 * shown. Each id is added only when non-null, so a field that was never chosen is left out of
	 * the request.
	 */
	protected void request_update_userinfo() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", userId);
		ajaxParams.put("safeKey", safeKey);
		ajaxParams.put("nickname", tv_nickname.getText().toString().trim());
		ajaxParams.put("gender", tv_sex.getText().toString());
		LogUtil.info(UserInfoActivity.class, tv_sex.getText().toString());
		if (select_areaId!=null) {
			ajaxParams.put("areaId", String.valueOf(select_areaId));
		}
		if (select_schoolId!=null) {
			ajaxParams.put("areaSchoolId", String.valueOf(select_schoolId));
		}
		if (select_schoolGradeId!=null) {
			ajaxParams.put("schoolGradeId", String.valueOf(select_schoolGradeId));
		}
		new FinalHttp().post("http://203.0.113.1:8080/CyteRen/rest/member/updateInfo.jhtml", ajaxParams,new AjaxCallBack<String>() {  
	 	        @Override  
	 	        public void onSuccess(String t) {  
	 	            super.onSuccess(t);  
	 	    		if (!TextUtils.isEmpty(t)) {
	 	    			processData(t);
	 				}
	 	        }  
	 	          
	 	        @Override  
	 	        public void onStart() {  
	 	            super.onStart();  
	 	        }  

	 	        @Override  
	 	        public void onFailure(Throwable t, int errorNo, String strMsg) {  
	 	            super.onFailure(t, errorNo, strMsg); 
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
	 	        }  
	 	    });  
	}
	/**
	 * On success code 1 the server message is shown and the page closes; any other code shows the
	 * message and leaves the page open for another try.
	 */
	protected void processData(String t) {
		LogUtil.info("[UserInfoAct]processData:"+t);
		BaseStringBean jsonTobean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		if (jsonTobean!=null) {
			if (jsonTobean.success==1) {
				Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(mContext, "更新个人信息失败，请稍后重试！",
				Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opening the area chooser always starts from the top-level list.
	 */
	private void setArea() {
		new Thread() {  
        public void run() {  
	 		request_area_list(null);
        }
    }.start();
	}

	private void showAreaList(List<AreaBean.Area> listArea) {
		if (listArea==null||listArea.size()==0) {
			return;
		}
		String[] items = {};
		for (int i = 0; i < listArea.size(); i++) {
			items[i]=listArea.get(i).name;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("选择地区");
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	 /**
	  * A null id requests the top-level list and resets the level and both ids; a non-null id
	  * requests its children one level deeper. Trace from level 1 with id 10: the level becomes 2
	  * and requestAreaId becomes 10.
	  */
	 protected void request_area_list(String id) {
		 if (id==null) {//id为空时获取全部省份，为一级地区
			 areaLevel=1;
			 requestAreaId=null;
			 parentAreaId=null;
		        new FinalHttp().get("http://203.0.113.1:8080/CyteRen//rest/area/list.jhtml", new AjaxCallBack<String>() {  
		     	        @Override  
		     	        public void onSuccess(String t) {  
		     	            super.onSuccess(t);  
		     	    		if (!TextUtils.isEmpty(t)) {
		     	    			processAreaData(t);
		     	   			}
		     	        }  
		     	          
		     	        @Override  
		     	        public void onStart() {  
		     	            super.onStart();  
		     	        }  
		     
		     	        @Override  
		     	        public void onFailure(Throwable t, int errorNo, String strMsg) {  
		     	            super.onFailure(t, errorNo, strMsg); 
		    					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
		     	        }  
		     	    });  
		         
		}else {//id是当前地区，获取它的下级地区
			// The increment assumes areaLevel still matches the list the id came from, which is
			// why the back button lowers it by two first.
			areaLevel++;
			requestAreaId=Long.valueOf(id);
	        new FinalHttp().get("http://203.0.113.1:8080/CyteRen//rest/area/list.jhtml?id="+id, new AjaxCallBack<String>() {  
	       	        @Override  
	       	        public void onSuccess(String t) {  
	       	            super.onSuccess(t);  
	       	     	   	if (!TextUtils.isEmpty(t)) {
	       	     	   		processAreaData(t);
	       				}
	       	        }  
	       	          
	       	        @Override  
	       	        public void onStart() {  
	       	            super.onStart();  
	       	        }  
	       
	       	        @Override  
	       	        public void onFailure(Throwable t, int errorNo, String strMsg) {  
	       	            super.onFailure(t, errorNo, strMsg); 
						Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
	       	        }  
	       	    });  
		}
	}
	
	/**
	 * Preselects the item that matches the current text: the first two fixed labels map to 0 and
	 * 1, and anything else, including the null-gender default, maps to 2.
	 */
	private void setSex() {
		int sexIndex=2;
		if (tv_sex.getText().equals("男")) {
			sexIndex=0;
		}else if (tv_sex.getText().equals("女")) {
			sexIndex=1;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("设置性别");
		builder.setSingleChoiceItems(sexArray, sexIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
        		// The chosen label is what save sends as the gender.
        		tv_sex.setText(sexArray[which]);
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
}
