/*
 * Shows a paged list of training records fetched from Config.SEARCH_DATA with modelType peiXun,
 * filtered through a popup menu. initData builds each query from currentType, currentChildtype and
 * the offset cultivateNumber, and requestSuccess appends each page of up to 8 rows to mData. A
 * pull-down refresh or a new popup selection sets isPulldown and resets the offset to 0, so the
 * next response replaces the list, while the adapter's onFlush asks for the next page. isFlushEnd
 * blocks repeat load-more requests while one is pending, and it marks the end once a page comes
 * back short.
 */
package cn.gj580.luban.activity.userspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.gj580.luban.activity.userspace.secondary.TechnicallyTrainingContentActivity;
import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.bean.TechnicallyCultivate;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.FlushListView;
import cn.gj580.luban.ui.SpinnerPopupWindow;
import cn.gj580.luban.ui.adapter.TechnicallyTrainningAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicallyTrainingActivity extends BaseActivity {

	private Intent mIntent;
	private TextView mReturn, mMenuSelect;
	private FlushListView mFlushLV;
	private List<TechnicallyCultivate> mData;
	/**
	 * When true, the next successful response clears mData before appending, so the list is
	 * replaced rather than extended; it is reset to false on success and on failure.
	 */
	private boolean isPulldown; // 是否是下拉刷新
	private TechnicallyTrainningAdapter mAdapter;

	private SpinnerPopupWindow popup;

	private View.OnClickListener cListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.training_return:
					finish();
					break;
				case R.id.training_icon_txt:
					showSelectPopupWindow(v);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Restarts paging at offset 0 and re-enables load-more before querying again.
	 */
	FlushListView.OnRefreshListener mFreshListener = new FlushListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isFlushEnd = false;
			isPulldown = true;
			cultivateNumber = 0;
			initData();
		}
	};

	/**
	 * 0 selects the child list built by getAllGongZhongArray, and 1 to 3 select the lists from
	 * getGongZhongByHangye(1..3); -1 means nothing has been chosen yet.
	 */
	private int currentType = -1; //选中的菜单Id
	/**
	 * Index into the chosen child array, where 0 is the leading "全部工种" entry, so a real entry at
	 * index c maps to list position c - 1.
	 */
	private int currentChildtype = -1; //选中的子菜单Id

	// Spiner数据需要
	private List<String> mAllGongZhong = new ArrayList<String>();
	/**
	 * Parallels mAllGongZhong position by position; initData reads it when currentType is 0, so
	 * getAllGongZhongArray must have filled it before such a query.
	 */
	private List<String> mAllGongZhongUuid = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_technically_training);
		mIntent = getIntent();
		findID();
		initView();
		initAdapter();
		initData();
	}

	private void findID() {
		mReturn = (TextView) findViewById(R.id.training_return);
		mMenuSelect = (TextView) findViewById(R.id.training_icon_txt);
		mFlushLV = (FlushListView) findViewById(R.id.trainingLView);
	}

	private void initView() {
		Typeface tf = NormalTools.getIconTypeface(this);
		mReturn.setTypeface(tf);
		mReturn.setOnClickListener(cListener);
		mMenuSelect.setTypeface(tf);
		mMenuSelect.setOnClickListener(cListener);
		mFlushLV.setonRefreshListener(mFreshListener);
		mFlushLV.setOnItemClickListener(itemClickListener);
	}

	@SuppressLint("UseSparseArrays")
	private void setPopupDate() {
		// If all three per-hangye lists are empty, the data is fetched first and this method runs
		// again from the callback, so the popup gets its data only after the fetch.
		if (app().getGongZhongByHangye(1).isEmpty()
				&& app().getGongZhongByHangye(2).isEmpty()
				&& app().getGongZhongByHangye(3).isEmpty()) {
			app().getGongZhong(new LuBanApplication.OnApplicationObserver() {
				public void onApplicationDoEnd() {
					setPopupDate();
				}
			});
		} else {
			// Key 0 holds the combined list and keys 1 to 3 the per-hangye lists, matching the
			// currentType values that initData handles; the current selection is passed so the
			// popup can show it.
			HashMap<Integer, String[]> childData = new HashMap<>();
			childData.put(0, getAllGongZhongArray());
			childData.put(1, getGongZhongTypeArray(app().getGongZhongByHangye(1)));
			childData.put(2, getGongZhongTypeArray(app().getGongZhongByHangye(2)));
			childData.put(3, getGongZhongTypeArray(app().getGongZhongByHangye(3)));
			popup.setData(getResources().getStringArray(R.array.vocation_type), childData, currentType, currentChildtype);
		}
	}

	@SuppressLint("UseSparseArrays")
	private void showSelectPopupWindow(View v) {
		// The popup is built once and reused; each selection updates the filter, resets paging the
		// same way a pull-down does, reloads and closes the popup.
		if (popup == null) {
			popup = new SpinnerPopupWindow(getApplicationContext()) {

				@Override
				protected int getLayout() {
					return R.layout.layout_spinner_popup_window_menu_right;
				}

				@Override
				protected void onSelectChange(int m, int c, String menuType, String type) {
					currentType = m;
					currentChildtype = c;
					// A negative child index means only the menu entry was picked, so the menu
					// title labels the button.
					if (currentChildtype < 0) {
						mMenuSelect.setText(menuType + (getString(R.string.iconfont_down)));
					} else {
						mMenuSelect.setText(type + (getString(R.string.iconfont_down)));
					}

					L.i("点击的m=" + m);
					L.i("点击的c=" + c);
					L.i("currentType =" + currentType);
					L.i("currentChildtype =" + currentChildtype);
					L.i("点击的菜单=" + menuType);
					L.i("点击的工种=" + type);
					isFlushEnd = false;
					isPulldown = true;
					cultivateNumber = 0;
					initData();
					dismiss();
				}
			};
		}
		popup.setHeight(NormalTools.dip2px(getApplicationContext(), 380));
		setPopupDate();
		popup.setOutSideBackgroudToDark(this);
		popup.showAsDropDown(v);
	}

	/**
	 * Puts "全部工种" at index 0; entries a and b give {"全部工种", a, b}. No entries are skipped, so
	 * index c maps to zhuangshi.get(c - 1).
	 */
	private String[] getGongZhongTypeArray(ArrayList<EmloymentType> zhuangshi) {
		String[] zhuangshiStr = new String[zhuangshi.size() + 1];
		zhuangshiStr[0] = "全部工种";
		for (int i = 0; i < zhuangshi.size(); i++) {
			zhuangshiStr[i + 1] = zhuangshi.get(i).getName();
		}
		return zhuangshiStr;
	}

	/**
	 * Rebuilds both lists from app().getAllGongZhong() and skips entries with empty names, so
	 * positions follow the filtered list rather than the source list.
	 */
	private String[] getAllGongZhongArray() {
		mAllGongZhong.clear();
		mAllGongZhongUuid.clear();
		for (EmloymentType gongzhong : app().getAllGongZhong()) {
			if (!TextUtils.isEmpty(gongzhong.getName())) {
				mAllGongZhong.add(gongzhong.getName());
				mAllGongZhongUuid.add(gongzhong.getUuid());
			}
		}
		String[] allGongZhongStr = new String[mAllGongZhong.size() + 1];
		allGongZhongStr[0] = "全部工种";
		for (int i = 0; i < mAllGongZhong.size(); i++) {
			allGongZhongStr[i + 1] = mAllGongZhong.get(i);
		}
		return allGongZhongStr;
	}

	private void initAdapter() {
		// Besides logging, this call fills mAllGongZhongUuid at start-up.
		L.i("长度=" + getAllGongZhongArray().length);
		if (mData == null) {
			mData = new ArrayList<>();
		}
		if (mAdapter == null) {
			mAdapter = new TechnicallyTrainningAdapter(this) {

				@Override
				protected void onFlush(int number) {
					// isFlushEnd is set before the request so that repeat onFlush calls are
					// ignored while it is pending; requestSuccess recomputes it from the page
					// size. number becomes the next offset.
					if (!isFlushEnd) {
						isFlushEnd = true;
						cultivateNumber = number;
						initData();
					}
				}
			};
		}
		mFlushLV.setAdapter(mAdapter);
	}

	private int cultivateNumber; // 技能培训上接滑动后的number；

	boolean isFlushEnd = false;// true 停止上拉加载，false 可继续加载

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The launching intent is reused, so its extras travel to the detail screen along with
			// "Uuid".
			TechnicallyCultivate tC = (TechnicallyCultivate) parent.getAdapter().getItem(position);

			if (tC != null) {
				mIntent.putExtra("Uuid", tC.getUuid());
				mIntent.setClass(TechnicallyTrainingActivity.this, TechnicallyTrainingContentActivity.class);
				startActivity(mIntent);

			}
		}
	};

	private void initData() {
		// No request is made without a current user.
		if(app().getCurrentUser() != null) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("modelType","peiXun");
				jo.put("sessionID",app().getSessionToken().getSessionID());

				JSONObject dropdown = new JSONObject();
				//这个判断是获取全部工种
				if(currentType == 0 && currentChildtype != 0){
					JSONObject gongzhong = new JSONObject();
					JSONArray array = new JSONArray();
					// currentType 0 with a real child entry filters by that entry's uuid; for
					// example, child 3 sends mAllGongZhongUuid.get(2).
					array.put(mAllGongZhongUuid.get(currentChildtype-1));
					gongzhong.put("gongZhong",array);
					jo.put("arrayModel",gongzhong);
					L.i("全部工种，currentChildtype=" + currentChildtype + "+1");

				}else if(currentType > 0){  //按行业或具体工种筛选
					// Under menu entries 1 to 3, child index 0 filters by hangYe equal to the menu
					// index; any other child index sends the uuid of the matching entry from
					// getGongZhongByHangye(currentType).
					if(currentType == 1 && currentChildtype-1 == -1){
						dropdown.put("hangYe",currentType);
					}else if(currentType == 2 && currentChildtype-1 == -1){
						dropdown.put("hangYe",currentType);
					}else if(currentType == 3  && currentChildtype-1 == -1){
						dropdown.put("hangYe",currentType);
					}else{
						//这个下面是获取具体工种的培训信息
						JSONObject gongzhong = new JSONObject();
						JSONArray array = new JSONArray();
						array.put(app().getGongZhongByHangye(currentType).get(currentChildtype - 1).getUuid());
						gongzhong.put("gongZhong", array);
						jo.put("arrayModel", gongzhong);
					}
				}

				// showStatus 1 is sent with every query, whichever filter applies.
				dropdown.put("showStatus", 1);

				jo.put("dropdown", dropdown);
				JSONObject pagination = new JSONObject();
				// The offset is 0 on a refresh and the adapter's number on a load-more; the limit
				// of 8 must match the page-size check in requestSuccess.
				pagination.put("offset", cultivateNumber);
				pagination.put("limit", 8);
				jo.put("pagination", pagination);
				jo.put("resultMode","full");

				L.i(getClass().getSimpleName(), jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			setProgressText("资料加载中");
			// The third argument is false for load-more requests, because onFlush sets isFlushEnd
			// before it calls initData.
			startRequest(Config.SEARCH_DATA, jo, !isFlushEnd, 0);
		}
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {

		switch (tag) {
			case 0:
				// Clearing happens here, not when the refresh starts, so old rows stay visible
				// until the new page arrives.
				if (isPulldown) {
					cultivateNumber = 0;
					mData.clear();
					mFlushLV.onRefreshComplete();
					isPulldown = false;
				}

				try {
					JSONArray jA = result.getJSONArray("data");
					// A page shorter than 8 rows marks the end. For example, 5 rows set isFlushEnd
					// to true, and later onFlush calls do nothing; exactly 8 rows allow another
					// load.
					isFlushEnd = jA.length() < 8;
					L.i("data的长度=" + jA.length());
					for (int i = 0; i < jA.length(); i++) {
						TechnicallyCultivate tC = TechnicallyCultivate.parseJSONObject(jA.getJSONObject(i));
						// Rows for which parseJSONObject returns null are skipped.
						if (tC != null)
							mData.add(tC);
					}

					mAdapter.setData(mData);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
		L.i(getClass().getSimpleName(), result.toString());
	}

	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		// isFlushEnd is left unchanged, so after a failed load-more it stays true, and further
		// pages wait for a refresh or a new selection.
		isPulldown = false;
		mFlushLV.onRefreshComplete();
	}
}
