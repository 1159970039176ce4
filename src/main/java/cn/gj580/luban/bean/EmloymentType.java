/*
 * Trade type parsed from JSON. The trade name drives an icon choice by keyword, and the "hangYe"
 * code gives an industry label. parseJSONObject needs "uuid" and "one.name". "dropdown" is
 * optional and leaves hanye at 0. toJsonObject writes uuid, name and hangYe but not the icon,
 * which a later parse derives again from the name.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

public class EmloymentType implements Serializable {
    private static final long serialVersionUID = 2523273144981934021L;
    String uuid;
    String name;
    /**
     * Holds an Android drawable resource id taken from R.drawable, not a drawing or index of its
     * own.
     */
    int icon;
    int hanye;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Returns null, after printing the trace, when "uuid" or "one.name" is missing.
     */
    public static EmloymentType parseJSONObject(JSONObject jo) {
        try {
            String id = jo.getString("uuid");
            EmloymentType type = new EmloymentType();
            type.uuid = id;
            String tp = jo.getJSONObject("one").getString("name");
            type.name = tp;
            // pick the icon by keywords in the trade name
            if (tp != null) {
                // The first matching branch wins, so order decides overlaps. "电焊工" contains "电"
                // and gets dian_gong before the "焊" test is reached. "下水道工" hits "下水道" before the
                // broader "水" test, and "机电" is likewise checked before "电".
                if (tp.contains("泥") || tp.contains("瓦")) {
                    type.icon = R.drawable.ni_wa_gong_btn;
                } else if (tp.contains("机电") || tp.contains("设备")) {
                    type.icon = R.drawable.ji_xie_gong_btn;
                } else if (tp.contains("下水道")) {
                    type.icon = R.drawable.xia_shui_dao_btn;
                } else if (tp.contains("消防")) {
                    type.icon = R.drawable.hang_gong_btn;
                } else if (tp.contains("电")) {
                    type.icon = R.drawable.dian_gong_btn;
                } else if (tp.contains("防水")) {
                    type.icon = R.drawable.fang_shui_gong_btn;
                } else if (tp.contains("水")) {
                    type.icon = R.drawable.shui_luan_gong_btn;
                } else if (tp.contains("公司")) {
                    type.icon = R.drawable.jian_zhu_btn;
                } else if (tp.contains("队")) {
                    type.icon = R.drawable.tuan_dui_btn;
                } else if (tp.contains("孔")) {
                    type.icon = R.drawable.kai_chao_gong_btn;
                } else if (tp.contains("空调")) {
                    type.icon = R.drawable.kong_tiao_btn;
                } else if (tp.contains("经理") || tp.contains("长")) {
                    type.icon = R.drawable.gong_dui_zhang_btn;
                } else if (tp.contains("木")) {
                    type.icon = R.drawable.mu_gong_gong_btn;
                } else if (tp.contains("漆")) {
                    type.icon = R.drawable.you_qi_gong_btn;
                } else if (tp.contains("焊")) {
                    type.icon = R.drawable.hang_gong_btn;
                } else if (tp.contains("锁")) {
                    type.icon = R.drawable.kai_suo_btn;
                } else if (tp.contains("模块")) {
                    type.icon = R.drawable.mo_kuai_gong_btn;
                } else if (tp.contains("厨")) {
                    type.icon = R.drawable.wei_chu_btn;
                } else if (tp.contains("石")) {
                    type.icon = R.drawable.shi_diao_gong_btn;
                } else if (tp.contains("绿化")) {
                    type.icon = R.drawable.lv_hua_btn;
                } else if (tp.contains("手") || tp.contains("小工")) {
                    type.icon = R.drawable.xiao_gong_btn;
                } else if (tp.contains("地砖")) {
                    type.icon = R.drawable.mo_kuai_gong_btn;
                } else if (tp.contains("钢")) {
                    type.icon = R.drawable.shi_gong_yuan_btn;
                }else if(tp.contains("压机")){
                    type.icon = R.drawable.shi_gong_yuan_btn;
                }else {
                    type.icon = R.drawable.xiao_gong_btn;
                }
            } else {
                type.icon = R.drawable.xiao_gong_btn;
            }
            try {
                JSONObject dropdown = jo.getJSONObject("dropdown");
                int hanye = dropdown.getInt("hangYe");
                type.hanye = hanye;
            } catch (JSONException e) {
            }
            return type;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Codes 1 to 3 have labels. Any other value, including the default 0 left when "dropdown" is
     * absent, gives "装".
     */
    public String getHanyeStr() {
        String s;
        switch (hanye) {
            case 1:
                s = "装饰装修";
                break;
            case 2:
                s = "建筑工程";
                break;
            case 3:
                s = "路桥工程";
                break;
            default:
                s = "装";
        }
        return s;
    }

    public int getHanye() {
        return hanye;
    }

    public void setHanye(int hanye) {
        this.hanye = hanye;
    }

    /**
     * hangYe is written even when it is 0. icon is left out because parseJSONObject rebuilds it
     * from the name.
     */
    public JSONObject toJsonObject() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uuid", uuid);

        Map<String, Object> one = new HashMap<String, Object>();
        one.put("name", name);
        map.put("one", one);

        Map<String, Object> dropdown = new HashMap<String, Object>();
        dropdown.put("hangYe", hanye);
        map.put("dropdown", dropdown);
        return new JSONObject(map);
    }
}
