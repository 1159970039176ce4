// Stand-in for the app's backend: the users and the records of every modelType, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** One store per server. Callers hold its lock (synchronized on the store) around each request. */
final class Store {
    /** The parts of a record the beans read; a search compares equality on the first three. */
    static final List<String> PARTS = Arrays.asList("oneModel", "oneUser", "dropdown", "one", "arrayModel", "array", "geo", "big");
    /** Request keys that steer a request and are not stored with a record. */
    static final List<String> CONTROL = Arrays.asList("modelType", "sessionID", "session", "resultMode", "pagination",
            "where", "orderBy", "uuid", "uuids", "geoBetween", "userID");

    final Map<String, JsonObject> records = new LinkedHashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final List<String> seedImages = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    JsonArray guaranteeTypes = new JsonArray();
    JsonObject seed = new JsonObject();
    double originLat, originLon;
    private final AtomicInteger orderSeq = new AtomicInteger();

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(key, e);
        }
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** The value at "part.key" (a bare key is looked up in dropdown, then one, then the top). */
    static JsonElement at(JsonObject rec, String path) {
        if (!path.contains(".")) {
            for (String part : new String[]{"dropdown", "one"}) {
                JsonElement e = rec.has(part) && rec.get(part).isJsonObject() ? rec.getAsJsonObject(part).get(path) : null;
                if (e != null) return e;
            }
        }
        JsonElement e = rec;
        for (String k : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(k);
        }
        return e;
    }

    /** "uuid||name||phone" or a plain uuid: the uuid. */
    static String idOf(String s) {
        return s == null ? null : s.split("\\|\\|")[0];
    }

    void load(InputStream in) {
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject origin = seed.getAsJsonObject("origin");
        originLat = origin.get("lat").getAsDouble();
        originLon = origin.get("lon").getAsDouble();
        if (seed.has("guaranteeTypes")) guaranteeTypes = seed.getAsJsonArray("guaranteeTypes");
        for (JsonElement e : seed.getAsJsonArray("images")) seedImages.add(e.getAsString());
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            passwords.put(str(u, "uuid"), u.remove("password").getAsString());
            obj(u, "stringAttributes");
            obj(u, "oneModel");
            JsonObject tt = obj(u, "timeTracker");
            if (!tt.has("registerTime")) tt.addProperty("registerTime", iso(now - 30L * 86400000L));
            if (!tt.has("loginTimes")) tt.add("loginTimes", new JsonArray());
            if (!tt.has("updateTimes")) tt.add("updateTimes", new JsonArray());
            users.put(str(u, "uuid"), u);
        }
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            JsonObject one = obj(r, "one");
            // seed order is kept as newest first, the default order of a search
            if (!one.has("_insertDate")) one.addProperty("_insertDate", iso(now - 3600000L - 60000L * i++));
            if (!one.has("_lastUpdate")) one.add("_lastUpdate", one.get("_insertDate"));
            // "+N" in a date list = N days from today (busy days that stay ahead of the calendar)
            if (r.has("array")) {
                for (Map.Entry<String, JsonElement> a : r.getAsJsonObject("array").entrySet()) {
                    JsonArray days = a.getValue().getAsJsonArray();
                    for (int d = 0; d < days.size(); d++) {
                        String s = days.get(d).getAsString();
                        if (s.matches("[+-]\\d+")) {
                            days.set(d, new JsonPrimitive(iso(now + Integer.parseInt(s.replace("+", "")) * 86400000L).substring(0, 10) + "T00:00:00.000Z"));
                        }
                    }
                }
            }
            records.put(str(r, "uuid"), r);
        }
    }

    // ------------------------------------------------------------------ users

    JsonObject userBy(String key, String value) {
        if (value == null) return null;
        for (JsonObject u : users.values()) {
            for (Map.Entry<String, JsonElement> a : u.getAsJsonObject("stringAttributes").entrySet()) {
                // WeixinId also finds the WeixinId_wx<app> (openId) entry a registration stores
                if ((a.getKey().equals(key) || a.getKey().startsWith(key + "_")) && value.equals(Where.text(a.getValue()))) return u;
            }
        }
        return null;
    }

    String displayName(JsonObject u) {
        JsonObject sa = u.getAsJsonObject("stringAttributes");
        for (String k : new String[]{"RealName", "NiCheng"}) {
            String s = str(sa, k);
            if (s != null && !s.isEmpty()) return s;
        }
        return str(u, "Name");
    }

    // ------------------------------------------------------------------ records

    /** Where answers are read from: the request's Host (for image URLs) and the point distances are taken from. */
    static final class View {
        final String host;
        double lat, lon;

        View(String host, double lat, double lon) {
            this.host = host;
            this.lat = lat;
            this.lon = lon;
        }

        String url(String uuid) {
            return "http://" + host + "/api/img/" + uuid + ".jpg";
        }
    }

    boolean isImage(String s) {
        return s != null && seedImages.contains(s);
    }

    /** A user as answered: image names become URLs; full expands oneModel to the records it names. */
    JsonObject renderUser(JsonObject u, View v, boolean full) {
        JsonObject r = u.deepCopy();
        JsonObject sa = r.getAsJsonObject("stringAttributes");
        for (Map.Entry<String, JsonElement> a : sa.entrySet()) {
            if (isImage(Where.text(a.getValue()))) a.setValue(new JsonPrimitive(v.url(a.getValue().getAsString())));
        }
        if (full) {
            for (Map.Entry<String, JsonElement> m : r.getAsJsonObject("oneModel").entrySet()) {
                JsonObject target = records.get(Where.text(m.getValue()));
                if (target != null) m.setValue(render(target, v, 1, true));
            }
        }
        return r;
    }

    /**
     * A record as answered: oneUser ids as "uuid||name||phone", image names as URLs of this server,
     * and with full the references expanded: oneModel and arrayModel of the record itself, then
     * oneModel once more inside what was expanded (order -> gongJiang, product -> shangJia, ...).
     */
    JsonObject render(JsonObject rec, View v, int level, boolean full) {
        JsonObject r = rec.deepCopy();
        if (r.has("oneUser")) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("oneUser").entrySet()) {
                JsonObject u = e.getValue().isJsonPrimitive() ? users.get(idOf(e.getValue().getAsString())) : null;
                if (u != null) {
                    e.setValue(new JsonPrimitive(str(u, "uuid") + "||" + displayName(u) + "||"
                            + str(u.getAsJsonObject("stringAttributes"), "PhoneNumber")));
                }
            }
        }
        if (r.has("oneModel")) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("oneModel").entrySet()) {
                e.setValue(reference(e.getValue(), v, level, full && level < 2));
            }
        }
        if (r.has("arrayModel")) {
            JsonArray gongZhong = null;
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("arrayModel").entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                if (e.getKey().equals("gongZhong")) gongZhong = e.getValue().getAsJsonArray().deepCopy();
                JsonArray list = e.getValue().getAsJsonArray();
                for (int i = 0; i < list.size(); i++) list.set(i, reference(list.get(i), v, level, full && level == 0));
            }
            // a craftsman's work types are also read from a top-level "gongZhong" list
            if ("gongJiang".equals(str(r, "modelType")) && gongZhong != null && !r.has("gongZhong")) r.add("gongZhong", gongZhong);
        }
        if (r.has("geo") && r.get("geo").isJsonObject() && r.getAsJsonObject("geo").has("lat") && !r.has("distance")) {
            r.addProperty("distance", Math.round(distance(r, v)));
        }
        return r;
    }

    private JsonElement reference(JsonElement e, View v, int level, boolean expand) {
        if (!e.isJsonPrimitive()) return e;
        String s = e.getAsString();
        JsonObject target = records.get(s);
        if (expand && target != null) return render(target, v, level + 1, true);
        return isImage(s) ? new JsonPrimitive(v.url(s)) : e;
    }

    /** Metres from the view's point, on a sphere. */
    static double distance(JsonObject rec, View v) {
        JsonObject g = rec.getAsJsonObject("geo");
        double la1 = Math.toRadians(v.lat), la2 = Math.toRadians(g.get("lat").getAsDouble());
        double dla = la2 - la1, dlo = Math.toRadians(g.get("lon").getAsDouble() - v.lon);
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The records of q's modelType that pass every filter q carries, in the order q asks for. */
    List<JsonObject> find(JsonObject q, View v) {
        String type = str(q, "modelType");
        if (type == null) throw new StandInServer.Refusal(400, "缺少 modelType");
        List<Where.Test> tests = new ArrayList<>();
        String uuid = str(q, "uuid");
        if (uuid != null) tests.add(r -> uuid.equals(str(r, "uuid")));
        if (q.has("uuids")) {
            JsonArray ids = q.getAsJsonArray("uuids");
            tests.add(r -> ids.contains(r.get("uuid")));
        }
        String owner = str(q, "userID");
        if (owner != null) tests.add(r -> owner.equals(idOf(Where.text(at(r, "oneUser._owner")))));
        for (String part : new String[]{"oneModel", "oneUser", "dropdown"}) {
            if (!q.has(part) || !q.get(part).isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> e : q.getAsJsonObject(part).entrySet()) {
                String key = e.getKey(), want = Where.text(e.getValue());
                if (part.equals("oneUser")) {
                    tests.add(r -> idOf(want).equals(idOf(Where.text(at(r, part + "." + key)))));
                } else {
                    tests.add(r -> at(r, part + "." + key) != null && Where.compare(want, Where.text(at(r, part + "." + key))) == 0);
                }
            }
        }
        if (q.has("arrayModel") && q.get("arrayModel").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : q.getAsJsonObject("arrayModel").entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                JsonArray want = e.getValue().getAsJsonArray();
                tests.add(r -> {
                    JsonElement have = at(r, "arrayModel." + e.getKey());
                    if (have == null || !have.isJsonArray()) return want.size() == 0;
                    for (JsonElement w : want) if (!have.getAsJsonArray().contains(w)) return false;
                    return true;
                });
            }
        }
        if (str(q, "where") != null && !str(q, "where").trim().isEmpty()) tests.add(Where.parse(str(q, "where")));
        if (q.has("geoBetween")) {
            JsonObject lat = q.getAsJsonObject("geoBetween").getAsJsonObject("lat"), lon = q.getAsJsonObject("geoBetween").getAsJsonObject("lon");
            tests.add(r -> {
                JsonElement a = at(r, "geo.lat"), o = at(r, "geo.lon");
                return a != null && o != null && a.getAsDouble() >= lat.get("min").getAsDouble() && a.getAsDouble() <= lat.get("max").getAsDouble()
                        && o.getAsDouble() >= lon.get("min").getAsDouble() && o.getAsDouble() <= lon.get("max").getAsDouble();
            });
        }
        List<JsonObject> out = new ArrayList<>();
        each:
        for (JsonObject r : records.values()) {
            if (!type.equals(str(r, "modelType"))) continue;
            for (Where.Test t : tests) if (!t.on(r)) continue each;
            out.add(r);
        }
        String orderBy = str(q, "orderBy");
        Comparator<JsonObject> order;
        if ("geo".equals(orderBy)) {
            order = Comparator.comparingDouble(r -> r.has("geo") && r.getAsJsonObject("geo").has("lat") ? distance(r, v) : Double.MAX_VALUE);
        } else {
            String[] by = orderBy == null || orderBy.trim().isEmpty() ? new String[]{"one._insertDate", "desc"} : orderBy.trim().split("\\s+");
            boolean desc = by.length > 1 && by[1].equalsIgnoreCase("desc");
            order = (a, b) -> {
                JsonElement x = at(a, by[0]), y = at(b, by[0]);
                if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;   // missing last
                int c = Where.compare(Where.text(x), Where.text(y));
                return desc ? -c : c;
            };
        }
        out.sort(order);
        return out;
    }

    static List<JsonObject> page(List<JsonObject> all, JsonObject q) {
        JsonObject p = q.has("pagination") && q.get("pagination").isJsonObject() ? q.getAsJsonObject("pagination") : new JsonObject();
        int offset = p.has("offset") ? p.get("offset").getAsInt() : 0, limit = p.has("limit") ? p.get("limit").getAsInt() : -1;
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, limit < 0 ? all.size() : Math.min(all.size(), from + limit));
    }

    /** A new record from a publish request, owned by the session's user. */
    JsonObject publish(JsonObject q, String userId) {
        String type = str(q, "modelType");
        if (type == null) throw new StandInServer.Refusal(400, "缺少 modelType");
        JsonObject r = new JsonObject();
        r.addProperty("uuid", UUID.randomUUID().toString());
        r.addProperty("modelType", type);
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            if (!CONTROL.contains(e.getKey())) r.add(e.getKey(), e.getValue().deepCopy());
        }
        String now = iso(System.currentTimeMillis());
        JsonObject one = obj(r, "one");
        one.addProperty("_insertDate", now);
        one.addProperty("_lastUpdate", now);
        JsonObject oneUser = obj(r, "oneUser");
        for (Map.Entry<String, JsonElement> e : oneUser.entrySet()) {
            if (e.getValue().isJsonPrimitive()) e.setValue(new JsonPrimitive(idOf(e.getValue().getAsString())));
        }
        oneUser.addProperty("_owner", userId);
        if (type.equals("order")) {
            // 16 digits: time to the second and a running number
            one.addProperty("orderNO", new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%04d", orderSeq.incrementAndGet() % 10000));
        }
        if (type.equals("baoZhang")) {
            int kind = obj(r, "dropdown").has("baoZhangLeiXing") ? obj(r, "dropdown").get("baoZhangLeiXing").getAsInt() : 0;
            if (kind < 1 || kind > guaranteeTypes.size()) throw new StandInServer.Refusal(400, "保障类型不存在");
        }
        records.put(str(r, "uuid"), r);
        if (type.equals("order")) {
            message(str(oneUser, "receiveUser"), "您有一个新订单，订单号：" + str(one, "orderNO") + "，请及时处理。", str(r, "uuid"));
        }
        return r;
    }

    /** Merges the sent parts into the stored record; the owner, insert date and order number stay. */
    JsonObject update(JsonObject q, String userId) {
        JsonObject r = records.get(str(q, "uuid"));
        if (r == null || !str(r, "modelType").equals(str(q, "modelType"))) return null;
        boolean statusChanged = false;
        for (String part : PARTS) {
            if (!q.has(part) || !q.get(part).isJsonObject()) continue;
            JsonObject into = obj(r, part);
            for (Map.Entry<String, JsonElement> e : q.getAsJsonObject(part).entrySet()) {
                String k = e.getKey();
                if (part.equals("oneUser") && k.equals("_owner") || part.equals("one") && (k.equals("_insertDate") || k.equals("orderNO"))) continue;
                JsonElement val = e.getValue().deepCopy();
                if (part.equals("oneUser") && val.isJsonPrimitive()) val = new JsonPrimitive(idOf(val.getAsString()));
                statusChanged |= part.equals("dropdown") && !val.equals(into.get(k));
                into.add(k, val);
            }
        }
        JsonObject one = obj(r, "one");
        one.addProperty("_lastUpdate", iso(System.currentTimeMillis()));
        if (statusChanged && "order".equals(str(r, "modelType"))) {
            JsonObject ou = obj(r, "oneUser");
            String other = userId.equals(str(ou, "sendUser")) ? str(ou, "receiveUser") : str(ou, "sendUser");
            message(other, "订单" + str(one, "orderNO") + "的状态已更新，请查看。", str(r, "uuid"));
        }
        return r;
    }

    /** An order message from the system to a user (the message centre lists these). */
    void message(String to, String content, String orderUuid) {
        if (to == null || !users.containsKey(to)) return;
        JsonObject m = new JsonObject();
        m.addProperty("uuid", UUID.randomUUID().toString());
        m.addProperty("modelType", "message");
        String now = iso(System.currentTimeMillis());
        JsonObject one = obj(m, "one");
        one.addProperty("content", content);
        one.addProperty("_insertDate", now);
        one.addProperty("_lastUpdate", now);
        obj(m, "dropdown").addProperty("xiaoXiLeiXing", 2);
        JsonObject ou = obj(m, "oneUser");
        ou.addProperty("_owner", to);
        ou.addProperty("receiveUser", to);
        ou.addProperty("sendUser", 0);
        obj(m, "oneModel").addProperty("xiaoXiDingDan", orderUuid);
        records.put(str(m, "uuid"), m);
    }
}
