/*
 * Application subclass that holds process-wide state: one Volley request queue and image loader,
 * the session token and current user, the last location fix, and work type lists grouped by
 * industry. On create it installs the error handler, starts push and the map SDK, requests a
 * location and downloads the work type list into CacheGongZhong. The session token is read lazily
 * from cache, and a silent re-login is scheduled 30 seconds before it ends. login stores a new
 * token and can fetch user details; loginSuccuss registers push alias and tags once both user and
 * token exist. Async results reach callers through OnApplicationObserver.onApplicationDoEnd.
 */
package org.gj580.luban;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.bean.ProductInformation;
import cn.gj580.luban.bean.SessionToken;
import cn.gj580.luban.bean.User;
import cn.gj580.luban.db.Cache;
import cn.gj580.luban.db.CacheCollect;
import cn.gj580.luban.db.CacheGongZhong;
import cn.gj580.luban.db.CacheUserInfo;
import cn.gj580.luban.tools.CacheTools;
import cn.gj580.luban.tools.LruBitmapCache;
import cn.gj580.luban.tools.NormalTools;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuBanApplication extends Application {

	/**
	 * Assigned in onCreate and set back to null in onTerminate, so getAppInstance returns null
	 * outside that span.
	 */
	private static LuBanApplication mApplication;

	/**
	 * Default request tag, so cancelPendingRequest(TAG) cancels every request queued without an
	 * explicit tag.
	 */
	private static final String TAG = LuBanApplication.class.getSimpleName();

	/**
	 * 暂时存放和订单有关的信息 如搜索到的人员等
	 */
	public final Hashtable<String, OrderInformation> allOrderTable = new Hashtable<String, OrderInformation>();

	/**
	 * 临时存放所有商品
	 */
	public final Hashtable<String, ProductInformation> allProduct = new Hashtable<String, ProductInformation>();

	/**
	 * Built lazily by getRequestQueue; read it through that getter.
	 */
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	/**
	 * bai地图
	 */
	LocationClient baduduManager;

	/**
	 * 当前地址Location
	 */
	private BDLocation mLocation;

	/**
	 * 当前地址名称
	 */
	private String currentLocationName;
	/**
	 * 当前用户 由于SessionToken是SessionID和UserID的合并，若需要SessionToken可以不用User，可以从getSessionToken获取
	 */
	private User currentUser;

	/**
	 * SessionToken
	 */
	private SessionToken mSessionToken;

	/**
	 * Counts consecutive failed work type requests; reset to 0 by any response or once more than 5
	 * failures have occurred.
	 */
	private int count = 0;

	/**
	 * 是否刚启动App或杀掉App再启动
	 */
	public String goMainActivityAction;

	// 根据行业分类纪录工种
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, ArrayList<EmloymentType>> emloymentType = new HashMap<Integer, ArrayList<EmloymentType>>();

	public Object data;

	/**
	 * Callers waiting for the next location fix; the listener notifies each one once and then
	 * empties the list.
	 */
	private final ArrayList<OnApplicationObserver> mLocationObservers = new ArrayList<OnApplicationObserver>();

	public interface OnApplicationObserver {
		public void onApplicationDoEnd();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initErrorHandler();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// Started with no observer, so the first fix is only stored in mLocation and
		// currentLocationName.
		getLocationByBaiDu(null);
		// Set after the location request has started, so getAppInstance returns null until this
		// line.
		mApplication = this;
		// 获取工种
		getGongZhong(null);
	}

	private void initErrorHandler() {
		CatchAllException handler = CatchAllException.getInstance();
		handler.init(this);
	}

	public synchronized static LuBanApplication getAppInstance() {
		return mApplication;
	}

	/**
	 * Returns the in-memory token, or else the cached one; returns null when neither exists.
	 * Restoring from cache also schedules the silent re-login and loads the user.
	 */
	public SessionToken getSessionToken() {
		if (mSessionToken == null) {
			JSONObject jo = CacheTools.getCacheSessionToken();
			if (jo != null) {
				mSessionToken = SessionToken.parseJSONObject(jo);
				updateSessionToken();// 从Cache中读取session ，若sessionToken即将过期执行静默登陆
				// getCurrentUser calls back into getSessionToken, but mSessionToken is already
				// non-null here, so the calls do not loop.
				getCurrentUser();
			}
		}
		return mSessionToken;
	}

	/**
	 * Looks in memory first, then in the cached user JSON keyed by the token's user ID. If both
	 * are empty, it starts getUserInfo and returns null, so callers must ask again after it
	 * finishes.
	 */
	public User getCurrentUser() {
		if (currentUser != null) {
			return currentUser;
		} else if (getSessionToken() != null) {
			JSONObject json = CacheUserInfo.getUserInfo(getSessionToken()
					.getUserID());
			if (json != null) {
				currentUser = User.parseJSONObject(json);
				loginSuccuss();
				return currentUser;
			} else {
				getUserInfo(null);
			}
		}
		return null;
	}

	/**
	 * 在token结束时间前30秒执行静默登陆
	 */
	private void updateSessionToken() {
		if (mSessionToken != null) {
			// Delay is endTime minus 30000 minus now. For example, a token ending 100000 ms from
			// now fires after 70000 ms, and a token ending within 30 s gets a delay at or below
			// zero, which Handler runs at once.
			appHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					JSONObject json = CacheTools.getUserLoginInfoFromCache();
					// mSessionToken is checked again because loginOut may clear it during the
					// wait. The re-login uses cached credentials, does not fetch user info and
					// reports to no observer.
					if (json != null && mSessionToken != null) {
						login(json, false, null);
						L.i("SessionToken 即将过期 执行静默登陆");
					}
				}
			}, mSessionToken.getEndTime() - 30000 - System.currentTimeMillis());
		}
	}

	public BDLocation getLocation() {
		return mLocation;
	}

	public void setLocation(BDLocation location) {
		this.mLocation = location;
	}

	public String getCurrentLocationName() {
		return currentLocationName;
	}

	public void setCurrentLocationName(String currentLocationName) {
		this.currentLocationName = currentLocationName;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		// Creates the queue first, because the ImageLoader constructor reads the requestQueue
		// field directly.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this.requestQueue, new LruBitmapCache());
		}
		return imageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequest(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * 根据UUID获取工种
	 */
	public EmloymentType getGongZhongById(String uuid) {
		return CacheGongZhong.getGongZhongByUuid(uuid);
	}

	/**
	 * 根据行业获取工种
	 */
	public ArrayList<EmloymentType> getGongZhongByHangye(int hangYe) {
		// Fills the per-industry list from cache on demand. An empty list is read again on each
		// call, so data cached after a download shows up later.
		if (emloymentType.get(hangYe) == null || emloymentType.get(hangYe).isEmpty()) {
			emloymentType.put(hangYe,
					CacheGongZhong.getGongZhongByHangYe(hangYe));
		}
		return emloymentType.get(hangYe);
	}

	/**
	 * 获取全部工种
	 */
	public ArrayList<EmloymentType> getAllGongZhong() {
		return CacheGongZhong.getAllGongZhong();
	}

	/**
	 * 获取全部工种
	 */
	public void getGongZhong(final OnApplicationObserver observer) {
		// With an observer and a non-empty cache, no request is sent. Without an observer, as in
		// onCreate, the list is always downloaded again.
		JSONObject jsonRequest = new JSONObject();
		if (observer != null && !getAllGongZhong().isEmpty()) {
			observer.onApplicationDoEnd();
		} else {
			try {
				jsonRequest.put("modelType", "gongZhong");
				JSONObject pagerJs = new JSONObject();
				pagerJs.put("offset", 0);
				pagerJs.put("limit", -1);
				jsonRequest.put("pagination", pagerJs);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Request<JSONObject> req = new JsonObjectRequest(
					Config.SEARCH_DATA, jsonRequest,
					new Response.Listener<JSONObject>() {

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onResponse(JSONObject response) {
							// Any response, even one with a failure code, resets the retry count.
							count = 0;
							try {
								int code = response.getInt("code");
								switch (code) {
								case 1:
									// Each item is parsed only to get its uuid and industry, and
									// its raw JSON is stored under those keys. The in-memory
									// emloymentType map is not updated here.
									JSONArray ja = response.getJSONArray("data");
									for (int i = 0; i < ja.length(); i++) {
										// 加载到内存中
										EmloymentType type = EmloymentType
												.parseJSONObject(ja
														.getJSONObject(i));
										// 加载到cache中
										CacheGongZhong.cacheGongZhong(
												type.getUuid(), type.getHanye(),
												ja.getJSONObject(i));
									}
									break;

								// Other codes are ignored, but the observer is still notified
								// below.
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (observer != null) {
								observer.onApplicationDoEnd();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							L.w(
									"LuBanApplication",
									"Cause:" + error.getCause() + " msg:"
											+ error.getMessage());
							// Retries while count stays at 5 or less. Failures 1 through 5 each
							// resend the request, and failure 6 resets count and ends with the
							// observer, which makes six attempts in total.
							count++;
							if (count > 5) {
								count = 0;
								if (observer != null) {
									observer.onApplicationDoEnd();
								}
							} else {
								getGongZhong(observer);
							}
						}
					});
			addToRequestQueue(req);
			getRequestQueue().start();
		}
	}

	/**
	 * The client is created and its listener registered once; each call only adds the observer and
	 * starts the client again.
	 */
	public void getLocationByBaiDu(OnApplicationObserver observer) {
		if (observer != null) {
			mLocationObservers.add(observer);
		}
		if (baduduManager == null) {
			baduduManager = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			option.setCoorType("bd09ll");// 设置返回的经纬度的类型
			// The listener stops the client after its first fix, so each start gives a single
			// update rather than one per second.
			option.setScanSpan(1000); // 设置定位频率 小于1000则不会重复定位
			option.setIsNeedLocationPoiList(true); // 设置是否需要POI结果
			option.setIgnoreKillProcess(false); // 是否在杀进程时停止定位 默认为true
			option.setIsNeedAddress(true);
			baduduManager.setLocOption(option); // 设置定位参数

			BDLocationListener mBdLocationListener = new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					LuBanApplication.this.mLocation = location;
					LuBanApplication.this.currentLocationName = location
							.getStreet();
					baduduManager.stop();
					// Works on a copy so an observer that calls getLocationByBaiDu again is kept
					// for the next fix and not lost by clear().
					ArrayList<OnApplicationObserver> observers = new ArrayList<OnApplicationObserver>(mLocationObservers);
					mLocationObservers.clear();
					for (OnApplicationObserver observer : observers) {
						observer.onApplicationDoEnd();
					}
				}
			};

			baduduManager.registerLocationListener(mBdLocationListener); // 注册监听函数
		}
		baduduManager.start();
	}

	/**
	 * Bound to the looper of the thread building the Application. It handles no message codes and
	 * is used only for the delayed silent re-login.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler appHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}

	};

	@Override
	public void onTerminate() {
		// Sets Cache.isExit and clears the static instance.
		mApplication = null;
		Cache.isExit = true;
		super.onTerminate();
	}

	/**
	 * 检测当的网络状态
	 */
	public boolean checkNetWork() {
		// 得到连接管理器对象
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true at the first network in CONNECTED state and false when the list is null,
		// empty or has none connected.
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		// 判断获取连接管理器对象是否为空
		if (networkInfo != null && networkInfo.length > 0) {
			for (int i = 0; i < networkInfo.length; i++) {
				// 判断当前网络状态是否为连接状态
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends the credentials JSON to Config.LOGIN_API. On code 1 it stores the token, schedules its
	 * refresh and caches the credentials together with the token. Every other outcome notifies the
	 * observer if one is given.
	 */
	public void login(JSONObject json, boolean sureGetInfo,
			final OnApplicationObserver observer) {
		JsonObjectRequest req = new JsonObjectRequest(
				Config.LOGIN_API, json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				response.toString();
				try {
					int code = response.getInt("code");
					switch (code) {
					case 1:
						mSessionToken = SessionToken.parseJSONObject(response
								.getJSONObject("data"));
						updateSessionToken();
						if (mSessionToken != null) {
							loginSuccuss();
							// getUserInfo notifies the observer itself when it finishes, so the
							// observer is only called here when user info is not wanted.
							if (sureGetInfo) {
								getUserInfo(observer);
							} else {
								if (observer != null) {
									observer.onApplicationDoEnd();
								}
							}
							CacheTools.cacheUserLoginInfo(json,
									mSessionToken.toJsonObject());
							// 记录登陆信息
							try {
								// Reads the PhoneNumber key, so a login built with another
								// loginType throws here, and only this second cache call is
								// skipped.
								String ph = json.getString("PhoneNumber");
								String pw = json.getString("password");
								CacheTools.cacheUserLoginInfo(ph, pw);
							} catch (JSONException e) {
							}
						} else if (observer != null) {
							observer.onApplicationDoEnd();
						}
						break;
					default:
						// The server message is shown only for calls with an observer; the silent
						// re-login passes null and shows nothing.
						if (observer != null) {
							NormalTools.toastHint(getApplicationContext(),
									response.getJSONObject("error").getString(
											"message"));
						}
						if (observer != null) {
							observer.onApplicationDoEnd();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (observer != null) {
						observer.onApplicationDoEnd();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				L.w("LuBanApplication", "请求异常", error);
				if (observer != null) {
					observer.onApplicationDoEnd();
				}
			}
		});
		addToRequestQueue(req);
		getRequestQueue().start();
	}

	/**
	 * loginType is used as the JSON key for the phone value.
	 */
	public void login(String phone, String password, String loginType,
			boolean sureGetInfo, OnApplicationObserver observer) {
		JSONObject json = new JSONObject();
		try {
			json.put(loginType, phone);
			json.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		login(json, sureGetInfo, observer);
	}

	public void login(String phone, String password, boolean sureGetInfo,
			OnApplicationObserver observer) {
		login(phone, password, "PhoneNumber", sureGetInfo,
				observer);
	}

	/**
	 * Needs mSessionToken to be set before the call. On code 1 the first element of data becomes
	 * currentUser and is cached. The observer is notified for success, server error, parse failure
	 * and network error alike.
	 */
	public void getUserInfo(final OnApplicationObserver observer) {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", mSessionToken.getUserID());
			json.put("sessionID", mSessionToken.getSessionID());
			json.put("resultMode", "full");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request<JSONObject> reqUserInformation = new JsonObjectRequest(
				Config.SEARCH_USER, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						L.i(getClass().getSimpleName(), response + "");
						NormalTools.saveFileToSdcard("Login.txt",
								response.toString());
						try {
							if (response.getInt("code") == 1) {
								JSONObject userJson = response.getJSONArray(
										"data").getJSONObject(0);
								// 用户详细信息
								currentUser = User.parseJSONObject(userJson);
								CacheUserInfo.cacheUserInfo(userJson);
								loginSuccuss();
							} else {
								L.w("LuBanApplication",
										"请求出错:"
												+ response.getJSONObject("error")
														.getString(
																"message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							L.w("LuBanApplication", "请求的数据为 异常");
						}
						if (observer != null) {
							observer.onApplicationDoEnd();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						L.w("LuBanApplication", "cause:" + error.getCause());
						if (observer != null) {
							observer.onApplicationDoEnd();
						}
					}
				});
		addToRequestQueue(reqUserInformation);
		getRequestQueue().start();
	}

	/**
	 * 登录成功后 将一些属性缓存或动作
	 */
	public void loginSuccuss() {
		// Both are required because initJPush reads the user ID and phone number. It is reached
		// from getCurrentUser, login and getUserInfo, so registration may run more than once.
		if (currentUser != null && mSessionToken != null) {
			// 启动推送
			initJPush();
			// 统计登录收藏上传 登录
			CacheCollect.collectUpload();
		}
	}

	/**
	 * Jpush初始化工作
	 */
	private void initJPush() {
		Set<String> tag = new HashSet<String>();
		// Dashes are removed from the user ID, so an ID "ab-cd" gives the alias "Uabcd". The tags
		// are that alias, "P" plus the phone number, and "ALL".
		String uuid = "U" + mSessionToken.getUserID().replace("-", "");
		tag.add(uuid);
		tag.add("P" + currentUser.getUserInformation().getPhoneNumber());
		tag.add("ALL");
		JPushInterface.setAliasAndTags(getApplicationContext(), uuid, tag,
				new TagAliasCallback() {

					@Override
					public void gotResult(int status, String alias,
							Set<String> tags) {
						L.i("LuBanApplication", status + "  " + alias);

					}
				});
	}

	/**
	 * Cached login credentials are kept, but a pending silent re-login does nothing because
	 * mSessionToken is now null.
	 */
	public void loginOut() {
		currentUser = null;
		mSessionToken = null;
		JPushInterface.setAlias(getApplicationContext(), "", null);
		JPushInterface.clearAllNotifications(getApplicationContext());
		CacheTools.clearSessionToken();
	}

}
