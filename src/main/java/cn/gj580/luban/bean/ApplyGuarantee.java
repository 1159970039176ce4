/*
 * Guarantee application parsed from JSON: free text under "one", a guarantee-type code and a
 * result code under "dropdown". getGuaranteeTypeStr turns the numeric type into a display label.
 * Only "one" is required, and a missing "dropdown" leaves both codes at 0.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyGuarantee implements Serializable {
    private static final long serialVersionUID = 2995269250819476263L;
    private String content;
    private int guaranteeType;
    private int applyResult;
    private Craftsman craftsman;

    public Craftsman getCraftsman() {
        return craftsman;
    }

    public void setGuaranteeType(int guaranteeType) {
        this.guaranteeType = guaranteeType;
    }

    public int getGuaranteeType() {
        return guaranteeType;
    }

    /**
     * Maps codes 1 to 11 to fixed labels, so 5 gives "保险购买". Any other value, including the
     * default 0 left when "dropdown" is absent, gives "未填写".
     */
    public String getGuaranteeTypeStr() {
        String s;
        switch (guaranteeType) {
            case 1:
                s = "综合素养提升";
                break;
            case 2:
                s = "就业服务";
                break;
            case 3:
                s = "第二收入通道";
                break;
            case 4:
                s = "劳保用品";
                break;
            case 5:
                s = "保险购买";
                break;
            case 6:
                s = "医疗急救";
                break;
            case 7:
                s = "住房保障";
                break;
            case 8:
                s = "子女就学";
                break;
            case 9:
                s = "法律援助";
                break;
            case 10:
                s = "会员活动";
                break;
            case 11:
                s = "家庭保障全案";
                break;
            default:
                s = "未填写";
        }
        return s;
    }

    public int getApplyResult() {
        return applyResult;
    }

    public String getContent() {
        return content;
    }

    /**
     * The "one" lookup comes first, so without it nothing is built and null is returned after the
     * trace. The text comes from key "neirong", and the type comes from "baoZhangLeiXing" in the
     * top-level "dropdown".
     */
    public static ApplyGuarantee parseJSONObject(JSONObject json) {
        try {
            JSONObject one = json.getJSONObject("one");
            ApplyGuarantee ag = new ApplyGuarantee();
            try {
                // This catch is broader than the others and absorbs any exception while reading
                // "neirong", leaving content null.
                ag.content = one.getString("neirong");
            } catch (Exception e) {
            }
            try {
                JSONObject dropdown = json.getJSONObject("dropdown");
                try {
                    ag.guaranteeType = dropdown.getInt("baoZhangLeiXing");
                } catch (JSONException e) {
                }
                try {
                    ag.applyResult = dropdown.getInt("applyResult");
                } catch (JSONException e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return ag;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
