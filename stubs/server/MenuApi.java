package server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import server.Services.Call;
import server.Services.Fail;

/**
 * 菜单功能（A24 常用地址、A29 驾驶人照片、A30 电子证照）用到的接口，
 * 以及菜单、资讯、推送消息用到的种子数据（seed.json 的 menuUsers、menuMessages、menuBlacklist、
 * menuWebsites、moreNews 并入对应的列表）
 */
public class MenuApi {
    private final Db db;

    MenuApi(Services s) {
        this.db = s.db;
        db.users.addAll(db.menuUsers);
        db.messages.addAll(db.menuMessages);
        db.blacklist.addAll(db.menuBlacklist);
        db.websites.addAll(db.menuWebsites);
        db.news.addAll(db.moreNews);
        s.user("getDrvPhoto", this::getDrvPhoto);
        s.open("queryPolicyInfos", this::queryPolicyInfos);
        s.open("queryPolicyInfosAllin", this::queryPolicyInfosAllin);
        s.open("sendJpushMsg", this::sendJpushMsg);
    }

    /**
     * 后台发消息（App 不调用）：给手机号 sjhm 的用户记一条未读消息，返回其 msgid 和推送注册号，
     * 由推送服务（这里为 cn.jpush 的 PushDelivery）按注册号送达
     */
    JsonObject sendJpushMsg(Call c) throws Fail {
        Db.User u = db.userByPhone(c.need("sjhm", "手机号不能为空"));
        if (u == null) throw new Fail("用户不存在");
        if (u.registrationid.isEmpty()) throw new Fail("该用户未登记推送注册号");
        Db.Message m = new Db.Message();
        m.id = db.newId();
        m.msgid = "M" + m.id;
        m.sjhm = u.sjhm;
        m.title = c.need("title", "标题不能为空");
        m.content = c.need("content", "内容不能为空");
        m.cjsj = Db.now();
        m.fkzt = "0";
        m.byzd1 = c.str("byzd1");
        db.messages.add(m);
        JsonObject o = Services.ok("成功");
        o.addProperty("msgid", m.msgid);
        o.addProperty("registrationid", u.registrationid);
        return o;
    }

    /** 驾驶人照片记录：gxsj 为照片更新时间 */
    public static class DrvPhoto {
        public String sfzmhm;
        public String gxsj;
    }

    /** 本人驾驶证的证件照（二寸），须有驾驶证和照片记录 */
    JsonObject getDrvPhoto(Call c) throws Fail {
        String sfzh = c.str("sfzh");
        if (sfzh.isEmpty() || !sfzh.equalsIgnoreCase(c.user.zjhm)) throw new Fail("证件号码与登录账号不一致");
        Db.Licence l = db.licence(sfzh);
        DrvPhoto photo = null;
        for (DrvPhoto p : db.drvPhotos) {
            if (p.sfzmhm.equalsIgnoreCase(sfzh)) photo = p;
        }
        if (l == null || photo == null) throw new Fail("未查询到驾驶人照片");
        JsonObject o = Services.ok("成功");
        o.addProperty("sfzmhm", l.sfzmhm);
        o.addProperty("dabh", l.dabh);
        o.addProperty("gxsj", photo.gxsj);
        o.addProperty("zp", Base64.getEncoder().encodeToString(portrait(l.sfzmhm)));
        return o;
    }

    /** 电子保单（policytype 1）或交强险标志（3）：车辆须属 idcard、name 本人，发动机号、保单号一致 */
    JsonObject queryPolicyInfos(Call c) throws Fail {
        String type = c.str("policytype");
        Db.Vehicle v = insured(c);
        if (v == null || !v.policyno.equals(c.str("policyno"))) return code(1, "未查询到该车辆的电子保单");
        if (!"1".equals(type) && !"3".equals(type)) return code(1, "保单类型有误");
        JsonObject o = Services.ok("成功");
        o.addProperty("imageURL", Base64.getEncoder().encodeToString(
                "1".equals(type) ? policy(v, new Color(0xF57C00)) : sign(v)));
        return o;
    }

    /** 完整电子保单 */
    JsonObject queryPolicyInfosAllin(Call c) throws Fail {
        Db.Vehicle v = insured(c);
        if (v == null) return code(1, "未查询到该车辆的电子保单");
        JsonObject o = Services.ok("成功");
        o.addProperty("imageURL", Base64.getEncoder().encodeToString(policy(v, new Color(0x1565C0))));
        return o;
    }

    /** 号牌 carno、发动机号 engineno 对应且车主为 idcard、name 的有保单车辆 */
    private Db.Vehicle insured(Call c) {
        for (Db.Vehicle v : db.vehicles) {
            if (v.hphm.equals(c.str("carno")) && v.engineno.equalsIgnoreCase(c.str("engineno"))
                    && v.sfzmhm.equalsIgnoreCase(c.str("idcard")) && v.syr.equals(c.str("name"))
                    && v.policyno != null && !v.policyno.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** 二寸证件照占位图：浅蓝底、灰色头像，颜色随证件号略有不同 */
    private static byte[] portrait(String sfzmhm) {
        BufferedImage img = new BufferedImage(160, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x90CAF9));
        g.fillRect(0, 0, 160, 220);
        g.setColor(new Color(0x455A64 + (Math.abs(sfzmhm.hashCode()) % 0x20)));
        g.fillOval(45, 35, 70, 80);
        g.fillRoundRect(20, 125, 120, 120, 60, 60);
        g.dispose();
        return png(img);
    }

    /** 保单占位图：色条为保单种类，下方每辆车不同的条纹 */
    private static byte[] policy(Db.Vehicle v, Color ink) {
        BufferedImage img = new BufferedImage(400, 560, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 560);
        g.setColor(ink);
        g.fillRect(0, 0, 400, 70);
        g.drawRect(6, 6, 387, 547);
        int lines = 6 + Math.abs(v.policyno.hashCode()) % 6;
        g.setColor(Color.GRAY);
        for (int i = 0; i < lines; i++) g.fillRect(30, 110 + i * 40, 200 + (i * 37) % 140, 12);
        g.dispose();
        return png(img);
    }

    /** 交强险标志占位图：绿色圆牌 */
    private static byte[] sign(Db.Vehicle v) {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 300);
        g.setColor(new Color(0x2E7D32));
        g.fillOval(20, 20, 260, 260);
        g.setColor(Color.WHITE);
        g.fillOval(70, 70, 160, 160);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
