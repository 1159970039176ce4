/*
 * Fetches a WeChat user's profile on a worker thread and tells an observer when it is done.
 * getUserInfo queries sns/userinfo with the WXBean's token and open id, fills in the nickname, sex
 * and avatar URL, then hands the observer to mHandler, so the getters only make sense after
 * onLoadEnd.
 */
package cn.gj580.luban.bean.weichat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.gj580.luban.tools.HttpUtil;
import cn.gj580.luban.tools.LoginBindWinXin;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserInfo {
	WXBean wx;
	String openId;
	String nickname;
	int sex;
	String headimgurl;
	public WXUserInfo(WXBean wx){
		this.wx = wx;
	}
	
	
	public String getOpenId() {
		return openId;
	}


	public void setOpenId(String openId) {
		this.openId = openId;
	}


	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public int getSex() {
		return sex;
	}


	public void setSex(int sex) {
		this.sex = sex;
	}


	public String getHeadimgurl() {
		return headimgurl;
	}


	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}


	/**
	 * Bound to the thread that constructs this object, which must have a Looper, so onLoadEnd runs
	 * there rather than on the worker thread.
	 */
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			OnWXObserve mObserve = (OnWXObserve)msg.obj;
			if(mObserve != null){
				mObserve.onLoadEnd();
			}
		}
		
	};
	
	public void getUserInfo(final OnWXObserve mObserve){
		new Thread(){
			public void run() {
				String userUrl = LoginBindWinXin.WX_API + "sns/userinfo?access_token="+
						wx.getAccessToken()+"&openid="+wx.getOpenId();
				String wxUserInfo = HttpUtil.httpsGet(userUrl);
				WXUserInfo.this.openId = WXUserInfo.this.wx.getOpenId();
				// If the JSON is malformed or a key is missing, that field and the ones after it
				// keep their old values, yet the observer is still notified.
				try {
					JSONObject jo = new JSONObject(wxUserInfo);
					WXUserInfo.this.nickname = jo.getString("nickname");
					WXUserInfo.this.sex = jo.getInt("sex");
					WXUserInfo.this.headimgurl = jo.getString("headimgurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.obj = mObserve;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	public interface OnWXObserve{
		public void onLoadEnd();
	}
}
