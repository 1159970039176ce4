/*
 * Stores one worker profile as plain fields, turns several of them into display text, and converts
 * the whole profile from and to a nested JSON layout. Both parseJSONObject methods require a "one"
 * section and read optional top-level keys "uuid", "gongZhong", "distance", "geo", "dropdown",
 * "oneUser", "oneModel" and "array". Each key is read inside its own try, so a missing or mistyped
 * key only leaves that field at its current value. toJSONObject writes the fields back into a
 * similar tree of maps. equals and hashCode both depend on toString, so those three must change
 * together.
 */
package cn.gj580.luban.bean;

import android.util.Log;

import cn.gj580.luban.tools.LuBanFormatTools;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances go through Java serialization, so any non-null Geo or JingYan they hold must also be
 * serializable, or writing the object throws NotSerializableException.
 */
public class Craftsman implements Serializable {
	/**
	 * Fixed stream version: changing it makes instances serialized under the current value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -758459502806858416L;
	/**
	 * Read from the "one" section and written back by toJSONObject only when non-null; no getter
	 * adds a fallback for it.
	 */
	String zhiWei;
    //日价格
    int pricePerDay = -1;
    //次价格
    int pricePerTime = -1;
    //按面积算价格
    int pricePerArea = -1;
    int ordersFinished;
    String _lastUpdate;
    String ruZhuShiJian;
    String zhengJianPhoto;
    String pingShenShiJian;
    String congYeShiJian;
    String teChang;
    String fuWuBiaoZhun;
    String liuChengBiaoZhun;
    String zhiLiangBiaoZhun;
    String level;
    String phoneNumber;
    String geRenJianJie;
    String address;
    int stars;
    /**
     * Starts at -1, so an age missing from the JSON stays apart from any parsed value; no method
     * here interprets it.
     */
    int age = -1;
    String _insertDate;
    String province;
    String changZhuDiZhi;
    /**
     * Starts at -1; getWorkYearsStr shows any negative value as the 未知 text.
     */
    int workYears = -1;
    String gongZhong;
    String zone;
    String city;
    String contact;
    /**
     * Filled from the top-level "gongZhong" JSON array, separately from the gongZhong string that
     * comes from the "one" section.
     */
    String[] gongZhongUid;
    String uuid;
    /**
     * Filled from "array" -> "mangLuRiQi"; stays null when that path is absent.
     */
    String[] mangLuRiQi;
    int hangYe;
    /**
     * Defaults to 1 and is replaced only by the "Status" key (capital S) inside "dropdown", the
     * same key toJSONObject writes.
     */
    int status=1;
    int gongJiangType;
    /**
     * Filled from the top-level "distance" key, so it stays 0 when the response omits it.
     */
    int distance;
    Geo geo;
    String gongJiangPhoto;
    /**
     * Holds the raw "_owner" value from the "oneUser" section; getOwnnerUserId extracts its
     * leading part.
     */
    String oneUser;
    
    int kongXianStatus;
    
    /**
     * Set only through its setter, like jingYan and shouCangUuid: neither parser reads it and
     * toJSONObject does not write it.
     */
    String[] xiaoGuoZhanShi;
    String zhengShuTitle;
    String mingCheng;
    JingYan[] jingYan; 
    String startDate;
    String info;
    String teamMembers;
    String rongYu;
    
    //收藏表的uuid
    String shouCangUuid;
    /**
     * Public flag outside the JSON mapping: parsing never sets it and toJSONObject omits it. Java
     * serialization keeps it, and equals ignores it.
     */
    public boolean isSelect;

    public String getOneUser() {
        return oneUser;
    }

    public void setOneUser(String oneUser) {
        this.oneUser = oneUser;
    }
    
    /**
     * Splits oneUser on the literal two-character separator "||" (the regex escapes each pipe) and
     * returns the first piece. For "u1||u2" it returns "u1", for a value without the separator the
     * whole string, and null when oneUser is null. The raw and split values are both logged under
     * the tag "OrderAdapter".
     */
    public String getOwnnerUserId()
    {
    	String receiveUserId;
    	Log.i("OrderAdapter", "receiveUserId拆分前:"+oneUser);
    	if(oneUser==null)
    	{
    		receiveUserId=null;
    	}
    	else
    	{
    		String[] receiveUserIdArray=oneUser.split("\\|\\|");
    		receiveUserId=receiveUserIdArray[0];
    		Log.i("OrderAdapter", "receiveUserId拆分后:"+		receiveUserId);
    	}
    	return receiveUserId;
    }
    
    
    public String getZhengJianPhoto() {
		return zhengJianPhoto;
	}

