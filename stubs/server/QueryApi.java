package server;

import com.fentalix.shtp.network.des.Base64;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import server.Services.Call;
import server.Services.Fail;

/**
 * 违法查询（号牌种类、按号牌、驾驶证、行人非机动车查违法及条数、违法照片）、决定书缴款（决定书查询、
 * 本人驾驶证名下的决定书、待缴金额、缴款下单）和联系方式变更的车辆、驾驶证信息。
 * seed.json 的 queryUsers、queryVehicles、queryLicences、queryViolations 并入对应的列表，
 * jdsLocks 为暂不能在网上缴款的决定书。
 */
public class QueryApi {
    /** 违法列表每页条数 */
    static final int PAGE_SIZE = 5;
    /** 一个缴款订单最多的决定书张数 */
    static final int MAX_PER_ORDER = 8;
    private static final String[][] PLATE_TYPES = {
            {"01", "大型汽车"}, {"02", "小型汽车"}, {"51", "大型新能源汽车"}, {"52", "小型新能源汽车"},
            {"03", "使馆汽车"}, {"06", "外籍汽车"}, {"07", "普通二轮摩托车"}, {"15", "挂车"}, {"16", "教练汽车"}};
    /** 由本接口处理的下单接口 */
    private static final Set<String> ORDER_NAMES = new LinkedHashSet<>(Arrays.asList(
            "getPayCreateNew", "payForOrderByJdsbhNew", "payForOrderByJdsbhTwoNew"));

    private final Db db;

    /** 暂不能在网上缴款的决定书：zt 2 处理中，3 须到窗口缴款，msg 为提示 */
    public static class JdsLock {
        public String jdsbh;
        public String zt;
        public String msg = "";
    }

    QueryApi(Services s) {
        this.db = s.db;
        db.users.addAll(db.queryUsers);
        db.vehicles.addAll(db.queryVehicles);
        db.licences.addAll(db.queryLicences);
        db.violations.addAll(db.queryViolations);
        s.user("getHpzlresCx", this::getHpzlresCx);
        s.user("vehVio", this::vehVio);
        s.user("vehVioCount", this::vehVioCount);
        s.user("drvVio", this::drvVio);
        s.user("drvVioCount", this::drvVioCount);
        s.user("xrfjVio", this::xrfjVio);
        s.user("xrfjVioCount", this::xrfjVioCount);
        s.user("vehVioImg", this::vehVioImg);
        s.user("jdsbhVioJk", this::jdsbhVioJk);
        s.user("myVioNew", this::myVioNew);
        s.user("getTotalAmount", this::getTotalAmount);
        s.user("getJdcxx", this::getJdcxx);
        s.user("getJszxx", this::getJszxx);
        // 图形验证码（getYzm、jyYzm）沿用 AccountApi 的，本接口按 Db.captchas 校验
        Services.Endpoint others = s.endpoint("createOrder");
        s.user("createOrder", c -> others == null || ORDER_NAMES.contains(c.str("interfaceName")) ? createOrder(c) : others.call(c));
    }

    // ---- 违法查询

    /** 违法查询可选的号牌种类 */
    JsonObject getHpzlresCx(Call c) {
        return Services.plateTypes(PLATE_TYPES);
    }

    /**
     * 按号牌查违法：yzm 为图形验证码（查任一车辆，须号牌、种类、发动机号后六位相符），或本人车辆列表
     * 带来的、以用户密钥加密的手机号（只能查本人名下或已绑定的车辆）
     */
    JsonObject vehVio(Call c) throws Fail {
        Db.Vehicle v = queried(c);
        return page(c, w -> "veh".equals(w.lb) && w.hphm.equals(v.hphm) && w.hpzl.equals(v.hpzl));
    }

    /** 按号牌统计某一类违法的条数 */
    JsonObject vehVioCount(Call c) throws Fail {
        Db.Vehicle v = vehicle(c.str("hphm"), c.str("hpzl"), c.str("fdjh6"));
        return count(c.str("sjlx"), w -> "veh".equals(w.lb) && w.hphm.equals(v.hphm) && w.hpzl.equals(v.hpzl));
    }

    /** 驾驶证（证号和档案编号相符）名下处理记分的违法 */
    JsonObject drvVio(Call c) throws Fail {
        Db.Licence l = licence(c.str("jszh"), c.str("dabh"));
        return page(c, w -> "veh".equals(w.lb) && w.jszh.equalsIgnoreCase(l.sfzmhm));
    }

