/*
 * Lets the user pick and submit an address on a Baidu map, starting from the location stored in
 * the app and a list of nearby places, with keyword search for places in the current city. Typing
 * in the search field starts a city place search; its results replace the list and collapse the
 * map. Tapping a list entry or the map moves a single marker there, and the marker's position
 * becomes the geo of the shared mAddress field. Saving builds a JSON request from the typed
 * address text, mAddress and the checkbox, sends it with request code 0, and on success returns
 * the parsed Address to the caller with result code 1001. onCreate runs findView, initView and
 * initMap in that order because each one uses fields set by the one before it.
 */
package cn.gj580.luban.activity.userspace;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Geo;
import cn.gj580.luban.tools.NormalTools;

import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdministrationActivity extends BaseActivity {
    View activityRootView;
    private TextView adress_icon_txt,addressAdministration_return, rightText, addressText;
    private EditText locationEdit, addressEdit;
    private TextView clearBtn;
    private ListView poiListView;
    private AddressAdapter adapter;
    private View saveBtn, mapLayout;
    Animation loadAnimation;
    private MapView bdMap;
    private BaiduMap mBaiduMap;
    Typeface tf;
    private CheckBox addressAdministration_checkBox;
    /**
     * Created in onCreate; results arrive asynchronously in searchListener, which fills allPoi.
     */
    private PoiSearch mSearch; // 搜索模块

    /**
     * Filled from the stored location by initAddress, then overwritten by createAddress each time
     * a marker is placed; createJson refuses to submit while it has no geo.
     */
    private Address mAddress; // 当前选择的地址
    /**
     * The launching intent, reused in requestSuccess to carry the saved address back to the
     * caller.
     */
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address_administration);
        mSearch = PoiSearch.newInstance();
        intent = getIntent();
        // The listener is registered before findView and initView attach the text watcher, so no
        // search can start without a receiver.
        mSearch.setOnGetPoiSearchResultListener(searchListener);
        findView();
        initView();
        initMap();
    }

    private void findView() {
        activityRootView = findViewById(R.id.address_max_layout);
        adress_icon_txt = (TextView) findViewById(R.id.adress_icon_txt);
        addressAdministration_return = (TextView) findViewById(R.id.addressAdministration_return);
        addressAdministration_checkBox = (CheckBox) findViewById(R.id.addressAdministration_checkBox);
        locationEdit = (EditText) findViewById(R.id.location_edit);
        clearBtn = (TextView) findViewById(R.id.location_edit_clear);
        poiListView = (ListView) findViewById(R.id.address_poi_list);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        bdMap = (MapView) findViewById(R.id.address_map);
        saveBtn = findViewById(R.id.address_save);
        mapLayout = findViewById(R.id.address_add_map_layout);
        addressText = (TextView) findViewById(R.id.address_text);
        rightText = (TextView) findViewById(R.id._rightTxt);
    }

    private void initView() {
        // The same icon typeface is applied to every view that shows a glyph, including the list
        // rows' checkbox in ViewHolder.
        tf = NormalTools.getIconTypeface(this);
        addressAdministration_return.setTypeface(tf);
        addressAdministration_return.setOnClickListener(AddressAClick);
        addressAdministration_checkBox.setTypeface(tf);
        rightText.setTypeface(tf);
        locationEdit.addTextChangedListener(watcher);
        clearBtn.setTypeface(tf);
        clearBtn.setOnClickListener(AddressAClick);
        adress_icon_txt.setTypeface(tf);
        adress_icon_txt.setOnClickListener(AddressAClick);
        saveBtn.setOnClickListener(AddressAClick);
        adapter = new AddressAdapter();
        poiListView.setAdapter(adapter);
        poiListView.setOnItemClickListener(poiItemClick);
        // mBaiduMap must be set here because initMap and both addMarkerInMap overloads use it.
        mBaiduMap = bdMap.getMap();
        initAddress();
    }

    /**
     * 用当前定位初始化地址
     */
    private void initAddress() {
        // mAddress is made non-null even without a location, so createJson reaches its geo check
        // and shows a hint instead of failing.
        if (mAddress == null) {
            mAddress = new Address();
        }
        // With no stored location, mAddress keeps no geo, and saving stays blocked until the user
        // places a marker.
        if (app().getLocation() == null) {
            return;
        }
        Geo geo = new Geo(app().getLocation().getLongitude(), app().getLocation().getLatitude());
        mAddress.setGeo(geo);
        mAddress.setCity(app().getLocation().getCity());
        mAddress.setProvince(app().getLocation().getProvince());
        mAddress.setZone(app().getLocation().getDistrict());
        // The first nearby place name becomes mAddress's address; createJson still submits the
        // text typed into addressEdit.
        if (app().getLocation().getPoiList() != null && !app().getLocation().getPoiList().isEmpty()) {
            mAddress.setAddress(app().getLocation().getPoiList().get(0).getName());
        }
        addressText.setText(getString(R.string.address_text) + mAddress.getCity());
    }

    private void initMap() {
        // The map is centred, and the tap listener registered, only when a location with a city
        // exists; otherwise taps on the map place no marker.
        if (app().getLocation() != null && app().getLocation().getCity() != null) {
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(app().getLocation().getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(app().getLocation().getLatitude())
                    .longitude(app().getLocation().getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
            // The null argument leaves the SDK's default location icon in place.
            MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true,
                    null);
            mBaiduMap.setMyLocationConfigeration(config);
            // Centres on the stored location at zoom 16.8, wider than the 20.1 used when a list
            // entry is chosen.
            MapStatusUpdate upMap = MapStatusUpdateFactory.newLatLngZoom(new LatLng(app()
                    .getLocation().getLatitude(), app().getLocation().getLongitude()), 16.8f);
            mBaiduMap.animateMapStatus(upMap);
            mBaiduMap.setOnMapClickListener(mapClick);
        }
    }

    /**
     * One listener serves the return, map icon, clear and save views and dispatches on the clicked
     * view's id.
     */
    private View.OnClickListener AddressAClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.addressAdministration_return:
                finish();
                break;
            case R.id.adress_icon_txt:
                showMapLayout();
                // Making the icon unclickable stops later taps from replaying the slide-in
                // animation.
                adress_icon_txt.setClickable(false);
            case R.id.location_edit_clear:
                locationEdit.setText("");
                break;

            case R.id.address_save:
                sendJson();
                break;

            default:
                break;
            }
        }
    };
    AdapterView.OnItemClickListener poiItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem builds a new Geo on each call and returns null when there are no search
            // results and no location with a city, so the null check skips those taps.
            Geo geo = (Geo) parent.getAdapter().getItem(position);
            if (geo != null) {
                showMapView();
                MapStatusUpdate upMap = MapStatusUpdateFactory.newLatLngZoom(new LatLng(geo
                        .getLatitude(), geo.getLongitude()), 20.1f);
                mBaiduMap.animateMapStatus(upMap);
                // Replaces any previous marker and copies the tapped position into mAddress via
                // createAddress.
                addMarkerInMap(geo);
                // For search results the name is the place's address and name joined by a tab, as
                // built in getItem.
                addressEdit.setText(geo.getName());
            }
        }
    };
    /**
     * 地图点击
     */
    private BaiduMap.OnMapClickListener mapClick = new BaiduMap.OnMapClickListener() {
        /**
         * 地图内 poi 点击事件回调函数
         */
        public boolean onMapPoiClick(MapPoi poi) {
            // Only the text is filled in; no marker is placed, so mAddress keeps the geo from the
            // last marker or the stored location.
            addressEdit.setText(poi.getName());
            return false;

        }
        public void onMapClick(LatLng point) {
            // A tap on open map moves the marker and updates mAddress, but leaves the typed
            // address text unchanged.
            addMarkerInMap(point);
        }
    };

    /**
     * Returns null after showing a hint when the address text is empty or mAddress has no geo, and
     * also returns null if building the JSON throws.
     */
    private JSONObject createJson() {
        String addr = addressEdit.getText().toString();
        // Editable.toString never returns null, so in practice only the empty-text case triggers
        // here.
        if (addr == null || "".equals(addr)) {
            NormalTools.toastHint(getApplicationContext(), "请输入正确的地址");
            return null;
        }
        if (mAddress == null || mAddress.getGeo() == null) {
            NormalTools.toastHint(getApplicationContext(), "请点开选择地址，选择您的施工位置地图位置");
            return null;
        }
        JSONObject jo = new JSONObject();
        JSONObject one = new JSONObject();
        JSONObject geo = new JSONObject();
        JSONObject dropdown = new JSONObject();
        try {
            one.put("address", "" + addr);
            one.put("zone", "");
            one.put("province", mAddress.getProvince());
            one.put("city", mAddress.getCity());
            geo.put("lat", mAddress.getGeo().getLatitude());
            geo.put("lon", mAddress.getGeo().getLongitude());
            geo.put("alt", mAddress.getGeo().getAltitude());
            // The checkbox state is sent as a code: 1 when checked, 2 when unchecked.
            if (addressAdministration_checkBox.isChecked()) {
                dropdown.put("diZhiXuanZhong", 1);
            } else {
                dropdown.put("diZhiXuanZhong", 2);
            }

            jo.put("modelType", "address");
            jo.put("one", one);
            jo.put("geo", geo);
            jo.put("dropdown", dropdown);
            // The session ID is read from the app's session token at the moment of saving.
            jo.put("sessionID", app().getSessionToken().getSessionID());
        } catch (JSONException e) {
            jo = null;
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * 校验并提交地址
     */
    private void sendJson() {
        // 取出用户编辑之后的值并进行必要校验
        JSONObject jo = createJson();
        // A null result means validation already failed and the user has seen the hint, so nothing
        // is sent.
        if (jo != null) {
            // 不记录 sessionID
            Log.i(getClass().getSimpleName(), "one=" + jo.optJSONObject("one") + ", geo="
                    + jo.optJSONObject("geo") + ", dropdown=" + jo.optJSONObject("dropdown"));
            // Request code 0 is the value matched by case 0 in requestSuccess.
            startRequest(Config.EVALUATE, jo, true, 0);
        }
    }

    @Override
    protected void requestSuccess(JSONObject json, int requestCode) {

        switch (requestCode) {
        case 0:
            try {
                // A response without a "data" object throws JSONException; the user then sees a
                // toast and the screen stays open.
                Address ad = Address.parseJSONObject(json.getJSONObject("data"));
                intent.putExtra("address", ad);
                // The result intent carries the parsed Address under the "address" key.
                setResult(1001, intent);
                finish();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "添加异常", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        // Every response is logged, whatever its request code.
        Log.i(getClass().getSimpleName(), "" + json.toString());
    }

    /**
     * POI 检索结果回调
     */
    private OnGetPoiSearchResultListener searchListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {

            // Dismisses the progress shown by sharePoi when the search began.
            dismissProgress();
            // Results that arrive after the field was cleared are dropped, so a late reply does
            // not refill the list that sharePoi emptied.
            if (!TextUtils.isEmpty(locationEdit.getText().toString())) {
                // Replacing allPoi switches the adapter to search results; if this list is null or
                // empty, the adapter falls back to the location's places.
                allPoi = result.getAllPoi();
                adapter.notifyDataSetChanged();
                // Collapses the map so the result list gets the room.
                dimissMapView();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }
    };

    /**
     * 地图布局从右边滑入
     */
    private void showMapLayout() {
        // The animation is loaded once and reused; fillAfter keeps the panel at its end position
        // after sliding in.
        if (loadAnimation == null) {
            loadAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_show_from_right);
            loadAnimation.setFillAfter(true);
        }
        mapLayout.setVisibility(View.VISIBLE);
        mapLayout.startAnimation(loadAnimation);
    }

    /**
     * 搜索输入监听，内容变化时重新检索 POI
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the field has text.
            if (s.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
                // 当 EditText 为空时更改 mapView
                showMapView();
            }
            // Every change, including clearing the field, goes through sharePoi, which either
            // searches or empties the list.
            sharePoi(s.toString());
        }
    };

    /**
     * 按关键字在当前城市检索 POI，关键字为空时清空列表
     * 
     * @param poiKey
     */
    private void sharePoi(String poiKey) {
        // An empty key starts no search; the list is cleared in place and the adapter falls back
        // to the location entries.
        if (TextUtils.isEmpty(poiKey)) {
            dismissProgress();
            if (allPoi != null)
                allPoi.clear();
            adapter.notifyDataSetChanged();
        } else {
            showProgress();
            PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
            // The search is limited to the stored location's city and asks for at most 10 results
            // per page.
            poiCitySearchOption.city(app().getLocation().getCity());
            poiCitySearchOption.keyword(poiKey);
            poiCitySearchOption.pageCapacity(10);
            mSearch.searchInCity(poiCitySearchOption);
        }
    }

    /**
     * Latest search results, null until the first search; read by the adapter and replaced or
     * cleared by searchListener and sharePoi.
     */
    List<PoiInfo> allPoi;

    /**
     * Shows search results when allPoi is non-empty, otherwise the stored location's nearby
     * places, or a single street entry when the location has no place list.
     */
    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: 10 search results give 10 rows; with no results, a location with an address
            // and 3 places gives 3 rows, and with a null place list it gives 1 row.
            if (allPoi != null && allPoi.size() > 0) {
                return allPoi.size();
            } else if (app().getLocation() == null || app().getLocation().getAddress() == null) {
                return 0;
            } else {
                return app().getLocation().getPoiList() == null ? 1 : app().getLocation()
                        .getPoiList().size();
            }
        }

        @Override
        public Object getItem(int position) {
            Geo mGeo = null;
            if (allPoi != null && allPoi.size() > 0) {
                mGeo = new Geo(allPoi.get(position).location.longitude,
                        allPoi.get(position).location.latitude);
                // The tab-joined text is what the item click writes into addressEdit.
                mGeo.setName(allPoi.get(position).address + "\t" + allPoi.get(position).name);
               
            } else if (app().getLocation() != null && app().getLocation().getCity() != null) {
                // Every fallback row uses the stored location's coordinates and altitude, so such
                // rows differ only in their name.
                mGeo = new Geo(app().getLocation().getLongitude(),
                        app().getLocation().getLatitude(), app().getLocation().getAltitude());
                // The catch covers a null place list or a position past its end; in both cases the
                // street name is used instead.
                try {
                    mGeo.setName(app().getLocation().getPoiList().get(position).getName());
                } catch (Exception e) {
                   mGeo.setName(app().getLocation().getStreet());
                }
               
            }
            return mGeo;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is available; the ViewHolder travels in
            // the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_address, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // detail stays empty, so the second text view in each row is always cleared.
            String adress = "";
            String detail = "";
            if (allPoi != null && allPoi.size() > 0) {
                // Rows display address and name separated by a space, while getItem joins them
                // with a tab.
                adress = allPoi.get(position).address + " " + allPoi.get(position).name;
            } else if (app().getLocation().getPoiList() == null) {
                adress = app().getLocation().getStreet();
                if (adress == null) {
                    // Placeholder text shown when the location has no street.
                    adress = "!!定位失败！！";
                }
            } else {
                Poi poi = app().getLocation().getPoiList().get(position);
                adress = poi.getName();
            }
            holder.setData(adress, detail);
            return convertView;
        }

        /**
         * LIST 显示数据类，构造方法注入查找
         */
        class ViewHolder {
            /**
             * The holder hides the delete and set-default controls, leaving each row with only the
             * place text.
             */
            TextView cityAreaText, addressText;
            View defaultLayout, detele;
            CheckBox defaultBox;

            public ViewHolder(View view) {
                cityAreaText = (TextView) view.findViewById(R.id.address_city_area);
                addressText = (TextView) view.findViewById(R.id.address_details);
                defaultLayout = view.findViewById(R.id.address_set_default);
                defaultBox = (CheckBox) view.findViewById(R.id.addressAdministration_checkBox);
                detele = view.findViewById(R.id.address_delete_btn);
                detele.setVisibility(View.GONE);
                defaultBox.setTypeface(tf);
                defaultLayout.setVisibility(View.GONE);
            }

            public void setData(String address, String detail) {
                cityAreaText.setText(address);
                addressText.setText(detail);
            }
        }
    }

    /**
     * 往地图添加标记
     * 
     * @param geo
     * @return 添加的标记，geo 为空时返回 null
     */
    private Marker addMarkerInMap(Geo geo) {
        // Converts the Geo to a LatLng in latitude, longitude order and delegates to the LatLng
        // overload; a null geo yields null and places no marker.
        Marker marker = null;
        if (geo == null) {
            marker = null;
        } else {
            LatLng point = new LatLng(geo.getLatitude(), geo.getLongitude());
            marker = addMarkerInMap(point);
        }
        return marker;
    }

    private Marker addMarkerInMap(LatLng point) {
        Marker mMarkerD = null;
        if (point == null) {
            mMarkerD = null;
        } else {
            // Clearing all overlays first keeps exactly one marker on the map.
            mBaiduMap.clear();
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_click);
            MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
            mMarkerD = (Marker) mBaiduMap.addOverlay(option);
            // Copies the new marker position into mAddress so the next save uses it.
            createAddress(mMarkerD);
        }
        return mMarkerD;
    }

    /**
     * 获取当前 Marker 信息，装入 address
     * 
     * @param mMarkerD
     */
    private void createAddress(Marker mMarkerD) {
        if (mAddress == null) {
            mAddress = new Address();
        }
        // Geo's constructor takes longitude first, then latitude, as everywhere else in this
        // class.
        Geo geo = new Geo(mMarkerD.getPosition().longitude, mMarkerD.getPosition().latitude);
        mAddress.setGeo(geo);
        // City, province and zone are taken from the stored location, whatever the marker's
        // position.
        mAddress.setCity(app().getLocation().getCity());
        mAddress.setProvince(app().getLocation().getProvince());
        mAddress.setZone(app().getLocation().getDistrict());
        addressText.setText(getString(R.string.address_text) + mAddress.getCity());
    }
    ValueAnimator animationDismmis;

    private void dimissMapView() {
        // Built once, on first use; it shrinks bdMap's height from 182 dp to 0 by rewriting its
        // layout params on each frame.
        if (animationDismmis == null) {
            animationDismmis = ValueAnimator.ofInt(NormalTools.dip2px(getApplicationContext(),
                    182), 0);
            animationDismmis.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = bdMap.getLayoutParams();
                    layoutParams.height = (Integer) animation.getAnimatedValue();
                    bdMap.setLayoutParams(layoutParams);
                }
            });
        }
        // The flag keeps a collapsed map from animating again.
        if (isMapShowwing) {
            animationDismmis.start();
            isMapShowwing = false;
        }
    }

    /**
     * The map starts expanded; only dimissMapView and showMapView change this flag.
     */
    boolean isMapShowwing = true;
    ValueAnimator animationShow;

    private void showMapView() {
        if (animationShow == null) {
            // The reverse animation, from 0 to 182 dp, with the same per-frame height update.
            animationShow = ValueAnimator.ofInt(0, NormalTools.dip2px(getApplicationContext(), 182));
            animationShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = bdMap.getLayoutParams();
                    layoutParams.height = (Integer) animation.getAnimatedValue();
                    bdMap.setLayoutParams(layoutParams);
                }
            });
        }
        if (!isMapShowwing) {
            animationShow.start();
            isMapShowwing = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView needs these lifecycle calls forwarded to release and resume its rendering.
        bdMap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bdMap.onResume();
        // The location layer is switched on while the screen is visible and off in onPause.
        mBaiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bdMap.onPause();
        mBaiduMap.setMyLocationEnabled(false);
    }
}
