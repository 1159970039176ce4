/*
 * Shows a grid of products that can be filtered by merchant, category and brand. When a session
 * exists, onCreate requests the first page of products (tag 1). While isOnCreate holds, parsing
 * that page starts a chain: all merchants (tag 5), then all categories (tag 6), then all brands
 * (tag 7). The brand reply clears the flag, so the chain runs once. Every reply comes back through
 * requestSuccess and is routed by its tag. Product pages add uuids to list, put the objects in
 * app().allProduct and refresh the adapter. Picking a dropdown entry resets paging and refetches
 * with the chosen filters.
 */
package cn.gj580.luban.activity.shop;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.BusinessInformation;
import cn.gj580.luban.bean.PinLei;
import cn.gj580.luban.bean.PinPai;
import cn.gj580.luban.bean.ProductInformation;
import cn.gj580.luban.bean.SessionToken;
import cn.gj580.luban.bean.ShangJia;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.SpinnerPopupWindow;
import cn.gj580.luban.ui.adapter.ProductBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManualActivity extends BaseActivity {
    /**
     * The back icon and the three filter buttons, all drawn with the icon typeface.
     */
    TextView backIcon, employType, employLeave, employsort;
    GridView gridView;
    int ciShu = 0;
    /**
     * Offset sent in each product query; onFlushPager sets it, and every filter selection resets
     * it to 0.
     */
    int numberPage = 0;
    ProductBaseAdapter productBaseAdapter;
    /**
     * Holds product uuids rather than products; the objects themselves are kept in
     * app().allProduct under the same uuid.
     */
    List<String> list;
    private Typeface tf;
    private SpinnerPopupWindow popup;
    /**
     * Merchant uuid to name; being a HashMap, the dropdown shows entries in hash order rather than
     * reply order.
     */
    private Map<String, String> shopmap = new HashMap<String, String>();
    BusinessInformation bussin;
    // 品类
    private PinLei pinLei;
    List<String> pinLeiList;
    private Map<String, String> pinLeimap = new HashMap<String, String>();
    private SpinnerPopupWindow pinLeipopup;
    /**
     * Null means no category filter, and getPinLei then leaves the pinLei key out of oneModel.
     */
    private String pinLeiUuid;
    // 品牌
    private PinPai pinPai;
    List<String> pinPaiList;
    private Map<String, String> pinPaimap = new HashMap<String, String>();
    private SpinnerPopupWindow pinPaipopup;
    private String pinPaiUuid;
    private ProductInformation productInformation;
    private Animation animation;
    /**
     * True only while onFlushPager runs, so a getimg started by paging skips the loading dialog.
     */
    private boolean isFlushold = false;
    /**
     * Set once a product page returns fewer than 8 items; after that onFlushPager stores the
     * offset but sends no request.
     */
    private boolean isFlushEnd = false;
    private boolean isOneCheck = false;
    private boolean isPinLei = false;
    private boolean isPinPai = false;
    private String shangJiaUuid;
    /**
     * 1 after getimg builds a query, 3 after getPinLei; onFlushPager uses it so that the next page
     * repeats the same kind of query, unfiltered or filtered.
     */
    int station = 0;
    int shangStation = 0;
    /**
     * Gates the one-time merchant, category and brand loading chain; pinPai() clears it.
     */
    boolean isOnCreate = true;
    /**
     * Set to 0, 1 or 2 by the merchant, category or brand selection.
     */
    private int allDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manual);
        // Without a session token, no view is looked up or wired and no request is made, so only
        // the bare layout shows.
        if (app().getSessionToken() != null) {
            findView();
            initView();
            initDate();
            getimg(1, null);
        }

    }

    private void findView() {
        backIcon = (TextView) findViewById(R.id.product_back_icon);
        employType = (TextView) findViewById(R.id.product_employment_type);
        employLeave = (TextView) findViewById(R.id.product_employment_leave);
        employsort = (TextView) findViewById(R.id.product_employment_sort);
        gridView = (GridView) findViewById(R.id.product_grigView);
        TextView textView = (TextView) findViewById(R.id.product_employ_title);
        textView.setText("产品手册");
    }

    private void initView() {
        tf = NormalTools.getIconTypeface(getApplicationContext());
        backIcon.setTypeface(tf);
        employType.setTypeface(tf);
        employLeave.setTypeface(tf);
        employsort.setTypeface(tf);

        employType.setText("商家 \t" + getString(R.string.down_icon));
        employLeave.setText("品类\t" + getString(R.string.down_icon));
        employsort.setText("品牌\t " + getString(R.string.down_icon));
    }

    private void initDate() {
        setProgressText("数据加载中");
        list = new ArrayList<String>();
        pinLeiList = new ArrayList<String>();
        pinPaiList = new ArrayList<String>();
        productBaseAdapter = new ProductBaseAdapter(this, list) {
            @Override
            protected void onFlushPager(int number) {
                numberPage = number;
                isFlushold = true;
                if (!isFlushEnd) {
                    if (station == 1) {
                        getimg(1, null);
                    } else {
                        getPinLei();
                    }
                }
                isFlushold = false;
            }
        };

        gridView.setAdapter(productBaseAdapter);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setGravity(Gravity.TOP);

        backIcon.setOnClickListener(listener);
        employType.setOnClickListener(serchlistener);
        employLeave.setOnClickListener(serchlistener);
        employsort.setOnClickListener(serchlistener);
    }

    View.OnClickListener serchlistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.product_employment_type:
                    showSpinner(view);

                    break;
                case R.id.product_employment_leave:
                    showSpinner2(view);

                    break;
                case R.id.product_employment_sort:
                    showSpinner3(view);

                    break;

                default:
                    break;
            }
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

        }
    };

    // 商家
    private void showSpinner(View mView) {
        // The arrays are one longer than the map so that index 0 can hold the "全部" entry, and the
        // map entries fill 1 to n. The listener captures the arrays of the call that created the
        // popup, which is why business() clears popup to force a rebuild.
        final String[] strName = new String[shopmap.size() + 1];
        final String[] strUuid = new String[shopmap.size() + 1];
        if (popup == null) {
            popup = new SpinnerPopupWindow(getApplicationContext()) {

                @Override
                protected void onSelectChange(int Menu, int Item, String MenuText, String ItemText) {
                    numberPage = 0;
                    allDate = 0;
                    list.clear();
                    productBaseAdapter.clearData();
                    shangJiaUuid = strUuid[Item];
                    // Index 0 turns into null, so the filter is dropped and the placeholder uuid
                    // is never sent.
                    if (Item == 0) {
                        shangJiaUuid = null;
                    }
                    employType.setText(strName[Item] + getString(R.string.down_icon));
                    // Refetches from offset 0, combining this merchant with whatever category and
                    // brand are still selected.
                    getPinLei();
                    isOneCheck = true;
                    dismiss();
                }
            };

            HashMap<Integer, String[]> childData = new HashMap<Integer, String[]>();
            Set<Map.Entry<String, String>> mapSet = shopmap.entrySet();
            int i = 1;
            strUuid[0] = "000";
            strName[0] = "全部";
            for (Map.Entry<String, String> set : mapSet) {
                strUuid[i] = set.getKey();
                strName[i] = set.getValue();
                i++;
            }
            childData.put(0, strName);
            // All names go in one group under key 0, which is selected by default.
            popup.setData(null, childData, 0, 0);
            popup.setWidth(NormalTools.dip2px(getApplicationContext(), 300));
            popup.setOutSideBackgroudToDark(this);
        }
        // Before the dropdown opens, the grid is refilled from the current list and the fade
        // animation is replayed.
        if (list.size() > 0 && list != null) {
            productBaseAdapter.clearData();
            productBaseAdapter.setData(list);
            changeDate();
        }

        popup.showAsDropDown(mView);
    }

    private void showSpinner2(View mView) {
        final String[] strName = new String[pinLeimap.size() + 1];
        final String[] strUuid = new String[pinLeimap.size() + 1];
        if (pinLeipopup == null) {
            pinLeipopup = new SpinnerPopupWindow(getApplicationContext()) {
                @Override
                protected void onSelectChange(int Menu, int Item, String MenuText, String ItemText) {
                    numberPage = 0;
                    allDate = 1;
                    list.clear();
                    productBaseAdapter.clearData();
                    // Same scheme as the merchant dropdown: Item 0 clears the category filter, and
                    // any other item selects that uuid.
                    pinLeiUuid = strUuid[Item];
                    if (Item == 0) {
                        pinLeiUuid = null;
                    }
                    employLeave.setText(strName[Item] + getString(R.string.down_icon));
                    getPinLei();
                    isPinLei = true;
                    dismiss();
                }
            };
            HashMap<Integer, String[]> childData = new HashMap<Integer, String[]>();
            Set<Map.Entry<String, String>> mapset = pinLeimap.entrySet();
            int i = 1;
            strUuid[0] = "00";
            strName[0] = "全部";
            for (Map.Entry<String, String> set : mapset) {
                strUuid[i] = set.getKey();
                strName[i] = set.getValue();
                i++;
            }
            childData.put(0, strName);
            pinLeipopup.setData(null, childData, 0, 0);
            pinLeipopup.setWidth(NormalTools.dip2px(getApplicationContext(), 300));
            pinLeipopup.setOutSideBackgroudToDark(this);
        }
        if (pinLeiList.size() > 0 && pinLeiList != null) {
            productBaseAdapter.clearData();
            productBaseAdapter.setData(pinLeiList);
            changeDate();
        }

        pinLeipopup.showAsDropDown(mView);

    }

    private void showSpinner3(View mView) {
        final String[] strName = new String[pinPaimap.size() + 1];
        final String[] strUuid = new String[pinPaimap.size() + 1];
        if (pinPaipopup == null) {
            pinPaipopup = new SpinnerPopupWindow(getApplicationContext()) {
                @Override
                protected void onSelectChange(int Menu, int Item, String MenuText, String ItemText) {
                    numberPage = 0;
                    allDate = 2;
                    list.clear();
                    productBaseAdapter.clearData();
                    // Item 0 clears the brand filter, and any other item selects the uuid behind
                    // that name.
                    pinPaiUuid = strUuid[Item];
                    if (Item == 0) {
                        pinPaiUuid = null;
                    }
                    employsort.setText(strName[Item] + getString(R.string.down_icon));
                    getPinLei();
                    isPinPai = true;

                    dismiss();
                }
            };
            HashMap<Integer, String[]> childData = new HashMap<Integer, String[]>();
            Set<Map.Entry<String, String>> mapset = pinPaimap.entrySet();
            int i = 1;
            strName[0] = "全部";
            strUuid[0] = "0";
            for (Map.Entry<String, String> set : mapset) {
                strUuid[i] = set.getKey();
                strName[i] = set.getValue();
                i++;
            }
            childData.put(0, strName);
            pinPaipopup.setData(null, childData, 0, 0);
            pinPaipopup.setWidth(NormalTools.dip2px(getApplicationContext(), 300));
            pinPaipopup.setOutSideBackgroudToDark(this);

        }
        if (pinPaiList.size() > 0 && pinPaiList != null) {
            productBaseAdapter.clearData();
            productBaseAdapter.setData(pinPaiList);
            changeDate();
        }

        pinPaipopup.showAsDropDown(mView);

    }

    // 产品网络数据
    private void getimg(int tag, String uuid) {
        boolean showLoading = true;
        SessionToken mToken = app().getSessionToken();
        JSONObject json = new JSONObject();
        try {
            json.put("resultMode", "full");
            JSONObject pagination = new JSONObject();
            json.put("session", mToken.getSessionID());
            // 数据类型
            json.put("modelType", "chanPin");
            // The page size of 8 matches the check in parseChanPin: with offset 16, a reply of 5
            // items sets isFlushEnd and stops paging.
            pagination.put("offset", numberPage);
            pagination.put("limit", 8);
            json.put("pagination", pagination);
            // 过滤条件
            JSONObject dropdown = new JSONObject();
            // 过滤条件
            dropdown.put("shopStatus", 2);
            json.put("dropdown", dropdown);
            // Later pages fetched by onFlushPager then go through getimg again instead of the
            // filtered query.
            station = 1;
            L.i("ProductManualActivity", "getimg" + json.toString());
        } catch (JSONException e) {
        }
        // Paging requests load without the loading dialog; the first load shows it.
        if (isFlushold) {
            showLoading = false;
        }
        startRequest(Config.SEARCH_DATA, json, showLoading, tag);
    }

    // 按商家、品类、品牌筛选的产品网络数据
    private void getPinLei() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionID", app().getSessionToken().getSessionID());
            json.put("resultMode", "full");
            // 数据类型
            json.put("modelType", "chanPin");
            JSONObject pagination = new JSONObject();
            pagination.put("offset", numberPage);
            pagination.put("limit", 8);
            json.put("pagination", pagination);
            // 过滤条件
            JSONObject dropdown = new JSONObject();
            // 过滤条件
            dropdown.put("shopStatus", 2);
            json.put("dropdown", dropdown);
            // Holds only the filters that are set. For example, a chosen merchant with brand and
            // category left at "全部" gives {"shangJia": uuid}, and with no filters it is an empty
            // object.
            JSONObject oneModel = new JSONObject();
            if (shangJiaUuid != null) {
                oneModel.put("shangJia", shangJiaUuid);
            }
            if (pinPaiUuid != null) {
                oneModel.put("pinPai", pinPaiUuid);
            }
            if (pinLeiUuid != null) {
                oneModel.put("pinLei", pinLeiUuid);
            }
            json.put("oneModel", oneModel);
            station = 3;
            L.i("PinLei", "" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always uses tag 3 and shows the loading dialog, even when called from paging.
        startRequest(Config.SEARCH_DATA, json, true, 3);
    }

    // 商家
    private void getAllShangJia() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionID", app().getSessionToken().getSessionID());
            json.put("resultMode", "full");
            // 数据类型
            json.put("modelType", "shangJia");
            JSONObject pagination = new JSONObject();
            pagination.put("offset", 0);
            // Offset 0 with limit -1, unlike the paged product queries; business() treats the
            // reply as the full merchant list.
            pagination.put("limit", -1);
            json.put("pagination", pagination);
            // 过滤条件
            JSONObject dropdown = new JSONObject();
            // 过滤条件
            dropdown.put("shopStatus", 2);
            json.put("dropdown", dropdown);
            L.i("getAllShangJia", "" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tag 5 routes the reply to business(), with no loading dialog since this runs in the
        // background after the first page.
        startRequest(Config.SEARCH_DATA, json, false, 5);
    }

    // 品类
    private void getAllPinLei() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionID", app().getSessionToken().getSessionID());
            json.put("resultMode", "full");
            // 数据类型
            json.put("modelType", "pinLei");
            JSONObject pagination = new JSONObject();
            pagination.put("offset", 0);
            pagination.put("limit", -1);
            json.put("pagination", pagination);
            // 过滤条件
            JSONObject dropdown = new JSONObject();
            // 过滤条件
            dropdown.put("shopStatus", 2);
            json.put("dropdown", dropdown);
            L.i("getAllPinLei", "" + json.toString());
        } catch (JSONException e) {
            L.i("getAllPinLei", "66");
        }
        // Tag 6 routes the reply to pinLei().
        startRequest(Config.SEARCH_DATA, json, false, 6);
    }

    // 品牌
    private void getAllPinPai() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionID", app().getSessionToken().getSessionID());
            json.put("resultMode", "full");
            // 数据类型
            json.put("modelType", "pinPai");
            JSONObject pagination = new JSONObject();
            pagination.put("offset", 0);
            pagination.put("limit", -1);
            json.put("pagination", pagination);
            // 过滤条件
            JSONObject dropdown = new JSONObject();
            // 过滤条件
            dropdown.put("shopStatus", 2);
            json.put("dropdown", dropdown);
            L.i("getAllPinPai", "" + json.toString());
        } catch (JSONException e) {
            L.i("getAllPinPai", "77");
        }
        // Tag 7 routes the reply to pinPai().
        startRequest(Config.SEARCH_DATA, json, false, 7);
    }

    @Override
    protected void requestSuccess(JSONObject response, int tag) {
        L.i("ProductManualActivity", "1111111  " + tag + "  " + response);

        try {
            // Every tag expects a data array. If it is missing, the JSONException shows the
            // failure toast, and tags without a case are ignored.
            JSONArray jsonarray = response.getJSONArray("data");
            switch (tag) {
                case 1:
                    parseChanPin(jsonarray, 1);
                    break;
                case 3:
                    parseChanPin(jsonarray, 3);
                    break;
                case 5:
                    business(jsonarray);
                    break;
                case 6:
                    pinLei(jsonarray);
                    break;
                case 7:
                    pinPai(jsonarray);
                    break;
            }
        } catch (JSONException e) {
            Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
        }

    }

    public void business(JSONArray jsonarray) {

        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                // Entries that fail to parse are skipped without notice, and a repeated merchant
                // uuid replaces the earlier name.
                bussin = BusinessInformation.parseJSONObject(jsonarray.getJSONObject(i));
                shopmap.put(bussin.getBusinesNo(), bussin.getBusinesName());
            } catch (JSONException e) {
            }
        }
        // Forces showSpinner to rebuild the dropdown from the updated map the next time it opens.
        popup = null;
        if (isOnCreate) {
            // The next link in the startup chain; selecting a filter later does not repeat it.
            getAllPinLei();
        }
    }

    // 品类
    public void pinLei(JSONArray jsonarray) {

        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                // If parsing throws, pinLei still holds the previous entry, so the put below
                // writes that entry again.
                pinLei = PinLei.parseJSONObject(jsonarray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pinLei != null) {
                pinLeimap.put(pinLei.getUuid(), pinLei.getName());
            }
        }
        // Clearing it makes the next category dropdown rebuild with the new names.
        pinLeipopup = null;
        if (isOnCreate) {
            getAllPinPai();
        }
    }

    // 品牌
    public void pinPai(JSONArray jsonarray) {

        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                pinPai = PinPai.parseJSONObject(jsonarray.getJSONObject(i));
            } catch (JSONException e) {
            }
            if (pinPai != null) {
                pinPaimap.put(pinPai.getPinPaiUuid(), pinPai.getPinPaiName());
            }
        }
        pinPaipopup = null;
        // End of the startup chain; later product pages no longer start the merchant request.
        isOnCreate = false;
    }

    public void parseChanPin(JSONArray jsonarray, int tage) {
        L.i("ProductManualActivity", "ii parseChanPin");
        if (tage == 3) {
            L.i("ProductManualActivity", "" + jsonarray);
        }
        // Fewer than 8 items means the server has no further page for this query.
        isFlushEnd = jsonarray.length() < 8;
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject json = null;
            try {
                json = jsonarray.getJSONObject(i);
            } catch (JSONException e) {
            }
            productInformation = ProductInformation.parseJSONObject(json);
            // Items without a uuid return null and are left out of the grid.
            String produt = addOrder(productInformation);
            if (produt != null) {
                list.add(produt);
            }
        }

        // The adapter receives the whole accumulated list, so a new page is appended after earlier
        // ones until a filter change clears list.
        productBaseAdapter.setData(list);
        changeDate();

        if (isOnCreate) {
            // Only the first product page to arrive while isOnCreate holds starts the chain,
            // beginning with the merchant list.
            getAllShangJia();
        }

    }

    /**
     * Registers the product app-wide under its uuid, replacing any earlier one, and returns that
     * uuid, or null when the product or its uuid is null.
     */
    public String addOrder(ProductInformation produc) {
        String uuid = null;
        if (produc != null && produc.getUuid() != null) {
            app().allProduct.put(produc.getUuid(), produc);
            uuid = produc.getUuid();
        }
        return uuid;
    }

    /**
     * Returns the merchant name only when the object and its uuid are present, otherwise null.
     */
    public String addShangJia(ShangJia shangJia) {
        String name = null;
        if (shangJia != null && shangJia.getUuid() != null) {
            name = shangJia.getName();
        }
        return name;
    }

    /**
     * Returns the category name only when the object and its uuid are present, otherwise null.
     */
    public String addPinLei(PinLei pinLei) {
        String name = null;
        if (pinLei != null && pinLei.getUuid() != null) {
            name = pinLei.getName();
        }
        return name;
    }

    /**
     * Returns the brand name only when the brand and its uuid are present, otherwise null.
     */
    public String addPinPai(PinPai pinPai) {
        String name = null;
        if (pinPai != null && pinPai.getPinPaiUuid() != null) {
            name = pinPai.getPinPaiName();
        }
        return name;
    }

    private void changeDate() {
        // Loads a fresh animation on every call and sets it on the grid, so each data change plays
        // the fade again.
        animation = AnimationUtils.loadAnimation(this, R.anim.alpha_listview);
        gridView.setAnimation(animation);
    }
}
