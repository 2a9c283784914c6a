package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.Services.Call;
import server.Services.Fail;

/**
 * 个人中心：车辆绑定历史与解绑、绑定申请记录、我的缴款与违法处理订单及其下单；
 * seed.json 的 userCentreUsers、userCentreVehicles、userCentreBindings 并入对应的列表
 */
public class UserApi {
    private static final int ORDER_PAGE_SIZE = 10;

    private final Db db;

    UserApi(Services s) {
        this.db = s.db;
        db.users.addAll(db.userCentreUsers);
        db.vehicles.addAll(db.userCentreVehicles);
        db.bindings.addAll(db.userCentreBindings);
        s.user("getVehHistory", this::getVehHistory);
        s.user("relieveVehicle", this::relieveVehicle);
        s.user("getBindRecord", this::getBindRecord);
        s.user("getUserOrders", c -> userOrders(c, "jk"));
        s.user("getUserOrdersWfcl", c -> userOrders(c, "wfcl"));
        s.user("createOrder", this::createOrder);
    }

    /**
     * 绑定历史，新的在前：lx 1 为本人名下一辆车（hphm、hpzl、fdjh 后六位）的绑定人，
     * lx 2 为本人（sfzh）绑定过的车辆；zt 0 绑定中，1 已解绑
     */
    JsonObject getVehHistory(Call c) throws Fail {
        List<Db.Binding> found = new ArrayList<>();
        if ("1".equals(c.str("lx"))) {
            Db.Vehicle v = vehicle(c.str("hphm"), c.str("hpzl"), c.str("fdjh"));
            if (!v.sfzmhm.equalsIgnoreCase(c.user.zjhm)) throw new Fail("只能查询本人名下车辆的绑定记录");
            for (Db.Binding b : db.bindings) {
                if (b.hphm.equals(v.hphm) && b.hpzl.equals(v.hpzl)) found.add(b);
            }
        } else if ("2".equals(c.str("lx"))) {
            if (!c.user.zjhm.equalsIgnoreCase(c.str("sfzh"))) throw new Fail("证件号码与登录账号不一致");
            for (Db.Binding b : db.bindings) {
                if (b.sjhm.equals(c.user.sjhm)) found.add(b);
            }
        } else {
            throw new Fail("查询类型不正确");
        }
        found.sort((a, b) -> b.bdsj.compareTo(a.bdsj));
        JsonArray list = new JsonArray();
        for (Db.Binding b : found) {
            Db.User binder = db.userByPhone(b.sjhm);
            JsonObject o = new JsonObject();
            o.addProperty("xm", binder == null ? "" : binder.xm);
            o.addProperty("sjhm", b.sjhm);
            o.addProperty("hphm", b.hphm);
            o.addProperty("hpzl", b.hpzl);
            o.addProperty("bdsj", b.bdsj);
            o.addProperty("jbsj", b.jbsj);
            o.addProperty("zt", b.zt);
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("hislist", list);
        return o;
    }

    /** 解绑：jblx 1 解除本人对该车的绑定，jblx 2 车主解除手机号 czsjhm 的用户对本人车辆的绑定 */
    JsonObject relieveVehicle(Call c) throws Fail {
        Db.Vehicle v = vehicle(c.need("hphm", "号牌号码不能为空"), c.need("hpzl", "号牌种类不能为空"), c.str("fdjh"));
        String sjhm;
        if ("1".equals(c.str("jblx"))) {
            sjhm = c.user.sjhm;
        } else if ("2".equals(c.str("jblx"))) {
            if (c.user.zjhm.isEmpty() || !v.sfzmhm.equalsIgnoreCase(c.user.zjhm)) throw new Fail("只有车主可以解除他人的绑定");
            sjhm = c.need("czsjhm", "解绑用户的手机号不能为空");
        } else {
            throw new Fail("解绑类型不正确");
        }
        for (Db.Binding b : db.bindings) {
            if (b.sjhm.equals(sjhm) && b.hphm.equals(v.hphm) && b.hpzl.equals(v.hpzl) && "0".equals(b.zt)) {
                b.zt = "1";
                b.jbsj = Db.now();
                return Services.ok("解绑成功");
            }
        }
        throw new Fail("该车辆未绑定");
    }

    /**
     * 证件号 sfzh 名下各账号的车辆绑定申请，新的在前：已绑定过的（bindings）为审核通过，
     * 另有审核中、审核未通过的申请（bindApplies）
     */
    JsonObject getBindRecord(Call c) throws Fail {
        String sfzh = c.str("sfzh");
        if (!sfzh.equalsIgnoreCase(c.user.zjhm)) throw new Fail("证件号码与登录账号不一致");
        List<JsonObject> records = new ArrayList<>();
        for (Db.User u : db.usersByZjhm(sfzh)) {
            for (Db.Binding b : db.bindings) {
                if (b.sjhm.equals(u.sjhm)) records.add(bindRecord(b.hphm, b.hpzl, b.bdsj, "审核通过", ""));
            }
        }
        for (Db.BindApply a : db.bindApplies) {
            if (!sfzh.isEmpty() && a.sfzh.equalsIgnoreCase(sfzh)) records.add(bindRecord(a.hphm, a.hpzl, a.cjsj, a.zt, a.shjg));
        }
        records.sort((a, b) -> Services.str(b, "cjsj").compareTo(Services.str(a, "cjsj")));
        JsonArray list = new JsonArray();
        records.forEach(list::add);
        JsonObject o = Services.ok("成功");
        o.add("list", list);
        return o;
    }

    /** 本人的订单（lb jk 违法缴款，wfcl 违法处理），按状态 ddzt 分页，新的在前；page 从 1 开始 */
    JsonObject userOrders(Call c, String lb) {
        String ddzt = c.str("ddzt");
        List<Db.Order> mine = new ArrayList<>();
        for (Db.Order order : db.orders) {
            if (order.sjhm.equals(c.user.sjhm) && order.lb.equals(lb) && order.ddzt.equals(ddzt)) mine.add(order);
        }
        mine.sort((a, b) -> b.DDSJ.compareTo(a.DDSJ));
        int page = Math.max(1, c.num("page", 1));
        int from = Math.min((page - 1) * ORDER_PAGE_SIZE, mine.size());
        int to = Math.min(from + ORDER_PAGE_SIZE, mine.size());
        JsonArray datas = new JsonArray();
        for (int i = from; i < to; i++) {
            Db.Order order = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("ZFDDH", order.ZFDDH);
            o.addProperty("ZJE", order.ZJE);
            o.addProperty("ZFZT", "2".equals(order.ddzt) ? "已支付" : "未支付");
            o.addProperty("ZNJ", order.ZNJ);
            o.addProperty("DDSJ", order.DDSJ);
            o.addProperty("GNID", order.GNID);
            o.addProperty("JDSBH", order.JDSBH);
            o.addProperty("YHDH", order.YHDH);
            o.addProperty("RN", i + 1);
            datas.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("count", mine.size());
        o.addProperty("pagecount", (mine.size() + ORDER_PAGE_SIZE - 1) / ORDER_PAGE_SIZE);
        o.add("datas", datas);
        return o;
    }

    /**
     * 为本人未完成的订单下单（data 为页面参数的 JSON：zfddh 等），返回收银台地址 sdkListUrl；
     * 订单已完成时 code 4。payForOrderNew 为违法缴款订单，payForOrderWfclNew 为机动车违法处理订单
     * （GNID 4，另带 xm、sfzh），payForOrderXrfjWfclNew 为行人非机动车违法处理订单（GNID 5）
     */
    JsonObject createOrder(Call c) throws Fail {
        String name = c.need("interfaceName", "接口名不能为空");
        JsonObject data = json(c.str("data"));
        String lb;
        String gnid = null;
        if ("payForOrderNew".equals(name)) {
            lb = "jk";
        } else if ("payForOrderWfclNew".equals(name)) {
            lb = "wfcl";
            gnid = "4";
            if (!c.user.xm.equals(Services.str(data, "xm")) || !c.user.zjhm.equalsIgnoreCase(Services.str(data, "sfzh"))) {
                throw new Fail("姓名、证件号码与登录账号不一致");
            }
        } else if ("payForOrderXrfjWfclNew".equals(name)) {
            lb = "wfcl";
            gnid = "5";
        } else {
            throw new Fail("不支持的下单接口 " + name);
        }
        String zfddh = Services.str(data, "zfddh");
        for (Db.Order order : db.orders) {
            if (order.ZFDDH.equals(zfddh) && order.sjhm.equals(c.user.sjhm) && order.lb.equals(lb)
                    && (gnid == null || gnid.equals(order.GNID))) {
                if ("2".equals(order.ddzt)) {
                    JsonObject o = Services.ok("该订单已完成支付");
                    o.addProperty("code", 4);
                    return o;
                }
                JsonObject o = Services.ok("下单成功");
                o.addProperty("zfddh", order.ZFDDH);
                o.addProperty("sdkListUrl", Server.BASE_URL + "apppage/zfpt/sdkList.jsp?zflx=" + c.str("zflx")
                        + "&zfddh=" + order.ZFDDH + "&zje=" + order.ZJE);
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    /** 号牌、号牌种类、发动机号后六位对应的车辆 */
    private Db.Vehicle vehicle(String hphm, String hpzl, String fdjh6) throws Fail {
        Db.Vehicle v = db.vehicle(hphm, hpzl);
        if (v == null || !v.fdjh6().equalsIgnoreCase(fdjh6)) throw new Fail("车辆信息不正确");
        return v;
    }

    private static JsonObject bindRecord(String hphm, String hpzl, String cjsj, String zt, String shjg) {
        JsonObject o = new JsonObject();
        o.addProperty("hphm", hphm);
        o.addProperty("hpzl", hpzl);
        o.addProperty("cjsj", cjsj);
        o.addProperty("zt", zt);
        o.addProperty("shjg", shjg);
        return o;
    }

    private static JsonObject json(String text) throws Fail {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            // 下面统一按参数错误处理
        }
        throw new Fail("参数错误");
    }
}
