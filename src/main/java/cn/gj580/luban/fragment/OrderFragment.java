/*
 * Shows the signed-in user's orders in a pull-to-refresh list split into five tabs chosen by a
 * radio group: all, pending payment (pending completion for craftsmen), pending acceptance, to be
 * evaluated, and after-sale. Each tab keeps its own list of order UUIDs, while the order objects
 * live in the application-wide allOrderTable, so the adapter only ever receives UUID lists.
 * initData decides per tab whether to start a fresh query, fetch the next page of six, or re-show
 * what is already held. The five request methods post to the same search endpoint with
 * role-specific filters and feed results through addOrder, which also writes each order to the
 * local order cache. A failed request makes onRequsetFail rebuild the checked tab from that cache
 * instead, and push notifications move an order to the front of every loaded list.
 */
package cn.gj580.luban.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.order.OrderGoPay;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.db.CacheOrder;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.FlushListView;
import cn.gj580.luban.ui.LuBanProgressPopup;
import cn.gj580.luban.ui.adapter.AllOrderBaseAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.gj580.luban.jiguang.MyReceiver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected tab is kept in checkBtnId between the onDismiss and onShow hooks, and each tab's
 * list, end flag and the shared offset orderNumber decide whether initData queries the server or
 * reuses data.
 */
