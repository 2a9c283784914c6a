package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import server.Services.Call;
import server.Services.Fail;

/**
 * 首页、菜单、资讯、消息，以及首页用到的车辆和驾驶证接口
 */
public class HomeApi {
    /** 我的应用最多个数 */
    private static final int MY_MENU_MAX = 11;
    private static final int MSG_PAGE_SIZE = 10;

    private final Db db;

    HomeApi(Services s) {
        this.db = s.db;
        s.user("getMenuAll", this::getMenuAll);
        s.user("updateMyMenu", this::updateMyMenu);
        s.user("getGnblist", this::getGnblist);
        s.user("getSysVehDriInfo", this::getSysVehDriInfo);
        s.user("getConfig", this::getConfig);
        s.user("getPageAppNrgl", this::getPageAppNrgl);
        s.user("getJpushContent", this::getJpushContent);
        s.user("getJpushDetails", this::getJpushDetails);
        s.user("updateAllDetails", this::updateAllDetails);
        s.user("userShare", this::userShare);
        s.user("ShareApp", this::shareApp);
        s.user("selectVerRenew", this::selectVerRenew);
        s.user("getWebsite", this::getWebsite);
        s.user("getVehicle", this::getVehicle);
        s.user("myDrvNew", this::myDrvNew);
        s.user("getZjzGif", this::getZjzGif);
    }

    /** 菜单：mymenu 为用户的应用（按用户排序），其余按 gnzl 分到 wfl、cjl、fwl */
    JsonObject getMenuAll(Call c) {
        List<String> mine = c.user.mymenu != null ? c.user.mymenu : db.defaultMyMenu;
        JsonArray mymenu = new JsonArray();
        JsonArray wfl = new JsonArray();
        JsonArray cjl = new JsonArray();
        JsonArray fwl = new JsonArray();
        int sxh = 0;
        for (String gnid : mine) {
            Db.Menu m = db.menu(gnid);
            if (m != null) mymenu.add(menuBean(m, ++sxh));
        }
        for (Db.Menu m : db.menus) {
            if (mine.contains(m.gnid)) continue;
            JsonObject bean = menuBean(m, db.menus.indexOf(m) + 1);
            if ("1".equals(m.gnzl)) wfl.add(bean);
            else if ("2".equals(m.gnzl)) cjl.add(bean);
            else fwl.add(bean);
        }
        JsonObject map = new JsonObject();
        map.add("mymenu", mymenu);
        map.add("wfl", wfl);
        map.add("cjl", cjl);
        map.add("fwl", fwl);
        JsonObject o = Services.ok("成功");
        o.add("map", map);
        return o;
    }

