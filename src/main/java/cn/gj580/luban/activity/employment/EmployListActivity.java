/*
 * Shows a list of craftsmen in one of two modes chosen by the "isCollect" extra. In the normal
 * mode it builds a JSON search request from the chosen industry, sub-type, level and sort, and
 * loads results 10 per page through startRequest; replies come back through requestSuccess or
 * requestFaile. In collection mode the list is filtered from the local CacheCollect store, and an
 * edit mode allows bulk deletion of selected entries. The fields pager, isPagerEnd and isFlush are
 * shared by the refresh listener, the adapter's onFlushEnd callback, loadCraftsmanList and
 * loadDataEnd, and together they decide whether a load clears the list or appends to it.
 */
package cn.gj580.luban.activity.employment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.db.CacheCollect;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.FlushListView;
import cn.gj580.luban.ui.MessageAlertDialog;
import cn.gj580.luban.ui.PopupwindowService404;
import cn.gj580.luban.ui.SpinnerPopupWindow;
import cn.gj580.luban.ui.adapter.CraftmanAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployListActivity extends BaseActivity {

	private TextView backIcon;
	private TextView title;
	private TextView nearIcon;
	private View nearLayout;
	private FlushListView craftsmanList;
	
	private TextView employType;
	private TextView employLeave;
	private TextView employsort;
	
	/**
	 * Holds the rows shown by the adapter; in collection mode it is replaced by the list returned
	 * from CacheCollect, not refilled.
	 */
	private List<Craftsman> craftsList = new ArrayList<Craftsman>();
	private CraftmanAdapter mCraftmanAdapter;
	private int currentType;
	/**
	 * A zero-based index into the industry's sub-type list, or -1 for all sub-types. Popup index 0
	 * is the "全部工种" entry, so this value is the popup index minus one.
	 */
	private int currentChildtype;
	private int currentJiBie; // 级别
	private int currentSort; // 排序
	/**
	 * This is the launching intent itself. It is reused to start the detail and map screens, so
	 * those screens also get the original extras.
	 */
	Intent intent;
	private boolean isCollect;// 收藏数据
	private View collect_LLayout;    
	private TextView mAllSelect;    // 全选
	private TextView mDelete;    // 删除
	private TextView mCollect;    // 编辑
	/**
	 * Collects the craftsmen removed in a delete batch. It is set back to null only when the
	 * delete request (tag 35) succeeds.
	 */
	ArrayList<Craftsman> deleteUid;    // 删除Uid
	PopupwindowService404 service404;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employment_list);
		intent = getIntent();
		isCollect = intent.getBooleanExtra("isCollect", false);
		if (!isCollect) {
			currentType = intent.getIntExtra("employType", 0);
			currentChildtype = intent.getIntExtra("childType", 0);
		} else {
			// -1 means loadCraftsmanList passes no sub-type filter to the local cache.
			currentChildtype = -1;
		}
		findView();
		initView();
		initData();
	}
	
	private void findView(){
		backIcon = (TextView) findViewById(R.id.back_icon);
		title = (TextView) findViewById(R.id.employ_title);
		
		nearIcon = (TextView) findViewById(R.id.employ_activity_near_icon);
		nearLayout = findViewById(R.id.employ_activity_near_layout);
		employType = (TextView) findViewById(R.id.employment_type);
		employLeave = (TextView) findViewById(R.id.employment_leave);
		employsort = (TextView) findViewById(R.id.employment_sort);
		craftsmanList = (FlushListView) findViewById(R.id.craftsman_list);
		collect_LLayout = findViewById(R.id.collect_LLayout);
		mAllSelect = (TextView) findViewById(R.id.collectAll_txt);
		mDelete = (TextView) findViewById(R.id.collectDelete_txt);
	}
	
	private void initView(){
		 Typeface tf = NormalTools.getIconTypeface(getApplicationContext());
		 backIcon.setTypeface(tf);
		 nearIcon.setTypeface(tf);
		 title.setText(intent.getStringExtra("type"));
		 nearLayout.setOnClickListener(click);
		 backIcon.setOnClickListener(click);
		 
		
		 employType.setTypeface(tf);
		 employLeave.setTypeface(tf);
		 employsort.setTypeface(tf);
		 employType.setText("工匠种类 "+getString(R.string.down_icon));
		 employLeave.setText("工匠级别 "+getString(R.string.down_icon));
		 employsort.setText("智能排序"+getString(R.string.down_icon));
		 
		 employType.setOnClickListener(click);
		 employLeave.setOnClickListener(click);
		 employsort.setOnClickListener(click);
		 craftsmanList.setOnItemClickListener(craftItemClick);
		 craftsmanList.setonRefreshListener(refreshListener);
		 mAllSelect.setOnClickListener(deletelistener);
		 mDelete.setOnClickListener(deletelistener);
		 
		 if(isCollect){
			 nearIcon.setVisibility(View.INVISIBLE);
			 mCollect = (TextView) findViewById(R.id.employ_activity_right_text);
			 title.setText("我的收藏");
			 mCollect.setText("编辑");
		 }
	}
	
	private void initData(){
		mCraftmanAdapter = new CraftmanAdapter(getApplicationContext()) {
			
			@Override
			protected void onFlushEnd(int pageNum) {
				L.i("EmployListActivity", "pager:"+pageNum);
				pager = pageNum;
				// Stores the page number reported by the adapter, then fetches the next page only
				// when the last page was not short and this is not page 0.
				if(!isPagerEnd && pager!=0){
					loadCraftsmanList();
				}
			}
		};
		craftsmanList.setAdapter(mCraftmanAdapter);
		loadCraftsmanList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (isCollect) {
			// Collection data is read again on every resume, so changes made on the detail screen
			// show up when the user returns.
			pager=0;
			loadCraftsmanList();
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// Posted by the background cache-update thread in loadCraftsmanList, so the reload runs on
		// the handler instead of that thread.
		case 1091:
			loadCraftsmanList();
			break;
		}
	}
	
	
	private View.OnClickListener click = new View.OnClickListener() {
		
		@SuppressLint("UseSparseArrays")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_icon:
					finish();
					break;
				case R.id.employ_activity_near_layout:
					if(isCollect){
						showEditBtn();
					}else{
						showNearCraft();
					}
					break;
				case R.id.employment_type:
					showTypePopup(v);
					break;
				case R.id.employment_leave:
					showLeavePopup(v);
					break;
				case R.id.employment_sort:
					showSortPopup(v);
					break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener craftItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one ahead of craftsList indices: position 1 maps to element 0.
			intent.putExtra("craftsman", craftsList.get(position-1));
			intent.putExtra("isCollect", isCollect);
			intent.setClass(getApplicationContext(), CraftsDetailActivity.class);
			startActivity(intent);
		}
	};
	
	private FlushListView.OnRefreshListener refreshListener = new FlushListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pager = 0;
			isPagerEnd = false;
			// isFlush is true only during this synchronous call. It stops the normal mode from
			// clearing the list before the reply arrives and sends the collection mode to the
			// cache-update branch. loadDataEnd later sees pager 0 with isFlush false, so it
			// replaces the list.
			isFlush= true;
			loadCraftsmanList();
			isFlush = false;
		}
	};
	
	private boolean isPagerEnd;
	private boolean isFlush;
	private int pager;
	/***
	 * 加载工匠列表
	 */
	private void loadCraftsmanList(){
		if (isCollect) {
			// A pull refresh more than 10000 ms (10 s) after the last update first refreshes the
			// whole local collection cache on a worker thread. Message 1091 then calls this method
			// again with isFlush false, and that call filters the cache and ends the refresh.
			if (isFlush && System.currentTimeMillis()-craftsmanList.getLastUpdateTime()>10000) {
				new Thread() {
					public void run() {
						CacheCollect.updateAllCraftsman();
						mHandler.sendEmptyMessage(1091);
					};
				}.start();
				// 下啦工匠列表的时候如果是收藏界面 则手动更新本地收藏数据
			} else {
				String gongzhong = null;
				if (currentChildtype >= 0) {
					 // The industry codes used here are one-based while currentType is zero-based:
					 // menu index 0 queries industry 1.
					 gongzhong = app().getGongZhongByHangye(currentType+1)
								.get(currentChildtype).getUuid();
				}
				craftsList = CacheCollect.getShouCanId(gongzhong,currentType+1,currentJiBie,currentSort);
				L.d(getClass().getSimpleName(), "进行筛选本地收藏数据,共："+craftsList.size());
				mCraftmanAdapter.setData(craftsList);
				craftsmanList.onRefreshComplete();
			}
		}else{
			// A fresh first-page load that is not a pull refresh empties the visible list at once.
			// The same condition becomes the third startRequest argument below.
			if(pager ==0 && !isFlush){
				craftsList.clear();
				isPagerEnd = false;
				mCraftmanAdapter.notifyDataSetChanged();
			}
			JSONObject jr = new JSONObject();
			try {
				if (!isCollect) {
					JSONObject gongZhong = new JSONObject();
					// With no sub-type chosen, the search filters by industry through "dropdown"
					// and leaves "arrayModel" as an empty object. Otherwise it sends a one-element
					// array holding the sub-type uuid.
					if (currentChildtype < 0) {
						JSONObject dropdown = new JSONObject();
						dropdown.put("hangYe", currentType + 1);
						jr.put("dropdown",dropdown);
					} else {
						JSONArray uidArray = new JSONArray();
						uidArray.put(app().getGongZhongByHangye(currentType + 1)
								.get(currentChildtype).getUuid());
						gongZhong.put("gongZhong", uidArray);
					}
					
					// 设置page参数
					JSONObject pagerJs = new JSONObject();
					// Example: pager 2 gives offset 20 and limit 10, which requests rows 21 to 30.
					pagerJs.put("offset", pager * 10);// 开始
					pagerJs.put("limit", 10);// 分页数目
					jr.put("pagination", pagerJs);
					// 设置级别
					if (currentJiBie != 0) {
						// The level is merged into any dropdown object that already holds hangYe.
						// Example: sub-type -1 with level 2 gives {"hangYe":1,"jiBie":2}.
						JSONObject jibie = jr.has("dropdown") ? jr.getJSONObject("dropdown") : new JSONObject();
						jibie.put("jiBie", currentJiBie);
						jr.put("dropdown", jibie);
					}
					// 设置排序
					switch (currentSort) {
						case 1:// 距离优先
							jr.put("orderBy", "geo");
							break;
						case 2:// 工龄最长
							jr.put("orderBy", "one.workYears desc");
							break;
						case 3:// 评价最高
							jr.put("orderBy", "one.stars desc");
							break;
	
						case 4:// 价格最高
							jr.put("orderBy", "one.pricePerDay desc");
							break;
						case 5:// 价格最低
							jr.put("orderBy", "one.pricePerDay asc");
							break;
						case 6:// 接单最多
							jr.put("orderBy", "one.ordersFinished desc");
							break;
					}
					jr.put("arrayModel", gongZhong);
					jr.put("modelType", "gongJiang");
				}else{
					JSONObject shouc = new JSONObject();
					shouc.put("modelType", "shouCang");
					shouc.put("sessionID", app().getSessionToken().getSessionID());
					JSONObject owner = new JSONObject();
					owner.put("_owner", app().getSessionToken().getUserID());
					shouc.put("oneUser", owner);
					
					JSONObject pagerJs = new JSONObject();
					pagerJs.put("offset", 0);// 开始
					pagerJs.put("limit", -1);// 分页数目
					shouc.put("pagination", pagerJs);
					jr = shouc;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			L.i("ListActivity", jr.toString());
			startRequest(Config.SEARCH_DATA, jr, pager==0 && !isFlush , 0);
		}
	}
	@Override
	protected void requestSuccess(JSONObject result, int tag) {	
		switch (tag) {
			case 0:
				loadDataEnd(result);
				break;
			case 35:
				deleteUid = null;
				break;
		}
	}
	
	private void loadDataEnd(JSONObject result){
		L.i("EmployList", result.toString());
		// Writes the raw reply to a file named after the current title text.
		NormalTools.saveFileToSdcard(title.getText().toString()+".txt", result.toString());
		try {
			int code = result.getInt("code");
			if (code ==1) {
				JSONArray ja = result.getJSONArray("data");
				
				//每页数据小于10条说明数据已经加载完了
				if(ja!=null && ja.length()<10){
					isPagerEnd =true;
				}
				// Page 0 replaces the list and later pages append to it.
				if(pager==0){
					craftsList.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					Craftsman man = null;
					// Collection replies wrap each craftsman under "gongJiang" and keep the
					// collection record's uuid under "m". That uuid is the one the delete request
					// sends.
					if (isCollect) {
						man = Craftsman.parseJSONObject(ja.getJSONObject(i)
								.getJSONObject("gongJiang"));
						man.setShouCangUuid(ja.getJSONObject(i)
								.getJSONObject("m").getString("uuid"));
					} else {
						man = Craftsman.parseJSONObject(ja.getJSONObject(i));
					}
					if (man != null) {
						craftsList.add(man);
					}
				}
				mCraftmanAdapter.setData(craftsList);
			}else{
				L.w("EmployListActivity", "cause:code="+code);
			}
			// Runs for any parseable reply, including a non-1 code, so the error popup is
			// dismissed even when no data was added.
			service404Dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
			// The error popup appears only if the list is empty; see service404Show.
			onLoadFaild();
		}
		// Runs on both success and parse failure, so the pull-to-refresh header always stops.
		craftsmanList.onRefreshComplete();
	}
	
	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		// Only list loads (tag 0) are handled; a failed delete (tag 35) leaves deleteUid as it is.
		switch (tag) {
		case 0:
			onLoadFaild();
			craftsmanList.onRefreshComplete();
			break;
		}
	}
	
	SpinnerPopupWindow popupType;
	/***
	 *服务种类菜单 
	 *@param v
	 */
	@SuppressLint("UseSparseArrays")
	private void showTypePopup(View v){
		// The popup is created once. Its initial selection comes from the filters in effect at
		// that moment.
		if(popupType==null){
			popupType = new SpinnerPopupWindow(getApplicationContext()) {
				
				@Override
				protected void onSelectChange(int menuIndex, int childIndex, String menuType,String type) {
					currentType = menuIndex;
					// Child index 0 means all sub-types, which gives -1. In that case the industry
					// name is used for the title and button instead of the sub-type name.
					currentChildtype = childIndex-1;
					if(currentChildtype<0){
						title.setText(menuType);
						employType.setText(menuType+getString(R.string.down_icon));
					}else{
						title.setText(type);
						employType.setText(type+getString(R.string.down_icon));
					}
					pager=0;
					loadCraftsmanList();
					dismiss();
				}
			};
			HashMap<Integer, String[]> childData = new HashMap<Integer, String[]>();
			// Popup menu indices 0 to 2 match industry codes 1 to 3.
			childData.put(0, getGongZhongTypeArray(app().getGongZhongByHangye(1)));
			childData.put(1, getGongZhongTypeArray(app().getGongZhongByHangye(2)));
			childData.put(2, getGongZhongTypeArray(app().getGongZhongByHangye(3)));
			popupType.setData(getResources().getStringArray(R.array.employ_type), childData,currentType,currentChildtype+1);
			popupType.setOutSideBackgroudToDark(this);
		}
		popupType.showAsDropDown(v);
	}

	private String[] getGongZhongTypeArray(ArrayList<EmloymentType> zhuangshi) {
		// Adds a leading "全部工种" entry, so the array is one longer than the list. Example: 3 types
		// give 4 entries, and entry 2 is type index 1.
		String[] zhuangshiStr = new String[zhuangshi.size() + 1];
		zhuangshiStr[0] = "全部工种";
		for (int i = 0; i < zhuangshi.size(); i++) {
			zhuangshiStr[i + 1] = zhuangshi.get(i).getName();
		}
		return zhuangshiStr;
	}
	
	/***
	 * 等级菜单的数据
	 */
	SpinnerPopupWindow popupLeave; 
	@SuppressLint("UseSparseArrays")
	private void showLeavePopup(View v){
		if (popupLeave == null) {
			popupLeave = new SpinnerPopupWindow(getApplicationContext()) {
				@Override
				protected void onSelectChange(int menuIndex, int childIndex, String menuType,
						String type) {
					// Index 0 ("全部") means no jiBie in the request. Indices 1 to 4 are sent as the
					// level value.
					currentJiBie = childIndex;
					pager=0;
					loadCraftsmanList();
					employLeave.setText(type+getString(R.string.down_icon));
					dismiss();
				}
			};
			HashMap<Integer, String[]> childData = new HashMap<Integer, String[]>();
			childData.put(0, new String[]{"全部","未认证","初级","中级","高级"});
			popupLeave.setData(null, childData,0,currentJiBie);
			popupLeave.setHeight(LayoutParams.WRAP_CONTENT);
			popupLeave.setOutSideBackgroudToDark(this);
		}
		 
		 popupLeave.showAsDropDown(v);
	}
	
	/***
	 * 排序菜单的数据
	 */
	SpinnerPopupWindow popupSort;
	@SuppressLint("UseSparseArrays")
	private void showSortPopup(View v){
		if(popupSort==null){
			 popupSort = new SpinnerPopupWindow(getApplicationContext()) {
				@Override
				protected void onSelectChange(int menuIndex, int childIndex, String menuType,
						String type) {
					// The child index is stored as is and matches the orderBy cases in
					// loadCraftsmanList.
					currentSort = childIndex;
					pager=0;
					loadCraftsmanList();
					employsort.setText(type+getString(R.string.down_icon));
					dismiss();
				}
			};
			HashMap<Integer, String[]> childData = new HashMap<Integer, String[]>();
			childData.put(0, new String[]{"智能排序","距离优先","工龄最长","评价最高","价格最高","价格最低","接单最多"});
			popupSort.setData(null, childData,0,currentSort-1);
			popupSort.setHeight(LayoutParams.WRAP_CONTENT);
			popupSort.setOutSideBackgroudToDark(this);
		}
		popupSort.showAsDropDown(v);
	}
	
	private void showNearCraft(){
		intent.setClass(getApplicationContext(), CraftsMapActivity.class);
		intent.putExtra("hanye", currentType);
		// Sent back in popup form, where 0 means all sub-types.
		intent.putExtra("gongZhong", currentChildtype+1);
		startActivity(intent);
	}
	
	private void onLoadFaild(){
		service404Show();
	}
	
	
	private void service404Show(){
		if (service404==null) {
			// Created lazily and anchored to nearIcon.
			service404 = new PopupwindowService404(nearIcon);
		}
		// The error popup is skipped when rows are already shown, so a failed refresh keeps the
		// existing list visible.
		if (mCraftmanAdapter==null || mCraftmanAdapter.getCount()==0) {
			service404.show();
		}
	}
	
	private void service404Dismiss(){
		if (service404!=null && service404.isShowing()) {
			service404.dismiss(true);
		}
	}
	
	// 显示或隐藏多选框
	protected void showEditBtn() {
		// The button text holds the mode: anything other than "编辑" means edit mode is on. Leaving
		// edit mode clears every selection, and setShowBox is called on both transitions.
		if (!mCollect.getText().equals("编辑")) {
			mCollect.setText("编辑");
			for (Craftsman man : craftsList) {
				man.isSelect = false;
			}
			collect_LLayout.setVisibility(View.GONE);
		} else {
			mCollect.setText("取消");
			collect_LLayout.setVisibility(View.VISIBLE);
		}
		mCraftmanAdapter.setShowBox();
	}
	
	// 批量删除
	View.OnClickListener deletelistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collectAll_txt:
				selectAll();
				break;
			case R.id.collectDelete_txt:
				messageDialog();
				break;
			default:
				break;
			}
		}
	};
	
	// 把所选item加入 deleteUidList
	private void detele(Craftsman man) {
		if (deleteUid == null) {
			deleteUid = new ArrayList<Craftsman>();
		}
		deleteUid.add(man);
	}
	
	//　全选
	private void selectAll() {
		// The label decides the direction, so pressing again undoes a full selection.
		if (mAllSelect.getText().equals("全选")) {
			for (Craftsman man : craftsList) {
				man.isSelect = true;
			}
			mCraftmanAdapter.notifyDataSetChanged();
			mAllSelect.setText("取消");
		} else {
			for (Craftsman man : craftsList) {
				man.isSelect = false;
			}
			mCraftmanAdapter.notifyDataSetChanged();
			mAllSelect.setText("全选");
		}
	}
	
	// 开始删除
	private void startDelete() {
		for (int i=0;i < craftsList.size(); i++) {
			if (craftsList.get(i).isSelect) {
				detele(craftsList.get(i));
				// Stepping i back after a removal stops the next element, which moves into slot i,
				// from being skipped. Example: with A and B both selected, A is removed at 0, i
				// returns to 0, and B is checked there.
				craftsList.remove(i);
				i--;
			}
		}
		mCraftmanAdapter.notifyDataSetChanged();
		if (deleteUid != null && deleteUid.size() > 0) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("modelType", "shouCang");
				JSONObject oneModel = new JSONObject();
				jo.put("sessionID", app().getSessionToken().getSessionID());
				
				JSONArray uuids = new JSONArray();
				for (Craftsman man : deleteUid) {
					uuids.put(man.getShouCangUuid());
					// The local cache entry is removed before the server call, so the cache no
					// longer has the item even if the request fails.
					CacheCollect.deleteCollectCacheByUuid(man.getShouCangUuid());
				}
				jo.put("uuids", uuids);
				jo.put("oneModel", oneModel);
				
				L.i(getClass().getSimpleName(), uuids.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tag 35 routes the reply to the branch in requestSuccess that clears deleteUid.
			startRequest(Config.DELETE, jo, true,	35);
			mCraftmanAdapter.notifyDataSetChanged();
		}
	}

	// 捕获返回键事件 将取消改回编辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mCollect is only set in collection mode. In edit mode, Back leaves edit mode and
		// consumes the key instead of closing the screen.
		if (mCollect != null && "取消".equals(mCollect.getText().toString()) && keyCode == KeyEvent.KEYCODE_BACK) {
			mCollect.setText("编辑");
			for (Craftsman man : craftsList) {
				man.isSelect = false;
			}
			collect_LLayout.setVisibility(View.GONE);
			mCraftmanAdapter.setShowBox();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 删除确认提示框
	private void messageDialog() {
		MessageAlertDialog dialog = new MessageAlertDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion starts only from the listener given to the confirmation dialog.
						startDelete(); // 开始删除
					}
				},
				 "删除确认");
		dialog.show();
	}
}
