/*
 * Models a user account as it is read from and written back to the server's JSON shape, with
 * nested types for craftsman details, contact attributes, the craftsman-type key and dropdown
 * values. parseJSONObject builds a User from Name, uuid, timeTracker, oneModel, dropdownAttributes
 * and stringAttributes. It tolerates most missing keys but gives null when Name, uuid or
 * stringAttributes is absent. toJSONObject writes the fields back under the same top-level keys,
 * and updateCache hands the instance to CacheUserInfo. TypeModel and AllType are non-static inner
 * classes, so they can only be created through a User instance, as the parser does with user.new.
 */
package cn.gj580.luban.bean;

import cn.gj580.luban.db.CacheUserInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 7008147756610162210L;
	/**
	 * Starts as an empty AllType, so getAllType is non-null even when the parser finds no dropdown
	 * values.
	 */
	private AllType allType = new AllType();
	private String name;
	private String userUuid;
	private String[] updateTimes;
	private String[] loginTimes;
	private String registerTime;

	private CraftsmanInformation craftsmanInformation;
	private AssociatedInformation userInformation;

	public int rEvnAllNumber;
	public int rEvnNecNumber;
	public int rEvnGoodNumber;
	public int rEvnModNumber;
	public int iEvnAllNumber;
	public int iEvnNecNumber;
	public int iEvnGoodNumber;
	public int iEvnModNumber;

	/**
	 * Records which key was found under oneModel; isCraftsman depends on its type being non-empty.
	 */
	private TypeModel oneModel;

	public void setCraftsmanInformation(CraftsmanInformation craftsmanInformation) {
		this.craftsmanInformation = craftsmanInformation;
	}

	/**
	 * The parser always assigns a TypeModel before it reads oneModel, so for a parsed user the
	 * result turns on type alone: true only when oneModel had at least one key.
	 */
	public boolean isCraftsman() {
		if (oneModel != null && oneModel.getType() != null && oneModel.getType().length() > 0) {
			return true;
		}
		return false;
	}

	public CraftsmanInformation getCraftsmanInformation() {
		return craftsmanInformation;
	}

	public AssociatedInformation getUserInformation() {
		return userInformation;
	}

	public AllType getAllType() {
		return allType;
	}

	public String getName() {
		return name;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public String[] getUpdateTimes() {
		return updateTimes;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public TypeModel getTypeModel() {
		return oneModel;
	}

	/**
	 * Name and uuid are mandatory, and if either is missing the method returns null at once. The
	 * time arrays and the register time are optional and are only logged when absent.
	 */
	public static User parseJSONObject(JSONObject jo) {
		User user = null;
		try {
			user = new User();
			String name = jo.getString("Name");
			user.name = name;
			String uuid = jo.getString("uuid");
			user.userUuid = uuid;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		try {
			JSONArray ja = jo.getJSONObject("timeTracker").getJSONArray("updateTimes");
			// Sized from the JSON array so each entry maps one-to-one. A missing key leaves the
			// array null, which toJSONObject writes back as an empty list.
			user.updateTimes = new String[ja.length()];
			for (int i = 0; i < ja.length(); i++) {
				user.updateTimes[i] = ja.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray ja = jo.getJSONObject("timeTracker").getJSONArray("loginTimes");
			user.loginTimes = new String[ja.length()];
			for (int i = 0; i < ja.length(); i++) {
				user.loginTimes[i] = ja.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			user.registerTime = jo.getJSONObject("timeTracker").getString("registerTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			user.oneModel = user.new TypeModel();
			String manJsonStr = null;
			JSONObject mod = jo.getJSONObject("oneModel");
			Iterator<String> keys = mod.keys();
			// Only the first key from the iterator is used: its name becomes the type, and its
			// value, read as text, is parsed again as a JSON object. Text that is not a JSON
			// object is kept as the uuid of an otherwise empty CraftsmanInformation.
			if (keys.hasNext()) {
				user.oneModel.type = keys.next();
				manJsonStr = mod.getString(user.oneModel.type);
				try {
					JSONObject man = new JSONObject(manJsonStr);
					user.craftsmanInformation = CraftsmanInformation.parseJSONObject_2(man);
				} catch (JSONException e1) {
					user.craftsmanInformation = new CraftsmanInformation();
					user.craftsmanInformation.setUuid(manJsonStr);
				}
			}
		} catch (JSONException e1) {
		}
		// A fresh AllType replaces the default only if at least one of the two reads succeeds; if
		// dropdownAttributes is absent, the initial empty one stays.
		AllType allType = user.new AllType();
		try {
			allType.userType = jo.getJSONObject("dropdownAttributes").getString("userType");
			user.allType = allType;
		} catch (JSONException e) {
		}
		try {
			allType.userStatus = jo.getJSONObject("dropdownAttributes").getString("userStatus");
			user.allType = allType;
		} catch (JSONException e) {
		}

		try {
			// Unlike the blocks above, a missing stringAttributes discards everything parsed so
			// far and returns null.
			user.userInformation = AssociatedInformation.parseJSONObject(jo.getJSONObject("stringAttributes"));
		} catch (JSONException e) {
			return null;
		}

		return user;
	}

	/**
	 * Passes this whole instance to CacheUserInfo.updateUserInfo.
	 */
	public void updateCache() {
		CacheUserInfo.updateUserInfo(this);
	}

	/**
	 * The JSONObject constructor wraps the nested maps into JSON objects. arrayAttributes is
	 * always written with empty strings, and the craftsman data is always keyed gongJiang,
	 * whatever key the parser found.
	 */
	public JSONObject toJSONObject() {
		Map<String, Object> map = new HashMap<>();

		map.put("Name", name);

		Map<String, Object> arrayAttributes = new HashMap<>();
		arrayAttributes.put("Tags", "");
		arrayAttributes.put("followers", "");
		arrayAttributes.put("followings", "");
		map.put("arrayAttributes", arrayAttributes);

		Map<String, Object> dropdownAttributes = new HashMap<>();
		if (allType != null) {
			dropdownAttributes.put("userType", allType.userType);
			dropdownAttributes.put("userStatus", allType.userStatus);
		}
		map.put("dropdownAttributes", dropdownAttributes);

		Map<String, Object> oneModel = new HashMap<>();
		if (craftsmanInformation != null) {
			oneModel.put("gongJiang", craftsmanInformation.toJSONObject());
		}
		map.put("oneModel", oneModel);

		Map<String, Object> stringAttributes = new HashMap<>();
		if (userInformation != null) {
			if (userInformation.nickname != null) {
				stringAttributes.put("NiCheng", userInformation.nickname);
			}
			if (userInformation.phoneNumber != null) {
				stringAttributes.put("PhoneNumber", userInformation.phoneNumber);
			}
			if (userInformation.qqId != null) {
				stringAttributes.put("QQId", userInformation.qqId);
			}
			if (userInformation.mQQNiCheng != null) {
				stringAttributes.put("QQNiCheng", userInformation.mQQNiCheng);
			}
			if (userInformation.realName != null) {
				stringAttributes.put("RealName", userInformation.realName);
			}
			if (userInformation.weChat != null) {
				stringAttributes.put("WeixinId", userInformation.weChat);
			}
			if (userInformation.microblog != null) {
				stringAttributes.put("WeiboId", userInformation.microblog);
			}
			if (userInformation.gender != null) {
				stringAttributes.put("XingBie", userInformation.gender);
			}
			if (userInformation.mWeiboNiCheng != null) {
				stringAttributes.put("WeiboNiCheng", userInformation.mWeiboNiCheng);
			}
			if (userInformation.mWeixinNiCheng != null) {
				stringAttributes.put("WeixinNiCheng", userInformation.mWeixinNiCheng);
			}
			// Status is always written, unlike the optional fields above, since mStatus is an int
			// and is never null.
			stringAttributes.put("Status", userInformation.mStatus);
		}
		map.put("stringAttributes", stringAttributes);

		Map<String, Object> timeTracker = new HashMap<>();
		// Both time lists are always present in the output, empty when the arrays were never
		// parsed.
		JSONArray ja = new JSONArray();
		if (loginTimes != null) {
			for (String t : loginTimes) {
				ja.put(t);
			}
		}
		timeTracker.put("loginTimes", ja);
		ja = new JSONArray();
		if (updateTimes != null) {
			for (String up : updateTimes) {
				ja.put(up);
			}
		}
		timeTracker.put("updateTimes", ja);
		timeTracker.put("registerTime", registerTime);
		map.put("timeTracker", timeTracker);

		map.put("uuid", userUuid);

		return new JSONObject(map);
	}

	/**
	 * Created only through a User instance; the parser sets type from the first oneModel key.
	 */
	public class TypeModel implements Serializable {
		String type;
		String craftsmanId;

		public String getType() {
			return type;
		}

		public String getCraftsmanId() {
			return craftsmanId;
		}
	}

	public static class CraftsmanInformation extends Craftsman {
		private static final long serialVersionUID = 1L;

		String frockPhotograph;
		String labourType; // 工种
		String skillGrade; // 技能等级
		String enterTime; // 入场时间
		String tradeTime; // 从业时间
		String aptitude; // 资质证书

		String craftsmanGrade; // 级别
		String craftsmanAppraisal; // 评审
		String craftsmanUuid;

		/**
		 * Returns the same object as parseJSONObject_2, typed as the base Craftsman.
		 */
		public static Craftsman parseJSONObject(JSONObject object) {
			return parseJSONObject_2(object);
		}

		public String getFrockPhotograph() {
			return frockPhotograph;
		}

		public String getLabourType() {
			return labourType;
		}

		public String getSkillGrade() {
			return skillGrade;
		}

		public String getAptitude() {
			return aptitude;
		}

		public String getTradeTime() {
			return tradeTime;
		}

		public String getEnterTime() {
			return enterTime;
		}

		public String getCraftsmanGrade() {
			return craftsmanGrade;
		}

		public String getCraftsmanAppraisal() {
			return craftsmanAppraisal;
		}

		/**
		 * Fills the inherited fields first through the two-argument parseJSONObject, then the
		 * craftsman fields. Only the "one" object is required, and without it the result is null.
		 * Every other key is optional: a missing workYears, for example, is logged and leaves
		 * tradeTime null.
		 */
		public static CraftsmanInformation parseJSONObject_2(JSONObject jo) {
			CraftsmanInformation cI;
			try {
				cI = new CraftsmanInformation();
				parseJSONObject(cI, jo);
				JSONObject one = jo.getJSONObject("one");
				try {
					one.getString("zhiWei");
				} catch (JSONException e) {
				}
				try {
					cI.labourType = one.getString("gongZhong");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					cI.enterTime = one.getString("ruZhuShiJian");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					cI.tradeTime = one.getString("workYears");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					cI.skillGrade = one.getString("level");
				} catch (JSONException e) {
				}

				try {
					cI.craftsmanAppraisal = one.getString("pingShenShiJian");
				} catch (JSONException e) {
				}

				try {
					// gongJiangPhoto sits under oneModel, jiBie under dropdown and zhengShu under
					// arrayModel. Each is read on its own, so one missing section does not affect
					// the others.
					cI.frockPhotograph = jo.getJSONObject("oneModel").getString("gongJiangPhoto");
				} catch (JSONException e) {
				}
				try {
					cI.craftsmanGrade = jo.getJSONObject("dropdown").getString("jiBie");
				} catch (JSONException e) {
				}
				try {
					cI.aptitude = jo.getJSONObject("arrayModel").getString("zhengShu");
				} catch (JSONException e) {
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
			return cI;
		}
	}

	/**
	 * Contact and profile attributes taken from stringAttributes. toJSONObject writes back only
	 * the non-null ones under their original keys, plus Status.
	 */
	public static class AssociatedInformation implements Serializable {
		String nickname; // 昵称
		String realName; // 真实姓名
		String headPortrait; // 头像
		String microblog; // 微博
		String weChat; // 微信
		String qqId; // qqId;
		String gender; // 性别
		String birthday; // 出生年月
		String accountState; // 账号状态
		String phoneNumber; // 绑定手机

		String mWeiboNiCheng; // 微博昵称
		String mWeixinNiCheng;// 微信昵称
		String mQQNiCheng; // QQ昵称

		String iosWeChatId; // ios微信Id
		/**
		 * Defaults to 1, which the parser keeps when Status is missing or is not an integer.
		 */
		int mStatus = 1;

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public void setWeChat(String weChat) {
			this.weChat = weChat;
		}

		public void setQqId(String qqId) {
			this.qqId = qqId;
		}

		public void setMicroblog(String microblog) {
			this.microblog = microblog;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getIosWeChatId() {
			return iosWeChatId;
		}

		public String getWeixinNiCheng() {
			return mWeixinNiCheng;
		}

		public void setWeixinNiCheng(String mWeixinNiCheng) {
			this.mWeixinNiCheng = mWeixinNiCheng;
		}

		public String getQQNiCheng() {
			return mQQNiCheng;
		}

		public void setQQNiCheng(String QQNiCheng) {
			this.mQQNiCheng = QQNiCheng;
		}

		public String getWeiboNiCheng() {
			return mWeiboNiCheng;
		}

		public void setWeiboNiCheng(String WeiboNiCheng) {
			this.mWeiboNiCheng = WeiboNiCheng;
		}

		public String getQqId() {
			return qqId;
		}

		public String getMicroblog() {
			return microblog;
		}

		public String getHeadPortrait() {
			return headPortrait;
		}

		public void setHeadPortrait(String headPortrait) {
			this.headPortrait = headPortrait;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getGender() {
			return gender;
		}

		public String getAccountState() {
			return accountState;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getWeChat() {
			return weChat;
		}

		public String getNickname() {
			return nickname;
		}

		public int getStatus() {
			return mStatus;
		}

		public void setmStatus(int mStatus) {
			this.mStatus = mStatus;
		}

		/**
		 * Never returns null: every key is read in its own try block, so absent keys leave their
		 * fields null. Status is read twice, as an int into mStatus and as text into accountState.
		 */
		public static AssociatedInformation parseJSONObject(JSONObject jo) {
			AssociatedInformation aI = new AssociatedInformation();
			try {
				aI.phoneNumber = jo.getString("PhoneNumber");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				aI.mStatus = jo.getInt("Status");
			} catch (JSONException e) {
			}
			try {
				aI.weChat = jo.getString("WeixinId");
			} catch (JSONException e) {
			}
			try {
				aI.qqId = jo.getString("QQId");
			} catch (JSONException e) {
			}

			try {
				aI.iosWeChatId = jo.getString("WeixinId_wx8b0befa5a5b3056f");
			} catch (JSONException e) {
			}

			try {
				aI.mQQNiCheng = jo.getString("QQNiCheng");
			} catch (JSONException e) {
			}
			try {
				aI.mWeiboNiCheng = jo.getString("WeiboNiCheng");
			} catch (JSONException e) {
			}
			try {
				aI.mWeixinNiCheng = jo.getString("WeixinNiCheng");
			} catch (JSONException e) {
			}

			try {
				aI.microblog = jo.getString("WeiboId");
			} catch (JSONException e) {
			}
			try {
				aI.headPortrait = jo.getString("TouXingURI");
			} catch (JSONException e) {
			}

			try {
				aI.nickname = jo.getString("NiCheng");
			} catch (JSONException e) {
			}
			try {
				aI.realName = jo.getString("RealName");
			} catch (JSONException e) {
			}
			try {
				aI.gender = jo.getString("XingBie");
			} catch (JSONException e) {
			}
			try {
				aI.accountState = jo.getString("Status");
			} catch (JSONException e) {
			}
			try {
				aI.birthday = jo.getString("BirthDay");
			} catch (JSONException e) {
			}
			return aI;
		}
	}

	/**
	 * Only userType and userStatus are filled by the parser and written out by toJSONObject.
	 */
	public class AllType implements Serializable {
		// 用户类型
		String userType;
		// 用户状态
		String userStatus;
		// 工匠种类
		String craftsmanType;
		// 工匠状态
		String craftsmanStatus;

		public String getUserType() {
			return userType;
		}

		public String getUserStatus() {
			return userStatus;
		}

		public String getCraftsmanType() {
			return craftsmanType;
		}

		public String getCraftsmanStatus() {
			return craftsmanStatus;
		}
	}
}
