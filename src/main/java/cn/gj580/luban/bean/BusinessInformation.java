/*
 * Business record parsed from JSON: the name from "one", the owner from "oneUser", a brand array
 * and a category array from the top-level "arrayModel", and the number from the top-level "uuid".
 * Each section is parsed in its own try, so a failure leaves only that field null. The object
 * itself is always returned. There is no writer back to JSON. hashCode depends on the name alone.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInformation  implements Serializable {

	private static final long serialVersionUID = 7352633814864876105L;

    private String businesName;//企业名称

    private String _lastUpdate;

    private String _insertDate;

    private String businesNo;

    private String _owner;

    private PinPai[] pinPai;//品牌

    private PinLei[] pinLei;//品类

    public PinLei pL;

    public static BusinessInformation parseJSONObject(JSONObject json) {
        BusinessInformation bus = null;
        try {
            bus = new BusinessInformation();
            JSONObject one = json.getJSONObject("one");//企业名称
            String name = one.getString("name");
            if (name != null) {
                bus.setBusinesName(name);
            }

        } catch (JSONException e) {
        }
        try {
            JSONObject oneUser = json.getJSONObject("oneUser");
            String s = oneUser.getString("_owner");
            if (s != null) {
                bus.set_owner(s);
            }

        } catch (JSONException e) {
        }

        // The brand array is set only after the whole loop finishes, so one malformed entry leaves
        // pinPai null rather than partly filled. Each entry needs "one.name", "oneUser._owner" and
        // "arrayModel.pinLei".
        try {
            JSONObject jso;
            JSONObject arrayModel = json.getJSONObject("arrayModel");//品牌
            JSONArray jsonarray = arrayModel.getJSONArray("pinPai");
            PinPai[] pinPai = new PinPai[jsonarray.length()];
            for (int i = 0; i < jsonarray.length(); i++) {
                jso = jsonarray.getJSONObject(i);
                String[] str = null;
                // The array is allocated on the first pass only. When an entry's "pinLei" is
                // empty, str stays null and that brand gets null categories instead of an empty
                // array.
                for (int j = 0; j < jso.getJSONObject("arrayModel").getJSONArray("pinLei").length(); j++) {
                    if (str == null) {
                        str = new String[jso.getJSONObject("arrayModel").getJSONArray("pinLei").length()];
                    }
                    str[j] = jso.getJSONObject("arrayModel").getJSONArray("pinLei").getString(j);
                }
                pinPai[i] = new PinPai();
                pinPai[i].setPinPailei(str);
                pinPai[i].setPinPaiName(jso.getJSONObject("one").getString("name"));
                pinPai[i].set_owner(jso.getJSONObject("oneUser").getString("_owner"));
                // Every brand receives the outer object's "uuid", the same value later stored as
                // businesNo, not an id from its own entry.
                pinPai[i].setPinPaiUuid(json.getString("uuid"));
            }
            bus.setPinPai(pinPai);
        } catch (JSONException e) {
        }

        try {
            // Same all-or-nothing rule as the brands. Each category needs its own "uuid",
            // "one.name" and "oneUser._owner", or pinLei stays null.
            JSONObject arrayModel = json.getJSONObject("arrayModel");//品类
            JSONArray jsonarray = arrayModel.getJSONArray("pinLei");
            PinLei[] pinLei = new PinLei[jsonarray.length()];
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jso = jsonarray.getJSONObject(i);
                pinLei[i] = new PinLei();
                pinLei[i].setUuid(jso.getString("uuid"));
                pinLei[i].setName(jso.getJSONObject("one").getString("name"));
                pinLei[i].set_owner(jso.getJSONObject("oneUser").getString("_owner"));
            }
            bus.setPinLei(pinLei);

        } catch (JSONException e) {
        }


        try {
            // businesNo is the top-level "uuid". If that key is absent, it stays null while the
            // other sections may still be filled.
            bus.setBusinesNo(json.getString("uuid"));
        } catch (JSONException e) {
        }
        return bus;
    }

    public String getBusinesName() {
        return businesName;
    }

    public void setBusinesName(String businesName) {
        this.businesName = businesName;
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

    public String getBusinesNo() {
        return businesNo;
    }

    public void setBusinesNo(String businesNo) {
        this.businesNo = businesNo;
    }

    public String get_owner() {
        return _owner;
    }

    public void set_owner(String _owner) {
        this._owner = _owner;
    }

    public PinPai[] getPinPai() {
        return pinPai;
    }

    public void setPinPai(PinPai[] pinPai) {
        this.pinPai = pinPai;
    }

    public PinLei[] getPinLei() {
        return pinLei;
    }

    public void setPinLei(PinLei[] pinLei) {
        this.pinLei = pinLei;
    }

    /**
     * businesName is null when "one" or its "name" is missing; equals is not overridden to match.
     */
    @Override
    public int hashCode() {
        return this.businesName == null ? 0 : this.businesName.hashCode();
    }


}
