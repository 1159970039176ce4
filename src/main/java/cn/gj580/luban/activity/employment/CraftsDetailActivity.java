/*
 * Shows the profile of one worker, team or company passed in as the serialized "craftsman" extra,
 * and lets the user favorite it, choose a work mode and dates, and go on to place an order. The
 * header is filled once from that object. A four-tab radio group rebuilds one shared content
 * layout for details, project history, reviews or service standards, loading each from the search
 * endpoint when it is first needed. Most requests go through startRequest with an integer tag, and
 * their results are routed by that tag in requestSuccess and requestFaile. The favorite checkbox
 * only records a pending choice; onStop compares it with the isColl baseline and then either
 * writes the local cache or sends an add or delete request.
 */
package cn.gj580.luban.activity.employment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.order.OrderOrderConfirm;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.Evaluation;
import cn.gj580.luban.bean.JingYan;
import cn.gj580.luban.db.CacheCollect;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.LuBanFormatTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.BottomPopupWindow;
import cn.gj580.luban.ui.LuBanCalendar;
import cn.gj580.luban.ui.LuBanProgressPopup;
import cn.gj580.luban.ui.ProductorDialog;
import cn.gj580.luban.ui.adapter.EvaluateAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CraftsDetailActivity extends BaseActivity {

	/**
	 * All lookups (favorite check, profile refresh, project history, service standards, reviews
	 * and review counts) post to the search URL; adding a favorite posts to the publish URL and
	 * removing one posts to the delete URL.
	 */
	private static final String URL_SEARCH = Config.SEARCH_DATA;
	private static final String URL_PUBLISH = Config.EVALUATE;
	private static final String URL_DELETE = Config.DELETE;

	private TextView backIcon;
	private TextView title;
	/**
	 * The checked state of this box is the user's pending favorite choice; it is only persisted
	 * when execCollect runs from onStop.
	 */
	private CheckBox colloctIcon;
	private View colloctLayout;

	NetworkImageView headerImage;
	TextView craftsName;

	TextView craftmanPrice;
	TextView craftmanTypeLeave;
	TextView craftmanAge;
	TextView craftmanFinishNumber;

	TextView craftmanAdressicon;
	TextView craftmanDistance;
	RatingBar craftmanRating;
	TextView craftmanAdress;

	/**
	 * These dividers are hidden by setCraftsDetails when the text they separate ends up empty.
	 */
	View driverLine1;
	View driverLine2;

	private LinearLayout mContentLayout;

	View selectDate;
	View selectMode;
	TextView selectDateText;
	TextView selectModeText;

	TextView toRightIcon1;
	TextView toRightIcon2;
	View bottomBtn;
	/**
	 * The icon typeface must be loaded in initView before any content row is inflated, because
	 * inflaterDetailItem and both popups apply it to icon glyphs in their text.
	 */
	private Typeface tf;
	LuBanApplication app;
	Intent intent;
	RadioGroup mItemGroup;
	RadioButton mItemOneBtn;

	/**
	 * Can be replaced by a freshly parsed object in updateCraftmanInfoEnd; every later read goes
	 * through this field.
	 */
	private Craftsman mCraftsman;
	/**
	 * Set only when the mode popup is confirmed; it holds the displayed label such as the price
	 * followed by the unit, and stays null if no mode was ever chosen, which makes confirmOrder
	 * refuse to continue.
	 */
	String selectYongGong; //选择的用工方式
	/**
	 * Filled from the calendar popup on confirm; may be null or empty, and confirmOrder rejects
	 * both.
	 */
	String[] selectDates; //选择的用工时间
	/**
	 * Copied from the popup's parsed input on confirm; per-day mode hides and clears the input, so
	 * it yields 0 there.
	 */
	int inputWorkNumber; //输入的工数
	LuBanProgressPopup popup; //加载进度框

	/**
	 * Order matters: the views must be found before anything else, the activity closes at once
	 * when no craftsman extra is present so that nothing later dereferences null, and listeners
	 * are attached in initView before loadData. loadData checks the first tab, which renders only
	 * through the change listener attached in initView. It also disables the bottom button for
	 * banned profiles, which works only because setOnClickListener already ran, since that call
	 * makes a view clickable again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crafts_detail);
		app = LuBanApplication.getAppInstance();
		intent = getIntent();
		findView();
		mCraftsman = (Craftsman) intent.getSerializableExtra("craftsman");
		if (mCraftsman == null) {
			finish();
			return;
		}
		initView();

		loadData();
		initCollect();
	}

	/**
	 * Looks up every view once; the progress popup is created here with empty text and reused by
	 * loadProject.
	 */
	private void findView() {
		backIcon = (TextView) findViewById(R.id.back_icon);
		title = (TextView) findViewById(R.id.crafts_title);
		colloctIcon = (CheckBox) findViewById(R.id.crafts_collect_icon);
		colloctLayout = findViewById(R.id.crafts_collect_layout);

		headerImage = (NetworkImageView) findViewById(R.id.craftman_icon);
		craftsName = (TextView) findViewById(R.id.craftman_name);

		craftmanPrice = (TextView) findViewById(R.id.craftman_price);
		craftmanTypeLeave = (TextView) findViewById(R.id.craftman_leave);
		craftmanAge = (TextView) findViewById(R.id.craftman_age);
		craftmanFinishNumber = (TextView) findViewById(R.id.craftman_finish_number);

		craftmanAdressicon = (TextView) findViewById(R.id.craftman_adress_icon);
		craftmanDistance = (TextView) findViewById(R.id.craftman_distance);
		craftmanRating = (RatingBar) findViewById(R.id.craftman_rating_bar);
		craftmanAdress = (TextView) findViewById(R.id.craftman_adress);

		mContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);

		selectDate = findViewById(R.id.craft_select_date);
		selectMode = findViewById(R.id.craft_select_mode);
		selectDateText = (TextView) findViewById(R.id.craft_date_text);
		selectModeText = (TextView) findViewById(R.id.craft_mode_text);
		toRightIcon1 = (TextView) findViewById(R.id.to_right_icon);
		toRightIcon2 = (TextView) findViewById(R.id.to_right_icon_);
		bottomBtn = findViewById(R.id.craft_activity_bottom_btn);

		mItemGroup = (RadioGroup) findViewById(R.id.detail_group);
		mItemOneBtn = (RadioButton) findViewById(R.id.detail_btn_1);

		driverLine1 = findViewById(R.id.craftman_number_driver);
		driverLine2 = findViewById(R.id.craftman_number_driver2);
		//加载进度框
		popup = new LuBanProgressPopup(this, "");

	}

	/**
	 * Applies the icon typeface to the glyph views and wires all click and check listeners; the
	 * favorite checkbox listener must be attached before initCollect sets its state so that the
	 * icon glyph follows.
	 */
	private void initView() {
		// 加载字体文件
		tf = NormalTools.getIconTypeface(getApplicationContext());

		backIcon.setTypeface(tf);
		colloctIcon.setTypeface(tf);

		craftmanAdressicon.setTypeface(tf);

		// 监听点击事件
		backIcon.setOnClickListener(click);
		colloctLayout.setOnClickListener(click);

		toRightIcon1.setTypeface(tf);
		toRightIcon2.setTypeface(tf);

		mItemGroup.setOnCheckedChangeListener(change);

		selectDate.setOnClickListener(click);
		selectMode.setOnClickListener(click);

		bottomBtn.setOnClickListener(click);

		headerImage.setOnClickListener(click);
		colloctIcon.setOnCheckedChangeListener(collectChange);

	}

	/**
	 * Type 2 is titled as a manager, 3 as a team, 4 as a company, and any other value as an
	 * individual worker. Only the default branch passes three strings to setCraftsDetails. The
	 * other branches pass two, so work years land in the level slot and the finished-order count
	 * in the age slot, while the third field keeps its layout text. For example, type 3 shows the
	 * team-founded text in craftmanTypeLeave and "完成N单" in craftmanAge.
	 */
	private void loadData() {
		switch (mCraftsman.getGongJiangType()) {
		case 2:
			craftsName.setText(mCraftsman.getContact());
			setCraftsDetails("工龄：" + mCraftsman.getWorkYearsStr(), "完成" + mCraftsman.getOrdersFinished() + "单");
			title.setText("经理");
			break;
		case 3:
			craftsName.setText("负责人：" + mCraftsman.getContact());
			setCraftsDetails("工队成立：" + mCraftsman.getWorkYearsStr(), "完成" + mCraftsman.getOrdersFinished() + "单");
			title.setText("工程队");
			break;
		case 4:
			craftsName.setText("负责人：" + mCraftsman.getContact());
			setCraftsDetails("工司成立：" + mCraftsman.getWorkYearsStr(), "完成" + mCraftsman.getOrdersFinished() + "单");
			title.setText("公司");
			break;
		default:
			title.setText("工匠");
			craftsName.setText(mCraftsman.getContact());
			setCraftsDetails(mCraftsman.getJiBieStr() + "\t" + mCraftsman.getGongZhong(),
					"工龄：" + mCraftsman.getWorkYearsStr(), "完成" + mCraftsman.getOrdersFinished() + "单");
			break;
		}
		craftmanPrice.setText("用工价格：" + mCraftsman.getPricePerDayStr());
		craftmanRating.setRating(mCraftsman.getStars());
		craftmanAdress.setText(mCraftsman.getAddress());
		craftmanDistance.setText(mCraftsman.getDistanceStr());

		// A null photo URL falls back to the bundled default icon instead of asking the image
		// loader to fetch nothing.
		if(mCraftsman.getGongJiangPhoto()!=null){
			headerImage.setImageUrl(mCraftsman.getGongJiangPhoto(), app().getImageLoader());
		}else {
			headerImage.setImageResource(R.drawable.default_user_icon);
		}


		// Status 3 greys out the order button, sets the banned text and makes the button
		// unclickable; this must run after initView registered its click listener, or the
		// registration would make it clickable again.
		if (mCraftsman.getStatus() == 3) {
			bottomBtn.setBackgroundColor(Color.parseColor("#80888888"));
			bottomBtn.setClickable(false);
			((TextView) bottomBtn).setText("该工匠已经被禁");
		}


		// Selects the first tab, which makes the change listener call showDetail.
		initContentView();
	}

	/**
	 * 初始化收藏按钮，判断登录状态 在线执行不同的方法
	 */
	private void initCollect() {
		// Chooses among three sources. When logged out it reads only the local cache. When the
		// activity was opened from the favorites list with isCollect set, it trusts that flag and
		// refreshes the profile from the server. Otherwise it checks the local cache and falls
		// back to a server search. In every branch that sets the checkbox, isColl is set to match,
		// so onStop treats the loaded state as already persisted and only sends user changes.
		if (app().getSessionToken() == null) {
			//离线状态下，检索数据，如果有收藏信息，就收藏按钮打开，
			colloctIcon.setChecked(CacheCollect.checkCollectContain(mCraftsman.getUuid()));
			isColl = colloctIcon.isChecked();
			L.d("获取到本地缓存未绑定式收藏数据！");
		} else if (intent.getBooleanExtra("isCollect", false)) { //只在收藏中跳转的时候才会有这个字段
			colloctIcon.setChecked(true);
			isColl = colloctIcon.isChecked();
			loadCraftmanInfo();
			L.d("从收藏页面跳转而来的收藏数据,开始执行同步本地该工匠数据！");
		} else {

			//在线状态下直接检索本地数据，如果有收藏数据，就收藏按钮打开
			String[] d = new String[2];
			CacheCollect.getShouCanId(mCraftsman.getUuid(), d);
			if (d[1] != null) {//收藏到本地
				mCraftsman.setShouCangUuid(d[0]);//收藏UUID
				L.d("获取到本地缓存的收藏数据！");
				colloctIcon.setChecked(true);
				isColl = true;
			} else {
				// In this branch isColl stays false until loadCollectEnd finds a matching record
				// on the server.
				L.d("获取云端收藏数据！");
				//如果本地没有收藏信息，就到服务器上查询收藏信息是否存在。
				JSONObject jr = new JSONObject();
				try {
					jr.put("modelType", "shouCang");
					jr.put("sessionID", app().getSessionToken().getSessionID());
					JSONObject owner = new JSONObject();
					owner.put("_owner", app().getSessionToken().getUserID());
					JSONObject man = new JSONObject();
					man.put("gongJiang", mCraftsman.getUuid());
					jr.put("oneModel", man);
					jr.put("oneUser", owner);
					// logSafe strips the session ID before the body is logged; the request itself
					// still carries it.
					L.i(getClass().getSimpleName(), logSafe(jr));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//同步信息
				startRequest(URL_SEARCH, jr, false, REQUEST_TAG_COLLECT_FINDE);

			}

		}

	}

	/**
	 * 加载网络数据刷新工匠信息
	 */
	private void loadCraftmanInfo(){
		// Requests the craftsman record by uuid; the reply is handled under
		// REQUEST_LOAD_CRAFTSMAN_INFOMATION by updateCraftmanInfoEnd.
		JSONObject jr=new JSONObject();
		try {
			jr.put("modelType", "gongJiang");
			jr.put("uuid", mCraftsman.getUuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.i(getClass().getSimpleName(),jr+"");
		startRequest(URL_SEARCH,jr,false, REQUEST_LOAD_CRAFTSMAN_INFOMATION);
	}

	/**
	 * Takes the first element of "data". An empty array makes getJSONObject(0) throw, which is
	 * caught and leaves mCraftsman unchanged. The favorite uuid from the current object is copied
	 * onto the parsed one before the swap, so a later cancelCollect still sends the right record
	 * id. The local cache is then updated with the new data.
	 */
	private void updateCraftmanInfoEnd(JSONObject res){
		try {
			Craftsman man= Craftsman.parseJSONObject(res.getJSONArray("data").getJSONObject(0));
			if(man!=null){
				man.setShouCangUuid(mCraftsman.getShouCangUuid());
				mCraftsman=man;
				CacheCollect.updateOneCollect(mCraftsman);
				L.d(getClass().getSimpleName(),"本地该工匠同步结束!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 日志输出用，去掉会话ID */
	private static String logSafe(JSONObject jo) {
		try {
			JSONObject copy = new JSONObject(jo.toString());
			copy.remove("sessionID");
			return copy.toString();
		} catch (JSONException e) {
			return "";
		}
	}




	/**
	 * Fills up to three fields by position: index 0 goes to craftmanTypeLeave, 1 to craftmanAge, 2
	 * to craftmanFinishNumber, and any further strings are ignored. Afterwards each divider is
	 * hidden when the field after it is empty, so two-argument calls hide driverLine2 whenever the
	 * layout leaves the finished-count text empty.
	 */
	private void setCraftsDetails(String... data) {
		int i = 0;
		for (String d : data) {
			switch (i) {
			case 0:
				craftmanTypeLeave.setText(d);
				break;

			case 1:
				craftmanAge.setText(d);
				break;

			case 2:
				craftmanFinishNumber.setText(d);
				break;
			default:
				break;
			}
			i++;
		}
		if (TextUtils.isEmpty(craftmanAge.getText().toString())) {
			driverLine1.setVisibility(View.GONE);

		}
		if (TextUtils.isEmpty(craftmanFinishNumber.getText().toString())) {
			driverLine2.setVisibility(View.GONE);
		}
	}

	/**
	 * check() fires the group's change listener, and that listener draws the first tab.
	 */
	private void initContentView() {
		mItemGroup.check(R.id.detail_btn_1);
	}

	/**
	 * Uses the same type mapping as loadData: 2 manager, 3 team, 4 company, anything else
	 * individual worker.
	 */
	private void showDetail() {
		switch (mCraftsman.getGongJiangType()) {
		case 2:
			showManagerDetail();
			break;
		case 3:
			showTeamDetail();
			break;

		case 4:
			showCompanyDetail();
			break;
		default:
			showCraftDetail();
			break;
		}

	}

	/**
	 * Every show method clears mContentLayout first so switching tabs never stacks rows. Optional
	 * rows appear only when their data exists: the certificate row needs a non-empty title, the
	 * career and join dates need non-null values, and the review time needs a non-empty string.
	 * The phone number is never shown here, only a note that it becomes visible after an order is
	 * created.
	 */
	private void showCraftDetail() {
		mItemOneBtn.setText("工匠详情");
		mContentLayout.removeAllViews();
		mContentLayout.addView(inflaterDetailItem("工\t\t\t种", mCraftsman.getGongZhong(), false));
		mContentLayout.addView(inflaterDetailItem("技能等级", mCraftsman.getLevel(), false));
		if(mCraftsman.getZhengShuTitle()!=null&&!"".equals(mCraftsman.getZhengShuTitle())){
			mContentLayout.addView(inflaterDetailItem("资格证书", getString(R.string.zheng_shu_icon) + "\t" + mCraftsman.getZhengShuTitle(), false));
		}
		mContentLayout.addView(inflaterDetailItem("特\t\t\t长", mCraftsman.getTeChang(), false));
		if (mCraftsman.getCongYeShiJian() != null) {
			mContentLayout.addView(inflaterDetailItem("从业时间", DateTools.getTimeToDay(mCraftsman.getCongYeShiJian()), false));
		}
		if (mCraftsman.getRuZhuShiJian() != null) {
			mContentLayout.addView(inflaterDetailItem("入驻时间", DateTools.getTimeToDay(mCraftsman.getRuZhuShiJian()), false));
		}
		mContentLayout.addView(inflaterDetailItem("工匠评审级别", mCraftsman.getJiBieStr(), true));
		if(!TextUtils.isEmpty( mCraftsman.getPingShenShiJian())){mContentLayout.addView(inflaterDetailItem("工匠评审时间", DateTools.getTimeToDay(mCraftsman.getPingShenShiJian()), false));}
		mContentLayout.addView(inflaterDetailItem("常驻地址", getString(R.string.adress) + mCraftsman.getChangZhuDiZhi(), true));
		mContentLayout.addView(inflaterDetailItem("联系电话", getString(R.string.phone_icon) + "生成订单后可见", false));
	}

	private void showManagerDetail() {
		mItemOneBtn.setText("员工详情");
		mContentLayout.removeAllViews();
		mContentLayout.addView(inflaterDetailItem("职\t\t\t位", mCraftsman.getZhiWei(), false));
		if (mCraftsman.getCongYeShiJian() != null) {
			mContentLayout.addView(inflaterDetailItem("从业时间", DateTools.getTimeToDay(mCraftsman.getCongYeShiJian()), false));
		}
		if (mCraftsman.getRuZhuShiJian() != null) {
			mContentLayout.addView(inflaterDetailItem("入驻时间", DateTools.getTimeToDay(mCraftsman.getRuZhuShiJian()), false));
		}
		// The trailing true places the long introduction text below its label instead of beside
		// it.
		mContentLayout.addView(inflaterDetailItem("个人简介", mCraftsman.getGeRenJianJie(), true, true));
		mContentLayout.addView(inflaterDetailItem("常驻地址", getString(R.string.adress) + mCraftsman.getChangZhuDiZhi(), true));
		mContentLayout.addView(inflaterDetailItem("联系电话", getString(R.string.phone_icon) + "生成订单后可见", false));
	}

	private void showCompanyDetail() {
		mItemOneBtn.setText("公司详情");
		mContentLayout.removeAllViews();
		mContentLayout.addView(inflaterDetailItem("公司全称", mCraftsman.getMingCheng(), false));
		mContentLayout.addView(inflaterDetailItem("公司成立时间", DateTools.getTimeToDay(mCraftsman.getStartDate()), false));
		mContentLayout.addView(inflaterDetailItem("入驻时间", DateTools.getTimeToDay(mCraftsman.getRuZhuShiJian()), false));
		// Introduction and honors are long text, so both are laid out below their labels.
		mContentLayout.addView(inflaterDetailItem("公司简介", mCraftsman.getInfo(), true, true));
		mContentLayout.addView(inflaterDetailItem("常驻地址", getString(R.string.adress) + mCraftsman.getChangZhuDiZhi(), true));
		mContentLayout.addView(inflaterDetailItem("联系电话", getString(R.string.phone_icon) + "生成订单后可见", false));
		mContentLayout.addView(inflaterDetailItem("公司荣誉", mCraftsman.getRongYu(), true, true));

	}

	private void showTeamDetail() {
		mItemOneBtn.setText("工队详情");
		mContentLayout.removeAllViews();
		mContentLayout.addView(inflaterDetailItem("工队组成", mCraftsman.getTeamMembers(), false));
		mContentLayout.addView(inflaterDetailItem("成立时间", DateTools.getTimeToDay(mCraftsman.getStartDate()), false));
		mContentLayout.addView(inflaterDetailItem("入驻时间", DateTools.getTimeToDay(mCraftsman.getRuZhuShiJian()), false));
		mContentLayout.addView(inflaterDetailItem("工匠评审级别", mCraftsman.getJiBieStr(), true));
		mContentLayout.addView(inflaterDetailItem("工匠评审时间", mCraftsman.getPingShenShiJian(), false));
		mContentLayout.addView(inflaterDetailItem("常驻地址", getString(R.string.adress) + mCraftsman.getChangZhuDiZhi(), true));
		mContentLayout.addView(inflaterDetailItem("联系电话", getString(R.string.phone_icon) + "生成订单后可见", false));
	}

	/**
	 * A null experience array means it has not been fetched yet, so loadProject is called. An
	 * empty array shows a single placeholder row. Otherwise each non-null entry adds date,
	 * address, trade and optional image rows. When the fetch completes, this method runs again,
	 * and because the array is no longer null it renders instead of fetching again.
	 */
	private void showProject() {
		mContentLayout.removeAllViews();
		if (mCraftsman.getJingYan() == null) {
			loadProject();
		} else {
			if (mCraftsman.getJingYan().length == 0) {
				mContentLayout.addView(inflaterDetailItem("项目经验", "该工匠未录入项目经验或未有项目..", false));
			}
			for (JingYan j : mCraftsman.getJingYan()) {
				if (j != null) {
					addProgectDetailView(DateTools.getTimeToMonth(j.getDate()), j.getAddress(), j.getGongZhong(),
							j.getXiaoGuoZhanShi());
				}
			}
		}
	}

	/**
	 * Builds its own Volley request instead of using startRequest. The progress popup is shown
	 * unless it is already up and is dismissed in both the success and error listeners. The raw
	 * response is passed to saveFileToSdcard under a name built from the contact. Only code 1
	 * stores the parsed list; any other code shows the server's error message and leaves the array
	 * null, so the next visit to the tab tries again.
	 */
	private void loadProject() {
		// 项目经验
		JSONObject jr = new JSONObject();
		if (!popup.isShowing()) {
			popup.show(); //显示进度框
		}
		try {
			jr.put("modelType", "jingYan");
			JSONObject gongJiang = new JSONObject();
			gongJiang.put("gongJiang", mCraftsman.getUuid());
			jr.put("oneModel", gongJiang);
			if (app().getSessionToken() != null) {
				jr.put("sessionID", app().getSessionToken().getSessionID());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.i("CraftsDetailActivity", "man:" + logSafe(jr));

		Request<JSONObject> req = new JsonObjectRequest(URL_SEARCH, jr, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				NormalTools.saveFileToSdcard(mCraftsman.getContact() + "经验.txt", response.toString());
				try {
					if (response.getInt("code") == 1) {
						JSONArray ja = response.getJSONArray("data");
						JingYan[] jinYans = new JingYan[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							jinYans[i] = JingYan.parseJSONObject(ja.getJSONObject(i));
						}
						mCraftsman.setJingYan(jinYans);
						// The list is redrawn only if the project tab is still selected; if the
						// user has moved to another tab, the stored array is used the next time
						// this tab opens.
						if (mItemGroup.getCheckedRadioButtonId() == R.id.detail_btn_2) {
							showProject();
						}
					} else {
						L.w("CraftsDetailActivity", "error code:" + response.toString());
						Toast.makeText(getApplicationContext(), response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (popup.isShowing()) { //关闭进度条
					popup.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				L.w("CraftsDetailActivity", "cause:" + error.getCause() + " msg:" + error.getMessage());
				if (popup.isShowing()) { //关闭进度条
					popup.dismiss();
				}
			}
		});
		// The request is queued on the application's shared queue, which is then started.
		app.addToRequestQueue(req);
		app.getRequestQueue().start();
	}

	/**
	 * The adapter is created once and shares evaluationMap, so later reloads only swap the uuid
	 * list. inflaterComment must run before showCommentCount because it assigns the four
	 * RadioButton fields that showCommentCount writes to. The review list is reloaded each time
	 * the tab opens, while counts are fetched only while allCount is still -1.
	 */
	private void showComment() {
		L.i(getClass().getSimpleName(), "showComment");
		// 评论
		mContentLayout.removeAllViews();
		if (evaAdapter == null) {
			evaAdapter = new EvaluateAdapter(this, evaluationMap);
		}
		evaAdapter.setData(evaList);
		mContentLayout.addView(inflaterComment());
		loadComment();
		showCommentCount();
	}

	private void showCraftService() {
		// 工匠服务标准
		mContentLayout.removeAllViews();
		loadCraftService();
	}

	/**
	 * Logged-out users see only a notice. A null process standard means the standards have not
	 * been fetched, so a request tagged REQUEST_SHIGONGBIAOZHUN is sent. Otherwise the three
	 * sections are drawn, and only the quality section also gets the showcase images.
	 */
	private void loadCraftService() {
		if (app().getSessionToken() == null) {
			mContentLayout.addView(inflaterCraftServer("流程标准", new String[] { "未登录不能查看工匠服务标准" }, null));
		} else if (mCraftsman.getLiuChengBiaoZhun() == null) {
			setProgressText("");
			JSONObject jo = new JSONObject();
			try {
				jo.put("modelType", "shiGongBiaoZhun");
				JSONObject oneModel = new JSONObject();
				oneModel.put("gongJiang", mCraftsman.getUuid());
				jo.put("oneModel", oneModel);
				if (app().getSessionToken() != null) {
					jo.put("sessionID", app().getSessionToken().getSessionID());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startRequest(URL_SEARCH, jo, true, REQUEST_SHIGONGBIAOZHUN);
		} else {
			mContentLayout.addView(inflaterCraftServer("流程标准", new String[] { mCraftsman.getLiuChengBiaoZhun() }, null));
			mContentLayout.addView(
					inflaterCraftServer("质量标准", new String[] { mCraftsman.getZhiLiangBiaoZhun() }, mCraftsman.getXiaoGuoZhanShi()));
			mContentLayout.addView(inflaterCraftServer("服务标准", new String[] { mCraftsman.getFuWuBiaoZhun() }, null));
		}
	}

	/**
	 * Maps "biaoti" to the process standard, "neirong" to the service standard and "paixu" to the
	 * quality standard, taken from the first data element's "one" object. Each missing key falls
	 * back to "", and any outer failure, such as an empty data array, sets all three to "". The
	 * process standard is therefore never null afterwards, so revisiting the tab renders instead
	 * of fetching again. Missing showcase images are ignored. The content is redrawn only if tab 4
	 * is still selected.
	 */
	private void loadServiceEnd(JSONObject result) {
		L.i("CraftsDetailActivity", "服务标准:" + result);
		NormalTools.saveFileToSdcard(mCraftsman.getContact() + "服务标准.txt", "" + result);
		try {
			JSONObject fuwu = result.getJSONArray("data").getJSONObject(0);
			JSONObject one = fuwu.getJSONObject("one");
			try {
				mCraftsman.setLiuChengBiaoZhun(one.getString("biaoti"));
			}catch (JSONException e){
				mCraftsman.setLiuChengBiaoZhun("");
			}
			try {
				mCraftsman.setFuWuBiaoZhun(one.getString("neirong"));
			}catch (JSONException e){
				mCraftsman.setFuWuBiaoZhun("");
			}
			try {
				mCraftsman.setZhiLiangBiaoZhun(one.getString("paixu"));
			}catch (JSONException e){
				mCraftsman.setZhiLiangBiaoZhun("");
			}

			try{
				JSONArray ja = fuwu.getJSONObject("arrayModel").getJSONArray("xiaoGuoZhanShi");
				String[] xiaoGuoZhanShi = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					xiaoGuoZhanShi[i] = ja.getString(i);
				}
				mCraftsman.setXiaoGuoZhanShi(xiaoGuoZhanShi);
			}catch(Exception e){}
		} catch (Exception e) {
			e.printStackTrace();
			mCraftsman.setLiuChengBiaoZhun("");
			mCraftsman.setFuWuBiaoZhun("");
			mCraftsman.setZhiLiangBiaoZhun("");
		}

		if (mItemGroup.getCheckedRadioButtonId() == R.id.detail_btn_4) {
			loadCraftService();
		}
	}

	/**
	 * Shorthand for a row whose content sits beside its label.
	 */
	private View inflaterDetailItem(String title, String content, boolean isMarginTop) {
		return inflaterDetailItem(title, content, isMarginTop, false);
	}

	/**
	 * Inflates a label and value row without a parent, so any layout params must be set here
	 * explicitly. The label gets a full-width colon appended. When isContentInBottom is set, the
	 * value is moved below the label and aligned to its left edge. When isMarginTop is set, the
	 * row gets new LinearLayout params with a 20dp top gap that separates groups of rows.
	 */
	@SuppressLint("InflateParams")
	private View inflaterDetailItem(String title, String content, boolean isMarginTop, boolean isContentInBottom) {
		View item = getLayoutInflater().inflate(R.layout.layout_crafts_details_item, null);
		TextView type = (TextView) item.findViewById(R.id.item_type);
		TextView details = (TextView) item.findViewById(R.id.item_details);
		type.setText(title + "：");
		type.setTypeface(tf);
		details.setTypeface(tf);
		details.setText(content);
		if (isContentInBottom) {
			RelativeLayout.LayoutParams mLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLp.addRule(RelativeLayout.BELOW, R.id.item_type);
			mLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_type);
			details.setLayoutParams(mLp);
		}
		if (isMarginTop) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = NormalTools.dip2px(getApplicationContext(), 20);
			item.setLayoutParams(params);
		}
		return item;
	}

	/**
	 * Adds three text rows per project entry, plus an image grid only when there is at least one
	 * image URL.
	 */
	private void addProgectDetailView(String projectDate, String projectAdress, String employ, String[] images) {

		mContentLayout.addView(inflaterDetailItem("项目时间", projectDate, false));
		mContentLayout.addView(inflaterDetailItem("项目地址", projectAdress, false));
		mContentLayout.addView(inflaterDetailItem("负责工种", employ, false));
		if (images != null && images.length > 0)
			mContentLayout.addView(inflaterProjectImage(images));
	}

	/**
	 * Lays the images out on an AbsoluteLayout in three columns, each tile one quarter of the
	 * screen width square, with a 15dp gap between tiles. For example, on a 1080px screen each
	 * tile is 270px; if the gap comes to 45px, image index 4 sits in column 1 and row 1 at x = 270
	 * + 45 = 315 and y = 315. Each view id is its index plus 10, which the click handler reverses
	 * to open the dialog at that picture.
	 */
	@SuppressLint("InflateParams")
	private View inflaterProjectImage(String[] imagesId) {
		View item = getLayoutInflater().inflate(R.layout.layout_project_details_item, null);
		AbsoluteLayout details = (AbsoluteLayout) item.findViewById(R.id.item_details);
		int w = getResources().getDisplayMetrics().widthPixels;
		int num = imagesId.length;

		w = w / 4;
		int marjin = NormalTools.dip2px(getApplicationContext(), 15);

		final ProductorDialog imgDialog = new ProductorDialog(this, imagesId);

		// 图片的id减去10即为其在数组中的下标
		View.OnClickListener imageClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgDialog.setCurrentPager(v.getId() - 10);
				imgDialog.show();
			}
		};
		for (int i = 0; i < num; i++) {
			NetworkImageView image = new NetworkImageView(getApplicationContext());
			int mw = marjin * (i % 3);
			int mh = marjin * (i / 3);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, w, (i % 3) * w + mw, (i / 3) * w + mh);
			image.setLayoutParams(params);
			image.setAdjustViewBounds(true);
			image.setBackgroundColor(Color.parseColor("#afafaf"));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setId(i + 10);
			image.setImageUrl(imagesId[i], app.getImageLoader());
			image.setOnClickListener(imageClick);

			details.addView(image);
		}

		return item;
	}

	@SuppressLint("InflateParams")
	private View inflaterCraftServer(String serviceType, String[] service, String[] imgUuids) {
		View item = getLayoutInflater().inflate(R.layout.layout_crafts_service_item, null);
		TextView type = (TextView) item.findViewById(R.id.item_type);
		LinearLayout details = (LinearLayout) item.findViewById(R.id.item_details);
		type.setText(serviceType);
		int itemNumber = 0;
		for (String str : service) {
			TextView text = new TextView(getApplicationContext());
			text.setTextSize(13);
			text.setTextColor(Color.parseColor("#cfffffff"));
			if (str != null && !"".equals(str)) {
				text.setText(++itemNumber + "、" + str);
				text.setPadding(0, 0, 0, NormalTools.dip2px(getApplicationContext(), 8));
				details.addView(text);
			} else if (service.length <= 1) {
				text.setTextColor(Color.parseColor("#90ffffff"));
				text.setText("\t\t暂未制定" + serviceType);
				text.setPadding(0, 0, 0, NormalTools.dip2px(getApplicationContext(), 8));
				details.addView(text);
			}
		}

		if (imgUuids != null) {
			final ProductorDialog dialog = new ProductorDialog(this, imgUuids);

			// 图片的id减去100即为其在数组中的下标
			View.OnClickListener oclick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.setCurrentPager(v.getId() - 100);
					dialog.show();
				}
			};

			int wh = NormalTools.dip2px(getApplicationContext(), 130);
			int imageId = 100;
			for (String uid : imgUuids) {
				NetworkImageView image = new NetworkImageView(getApplicationContext());
				image.setImageUrl(uid, app.getImageLoader());
				image.setId(imageId++);
				image.setOnClickListener(oclick);
				details.addView(image, wh, wh);
			}
		}
		return item;
	}

	// [收藏]
	String collectUuid;

	/**
	 * Routes each reply by the tag passed to startRequest. An add success checks the icon and
	 * stores the returned uuid on both the craftsman and the local cache. A delete success
	 * unchecks the icon and removes the cached entry by favorite uuid. Each count reply stores its
	 * number, and only the negative-count reply refreshes the four labels, so the labels change
	 * once that count has arrived.
	 */
	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		switch (tag) {
		case REQUEST_TAG_SHOUCANG_ADD:
			colloctIcon.setChecked(true);
			try {
				collectUuid = result.getJSONObject("data").getString("uuid");
				mCraftsman.setShouCangUuid(collectUuid);
				CacheCollect.collectCraftsman(mCraftsman, TAG_LOCATION_ADD);
				L.i(getClass().getSimpleName(), "在线收藏成功：" + collectUuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			L.i(getClass().getSimpleName(), result.toString());
			break;
		case REQUEST_TAG_SHOUCANG_DELETE:
			colloctIcon.setChecked(false);
			L.i(getClass().getSimpleName(), "取消收藏成功：" + collectUuid);
			CacheCollect.deleteCollectCacheByUuid(mCraftsman.getShouCangUuid());
			L.i(getClass().getSimpleName(), result.toString());
			break;
		case REQUEST_TAG_COLLECT_FINDE:
			loadCollectEnd(result);
			break;

		case REQUEST_PINGJIA_TYPE:
			L.i("CraftsDetailActivity", "" + result);
			loadCommentEnd(result);
			break;

		case REQUEST_PINGJIA_ALL_COUNT:
			try {
				allCount = result.getJSONObject("data").getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_PINGJIA_GOOD_COUNT:
			try {
				goodCount = result.getJSONObject("data").getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_PINGJIA_MIDDLE_COUNT:
			try {
				midlleCount = result.getJSONObject("data").getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_PINGJIA_NAGETIVE_COUNT:
			try {
				nagetiveCount = result.getJSONObject("data").getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showCommentCount();
			break;

		case REQUEST_SHIGONGBIAOZHUN:
			loadServiceEnd(result);
			break;

		case REQUEST_LOAD_CRAFTSMAN_INFOMATION:
			updateCraftmanInfoEnd(result);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the two favorite requests react to failure. A failed add records the craftsman in the
	 * local cache with the TAG_LOCATION_DELETE marker, and a failed delete passes the favorite
	 * uuid to deleteCollectLiXian.
	 */
	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		switch (tag) {
		case REQUEST_TAG_SHOUCANG_ADD:
			CacheCollect.collectCraftsman(mCraftsman, TAG_LOCATION_DELETE);
			break;

		case REQUEST_TAG_SHOUCANG_DELETE:
			CacheCollect.deleteCollectLiXian(mCraftsman.getShouCangUuid());
			break;

		default:
			break;
		}
	}

	/**
	 * 此处做一个添加收藏的功能
	 */
	private void addCollect() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("modelType", "shouCang");
			JSONObject oneModel = new JSONObject();
			oneModel.put("gongJiang", mCraftsman.getUuid());
			jo.put("sessionID", app().getSessionToken().getSessionID());
			JSONObject owner = new JSONObject();
			owner.put("_owner", app().getSessionToken().getUserID());
			jo.put("oneUser", owner);
			jo.put("oneModel", oneModel);
			L.i(getClass().getSimpleName(), logSafe(jo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startRequest(URL_PUBLISH, jo, false, REQUEST_TAG_SHOUCANG_ADD);
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("modelType", "shouCang");
			JSONObject oneModel = new JSONObject();
			oneModel.put("gongJiang", mCraftsman.getUuid());
			jo.put("sessionID", app().getSessionToken().getSessionID());
			JSONArray uuids = new JSONArray();
			uuids.put(mCraftsman.getShouCangUuid());
			jo.put("uuids", uuids);
			jo.put("oneModel", oneModel);
			L.i(getClass().getSimpleName(), logSafe(jo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startRequest(URL_DELETE, jo, false, REQUEST_TAG_SHOUCANG_DELETE);
	}

	/**
	 * Request tags must stay distinct across the requestSuccess cases. TAG_LOCATION_ADD shares the
	 * value 11 with REQUEST_TAG_COLLECT_FINDE, but it is only passed to CacheCollect and never
	 * used as a request tag, so the two do not collide.
	 */
	private static final int REQUEST_TAG_SHOUCANG_ADD = 0;
	private static final int REQUEST_TAG_SHOUCANG_DELETE = 1;
	private static final int REQUEST_TAG_COLLECT_FINDE = 11;
	private static final int REQUEST_LOAD_CRAFTSMAN_INFOMATION= 123;

	private static final int REQUEST_PINGJIA_ALL_COUNT = 100;
	private static final int REQUEST_PINGJIA_GOOD_COUNT = 101;
	private static final int REQUEST_PINGJIA_MIDDLE_COUNT = 102;
	private static final int REQUEST_PINGJIA_NAGETIVE_COUNT = 103;
	private static final int REQUEST_PINGJIA_TYPE = 13;

	private static final int REQUEST_SHIGONGBIAOZHUN = 1004;
	/*收藏的时候使用*/
	private static final int TAG_LOCATION_DELETE = 21;
	private static final int TAG_LOCATION_ADD = 11;

	/*
	 * 评价
	 * */
	HashMap<String, Evaluation> evaluationMap = new HashMap<String, Evaluation>();
	ArrayList<String> evaList = new ArrayList<String>();
	RadioButton allEvalute;
	RadioButton goodEvalute;
	RadioButton midlleEvalute;
	RadioButton negativeEvalute;
	EvaluateAdapter evaAdapter;
	/**
	 * Remembers the selected review filter across tab switches, because the review view is
	 * re-inflated each time the tab opens.
	 */
	int evaCheck = R.id.evaluateAll_RBtn;
	/**
	 * -1 marks a count that has not been loaded yet; showCommentCount checks allCount to decide
	 * between drawing the labels and requesting the counts.
	 */
	private int allCount = -1;
	private int goodCount = -1;
	private int midlleCount = -1;
	private int nagetiveCount = -1;

	/**
	 * Draws the labels only once allCount is loaded; before that it starts the four count requests
	 * and leaves the zero labels set by inflaterComment.
	 */
	private void showCommentCount() {
		if (allCount != -1) {
			allEvalute.setText("全部（" + allCount + "）");
			goodEvalute.setText("好评（" + goodCount + "）");
			midlleEvalute.setText("中评（" + midlleCount + "）");
			negativeEvalute.setText("差评（" + nagetiveCount + "）");
		} else {
			loadCommentCount();
		}

	}

	/** 依次请求全部、好评、中评、差评的数量 */
	private void loadCommentCount() {
		String[] urls = new String[4];
		JSONObject[] jos = new JSONObject[4];
		for (int i = 0; i < 4; i++) {
			JSONObject jo = new JSONObject();
			try {
				JSONObject oneUser = new JSONObject();
				oneUser.put("receiveUser", mCraftsman.getOneUser());
				jo.put("oneUser", oneUser);
				JSONObject pagination = new JSONObject();
				pagination.put("offset", 0);
				pagination.put("limit", -1);
				jo.put("pagination", pagination);

				jo.put("modelType", "pingJia");
				if (app().getSessionToken() != null) {
					jo.put("sessionID", app().getSessionToken().getSessionID());
				}
				jo.put("resultMode", "count");

				urls[i] = URL_SEARCH;

				switch (i % 4) {
				case 0:
					break;
				case 1:
					jo.put("where", "one.stars>=8");
					break;
				case 2:
					jo.put("where", "one.stars<8 and one.stars>=4");
					break;
				case 3:
					jo.put("where", "one.stars<4");
					break;

				default:
					break;
				}
				jos[i] = jo;
				L.i("EvaluationManagementActivity", logSafe(jo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startRequestList(urls, jos, false, REQUEST_PINGJIA_ALL_COUNT);
	}

	/**评价刷新数据方法*/
	private void loadComment() {
		L.i("EvaluationManagementActivity", "开始获取评价:>>>>");
		JSONObject jo = new JSONObject();
		try {
			jo.put("resultMode", "full");
			JSONObject oneUser = new JSONObject();
			oneUser.put("receiveUser", mCraftsman.getOneUser());
			jo.put("oneUser", oneUser);
			JSONObject pagination = new JSONObject();
			pagination.put("offset", 0);
			pagination.put("limit", 10);
			jo.put("pagination", pagination);

			jo.put("modelType", "pingJia");
			if (app().getSessionToken() != null) {
				jo.put("sessionID", app().getSessionToken().getSessionID());
			}

			switch (evaCheck) {
			case R.id.evaluateAll_RBtn:
				break;

			case R.id.evaluateGood_RBtn:
				jo.put("where", "one.stars>=8");
				break;

			case R.id.evaluateMiddle_RBtn:
				jo.put("where", "one.stars<8 and one.stars>=4");
				break;

			case R.id.evaluateNegative_RBtn:
				jo.put("where", "one.stars<4");
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.i("EvaluationManagementActivity", "x`获取评价:" + logSafe(jo));
		startRequest(URL_SEARCH, jo, true, REQUEST_PINGJIA_TYPE);
	}

	/**
	 * Replaces the list contents with the uuids of the newly parsed reviews, skipping entries that
	 * fail to parse, and hands the list to the adapter. evaluationMap is never cleared, so reviews
	 * from earlier filters stay in it, and a review with the same uuid overwrites the earlier
	 * entry.
	 */
	private void loadCommentEnd(JSONObject json) {
		if (evaList == null) {
			evaList = new ArrayList<String>();
		}

		try {
			JSONArray jsonArray = json.getJSONArray("data");
			evaList.clear();

			for (int i = 0; i < jsonArray.length(); i++) {
				Evaluation eva = Evaluation.parseJSONObject(jsonArray.getJSONObject(i));
				if (eva != null) {
					evaList.add(addEvaluat(eva));
				}
			}
			L.i("CraftsDetailActivity", "00" + evaList.size());
			evaAdapter.setData(evaList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the review under its uuid and returns that uuid; a review without a uuid is not
	 * stored and null is returned.
	 */
	private String addEvaluat(Evaluation eva) {
		if (eva != null && eva.getUuid() != null) {
			evaluationMap.put(eva.getUuid(), eva);
			return eva.getUuid();
		} else {
			return null;
		}
	}

	/**
	 * A new view is built on every visit to the tab. The saved filter is checked before the
	 * listener is attached, so restoring it does not trigger a second loadComment. The labels
	 * start at zero until showCommentCount fills them. Changing the filter stores the new id and
	 * reloads the list, and the final read keeps evaCheck in step with the group.
	 */
	@SuppressLint("InflateParams")
	private View inflaterComment() {
		View v = getLayoutInflater().inflate(R.layout.layout_comment_details_item, null);

		RadioGroup mGroup = (RadioGroup) v.findViewById(R.id.evaluateType_RGroup);
		mGroup.check(evaCheck);
		allEvalute = (RadioButton) v.findViewById(R.id.evaluateAll_RBtn);
		goodEvalute = (RadioButton) v.findViewById(R.id.evaluateGood_RBtn);
		midlleEvalute = (RadioButton) v.findViewById(R.id.evaluateMiddle_RBtn);
		negativeEvalute = (RadioButton) v.findViewById(R.id.evaluateNegative_RBtn);
		allEvalute.setText("全部（0）");
		goodEvalute.setText("好评（0）");
		midlleEvalute.setText("中评（0）");
		negativeEvalute.setText("差评（0）");

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				evaCheck = checkedId;
				loadComment();
			}
		});

		ListView mListView = (ListView) v.findViewById(R.id.evaluateManagement_lv);

		mListView.setAdapter(evaAdapter);

		evaCheck = mGroup.getCheckedRadioButtonId();

		return v;
	}

	/**
	 * The popup is built once and reused, so the chosen mode and typed amount persist between
	 * openings. Its own fields hold the working choice: type is the label, price is the raw price
	 * value, and number is the parsed amount. Confirm copies these into the activity's fields.
	 */
	private void showModePopup() {
		if (modPopup == null) {
			modPopup = new BottomPopupWindow(bottomBtn, R.layout.layout_select_craft_mod_popupwindow) {
				TextView priceDay;
				TextView priceArea;
				TextView priceTime;
				TextView dimiss;
				private View confirm;
				private EditText areaEdit;
				RadioGroup mGroup;
				TextView priceTotal;
				TextView needDay;

				@Override
				protected void onCreate() {
					dimiss = (TextView) findViewById(R.id.popup_dismiss);
					mGroup = (RadioGroup) findViewById(R.id.mode_btn_group);
					mGroup.setOnCheckedChangeListener(selectChange);

					areaEdit = (EditText) findViewById(R.id.area_number_edit);
					priceDay = (TextView) findViewById(R.id.price_number);
					priceTime = (TextView) findViewById(R.id.price_number_2);
					priceArea = (TextView) findViewById(R.id.price_number_3);

					needDay = (TextView) findViewById(R.id.need_day);

					confirm = findViewById(R.id.selcet_confirm);
					// Returning true consumes every touch on this panel, so touches on it never
					// turn into clicks.
					findViewById(R.id.main_popup_view).setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
 						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					priceTotal = (TextView) findViewById(R.id.price_total);

					//价格为-1的用工方式不可选，隐藏对应选项
					if (mCraftsman.getPricePerDay() == -1) {
						findViewById(R.id.mode_btn_1).setVisibility(View.GONE);
						findViewById(R.id.layout_btn_1).setVisibility(View.GONE);
					} else {
						priceDay.setText(LuBanFormatTools.formatNumber(mCraftsman.getPricePerDay() / 100f) + "");
					}

					if (mCraftsman.getPricePerTime() == -1) {
						findViewById(R.id.mode_btn_2).setVisibility(View.GONE);
						findViewById(R.id.layout_btn_2).setVisibility(View.GONE);
					} else {
						priceTime.setText(LuBanFormatTools.formatNumber(mCraftsman.getPricePerTime() / 100f) + "");
					}

					if (mCraftsman.getPricePerArea() == -1) {
						findViewById(R.id.mode_btn_3).setVisibility(View.GONE);
						findViewById(R.id.layout_btn_3).setVisibility(View.GONE);
					} else {
						priceArea.setText(LuBanFormatTools.formatNumber(mCraftsman.getPricePerArea() / 100f) + "");
					}

					areaEdit.addTextChangedListener(watcher);
					confirm.setOnClickListener(modeClick);
					dimiss.setTypeface(tf);
					dimiss.setOnClickListener(modeClick);
					getContentView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					this.setOutsideTouchable(true);
					this.setFocusable(true);
				}

				String type;
				int price;
				int number;

				private View.OnClickListener modeClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.popup_dismiss:
							dismiss();
							break;
						case R.id.selcet_confirm:
							selectModeText.setText(type);
							selectYongGong = type;
							inputWorkNumber = number;
							dismiss();
							break;

						default:
							break;
						}
					}
				};

				// Each mode sets the label from the displayed price plus a unit and takes its raw
				// price. Clearing the input also fires the watcher, which resets number to 0.
				// Per-day mode also hides the input and the total, so it always confirms with
				// number 0.
				private RadioGroup.OnCheckedChangeListener selectChange = new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.mode_btn_1:
							type = priceDay.getText().toString() + "元/天";
							areaEdit.setHint("请输入施工天数");
							areaEdit.setText("");
							areaEdit.setVisibility(View.GONE);
							price = mCraftsman.getPricePerDay();
							findViewById(R.id.price_layout).setVisibility(View.GONE);
							break;
						case R.id.mode_btn_2:
							type = priceTime.getText().toString() + "元/次";
							areaEdit.setHint("请输入施工次数");
							areaEdit.setText("");
							areaEdit.setVisibility(View.VISIBLE);
							price = mCraftsman.getPricePerTime();
							findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
							break;
						case R.id.mode_btn_3:
							type = priceArea.getText().toString() + "元/平米";
							areaEdit.setHint("请输入施工地大小");
							areaEdit.setText("");
							areaEdit.setVisibility(View.VISIBLE);
							price = mCraftsman.getPricePerArea();
							findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				};

				// Total = price × amount / 100. For example, a raw price of 3000 and input 12 give
				// 36000 / 100f = 360, shown with the yuan unit. Empty or non-numeric input shows 0
				// and sets number to 0.
				private TextWatcher watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							int value = Integer.parseInt(s.toString());
							priceTotal.setText(LuBanFormatTools.formatNumber((price * value )/ 100f) + "元");
							needDay.setText(s);
							number = value;
						} catch (NumberFormatException e) {
							priceTotal.setText("0元");
							needDay.setText("0");
							number = 0;
						}
					}
				};
			};

		}
		modPopup.show();
	}

	/**
	 * Both popups are anchored to the bottom button and created on first use.
	 */
	BottomPopupWindow datePopup;
	BottomPopupWindow modPopup;

	/**
	 * The calendar is built once. Each busy date from getMangLuRiQi is parsed as ISO time and
	 * marked, and unparsable strings are skipped; notifiDateChange is called after all marks are
	 * added. Confirm stores the checked days and labels the selection with the first returned day
	 * plus "start", or shows "not selected" when nothing is checked.
	 */
	private void showDatePopup() {
		if (datePopup == null) {
			datePopup = new BottomPopupWindow(bottomBtn, R.layout.layout_select_craft_date_popupwindow) {
				private TextView dimiss;
				private View confirm;
				private LuBanCalendar calandarView;
				private TextView dayNumber;

				@Override
				protected void onCreate() {
					dimiss = (TextView) findViewById(R.id.popup_dismiss);
					dimiss.setTypeface(tf);
					confirm = findViewById(R.id.selcet_confirm);
					calandarView = (LuBanCalendar) findViewById(R.id.calendar_view);
					dayNumber = (TextView) findViewById(R.id.need_day);

					calandarView.setmOnDateCheckedChangeListener(new LuBanCalendar.OnDateCheckedChangeListener() {

						@Override
						public void OnCheckedChangeListener(int number) {
							dayNumber.setText(number + "天");
						}
					});
					if (mCraftsman.getMangLuRiQi() != null) {
						for (String m : mCraftsman.getMangLuRiQi()) {
							Date d = DateTools.parseISOStringTime(m);
							if (d != null) {
								calandarView.addManLuDay(d);
							}
						}
					}

					calandarView.notifiDateChange();
					confirm.setOnClickListener(popClick);

					dimiss.setOnClickListener(popClick);

					getContentView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					super.onCreate();
				}

				private View.OnClickListener popClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.popup_dismiss:
							dismiss();
							break;
						case R.id.selcet_confirm:
							selectDates = calandarView.getCheckDaies();
							if (selectDates != null && selectDates.length > 0) {
								selectDateText.setText(DateTools.getTimeToDay(selectDates[0]) + "开始");
							} else {
								selectDateText.setText("未选择");
							}
							dismiss();
							break;

						default:
							break;
						}
					}
				};

			};
		}
		datePopup.show();
	}

	/**
	 * Created on the first blocked attempt and reused on later taps.
	 */
	private Toast craftsNot;

	/**
	 * Checks run in order. A logged-in craftsman user is blocked first, and the button is disabled
	 * for the rest of this screen. Next, both a mode and at least one date are required. The
	 * choices are then added to the launching intent, which also overwrites its "craftsman" extra
	 * with the current object. With no current user, that intent is stored on the application with
	 * the "confirmOrder" action and MainActivity is started. Otherwise OrderOrderConfirm is
	 * started.
	 */
	@SuppressLint("ShowToast")
	private void confirmOrder() {
		//如果当前用户是工匠，优先提示不能约请
		if (app.getCurrentUser() != null && app.getCurrentUser().isCraftsman()) {
			if (craftsNot == null) {
				craftsNot = Toast.makeText(getApplicationContext(), "工匠不能下单哦", Toast.LENGTH_SHORT);
			}
			craftsNot.show();
			bottomBtn.setBackgroundColor(Color.parseColor("#80888888"));
			bottomBtn.setClickable(false);
			((TextView) bottomBtn).setText("工匠不能约请");
		} else if (selectYongGong == null || selectYongGong.length() <= 0 || selectDates == null || selectDates.length <= 0) {
			Toast.makeText(getApplicationContext(), "请选择用工方式和用工日期", Toast.LENGTH_SHORT).show();
		} else {
			Bundle mBundle = new Bundle();
			mBundle.putString("yongGongFangShi", selectYongGong);
			mBundle.putSerializable("craftsman", mCraftsman);
			mBundle.putStringArray("dates", selectDates);
			mBundle.putInt("number", inputWorkNumber);
			intent.putExtras(mBundle);
			if (app.getCurrentUser() == null) {
				intent.setClass(this, MainActivity.class);
				app.data = intent;
				app.goMainActivityAction = "confirmOrder";
				startActivity(intent);
			} else {
				intent.setClass(this, OrderOrderConfirm.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Handles every plain click in the activity. The photo viewer is created on the first tap with
	 * the single header photo and reused afterwards.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		ProductorDialog mImagePopup;

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_icon:
				finish();
				break;
			case R.id.crafts_collect_layout:
				collect();
				break;
			case R.id.craftman_icon:
				if (mCraftsman != null) {
					if (mImagePopup == null) {
						mImagePopup = new ProductorDialog(CraftsDetailActivity.this, new String[] { mCraftsman.getGongJiangPhoto() });
						mImagePopup.setRadioGroup(false);
					}
					mImagePopup.show();
				}
				break;
			case R.id.craft_select_mode:
				showModePopup();
				break;
			case R.id.craft_select_date:
				showDatePopup();
				break;
			case R.id.craft_activity_bottom_btn:
				confirmOrder();
				break;

			default:
				break;
			}
		}
	};

	/**收藏按钮点击*/
	private void collect() {
		if (app().getCurrentUser() != null && app().getCurrentUser().getCraftsmanInformation() != null
				&& app().getCurrentUser().getCraftsmanInformation().equals(mCraftsman)) {

			NormalTools.toastHint(getApplicationContext(), "工匠不能收藏自己哦");
		} else {
			colloctIcon.setChecked(!colloctIcon.isChecked());
		}
	}

	/**
	 * The favorite state last loaded or persisted; execCollect acts only when the checkbox differs
	 * from it.
	 */
	boolean isColl;

	/**
	 * 执行收藏操作，联网在线登录的直接上传数据，未登录的缓存到数据库方便下次直接登录
	 */

	private void execCollect() {
		if (mCraftsman != null && isColl != colloctIcon.isChecked()) {
			if (app().getSessionToken() == null) {//未登录状态
				L.d("开始执行离线未绑定式收藏处理");
				if (colloctIcon.isChecked()) {
					CacheCollect.collectCraftsman(mCraftsman, 1);
				} else {
					CacheCollect.deleteCollectCache(mCraftsman.getUuid());
				}
			} else {//login online status
				L.d("开始执行绑定式收藏处理");
				if (colloctIcon.isChecked()) {
					addCollect();
				} else {
					cancelCollect();
				}
			}
			isColl = colloctIcon.isChecked();
		}
	}

	/**
	 * A non-empty data array means a favorite already exists on the server. Its uuid is read from
	 * the first element's "m" object, and the craftsman is cached locally. An empty array leaves
	 * the box unchecked and isColl false.
	 */
	private void loadCollectEnd(JSONObject jo) {
		try {
			JSONArray ja = jo.getJSONArray("data");
			if (ja.length() > 0) {
				isColl = true;
				colloctIcon.setChecked(true);
				mCraftsman.setShouCangUuid(ja.getJSONObject(0).getJSONObject("m").getString("uuid"));
				CacheCollect.collectCraftsman(mCraftsman, TAG_LOCATION_ADD);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pending favorite changes are written before the activity stops. This runs on every stop,
	 * including when the order screen is opened.
	 */
	@Override
	protected void onStop() {
		execCollect();
		super.onStop();
	}

	/**
	 * Only swaps the icon glyph and color to match the checked state; persistence happens in
	 * execCollect.
	 */
	CompoundButton.OnCheckedChangeListener collectChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				colloctIcon.setText(getResources().getText(R.string.icon_collect));
				colloctIcon.setTextColor(getResources().getColor(R.color.Click_box));
			}else{
				colloctIcon.setText(getResources().getText(R.string.collect_icon));
				colloctIcon.setTextColor(getResources().getColor(R.color.title_text_white_color));
			}
		}
	};
	/**
	 * Each tab calls its show method, which clears and rebuilds the shared content layout; the
	 * null guard covers events that fire before the craftsman is set.
	 */
	private RadioGroup.OnCheckedChangeListener change = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mCraftsman != null) {
				switch (checkedId) {
				case R.id.detail_btn_1:
					showDetail();
					break;

				case R.id.detail_btn_2:
					showProject();
					break;
				case R.id.detail_btn_3:
					showComment();
					break;
				case R.id.detail_btn_4:
					showCraftService();
					break;
				default:
					break;
				}
			}
		}
	};

}
