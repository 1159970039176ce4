/*
 * Lets the user pick a place name for the application's current location, either from the POIs of
 * the last location fix or from a keyword search within the fix's city. Typing hides the list and
 * starts a city search whose results replace the fix's POIs; clearing the text brings them back. A
 * header row, matched by its view id 110, requests a new fix, or asks the user to open app
 * settings when coarse-location permission is denied. Picking a row stores the name, and for a
 * search result its coordinates, on the application, sets result 200 and closes the screen.
 */
package cn.gj580.luban.activity.employment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.ConfirmDialog;
import cn.gj580.luban.ui.LuBanProgressPopup;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class LocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		app=LuBanApplication.getAppInstance();
		// Snapshot of the application's fix. The adapter reads this field, and it is refreshed
		// only after dingWei receives a new fix.
		currentLocation=app.getLocation();

		mIntent=getIntent();
		mSearch=PoiSearch.newInstance();
		mSearch.setOnGetPoiSearchResultListener(searchListener);
		findView();
		initView();
		initData();
	}

	private void findView(){
		backIcon=(TextView) findViewById(R.id.back_icon);
		locationEdit=(EditText) findViewById(R.id.location_edit);
		clearBtn=(TextView) findViewById(R.id.location_edit_clear);
		locations=(ListView) findViewById(R.id.location_list);
		// One popup is shared by the search start and its result callback.
		popup=new LuBanProgressPopup(this, "搜寻中");
	}

	private void initView(){
		Typeface tf = NormalTools.getIconTypeface(getApplicationContext());
		backIcon.setTypeface(tf);
		clearBtn.setTypeface(tf);
		backIcon.setOnClickListener(click);
		clearBtn.setOnClickListener(click);
		locationEdit.addTextChangedListener(watcher);

		// The "locate current position" header is built in code; as a list header it takes
		// position 0, which shifts every adapter row down by one.
		LinearLayout header=new LinearLayout(getApplicationContext());
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		LayoutParams params=new AbsListView
				.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);

		TextView icon=new TextView(getApplicationContext());
		icon.setText(getString(R.string.ding_wei));
		icon.setTypeface(tf);
		icon.setTextSize(18f);
		icon.setTextColor(Color.WHITE);
		TextView text=new TextView(getApplicationContext());
		text.setTextSize(16f);
		text.setTextColor(Color.WHITE);
		text.setPadding(dp(5),dp(7),dp(5),dp(7));
		text.setText("定位当前位置");
		header.addView(icon);
		header.addView(text);
		// The fixed id 110 is what the click switch matches to start a new fix.
		header.setId(110);
		header.setOnClickListener(click);
		header.setBackgroundColor(Color.parseColor("#80000000"));
		locations.addHeaderView(header);
	}

	private void initData(){
		mAdapter=new LoacationAdapter();
		locations.setAdapter(mAdapter);
		locations.setOnItemClickListener(itemCheck);

		// A fix is requested right away when none exists or when it has no city.
		if (currentLocation==null||currentLocation.getCity()==null) {
			dingWei();
		}
	}
	LoacationAdapter mAdapter;

	private View.OnClickListener click=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_icon:
					finish();
					break;
				case R.id.location_edit_clear:
					locationEdit.setText("");
					break;
				case 110:
					dingWei();
					break;
				default:
					break;
			}

		}
	};

	private TextWatcher watcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hiding the rows first keeps the list empty until search results arrive or the text
			// is cleared.
			mAdapter.clearShow();
			if (s.length()>0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
			sharePoi(s.toString());

		}
	};

	private AdapterView.OnItemClickListener itemCheck=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts one for the header row, so adapter row 0 is list position 1.
			String name = (String) mAdapter.getItem(position-1);
			if (name!=null) {
				app.setCurrentLocationName(name);
				// Result 200 tells the calling screen to redraw its address header.
				setResult(200);
			}
			// Coordinates are copied onto the application's location only when search results are
			// listed; a pick from the fix's own POIs keeps the fix's position.
			if (allPoi!=null && allPoi.size()>0) {
				LatLng loc = allPoi.get(position-1).location;
				app.getLocation().setLatitude(loc.latitude);
				app.getLocation().setLongitude(loc.longitude);
			}
			finish();
		}
	};

	private LuBanProgressPopup popup;

	/**
	 * 按关键字在当前城市搜索百度地图上的地点
	 */
	private void sharePoi(String keyword){
		// An empty keyword restores the fix's POI rows by showing data again and discarding the
		// old search results.
		if (TextUtils.isEmpty(keyword)) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			mAdapter.isShowData=true;
			if (allPoi!=null) {
				allPoi.clear();
			}
			mAdapter.notifyDataSetChanged();
		} else if (app.getLocation() != null) {
			if (!popup.isShowing()) {
				popup.show();
			}
			PoiCitySearchOption opt=new PoiCitySearchOption();
			// The search is limited to the city of the current fix, with at most 10 results per
			// page; without a fix there is no city and no search.
			opt.city(app.getLocation().getCity());
			opt.keyword(keyword);
			opt.pageCapacity(10);
			mSearch.searchInCity(opt);
		}
	}

	private PoiSearch mSearch;

	private List<PoiInfo> allPoi;

	OnGetPoiSearchResultListener searchListener=new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			// Results that arrive after the text was cleared are dropped, so they cannot replace
			// the fix's rows.
			if (!TextUtils.isEmpty(locationEdit.getText().toString())) {
				allPoi = result.getAllPoi();
				mAdapter.isShowData=true;
				mAdapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onGetPoiDetailResult(PoiDetailResult detailResult) {
		}
	};

	class LoacationAdapter extends BaseAdapter{

		
		/**
		 * When false, getCount returns 0 and the list shows no rows.
		 */
		boolean isShowData=true;

		void clearShow(){
			isShowData=false;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Search results take priority; otherwise a fix with an address gives one row per POI,
			// or a single row when it has no POI list. For example, 10 results give 10 rows, and a
			// fix with an address but no POIs gives 1 row.
			int count=0;
			if (isShowData) {
				if (allPoi!=null&&allPoi.size()>0) {
					count=allPoi.size();
				} else {
					if (currentLocation!=null
							&&currentLocation.getAddress()!=null) {
						count=currentLocation.getPoiList()==null?1
								:currentLocation.getPoiList().size();
					}
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Follows the same order as getCount: a search result's name, otherwise the street
			// when the fix has no POI list, otherwise that POI's name.
			return allPoi!=null&&allPoi.size()>0?allPoi.get(position).name
					:(currentLocation.getPoiList()==null?currentLocation.getStreet()
					:currentLocation.getPoiList().get(position).getName());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String loc;
			if (allPoi!=null&&allPoi.size()>0) {
				loc=allPoi.get(position).address+" "+allPoi.get(position).name;
			} else {
				// The single fallback row shows the full address string, or a failure text when
				// that is null.
				if (currentLocation.getPoiList()==null) {
					loc=currentLocation.getAddrStr();
					if (loc==null) {
						loc="!!定位失败！！";
					}
				} else {
					Poi poi=currentLocation.getPoiList().get(position);
					loc=poi.getName();
				}
			}

			ViewHolder vh;
			if (convertView==null) {
				vh=new ViewHolder();
				convertView=vh.mView;
				convertView.setTag(vh);
			} else {
				vh=(ViewHolder) convertView.getTag();
			}
			// No second line is passed here, so that view is always hidden.
			vh.setData(loc, null);

			return convertView;
		}

		class ViewHolder{
			/**
			 * Row layout built in code: a vertical layout with a main line and a smaller second
			 * line. The placeholder texts set here are overwritten in setData.
			 */
			LinearLayout mView=new LinearLayout(getApplicationContext());
			TextView location,gongJiao;
			
			public ViewHolder() {
				mView.setPadding(dp(27), dp(10), dp(27), dp(10));
				mView.setOrientation(LinearLayout.VERTICAL);
				location=new TextView(getApplicationContext());
				location.setText("新牌坊004");
				location.setTextColor(Color.WHITE);
				location.setTextSize(16f);
				mView.addView(location);
				gongJiao=new TextView(getApplicationContext());
				gongJiao.setText("126路，133路，148路");
				gongJiao.setTextColor(getResources().getColor(R.color.main_alph_white));
				gongJiao.setTextSize(14f);
				mView.addView(gongJiao);
			}
			
			public void setData(String loc,String gj){
				location.setText(loc);
				// A null second line hides that view.
				if (gj==null) {
					gongJiao.setVisibility(View.GONE);
				} else {
					gongJiao.setVisibility(View.VISIBLE);
				}
				gongJiao.setText(gj);
			}
			
		}

	}

	/**
	 * Converts density-independent pixels to pixels for the paddings set in code.
	 */
	private int dp(float dp){
		return NormalTools.dip2px(getApplicationContext(), dp);
	}

	/**
	 * Requests a new fix; on API 23 and later with coarse-location permission denied, it offers to
	 * open the app-management settings instead.
	 */
	private void dingWei(){
		// Runtime checks apply only from API 23.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&ContextCompat.
				checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_DENIED) {
			//权限未开启
			ConfirmDialog dialog=new ConfirmDialog(this,new ConfirmDialog.OnClickListener() {
				@Override
				public void onClick(View v, ConfirmDialog dialog) {
					switch (v.getId()) {
						// The confirm button opens the app-management settings. NEW_TASK is set on
						// that intent.
						case ConfirmDialog.CONFIRM:
							Intent intent=new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							break;

						default:
							break;
					}
				}
			},new String[]{"鲁班联盟","您还未给鲁班联盟打开定位权限","取消","确定"});
			dialog.show();
		} else {
			//已经开启
			app.setLocation(null);
			mAdapter.notifyDataSetChanged();
			// A separate popup is used here and is dismissed from the callback.
			final LuBanProgressPopup popup=new LuBanProgressPopup(this,"正在寻找你的位置");
			popup.show();
			app.getLocationByBaiDu(new LuBanApplication.OnApplicationObserver() {
				@Override
				public void onApplicationDoEnd() {
					currentLocation=app.getLocation();
					mAdapter.notifyDataSetChanged();
					popup.dismiss();
				}
			});
		}

	}

	Intent mIntent;

	LuBanApplication app;

	private BDLocation currentLocation;

	EditText locationEdit;

	ListView locations;

	TextView backIcon,clearBtn;
}