public class OrderFragment extends BaseFragment {
	/**
	 * Application singleton that supplies the request queue, session token, current user and the
	 * shared UUID-to-order table; it is set in onCreateView, so every listener below relies on
	 * that having run first.
	 */
	LuBanApplication app;
	Intent intent;
	/**
	 * Pull-to-refresh list; onRefreshComplete is called on every finishing path, success, fallback
	 * or login redirect, so its refresh header does not stay open.
	 */
	private FlushListView listView;
	private RadioGroup orderRadioGroup;
	// 全部订单数量
	int orderNumber = 0;
	// 全部订单是否刷新结束
	boolean isAllFlushEnd = false;
	// 待付款是否刷新结束
	boolean isWaitPayEnd = false;
	// 待验收是否刷新结束
	boolean isWaitYanShouEnd = false;
	// 待评价是否刷新结束
	boolean isWaitPingJiaEnd = false;
	// 售后是否刷新结束
	boolean isShouHouEnd = false;
	/**
	 * One underline view per tab, indexed 0 to 4 in the same order as checkArray in initData.
	 */
	private View[] titlemenu_line;
	private AllOrderBaseAdapter allOrderBaseAdapter;
	/**
	 * Both flags are set true only for the duration of a synchronous initData call and reset right
	 * after it, so they steer the branch choice and suppress the progress popup, but they are
	 * already false again when the network response arrives.
	 */
	boolean isFlushNew; // 是否是下拉刷新
	boolean isFlushOld; // 是否是上拉刷新
	// 订单列表
	private List<String> orderList;
	// 待付款的订单
	private List<String> waiteList;
	// 需要验收的订单
	private List<String> waiteCheckList;
	// 需要评价的订单
	private List<String> waiteEvaluteList;
	/**
	 * The second tab's button; onShow relabels it by the user's role.
	 */
	private RadioButton raidoButton;
	// 退货或退款的订单
	private List<String> waiteRefundList;
	// 加载窗口
	LuBanProgressPopup luBanProgressPopup;
	private Animation animation;
	int[] orderNuber;
	// 列表数据点击事件，跳转到订单详情
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			app.data = app.allOrderTable.get(parent.getAdapter()
					.getItem(position));// 取
			intent = new Intent(getActivity(), OrderGoPay.class);
			startActivity(intent);
		}
	};
	// 切换订单类型时重新加载数据
	private RadioGroup.OnCheckedChangeListener change = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 初始化订单数量为0
			orderNumber = 0;
			// 清除遗留数据
			allOrderBaseAdapter.clearData();
			// 如果进度框存在就停止访问
			if (luBanProgressPopup != null && luBanProgressPopup.isShowing()) {
				luBanProgressPopup.dismiss();
				app.getRequestQueue().stop();
			}
			// 停止刷新
			if(listView.isFlushing()){
				listView.onRefreshComplete();
			}
			// The checked id decides which list is loaded or re-shown and which underline becomes
			// visible.
			initData(checkedId);
		}
	};

	// 刷新数据事件
	private FlushListView.OnRefreshListener refreshListener = new FlushListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 初始化订单数量为0
			orderNumber = 0;
			isFlushNew = true;
			// 获取数据
			initData(orderRadioGroup.getCheckedRadioButtonId());
			isFlushNew = false;
		}
	};
	// 初始化数据或刷新数据时存入数据库
	private boolean isOnline = true;

	@Override
	protected int onCreateLayout() {
		return R.layout.fragment_order;
	}

	/**
	 * app has to be assigned before initView, because the adapter callbacks and initData read it.
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		app = LuBanApplication.getAppInstance();

		intent = new Intent();

		findView();
		initView();
		
		// 注册极光通知接口
		MyReceiver.setNotifiOrderChange(mOrderChange);
	}

	// 进度框
	public void createProgress() {
		// The popup is created once and reused; every request method and onRequsetFail call
		// methods on it, so initData calls this before any request is dispatched.
		if (luBanProgressPopup == null)
			try {
				luBanProgressPopup = new LuBanProgressPopup(getActivity(),
						"数据搬运中请等待");
			} catch (Exception e) {

			}
	
	
	}

	// 获取控件
	private void findView() {
		listView = (FlushListView) findViewById(R.id.fragment_order_order_listview);
		orderRadioGroup = (RadioGroup) findViewById(R.id.main_order_Radio_Group);
		// The five underline views are stored in the same tab order that initData uses for
		// checkArray.
		titlemenu_line = new View[5];
		titlemenu_line[0] = findViewById(R.id.main_order_all_order_view);
		titlemenu_line[1] = findViewById(R.id.main_oder_pending_payment_view);
		titlemenu_line[2] = findViewById(R.id.main_oder_pending_acceptance_view);
		titlemenu_line[3] = findViewById(R.id.main_oder_to_be_evaluated_view);
		titlemenu_line[4] = findViewById(R.id.main_oder_customer_service_or_refund_view);
		raidoButton = ((RadioButton) findViewById(R.id.main_oder_pending_payment));
	}

	// 设置控件
	private void initView() {
		// The tab is checked before the listener is attached, so this initial selection does not
		// trigger initData.
		orderRadioGroup.check(R.id.main_order_all_order);
		orderRadioGroup.setOnCheckedChangeListener(change);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setonRefreshListener(refreshListener);
		listView.setOverScrollMode(FlushListView.OVER_SCROLL_NEVER);

		// orderList is usually still null here; initData, showData and onRequsetFail hand the
		// adapter its real list later through setData.
		allOrderBaseAdapter = new AllOrderBaseAdapter(getContext(), orderList) {
			@Override
			protected void onFlushPager(int number) {
				orderNumber = number;
				if (app.checkNetWork()) {
					// 标记为上拉刷新
					isFlushOld = true;
					// 重新加载数据
					initData(orderRadioGroup.getCheckedRadioButtonId());
					isFlushOld = false;
				}
			}

			@Override
			protected void onNotifiDateChange() {

				if (app.getCurrentUser() == null) {
					return;
				}
				// 当用户属性变化时
				if (waiteList != null) {
					// Removing at i and then decrementing i re-examines the element that shifted
					// into slot i; e.g. removing index 2 of five moves the old index 3 to index 2,
					// which the next pass checks.
					for (int i = 0; i < waiteList.size(); i++) {
						// If the user logs out during pruning the method returns at once, leaving
						// the remaining lists unpruned.
						if (app.getCurrentUser() == null) {
							return;
						}
						// 判断用户属性
						if (app.getCurrentUser().isCraftsman()) {
							// 是工匠时施工状态不为3就移除
							if (app.allOrderTable.get(waiteList.get(i)) != null
									&& app.allOrderTable.get(waiteList.get(i))
											.getShiGongStatus() != 3) {
								waiteList.remove(i);
								i--;
							}
						} else {
							// 不是工匠时订单状态不为2就移除
							if (app.allOrderTable.get(waiteList.get(i)) != null
									&& app.allOrderTable.get(waiteList.get(i))
											.getOrderStatus() != 2) {
								waiteList.remove(i);
								i--;
							}
						}

					}
				}
				// 待验收订单只保留施工状态为4或5的订单
				if (waiteCheckList != null) {
					for (int i = 0; i < waiteCheckList.size(); i++) {
						// An order stays in the acceptance list only while its shiGongStatus is 4
						// or 5.
						if (app.allOrderTable.get(waiteCheckList.get(i)) != null
								&& app.allOrderTable.get(waiteCheckList.get(i))
										.getShiGongStatus() != 4
								&& app.allOrderTable.get(waiteCheckList.get(i))
										.getShiGongStatus() != 5) {
							waiteCheckList.remove(i);
							L.i("OrderFragment", "waiteCheckList");
							i--;
						}
					}
				}

				// Each role keeps an order only while its own evaluation status is 2:
				// gongJiangPingJiaStatus for craftsmen, userPingJiaStatus for customers.
				if (waiteEvaluteList != null) {
					for (int i = 0; i < waiteEvaluteList.size(); i++) {
						if (app.getCurrentUser() == null) {
							return;
						}
						if (app.getCurrentUser().isCraftsman()) {
							// 是工匠时判断是否是工匠未评价状态
							if (app.allOrderTable.get(waiteEvaluteList.get(i)) != null
									&& app.allOrderTable
											.get(waiteEvaluteList.get(i))
											.getGongJiangPingJiaStatus() != 2) {
								waiteEvaluteList.remove(i);
								i--;
							}
						} else {
							// 不是工匠时判断是否是用户未评价状态
							if (app.allOrderTable.get(waiteEvaluteList.get(i)) != null
									&& app.allOrderTable
											.get(waiteEvaluteList.get(i))
											.getUserPingJiaStatus() != 2) {
								waiteEvaluteList.remove(i);
								i--;
							}
						}
					}
				}
				if (waiteRefundList != null) {

					for (int i = 0; i < waiteRefundList.size(); i++) {

						// 售后订单只保留施工状态为6的订单
						if (app.allOrderTable.get(waiteRefundList.get(i)) != null
								&& app.allOrderTable.get(waiteRefundList
										.get(i)).getShiGongStatus() != 6) {
							waiteRefundList.remove(i);
							i--;
						}
					}

				}
			}
		};
		listView.setAdapter(allOrderBaseAdapter);
	}

	// 分拣表现层数据
	private void initData(int id) {
		// Loading needs both a session token and a current user; without either the refresh header
		// is stopped and control passes to goToLogin without any request.
		if (app.getSessionToken() != null) {
			if (app.getCurrentUser() != null) {
				createProgress();

			} else {
				listView.onRefreshComplete();
				goToLogin();
				return;
			}
		} else {
			listView.onRefreshComplete();
			goToLogin();
			return;
		}

		// checkArray selects the underline to show; an unknown id leaves it at 0, so the first
		// tab's underline shows.
		int checkArray = 0;
		switch (id) {
		case R.id.main_order_all_order:
			checkArray = 0;
			// Three cases per tab: a list that is null (first visit or after clearAllData) or a
			// pull-down refresh starts over from offset 0; a pull-up while the server has not yet
			// returned a short page fetches the next page into the existing list; anything else
			// just re-shows the list already held.
			if ((orderList == null) || isFlushNew) {
				// Resetting the end flag lets pull-up paging resume after a fresh load.
				isAllFlushEnd = false;
				if (orderList == null) {
					orderList = new ArrayList<String>();
				} else {
					orderList.clear();
				}
				getAllOrder();

			} else {
				// Once a page came back with fewer than six orders, further pull-ups only re-show
				// the held list.
				if (isFlushOld && !isAllFlushEnd) {
					getAllOrder();
				} else {
					allOrderBaseAdapter.setData(orderList);
				}
			}
			break;
		// The remaining tabs repeat the same three-way pattern with their own list, end flag and
		// request method.
		case R.id.main_oder_pending_payment:
			checkArray = 1;
			if ((waiteList == null) || isFlushNew) {
				isWaitPayEnd = false;
				if (waiteList == null) {
					waiteList = new ArrayList<String>();
				} else {
					waiteList.clear();
				}
				waitPay();
			} else {
				if (isFlushOld && !isWaitPayEnd) {
					waitPay();
				} else {
					allOrderBaseAdapter.setData(waiteList);
				}
			}
			break;
		case R.id.main_oder_pending_acceptance:
			checkArray = 2;
			if ((waiteCheckList == null) || isFlushNew) {
				isWaitYanShouEnd = false;
				if (waiteCheckList == null) {
					waiteCheckList = new ArrayList<String>();
				} else {
					waiteCheckList.clear();
				}
				waitCheck();
			} else {
				if (isFlushOld && !isWaitYanShouEnd) {
					waitCheck();
				} else {
					allOrderBaseAdapter.setData(waiteCheckList);
				}
			}
			break;
		case R.id.main_oder_to_be_evaluated:
			checkArray = 3;
			if ((waiteEvaluteList == null) || isFlushNew) {
				isWaitPingJiaEnd = false;
				if (waiteEvaluteList == null) {
					waiteEvaluteList = new ArrayList<String>();
				} else {
					waiteEvaluteList.clear();
				}
				waitEvaluete();
			} else {
				if (isFlushOld && !isWaitPingJiaEnd) {
					waitEvaluete();
				} else {
					allOrderBaseAdapter.setData(waiteEvaluteList);
				}
			}
			break;
		case R.id.main_oder_customer_service_or_refund:
			checkArray = 4;
			if ((waiteRefundList == null) || isFlushNew) {
				isShouHouEnd = false;
				if (waiteRefundList == null) {
					waiteRefundList = new ArrayList<String>();
				} else {
					waiteRefundList.clear();
				}
				refund();
			} else {
				if (isFlushOld && !isShouHouEnd) {
					refund();
				} else {
					allOrderBaseAdapter.setData(waiteRefundList);
				}
			}
			break;
		default:

		}
		// 改变显示模式
		for (int i = 0; i < titlemenu_line.length; i++) {
			titlemenu_line[i].setVisibility(View.INVISIBLE);
			// 当点击时设置某些可见
			if (checkArray == i) {
				titlemenu_line[i].setVisibility(View.VISIBLE);
			}
		}

	}

	// 刷新数据
	private void showData() {
		// The list of whichever tab is checked now goes to the adapter, not necessarily the tab
		// whose request just finished; a late response still fills its own list.
		int checkBtnId = orderRadioGroup.getCheckedRadioButtonId();
		switch (checkBtnId) {
		case R.id.main_order_all_order:
			allOrderBaseAdapter.setData(orderList);
			break;
		case R.id.main_oder_pending_payment:
			allOrderBaseAdapter.setData(waiteList);
			break;
		case R.id.main_oder_pending_acceptance:
			allOrderBaseAdapter.setData(waiteCheckList);
			break;
		case R.id.main_oder_to_be_evaluated:
			allOrderBaseAdapter.setData(waiteEvaluteList);
			break;
		case R.id.main_oder_customer_service_or_refund:
			allOrderBaseAdapter.setData(waiteRefundList);
			break;
		default:
			break;
		}
	}

	// 全部订单接口
	private void getAllOrder() {
		// The popup appears only for plain loads such as tab switches or onShow; pull-down and
		// pull-up paths skip it.
		if (!luBanProgressPopup.isShowing() && !isFlushOld && !isFlushNew) {
			luBanProgressPopup.show();
		}

		JSONObject jsonRequest = new JSONObject();

		try {
			// 类型
			jsonRequest.put("modelType", "order");
			// 结果模式
			jsonRequest.put("resultMode", "full");
			// 分页
			JSONObject pagerjs = new JSONObject();

			// Offset and limit paging: the offset is orderNumber and the page size is 6; e.g.
			// offset 6 with limit 6 requests the seventh to twelfth orders.
			pagerjs.put("offset", orderNumber);
			pagerjs.put("limit", 6);
			JSONObject oneUser = new JSONObject();
			// Customers are matched as sendUser; craftsmen as receiveUser, and for them orders
			// whose orderStatus is 3, 2 or empty are excluded.
			if (!app.getCurrentUser().isCraftsman()) {
				// 不是工匠
				oneUser.put("sendUser", app.getCurrentUser().getUserUuid());
			} else {
				// 是工匠
				jsonRequest
						.put("where",
								"dropdown.orderStatus!=3 and dropdown.orderStatus!=2 and dropdown.orderStatus!=\"\"");
				oneUser.put("receiveUser", app.getCurrentUser().getUserUuid());
			}
			jsonRequest.put("oneUser", oneUser);
			jsonRequest.put("pagination", pagerjs);
			// getSessionToken() is non-null here because initData returns early otherwise.
			jsonRequest.put("sessionID", app.getSessionToken()
					.getSessionID());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request<JSONObject> req = new JsonObjectRequest(Config.SEARCH_ORDER,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("onResponse+getAllOrder", "00000" + response);
						// If clearAllData nulled the list meanwhile, after logout or destroy, the
						// response is dropped.
						if (orderList != null) {
							// The raw response overwrites the app-private file order1.txt on each
							// successful delivery.
							saveResponseToFile("order1.txt", "" + response.toString());
							try {
								int code = response.getInt("code");
								if (code == 1) {
									JSONArray jsonArray = response
											.getJSONArray("data");
									// A page shorter than the limit marks the end; e.g. 4 items
									// give true, while 6 items give false so a later pull-up asks
									// again.
									isAllFlushEnd = (jsonArray.length() < 6) ? true
											: false;

									// 如果是刷新
									if (isAllFlushEnd && orderNumber == 0) {
										CacheOrder.clearCurrentUserAllOrder();
									}

									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject json = jsonArray
												.getJSONObject(i);
										OrderInformation orderInformation = OrderInformation
												.parseJSONObject(json);
										// addOrder returns null for an order without a UUID, which
										// is then left out of the list.
										String uuid = addOrder(orderInformation);
										if (uuid != null) {
											orderList.add(uuid);
										}

									}
									showData();
									luBanProgressPopup.dismiss();
									listView.onRefreshComplete();
									return;

								} else {
									// A non-1 code shows the server's error message and then falls
									// back to cached orders.
									Toast.makeText(
											getContext(),
											response.getJSONObject("error")
													.getString("message"),
											Toast.LENGTH_SHORT).show();
									onRequsetFail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onRequsetFail();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors show a toast and then use the cached orders.
						NormalTools.toastHint(getActivity(), "网络异常");
						Log.w("waitOrder", "Cause:" + error.getCause() + " Msg:"
								+ error.getMessage());
						onRequsetFail();
					}
				});
		// Volley's policy: 8000 ms initial timeout and up to 2 retries; with multiplier 1.0 each
		// retry doubles the timeout, so attempts wait 8, 16 and 32 seconds before the error
		// listener runs.
		req.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
		app.addToRequestQueue(req);
		// The queue is started again after enqueueing because a tab switch may have stopped it.
		app.getRequestQueue().start();

	}

	// 待付款接口
	private void waitPay() {
		if (!luBanProgressPopup.isShowing() && !isFlushOld && !isFlushNew) {
			luBanProgressPopup.show();
		}
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("modelType", "order");
			// Craftsmen ask for shiGongStatus 3 with orderStatus 1 through the dropdown object;
			// customers ask for orderStatus 2 or empty through a where clause.
			if (app.getCurrentUser().isCraftsman()) { // 工匠
				JSONObject dropdown = new JSONObject();
				dropdown.put("shiGongStatus", 3);
				dropdown.put("orderStatus", 1);
				jsonRequest.put("dropdown", dropdown);
			} else {
				jsonRequest
						.put("where",
								"dropdown.orderStatus=2 or dropdown.orderStatus=\"\"");
			}
			jsonRequest.put("resultMode", "full");
			JSONObject oneUser = new JSONObject();
			if (!app.getCurrentUser().isCraftsman()) {
				oneUser.put("sendUser", app.getCurrentUser().getUserUuid());
			} else {
				oneUser.put("receiveUser", app.getCurrentUser().getUserUuid());
			}
			jsonRequest.put("oneUser", oneUser);

			JSONObject pagerjs = new JSONObject();
			pagerjs.put("offset", orderNumber);
			pagerjs.put("limit", 6);

			jsonRequest.put("pagination", pagerjs);
			jsonRequest.put("sessionID", app.getSessionToken()
					.getSessionID());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request<JSONObject> req = new JsonObjectRequest(Config.SEARCH_ORDER,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("waitCheck", "" + response);
						// A response that arrives after the list was nulled is ignored, as in
						// every request method.
						if (waiteList != null) {
							try {
								int code = response.getInt("code");
								if (code == 1) {
									JSONArray jsonArray = response
											.getJSONArray("data");
									// The end flag for this tab follows the same under-six rule as
									// the all-orders query.
									isWaitPayEnd = (jsonArray.length() < 6) ? true
											: false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										OrderInformation orderInformation = OrderInformation
												.parseJSONObject(json);

										String addOrder = addOrder(orderInformation);
										if (addOrder != null) {
											waiteList.add(addOrder);
										}
									}
									showData();
									luBanProgressPopup.dismiss();
									listView.onRefreshComplete();
								} else {
									Toast.makeText(
											getContext(),
											response.getJSONObject("error")
													.getString("message"),
											Toast.LENGTH_SHORT).show();
									onRequsetFail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onRequsetFail();
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.w("waitOrder", "Cause:" + error.getCause() + " Msg:"
								+ error.getMessage());
						onRequsetFail();
					}
				});
		req.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
		app.addToRequestQueue(req);
		app.getRequestQueue().start();
	}

	// 待验收接口
	private void waitCheck() {
		if (!luBanProgressPopup.isShowing() && !isFlushOld && !isFlushNew) {
			luBanProgressPopup.show();
		}
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("modelType", "order");
			jsonRequest.put("resultMode", "full");
			// The acceptance filter is the same for both roles; only the user field in oneUser
			// differs.
			jsonRequest.put("where",
					"dropdown.shiGongStatus=4 or dropdown.shiGongStatus=5");
			JSONObject oneUser = new JSONObject();
			if (!app.getCurrentUser().isCraftsman()) {
				oneUser.put("sendUser", app.getCurrentUser().getUserUuid());
			} else {
				oneUser.put("receiveUser", app.getCurrentUser().getUserUuid());
			}
			jsonRequest.put("oneUser", oneUser);
			JSONObject pagerjs = new JSONObject();
			pagerjs.put("offset", orderNumber);
			pagerjs.put("limit", 6);
			jsonRequest.put("pagination", pagerjs);
			jsonRequest.put("resultMode", "full");
			jsonRequest.put("sessionID", app.getSessionToken()
					.getSessionID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request<JSONObject> req = new JsonObjectRequest(Config.SEARCH_ORDER,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						L.i("waitCheck", "" + response);
						if (waiteCheckList != null) {
							try {
								int code = response.getInt("code");
								if (code == 1) {
									JSONArray jsonArray = response
											.getJSONArray("data");
									isWaitYanShouEnd = (jsonArray.length() < 6) ? true
											: false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										OrderInformation orderInformation = OrderInformation
												.parseJSONObject(json);
										String addOrder = addOrder(orderInformation);
										if (addOrder != null) {
											waiteCheckList.add(addOrder);
										}
									}
									showData();
									luBanProgressPopup.dismiss();
									listView.onRefreshComplete();

								} else {
									Toast.makeText(
											getContext(),
											response.getJSONObject("error")
													.getString("message"),
											Toast.LENGTH_SHORT).show();

									onRequsetFail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onRequsetFail();
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.w("getAllOrder", "" + error);
						onRequsetFail();
					}
				});
		req.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
		app.addToRequestQueue(req);
		app.getRequestQueue().start();
	}

	// 待评价接口
	private void waitEvaluete() {
		if (!luBanProgressPopup.isShowing() && !isFlushOld && !isFlushNew) {
			luBanProgressPopup.show();
		}

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("modelType", "order");
			JSONObject dropdown = new JSONObject();
			// Each role filters on its own evaluation status equal to 2.
			if (!app.getCurrentUser().isCraftsman()) { // 用户
				dropdown.put("userPingJiaStatus", 2);
			} else { // 工匠
				dropdown.put("gongJiangPingJiaStatus", 2);

			}
			jsonRequest.put("dropdown", dropdown);
			JSONObject oneUser = new JSONObject();
			if (!app.getCurrentUser().isCraftsman()) {
				oneUser.put("sendUser", app.getCurrentUser().getUserUuid());
			} else {
				oneUser.put("receiveUser", app.getCurrentUser().getUserUuid());
			}
			jsonRequest.put("oneUser", oneUser);
			JSONObject pagerjs = new JSONObject();
			pagerjs.put("offset", orderNumber);
			pagerjs.put("limit", 6);
			jsonRequest.put("pagination", pagerjs);
			jsonRequest.put("resultMode", "full");
			jsonRequest.put("sessionID", app.getSessionToken()
					.getSessionID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Request<JSONObject> req = new JsonObjectRequest(Config.SEARCH_ORDER,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("onResponse", "" + response);
						if (waiteEvaluteList != null) {
							try {
								int code = response.getInt("code");
								if (code == 1) {
									JSONArray jsonArray = response
											.getJSONArray("data");
									isWaitPingJiaEnd = (jsonArray.length() < 6) ? true
											: false;
									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject json = jsonArray
												.getJSONObject(i);
										OrderInformation orderInformation = OrderInformation
												.parseJSONObject(json);
										String addOrder = addOrder(orderInformation);
										if (addOrder != null) {
											waiteEvaluteList.add(addOrder);
										}
									}
									showData();
									luBanProgressPopup.dismiss();
									listView.onRefreshComplete();

								} else {
									Toast.makeText(
											getContext(),
											response.getJSONObject("error")
													.getString("message"),
											Toast.LENGTH_SHORT).show();
									onRequsetFail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onRequsetFail();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.w("getAllOrder", "", error);
						onRequsetFail();
					}
				});

		req.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
		app.addToRequestQueue(req);
		app.getRequestQueue().start();
	}

	// 售后接口
	private void refund() {
		if (!luBanProgressPopup.isShowing() && !isFlushOld && !isFlushNew) {
			luBanProgressPopup.show();
		}

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("modelType", "order");

			// After-sale orders match yanShouStatus 1 or the role's own evaluation status 1.
			if (app.getCurrentUser().isCraftsman()) { // 工匠查询退货单退款单
				jsonRequest.put("where",
						"(dropdown.yanShouStatus = 1 or dropdown.gongJiangPingJiaStatus = 1)");
			} else {
				jsonRequest.put("where",
						"(dropdown.yanShouStatus = 1 or dropdown.userPingJiaStatus = 1)");
			}
			JSONObject oneUser = new JSONObject();
			if (!app.getCurrentUser().isCraftsman()) {
				oneUser.put("sendUser", app.getCurrentUser().getUserUuid());
			} else {
				oneUser.put("receiveUser", app.getCurrentUser().getUserUuid());
			}
			jsonRequest.put("oneUser", oneUser);

			JSONObject pagerjs = new JSONObject();
			pagerjs.put("offset", orderNumber);
			pagerjs.put("limit", 6);
			jsonRequest.put("resultMode", "full");
			jsonRequest.put("pagination", pagerjs);
			jsonRequest.put("sessionID", app.getSessionToken()
					.getSessionID());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Request<JSONObject> req = new JsonObjectRequest(Config.SEARCH_ORDER,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The raw response is written before the null check, so it is saved even
						// when the list has been cleared.
						saveResponseToFile("售后订单.txt", response.toString());
						if (waiteRefundList != null) {
							try {
								int code = response.getInt("code");
								if (code == 1) {
									JSONArray jsonArray = response
											.getJSONArray("data");
									isShouHouEnd = (jsonArray.length() < 6) ? true
											: false;
									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject json = jsonArray
												.getJSONObject(i);
										OrderInformation orderInformation = OrderInformation
												.parseJSONObject(json);
										String addOrder = addOrder(orderInformation);
										if (addOrder != null) {
											waiteRefundList.add(addOrder);
										}
									}
									showData();
									luBanProgressPopup.dismiss();
									listView.onRefreshComplete();

								} else {
									Toast.makeText(
											getContext(),
											response.getJSONObject("error")
													.getString("message"),
											Toast.LENGTH_SHORT).show();
									onRequsetFail();
								}
							} catch (JSONException e) {
								// A parse error here falls back to the cache without printing the
								// stack trace.
								onRequsetFail();
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.w("getAllOrder", "" + error);
						onRequsetFail();
					}
				});

		req.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
		app.addToRequestQueue(req);
		app.getRequestQueue().start();
	}

	/**
	 * Writes the text as UTF-8 into a file in app-private storage, replacing any earlier content;
	 * it returns without writing when the fragment has no context, and IO errors are only printed.
	 */
	private void saveResponseToFile(String fileName, String content) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Rebuilds the checked tab from the local cache with a query that mirrors that tab's filter,
	 * then dismisses the popup and stops the refresh header.
	 */
	private void onRequsetFail() {
		// With isOnline false, addOrder skips writing orders back to the cache they were just read
		// from; it is set back to true at the end.
		isOnline = false;
		// 当网络请求失败时数据库里保存有哪些数据就更新显示哪些数据
		int checkBtnId = orderRadioGroup.getCheckedRadioButtonId();
		switch (checkBtnId) {
		case R.id.main_order_all_order:
			// 根据查询将数据展现到列表
			ArrayList<OrderInformation> mData = CacheOrder.getOrderList(null,
					null);
			if (mData != null) {
				if (orderList == null) {
					orderList = new ArrayList<String>();
				}
				// The list is rebuilt only when its size differs from the cache result; e.g. 6
				// held and 9 cached gives a rebuilt list of 9, while 6 held and 6 cached keeps the
				// held list as it is.
				if (orderList.size() != mData.size()) {
					orderList.clear();
					for (OrderInformation o : mData) {
						String id = addOrder(o);
						if (id != null) {
							orderList.add(id);
						}
					}
				}

			}
			allOrderBaseAdapter.setData(orderList);
			break;
		case R.id.main_oder_pending_payment:
			// Pending payment in the cache means shiGongStatus 3 for craftsmen and orderStatus 2
			// for customers.
			if (app.getCurrentUser() != null
					&& app.getCurrentUser().isCraftsman()) {
				mData = CacheOrder.getOrderList("shiGongStatus = ?",
						new String[] { "3" });
			} else {
				mData = CacheOrder.getOrderList("orderStatus = ?",
						new String[] { "2" });
			}

			if (mData != null) {
				if (waiteList == null) {
					waiteList = new ArrayList<String>();
				}
				if (waiteList.size() != mData.size()) {
					waiteList.clear();
					for (OrderInformation o : mData) {
						String id = addOrder(o);
						if (id != null) {
							waiteList.add(id);
						}
					}
				}

			}

			allOrderBaseAdapter.setData(waiteList);
			break;
		case R.id.main_oder_pending_acceptance:
			// Pending acceptance in the cache means shiGongStatus 4 or 5 for both roles.
			mData = CacheOrder.getOrderList(
					"shiGongStatus = ? or shiGongStatus = ?", new String[] {
							"4", "5" });
			if (mData != null) {
				if (waiteCheckList == null) {
					waiteCheckList = new ArrayList<String>();
				}
				if (waiteCheckList.size() != mData.size()) {
					waiteCheckList.clear();
					for (OrderInformation o : mData) {
						String id = addOrder(o);
						if (id != null) {
							waiteCheckList.add(id);
						}
					}
				}
			}
			allOrderBaseAdapter.setData(waiteCheckList);
			break;
		case R.id.main_oder_to_be_evaluated:
			// To be evaluated in the cache means yanShouStatus 2 and the role's evaluation status
			// other than 1.
			if (app.getCurrentUser() != null
					&& app.getCurrentUser().isCraftsman()) {
				// 已被验收但是未被评价的订单
				mData = CacheOrder
						.getOrderList(
								"yanShouStatus = ? and gongJiangPingJiaStatus != ?",
								new String[] { "2", "1" });
			} else {
				mData = CacheOrder.getOrderList(
						"yanShouStatus = ? and userPingJiaStatus != ?",
						new String[] { "2", "1" });
			}

			if (mData != null) {
				if (waiteEvaluteList == null) {
					waiteEvaluteList = new ArrayList<String>();
				}
				if (waiteEvaluteList.size() != mData.size()) {
					waiteEvaluteList.clear();
					for (OrderInformation o : mData) {
						String id = addOrder(o);
						if (id != null) {
							waiteEvaluteList.add(id);
						}
					}
				}
			}
			allOrderBaseAdapter.setData(waiteEvaluteList);
			break;
		case R.id.main_oder_customer_service_or_refund:
			// After-sale in the cache means yanShouStatus 1 or the role's evaluation status 1.
			if (app.getCurrentUser() != null
					&& app.getCurrentUser().isCraftsman()) {
				mData = CacheOrder.getOrderList(
						"yanShouStatus = ? or gongJiangPingJiaStatus = ?",
						new String[] { "1", "1" });
			} else {
				mData = CacheOrder.getOrderList(
						"yanShouStatus = ? or userPingJiaStatus = ?",
						new String[] { "1", "1" });
			}
			if (mData != null) {
				if (waiteRefundList == null) {
					waiteRefundList = new ArrayList<String>();
				}

				if (waiteRefundList.size() != mData.size()) {
					waiteRefundList.clear();
					for (OrderInformation o : mData) {
						String id = addOrder(o);
						if (id != null) {
							waiteRefundList.add(id);
						}
					}
				}
			}
			allOrderBaseAdapter.setData(waiteRefundList);
			break;
		default:
			break;
		}
		// isOnline is restored before the indicators are cleared, so the next successful response
		// caches its orders again.
		isOnline = true;
		luBanProgressPopup.dismiss();
		listView.onRefreshComplete();
	}

	// 将订单保存到内存，并保存到数据库
	public String addOrder(OrderInformation order) {
		// The order goes into the shared table under its UUID, replacing any earlier object with
		// that UUID, and into the local cache only while isOnline is true; a null order or UUID
		// returns null and stores nothing.
		if (order != null && order.getUuid() != null) {
			app.allOrderTable.put(order.getUuid(), order);
			if (isOnline) {
				CacheOrder.cacheOrder(order);
			}
			return order.getUuid();
		} else {
			return null;
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// With a valid login the second tab's label is set by role, then the tab saved by
		// onDismiss is loaded or re-shown; otherwise the user is sent to log in.
		if(app.getSessionToken()!=null&&app.getCurrentUser()!=null){
			if (app.getCurrentUser().isCraftsman()) {
				raidoButton.setText("待完工");
			} else {
				raidoButton.setText("待付款");
			}
			initData(checkBtnId);
		}else{
			goToLogin();
		}
		
	}
	/**
	 * In-memory orders are always cleared; the toast and MainActivity launch happen only when
	 * goMainActivityAction is not already loadOrder, so repeated calls while it stays set start no
	 * second activity.
	 */
	public void goToLogin(){
		clearAllData();
		if (!"loadOrder".equals(app.goMainActivityAction)) {
			NormalTools.toastHint(getActivity(), "请登录...");
			app.goMainActivityAction = "loadOrder";
			intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
		}
	}
	
	
	// 收到订单通知后刷新列表
	@Override
	public void onActivityResume() {
		// The notifiOrder action is consumed by resetting it to null, so the adapter is redrawn
		// once per such action.
		if ("notifiOrder"
				.equals(LuBanApplication.getAppInstance().goMainActivityAction)) {
			LuBanApplication.getAppInstance().goMainActivityAction = null;
			
			if (allOrderBaseAdapter != null) {
				allOrderBaseAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResume();
	}
	/**
	 * Tab remembered between onDismiss and onShow; it starts at the all-orders tab.
	 */
	int checkBtnId=R.id.main_order_all_order;
	@Override
	public void onDismiss() {
		// Saves the checked tab and hides the popup; any exception is ignored so super.onDismiss
		// still runs.
		try {
			checkBtnId=orderRadioGroup.getCheckedRadioButtonId();
			if(luBanProgressPopup!=null&&luBanProgressPopup.isShowing()){
				luBanProgressPopup.dismiss();
			}
		} catch (Exception e) {
		}
		super.onDismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The push callback is unregistered before the data it touches is cleared.
		MyReceiver.clearNotifiOrderChange();
		
		clearAllData();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Nulling the lists, not only clearing them, makes the next initData treat every tab as never
	 * loaded and query from offset 0, and pending responses see null and are ignored; the
	 * application-wide allOrderTable is emptied as well.
	 */
	private void clearAllData(){
		if (allOrderBaseAdapter != null) {
			allOrderBaseAdapter.setData(null);
		}
		if (waiteList != null) {
			waiteList.clear();
			waiteList = null;
		}
		if (orderList != null) {
			orderList.clear();
			orderList = null;
		}
		if (waiteRefundList != null) {
			waiteRefundList.clear();
			waiteRefundList = null;
		}
		if (waiteCheckList != null) {
			waiteCheckList.clear();
			waiteCheckList = null;
		}
		if (waiteEvaluteList != null) {
			waiteEvaluteList.clear();
			waiteEvaluteList = null;
		}
		isAllFlushEnd = false;
		isFlushNew = false;
		isFlushOld = false;
		isShouHouEnd = false;
		isWaitPayEnd = false;
		isWaitYanShouEnd = false;
		isWaitPingJiaEnd = false;
		orderNumber = 0;
		if(app.allOrderTable!=null){
			app.allOrderTable.clear();
		}
	}
	// 收到订单推送时将该订单移到各列表最前面
	MyReceiver.NotifiOrderChange mOrderChange = new MyReceiver.NotifiOrderChange() {
		@Override
		public void onReceive(OrderInformation order) {
			if (orderList != null) {
				orderList.remove(order.getUuid());
				orderList.add(0,order.getUuid());
			}
			if (waiteList != null) {
				waiteList.remove(order.getUuid());
				waiteList.add(0, order.getUuid());
			}
			if (waiteCheckList != null) {
				waiteCheckList.remove(order.getUuid());
				waiteCheckList.add(0, order.getUuid());
			}
			if (waiteEvaluteList != null) {
				waiteEvaluteList.remove(order.getUuid());
				waiteEvaluteList.add(0, order.getUuid());
			}
			if (waiteRefundList != null) {
				waiteRefundList.remove(order.getUuid());
				waiteRefundList.add(0, order.getUuid());
			}
			// The adapter is redrawn to show the new order positions.
			allOrderBaseAdapter.notifyDataSetChanged();  
		}
	}; 
	// 数据切换动画
	private void changeDateAnim() {
		// A fresh alpha animation is loaded on each call, replaces the field, and fades the list.
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.alpha_listview);
		listView.startAnimation(animation);
	}

}
