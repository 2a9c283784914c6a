package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import server.Services.Call;
import server.Services.Fail;

/**
 * 告知书之后的各项业务：绑定车辆、机动车和行人非机动车违法处理及其订单、支付中心的支付结果、
 * 一键挪车、联系方式变更、实人认证。种子数据为 seed.json 的 bindUsers、bindVehicles、
 * bindBindings、bindLicences、bindViolations。
 */
public class BindApi {
    /** 每人每天可通知挪车的次数 */
    private static final int MOVES_PER_DAY = 3;
    /** 驾驶证记分周期的满分 */
    private static final int FULL_SCORE = 12;
    /** 一个违法处理订单最多的违法条数 */
    private static final int MAX_PER_ORDER = 8;
    private static final long SMS_VALID_MS = 10 * 60 * 1000;
    private static final String[][] PLATE_TYPES = {
            {"01", "大型汽车"}, {"02", "小型汽车"}, {"51", "大型新能源汽车"}, {"52", "小型新能源汽车"}, {"15", "挂车"}, {"07", "普通二轮摩托车"}};
    /** 号牌颜色 → 号牌种类 */
    private static final Map<String, String> COLOUR_TYPES = new HashMap<>();
    /** 由本接口处理的下单接口 */
    private static final Set<String> ORDER_NAMES = new LinkedHashSet<>(Arrays.asList(
            "getPayCreateWfclNew", "payForWfclNew", "getPayCreateXrfjWfclNew", "payForXrfjWfclNew"));

    static {
        COLOUR_TYPES.put("蓝色", "02");
        COLOUR_TYPES.put("黄色", "01");
        COLOUR_TYPES.put("绿色", "52");
        COLOUR_TYPES.put("黄绿", "51");
    }

    private final Db db;
    private final Random random = new Random();
    /** 挪车通知，先后排列 */
    private final List<Move> moves = new ArrayList<>();
    /** 行驶证识别结果：识别号 → 证件字段 */
    private final Map<String, JsonObject> scans = new HashMap<>();
    /** 实人认证令牌：手机号 → verifyToken */
    private final Map<String, String> tokens = new HashMap<>();
    /** 通过了联系方式变更校验的用户：手机号 → "jdc|号牌|种类" 或 "jsz" */
    private final Map<String, String> contactChecks = new HashMap<>();
    /** 支付结果上报：订单号 → 上报的 zt（1 成功，2 失败，3 撤销），先后排列 */
    private final Map<String, List<String>> payLogs = new HashMap<>();

    BindApi(Services s) {
        this.db = s.db;
        db.users.addAll(db.bindUsers);
        db.vehicles.addAll(db.bindVehicles);
        db.bindings.addAll(db.bindBindings);
        db.licences.addAll(db.bindLicences);
        db.violations.addAll(db.bindViolations);
        s.user("getHpzlres", this::getHpzlres);
        s.user("sendVehicleSms", this::sendVehicleSms);
        s.user("saveVehicle", this::saveVehicle);
        s.user("saveTrWdVeh", this::saveTrWdVeh);
        s.user("getXszDetail", this::getXszDetail);
        s.user("WdcVehJy", this::wdcVehJy);
        s.user("saveBrWdVeh", this::saveBrWdVeh);
        s.user("updateYhgxs", this::updateYhgxs);
        s.user("drvSur", this::drvSur);
        s.user("selectIllegalbyId", this::selectIllegalbyId);
        s.user("selectIllegalImg", this::selectIllegalImg);
        s.user("getPayCreateXrfjWfcl", c -> bankOrder(c, true));
        s.user("payForXrfjWfcl", c -> bankOrder(c, false));
        s.user("renewPayLogZt", this::renewPayLogZt);
        s.user("moveVehCount", this::moveVehCount);
        s.user("getHphmHc", this::getHphmHc);
        s.user("MoveVehicle", c -> moveVehicle(c, "短信"));
        s.user("MoveVehicleYY", c -> moveVehicle(c, "电话"));
        s.user("postVehFk", this::postVehFk);
        s.user("checkJdcLxfsbg", this::checkJdcLxfsbg);
        s.user("checkJszLxfsbg", this::checkJszLxfsbg);
        s.user("updateJdcxx", this::updateJdcxx);
        s.user("updateJszxx", this::updateJszxx);
        s.user("obtainToken", this::obtainToken);
        s.user("getRzResult", this::getRzResult);
        // createOrder 也用于其他业务的订单：本接口之外的下单接口交给先登记的 createOrder
        Services.Endpoint others = s.endpoint("createOrder");
        s.user("createOrder", c -> others == null || ORDER_NAMES.contains(c.str("interfaceName")) ? createOrder(c) : others.call(c));
    }

