/*
 * Holds one order as read from a server JSON record and turns its stored integers and strings into
 * display values. parseJSONObject reads the record by groups: "one" for order fields, "dropdown"
 * for status codes, "array" for work dates, "oneModel" for the address and craftsman (each a full
 * object or just an id), and "oneUser" for owner, sender and receiver. Only "one"."orderNO" is
 * required; each other key is read on its own, so a missing key just leaves that field at its
 * default. Sender and receiver are "||"-joined strings that the getters split, and isOwer matches
 * the sender id against the logged-in user from LuBanApplication. equals and hashCode go by uuid
 * alone.
 */
package cn.gj580.luban.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.LuBanFormatTools;

import java.io.Serializable;

import org.gj580.luban.LuBanApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单详情
@SuppressLint("SimpleDateFormat")
public class OrderInformation implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String orderNO;// 订单号
	private String realName;// 客户名
	private String dianHua;// 电话
	private String diZhi;// 具体地址
	private int amount;// 预估的金额
	private int yongJin;// 佣金
	private int netAmount;// 实际金额（最终金额）
	private String _insertDate;// 提交-购买的时间
	private int days;// 预计需要天数
	private int area;// 建筑面积
	private int realPayAmount;// 实际支付金额
	/**
	 * Starts non-null so equals and hashCode, which call methods on it, still work for an order
	 * parsed without a top-level "uuid" key.
	 */
	private String uuid="";
	private int yongGongFangShi;
	private int yanShouStatus;
	/**
	 * Default 1 stays when "dropdown"."shiGongStatus" is absent.
	 */
	private int shiGongStatus=1;
	private int userPingJiaStatus;
	private int gongJiangPingJiaStatus;
	private int payMethod;
	private int shouLiStatus;
	private int jieShuStatus;
	/**
	 * Default 2 stays when "dropdown"."orderStatus" is absent.
	 */
	private int orderStatus = 2;
	private Craftsman craftsman;// 工匠
	private String craftsmanId;
	private Address address;// 地址的详情
	private String addressId;// 地址的id
	private String _owner;
	private String sendUser;// 发送者的信息userId+"||"+userName+"||"+userPhone
	private String receiveUser;// 接收者的信息userId+"||"+userName+"||"+userPhone
	/**
	 * Filled from "array"."yongGongRiQi"; getJutiYongGongRiQi uses only the first entry.
	 */
	private String[] yongGongRiQi;

	public OrderInformation()
	{
	}

	public String getRealName()
	{
		return realName;
	}

	public void setRealName(String realmName)
	{
		this.realName = realmName;
	}

	public String getDianHua()
	{
		return dianHua;
	}

	public void setDianHua(String dianHua)
	{
		this.dianHua = dianHua;
	}

	public String getDiZhi()
	{
		return diZhi;
	}

	public void setDiZhi(String diZhi)
	{
		this.diZhi = diZhi;
	}

	public Address getAddress()
	{
		return address;
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	public String getCraftsmanId()
	{
		return craftsmanId;
	}

	public void setCraftsmanId(String craftsmanId)
	{
		this.craftsmanId = craftsmanId;
	}

	public String getAddressId()
	{
		return addressId;
	}

	public void setAddressId(String addressId)
	{
		this.addressId = addressId;
	}

	/**
	 * Returns null when there is no "one" object or no "one"."orderNO"; otherwise returns an order
	 * with every other field filled as far as its key is present.
	 */
	public static OrderInformation parseJSONObject(JSONObject jo)
	{
		JSONObject one;
		OrderInformation order = null;
		try
		{
			one = jo.getJSONObject("one");
		} catch (JSONException e)
		{
			return order;
		}
		try
		{

			// The order is created only after the order number is read, so a record without it
			// yields null rather than a half-filled order.
			String orderNO = one.getString("orderNO");
			order = new OrderInformation();
			order.setOrderNO(orderNO);
		} catch (JSONException e)
		{
			return null;
		}
		try
		{
			// Each amount is kept as the raw integer; getRealPayAmount divides by 100 when
			// formatting, and the other String getters pass the raw value to LuBanFormatTools.
			order.amount = one.getInt("amount");
		} catch (JSONException e)
		{
		}
		try
		{
			order.netAmount = one.getInt("netAmount");
		} catch (JSONException e)
		{
		}
		try
		{

			order.yongJin = one.getInt("yongJin");
		} catch (JSONException e)
		{
		}
		try
		{
			order.realPayAmount = one.getInt("realPayAmount");
		} catch (JSONException e)
		{
		}
		try
		{
			String _insertDate = one.getString("_insertDate");
			order.set_insertDate(_insertDate);

		} catch (JSONException e)
		{
		}
		try
		{
			int days = one.getInt("days");
			order.setDays(days);

		} catch (JSONException e)
		{
		}
		try
		{

			String realName = one.getString("realName");
			order.realName = realName;
		} catch (JSONException e)
		{
		}

		try
		{

			String dianHua = one.getString("dianHua");
			order.dianHua = dianHua;
		} catch (JSONException e)
		{
		}
		try
		{

			String diZhi = one.getString("diZhi");
			order.diZhi = diZhi;
		} catch (JSONException e)
		{
		}
		// The uuid sits at the top level, not under "one".
		try
		{

			String uuid = jo.getString("uuid");
			order.setUuid(uuid);
		} catch (JSONException e)
		{
		}
		try
		{
			// Status codes come from the separate "dropdown" object; each is read on its own so
			// one missing code does not stop the others.
			int yanShouStatus = jo.getJSONObject("dropdown").getInt(
					"yanShouStatus");
			order.setYanShouStatus(yanShouStatus);

		} catch (JSONException e)
		{
		}
		try
		{
			int shiGongStatus = jo.getJSONObject("dropdown").getInt(
					"shiGongStatus");
			order.setShiGongStatus(shiGongStatus);
		} catch (JSONException e)
		{
		}
		try
		{
			int yongGongFangShi = jo.getJSONObject("dropdown").getInt(
					"yongGongFangShi");
			order.setYongGongFangShi(yongGongFangShi);
		} catch (JSONException e)
		{
		}
		try
		{
			int userPingJiaStatus = jo.getJSONObject("dropdown").getInt(
					"userPingJiaStatus");
			order.setUserPingJiaStatus(userPingJiaStatus);
		} catch (JSONException e)
		{
		}
		try
		{
			int orderStatus = jo.getJSONObject("dropdown")
					.getInt("orderStatus");
			order.setOrderStatus(orderStatus);
		} catch (JSONException e)
		{
		}
		try
		{
			int gongJiangPingJiaStatus = jo.getJSONObject("dropdown").getInt(
					"gongJiangPingJiaStatus");
			order.setGongJiangPingJiaStatus(gongJiangPingJiaStatus);
		} catch (JSONException e)
		{
		}
		try
		{
			// Copies the date array into a String[] in the same order; the catch takes any
			// exception, so a missing "array" or bad entry leaves yongGongRiQi null.
			JSONArray ja = jo.getJSONObject("array").getJSONArray(
					"yongGongRiQi");
			String[] data = new String[ja.length()];
			for (int i = 0; i < data.length; i++)
				data[i] = ja.getString(i);
			order.setYongGongRiQi(data);
			Log.i("OrderInformation", "000" + order.getJutiYongGongRiQi());
		} catch (Exception e)
		{
		}

		try
		{

			String uuid = jo.getString("uuid");
			order.setUuid(uuid);
		} catch (JSONException e)
		{
		}
		try
		{
			// Without "oneModel" the whole block is skipped, leaving address, craftsman and both
			// ids null.
			JSONObject jco = jo.getJSONObject("oneModel");
			try
			{
				order.address = Address.parseJSONObject(jco
						.getJSONObject("address"));

			} catch (JSONException e1)
			{
			}
			// When "address" is an object that parses, the id comes from it; when it is not an
			// object, or Address.parseJSONObject returns null, "address" is read as a plain id
			// string instead.
			if (order.address != null)
				order.addressId = order.address.getUuid();
			else
				try
				{
					order.addressId = jco.getString("address");
				} catch (JSONException e1)
				{
				}
			try
			{
				order.craftsman = Craftsman.parseJSONObject(jco
						.getJSONObject("gongJiang"));
			} catch (JSONException e1)
			{
			}
			// Same fallback for "gongJiang", but the string read here is not caught locally: if it
			// is neither a parseable object nor a string, the outer catch leaves craftsmanId null.
			if (order.craftsman == null)
				order.craftsmanId = jco.getString("gongJiang");
			else
				order.craftsmanId = order.craftsman.getUuid();
		} catch (JSONException e)
		{
		}
		try
		{
			// Owner, sender and receiver all come from "oneUser"; each read is independent.
			String _owner = jo.getJSONObject("oneUser").getString("_owner");
			order.set_owner(_owner);
		} catch (JSONException e)
		{
		}
		try
		{
			String sendUser = jo.getJSONObject("oneUser").getString("sendUser");
			order.setSendUser(sendUser);
		} catch (JSONException e)
		{
		}
		try
		{
			String receiveUser = jo.getJSONObject("oneUser").getString(
					"receiveUser");
			order.setReceiveUser(receiveUser);
		} catch (JSONException e)
		{
		}

		return order;
	}

	public String getOrderNO()
	{
		return orderNO;
	}

	public void setOrderNO(String orderNO)
	{
		this.orderNO = orderNO;
	}

	public String getAmount()
	{
		return LuBanFormatTools.formatIntPriceToString(amount);
	}

	public int getAmountInt()
	{
		return this.amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public Craftsman getCraftsman()
	{
		return craftsman;
	}

	public void setCraftsman(Craftsman craftsman)
	{
		this.craftsman = craftsman;
	}

	public int getArea()
	{
		return area;
	}

	public void setArea(int area)
	{
		this.area = area;
	}

	public int getDays()
	{
		return days;
	}

	public void setDays(int days)
	{
		this.days = days;
	}

	public String getNetAmount()
	{
		return LuBanFormatTools.formatIntPriceToString(netAmount);
	}

	public int getNetAmountInt()
	{
		return this.netAmount;
	}

	public void setNetAmount(int netAmount)
	{
		this.netAmount = netAmount;
	}

	public String getYongJin()
	{
		return LuBanFormatTools.formatIntPriceToString(yongJin);
	}

	public int getYongJinInt()
	{
		return this.yongJin;
	}

	public void setYongJin(int yongJin)
	{
		this.yongJin = yongJin;
	}

	/**
	 * Divides by 100 as a float before formatting, e.g. 12345 becomes 123.45 and is followed by
	 * "元".
	 */
	public String getRealPayAmount()
	{
		return LuBanFormatTools.formatNumber((realPayAmount / 100F)) + "元";
	}

	public int getRealPayAmountInt()
	{
		return this.realPayAmount;
	}

	public void setRealPayAmount(int realPayAmount)
	{
		this.realPayAmount = realPayAmount;
	}

	/**
	 * Formatted through DateTools; get_insertDateDef returns the unformatted string.
	 */
	public String get_insertDate()
	{
		return DateTools.getTimeToHH_mm(_insertDate);
	}

	public String get_insertDateDef()
	{
		return _insertDate;
	}

	public void set_insertDate(String _insertDate)
	{
		this._insertDate = _insertDate;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public int getYongGongFangShi()
	{
		return yongGongFangShi;
	}

	public void setYongGongFangShi(int yongGongFangShi)
	{
		this.yongGongFangShi = yongGongFangShi;
	}

	public int getYanShouStatus()
	{
		return yanShouStatus;
	}

	public void setYanShouStatus(int yanShouStatus)
	{
		this.yanShouStatus = yanShouStatus;
	}

	public int getShiGongStatus()
	{
		return shiGongStatus;
	}

	public void setShiGongStatus(int shiGongStatus)
	{
		this.shiGongStatus = shiGongStatus;
	}

	public int getOrderStatus()
	{
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus)
	{
		this.orderStatus = orderStatus;
	}

	public int getUserPingJiaStatus()
	{
		return userPingJiaStatus;
	}

	public void setUserPingJiaStatus(int userPingJiaStatus)
	{
		this.userPingJiaStatus = userPingJiaStatus;
	}

	public int getGongJiangPingJiaStatus()
	{
		return gongJiangPingJiaStatus;
	}

	public void setGongJiangPingJiaStatus(int gongJiangPingJiaStatus)
	{
		this.gongJiangPingJiaStatus = gongJiangPingJiaStatus;
	}

	public int getPayMethod()
	{
		return payMethod;
	}

	public void setPayMethod(int payMethod)
	{
		this.payMethod = payMethod;
	}

	public int getShouLiStatus()
	{
		return shouLiStatus;
	}

	public void setShouLiStatus(int shouLiStatus)
	{
		this.shouLiStatus = shouLiStatus;
	}

	public int getJieShuStatus()
	{
		return jieShuStatus;
	}

	public void setJieShuStatus(int jieShuStatus)
	{
		this.jieShuStatus = jieShuStatus;
	}

	public String[] getYongGongRiQi()
	{
		return yongGongRiQi;
	}

	public void setYongGongRiQi(String[] yongGongRiQi)
	{
		this.yongGongRiQi = yongGongRiQi;
	}

	/**
	 * Returns null when yongGongRiQi is null or empty or the conversion throws, because any
	 * exception is caught here.
	 */
	public String getJutiYongGongRiQi()
	{
		String jutiyonggong = null;
		try
		{
			jutiyonggong = DateTools.getTimeToDay(yongGongRiQi[0]);
		} catch (Exception e)
		{
		}
		return jutiyonggong;
	}

	public String get_owner()
	{
		return _owner;
	}

	public void set_owner(String _owner)
	{
		this._owner = _owner;
	}

	public String getReceiveUser()
	{
		return receiveUser;
	}

	public void setReceiveUser(String receiveUser)
	{
		this.receiveUser = receiveUser;
	}

	public String getSendUser()
	{
		return sendUser;
	}

	public void setSendUser(String sendUser)
	{
		this.sendUser = sendUser;
	}

	// 是不是当前人的信息
	public boolean isOwer()
	{
		// With no logged-in user the order never counts as the user's own.
		if (LuBanApplication.getAppInstance().getCurrentUser() == null)
			return false;
		Log.i("OrderAdapter", "sendId买单者:" + this.getSendId());
		Log.i("OrderAdapter", "userId登录者:"
				+ LuBanApplication.getAppInstance().getCurrentUser()
						.getUserUuid());
		// An empty or "null" sender falls back to whether the current user is a craftsman;
		// otherwise the current user's uuid must equal the first "||" segment of sendUser.
		if (sendUser == null || "".equals(sendUser) || "null".equals(sendUser))
		{
			return LuBanApplication.getAppInstance().getCurrentUser()
					.isCraftsman();
		} else
		{
			return LuBanApplication
					.getAppInstance()
					.getCurrentUser()
					.getUserUuid()
					.equals(this.getSendId());
		}
	}

	public String getSendId()
	{
		// The pipes are escaped because split takes a regex; "u1||name||phone" gives "u1".
		return sendUser == null ? null : sendUser.split("\\|\\|")[0];
	}

	public String getSendName()
	{
		// Returns "" when the sender is null or has fewer than two segments, e.g. "u1" gives ""
		// while "u1||name" gives "name".
		return sendUser == null ? "" : (sendUser.split("\\|\\|").length < 2 ? ""
				: sendUser.split("\\|\\|")[1]);
	}

	public String getSendPhone()
	{
		// Phone is the third segment; "u1||name" has only two, so this returns "".
		return sendUser == null ? "" : (sendUser.split("\\|\\|").length < 3 ? ""
				: sendUser.split("\\|\\|")[2]);
	}

	public String getReciverId()
	{
		return receiveUser == null ? null : receiveUser.split("\\|\\|")[0];
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof OrderInformation))
			return false;
		OrderInformation or = (OrderInformation) o;
		// Two orders are equal when their uuids match, whatever their other fields.
		return (uuid.equals(or.getUuid()));
	}

	/**
	 * True only for the same uuid with identical order, shiGong, user-rating, craftsman-rating and
	 * yanShou status codes; payMethod, shouLiStatus and jieShuStatus are not compared.
	 */
	public boolean equalsOrderStatus(OrderInformation o)
	{
		if (o == null || !uuid.equals(o.uuid))
			return false;
		return orderStatus == o.orderStatus && shiGongStatus == o.shiGongStatus
				&& userPingJiaStatus == o.userPingJiaStatus
				&& gongJiangPingJiaStatus == o.gongJiangPingJiaStatus
				&& yanShouStatus == o.yanShouStatus;
	}

	@Override
	public int hashCode()
	{
		return uuid.hashCode();
	}

}
