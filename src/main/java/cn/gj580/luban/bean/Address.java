/*
 * Address record read from and written to a nested JSON layout: "uuid" at the top, location text
 * under "one", the owner under "oneUser", a numeric choice under "dropdown" and coordinates under
 * "geo". parseJSONObject needs only "uuid". Every other section is optional, and a missing key
 * leaves that field at its default. toJsonObject writes the same nesting back, so the two methods
 * round-trip most fields. Two addresses count as equal when their uuids match.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Serializable {
	private static final long serialVersionUID = -3098655386531064047L;
    private String uuid;
    private String _owner;
    private String address;
    private String zone;
    private String province;
    private String city;
    private Geo geo;
    /**
     * Defaults to 2 and keeps that value when "dropdown" or its "diZhiXuanZhong" key is absent
     * from the parsed JSON.
     */
    private int diZhiXuanZhong = 2;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String get_owner() {
        return _owner;
    }

    public void set_owner(String _owner) {
        this._owner = _owner;
    }

    public String getAddress() {
        // Both a real null and the literal text "null" read back as "". A stored value of "null"
        // therefore shows as an empty string, while the field itself keeps "null".
        return address == null || "null".equals(address) ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZone() {
        return zone == null || "null".equals(zone) ? "" : zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getDiZhiXuanZhong() {
        return diZhiXuanZhong;
    }

    public void setDiZhiXuanZhong(int diZhiXuanZhong) {
        this.diZhiXuanZhong = diZhiXuanZhong;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    /**
     * Returns null only when "uuid" is missing. Each later key sits in its own try, so one absent
     * key never discards the fields already read.
     */
    public static Address parseJSONObject(JSONObject jo) {
        Address a;
        try {
            String uuid = jo.getString("uuid");
            a = new Address();
            a.uuid = uuid;
        } catch (JSONException e) {
            return null;
        }

        try {
            JSONObject one = jo.getJSONObject("one");
            try {
                a.city = one.getString("city");
            } catch (JSONException e) {
            }

            try {
                a.province = one.getString("province");
            } catch (JSONException e) {
            }

            try {
                a.zone = one.getString("zone");
            } catch (JSONException e) {
            }

            try {
                a.address = one.getString("address");
            } catch (JSONException e) {
            }
        } catch (JSONException e) {
        }

        try {
            JSONObject oneUser = jo.getJSONObject("oneUser");
            a._owner = oneUser.getString("_owner");
        } catch (JSONException e) {
        }

        try {
            JSONObject dropdown = jo.getJSONObject("dropdown");
            a.diZhiXuanZhong = dropdown.getInt("diZhiXuanZhong");
        } catch (JSONException e) {
        }

        try {
            // Geo needs both "lon" and "lat". If either is missing, geo stays null and the stack
            // trace is printed. "alt" is optional on top of them.
            JSONObject ge = jo.getJSONObject("geo");
            a.geo = new Geo(ge.getDouble("lon"), ge.getDouble("lat"));
            try {
                a.geo.setAltitude( ge.getDouble("alt"));
            } catch (JSONException e) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return a;
    }

    public JSONObject toJsonObject() {
    	Map<String, Object> map = new HashMap<String, Object>();
    	// uuid and _owner are put without a null check, unlike the location fields below.
    	map.put("uuid", uuid);
    	
    	Map<String, Object> one = new HashMap<String, Object>();
    	if (city != null) one.put("city", city);
    	if (province != null) one.put("province", province);
    	if (zone != null) one.put("zone", zone);
    	if (address != null) one.put("address", address);
    	map.put("one", one);
    	
    	Map<String, Object> oneUser = new HashMap<String, Object>();
    	oneUser.put("_owner", _owner);
    	map.put("oneUser", oneUser);
    	
    	Map<String, Object> dropdown = new HashMap<String, Object>();
    	dropdown.put("diZhiXuanZhong", diZhiXuanZhong);
    	map.put("dropdown", dropdown);
    	
    	// Only lon and lat are written, so a parse of this output returns a Geo without the
    	// altitude the original held.
    	if (geo != null) {
    		Map<String, Object> geoMap = new HashMap<String, Object>();
    		geoMap.put("lon", geo.getLongitude());
    		geoMap.put("lat", geo.getLatitude());
    		map.put("geo", geoMap);
    	}
    	
    	return new JSONObject(map);
    }
    
    @Override
    public boolean equals(Object o) {
    	// Only the uuid is compared; city, zone, owner and geo play no part in equality.
    	if (o == null || !(o instanceof Address)) return false;
    	Address or = (Address)o;
		return uuid.equals(or.getUuid());
    }
}