    // ---- 绑定车辆

    /** 号牌种类 */
    JsonObject getHpzlres(Call c) {
        return Services.plateTypes(PLATE_TYPES);
    }

    /**
     * 绑定前向车主手机发送验证码：本市车辆须号牌、种类、发动机号相符，且手机号为车主登记的手机号；
     * 外省市车辆本地无登记，验证码发往所填手机号
     */
    JsonObject sendVehicleSms(Call c) throws Fail {
        String phone = c.need("czsjhm", "车主手机号不能为空");
        if (!phone.matches("1\\d{10}")) throw new Fail("车主手机号格式不正确");
        Db.Vehicle v = bindable(c);
        if (v != null && !phone.equals(v.sjhm)) throw new Fail("手机号码与该车登记的车主手机号码不一致");
        sendSms(phone, "bind");
        return Services.ok("验证码已发送至车主手机");
    }

    /** 绑定本市车辆（车主手机验证码，yhgx 为与车主的关系，可为空） */
    JsonObject saveVehicle(Call c) throws Fail {
        Db.Vehicle v = bindable(c);
        if (v == null) throw new Fail("未查询到该机动车，请核对号牌号码和号牌种类");
        return bind(c, v);
    }

    /** 绑定他人的外省市车辆：本地有登记的直接绑定，没有的提交绑定申请待审核 */
    JsonObject saveTrWdVeh(Call c) throws Fail {
        if (c.str("hphm").startsWith("沪")) throw new Fail("本市号牌请使用上海机动车绑定");
        Db.Vehicle v = bindable(c);
        if (v != null) return bind(c, v);
        checkSms(c.str("czsjhm"), "bind", c.str("yzm"));
        apply(c.user, c.str("hphm"), c.str("hpzl"));
        return Services.ok("绑定申请已提交，请等待审核");
    }

