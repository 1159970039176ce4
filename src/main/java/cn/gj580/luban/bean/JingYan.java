/*
 * Holds one craftsman work-experience record and builds it from a server JSON object in
 * parseJSONObject. The top-level uuid is required: without it the parser returns null. Scalar
 * fields come from the nested "one" object, and the two arrays come from "arrayModel", where craft
 * types become EmloymentType objects carrying only a uuid and showcase entries stay plain strings.
 * Each key is read separately and its failure swallowed, so a partial record still yields an
 * object with the missing fields left null.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JingYan implements Serializable {

    private static final long serialVersionUID = 8155063746726882261L;
    String uuid;
    String title;
    String date;
    String address;
    String gongZhong;
    /**
     * No JSON key is read for this field, so it stays null after parseJSONObject unless setTeChang
     * is called.
     */
    String teChang;
    String _lastUpdate;
    String _insertDate;
    String hangYe;
    /**
     * Filled from arrayModel.gongZhong with one EmloymentType per element, each having only its
     * uuid set.
     */
    EmloymentType[] gongZhongType;
    /**
     * Not filled by parseJSONObject; only setGongJiang assigns it.
     */
    Craftsman gongJiang;
    /**
     * Filled from arrayModel.xiaoGuoZhanShi, one string per array element.
     */
    String[] xiaoGuoZhanShi;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGongZhong() {
        return gongZhong;
    }

    public void setGongZhong(String gongZhong) {
        this.gongZhong = gongZhong;
    }

    public String getTeChang() {
        return teChang;
    }

    public void setTeChang(String teChang) {
        this.teChang = teChang;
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

    public String getHangYe() {
        return hangYe;
    }

    public void setHangYe(String hangYe) {
        this.hangYe = hangYe;
    }

    public EmloymentType[] getGongZhongType() {
        return gongZhongType;
    }

    public void setGongZhongType(EmloymentType[] gongZhongType) {
        this.gongZhongType = gongZhongType;
    }

    public Craftsman getGongJiang() {
        return gongJiang;
    }

    public void setGongJiang(Craftsman gongJiang) {
        this.gongJiang = gongJiang;
    }

    public String[] getXiaoGuoZhanShi() {
        return xiaoGuoZhanShi;
    }

    public void setXiaoGuoZhanShi(String[] xiaoGuoZhanShi) {
        this.xiaoGuoZhanShi = xiaoGuoZhanShi;
    }

    public static JingYan parseJSONObject(JSONObject object) {
        String uuid;

        try {
            uuid = object.getString("uuid");
        } catch (JSONException e1) {
            return null;
        }
        JingYan jingYan = new JingYan();
        jingYan.setUuid(uuid);
        // A missing "one" object breaks out of this block only, so the arrayModel section below
        // still runs.
        oneBlock: {
            JSONObject oneObject;
            try {
                oneObject = object.getJSONObject("one");
            } catch (JSONException e) {
                e.printStackTrace();
                break oneBlock;
            }

            try {
                jingYan.set_insertDate(oneObject.getString("_insertDate"));
            } catch (JSONException e) {
            }
            try {
                jingYan.set_lastUpdate(oneObject.getString("_lastUpdate"));
            } catch (JSONException e) {
            }
            try {
                jingYan.setAddress(oneObject.getString("address"));
            } catch (JSONException e) {
            }
            try {
                // The key is read as "Title" with a capital T, unlike the field name; org.json key
                // lookup is case-sensitive, so a lowercase "title" key would leave the field null.
                jingYan.setTitle(oneObject.getString("Title"));
            } catch (JSONException e) {
            }
            try {
                jingYan.setDate(oneObject.getString("date"));
            } catch (JSONException e) {
            }

            try {
                jingYan.setGongZhong(oneObject.getString("gongZhong"));
            } catch (JSONException e) {
            }
            try {
                jingYan.setHangYe(oneObject.getString("hangYe"));
            } catch (JSONException e) {
            }
        }
        // Without arrayModel both array fields stay null and the object is returned as is.
        JSONObject arrayObject;
        try {
            arrayObject = object.getJSONObject("arrayModel");
        } catch (JSONException e) {
            return jingYan;
        }
        JSONArray array;

        try {
            array = arrayObject.getJSONArray("gongZhong");
            EmloymentType[] gongZhongTypes = new EmloymentType[array.length()];
            // The array is attached before it is filled, so if reading element i fails the field
            // keeps the entries before i and nulls from i on.
            jingYan.setGongZhongType(gongZhongTypes);
            for (int i = 0; i < array.length(); i++) {
                EmloymentType gongZhongType = new EmloymentType();
                gongZhongType.uuid = array.getString(i);
                gongZhongTypes[i] = gongZhongType;
            }
        } catch (JSONException e) {
        }
        try {
            // Read even when gongZhong was missing, because each array has its own try block; the
            // same partial-fill behaviour applies.
            array = arrayObject.getJSONArray("xiaoGuoZhanShi");
            String[] xiaoguozhanshi = new String[array.length()];
            jingYan.setXiaoGuoZhanShi(xiaoguozhanshi);
            for (int i = 0; i < xiaoguozhanshi.length; i++) {
                xiaoguozhanshi[i] = array.getString(i);
            }
        } catch (JSONException e) {
        }

        return jingYan;
    }
}
