/*
 * Holds one notification entry, such as a system, order or craftsman-application message, parsed
 * from a server JSON record by parseJSONObject. The parser requires the nested "one" object for
 * content and timestamps, and otherwise reads the id, the type from "dropdown", the owner and
 * users from "oneUser" and an attached order from "oneModel.xiaoXiDingDan", skipping any section
 * that is absent. Accessors derive display values: a type label, a time formatted by DateTools,
 * and a 16-digit order number taken from the message text.
 */
package cn.gj580.luban.bean;

import android.text.TextUtils;

import cn.gj580.luban.tools.DateTools;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {
    private static final long serialVersionUID = 8771106016594333477L;

    private String content;         // 消息的内容
    private String _lastUpdate;     // 消息的最后更新时间
    private String _insertDate;     // 消息被插入数据库的时间
    private int xiaoXiLeiXing;      // 消息的类型 1 系统消息 2订单消息 3申请消息
    private OrderInformation xiaoXiDingDan; // 订单消息如果属于的话，就会保存一个订单对象
    private String uuid;            // 消息的uuid
    private String owner;
    private String receiveUser;
    private int sendUser;
    /**
     * Public mutable flag that parsing never touches; it starts false on every new Message.
     */
    public boolean isSelect;
    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    // 取内容中最后一个16位数字串作为订单号
    public String getOrderNubmer() {
        // \d* also matches empty strings between non-digits, so find() walks every position; empty
        // matches are skipped and each later 16-digit run overwrites the earlier, e.g.
        // "A1234567890123456B99" gives "1234567890123456". A 17-digit run matches as one group of
        // length 17 and is not taken.
        String regEx = "\\d*";
        Pattern pattern = Pattern.compile(regEx);
        Matcher ma = pattern.matcher(content);
        String contentString = null;
        while (ma.find()) {
            if (!"".equals(ma.group()) && ma.group().length() == 16) {
                contentString = ma.group();
            }
        }
        return contentString;
    }

    /**
     * @return the _lastUpdate
     */
    public String get_lastUpdate() {
        return _lastUpdate;
    }

    /**
     * @return the _insertDate
     */
    public String get_insertDate() {
        // Null or empty dates give the placeholder "无时间" without calling DateTools; other values
        // are passed to DateTools.getTimeToHHmm.
        return TextUtils.isEmpty(_insertDate) ? "无时间" : DateTools
                .getTimeToHHmm(_insertDate);
    }

    /**
     * @return the vocation
     */
    public int getXiaoXiLeiXing() {
        return xiaoXiLeiXing;
    }

    /**
     * Maps type codes 1 to 3 to labels; 0, the default when dropdown was absent, and any other
     * code fall through to the generic "消息".
     */
    public String getVocationStr() {
        switch (xiaoXiLeiXing) {
            case 1:
                return "系统消息";
            case 2:
                return "订单消息";
            case 3:
                return "工匠申请消息";
        }
        return "消息";
    }

    /**
     * Returns the same value as getXiaoXiLeiXing.
     */
    public int getVocation() {
        return xiaoXiLeiXing;
    }

    /**
     * @return the receiveUser
     */
    public String getReceiveUser() {
        return receiveUser;
    }

    /**
     * @return the sendUser
     */
    public int getSendUser() {
        return sendUser;
    }

    public OrderInformation getXiaoXiDingDan() {
        return xiaoXiDingDan;
    }

    public void setXiaoXiDingDan(OrderInformation xiaoXiDingDan) {
        this.xiaoXiDingDan = xiaoXiDingDan;
    }

    public String getOwner() {
        return owner;
    }

    public String getUuid() {
        return uuid;
    }

    //解析
    public static Message parseJSONObject(JSONObject object) {
        Message xiaoXi;
        JSONObject temp = null;

        // Returns null when "one" is missing; the Message created just before is then discarded.
        try {
            xiaoXi = new Message();
            temp = object.getJSONObject("one");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            xiaoXi.content = temp.getString("content");
        } catch (JSONException e) {
        }
        try {
            xiaoXi._lastUpdate = temp.getString("_lastUpdate");
        } catch (JSONException e) {
        }
        try {
            xiaoXi._insertDate = temp.getString("_insertDate");
        } catch (JSONException e) {
        }

        try {
            xiaoXi.uuid = object.getString("uuid");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        dropdownBlock:{
            try {
                temp = object.getJSONObject("dropdown");
            } catch (JSONException e) {
                e.printStackTrace();
                break dropdownBlock;
            }
            try {
                xiaoXi.xiaoXiLeiXing=temp.getInt("xiaoXiLeiXing");
            } catch (JSONException e) {
            }
        }

        oneUserBlock:{
            try {
                temp = object.getJSONObject("oneUser");
            } catch (JSONException e1) {
                e1.printStackTrace();
                break oneUserBlock;
            }
            try {
                xiaoXi.owner = temp.getString("_owner");
            } catch (JSONException e) {
            }

            try {
                xiaoXi.receiveUser = temp.getString("receiveUser");
            } catch (JSONException e) {
            }

            // sendUser is an int, so getInt must succeed; this try catches Exception rather than
            // JSONException, and on failure the field stays 0.
            try {
                xiaoXi.sendUser = temp.getInt("sendUser");
            } catch (Exception e) {
            }
        }
        // As with dropdown and oneUser, a missing section only skips its own field and the message
        // is still returned.
        oneModelBlock:{
            try {
                temp = object.getJSONObject("oneModel");
            } catch (JSONException e) {
                e.printStackTrace();
                break oneModelBlock;
            }
            try {
                xiaoXi.xiaoXiDingDan = OrderInformation.parseJSONObject(temp.getJSONObject("xiaoXiDingDan"));
            } catch (JSONException e) {
            }
        }
        return xiaoXi;
    }
}
