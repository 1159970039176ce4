/*
 * Android screen that confirms an order with one craftsman before payment. It reads the craftsman,
 * a price-with-unit string, the chosen dates and a quantity from the launching intent, fills the
 * views, and requests an address list (tag 1) to preset the work address. The date and work-mode
 * bottom popups write back into the shared fields selectDates, workNumber, yongGangFangShi and
 * currentFangShi, then recompute the total. The total field's watcher derives the commission and
 * the grand total from it. Submitting builds the order JSON and sends it (tag 0); the reply is
 * routed by tag in requestSuccess and, on success, handed to OrderGoPay through app().data.
 */
package cn.gj580.luban.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.userspace.AddressManagerActivity;
import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.LuBanFormatTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.BottomPopupWindow;
import cn.gj580.luban.ui.LuBanCalendar;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOrderConfirm extends BaseActivity {

	EditText custom;
	TextView tel;
	/**
	 * Icon typeface loaded in findView; the mode popup reuses it for its dismiss glyph.
	 */
	Typeface tf;
	private TextView back;
	private TextView address;
	private TextView distense;
	private TextView toLife;
	private TextView toNext;
	private TextView workName;
	private TextView workPrice;
	private TextView workType;
	private TextView workerAddress;
	private TextView workerDistance;
	private RatingBar workerRating;
	private TextView detialAddress;
	private TextView oderNumber;

	private RelativeLayout selectTime;
	private Craftsman mCraftsman;
	Intent intent;
	/**
	 * Dates from the intent, replaced whenever the date popup is confirmed; its length is the day
	 * count and the multiplier for per-day totals.
	 */
	private String[] selectDates;

	private TextView data;
	private TextView dayNumber;
	private TextView total;
	private TextView commission;
	private TextView price;
	private TextView workMode;
	private TextView textTotalPrice;
	private TextView priceDanWei;

	private Button btnSubmi;

	/**
	 * Price-and-unit text such as "150.00元/次", from the intent at first and later from the
	 * craftsman's price string for the mode picked in the popup; initPrice splits it into number
	 * and unit.
	 */
	private String currentFangShi;
	/**
	 * Mode code: 1 per day, 2 per visit, 3 per area. initYongGongMode sets it from the unit label
	 * and the mode popup sets it directly; it picks the multiplier in initTotal and the quantity
	 * branch and dropdown value in the order JSON.
	 */
	private int yongGangFangShi = 1; // 用工方式
	private TextView orderAdress;

	private View confirmFangShi;
	/**
	 * Visit count or area for modes 2 and 3; defaults to 0 when the intent has no "number" extra
	 * and is replaced when the mode popup is confirmed.
	 */
	private int workNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oder_confirm);
		intent = getIntent();
		mCraftsman = (Craftsman) intent.getSerializableExtra("craftsman");
		currentFangShi = intent.getStringExtra("yongGongFangShi");
		selectDates = intent.getStringArrayExtra("dates");
		workNumber = intent.getIntExtra("number", 0);
		// initView must run before initData: the total watcher has to be attached before initData
		// sets the total, or the commission and grand total would stay empty.
		findView();
		initView();
		// Asynchronous; the reply arrives in requestSuccess under tag 1.
		loadAddress();
		initData();
	}

	/**
	 * Both distense and detialAddress are looked up with the same id, so the two fields refer to
	 * one view.
	 */
	@SuppressLint("CutPasteId")
	private void findView() {
		tf = NormalTools.getIconTypeface(getApplicationContext());
		back = (TextView) findViewById(R.id.order_evaluate_back);
		back.setTypeface(tf);
		custom = (EditText) findViewById(R.id.activity_go_pay_customer);
		tel = (TextView) findViewById(R.id.activity_oder_tel);
		address = (TextView) findViewById(R.id.activity_go_pay_address);
		address.setTypeface(tf);
		distense = (TextView) findViewById(R.id.activity_go_pay_lubiao_distense_address);
		distense.setTypeface(tf);
		toLife = (TextView) findViewById(R.id.activity_go_lift);
		toLife.setTypeface(tf);
		toNext = (TextView) findViewById(R.id.activity_go_lift_two);
		toNext.setTypeface(tf);

		selectTime = (RelativeLayout) findViewById(R.id.order_confirm_relative);
		confirmFangShi = findViewById(R.id.confirm_yong_gong_fangshi);

		TextView nagetive = (TextView) findViewById(R.id.activity_order_evaluate_back);
		nagetive.setTypeface(tf);
		nagetive.setText("确认订单");

		orderAdress = (TextView) findViewById(R.id.activity_detal_address);
		
		workName = (TextView) findViewById(R.id.list_order_worker_name);
		workPrice = (TextView) findViewById(R.id.list_order_data_price);
		workMode = (TextView) findViewById(R.id.yong_gong_mode);
		workType = (TextView) findViewById(R.id.list_order_work_type);
		workerAddress = (TextView) findViewById(R.id.list_oder_work_data);
		workerDistance = (TextView) findViewById(R.id.activity_go_pay_distance);
		workerRating = (RatingBar) findViewById(R.id.order_information_stating);
		detialAddress = (TextView) findViewById(R.id.activity_go_pay_lubiao_distense_address);
		detialAddress.setTypeface(tf);
		oderNumber = (TextView) findViewById(R.id.confirm_comple_number);

		data = (TextView) findViewById(R.id.activity_oder_confirm_data);

		dayNumber = (TextView) findViewById(R.id.activity_oder_confirm_day_number);
		total = (TextView) findViewById(R.id.activity_oder_confirm_total_price);
		commission = (TextView) findViewById(R.id.activity_oder_confirm_commission);
		price = (TextView) findViewById(R.id.activity_oder_confirm_price);
		priceDanWei = (TextView) findViewById(R.id.yong_gong_ja_ge_dan_wei);
		textTotalPrice = (TextView) findViewById(R.id.activity_oder_confirm_total_add_commission);
		btnSubmi = (Button) findViewById(R.id.oreder_activity_comment_button);
	}

	public void initView() {
		btnSubmi.setText("提交订单");
		btnSubmi.setOnClickListener(listener);
		back.setOnClickListener(listener);
		selectTime.setOnClickListener(listener);
		confirmFangShi.setOnClickListener(listener);
		// Keeps the commission and grand total in step with every write to total, including the
		// ones made by initTotal.
		total.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Expects the numeric text written by initTotal. The commission is one twentieth
				// of the total; for a total of 600, c is 30 and the label reads "总价630元".
				float n = Float.parseFloat(s.toString());
				float c = n / 20f;
				commission.setText(LuBanFormatTools.formatNumber(c));
				textTotalPrice.setText("总价" + LuBanFormatTools.formatNumber(n + c) + "元");
			}
		});
		orderAdress.setOnClickListener(listener);
	}

	/**
	 * Sends nothing when createSearchJson returned null. Tag 1 sends the reply to execAddressJson.
	 */
	private void loadAddress() {
		JSONObject jo = createSearchJson();
		if (jo != null) {
			startRequest(Config.SEARCH_ORDER, jo, false, 1);
		}
	}

	/**
	 * Takes only the first entry of "data". A missing key or an empty array throws JSONException,
	 * which is printed, and mAddress and the label keep their earlier values.
	 */
	private void execAddressJson(JSONObject result) {
		try {
			mAddress = Address.parseJSONObject(result.getJSONArray("data").getJSONObject(0));
			if (mAddress != null)
				orderAdress.setText(mAddress.getCity() + mAddress.getZone() + mAddress.getAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Searches address records owned by the session user, filtered by the dropdown flag
	 * diZhiXuanZhong = 1. Any exception while building, such as a missing session, yields null,
	 * and loadAddress then skips the request.
	 */
	private JSONObject createSearchJson() {
		JSONObject jso = new JSONObject();
		try {
			jso.put("modelType", "address");
			jso.put("sessionID", app().getSessionToken().getSessionID());
			jso.put("resultMode", "full");
			JSONObject oneUser = new JSONObject();
			oneUser.put("_owner", app().getSessionToken().getUserID());
			jso.put("oneUser", oneUser);
			JSONObject dropdown = new JSONObject();
			dropdown.put("diZhiXuanZhong", 1);
			jso.put("dropdown", dropdown);
		} catch (Exception e) {
			jso = null;
		}
		return jso;
	}

	private void initData() {
		// A real name that is null, empty or the literal text "null" counts as absent: the field
		// stays editable with a hint. Otherwise the known name is shown and the field is locked.
		if (app().getCurrentUser().getUserInformation().getRealName() == null
				|| app().getCurrentUser().getUserInformation().getRealName().equals("")
				|| app().getCurrentUser().getUserInformation().getRealName().equals("null")) {
			custom.setHint("请输入真实姓名");
			custom.setFocusable(true);
		} else {
			custom.setFocusable(false);
			custom.setText(app().getCurrentUser().getUserInformation().getRealName());
		}
		tel.setText(app().getCurrentUser().getUserInformation().getPhoneNumber());
		orderAdress.setText("请选择用工地址");
		workName.setText(mCraftsman.getContact());
		workPrice.setText(mCraftsman.getPricePerDayStr());
		workType.setText("工龄：" + mCraftsman.getWorkYears() + "年");
		workerAddress.setText(mCraftsman.getAddress());
		workerDistance.setText(mCraftsman.getDistanceStr());
		workerRating.setRating(mCraftsman.getStars());
		oderNumber.setText("完成" + mCraftsman.getOrdersFinished() + "单");

		dayNumber.setText("" + selectDates.length);
		// Needs at least one date from the intent, because it reads the first element.
		data.setText(DateTools.getTimeToMonthAndRi(selectDates[0]));
		// Runs last so the total, and through its watcher the commission, are computed from the
		// fields set above.
		initPrice();
	}

	/**
	 * Checks the unit label in a fixed order, "天", then "次", then "平米"; for example "元/次" gives
	 * mode 2. A label matching none of them leaves the current mode as it is.
	 */
	private void initYongGongMode() {
		if (priceDanWei.getText().toString().contains("天")) {
			workMode.setText("按工时");
			yongGangFangShi = 1;
		} else if (priceDanWei.getText().toString().contains("次")) {
			workMode.setText("按工次");
			yongGangFangShi = 2;
		} else if (priceDanWei.getText().toString().contains("平米")) {
			workMode.setText("按工量");
			yongGangFangShi = 3;
		}
	}

	private void initPrice() {
		// Takes the first number with exactly two decimals. For "150.00元/次", pric is "150.00" and
		// the unit label becomes "元/次". A string such as "150元/次" does not match, and price, unit
		// and total are left untouched.
		String regex = "\\d+\\.\\d{2}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(currentFangShi);
		if (m.find()) {
			String pric = m.group();
			price.setText(pric);
			priceDanWei.setText(currentFangShi.replace(pric, ""));
			initYongGongMode();
			float pri = Float.parseFloat(pric);
			initTotal(pri);
		}
	}

	private void initTotal(float pri) {
		// Modes 2 and 3 multiply by workNumber, and the per-day default multiplies by the number
		// of dates; e.g. 3 dates at 200.00 give 600. Writing total fires its watcher.
		switch (yongGangFangShi) {
		case 2:// 按工次;
			total.setText(LuBanFormatTools.formatNumber(workNumber * pri) + "");
			break;
		case 3:// 按工量;
			total.setText(LuBanFormatTools.formatNumber(workNumber * pri) + "");
			break;
		default:// 按工时
			total.setText(LuBanFormatTools.formatNumber(selectDates.length * pri) + "");
			break;
		}

	}

	private void updateRealName() {
		// Sends only when the name field is non-empty. Tag 2 makes requestSuccess copy the name
		// into the cached user information once the server accepts it.
		if (!TextUtils.isEmpty(custom.getText())) {
			JSONObject json = new JSONObject();
			try {
				json.put("uuid", app().getSessionToken().getUserID());
				json.put("sessionID", app().getSessionToken().getSessionID());
				JSONObject realName = new JSONObject();
				realName.put("RealName", custom.getText());
				json.put("stringAttributes", realName);
				L.i("updateRealName", "" + realName.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startRequest(Config.UPDATE_INFORMATION, json, false, 2);
		}
	}
	
	private void turnToAddressActivity() {
		// Reuses the incoming intent, so its craftsman, dates and other extras travel along with
		// action 1002.
		intent.setClass(this, AddressManagerActivity.class);
		intent.putExtra("action", 1002);
		startActivityForResult(intent, 1002);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying code 1002 for request 1002 replaces mAddress, which is the
		// address uuid used in the order JSON.
		if (requestCode == 1002 && resultCode == 1002) {
			mAddress = (Address) data.getSerializableExtra("address");
			if (mAddress != null)
				orderAdress.setText(mAddress.getCity() + mAddress.getZone() + mAddress.getAddress());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_confirm_relative:
				showDatePopup();
				break;

			case R.id.confirm_yong_gong_fangshi:
				showModePopup();
				break;
			case R.id.oreder_activity_comment_button:
				// Both calls run on every submit; updateRealName still sends even when the order
				// JSON was rejected, as long as the name field is filled.
				createAndSendOrder();
				updateRealName();
				break;
			case R.id.activity_detal_address:
				turnToAddressActivity();
				break;
			case R.id.order_evaluate_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Filled by the address search reply or by the address picker. If it is still null at submit,
	 * getUuid throws, the catch in createOrderJson shows "请确认订单信息", and no order is sent.
	 */
	private Address mAddress;

	/**
	 * 建立订单，提交订单至服务器
	 */
	private void createAndSendOrder() {
		JSONObject createOrderJson = createOrderJson();
		if (createOrderJson != null) {
			L.i(getClass().getSimpleName(), String.valueOf(createOrderJson.optJSONObject("one")));
			// Tag 0 routes the reply to the order branch of requestSuccess.
			startRequest(Config.EVALUATE, createOrderJson(), true, 0);
		}
	}

	private JSONObject createOrderJson() {
		JSONObject jso;
		if (TextUtils.isEmpty(custom.getText())) {
			NormalTools.toastHint(getApplicationContext(), "请填写真实姓名");
			return null;
		} else {
			jso = new JSONObject();
			try {
				// Recomputes the mode from the unit label, so the quantity branch and the dropdown
				// value below match what the screen shows.
				initYongGongMode();
				jso.put("modelType", "order");
				JSONObject one = new JSONObject();
				// Both amounts are parsed back from the displayed text; a non-numeric value throws
				// here and lands in the generic catch.
				float amount = Float.parseFloat(total.getText().toString());
				float yongJin = Float.parseFloat(commission.getText() + "");
				one.put("amount", amount);
				switch (yongGangFangShi) {
				case 2:
				case 3:
					// 按工量;按工次
					if (workNumber > 0) {
						one.put("area", workNumber);
					} else {
						NormalTools.toastHint(getApplicationContext(), "请输入工次或工量");
						return null;
					}
					break;
				default:
					// 按工时;
					if (selectDates.length > 0) {
						one.put("days", selectDates.length);
					} else {
						NormalTools.toastHint(getApplicationContext(), "请选择用日期");
						return null;
					}
					break;
				}
				one.put("yongJin", LuBanFormatTools.fromatFloatPriceInt(yongJin));
				// netAmount excludes the commission and amount includes it: with total 600 and
				// commission 30, netAmount comes from 600 and amount from 630. This replaces the
				// raw amount stored above.
				one.put("netAmount", LuBanFormatTools.fromatFloatPriceInt(amount));
				one.put("amount", LuBanFormatTools.fromatFloatPriceInt(amount + yongJin));
				one.put("realPayAmount", 0);
				one.put("realName", custom.getText().toString());
				one.put("dianHua", tel.getText().toString());
				one.put("diZhi", orderAdress.getText().toString());
				jso.put("one", one);

				JSONObject oneModel = new JSONObject();
				oneModel.put("gongJiang", mCraftsman.getUuid());
				oneModel.put("address", mAddress.getUuid());
				JSONObject oneUser = new JSONObject();
				oneUser.put("sendUser", app().getCurrentUser().getUserUuid());
				oneUser.put("receiveUser", mCraftsman.getOwnnerUserId());
				jso.put("oneModel", oneModel);
				jso.put("oneUser", oneUser);

				// The dates are sent in every mode, not only per-day mode.
				JSONArray riqi = new JSONArray();
				for (String r : selectDates) {
					riqi.put(r);
				}

				JSONObject riqiObj = new JSONObject();
				riqiObj.put("yongGongRiQi", riqi);
				jso.put("array", riqiObj);

				JSONObject dropdown = new JSONObject();
				dropdown.put("orderStatus", 2);
				dropdown.put("yongGongFangShi", yongGangFangShi);
				jso.put("dropdown", dropdown);
				jso.put("sessionID", app().getSessionToken().getSessionID());

			} catch (Exception e) {
				e.printStackTrace();
				NormalTools.toastHint(getApplicationContext(), "请确认订单信息");
				jso = null;
			}

		}
		return jso;
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		switch (tag) {
		case 0:
			try {
				// The created order gets the local craftsman and address attached and is stored in
				// app().data for OrderGoPay. This screen finishes so that going back skips it.
				OrderInformation order = OrderInformation.parseJSONObject(result.getJSONObject("data"));
				if (order == null) {
					Toast.makeText(getApplicationContext(), "下单失败", Toast.LENGTH_SHORT).show();
				} else {
					order.setCraftsman(mCraftsman);
					order.setAddress(mAddress);
					app().data = order;
					intent.setClass(OrderOrderConfirm.this, OrderGoPay.class);
					intent.putExtra("sureChange", 2);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "下单失败", Toast.LENGTH_SHORT).show();
			}

			break;
		case 1:
			execAddressJson(result);
			break;
		case 2:
			// The cached user gets the name just sent, so the next order screen shows it and locks
			// the field.
			app().getCurrentUser().getUserInformation().setRealName(custom.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Built on first use and kept, so later clicks reuse the same popup instance.
	 */
	BottomPopupWindow datePopup;

	private void showDatePopup() {
		if (datePopup == null) {
			datePopup = new BottomPopupWindow(selectTime, R.layout.layout_select_craft_date_popupwindow) {
				private TextView dimiss;
				private View confirm;
				private LuBanCalendar calandarView;
				private TextView needDay;

				private View.OnClickListener popClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.popup_dismiss:
							dismiss();
							break;
						case R.id.selcet_confirm:
							// Confirm replaces the shared dates with the calendar's checked days.
							// A null or empty selection shows "未选择" and 0 days, and initPrice then
							// recomputes the total.
							String[] daies = calandarView.getCheckDaies();
							selectDates = daies;
							if (selectDates != null && selectDates.length > 0) {
								data.setText(DateTools.getTimeToMonthAndRi(selectDates[0]));
								dayNumber.setText("" + selectDates.length);
							} else {
								data.setText("未选择");
								dayNumber.setText("0");
							}
							initPrice();
							dismiss();
							break;
						default:
							break;
						}
					}

				};

				@Override
				protected void onCreate() {
					dimiss = (TextView) findViewById(R.id.popup_dismiss);
					Typeface tf = NormalTools.getIconTypeface(OrderOrderConfirm.this.getApplicationContext());
					dimiss.setTypeface(tf);

					confirm = findViewById(R.id.selcet_confirm);
					calandarView = (LuBanCalendar) findViewById(R.id.calendar_view);
					needDay = (TextView) findViewById(R.id.need_day);
					// Keeps the "n天" label in step as days are checked or unchecked.
					calandarView.setmOnDateCheckedChangeListener(new LuBanCalendar.OnDateCheckedChangeListener() {
						@Override
						public void OnCheckedChangeListener(int number) {
							needDay.setText(number + "天");
						}
					});
					confirm.setOnClickListener(popClick);
					dimiss.setOnClickListener(popClick);
					getContentView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

					// Presets the calendar with the current dates and marks the craftsman's
					// getMangLuRiQi dates through addManLuDay. Strings that parse to null are
					// skipped, and notifiDateChange runs after all additions.
					for (String dayStr : selectDates) {
						Date date = DateTools.parseISOStringTime(dayStr);
						if (date != null) {
							calandarView.addCheckDay(date);
						}
					}
					if (mCraftsman.getMangLuRiQi() != null) {
						for (String m : mCraftsman.getMangLuRiQi()) {
							Date date = DateTools.parseISOStringTime(m);
							if (date != null) {
								calandarView.addManLuDay(date);
							}
						}
					}
					calandarView.notifiDateChange();
					super.onCreate();
				}
			};
		}
		datePopup.show();
	}

	/**
	 * Created lazily like datePopup and reused afterwards.
	 */
	BottomPopupWindow modPopup;

	private void showModePopup() {
		if (modPopup == null) {
			modPopup = new BottomPopupWindow(selectTime, R.layout.layout_select_craft_mod_popupwindow) {

				private View confirm;
				private RadioGroup mGroup;
				private TextView priceDay, priceTime, priceArea, priceTotal;
				private TextView needDay;
				private EditText areaEdit;
				// Popup-local draft values, which are copied to the activity only when confirm is
				// pressed.
				private int number;
				private int type;
				// Raw craftsman price for the selected mode; it is divided by 100 for display and
				// totals, e.g. 15000 becomes 150.
				private int price;
				TextView dimiss;

				private View.OnClickListener modeClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.popup_dismiss:
							dismiss();
							break;
						case R.id.selcet_confirm:
							// Adopts the draft mode, price and quantity, then sets the unit label
							// and currentFangShi to match the new mode before recomputing the
							// total; type 1 falls to the default per-day branch.
							initYongGongMode();
							yongGangFangShi = type;
							OrderOrderConfirm.this.price.setText(LuBanFormatTools.formatNumber(price / 100f));
							workNumber = number;
							switch (type) {
							case 2:
								priceDanWei.setText("元/次");
								currentFangShi = mCraftsman.getPricePerTimeStr();
								initTotal(price / 100f);
								break;
							case 3:
								priceDanWei.setText("元/平米");
								currentFangShi = mCraftsman.getPricePerAreaStr();
								initTotal(price / 100f);
								break;
							default:
								priceDanWei.setText("元/天");
								currentFangShi = mCraftsman.getPricePerDayStr();
								initTotal(price / 100f);
								break;
							}
							workPrice.setText(currentFangShi);
							dismiss();
							break;
						default:
							break;
						}
					}
				};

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
					// Consumes every touch on the main panel, so taps inside it never reach the
					// content view's dismiss click.
					findViewById(R.id.main_popup_view).setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					priceTotal = (TextView) findViewById(R.id.price_total);
					// A price of -1 means the craftsman does not offer that mode, so its radio
					// button and price row are hidden.
					if (mCraftsman.getPricePerDay() == -1) {
						findViewById(R.id.mode_btn_1).setVisibility(View.GONE);
						findViewById(R.id.layout_btn_1).setVisibility(View.GONE);
					} else {
						priceDay.setText(LuBanFormatTools.formatNumber(mCraftsman.getPricePerDay() / 100f));
					}
					if (mCraftsman.getPricePerTime() == -1) {
						findViewById(R.id.mode_btn_2).setVisibility(View.GONE);
						findViewById(R.id.layout_btn_2).setVisibility(View.GONE);
					} else {
						priceTime.setText(LuBanFormatTools.formatNumber(mCraftsman.getPricePerTime() / 100f));
					}
					if (mCraftsman.getPricePerArea() == -1) {
						findViewById(R.id.mode_btn_3).setVisibility(View.GONE);
						findViewById(R.id.layout_btn_3).setVisibility(View.GONE);
					} else {
						priceArea.setText(LuBanFormatTools.formatNumber(mCraftsman.getPricePerArea() / 100f));
					}
					confirm.setOnClickListener(modeClick);
					dimiss.setTypeface(tf);
					dimiss.setOnClickListener(modeClick);

					// Checking a button fires selectChange, which sets type and price and clears
					// areaEdit. It must run before the quantity is filled in below, or the cleared
					// field would lose it.
					switch (yongGangFangShi) {
					case 1:
						mGroup.check(R.id.mode_btn_1);
						break;
					case 2:
						mGroup.check(R.id.mode_btn_2);
						break;
					case 3:
						mGroup.check(R.id.mode_btn_3);
						break;
					}
					// The starting quantity is filled in before the watcher is attached, so it
					// does not trigger a recalculation; the popup starts from the same quantity.
					areaEdit.setText(workNumber + "");
					number = workNumber;
					areaEdit.addTextChangedListener(watcher);
					getContentView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					
					setOutsideTouchable(true);
					setFocusable(true);
				}

				// Recomputes the draft total as price × quantity / 100; e.g. price 15000 and
				// quantity 4 give 600. Non-integer or empty input shows "0元" and resets number to
				// 0. Because the watcher is attached by then, switching modes later clears the
				// field through this path.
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
							priceTotal.setText(LuBanFormatTools.formatNumber(price * value / 100f) + "元");
							needDay.setText(s);
							number = value;
						} catch (NumberFormatException e) {
							priceTotal.setText("0元");
							needDay.setText("0");
							number = 0;
						}
					}
				};

				// Per-day mode hides the quantity field and price row, since its total comes from
				// the dates; the per-visit and per-area modes show both and load that mode's
				// price.
				private RadioGroup.OnCheckedChangeListener selectChange = new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.mode_btn_1:// 按天
							type = 1;
							areaEdit.setHint("请输入施工天数");
							areaEdit.setText("");
							areaEdit.setVisibility(View.GONE);
							price = mCraftsman.getPricePerDay();
							findViewById(R.id.price_layout).setVisibility(View.GONE);
							break;
						case R.id.mode_btn_2:// 按次
							type = 2;
							areaEdit.setHint("请输入施工次数");
							areaEdit.setText("");
							areaEdit.setVisibility(View.VISIBLE);
							price = mCraftsman.getPricePerTime();
							findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
							break;
						case R.id.mode_btn_3:// 按面积
							type = 3;
							areaEdit.setHint("请输入施工地大小");
							areaEdit.setText("");
							areaEdit.setVisibility(View.VISIBLE);
							price = mCraftsman.getPricePerArea();
							findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
							break;
						}
					}
				};

			};
		}
		modPopup.show();
	}
}