    JsonObject drvVioCount(Call c) throws Fail {
        Db.Licence l = licence(c.str("jszh"), c.str("dabh"));
        return count(c.str("sjlx"), w -> "veh".equals(w.lb) && w.jszh.equalsIgnoreCase(l.sfzmhm));
    }

    /** 本人的行人、非机动车违法 */
    JsonObject xrfjVio(Call c) throws Fail {
        String sfzh = own(c, c.str("sfzh"));
        return page(c, w -> "xrfj".equals(w.lb) && w.sfzh.equalsIgnoreCase(sfzh));
    }

    /** 本人行人、非机动车违法的未处理条数和已处理未缴款条数 */
    JsonObject xrfjVioCount(Call c) throws Fail {
        String sfzh = own(c, c.str("sfzh"));
        Predicate<Db.Violation> mine = w -> "xrfj".equals(w.lb) && w.sfzh.equalsIgnoreCase(sfzh);
        JsonObject o = Services.ok("成功");
        o.addProperty("wclCount", matching(mine, "2").size());
        o.addProperty("yclCount", matching(mine, "3").size());
        return o;
    }

    /** 机动车违法的抓拍照片（三张） */
    JsonObject vehVioImg(Call c) throws Fail {
        Db.Violation w = null;
        for (Db.Violation x : db.violations) {
            if ("veh".equals(x.lb) && x.xh.equals(c.str("xh"))) w = x;
        }
        if (w == null) throw new Fail("未查询到违法照片");
        JsonObject o = Services.ok("成功");
        for (int i = 0; i < 3; i++) {
            o.addProperty("img" + (i + 1), java.util.Base64.getEncoder().encodeToString(photo(w, i)));
        }
        return o;
    }

    /** 查询的车辆，并校验 yzm */
    private Db.Vehicle queried(Call c) throws Fail {
        String yzm = c.str("yzm");
        if (yzm.isEmpty()) throw new Fail("验证码不能为空");
        String captcha = db.captchas.get(c.user.sjhm);
        boolean byCaptcha = captcha != null && captcha.equalsIgnoreCase(yzm);
        if (!byCaptcha && !c.user.sjhm.equals(decrypt(yzm, c.user))) throw new Fail("验证码错误");
        Db.Vehicle v = vehicle(c.str("hphm"), c.str("hpzl"), c.str("fdjh6"));
        if (!byCaptcha && !v.sfzmhm.equalsIgnoreCase(c.user.zjhm) && !db.boundVehicles(c.user).contains(v)) {
            throw new Fail("该车辆不是您名下或已绑定的车辆");
        }
        return v;
    }

