/*
 * Holds one industry-library entry parsed from a server JSON record and exposes it for display.
 * parseJSONObject is the only place fields get filled. It requires the nested "one" object and
 * reads every other key on its own, so a missing key leaves its field at null or 0 rather than
 * failing the whole record. getVocationStr and get_insertDate turn the raw industry id and the
 * insert date into display text each time they are read.
 */
package cn.gj580.luban.bean;

import android.text.TextUtils;

import cn.gj580.luban.tools.DateTools;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业库
 */
public class TechnicallyCultivate implements Serializable {
    private static final long serialVersionUID = 7027152679334720692L;

    /**
     * 标题
     */
    private String headline;
    private String uuid;
    /**
     * 浏览量
     */
    private int viewcount;
    /**
     * 有效浏览量
     */
    private String effectiveVisit;
    /**
     * 序号
     */
    private String serialnumber;
    /**
     * 缩列图
     */
    private String thumbnail;
    /**
     * 培训内容
     */
    private String trainingContent;

    private String _insertDate;
    /**
     * 用工模型
     */
    private EmloymentType emloymentType;

    /**
     * 行业 id
     */
    private int vocation;

    /**
     * 审核状态
     */
    private int showStatus;

    public String getUuid() {
        return uuid;
    }

    public EmloymentType getEmloymentType() {
        return emloymentType;
    }

    public String getHeadline() {
        return headline;
    }

    public int getViewcount() {
        return viewcount;
    }

    public String getEffectiveVisit() {
        return effectiveVisit;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTrainingContent() {
        return trainingContent;
    }

    public int getVocation() {
        return vocation;
    }

    /**
     * Maps the industry id to a label: 1, 2 and 3 each get their own name, and any other value,
     * including the 0 left when dropdown.hangYe is absent, falls to the default label.
     */
    public String getVocationStr() {
        String vocationStr;
        switch (vocation) {
            case 1:
                vocationStr = "装饰装修";
                break;
            case 2:
                vocationStr = "建筑工程";
                break;
            case 3:
                vocationStr = "路桥工程";
                break;
            default:
                vocationStr = "装修";
                break;
        }
        return vocationStr;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public String get_insertDate() {
        // A null or empty date, as left when one._insertDate was missing, yields a fixed
        // placeholder and never reaches DateTools.
        if (!TextUtils.isEmpty(_insertDate)) {
            return DateTools.getTimeToDay(_insertDate);
        } else {
            return "0:00：00";
        }
    }

    /**
     * Returns null only when tender has no "one" object. Every later lookup is wrapped on its own,
     * so a record with "one" but no "uuid" still comes back, with uuid null.
     */
    public static TechnicallyCultivate parseJSONObject(JSONObject tender) {
        TechnicallyCultivate tc;
        try {
            JSONObject one = tender.getJSONObject("one");
            tc = new TechnicallyCultivate();
            try {
                tc.headline = one.getString("biaoti");
            } catch (JSONException e) {
            }
            try {
                tc.viewcount = one.getInt("liulan");
            } catch (JSONException e) {
            }
            try {
                tc.effectiveVisit = one.getString("fangwen");
            } catch (JSONException e) {
            }
            try {
                tc.serialnumber = one.getString("xuhao");
            } catch (JSONException e) {
            }
            try {
                // Catches Exception rather than JSONException, so any failure here just leaves the
                // date null.
                tc._insertDate = one.getString("_insertDate");
            } catch (Exception e) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            tc.uuid = tender.getString("uuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            tc.thumbnail = tender.getJSONObject("oneModel").getString("suoLueTu");
        } catch (JSONException e) {
        }
        try {
            tc.trainingContent = tender.getJSONObject("big").getString("neirong");
        } catch (JSONException e) {
        }
        try {
            JSONObject dropdown = tender.getJSONObject("dropdown");
            try {
                tc.vocation = dropdown.getInt("hangYe");
            } catch (JSONException e) {
            }
            try {
                tc.showStatus = dropdown.getInt("showStatus");
            } catch (JSONException e) {
            }
        } catch (JSONException e) {
        }

        try {
            JSONObject jsonObject = tender.getJSONObject("arrayModel");
            try {
                JSONArray gongZhong = jsonObject.getJSONArray("gongZhong");
                // Each pass overwrites emloymentType, so with three entries only the third one's
                // parse is kept. An empty or missing array leaves the field null.
                for (int i = 0; i < gongZhong.length(); i++) {
                    tc.emloymentType = EmloymentType.parseJSONObject(gongZhong.getJSONObject(i));
                }
            } catch (Exception e) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tc;
    }
}
