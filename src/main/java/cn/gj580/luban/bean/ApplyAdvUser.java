/*
 * Application record parsed from JSON with text fields under "one", image and trade lists under
 * "arrayModel", and numeric codes under "dropdown". Only "one" is required. Without it the parse
 * prints a trace and returns null. Image fields hold URLs built by Config.getImageUrlByUuid from
 * the first uuid in each array, not the raw uuids. A failure in "arrayModel" or "dropdown" is
 * printed and leaves those fields at their defaults.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.gj580.luban.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAdvUser implements Serializable {
    private static final long serialVersionUID = 1403491529145713404L;

	private String info;
    private String rongYu;
    private String contact;
    private String phone;
    private String gongSiJianJie;
    private String mingCheng;
    private String startDate;
    private String license;
    private String zhengShu;
    /**
     * userType defaults to 1 when "dropdown" lacks the key. applyResult defaults to 0.
     */
    private int userType = 1;
    private int applyResult;

    /**
     * Holds a single trade even though the JSON carries an array. See the loop in parseJSONObject
     * for which entry is kept.
     */
    EmloymentType emloymentType;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRongYu() {
        return rongYu;
    }

    public void setRongYu(String rongYu) {
        this.rongYu = rongYu;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGongSiJianJie() {
        return gongSiJianJie;
    }

    public void setGongSiJianJie(String gongSiJianJie) {
        this.gongSiJianJie = gongSiJianJie;
    }

    public String getMingCheng() {
        return mingCheng;
    }

    public void setMingCheng(String mingCheng) {
        this.mingCheng = mingCheng;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getZhengShu() {
        return zhengShu;
    }

    public void setZhengShu(String zhengShu) {
        this.zhengShu = zhengShu;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getApplyResult() {
        return applyResult;
    }

    public void setApplyResult(int applyResult) {
        this.applyResult = applyResult;
    }

    public EmloymentType getEmloymentType() {
        return emloymentType;
    }

    public void setEmloymentType(EmloymentType emloymentType) {
        this.emloymentType = emloymentType;
    }

    /**
     * The "one" lookup comes first, so a missing "one" returns null before any object is built.
     * Each individual key inside it is optional and leaves its field null when absent.
     */
    public static ApplyAdvUser parseJSONObject(JSONObject jo) {
        try {
            JSONObject one = jo.getJSONObject("one");
            ApplyAdvUser a = new ApplyAdvUser();
            try {
                a.mingCheng = one.getString("mingCheng");
            } catch (JSONException e) {
            }
            try {
                a.contact = one.getString("contact");
            } catch (JSONException e) {
            }
            try {
                a.phone = one.getString("phone");
            } catch (JSONException e) {
            }
            try {
                a.gongSiJianJie = one.getString("gongSiJianJie");
            } catch (JSONException e) {
            }
            try {
                a.startDate = one.getString("startDate");
            } catch (JSONException e) {
            }
            try {
                a.info = one.getString("info");
            } catch (JSONException e) {
            }
            try {
                a.rongYu = one.getString("rongYu");
            } catch (JSONException e) {
            }
            try {
                // "arrayModel" is read from the top-level object, not from "one".
                JSONObject arrayModel = jo.getJSONObject("arrayModel");
                try {
                    JSONArray license = arrayModel.getJSONArray("license");
                    // Only index 0 is used. An empty array makes getString(0) throw, which the
                    // broad catch absorbs, so license stays null.
                    a.license = Config.getImageUrlByUuid(license.getString(0));
                } catch (Exception e) {
                }
                try {
                    JSONArray zhengShu = arrayModel.getJSONArray("zhengShu");
                    a.zhengShu = Config.getImageUrlByUuid(zhengShu.getString(0));
                } catch (Exception e) {
                }

                try {
                    JSONArray gongZhong = arrayModel.getJSONArray("gongZhong");
                    // Each pass overwrites emloymentType, so the last entry wins. With three
                    // entries, the third is kept. If that last entry fails to parse,
                    // EmloymentType.parseJSONObject returns null and the field ends null. An empty
                    // array leaves it unset.
                    for (int i = 0; i < gongZhong.length(); i++) {
                        a.emloymentType = EmloymentType.parseJSONObject(gongZhong.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // A missing "dropdown" prints a trace but still returns the object with userType 1
                // and applyResult 0.
                JSONObject dropdown = jo.getJSONObject("dropdown");
                try {
                    a.userType = dropdown.getInt("userType");
                } catch (JSONException e) {
                }
                try {
                    a.applyResult = dropdown.getInt("applyResult");
                } catch (JSONException e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return a;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
