package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * service/&lt;名称&gt; 接口的分发表：每个接口一个方法，由 AccountApi、HomeApi 等登记。
 * 新接口只需在相应的 *Api 类里加一个方法并在其构造里登记。
 */
public class Services {
    private final Map<String, Entry> table = new HashMap<>();
    final Db db;

    Services(Db db) {
        this.db = db;
        new AccountApi(this);
        new HomeApi(this);
        new VideoApi(this);
        new UserApi(this);
        new MenuApi(this);
        new BindApi(this);
        new QueryApi(this);
    }

    /** 接口实现 */
    public interface Endpoint {
        JsonObject call(Call call) throws Fail;
    }

    /** 登记需要 userToken 的接口（令牌无效时统一返回 code -1） */
    void user(String name, Endpoint endpoint) {
        table.put(name, new Entry(true, endpoint));
    }

    /** 已登记的接口，没有时为 null（接口可交给先登记的实现处理它不处理的请求） */
    Endpoint endpoint(String name) {
        Entry entry = table.get(name);
        return entry == null ? null : entry.endpoint;
    }

    /** 登记不需要登录的接口 */
    void open(String name, Endpoint endpoint) {
        table.put(name, new Entry(false, endpoint));
    }

    /**
     * 处理一次请求
     * @param name 接口名
     * @param req  解密后的请求 JSON
     * @param key  解开请求的密钥 {key, salt}：公共密钥或 getPoiAndroid 发放的用户密钥
     * @return 返回 JSON（含 code、msg、ydsj）
     */
    JsonObject dispatch(String name, JsonObject req, String[] key) {
        JsonObject reply;
        synchronized (db) {
            Entry entry = table.get(name);
            if (entry == null) {
                reply = fail("unknown service " + name);
            } else {
                Db.User user = null;
                String phone = db.sessions.get(str(req, "userToken"));
                if (phone != null) user = db.userByPhone(phone);
                // 令牌只与该账号（按手机号或证件号）发放的用户密钥同用；公共密钥的请求不受此限
                if (user != null && key != null && db.keys.containsValue(key) && !issuedTo(user, key)) {
                    user = null;
                }
                if (entry.needToken && user == null) {
                    reply = new JsonObject();
                    reply.addProperty("code", -1);
                    reply.addProperty("msg", "用户失效，请重新登录。");
                } else {
                    try {
                        reply = entry.endpoint.call(new Call(name, req, user));
                    } catch (Fail f) {
                        reply = fail(f.getMessage());
                    }
                }
            }
        }
        if (!reply.has("code")) reply.addProperty("code", 0);
        if (!reply.has("msg")) reply.addProperty("msg", reply.get("code").getAsInt() == 0 ? "成功" : "");
        reply.addProperty("ydsj", Db.now());
        return reply;
    }

    /** key 是否为 getPoiAndroid 按该用户的手机号或证件号发放的密钥 */
    private boolean issuedTo(Db.User user, String[] key) {
        for (Map.Entry<String, String[]> e : db.keys.entrySet()) {
            if (e.getValue() == key && (e.getKey().equals(user.sjhm) || e.getKey().equalsIgnoreCase(user.zjhm))) {
                return true;
            }
        }
        return false;
    }

    /** 号牌种类列表 list[dm, dmmc]（绑定与违法查询各有其可选的种类） */
    static JsonObject plateTypes(String[][] types) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String[] t : types) {
            JsonObject o = new JsonObject();
            o.addProperty("dm", t[0]);
            o.addProperty("dmmc", t[1]);
            list.add(o);
        }
        JsonObject o = ok("成功");
        o.add("list", list);
        return o;
    }

    /** code 0 的空返回 */
    static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** 字符串字段，缺省为 "" */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** 一次调用：接口名、请求、令牌对应的用户（无令牌或无效时为 null） */
    public static class Call {
        final String name;
        final JsonObject req;
        final Db.User user;

        Call(String name, JsonObject req, Db.User user) {
            this.name = name;
            this.req = req;
            this.user = user;
        }

        String str(String key) {
            return Services.str(req, key);
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** 必填字段，为空时以 msg 失败 */
        String need(String key, String msg) throws Fail {
            String v = str(key);
            if (v.isEmpty()) throw new Fail(msg);
            return v;
        }
    }

    /** 业务失败：返回 code 1 和 msg */
    public static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private static class Entry {
        final boolean needToken;
        final Endpoint endpoint;

        Entry(boolean needToken, Endpoint endpoint) {
            this.needToken = needToken;
            this.endpoint = endpoint;
        }
    }
}