	public void setZhengJianPhoto(String zhengJianPhoto) {
		this.zhengJianPhoto = zhengJianPhoto;
	}

	public String getGongJiangPhoto() {
        return gongJiangPhoto;
    }

    public void setGongJiangPhoto(String gongJiangPhoto) {
        this.gongJiangPhoto = gongJiangPhoto;
    }

    public String[] getGongZhongUid() {
        return gongZhongUid;
    }

    public void setGongZhongUid(String[] gongZhongUid) {
        this.gongZhongUid = gongZhongUid;
    }

    public int getDistance() {
        /**
		 * 该字段的单位是：米
		 */
        return distance;
    }
    
    /**
     * Converts meters to kilometres before formatting: 2500 becomes 2.5f, is passed to
     * LuBanFormatTools.formatNumber, and then "km" is appended.
     */
    public String getDistanceStr()
    {
    	return LuBanFormatTools.formatNumber(distance/1000f)+"km";
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    /**
	 * 效果展示
	 */
	public String[] getXiaoGuoZhanShi() {
		return xiaoGuoZhanShi;
	}

	public void setXiaoGuoZhanShi(String[] xiaoGuoZhanShi) {
		this.xiaoGuoZhanShi = xiaoGuoZhanShi;
	}

	public String getZhiWei() {
        return zhiWei;
    }

    public void setZhiWei(String zhiWei) {
        this.zhiWei = zhiWei;
    }

    public int getPricePerDay() {
        return pricePerDay;
    }
    
    /**
     * Prices are integers in hundredths of a yuan, so 15000 becomes 150.0f before formatting and
     * gets "元/天" appended. Only exactly 0 maps to the 面议 text; any other value, including the -1
     * default, goes through the division.
     */
    public String getPricePerDayStr()
    {
    	if(pricePerDay==0)
    	{
    		return "面议";
    	}
    	else
    	{
    		return LuBanFormatTools.formatNumber(pricePerDay/100f)+"元/天";
    	}
    }

    public void setPricePerDay(int pricePerDay) {
        this.pricePerDay = pricePerDay;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getOrdersFinished() {
        return ordersFinished;
    }

    public void setOrdersFinished(int ordersFinished) {
        this.ordersFinished = ordersFinished;
    }

    public String get_lastUpdate() {
        return _lastUpdate;
    }

    public void set_lastUpdate(String _lastUpdate) {
        this._lastUpdate = _lastUpdate;
    }

    public String get_insertDate() {
        return _insertDate;
    }

    public void set_insertDate(String _insertDate) {
        this._insertDate = _insertDate;
    }

    public String getRuZhuShiJian() {
        return ruZhuShiJian;
    }

	public void setRuZhuShiJian(String ruZhuShiJian) {
        this.ruZhuShiJian = ruZhuShiJian;
    }

    public String getTeChang() {
    	// The literal text "null" counts as absent here, as in getGongZhong, so both cases render
    	// as an empty string.
    	if(teChang==null||"null".equals(teChang))
    	{
    		return "";
    	}
        return teChang;
    }

    public void setTeChang(String teChang) {
        this.teChang = teChang;
    }

    public String getFuWuBiaoZhun() {
        return fuWuBiaoZhun;
    }

    public void setFuWuBiaoZhun(String fuWuBiaoZhun) {
        this.fuWuBiaoZhun = fuWuBiaoZhun;
    }

    public String getLiuChengBiaoZhun() {
        return liuChengBiaoZhun;
    }

    public void setLiuChengBiaoZhun(String liuChengBiaoZhun) {
        this.liuChengBiaoZhun = liuChengBiaoZhun;
    }

    public String getZhiLiangBiaoZhun() {
        return zhiLiangBiaoZhun;
    }

    public void setZhiLiangBiaoZhun(String zhiLiangBiaoZhun) {
        this.zhiLiangBiaoZhun = zhiLiangBiaoZhun;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCity() {
    	// Null becomes "" here and in getZone, so concatenating city and zone never shows the word
    	// null.
    	if(city==null)
    	{
    		return "";
    	}
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZone() {
    	if(zone==null)
    	{
    		return "";
    	}
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGeRenJianJie() {
        return geRenJianJie;
    }

    public void setGeRenJianJie(String geRenJianJie) {
        this.geRenJianJie = geRenJianJie;
    }

    public String getAddress() {
    	// A null address shows placeholder text. toJSONObject reads the field directly, so the
    	// placeholder never reaches the JSON.
    	if(address==null)
    	{
    		return "未完善地址";
    	}
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChangZhuDiZhi() {
    	// Same placeholder pattern; toJSONObject writes the raw field, which may be null.
    	if(changZhuDiZhi==null)
    	{
    		return "该工匠未注册常驻地址";
    	}
        return changZhuDiZhi;
    }

    public void setChangZhuDiZhi(String changZhuDiZhi) {
        this.changZhuDiZhi = changZhuDiZhi;
    }

    /**
     * The stored value is on a doubled scale and halving gives the display value, so 7 becomes
     * 3.5f. getStarsInt returns the stored number, which is what setStars expects and toJSONObject
     * writes.
     */
    public float getStars() {
    	//服务端的星数除以2后显示
        return stars / 2f;
    }
    
    public int getStarsInt()
    {
    	return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getWorkYearsStr()
    {
    	// Any negative value, including the -1 default, reads as unknown; 5 becomes "5年".
    	if(workYears<0)
    	{
    		return "未知";
    	}
    	else
    	{
    		return workYears+"年";
    	}
    }
    public int getWorkYears() {
        return workYears;
    }

    public void setWorkYears(int workYears) {
        this.workYears = workYears;
    }

    public String getGongZhong() {
    	if(gongZhong==null||"null".equals(gongZhong))
    	{
    		return "";
    	}
        return gongZhong;
    }

    public void setGongZhong(String gongZhong) {
        this.gongZhong = gongZhong;
    }
    /**
     * Declared among the methods but still part of the serialized state; 0 and 1 are the only
     * codes setGendar(String) produces.
     */
    int gendar;
    public int getGendar() {
        return gendar;
    }
    
    public String getGendarStr()
    {
    	// Only 0 maps to the 男 label; every other code, not just 1, maps to 女.
    	if(gendar==0)
    	{
    		return "男";
    	}
    	else
    	{
    		return "女";
    	}
    }

    public void setGendar(int gendar) {
        this.gendar = gendar;
    }
    /**
     * 按性别文字设置："女"为1，其余为0
     * @param gendar
     */
    public void setGendar(String gendar) {
        if("女".equals(gendar))
        {
            this.gendar=1;
        }
        else
        {
            this.gendar=0;
        }
    }

    /**
     * Code read from "dropdown"; defaults to 0, which getJiBieStr renders as 未知.
     */
    int jiBie;
    public int getJiBie() {
        return jiBie;
    }
    
    public String getJiBieStr()
    {
    	String jiBieStr;
    	// Codes 1 through 4 map to the four certification labels. 0, the default when "dropdown"
    	// lacks "jiBie", and any other value fall through to "未知".
    	switch (jiBie)
    	{
    	case 1:
    		jiBieStr="未认证";
    		break;
    	case 2:
    		jiBieStr="初级";
    		break;
    	case 3:
    		jiBieStr="中级";
    		break;
    	case 4:
    		jiBieStr="高级";
    		break;
    		default:
    			jiBieStr="未知";
    			break;
    	}
    	return jiBieStr;
    }

    public void setJiBie(int jiBie) {
        this.jiBie = jiBie;
    }

    public int getHangYe() {
        return hangYe;
    }

    public void setHangYe(int hangYe) {
        this.hangYe = hangYe;
    }

    public int getKongXianStatus() {
        return kongXianStatus;
    }

    public void setKongXianStatus(int kongXianStatus) {
        this.kongXianStatus = kongXianStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String[] getMangLuRiQi() {
        return mangLuRiQi;
    }

    public void setMangLuRiQi(String[] mangLuRiQi) {
        this.mangLuRiQi = mangLuRiQi;
    }

    public int getPricePerTime() {
        return pricePerTime;
    }
    
    /**
     * Same scheme as getPricePerDayStr with the per-visit suffix; only 0 yields "面议", and 2000
     * becomes 20.0f before formatting.
     */
    public String getPricePerTimeStr()
    {
    	if(pricePerTime==0)
    	{
    		return "面议";
    	}
    	else
    	{
    		return LuBanFormatTools.formatNumber(pricePerTime/100f)+"元/次";
    	}
    }

    public void setPricePerTime(int pricePerTime) {
        this.pricePerTime = pricePerTime;
    }

    public int getPricePerArea() {
        return pricePerArea;
    }
    
    /**
     * Same scheme with the per-square-metre suffix, so 3500 becomes 35.0f before formatting and
     * the -1 default is formatted rather than shown as 面议.
     */
    public String getPricePerAreaStr()
    {
    	if(pricePerArea==0)
    	{
    		return "面议";
    	}
    	else
    	{
    		return LuBanFormatTools.formatNumber(pricePerArea/100f)+"元/平米";
    	}
    }

    public void setPricePerArea(int pricePerArea) {
        this.pricePerArea = pricePerArea;
    }

    public String getCongYeShiJian() {
        return congYeShiJian;
    }

    public void setCongYeShiJian(String congYeShiJian) {
        this.congYeShiJian = congYeShiJian;
    }

    public String getPingShenShiJian() {
        return pingShenShiJian;
    }

    public void setPingShenShiJian(String pingShenShiJian) {
        this.pingShenShiJian = pingShenShiJian;
    }

    public int getGongJiangType() {
        return gongJiangType;
    }

    public void setGongJiangType(int gongJiangType) {
        this.gongJiangType = gongJiangType;
    }

    public String getZhengShuTitle() {
		return zhengShuTitle;
	}

	public void setZhengShuTitle(String zhengShuTitle) {
		this.zhengShuTitle = zhengShuTitle;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTeamMembers() {
		return teamMembers;
	}

	public void setTeamMembers(String teamMembers) {
		this.teamMembers = teamMembers;
	}

	public String getRongYu() {
		return rongYu;
	}

	public void setRongYu(String rongYu) {
		this.rongYu = rongYu;
	}

	public String getMingCheng() {
		return mingCheng;
	}

	public void setMingCheng(String mingCheng) {
		this.mingCheng = mingCheng;
	}

	public JingYan[] getJingYan() {
		return jingYan;
	}

	public void setJingYan(JingYan[] jingYan) {
		this.jingYan = jingYan;
	}

	public String getShouCangUuid() {
		return shouCangUuid;
	}

	public void setShouCangUuid(String shouCangUuid) {
		this.shouCangUuid = shouCangUuid;
	}

	/**
	 * 通过JSONObject的封装的到字段，尽量不要崩溃
	 * @param jo
	 */
	public static Craftsman parseJSONObject(JSONObject jo)
    {
    	// Stays null until "one" is found, so the early return yields null for input without that
    	// section.
    	Craftsman mCraftsman = null;
    	//one
    	JSONObject oneJson;
		try {
			oneJson = jo.getJSONObject("one");
	    	mCraftsman = new Craftsman();
		} catch (JSONException e) {
			return mCraftsman;
		}
    	
		try {
			// Each key has its own try, so one missing or mistyped value is skipped while the rest
			// still load. A field whose key is absent keeps its declared default; for example,
			// pricePerDay stays -1 and status stays 1.
			mCraftsman.zhiWei = oneJson.getString("zhiWei");
		} catch (JSONException e) {}
		
    	try {
    		mCraftsman.pricePerDay  = oneJson.getInt("pricePerDay");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.pricePerTime = oneJson.getInt("pricePerTime");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.pricePerArea = oneJson.getInt("pricePerArea");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.ordersFinished = oneJson.getInt("ordersFinished");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman._lastUpdate = oneJson.getString("_lastUpdate");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.ruZhuShiJian = oneJson.getString("ruZhuShiJian");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.pingShenShiJian = oneJson.getString("pingShenShiJian");
		} catch (JSONException e) {}
    	
    	
    	try {
    		mCraftsman.congYeShiJian = oneJson.getString("congYeShiJian");
		} catch (JSONException e) {}
    	
    	try {
    		//客户端数据为空的的时候，字段可能不存在，不会有默认的数据
    		mCraftsman.teChang = oneJson.getString("teChang");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.fuWuBiaoZhun = oneJson.getString("fuWuBiaoZhun");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.liuChengBiaoZhun = oneJson.getString("liuChengBiaoZhun");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.contact = oneJson.getString("contact");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.city = oneJson.getString("city");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.zhiLiangBiaoZhun = oneJson.getString("zhiLiangBiaoZhun");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.level = oneJson.getString("level");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.phoneNumber = oneJson.getString("phoneNumber");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.geRenJianJie = oneJson.getString("geRenJianJie");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.address = oneJson.getString("address");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.stars = oneJson.getInt("stars");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.age = oneJson.getInt("age");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman._insertDate = oneJson.getString("_insertDate");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.province = oneJson.getString("province");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.changZhuDiZhi = oneJson.getString("changZhuDiZhi");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.workYears = oneJson.getInt("workYears");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.gongZhong = oneJson.getString("gongZhong");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.zone = oneJson.getString("zone");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.zhengShuTitle=oneJson.getString("zhengShuTitle");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.startDate=oneJson.getString("startDate");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.info=oneJson.getString("info");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.teamMembers=oneJson.getString("teamMembers");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.rongYu=oneJson.getString("rongYu");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.mingCheng=oneJson.getString("mingCheng");
		} catch (JSONException e) {}
    	
    	try {
    		// This identifier and every key after it are read from the top level of jo, not from
    		// the "one" section.
    		mCraftsman.uuid=jo.getString("uuid");
    	} catch (JSONException e) {}
    	
    	//字符串数组
    	try {
    		// If reading an element fails partway, gongZhongUid is already assigned, and the slots
    		// from the failing index onward stay null.
    		JSONArray array1=jo.getJSONArray("gongZhong");
    		mCraftsman.gongZhongUid=new String[array1.length()];
    		for(int i=0;i<array1.length();i++)
    		{
    			mCraftsman.gongZhongUid[i]=array1.getString(i);
    		}
    	}
    	catch (JSONException e) {}
    	
    	try {
    		//返回时候数据可能不存在
    		mCraftsman.distance = jo.getInt("distance");
		} catch (JSONException e) {}
    	
    	try {
    		// Both coordinates are read before Geo is built, so a missing lon or lat leaves geo
    		// null rather than half-filled; the call passes longitude first.
    		double longi = jo.getJSONObject("geo").getDouble("lon");
    		double lat = jo.getJSONObject("geo").getDouble("lat");
    		mCraftsman.geo = new Geo(longi,lat);
		} catch (JSONException e) {}
    	
    	try {
    		// A missing "dropdown" skips all six codes at once. Inside it each code is read
    		// separately, so gendar, jiBie and the others load even when "Status" is absent.
    		JSONObject dropDownJson = jo.getJSONObject("dropdown");
    		try {
				mCraftsman.gendar = dropDownJson.getInt("gendar");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.jiBie = dropDownJson.getInt("jiBie");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.hangYe = dropDownJson.getInt("hangYe");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.gongJiangType = dropDownJson.getInt("gongJiangType");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.kongXianStatus = dropDownJson.getInt("kongXianStatus");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.status = dropDownJson.getInt("Status");
			} catch (JSONException e) {}
		} catch (JSONException e) {}
    	
    	try {
    		// Keeps the whole "_owner" string; getOwnnerUserId does the splitting later.
    		mCraftsman.oneUser = jo.getJSONObject("oneUser").getString("_owner");
		} catch (JSONException e) {}
    	
    	//存在解析异常，这些数据可能不存在
    	try {
    		// The two photo fields come only from this section, not from "one".
    		JSONObject oneModelJson = jo.getJSONObject("oneModel");
    		try {
				mCraftsman.gongJiangPhoto=oneModelJson.getString("gongJiangPhoto");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.zhengJianPhoto=oneModelJson.getString("zhengJianPhoto");
			} catch (JSONException e) {}
		} catch (JSONException e) {}
    	
    	
    	//这里的数组里面是字符串
    	JSONArray array;
		try {
			// Needs both the "array" object and its "mangLuRiQi" array. As with gongZhongUid, a
			// failing element stops the copy and leaves the remaining slots null.
			array = jo.getJSONObject("array").getJSONArray("mangLuRiQi");
			mCraftsman.mangLuRiQi = new String[array.length()];
	    	for(int i=0;i<array.length();i++)
	    	{
	    		mCraftsman.mangLuRiQi[i]=array.getString(i);
	    	}
		} catch (JSONException e) {}
    	return mCraftsman;
    }

	/**
	 * 将JSONObject中的字段填充到传入的对象中，缺少one时返回null
	 * @param jo
	 */
	public static Craftsman parseJSONObject(Craftsman mCraftsman,JSONObject jo)
    {
    	//one
    	JSONObject oneJson;
		// Fills the caller's object in place with the same key mapping as the one-argument
		// version, so mCraftsman must be non-null. Keys absent from jo leave existing values
		// untouched, which merges a partial response into an already filled object. It returns
		// that same object, or null without changing anything when "one" is missing.
		try {
			oneJson = jo.getJSONObject("one");
		} catch (JSONException e) {
			return null;
		}
    	
		try {
			mCraftsman.zhiWei = oneJson.getString("zhiWei");
		} catch (JSONException e) {}
		
    	try {
    		mCraftsman.pricePerDay  = oneJson.getInt("pricePerDay");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.pricePerTime = oneJson.getInt("pricePerTime");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.pricePerArea = oneJson.getInt("pricePerArea");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.ordersFinished = oneJson.getInt("ordersFinished");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman._lastUpdate = oneJson.getString("_lastUpdate");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.ruZhuShiJian = oneJson.getString("ruZhuShiJian");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.pingShenShiJian = oneJson.getString("pingShenShiJian");
		} catch (JSONException e) {}
    	
    	
    	try {
    		mCraftsman.congYeShiJian = oneJson.getString("congYeShiJian");
		} catch (JSONException e) {}
    	
    	try {
    		//客户端数据为空的的时候，字段可能不存在，不会有默认的数据
    		mCraftsman.teChang = oneJson.getString("teChang");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.fuWuBiaoZhun = oneJson.getString("fuWuBiaoZhun");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.liuChengBiaoZhun = oneJson.getString("liuChengBiaoZhun");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.contact = oneJson.getString("contact");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.city = oneJson.getString("city");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.zhiLiangBiaoZhun = oneJson.getString("zhiLiangBiaoZhun");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.level = oneJson.getString("level");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.phoneNumber = oneJson.getString("phoneNumber");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.geRenJianJie = oneJson.getString("geRenJianJie");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.address = oneJson.getString("address");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.stars = oneJson.getInt("stars");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.age = oneJson.getInt("age");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman._insertDate = oneJson.getString("_insertDate");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.province = oneJson.getString("province");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.changZhuDiZhi = oneJson.getString("changZhuDiZhi");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.workYears = oneJson.getInt("workYears");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.gongZhong = oneJson.getString("gongZhong");
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.zone = oneJson.getString("zone");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.zhengShuTitle=oneJson.getString("zhengShuTitle");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.startDate=oneJson.getString("startDate");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.info=oneJson.getString("info");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.teamMembers=oneJson.getString("teamMembers");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.rongYu=oneJson.getString("rongYu");
		} catch (JSONException e) {}
    	
    	try {
			mCraftsman.mingCheng=oneJson.getString("mingCheng");
		} catch (JSONException e) {}
    	
    	try {
    		// The uuid is replaced only when the top-level key is present; otherwise the object
    		// keeps its current identity, which also keeps its equals and hashCode text.
    		mCraftsman.uuid=jo.getString("uuid");
    	} catch (JSONException e) {}
    	
    	//字符串数组
    	try {
    		JSONArray array1=jo.getJSONArray("gongZhong");
    		mCraftsman.gongZhongUid=new String[array1.length()];
    		for(int i=0;i<array1.length();i++)
    		{
    			mCraftsman.gongZhongUid[i]=array1.getString(i);
    		}
    	}
    	catch (JSONException e) {}
    	
    	try {
    		//返回时候数据可能不存在
    		mCraftsman.distance = jo.getInt("distance");
		} catch (JSONException e) {}
    	
    	try {
    		double longi = jo.getJSONObject("geo").getDouble("lon");
    		double lat = jo.getJSONObject("geo").getDouble("lat");
    		mCraftsman.geo = new Geo(longi,lat);
		} catch (JSONException e) {}
    	
    	try {
    		JSONObject dropDownJson = jo.getJSONObject("dropdown");
    		try {
				mCraftsman.gendar = dropDownJson.getInt("gendar");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.jiBie = dropDownJson.getInt("jiBie");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.hangYe = dropDownJson.getInt("hangYe");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.gongJiangType = dropDownJson.getInt("gongJiangType");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.kongXianStatus = dropDownJson.getInt("kongXianStatus");
			} catch (JSONException e) {}
    		
    		try {
				// As in the other parser, the capital-S "Status" key is the only source for
				// status.
				mCraftsman.status = dropDownJson.getInt("Status");
			} catch (JSONException e) {}
		} catch (JSONException e) {}
    	
    	try {
    		mCraftsman.oneUser = jo.getJSONObject("oneUser").getString("_owner");
		} catch (JSONException e) {}
    	
    	//存在解析异常，这些数据可能不存在
    	try {
    		JSONObject oneModelJson = jo.getJSONObject("oneModel");
    		try {
				mCraftsman.gongJiangPhoto=oneModelJson.getString("gongJiangPhoto");
			} catch (JSONException e) {}
    		
    		try {
				mCraftsman.zhengJianPhoto=oneModelJson.getString("zhengJianPhoto");
			} catch (JSONException e) {}
		} catch (JSONException e) {}
    	
    	
    	//这里的数组里面是字符串
    	JSONArray array;
		try {
			// Replaces mangLuRiQi only when the path exists; otherwise the previous array stays.
			array = jo.getJSONObject("array").getJSONArray("mangLuRiQi");
			mCraftsman.mangLuRiQi = new String[array.length()];
	    	for(int i=0;i<array.length();i++)
	    	{
	    		mCraftsman.mangLuRiQi[i]=array.getString(i);
	    	}
		} catch (JSONException e) {}
    	return mCraftsman;
    }
	
	@Override
	public String toString() {
		// Fields are concatenated directly, so a null gongZhong or contact prints as "null"
		// instead of going through the getters' fallbacks. equals and hashCode depend on this
		// exact text.
		return "工种:"+gongZhong+" 姓名:"+contact+" id:"+uuid;
	}
	
	/**
	 * 将该对象完整的封装成JSON对象
	 */
	public JSONObject toJSONObject()
	{
		// Builds a tree of maps keyed like the parsers' input and wraps it in a JSONObject at the
		// end.
		HashMap<String,Object> mainMap = new HashMap<String,Object>();
		
		
		//arrayMap_Model
		HashMap<String,Object> arrayModelMap = new HashMap<String,Object>();
		//gongZhong
		JSONArray gongZhongArray = new JSONArray();
		if(gongZhongUid!=null)
		{
			for(String s:gongZhongUid)
			{
				gongZhongArray.put(s);
			}
		}
		// Worker-type ids are written under "arrayModel" -> "gongZhong" as a JSONArray, which is
		// empty when gongZhongUid is null.
		arrayModelMap.put("gongZhong",gongZhongArray);
		mainMap.put("arrayModel",arrayModelMap);
		
		
		//dropDown
		HashMap<String,Object> dropdownMap = new HashMap<String, Object>();
		dropdownMap.put("gendar", gendar);
		dropdownMap.put("hangYe", hangYe);
		dropdownMap.put("jiBie", jiBie);
		dropdownMap.put("kongXianStatus", kongXianStatus);
		dropdownMap.put("gongJiangType", gongJiangType);
		// Uses the capital-S key that both parsers read for status.
		dropdownMap.put("Status", status);
		mainMap.put("dropdown", dropdownMap);
		
		
		//geo
		HashMap<String,Object> geoMap = new HashMap<String,Object>();
		// With no geo, an empty map is still placed under "geo".
		if(geo!=null)
		{
			geoMap.put("lat", geo.getLatitude());
			geoMap.put("lon", geo.getLongitude());
		}
		mainMap.put("geo", geoMap);
		
		
		// Fixed type tag that no field holds and neither parser reads.
		mainMap.put("modelType", "gongJiang");
		
		
		//one
		HashMap<String,Object> oneMap = new HashMap<String,Object>();
		// Fields guarded by a null check are left out of "one" when null; the unguarded ones are
		// put into the HashMap even when null.
		oneMap.put("_insertDate", _insertDate);
		oneMap.put("_lastUpdate", _lastUpdate);
		if(address!=null)
		{
			oneMap.put("address", address);
		}
		if(contact!=null)
		{
			oneMap.put("contact", contact);
		}
		oneMap.put("age", age);
		oneMap.put("congYeShiJian", congYeShiJian);
		oneMap.put("changZhuDiZhi", changZhuDiZhi);
		oneMap.put("city", city);
		oneMap.put("fuWuBiaoZhun", fuWuBiaoZhun);
		oneMap.put("geRenJianJie", geRenJianJie);
		oneMap.put("gongZhong", gongZhong);
		
		if(level!=null)
		{
			oneMap.put("level", level);
		}
		oneMap.put("liuChengBiaoZhun", liuChengBiaoZhun);
		oneMap.put("ordersFinished", ordersFinished);
		oneMap.put("phoneNumber", phoneNumber);
		// Prices, stars and workYears are written in their stored units: hundredths of a yuan, the
		// doubled star scale, and -1 where no value was ever set.
		oneMap.put("pricePerDay", pricePerDay);
		oneMap.put("pricePerTime", pricePerTime);
		oneMap.put("pricePerArea", pricePerArea);
		if(province!=null)
		{
			oneMap.put("province", province);
		}
		if(ruZhuShiJian!=null)
		{
			oneMap.put("ruZhuShiJian", ruZhuShiJian);
		}
		oneMap.put("stars", stars);
		if(teChang!=null)
		{
			oneMap.put("teChang", teChang);
		}
		oneMap.put("workYears", workYears);
		oneMap.put("zhiLiangBiaoZhun", zhiLiangBiaoZhun);
		if(zhiWei!=null)
		{
			oneMap.put("zhiWei",zhiWei);
		}
		if(zone!=null)
		{
			oneMap.put("zone", zone);
		}
		
		if(zhengShuTitle!=null)
		{
			oneMap.put("zhengShuTitle", zhengShuTitle);
		}
		if(startDate!=null)
		{
			oneMap.put("startDate", startDate);
		}
		if(info!=null)
		{
			oneMap.put("info", info);
		}
		if(teamMembers!=null)
		{
			oneMap.put("teamMembers", teamMembers);
		}
		if(rongYu!=null)
		{
			oneMap.put("rongYu", rongYu);
		}
		if(mingCheng!=null)
		{
			oneMap.put("mingCheng", mingCheng);
		}
		mainMap.put("one", oneMap);
		
		
		//oneUser
		HashMap<String,Object> oneUserMap = new HashMap<String,Object>();
		// Writes the raw oneUser string, including any "||" suffix, under the same "_owner" key
		// the parsers read.
		oneUserMap.put("_owner", oneUser);
		mainMap.put("oneUser", oneUserMap);
		
		mainMap.put("uuid", uuid);
		mainMap.put("distance", distance);
		
		
		//oneModel
		HashMap<String,Object> oneModelMap=new HashMap<String,Object>();
		if(gongJiangPhoto!=null)
		{
			oneModelMap.put("gongJiangPhoto", gongJiangPhoto);
		}
		if(zhengJianPhoto!=null)
		{
			oneModelMap.put("zhengJianPhoto", zhengJianPhoto);
		}
		// changZhuDiZhi is written both here and in "one"; the parsers read it only from "one".
		if(changZhuDiZhi!=null)
		{
			oneModelMap.put("changZhuDiZhi", changZhuDiZhi);
		}
		mainMap.put("oneModel", oneModelMap);
		
		
		//忙碌日期
		JSONArray mangLuRiQiArray=new JSONArray();
		// A null mangLuRiQi is written as an empty JSON array under the "array" -> "mangLuRiQi"
		// path the parsers read.
		if(mangLuRiQi!=null)
		{
			for(String s:mangLuRiQi)
			{
				mangLuRiQiArray.put(s);
			}
		}
		HashMap<String,Object> arrayMap=new HashMap<String, Object>();
		arrayMap.put("mangLuRiQi", mangLuRiQiArray);
		mainMap.put("array",arrayMap);
		
		return new JSONObject(mainMap);
	}
	
	/**
	 * 通过toString（工种、姓名、id）判断是否相同
	 */
	@Override
	public boolean equals(Object o) {
		// Two objects are equal when their toString texts match, that is when gongZhong, contact
		// and uuid match. Prices, photos and every other field are ignored, and two objects whose
		// three fields are all null are equal.
		if(o instanceof Craftsman)
		{
			Craftsman c = (Craftsman)o;
			return this.toString().equals(c.toString());
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, which keeps hashCode consistent with equals.
		// Changing gongZhong, contact or uuid while the object is a HashSet element or HashMap key
		// changes its hash.
		return this.toString().hashCode();
	}
}
