/*
 * Team application record whose fields come from the "one" section of a JSON object. The fields
 * are private and have no setters, so within this code only parseJSONObject fills them.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyConstructionTeam implements Serializable {
    private static final long serialVersionUID = -4831815126080635418L;
    private String startDate;
    private String phone;
    private String teamMembers;
    private String contact;
    private String info;

    public String getStartDate() {
        return startDate;
    }

    public String getPhone() {
        return phone;
    }

    public String getTeamMembers() {
        return teamMembers;
    }

    public String getContact() {
        return contact;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Returns null, after printing the trace, when "one" is missing. Each of the five keys is read
     * on its own, and an absent one leaves its field null.
     */
    public static ApplyConstructionTeam parseJSONObject(JSONObject json) {
        try {
            ApplyConstructionTeam ac = new ApplyConstructionTeam();
            JSONObject one = json.getJSONObject("one");
            try {
                ac.startDate = one.getString("startDate");
            } catch (JSONException e) {
            }
            try {
                ac.phone = one.getString("phone");
            } catch (JSONException e) {
            }
            try {
                ac.teamMembers = one.getString("teamMembers");
            } catch (JSONException e) {
            }
            try {
                ac.contact = one.getString("contact");
            } catch (JSONException e) {
            }
            try {
                ac.info = one.getString("info");
            } catch (JSONException e) {
            }
            return ac;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