    /** 以该用户的密钥解开的文字，解不开时为 null */
    private String decrypt(String text, Db.User user) {
        for (String account : new String[]{user.sjhm, user.zjhm}) {
            String[] key = db.keys.get(account);
            if (key == null) continue;
            try {
                Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key[0].getBytes())),
                        new IvParameterSpec(key[1].getBytes()));
                return new String(cipher.doFinal(Base64.decode(text)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // 换下一把密钥
            }
        }
        return null;
    }

    /** sjlx：1 全部，2 未处理，3 已处理未缴款，4 已缴款 */
    private static boolean inKind(Db.Violation w, String sjlx) {
        switch (sjlx) {
            case "2":
                return "未处理".equals(w.clbj);
            case "3":
                return "已处理".equals(w.clbj) && "未缴款".equals(w.jkbj);
            case "4":
                return "已缴款".equals(w.jkbj);
            default:
                return true;
        }
    }

    /** 某类违法，违法时间新的在前 */
    private List<Db.Violation> matching(Predicate<Db.Violation> who, String sjlx) {
        List<Db.Violation> list = new ArrayList<>();
        for (Db.Violation w : db.violations) {
            if (who.test(w) && inKind(w, sjlx)) list.add(w);
        }
        list.sort((a, b) -> b.wfsj.compareTo(a.wfsj));
        return list;
    }

    /** 第 pageNo 页（从 1 开始），count 为该类总条数 */
    private JsonObject page(Call c, Predicate<Db.Violation> who) {
        List<Db.Violation> all = matching(who, c.str("sjlx"));
        int pageNo = Math.max(1, c.num("pageNo", 1));
        int from = Math.min((pageNo - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        JsonArray vios = new JsonArray();
        for (Db.Violation w : all.subList(from, to)) vios.add(vio(w));
        JsonObject o = Services.ok(all.isEmpty() ? "没有违法记录" : "成功");
        o.addProperty("count", all.size());
        o.addProperty("pagecount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.add("vios", vios);
        return o;
    }

    private JsonObject count(String sjlx, Predicate<Db.Violation> who) {
        JsonObject o = Services.ok("成功");
        o.addProperty("count", matching(who, sjlx).size());
        return o;
    }

    private static JsonObject vio(Db.Violation w) {
        JsonObject o = new JsonObject();
        o.addProperty("xh", w.xh);
        o.addProperty("id", w.xh);
        o.addProperty("wfsj", w.wfsj);
        o.addProperty("wfdz", w.wfdz);
        o.addProperty("wfms", w.wfms);
        o.addProperty("wfxw", w.wfxw);
        o.addProperty("clbj", w.clbj);
        o.addProperty("jkbj", w.jkbj);
        o.addProperty("jdsbh", w.jdsbh);
        o.addProperty("clsj", w.clsj);
        o.addProperty("fkje", w.fkje);
        o.addProperty("znj", w.znj);
        o.addProperty("zje", w.zje);
        o.addProperty("yqts", w.yqts);
        return o;
    }

    /** 号牌、号牌种类、发动机号后六位对应的车辆 */
    private Db.Vehicle vehicle(String hphm, String hpzl, String fdjh6) throws Fail {
        if (hphm.isEmpty() || fdjh6.isEmpty()) throw new Fail("号牌号码和发动机号不能为空");
        Db.Vehicle v = db.vehicle(hphm.toUpperCase(), hpzl);
        if (v == null || !v.fdjh6().equalsIgnoreCase(fdjh6)) throw new Fail("号牌号码、号牌种类或发动机号不正确");
        return v;
    }

    private Db.Licence licence(String jszh, String dabh) throws Fail {
        Db.Licence l = db.licence(jszh);
        if (l == null || !l.dabh.equalsIgnoreCase(dabh)) throw new Fail("驾驶证号或档案编号不正确");
        return l;
    }

    /** 须为登录账号本人的证件号 */
    private static String own(Call c, String sfzh) throws Fail {
        if (sfzh.isEmpty() || !sfzh.equalsIgnoreCase(c.user.zjhm)) throw new Fail("证件号码与登录账号不一致");
        return sfzh;
    }

    /** 抓拍照片：路口、车辆的示意图，三张依次为车辆驶近、越线、驶离 */
    private static byte[] photo(Db.Violation w, int index) {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x90A4AE));
        g.fillRect(0, 0, 320, 200);
        g.setColor(new Color(0x455A64));
        g.fillRect(0, 90, 320, 110);
        g.setColor(Color.WHITE);
        for (int x = 10; x < 320; x += 40) g.fillRect(x, 143, 20, 4);
        g.fillRect(200, 90, 6, 110);
        int seed = Math.abs(w.xh.hashCode());
        g.setColor(new Color(0x1E88E5 + (seed % 0x40) * 0x10000));
        int x = 40 + index * 100;
        g.fillRect(x, 110, 70, 34);
        g.setColor(new Color(0xFDD835));
        g.fillRect(x + 50, 132, 18, 8);
        g.setColor(new Color(0xE53935));
        g.fillOval(290, 20, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- 决定书缴款

    private Db.Violation decision(String jdsbh) {
        if (jdsbh.isEmpty()) return null;
        for (Db.Violation w : db.violations) {
            if (jdsbh.equals(w.jdsbh)) return w;
        }
        return null;
    }

    private JdsLock lock(String jdsbh) {
        for (JdsLock l : db.jdsLocks) {
            if (l.jdsbh.equals(jdsbh)) return l;
        }
        return null;
    }

    /** 含该决定书的未完成缴款订单（user 为 null 时不论下单人） */
    private Db.Order openOrder(Db.User user, String jdsbh) {
        for (Db.Order o : db.orders) {
            if ("jk".equals(o.lb) && "1".equals(o.ddzt) && (user == null || o.sjhm.equals(user.sjhm))
                    && Arrays.asList(o.JDSBH.split(",")).contains(jdsbh)) {
                return o;
            }
        }
        return null;
    }

    /** 当事人：记分的驾驶人或行人，没有时为机动车所有人 */
    private String party(Db.Violation w) {
        String sfzh = "xrfj".equals(w.lb) ? w.sfzh : w.jszh;
        List<Db.User> users = db.usersByZjhm(sfzh);
        if (!users.isEmpty()) return users.get(0).xm;
        Db.Licence l = db.licence(sfzh);
        if (l != null) return l.xm;
        Db.Vehicle v = db.vehicle(w.hphm, w.hpzl);
        return v == null ? "" : v.syr;
    }

    private JsonObject decisionInfo(Db.Violation w, String zt) {
        JsonObject o = new JsonObject();
        o.addProperty("jdsbh", w.jdsbh);
        o.addProperty("zt", zt);
        o.addProperty("dsr", party(w));
        o.addProperty("wfsj", w.wfsj);
        o.addProperty("wfdz", w.wfdz);
        o.addProperty("wfms", w.wfms);
        o.addProperty("fkje", w.fkje);
        o.addProperty("wfjfs", String.valueOf(w.wfjfs));
        o.addProperty("znj", w.znj);
        o.addProperty("zje", w.zje);
        o.addProperty("yqts", w.yqts);
        o.addProperty("clsj", w.clsj);
        return o;
    }

    /**
     * 按决定书编号查待缴款的违法：zt 1 本人已有含它的未完成订单（msg 问是否继续支付），
     * zt 2 不能缴款（msg 为原因），zt 0 可加入缴款
     */
    JsonObject jdsbhVioJk(Call c) throws Fail {
        String jdsbh = c.need("jdsbh", "决定书编号不能为空");
        Db.Violation w = decision(jdsbh);
        if (w == null) throw new Fail("未查询到该决定书信息");
        JsonObject o;
        if ("已缴款".equals(w.jkbj)) {
            o = Services.ok("该决定书已缴款，无需重复缴款");
            o.addProperty("zt", "2");
        } else if (!"未缴款".equals(w.jkbj)) {
            o = Services.ok("该决定书无需缴款");
            o.addProperty("zt", "2");
        } else if (openOrder(c.user, jdsbh) != null) {
            o = Services.ok("该决定书已有未完成的缴款订单（订单号" + openOrder(c.user, jdsbh).ZFDDH + "），是否继续支付？");
            o.addProperty("zt", "1");
        } else if (openOrder(null, jdsbh) != null) {
            o = Services.ok("该决定书正在缴款中，请稍后再试");
            o.addProperty("zt", "2");
        } else if (lock(jdsbh) != null) {
            o = Services.ok(lock(jdsbh).msg);
            o.addProperty("zt", "2");
        } else {
            o = decisionInfo(w, "0");
            o.addProperty("code", 0);
            o.addProperty("msg", "成功");
        }
        return o;
    }

    /**
     * 本人（驾驶证记分或行人）已处理未缴款的决定书：zt 0 可缴款，1 已在本人未完成的订单中，
     * 2 处理中，3 须到窗口缴款
     */
    JsonObject myVioNew(Call c) throws Fail {
        String sfzh = own(c, c.str("sfzh"));
        JsonArray vios = new JsonArray();
        for (Db.Violation w : matching(x -> ("xrfj".equals(x.lb) ? x.sfzh : x.jszh).equalsIgnoreCase(sfzh), "3")) {
            if (w.jdsbh.isEmpty()) continue;
            JdsLock l = lock(w.jdsbh);
            String zt = openOrder(c.user, w.jdsbh) != null ? "1" : l != null ? l.zt : "0";
            vios.add(decisionInfo(w, zt));
        }
        JsonObject o = Services.ok("成功");
        o.add("vios", vios);
        return o;
    }

    /** lx 1：决定书 xh 所在的本人未完成订单的待缴金额，放在 msg */
    JsonObject getTotalAmount(Call c) throws Fail {
        if (!"1".equals(c.str("lx"))) throw new Fail("查询类型不正确");
        Db.Order order = openOrder(c.user, c.str("xh"));
        if (order == null) throw new Fail("未查询到未完成的缴款订单");
        return Services.ok(order.ZJE);
    }

    /**
     * 缴款订单：getPayCreateNew 为决定书 jdsbh（逗号分隔，可带 ":来源"，最多 8 张）下单，
     * payForOrderByJdsbhNew、payForOrderByJdsbhTwoNew 取回含决定书 jdsbh 的本人未完成订单；
     * 返回收银台地址 sdkListUrl
     */
    JsonObject createOrder(Call c) throws Fail {
        String name = c.need("interfaceName", "接口名不能为空");
        if (!ORDER_NAMES.contains(name)) throw new Fail("不支持的下单接口 " + name);
        JsonObject data;
        try {
            JsonElement e = JsonParser.parseString(c.str("data"));
            data = e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("订单数据不正确");
        }
        Db.Order order;
        if ("getPayCreateNew".equals(name)) {
            order = newOrder(c.user, Services.str(data, "jdsbh"));
        } else {
            order = openOrder(c.user, Services.str(data, "jdsbh"));
            if (order == null) throw new Fail("未查询到未完成的缴款订单");
        }
        JsonObject o = Services.ok("下单成功");
        o.addProperty("zfddh", order.ZFDDH);
        o.addProperty("sdkListUrl", Server.BASE_URL + "apppage/zfpt/sdkList.jsp?zflx=" + c.str("zflx")
                + "&zfddh=" + order.ZFDDH + "&zje=" + order.ZJE);
        return o;
    }

    private Db.Order newOrder(Db.User user, String list) throws Fail {
        Set<String> seen = new HashSet<>();
        List<Db.Violation> picked = new ArrayList<>();
        for (String item : list.split(",")) {
            String jdsbh = item.split(":")[0].trim();
            if (jdsbh.isEmpty() || !seen.add(jdsbh)) continue;
            Db.Violation w = decision(jdsbh);
            if (w == null) throw new Fail("未查询到决定书" + jdsbh);
            if (!"已处理".equals(w.clbj) || !"未缴款".equals(w.jkbj)) throw new Fail("决定书" + jdsbh + "无需缴款");
            if (openOrder(null, jdsbh) != null) throw new Fail("决定书" + jdsbh + "已有未完成的缴款订单");
            if (lock(jdsbh) != null) throw new Fail(lock(jdsbh).msg);
            picked.add(w);
        }
        if (picked.isEmpty()) throw new Fail("请选择需要缴款的决定书");
        if (picked.size() > MAX_PER_ORDER) throw new Fail("每次最多缴款" + MAX_PER_ORDER + "张决定书");
        BigDecimal zje = BigDecimal.ZERO;
        BigDecimal znj = BigDecimal.ZERO;
        List<String> numbers = new ArrayList<>();
        for (Db.Violation w : picked) {
            zje = zje.add(new BigDecimal(w.zje));
            znj = znj.add(new BigDecimal(w.znj));
            numbers.add(w.jdsbh);
        }
        Db.Order order = new Db.Order();
        order.ZFDDH = "JK" + db.newId();
        order.sjhm = user.sjhm;
        order.lb = "jk";
        order.ddzt = "1";
        order.ZJE = zje.stripTrailingZeros().toPlainString();
        order.ZNJ = znj.stripTrailingZeros().toPlainString();
        order.DDSJ = Db.now();
        order.GNID = "1";
        order.JDSBH = String.join(",", numbers);
        db.orders.add(order);
        return order;
    }

    // ---- 联系方式变更

    /** 本人名下的机动车及其登记的联系方式 */
    JsonObject getJdcxx(Call c) throws Fail {
        String sfzh = own(c, c.str("sfzh"));
        JsonArray list = new JsonArray();
        for (Db.Vehicle v : db.ownedVehicles(sfzh)) {
            JsonObject o = new JsonObject();
            o.addProperty("xh", v.id);
            o.addProperty("hphm", v.hphm);
            o.addProperty("hpzl", v.hpzl);
            o.addProperty("hpzlms", v.hpzlstr);
            o.addProperty("xm", v.syr);
            o.addProperty("sfzh", v.sfzmhm);
            o.addProperty("lxdh", v.lxdh);
            o.addProperty("sjhm", v.sjhm);
            o.addProperty("zzxxdz", v.zzxxdz);
            o.addProperty("zt", v.zt);
            list.add(o);
        }
        if (list.size() == 0) throw new Fail("未查询到您名下的机动车");
        JsonObject o = Services.ok("成功");
        o.add("reslist", list);
        return o;
    }

    /** 本人的驾驶证及其登记的联系方式 */
    JsonObject getJszxx(Call c) throws Fail {
        String sfzh = own(c, c.str("sfzh"));
        Db.Licence l = db.licence(sfzh);
        if (l == null) throw new Fail("未查询到您的驾驶证");
        JsonObject d = new JsonObject();
        d.addProperty("xm", l.xm);
        d.addProperty("sfzh", l.sfzmhm);
        d.addProperty("dabh", l.dabh);
        d.addProperty("lxdh", l.lxdh);
        d.addProperty("sjhm", l.sjhm);
        d.addProperty("zzxxdz", l.zzxxdz);
        d.addProperty("zt", l.zt);
        JsonArray list = new JsonArray();
        list.add(d);
        JsonObject o = Services.ok("成功");
        o.add("reslist", list);
        return o;
    }
}