    /** 保存我的应用（顺序即显示顺序） */
    JsonObject updateMyMenu(Call c) throws Fail {
        JsonElement list = c.req.get("mymenu");
        if (list == null || !list.isJsonArray()) throw new Fail("菜单不能为空");
        List<String> mine = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            String gnid = e.isJsonObject() ? Services.str(e.getAsJsonObject(), "gnid") : e.getAsString();
            if (db.menu(gnid) == null) throw new Fail("未知的功能 " + gnid);
            if (!mine.contains(gnid)) mine.add(gnid);
        }
        if (mine.isEmpty()) throw new Fail("至少保留一个应用");
        if (mine.size() > MY_MENU_MAX) throw new Fail("最多添加" + MY_MENU_MAX + "个应用");
        c.user.mymenu = mine;
        return Services.ok("保存成功");
    }

    /** 功能黑名单：data 为 JSON 字符串 {isBlack, yy} */
    JsonObject getGnblist(Call c) {
        String sfzmhm = c.str("sfzmhm").isEmpty() ? c.user.zjhm : c.str("sfzmhm");
        String gnid = c.str("gnid");
        JsonObject data = new JsonObject();
        data.addProperty("isBlack", "0");
        data.addProperty("yy", "");
        for (Db.Black b : db.blacklist) {
            if (b.gnid.equals(gnid) && b.sfzmhm.equalsIgnoreCase(sfzmhm) && !sfzmhm.isEmpty()) {
                data.addProperty("isBlack", "1");
                data.addProperty("yy", b.yy);
            }
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("data", data.toString());
        return o;
    }

    /** 首页车辆、驾驶证概况，由用户的车辆、驾驶证和违法记录算出 */
    JsonObject getSysVehDriInfo(Call c) {
        Db.User u = c.user;
        List<Db.Vehicle> vehs = db.ownedVehicles(u.zjhm);
        List<Db.Vehicle> all = new ArrayList<>(vehs);
        all.addAll(db.boundVehicles(u));
        int vehwclwf = 0;
        int vehwjkwf = 0;
        int drvwjkwf = 0;
        int xrfjwjk = 0;
        for (Db.Violation v : db.violations) {
            boolean unpaid = "已处理".equals(v.clbj) && "未缴款".equals(v.jkbj);
            if ("xrfj".equals(v.lb)) {
                if (!u.zjhm.isEmpty() && u.zjhm.equalsIgnoreCase(v.sfzh) && "未缴款".equals(v.jkbj)) xrfjwjk++;
                continue;
            }
            Db.Vehicle veh = db.vehicle(v.hphm, v.hpzl);
            if (veh != null && all.contains(veh)) {
                if ("未处理".equals(v.clbj)) vehwclwf++;
                if (unpaid) vehwjkwf++;
            }
            if (unpaid && !u.zjhm.isEmpty() && u.zjhm.equalsIgnoreCase(v.jszh)) drvwjkwf++;
        }
        String djrq = "";
        for (Db.Vehicle v : vehs) {
            if (djrq.isEmpty() || v.yxqz.compareTo(djrq) < 0) djrq = v.yxqz;
        }
        Db.Licence l = u.zjhm.isEmpty() ? null : db.licence(u.zjhm);
        JsonObject data = new JsonObject();
        data.addProperty("vehwjkwf", String.valueOf(vehwjkwf));
        data.addProperty("bacl", String.valueOf(all.size()));
        data.addProperty("djrq", djrq);
        data.addProperty("vehwclwf", String.valueOf(vehwclwf));
        data.addProperty("drvwjkwf", String.valueOf(drvwjkwf));
        data.addProperty("ljjf", l == null ? "0" : String.valueOf(l.ljjf));
        data.addProperty("jszyxqz", l == null ? "" : l.yxqz);
        data.addProperty("syyxqz", l == null ? "" : l.syyxqz);
        data.addProperty("xyqfrq", l == null ? "" : l.qfrq);
        data.addProperty("xrfjwjk", String.valueOf(xrfjwjk));
        JsonObject o = Services.ok("成功");
        o.add("data", data);
        return o;
    }

    /** 功能与支付渠道开关 */
    JsonObject getConfig(Call c) {
        JsonArray list = new JsonArray();
        for (Db.Config cfg : db.config) {
            JsonObject o = new JsonObject();
            o.addProperty("dmlb", cfg.dmlb);
            o.addProperty("xfyx", cfg.xfyx);
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("configRes", list);
        return o;
    }

    /** 交管资讯，pageNum 从 1 开始 */
    JsonObject getPageAppNrgl(Call c) {
        int pageNum = Math.max(1, c.num("pageNum", 1));
        int pageSize = Math.max(1, c.num("pageSize", 10));
        int from = Math.min((pageNum - 1) * pageSize, db.news.size());
        int to = Math.min(from + pageSize, db.news.size());
        JsonArray list = new JsonArray();
        for (Db.News n : db.news.subList(from, to)) {
            JsonObject o = new JsonObject();
            o.addProperty("nrmc", n.nrmc);
            o.addProperty("title", n.title);
            o.addProperty("sjtitle", n.sjtitle);
            o.addProperty("xxnr", n.xxnr);
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("resultData", list);
        o.addProperty("hasNext", to < db.news.size());
        return o;
    }

    /** 推送消息列表（新的在前），wdnum 为未读数，pagecount 为总页数；pageno 从 1 开始，0 与 1 相同 */
    JsonObject getJpushContent(Call c) {
        List<Db.Message> mine = messages(c.user);
        int page = Math.max(1, c.num("pageno", 1));
        int from = Math.min((page - 1) * MSG_PAGE_SIZE, mine.size());
        int to = Math.min(from + MSG_PAGE_SIZE, mine.size());
        JsonArray list = new JsonArray();
        int unread = 0;
        for (Db.Message m : mine) {
            if ("0".equals(m.fkzt)) unread++;
        }
        for (Db.Message m : mine.subList(from, to)) list.add(msgInfo(m));
        JsonObject o = Services.ok("成功");
        o.addProperty("wdnum", unread);
        o.addProperty("pagecount", (mine.size() + MSG_PAGE_SIZE - 1) / MSG_PAGE_SIZE);
        o.add("conlist", list);
        return o;
    }

    /** 一条消息的详情（按 id，否则按 msgid），并标为已读 */
    JsonObject getJpushDetails(Call c) throws Fail {
        String id = c.str("id");
        String msgid = c.str("msgid");
        for (Db.Message m : messages(c.user)) {
            if ((!id.isEmpty() && id.equals(m.id)) || (id.isEmpty() && !msgid.isEmpty() && msgid.equals(m.msgid))) {
                m.fkzt = "1";
                JsonObject o = msgInfo(m);
                o.addProperty("code", 0);
                o.addProperty("msg", "成功");
                return o;
            }
        }
        throw new Fail("消息不存在");
    }

    /** 全部标为已读 */
    JsonObject updateAllDetails(Call c) {
        for (Db.Message m : messages(c.user)) m.fkzt = "1";
        return Services.ok("成功");
    }

    /** 违法处理页面地址 */
    JsonObject userShare(Call c) throws Fail {
        String id = c.need("businessPrincipalId", "businessPrincipalId 不能为空");
        JsonObject o = Services.ok("成功");
        o.addProperty("url", Server.BASE_URL + "apppage/wfcl/index.jsp?businessPrincipalId=" + id + "&yhid=" + c.user.yhid);
        return o;
    }

    /** 分享文字 */
    JsonObject shareApp(Call c) {
        JsonObject o = Services.ok("成功");
        o.addProperty("text", db.shareText + " " + db.downloadUrl + "?from=" + c.user.sjhm);
        return o;
    }

    /** 历史版本说明 */
    JsonObject selectVerRenew(Call c) {
        JsonArray list = new JsonArray();
        for (Db.Version v : db.versions) {
            JsonObject o = new JsonObject();
            o.addProperty("title", v.title);
            o.addProperty("gxsj", v.gxsj);
            o.addProperty("text", v.text);
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("versionList", list);
        return o;
    }

    /** 服务网点：按类别 dmsm、名称 wdmc 过滤，按与 (x 经度, y 纬度) 的距离排序 */
    JsonObject getWebsite(Call c) {
        String dmsm = c.str("dmsm");
        String wdmc = c.str("wdmc");
        double x = parse(c.str("x"));
        double y = parse(c.str("y"));
        List<Object[]> found = new ArrayList<>();
        for (Db.Website w : db.websites) {
            if (!dmsm.isEmpty() && !dmsm.equals(w.dmsm)) continue;
            if (!wdmc.isEmpty() && !w.wdmc.contains(wdmc)) continue;
            String[] gps = w.gps.split(",");
            double km = Double.isNaN(x) || Double.isNaN(y) ? Double.NaN
                    : distanceKm(x, y, parse(gps[0]), parse(gps.length > 1 ? gps[1] : ""));
            found.add(new Object[]{w, km});
        }
        found.sort(Comparator.comparingDouble(a -> Double.isNaN((Double) a[1]) ? Double.MAX_VALUE : (Double) a[1]));
        JsonArray list = new JsonArray();
        for (Object[] f : found) {
            Db.Website w = (Db.Website) f[0];
            double km = (Double) f[1];
            JsonObject o = new JsonObject();
            o.addProperty("wdmc", w.wdmc);
            o.addProperty("lxdz", w.lxdz);
            o.addProperty("lxdh", w.lxdh);
            o.addProperty("gzsjfw", w.gzsjfw);
            o.addProperty("gps", w.gps);
            o.addProperty("dmsm", w.dmsm);
            o.addProperty("distance", Double.isNaN(km) ? "无"
                    : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("weblist", list);
        return o;
    }

    /** 名下车辆 vehglList 与绑定的他人车辆 vehbdList */
    JsonObject getVehicle(Call c) throws Fail {
        Db.User u = c.user;
        if (!u.zjhm.equalsIgnoreCase(c.str("sfzh"))) throw new Fail("证件号码与登录账号不一致");
        JsonArray owned = new JsonArray();
        for (Db.Vehicle v : db.ownedVehicles(u.zjhm)) owned.add(vehsBean(v, "本人"));
        JsonArray bound = new JsonArray();
        for (Db.Vehicle v : db.boundVehicles(u)) {
            String yhgx = "";
            for (Db.Binding b : db.bindings) {
                if (b.sjhm.equals(u.sjhm) && b.hphm.equals(v.hphm) && b.hpzl.equals(v.hpzl) && "0".equals(b.zt)) yhgx = b.yhgx;
            }
            bound.add(vehsBean(v, yhgx));
        }
        JsonObject o = Services.ok("成功");
        o.add("vehglList", owned);
        o.add("vehbdList", bound);
        return o;
    }

    /** 本人驾驶证 */
    JsonObject myDrvNew(Call c) throws Fail {
        String sfzh = c.str("sfzh");
        Db.Licence l = sfzh.isEmpty() || !sfzh.equalsIgnoreCase(c.user.zjhm) ? null : db.licence(sfzh);
        if (l == null) throw new Fail("未查询到驾驶证信息");
        JsonObject o = Services.ok("成功");
        o.addProperty("sfzmhm", l.sfzmhm);
        o.addProperty("dabh", l.dabh);
        o.addProperty("ljjf", l.ljjf);
        o.addProperty("qfrq", l.qfrq);
        o.addProperty("yxqz", l.yxqz);
        o.addProperty("zt", l.zt);
        return o;
    }

    /** 电子证照图片：lx 1 驾驶证（holderCode），lx 2 行驶证（clsbdm + fdjh 后六位，须为 holderCode 名下） */
    JsonObject getZjzGif(Call c) throws Fail {
        String holder = c.str("holderCode");
        if (holder.isEmpty() || !holder.equalsIgnoreCase(c.user.zjhm)) throw new Fail("证件号码与登录账号不一致");
        byte[] png = null;
        if ("1".equals(c.str("lx"))) {
            Db.Licence l = db.licence(holder);
            if (l != null) png = Pictures.licence(l);
        } else if ("2".equals(c.str("lx"))) {
            for (Db.Vehicle v : db.ownedVehicles(holder)) {
                if (v.clsbdh.equalsIgnoreCase(c.str("clsbdm")) && v.fdjh6().equalsIgnoreCase(c.str("fdjh"))) png = Pictures.vehicle(v);
            }
        }
        if (png == null) throw new Fail("未查询到电子证照");
        JsonObject o = Services.ok("成功");
        o.addProperty("data", Base64.getEncoder().encodeToString(png));
        return o;
    }

    private JsonObject menuBean(Db.Menu m, int sxh) {
        JsonObject o = new JsonObject();
        o.addProperty("gnid", m.gnid);
        o.addProperty("gnmc", m.gnmc);
        o.addProperty("gnzt", m.gnzt);
        o.addProperty("sfrz", m.sfrz);
        o.addProperty("gnzl", m.gnzl);
        o.addProperty("gnlx", m.gnlx);
        o.addProperty("gnxh", String.valueOf(db.menus.indexOf(m) + 1));
        o.addProperty("sxh", String.valueOf(sxh));
        o.addProperty("gndz", "");
        o.addProperty("gntb", "");
        return o;
    }

    private JsonObject vehsBean(Db.Vehicle v, String yhgx) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("hphm", v.hphm);
        o.addProperty("hpzl", v.hpzl);
        o.addProperty("hpzlstr", v.hpzlstr);
        o.addProperty("fdjh6", v.fdjh6());
        o.addProperty("clsbdh", v.clsbdh);
        o.addProperty("engineno", v.engineno);
        o.addProperty("policyno", v.policyno);
        o.addProperty("zt", v.zt);
        o.addProperty("yxqz", v.yxqz);
        o.addProperty("bdnum", String.valueOf(db.bindCount(v)));
        o.addProperty("yhgx", yhgx);
        o.addProperty("bxmc", v.bxmc);
        o.addProperty("bxsjq", v.bxsjq);
        o.addProperty("bxsjz", v.bxsjz);
        return o;
    }

    /** 用户的消息，新的在前 */
    private List<Db.Message> messages(Db.User u) {
        List<Db.Message> list = new ArrayList<>();
        for (Db.Message m : db.messages) {
            if (m.sjhm.equals(u.sjhm)) list.add(m);
        }
        list.sort((a, b) -> b.cjsj.compareTo(a.cjsj));
        return list;
    }

    private static JsonObject msgInfo(Db.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("msgid", m.msgid);
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("cjsj", m.cjsj);
        o.addProperty("fkzt", m.fkzt);
        o.addProperty("byzd1", m.byzd1);
        return o;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** 两个经纬度之间的球面距离（公里） */
    private static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