    /**
     * 行驶证识别：照片上的二维码为证件的机读信息（号牌、所有人等字段的 JSON），识别结果记下识别号，
     * 绑定时凭识别号提交
     */
    JsonObject getXszDetail(Call c) throws Fail {
        JsonObject card = readQr(c.need("img", "请拍摄行驶证"));
        if (card == null) throw new Fail("未能识别行驶证，请重新拍摄");
        String id = "XSZ" + db.newId();
        scans.put(id, card);
        JsonObject o = Services.ok("识别成功");
        for (Map.Entry<String, JsonElement> e : card.entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("id", id);
        return o;
    }

    /** 本人外省市车辆的行驶证信息校验 */
    JsonObject wdcVehJy(Call c) throws Fail {
        checkOwnCard(c);
        return Services.ok("校验通过");
    }

    /** 本人外省市车辆绑定：校验后加上号牌颜色、联系地址、邮编，提交绑定申请待审核 */
    JsonObject saveBrWdVeh(Call c) throws Fail {
        checkOwnCard(c);
        c.need("hpys", "请选择号牌颜色");
        c.need("lxdz", "联系地址不能为空");
        if (!c.str("yzbm").matches("\\d{6}")) throw new Fail("邮政编码不正确");
        scans.remove(c.str("id"));
        apply(c.user, c.str("hphm"), "");
        return Services.ok("绑定申请已提交，请等待审核");
    }

    /** 更新与绑定车辆车主的关系（id 为车辆编号） */
    JsonObject updateYhgxs(Call c) throws Fail {
        String yhgx = c.need("yhgx", "请选择与车主的关系");
        for (Db.Vehicle v : db.vehicles) {
            if (!v.id.equals(c.str("id"))) continue;
            Db.Binding b = binding(c.user, v);
            if (b != null) {
                b.yhgx = yhgx;
                return Services.ok("保存成功");
            }
        }
        throw new Fail("您未绑定该车辆");
    }

    /** 本人、号牌、发动机号校验通过的车辆；外省市号牌本地无登记时为 null */
    private Db.Vehicle bindable(Call c) throws Fail {
        if (c.user.zjhm.isEmpty()) throw new Fail("请先进行实名认证");
        if (!c.user.zjhm.equalsIgnoreCase(c.str("sfzh"))) throw new Fail("证件号码与登录账号不一致");
        String hphm = c.need("hphm", "号牌号码不能为空");
        String hpzl = c.need("hpzl", "号牌种类不能为空");
        String fdjh = c.need("fdjh", "发动机号不能为空");
        Db.Vehicle v = db.vehicle(hphm, hpzl);
        if (v == null) {
            if (hphm.startsWith("沪")) throw new Fail("未查询到该机动车，请核对号牌号码和号牌种类");
            return null;
        }
        if (!fdjh.equalsIgnoreCase(v.engineno) && !fdjh.equalsIgnoreCase(v.fdjh6())) throw new Fail("发动机号不正确");
        if (v.sfzmhm.equalsIgnoreCase(c.user.zjhm)) throw new Fail("本人名下的车辆无需绑定");
        if (binding(c.user, v) != null) throw new Fail("您已绑定该车辆");
        return v;
    }

    private JsonObject bind(Call c, Db.Vehicle v) throws Fail {
        checkSms(c.str("czsjhm"), "bind", c.str("yzm"));
        Db.Binding b = new Db.Binding();
        b.id = "B" + db.newId();
        b.sjhm = c.user.sjhm;
        b.hphm = v.hphm;
        b.hpzl = v.hpzl;
        b.yhgx = c.str("yhgx");
        b.bdsj = Db.now();
        db.bindings.add(b);
        return Services.ok("绑定成功");
    }

    private void apply(Db.User u, String hphm, String hpzl) throws Fail {
        for (Db.BindApply a : db.bindApplies) {
            if (a.sfzh.equalsIgnoreCase(u.zjhm) && a.hphm.equals(hphm) && "审核中".equals(a.zt)) throw new Fail("该车辆的绑定申请正在审核中");
        }
        Db.BindApply a = new Db.BindApply();
        a.sfzh = u.zjhm;
        a.hphm = hphm;
        a.hpzl = hpzl;
        a.cjsj = Db.now();
        a.zt = "审核中";
        db.bindApplies.add(a);
    }

    /** 识别过的本人行驶证，且为外省市号牌 */
    private void checkOwnCard(Call c) throws Fail {
        JsonObject card = scans.get(c.str("id"));
        if (card == null) throw new Fail("请先拍摄行驶证进行识别");
        if (!c.user.zjhm.equalsIgnoreCase(c.str("sfzh"))) throw new Fail("证件号码与登录账号不一致");
        if (!c.user.xm.equals(c.str("syr"))) throw new Fail("行驶证所有人与登录用户不一致，请使用他人外省市机动车绑定");
        if (c.str("hphm").startsWith("沪")) throw new Fail("本市号牌请使用上海机动车绑定");
        for (Db.BindApply a : db.bindApplies) {
            if (a.sfzh.equalsIgnoreCase(c.user.zjhm) && a.hphm.equals(c.str("hphm")) && "审核中".equals(a.zt)) {
                throw new Fail("该车辆的绑定申请正在审核中");
            }
        }
    }

    // ---- 机动车违法处理

    /**
     * 车辆的可处理违法：isbd 1 本人车辆，0 绑定的他人车辆，3 从违法查询进入（他人车辆须再认证，clrz 1）。
     * zt 0 可处理，2 已在未完成的处理订单中
     */
    JsonObject drvSur(Call c) throws Fail {
        if (!c.user.zjhm.equalsIgnoreCase(c.str("sfzh"))) throw new Fail("证件号码与登录账号不一致");
        Db.Vehicle v = db.vehicle(c.str("hphm"), c.str("hpzl"));
        if (v == null || !v.fdjh6().equalsIgnoreCase(c.str("fdjh6"))) throw new Fail("车辆信息不正确");
        Db.Licence l = db.licence(c.user.zjhm);
        if (l == null) throw new Fail("未查询到您的驾驶证信息，不能在网上处理违法");
        boolean owner = v.sfzmhm.equalsIgnoreCase(c.user.zjhm);
        String isbd = c.str("isbd");
        if ("1".equals(isbd) && !owner) throw new Fail("该车辆不在您的名下");
        if ("0".equals(isbd) && binding(c.user, v) == null) throw new Fail("您未绑定该车辆");
        JsonArray vios = new JsonArray();
        int fkje = 0;
        for (Db.Violation w : db.violations) {
            if (!"veh".equals(w.lb) || !w.hphm.equals(v.hphm) || !w.hpzl.equals(v.hpzl) || !"未处理".equals(w.clbj)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("xh", w.xh);
            o.addProperty("wfsj", w.wfsj);
            o.addProperty("wfdz", w.wfdz);
            o.addProperty("wfms", w.wfms);
            o.addProperty("fxjgmc", w.fxjgmc);
            o.addProperty("wfjfs", String.valueOf(w.wfjfs));
            o.addProperty("fkje", w.fkje);
            o.addProperty("zt", openOrder(c.user, "4", w.xh) != null ? "2" : "0");
            vios.add(o);
            fkje += Integer.parseInt(w.fkje);
        }
        JsonObject o = Services.ok(vios.size() > 0 ? "该车有" + vios.size() + "条违法可以在网上处理" : "该车辆没有需要处理的违法");
        o.addProperty("count", vios.size());
        o.addProperty("clrz", owner ? 0 : 1);
        o.addProperty("fkje", fkje);
        o.addProperty("bs", isbd);
        o.addProperty("wfjf", String.valueOf(l.ljjf));
        o.add("vios", vios);
        return o;
    }

    // ---- 行人、非机动车违法处理

    /** 本人未缴款的行人非机动车违法：zt 0 可处理，1 已处理，2 已在未完成的订单中 */
    JsonObject selectIllegalbyId(Call c) throws Fail {
        if (!c.user.zjhm.equalsIgnoreCase(c.str("idcard"))) throw new Fail("证件号码与登录账号不一致");
        JsonArray list = new JsonArray();
        for (Db.Violation w : db.violations) {
            if (!"xrfj".equals(w.lb) || !w.sfzh.equalsIgnoreCase(c.user.zjhm) || !"未缴款".equals(w.jkbj)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", w.xh);
            o.addProperty("wfsj", w.wfsj);
            o.addProperty("wfdz", w.wfdz);
            o.addProperty("wfms", w.wfms);
            o.addProperty("wfxw", w.wfxw);
            o.addProperty("jtfs", w.jtfs);
            o.addProperty("fkje", w.fkje);
            o.addProperty("zt", "已处理".equals(w.clbj) ? "1" : openOrder(c.user, "5", w.xh) != null ? "2" : "0");
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("list", list);
        return o;
    }

    /** 本人一条行人非机动车违法的取证照片（zp1、zp2） */
    JsonObject selectIllegalImg(Call c) throws Fail {
        Db.Violation w = xrfj(c.user, c.str("wfbh"));
        if (w == null) throw new Fail("未查询到违法照片");
        JsonObject o = Services.ok("成功");
        o.addProperty("zp1", photo(w, 0));
        o.addProperty("zp2", photo(w, 1));
        return o;
    }

    /**
     * 银行缴款页：create 为 true 时为所选的一条违法（jdsbh）下单，否则为已有未完成订单的违法（xh）
     * 取回订单；requrl 为银行的支付页
     */
    JsonObject bankOrder(Call c, boolean create) throws Fail {
        checkPerson(c.user, c.str("xm"), c.str("sfzh"));
        Db.Order order;
        if (create) {
            order = newOrder(c.user, "5", xrfjList(c.user, c.str("jdsbh")), "");
        } else {
            order = openOrder(c.user, "5", c.str("xh"));
            if (order == null) throw new Fail("未查询到未完成的订单");
        }
        JsonObject o = Services.ok(create ? "下单成功" : "您有一笔未完成的订单（订单号" + order.ZFDDH + "，金额" + order.ZJE + "元），是否继续缴款？");
        o.addProperty("requrl", "http://bank.example/b2c/pay?zfddh=" + order.ZFDDH + "&zje=" + order.ZJE);
        return o;
    }

    // ---- 订单和支付中心

    /**
     * 违法处理订单：getPayCreateWfclNew 为机动车所选违法（jdsbh 逗号分隔，最多 8 条，处理后累计记分须不满 12 分）
     * 下单，getPayCreateXrfjWfclNew 为行人非机动车的一条违法下单，payForWfclNew、payForXrfjWfclNew 取回
     * 违法 xh 所在的未完成订单。返回网页支付地址和各支付方式的下单参数
     */
    JsonObject createOrder(Call c) throws Fail {
        String name = c.need("interfaceName", "接口名不能为空");
        JsonObject data;
        try {
            data = JsonParser.parseString(c.str("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("订单数据不正确");
        }
        if (!ORDER_NAMES.contains(name)) throw new Fail("不支持的下单接口 " + name);
        checkPerson(c.user, Services.str(data, "xm"), Services.str(data, "sfzh"));
        String gnid = name.contains("Xrfj") ? "5" : "4";
        Db.Order order;
        if (name.startsWith("getPayCreate")) {
            String xhs = Services.str(data, "jdsbh");
            order = "4".equals(gnid) ? newOrder(c.user, gnid, vehList(c.user, xhs, Services.str(data, "bs")), Services.str(data, "bs"))
                    : newOrder(c.user, gnid, xrfjList(c.user, xhs), Services.str(data, "bs"));
        } else {
            order = openOrder(c.user, gnid, Services.str(data, "xh"));
            if (order == null) throw new Fail("未查询到未完成的订单");
        }
        String zflx = c.str("zflx");
        JsonObject o = Services.ok("下单成功");
        o.addProperty("zfddh", order.ZFDDH);
        o.addProperty("sdkListUrl", Server.BASE_URL + "apppage/zfpt/sdkList.jsp?zflx=" + zflx + "&zfddh=" + order.ZFDDH + "&zje=" + order.ZJE);
        o.addProperty("sdkMainUrl", Server.BASE_URL + "apppage/zfpt/sdkMain.jsp");
        o.addProperty("interfaceName", "ICBC_PERBANK_B2C");
        o.addProperty("interfaceVersion", "1.0.0.11");
        String tran = "zfddh=" + order.ZFDDH + "&zje=" + order.ZJE + "&zflx=" + zflx;
        o.addProperty("tranData", Base64.getEncoder().encodeToString(tran.getBytes(StandardCharsets.UTF_8)));
        o.addProperty("merSignMsg", Base64.getEncoder().encodeToString(Integer.toHexString(tran.hashCode()).getBytes(StandardCharsets.UTF_8)));
        o.addProperty("merCert", Base64.getEncoder().encodeToString("shtp-merchant".getBytes(StandardCharsets.UTF_8)));
        o.addProperty("tn", "TN" + order.ZFDDH);
        o.addProperty("mode", "01");
        return o;
    }

    /** 记下支付方式回报的结果（1 成功，2 失败，3 撤销）；银行未确认到账，订单仍为未完成 */
    JsonObject renewPayLogZt(Call c) throws Fail {
        String zt = c.str("zt");
        if (!zt.matches("[123]")) throw new Fail("支付状态不正确");
        for (Db.Order order : db.orders) {
            if (order.ZFDDH.equals(c.str("zfddh")) && order.sjhm.equals(c.user.sjhm)) {
                payLogs.computeIfAbsent(order.ZFDDH, k -> new ArrayList<>()).add(zt);
                Server.log("pay result for order " + order.ZFDDH + ": " + zt);
                return Services.ok("支付结果已记录");
            }
        }
        throw new Fail("订单不存在");
    }

    /**
     * 所选机动车违法（本人车辆、绑定的车辆或从违法查询进入（bs 3）的车辆，未处理、不在未完成订单中），
     * 校验条数和记分
     */
    private List<Db.Violation> vehList(Db.User u, String xhs, String bs) throws Fail {
        List<Db.Violation> list = new ArrayList<>();
        int score = 0;
        for (String xh : xhs.split(",")) {
            if (xh.trim().isEmpty()) continue;
            Db.Violation w = null;
            for (Db.Violation x : db.violations) {
                if ("veh".equals(x.lb) && x.xh.equals(xh.trim())) w = x;
            }
            if (w == null || !"未处理".equals(w.clbj)) throw new Fail("违法记录" + xh + "不能处理");
            Db.Vehicle v = db.vehicle(w.hphm, w.hpzl);
            if (v == null || !"3".equals(bs) && !v.sfzmhm.equalsIgnoreCase(u.zjhm) && binding(u, v) == null) throw new Fail("违法记录" + xh + "不是您的车辆的违法");
            if (openOrder(u, "4", w.xh) != null) throw new Fail("违法记录" + xh + "已在未完成的订单中");
            list.add(w);
            score += w.wfjfs;
        }
        if (list.isEmpty()) throw new Fail("请选择要处理的违法");
        if (list.size() > MAX_PER_ORDER) throw new Fail("一次最多处理" + MAX_PER_ORDER + "条违法");
        Db.Licence l = db.licence(u.zjhm);
        if (l == null) throw new Fail("未查询到您的驾驶证信息，不能在网上处理违法");
        if (l.ljjf + score >= FULL_SCORE) throw new Fail("处理后驾驶证记分将达到" + FULL_SCORE + "分，不能在网上处理");
        return list;
    }

    /** 所选的一条行人非机动车违法（本人、未处理、不在未完成订单中） */
    private List<Db.Violation> xrfjList(Db.User u, String id) throws Fail {
        Db.Violation w = xrfj(u, id);
        if (w == null || !"未处理".equals(w.clbj)) throw new Fail("该违法不能处理");
        if (openOrder(u, "5", w.xh) != null) throw new Fail("该违法已在未完成的订单中");
        List<Db.Violation> list = new ArrayList<>();
        list.add(w);
        return list;
    }

    private Db.Order newOrder(Db.User u, String gnid, List<Db.Violation> list, String bs) {
        int zje = 0;
        StringBuilder xhs = new StringBuilder();
        for (Db.Violation w : list) {
            zje += Integer.parseInt(w.fkje);
            xhs.append(xhs.length() == 0 ? "" : ",").append(w.xh);
        }
        Db.Order order = new Db.Order();
        order.ZFDDH = "WF" + db.newId();
        order.sjhm = u.sjhm;
        order.lb = "wfcl";
        order.ddzt = "1";
        order.ZJE = String.valueOf(zje);
        order.DDSJ = Db.now();
        order.GNID = gnid;
        order.JDSBH = xhs.toString();
        order.YHDH = bs;
        db.orders.add(order);
        return order;
    }

    /** 用户的未完成违法处理订单中含违法 xh 的一个 */
    private Db.Order openOrder(Db.User u, String gnid, String xh) {
        for (Db.Order order : db.orders) {
            if (order.sjhm.equals(u.sjhm) && "wfcl".equals(order.lb) && gnid.equals(order.GNID) && "1".equals(order.ddzt)
                    && Arrays.asList(order.JDSBH.split(",")).contains(xh)) {
                return order;
            }
        }
        return null;
    }

    private Db.Violation xrfj(Db.User u, String xh) {
        for (Db.Violation w : db.violations) {
            if ("xrfj".equals(w.lb) && w.xh.equals(xh) && w.sfzh.equalsIgnoreCase(u.zjhm)) return w;
        }
        return null;
    }

    private static void checkPerson(Db.User u, String xm, String sfzh) throws Fail {
        if (!u.xm.equals(xm) || u.zjhm.isEmpty() || !u.zjhm.equalsIgnoreCase(sfzh)) throw new Fail("姓名、证件号码与登录账号不一致");
    }

    // ---- 一键挪车

    /** 今日剩余的挪车次数 */
    JsonObject moveVehCount(Call c) {
        JsonObject o = Services.ok("成功");
        o.addProperty("sycount", MOVES_PER_DAY - movesToday(c.user));
        return o;
    }

    /** 通知过的号牌（新的在前，不重复） */
    JsonObject getHphmHc(Call c) {
        JsonArray data = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = moves.size() - 1; i >= 0; i--) {
            Move m = moves.get(i);
            if (!m.sjhm.equals(c.user.sjhm) || !seen.add(m.hphm + m.hpys)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("HPHM", m.hphm);
            o.addProperty("HPYS", m.hpys);
            data.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("data", data);
        return o;
    }

    /** 以短信或电话通知车主挪车：号牌须有登记车主，不能是本人车辆；每天限次数 */
    JsonObject moveVehicle(Call c, String how) throws Fail {
        String hphm = c.need("hphm", "号牌号码不能为空");
        String hpys = c.need("hpys", "号牌颜色不能为空");
        c.need("ddms", "车辆位置不能为空");
        Db.Vehicle v = db.vehicle(hphm, COLOUR_TYPES.getOrDefault(hpys, ""));
        if (v == null || v.sjhm.isEmpty()) throw new Fail("未查询到该车辆的车主信息");
        if (v.sfzmhm.equalsIgnoreCase(c.user.zjhm)) throw new Fail("不能通知本人名下的车辆");
        if (movesToday(c.user) >= MOVES_PER_DAY) throw new Fail("今日挪车次数已用完");
        Move m = new Move();
        m.id = "NC" + db.newId();
        m.sjhm = c.user.sjhm;
        m.hphm = hphm;
        m.hpys = hpys;
        m.day = Db.today();
        moves.add(m);
        Server.log(how + " move-car notice to " + v.sjhm + ": " + hphm + " at " + c.str("ddms"));
        JsonObject o = Services.ok("已通过" + how + "通知车主");
        o.addProperty("id", m.id);
        return o;
    }

    /** 挪车结果反馈（sjlx 1 车主已挪车，2 车主未到场，3 不再等待） */
    JsonObject postVehFk(Call c) throws Fail {
        String fk = c.str("sjlx");
        if (!fk.matches("[123]")) throw new Fail("请选择挪车结果");
        for (Move m : moves) {
            if (m.id.equals(c.str("id")) && m.sjhm.equals(c.user.sjhm)) {
                if (!m.fk.isEmpty()) throw new Fail("该次挪车已反馈");
                m.fk = fk;
                return Services.ok("感谢您的反馈");
            }
        }
        throw new Fail("未查询到该次挪车");
    }

    private int movesToday(Db.User u) {
        int n = 0;
        for (Move m : moves) {
            if (m.sjhm.equals(u.sjhm) && m.day.equals(Db.today())) n++;
        }
        return n;
    }

    // ---- 联系方式变更

    /** 机动车联系方式变更前校验：本人车辆、发动机号后六位、登录密码、短信验证码（sendYzm lx 3） */
    JsonObject checkJdcLxfsbg(Call c) throws Fail {
        Db.Vehicle v = db.vehicle(c.str("hphm"), c.str("hpzl"));
        if (v == null || !v.sfzmhm.equalsIgnoreCase(c.user.zjhm)) throw new Fail("只能变更本人名下车辆的联系方式");
        if (!v.fdjh6().equalsIgnoreCase(c.str("fdjh"))) throw new Fail("发动机号不正确");
        checkContact(c);
        contactChecks.put(c.user.sjhm, "jdc|" + v.hphm + "|" + v.hpzl);
        return Services.ok("校验通过");
    }

    /** 驾驶证联系方式变更前校验：本人驾驶证、档案编号、登录密码、短信验证码 */
    JsonObject checkJszLxfsbg(Call c) throws Fail {
        Db.Licence l = db.licence(c.str("jszh"));
        if (l == null || !l.sfzmhm.equalsIgnoreCase(c.user.zjhm)) throw new Fail("只能变更本人驾驶证的联系方式");
        if (!l.dabh.equalsIgnoreCase(c.str("dabh"))) throw new Fail("档案编号不正确");
        checkContact(c);
        contactChecks.put(c.user.sjhm, "jsz");
        return Services.ok("校验通过");
    }

    /** 变更通过校验的机动车的联系方式（图形验证码；空的项不变） */
    JsonObject updateJdcxx(Call c) throws Fail {
        String checked = contactChecks.get(c.user.sjhm);
        Db.Vehicle v = db.vehicle(c.str("hphm"), c.str("hpzl"));
        if (v == null || !("jdc|" + v.hphm + "|" + v.hpzl).equals(checked)) throw new Fail("请先完成信息校验");
        checkCaptcha(c.user.sjhm, c.str("tpcode"));
        String[] contact = newContact(c);
        v.lxdh = contact[0].isEmpty() ? v.lxdh : contact[0];
        v.sjhm = contact[1].isEmpty() ? v.sjhm : contact[1];
        v.zzxxdz = contact[2].isEmpty() ? v.zzxxdz : contact[2];
        contactChecks.remove(c.user.sjhm);
        return Services.ok("变更成功");
    }

    /** 变更通过校验的本人驾驶证的联系方式 */
    JsonObject updateJszxx(Call c) throws Fail {
        Db.Licence l = db.licence(c.user.zjhm);
        if (l == null || !"jsz".equals(contactChecks.get(c.user.sjhm))) throw new Fail("请先完成信息校验");
        checkCaptcha(c.user.sjhm, c.str("tpcode"));
        String[] contact = newContact(c);
        l.lxdh = contact[0].isEmpty() ? l.lxdh : contact[0];
        l.sjhm = contact[1].isEmpty() ? l.sjhm : contact[1];
        l.zzxxdz = contact[2].isEmpty() ? l.zzxxdz : contact[2];
        contactChecks.remove(c.user.sjhm);
        return Services.ok("变更成功");
    }

    private void checkContact(Call c) throws Fail {
        if (!c.user.password.equals(c.str("dlmm"))) throw new Fail("登录密码不正确");
        checkSms(c.user.sjhm, "yzm3", c.str("smscode"));
    }

    /** 新的固定电话、手机号、联系地址，至少一项 */
    private static String[] newContact(Call c) throws Fail {
        String[] contact = {c.str("lxdh"), c.str("sjhm"), c.str("zzxxdz")};
        if (contact[0].isEmpty() && contact[1].isEmpty() && contact[2].isEmpty()) throw new Fail("请至少填写一项要变更的信息");
        if (!contact[1].isEmpty() && !contact[1].matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        return contact;
    }

    // ---- 实人认证

    /** 人脸识别的令牌 */
    JsonObject obtainToken(Call c) {
        String token = Long.toHexString(random.nextLong());
        tokens.put(c.user.sjhm, token);
        JsonObject o = Services.ok("成功");
        o.addProperty("verifyToken", token);
        return o;
    }

    /** 最近一次人脸识别的结果：人脸识别服务未回报通过，认证失败（zt 2） */
    JsonObject getRzResult(Call c) throws Fail {
        if (!tokens.containsKey(c.user.sjhm)) throw new Fail("请先进行人脸识别");
        JsonObject o = Services.ok("人脸识别未通过，认证失败");
        o.addProperty("zt", "2");
        return o;
    }

    // ---- 共用

    private Db.Binding binding(Db.User u, Db.Vehicle v) {
        for (Db.Binding b : db.bindings) {
            if (b.sjhm.equals(u.sjhm) && b.hphm.equals(v.hphm) && b.hpzl.equals(v.hpzl) && "0".equals(b.zt)) return b;
        }
        return null;
    }

    private void sendSms(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        db.smsCodes.put(phone + "|" + purpose, new Db.Sms(code, System.currentTimeMillis()));
        Server.log("sms code for " + phone + ": " + code);
    }

    /** 校验并作废短信验证码 */
    private void checkSms(String phone, String purpose, String code) throws Fail {
        if (code.isEmpty()) throw new Fail("验证码不能为空");
        Db.Sms sms = db.smsCodes.get(phone + "|" + purpose);
        if (sms == null || System.currentTimeMillis() - sms.time > Long.getLong("server.smsValidMs", SMS_VALID_MS)) throw new Fail("验证码已失效，请重新获取");
        if (!sms.code.equals(code)) throw new Fail("验证码错误");
        db.smsCodes.remove(phone + "|" + purpose);
    }

    /** 校验并作废图形验证码（getYzm 发放） */
    private void checkCaptcha(String phone, String code) throws Fail {
        if (code.isEmpty()) throw new Fail("图形验证码不能为空");
        String expected = db.captchas.get(phone);
        if (expected == null || !expected.equalsIgnoreCase(code)) throw new Fail("图形验证码错误");
        db.captchas.remove(phone);
    }

    /** Base64 图片中的二维码内容（JSON 对象），读不出时为 null */
    private static JsonObject readQr(String base64) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (img == null) return null;
            int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            LuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** 违法的取证照片（Base64 PNG）：路面、违法人所在位置的标记，两张的视角不同 */
    private static String photo(Db.Violation w, int n) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x607D8B));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        for (int x = 10; x < 320; x += 40) g.fillRect(x, 150, 20, 8);
        g.setColor(n == 0 ? new Color(0xE53935) : new Color(0xFB8C00));
        int x = 40 + Math.abs(w.xh.hashCode() % 200);
        g.fillOval(x, 90 + n * 20, 30, 60);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 一次挪车通知 */
    private static class Move {
        String id;
        String sjhm;
        String hphm;
        String hpys;
        String day;
        /** 反馈（postVehFk），未反馈为空 */
        String fk = "";
    }
}
