/*
 * Holds one customer review of a craftsman, plus fields for a craftsman reply and the related
 * order, and builds it from a server JSON record in parseJSONObject. The parser reads the review
 * body from the nested "one" object, the sender and receiver strings from "oneUser", the id from
 * the top level and the order from "oneModel.order". Each key is read in its own try block, so a
 * missing key leaves that field at its default instead of stopping the parse. Sender and receiver
 * are packed strings of the form uuid||name||phone, and the getSend and getRecei accessors split
 * them each time they are called.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Evaluation implements Serializable {

    private static final long serialVersionUID = -3705501570934746153L;

    // **********************************************
    //                 评价的属性
    // **********************************************
    private String uuid;                        // uuid
    private String text;                        // 评价内容
    private int stars;                          // 评价分数
    private String sendUser;                    // 生成该评价的客户信息
    private String receiveUser;                 // 接收该评价的工匠信息
    private String _lastUpdate;                 // 评价最后一次的修改时间
    private String _insertDate;                 // 评价被添加到数据库的时间
    /**
     * Package-private, so code in this package can assign it; parseJSONObject fills it from
     * oneModel.order and leaves it null when oneModel or its order key is absent.
     */
    OrderInformation order;


    // **********************************************
    //                 工匠回复的属性
    // **********************************************

    private String iGiveText;                   // 工匠回复评价的文字
    private String iGiveImg;                    // 工匠回复评价的图片
    private String iGive_insertDate;            // 工匠回复评价的时间
    private String iGiveSendUser;               // 回复该评价的人
    private String iGive_lastUpdate;            // 工匠回复评价的最后一次修改时间

    private int iGiveStars;                     // 回复该评价的人的评分

    private String img;                         // 客户评价上传的第一张图


    /**
     * Static, so one flag is shared by every Evaluation, and it is not written out when an
     * instance is serialized.
     */
    public static boolean isChecked=false;

    public String getUuid() {
        return uuid;
    }

    public int getiGiveStars() {
        return iGiveStars;
    }

    /**
     * Halves the integer reply score, e.g. 9 gives 4.5; parseJSONObject never sets iGiveStars, so
     * a parsed object returns 0 here.
     */
    public float getiGiveStarCount() {
        return iGiveStars / 2.0f;
    }

    public String getiGiveText() {
        return iGiveText;
    }

    public String getiGiveImg() {
        return iGiveImg;
    }

    public String getiGive_insertDate() {
        return iGive_insertDate;
    }

    public String getiGiveSendUser() {
        return iGiveSendUser;
    }

    public String getiGive_lastUpdate() {
        return iGive_lastUpdate;
    }

    public int getStars() {
        return stars;
    }

    /**
     * Same halving for the review score: stars 7 yields 3.5.
     */
    public float getStarCount() { return stars / 2.0f; }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public String get_insertDate() {
        return _insertDate;
    }

    public OrderInformation getOrder() {
        return order;
    }

    /**
     * 这个评价属于的客户信息字符串
     * 格式为：客户uuid||客户姓名||客户手机号码
     */
    public String getSendUser() {
        return sendUser;
    }

    /**
     * 客户的uuid
     */
    public String getSendUuid() {
        // Splits on the literal two-character separator || (regex-escaped); for "u1||Li||138"
        // index 0 gives "u1". Returns null only when sendUser is null, since split always yields
        // at least one element.
        String userId = null;
        if (sendUser != null) {
            String[] sendUserArray = sendUser.split("\\|\\|");
            if (sendUserArray.length >= 1)
                userId = sendUserArray[0];
        }

        return userId;
    }

    /**
     * 用户的姓名
     */
    public String getSendName() {
        String userName = null;
        if (sendUser != null) {
            String[] sendUserArray = sendUser.split("\\|\\|");
            if (sendUserArray.length >= 2)
                userName = sendUserArray[1];
        }

        return userName;
    }

    /**
     * Returns the third part; String.split drops trailing empty strings, so "u1||Li||" yields two
     * parts and this returns null.
     */
    public String getSendPhone() {
        String userPhoneNumber = null;
        if (sendUser != null) {
            String[] sendUserArray = sendUser.split("\\|\\|");
            if (sendUserArray.length >= 3)
                userPhoneNumber = sendUserArray[2];
        }

        return userPhoneNumber;
    }

    /**
     * 这个评价对应的接收者信息字符串
     * 格式为：uuid||姓名||手机号码
     */
    public String getReceiveUser() {
        return receiveUser;
    }

    /**
     * Mirrors getSendUuid on the receiver string: null only when receiveUser itself is null.
     */
    public String getReceiverUuid() {
        String receiverUuid = null;
        if (receiveUser != null) {
            String[] receiverArray = receiveUser.split("\\|\\|");
            if (receiverArray.length >= 1)
                receiverUuid = receiverArray[0];
        }

        return receiverUuid;
    }

    /**
     * 接收者的姓名
     */
    public String getReceiveName() {
        String receiverName = null;
        if (receiveUser != null) {
            String[] receiverArray = receiveUser.split("\\|\\|");
            if (receiverArray.length >= 2)
                receiverName = receiverArray[1];
        }

        return receiverName;
    }

    /**
     * 接收者的手机号码
     */
    public String getRecerverPhone() {
        // Third part of receiveUser, null when the string splits into fewer than three parts.
        String reveiverPhone = null;
        if (receiveUser != null) {
            String[] receiverArray = receiveUser.split("\\|\\|");
            if (receiverArray.length >= 3)
                reveiverPhone = receiverArray[2];
        }
        return reveiverPhone;
    }

    public String get_lastUpdate() {
        return _lastUpdate;
    }

    /**
     * Returns null only when the top-level "one" object is missing; every other missing or
     * mistyped key is swallowed and leaves its field at the default.
     */
    public static Evaluation parseJSONObject(JSONObject object) {
        JSONObject temp = null;

        Evaluation evaluation;

        try {
            temp = object.getJSONObject("one");
            evaluation = new Evaluation();
        } catch (JSONException e1) {
            evaluation = null;
            e1.printStackTrace();
            return evaluation;
        }
        try {
            // Each read sits in its own try, so a missing key such as stars leaves stars at 0
            // while the later keys are still read.
            evaluation.text = temp.getString("text");
        } catch (JSONException e) {
        }

        try {
            evaluation.stars = temp.getInt("stars");
        } catch (JSONException e) {
        }

        try {
            evaluation._lastUpdate = temp.getString("_lastUpdate");
        } catch (JSONException e) {
        }

        try {
            evaluation._insertDate = temp.getString("_insertDate");
        } catch (JSONException e) {
        }

        // temp is reused for the user object; when oneUser is absent it is set to null so the
        // block below skips both user strings.
        try {
            temp = object.getJSONObject("oneUser");
        } catch (JSONException e) {
            temp = null;
            e.printStackTrace();
        }

        if (temp != null) {
            try {
                evaluation.sendUser = temp.getString("sendUser");
            } catch (JSONException e) {
            }

            try {
                evaluation.receiveUser = temp.getString("receiveUser");
            } catch (JSONException e) {
            }
        }

        // uuid comes from the top-level object, not from "one"; if it is missing the error is
        // logged and uuid stays null.
        try {
            evaluation.uuid = object.getString("uuid");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The labeled block lets a missing oneModel skip order parsing without returning early, so
        // the partly filled evaluation is still returned.
        oneModelBlocK:{
            try {
                temp = object.getJSONObject("oneModel");
            } catch (JSONException e) {
                break oneModelBlocK;
            }
            try {
               evaluation.order = OrderInformation.parseJSONObject(temp.getJSONObject("order"));
            } catch (JSONException e) {

            }
        }
        return evaluation;
    }
}
