/*
 * Shows craftsmen on a Baidu map around the user's position and lets the user filter them by trade
 * category. onCreate reads the category indices from the launching Intent and binds the views. It
 * then sets up the map, but only when the application already holds a location. Otherwise dingWei
 * obtains one and calls initView again. After the map loads, and after every pan or zoom,
 * loadCraftsmanList sends the visible bounds and the category filter to the search endpoint and
 * redraws the markers. Tapping a marker fills and slides up the detail panel, tapping or moving
 * the map slides it away, and tapping the panel opens the detail screen.
 */
package cn.gj580.luban.activity.employment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.ConfirmDialog;
import cn.gj580.luban.ui.LuBanProgressPopup;
import cn.gj580.luban.ui.SpinnerPopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CraftsMapActivity extends BaseActivity{
	/**
	 * Zero-based top-level category index (0 to 2 in onCreate's switch). The application's trade
	 * lists are fetched with currentType+1.
	 */
	private int currentType;
	/**
	 * One-based position in the current category's trade list, where 0 means all trades of the
	 * category.
	 */
	private int currentChildtype;

	TextView backIcon;
	TextView allEmpoy;
	private TextView title;

	MapView bdMap;
	/**
	 * Markers keyed by craftsman uuid so that removeOne can drop a single marker; removeMarker
	 * empties it together with the map overlays.
	 */
	private HashMap<String,Marker> markerMap=new HashMap<String, Marker>();
	BaiduMap mBaiduMap;

	private NetworkImageView headerIcon;
	private TextView nameText;
	private TextView priceText;
	private TextView numberText;
	private TextView ageText;
	private TextView adressText;
	private TextView distanceText;
	private TextView adressIcon;
	private RatingBar ratingBar;
	private TextView finishText;
	private View detailView;

	/**
	 * Kept from getIntent, so startDetailActivity reuses the launching Intent, with its "hanye"
	 * and "gongZhong" extras still attached.
	 */
	Intent intent;
	private Animation loadAnimation;
	private Animation dismissAnimation;

	LuBanApplication app;
	/**
	 * Progress popup shared by all searches, created on the first loadCraftsmanList call; dingWei
	 * uses its own local popup instead.
	 */
	LuBanProgressPopup popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crafts_map);
		app=LuBanApplication.getAppInstance();
		intent=getIntent();
		// Both extras default to 0, which selects the first category with all of its trades.
		currentType=intent.getIntExtra("hanye", 0);
		currentChildtype=intent.getIntExtra("gongZhong", 0);

		findView();
		initView();
		// Without a child trade the label is the fixed name for the index; otherwise it comes from
		// the trade list, e.g. hanye 1 and gongZhong 3 read getGongZhongByHangye(2).get(2). Any
		// exception, such as an out-of-range index, leaves the label as the layout set it.
		try {
			if(currentChildtype==0){
				switch (currentType) {
				case 0:
					allEmpoy.setText("装饰装修"+getString(R.string.down_icon));
					break;
				case 1:
					allEmpoy.setText("建筑工程"+getString(R.string.down_icon));
					break;
				case 2:
					allEmpoy.setText("路桥工程"+getString(R.string.down_icon));
					break;
				default:
					break;
				}
			}else{
				allEmpoy.setText(app.getGongZhongByHangye(currentType+1).get(currentChildtype-1).getName()+getString(R.string.down_icon));
			}
		} catch (Exception e) {
		}
		// Runs after initView, so when a location already exists the map is ready and dingWei does
		// nothing.
		dingWei();

	}

	private void findView() {
		backIcon=(TextView) findViewById(R.id.back_icon);
		allEmpoy=(TextView) findViewById(R.id.all_employment);
		title=(TextView) findViewById(R.id.activity_map_title);
		bdMap=(MapView) findViewById(R.id.bmapView);

		headerIcon=(NetworkImageView) findViewById(R.id.craftman_icon);
		nameText=(TextView) findViewById(R.id.craftman_name);
		priceText=(TextView) findViewById(R.id.craftman_price);
		numberText=(TextView) findViewById(R.id.craftman_number);
		ageText=(TextView) findViewById(R.id.craftman_age);
		adressText=(TextView) findViewById(R.id.craftman_adress);
		adressIcon=(TextView) findViewById(R.id.craftman_adress_icon);
		distanceText=(TextView) findViewById(R.id.craftman_distance);
		ratingBar=(RatingBar) findViewById(R.id.craftman_rating_bar);
		finishText=(TextView) findViewById(R.id.craftman_finish_number);
		detailView=findViewById(R.id.craftman_detail);

	}
	private void initView() {
		Typeface tf=NormalTools.getIconTypeface(getApplicationContext());
		backIcon.setTypeface(tf);
		allEmpoy.setTypeface(tf);
		adressIcon.setTypeface(tf);

		backIcon.setOnClickListener(click);
		allEmpoy.setOnClickListener(click);
		detailView.setOnClickListener(click);
		// The panel starts hidden and not clickable; chooseCraftsInitData reads this flag to
		// decide whether the slide-in is needed.
		detailView.setClickable(false);

		mBaiduMap = bdMap.getMap();

		// Map location, listeners and loading are wired only when a location with a city is known.
		// When dingWei later calls this method, the typeface and click-listener setup above runs a
		// second time.
		if(app.getLocation()!=null && app.getLocation().getCity()!=null){
			mBaiduMap.setMyLocationEnabled(true);
			// Accuracy comes from the location radius; the direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder().accuracy(app.getLocation().getRadius()).direction(100)
					.latitude(app.getLocation().getLatitude()).longitude(app.getLocation().getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			MyLocationConfiguration config=new MyLocationConfiguration(mCurrentMode,true, null);
			mBaiduMap.setMyLocationConfigeration(config);
			MapStatusUpdate upMap = MapStatusUpdateFactory.newLatLngZoom(new LatLng(app.getLocation().getLatitude(), app.getLocation().getLongitude()), 14.8f);
			mBaiduMap.animateMapStatus(upMap);

			mBaiduMap.setOnMarkerClickListener(markerClick);
			mBaiduMap.setOnMapClickListener(mapClick);
			// The first load waits for the map because loadCraftsmanList reads the visible bounds
			// from the map status.
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					loadCraftsmanList();
				}
			});
			mBaiduMap.setOnMapStatusChangeListener(mapStatusChange);

		}
	}

	private void dingWei() {
		// On Android 6 and later with coarse location denied, a dialog offers the system
		// application list; otherwise a location is requested behind a progress popup.
		if(app.getLocation()==null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && 
					ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_DENIED){
				ConfirmDialog dialog=new ConfirmDialog(this, new ConfirmDialog.OnClickListener() {
					@Override
					public void onClick(View v, ConfirmDialog dialog) {
						switch (v.getId()) {
						case ConfirmDialog.CONFIRM:
							Intent intent=new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							// NEW_TASK is set on the settings Intent before it is started.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				}, new String[]{"鲁班联盟","您还未给鲁班联盟打开定位权限","取消","确定"});
				dialog.show();
			}else{
				final LuBanProgressPopup popup=new LuBanProgressPopup(this, "正在寻找你的位置");
				popup.show();
				// The callback dismisses the popup, then either toasts a failure or runs initView
				// with the new location.
				app.getLocationByBaiDu(new LuBanApplication.OnApplicationObserver() {

					@Override
					public void onApplicationDoEnd() {
						popup.dismiss();
						if(app.getLocation()==null){
							NormalTools.toastHint(getApplicationContext(), "定位失败");
						}else{
							// 打开时还没有位置，定位到了再设置地图并加载工匠
							initView();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView lifecycle is forwarded as the Baidu SDK requires; mBaiduMap is already
		// assigned because initView runs in onCreate.
		bdMap.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		bdMap.onResume();
		// The location layer is switched on with each resume and off with each pause.
		mBaiduMap.setMyLocationEnabled(true);
	}
	@Override
	protected void onPause() {
		super.onPause();
		bdMap.onPause();
		mBaiduMap.setMyLocationEnabled(false);
	}

	/**
	 * One listener serves three views, dispatching on view id; the detail panel's tag holds the
	 * craftsman chosen last.
	 */
	private View.OnClickListener click=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_icon:
				finish();
				break;
			case R.id.all_employment:
				showSelectPopupWindow(v);
				break;
			case R.id.craftman_detail:
				startDetailActivity(v.getTag());
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("UseSparseArrays")
	private void showSelectPopupWindow(View v) {
		// onSelectChange stores the new indices and sets the title and label: the category name
		// when the child index is 0, else the trade name. It then empties craftsList so only
		// results for the new filter are drawn, and reloads.
		SpinnerPopupWindow popup=new SpinnerPopupWindow(getApplicationContext()) {

			@Override
			protected int getLayout() {
				return R.layout.layout_spinner_popup_window_menu_right;
			}
			@Override
			protected void onSelectChange(int menuIndex, int childIndex,
					String menuType, String type) {
				currentType=menuIndex;
				currentChildtype=childIndex;
				if(childIndex==0){
					title.setText("附近"+menuType);
					allEmpoy.setText(menuType+getString(R.string.down_icon));
				}else{
					title.setText("附近"+type);
					allEmpoy.setText(type+getString(R.string.down_icon));
				}
				craftsList.clear();
				loadCraftsmanList();
				dismiss();
			}
		};
		popup.setHeight(NormalTools.dip2px(getApplicationContext(),380));
		// Keys are zero-based menu indices built from hangye 1 to 3. Each array starts with
		// "全部工种", so child index 0 means all trades and index n maps to list item n-1, matching
		// currentChildtype.
		HashMap<Integer, String[]> childData=new HashMap<Integer, String[]>();
		childData.put(0, getGongZhongTypeArray(app.getGongZhongByHangye(1)));
		childData.put(1, getGongZhongTypeArray(app.getGongZhongByHangye(2)));
		childData.put(2, getGongZhongTypeArray(app.getGongZhongByHangye(3)));
		popup.setData(getResources().getStringArray(R.array.employ_type), childData, currentType, currentChildtype);
		popup.setOutSideBackgroudToDark(this);
		popup.showAsDropDown(v);
	}

	/**
	 * Body holds modelType, geoBetween and the filter; min comes from the southwest corner and max
	 * from the northeast. Example: southwest (30.1, 120.0) and northeast (30.3, 120.3) give lat
	 * {min 30.1, max 30.3} and lon {min 120.0, max 120.3}.
	 */
	protected void loadCraftsmanList() {
		JSONObject params=new JSONObject();
		LatLng northeast=mBaiduMap.getMapStatus().bound.northeast;
		LatLng southwest=mBaiduMap.getMapStatus().bound.southwest;
		if(popup==null){
			popup=new LuBanProgressPopup(this, "");
		}
		popup.show();
		try {
			params.put("modelType","gongJiang");

			// search area is the currently visible map bounds
			JSONObject geoJs=new JSONObject();
			JSONObject latJs=new JSONObject();
			latJs.put("min", southwest.latitude);
			latJs.put("max", northeast.latitude);

			JSONObject lonJs=new JSONObject();
			lonJs.put("min", southwest.longitude);
			lonJs.put("max", northeast.longitude);
			geoJs.put("lat", latJs);
			geoJs.put("lon", lonJs);
			params.put("geoBetween", geoJs);

			JSONObject gongZhong=new JSONObject();
			// With currentChildtype 0, dropdown.hangYe is currentType+1 and arrayModel is an empty
			// object. Otherwise arrayModel.gongZhong holds the trade's uuid, e.g. currentType 0
			// and currentChildtype 2 read getGongZhongByHangye(1).get(1). If that lookup throws,
			// arrayModel is sent empty with no dropdown.
			if(currentChildtype-1<0){
				JSONObject dropdown=new JSONObject();
				dropdown.put("hangYe", currentType+1);
				params.put("dropdown", dropdown);
			}else{
				try {
					JSONArray uidArray=new JSONArray();
					uidArray.put(app.getGongZhongByHangye(currentType+1).get(currentChildtype-1).getUuid());
					gongZhong.put("gongZhong",uidArray );
				} catch (Exception e) {
				}
			}
			params.put("arrayModel", gongZhong);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.i("MapActivity", "map:"+params.toString());
		Request<JSONObject> req=new JsonObjectRequest(Config.SEARCH_DATA, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 1) {
						JSONArray craftsArray=response.getJSONArray("data");
						removeMarker();
						for (int i = 0; i < craftsArray.length(); i++) {
							Craftsman man=Craftsman.parseJSONObject(craftsArray.getJSONObject(i));
							if(man!=null){
								craftsList.add(man);
							}
						}
						for(Craftsman man:craftsList){
							addCraftsToMap(man);
						}
					}else{
						L.w("EmployListActivity", "cause:code="+code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				popup.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				popup.dismiss();
				L.w("EmployListActivity", "cause:"+error.getCause()+" "+error.getMessage());
			}
		});
		app.addToRequestQueue(req);
		app.getRequestQueue().start();
	}

	/**
	 * Craftsmen without geo get no marker. The Craftsman travels in the marker's extra bundle so
	 * markerClick can read it back, and a repeated uuid replaces the earlier markerMap entry.
	 */
	private void addCraftsToMap(Craftsman man){
		if(man.getGeo()!=null){
			LatLng point=new LatLng(man.getGeo().getLatitude(), man.getGeo().getLongitude());
			BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.ban_show);
			OverlayOptions option=new MarkerOptions().position(point).icon(bitmap);
			Marker mMarkerD = (Marker) (mBaiduMap.addOverlay(option));
			Bundle bundle=new Bundle();
			bundle.putSerializable("crafts", man);
			mMarkerD.setExtraInfo(bundle);
			markerMap.put(man.getUuid(), mMarkerD);	
		}
	}
	private void removeMarker() {
		markerMap.clear();
		// clear removes every overlay, so markers not tracked in markerMap go too.
		mBaiduMap.clear();
	}
	public void removeOne(Craftsman man) {
		// Does nothing when no marker is stored for the uuid.
		Marker removed=markerMap.remove(man.getUuid());
		if(removed!=null){
			removed.remove();
		}
	}

	/**
	 * Index 0 is the all-trades entry, so three trades give a four-element array.
	 */
	private String[] getGongZhongTypeArray(ArrayList<EmloymentType> zhuangshi) {
		String[] zhuangshiStr=new String[zhuangshi.size()+1];
		zhuangshiStr[0]="全部工种";
		for(int i=0;i<zhuangshi.size();i++){
			zhuangshiStr[i+1]=zhuangshi.get(i).getName();
		}
		return zhuangshiStr;
	}
	protected void startDetailActivity(Object man) {
		// The tag stays null until a marker is chosen, so nothing opens before then.
		if(man!=null){
			intent.setClass(this, CraftsDetailActivity.class);
			intent.putExtra("craftsman", (Craftsman)man);
			startActivity(intent);
		}
	}


	private BaiduMap.OnMarkerClickListener markerClick=new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker mark) {
			Craftsman man=(Craftsman) mark.getExtraInfo().get("crafts");
			chooseCraftsInitData(man);
			// Returning true consumes the click.
			return true;
		}
	};

	/**
	 * Grows across loads; only a category change empties it.
	 */
	private HashSet<Craftsman> craftsList=new HashSet<Craftsman>();
	private void chooseCraftsInitData(Craftsman man) {

		headerIcon.setVisibility(View.VISIBLE);
		if (man.getGongJiangPhoto()!= null) {
			headerIcon.setImageUrl(man.getGongJiangPhoto(), app().getImageLoader());
		} else {
			headerIcon.setImageResource(R.drawable.default_user_icon);
		}
		nameText.setText(man.getContact());
		numberText.setText(man.getGongZhong());
		priceText.setText("用工价格："+man.getPricePerDayStr());
		ageText.setText(man.getWorkYears()+"年");
		distanceText.setText(man.getDistanceStr());

		String address=man.getAddress();
		// Addresses longer than 14 characters are cut, e.g. 20 characters show the first 14 plus
		// "...".
		if(address.length()>14){
			adressText.setText(address.substring(0, 14)+"...");
		}else{
			adressText.setText(address);
		}
		ratingBar.setRating(man.getStars());
		finishText.setText("完成"+man.getOrdersFinished()+"单");

		// The slide-in plays only when the panel is hidden or not clickable; if it is already up,
		// its contents change in place.
		detailView.setTag(man);
		if(!detailView.isClickable() || !detailView.isShown()){
			showCraftsDetails();
		}
	}

	private BaiduMap.OnMapClickListener mapClick=new BaiduMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng arg0) {
			// A tap on the map hides the panel; POI taps return false.
			if(detailView.isShown()){
				dismissCraftsDetails();
			}
		}

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			return false;
		}

	};

	private BaiduMap.OnMapStatusChangeListener mapStatusChange=new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {
			// Starting a pan or zoom hides the panel, and each finish reloads for the new bounds.
			if(detailView.isShown()){
				dismissCraftsDetails();
			}
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
			loadCraftsmanList();
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {

		}
	};

	private void showCraftsDetails(){
		detailView.setVisibility(View.VISIBLE);
		detailView.setClickable(true);
		if(loadAnimation==null){
			loadAnimation=AnimationUtils.loadAnimation(this, R.anim.anim_from_bottom);
			// Fill-after keeps the panel at the animation's end position.
			loadAnimation.setFillAfter(true);
		}
		detailView.startAnimation(loadAnimation);
	}
	private void dismissCraftsDetails(){
		// The animation and its listener are built once and reused. Visibility and clickability
		// change only at the animation's end, so the panel still counts as shown while it slides
		// away.
		if(dismissAnimation==null){
			dismissAnimation=AnimationUtils.loadAnimation(this, R.anim.anim_dissmiss_to_bottom);
			dismissAnimation.setFillAfter(true);
			dismissAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					detailView.setVisibility(View.GONE);
					detailView.setClickable(false);
					L.i("dismissCraftsDetails", "onAnimationEnd");
				}
			});
		}
		detailView.startAnimation(dismissAnimation);
	}
}
