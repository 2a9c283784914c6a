package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Services.Call;
import server.Services.Fail;

/**
 * 启动、登录、注册与账号类接口
 */
public class AccountApi {
    /** 短信验证码有效期（毫秒），可由系统属性 server.smsValidMs 改设 */
    private static final long SMS_VALID_MS = 10 * 60 * 1000;
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final Db db;
    private final SecureRandom random = new SecureRandom();

    AccountApi(Services s) {
        this.db = s.db;
        db.users.addAll(db.accountUsers);
        db.videos.addAll(db.accountVideos);
        s.open("getPoiAndroid", this::getPoiAndroid);
        s.open("login", this::login);
        s.open("zjLogin", this::zjLogin);
        s.open("alipayLogin", this::alipayLogin);
        s.open("getAlipayIdKey", this::getAlipayIdKey);
        s.open("getSrrzZjlx", this::getSrrzZjlx);
        s.open("sendSmsCode", this::sendSmsCode);
        s.open("signUp", this::signUp);
        s.open("sendPwdCode", this::sendPwdCode);
        s.open("updatePwd", this::updatePwd);
        s.open("sendYzm", this::sendYzm);
        s.open("updateVersionAnd", this::updateVersionAnd);
        s.user("getYzm", this::getYzm);
        s.user("jyYzm", this::jyYzm);
        s.user("getWfclCode", this::getWfclCode);
        s.user("getGhsjCode", this::getGhsjCode);
        s.user("getUser", this::getUser);
        s.user("multAccount", this::multAccount);
        s.user("cancelAccount", this::cancelAccount);
        s.user("cancelUser", this::cancelUser);
        s.user("updateUserSjhm", this::updateUserSjhm);
        s.user("yzMm", this::yzMm);
        s.user("updateMm", this::updateMm);
        s.user("getUpdateMsg", this::getUpdateMsg);
        s.user("getNoticeMsg", this::getNoticeMsg);
        s.user("getXcjlNum", this::getXcjlNum);
        s.user("getRenzheng", this::getRenzheng);
        s.user("otherZjSrrz", this::otherZjSrrz);
        s.user("uploadUserImg", this::uploadUserImg);
        s.user("getUserImg", this::getUserImg);
        s.user("saveJPushConfig", this::saveJPushConfig);
        s.user("updateJPushConfig", this::updateJPushConfig);
    }

    /** 发放（或沿用）该手机号/证件号的 3DES 密钥，并记下设备号 */
    JsonObject getPoiAndroid(Call c) throws Fail {
        String phoneNum = c.need("phoneNum", "账号不能为空");
        String[] pair = db.keys.get(phoneNum);
        if (pair == null) {
            pair = new String[]{randomText(24), randomText(8)};
            db.keys.put(phoneNum, pair);
        }
        JsonElement info = c.req.get("phoneInfo");
        String imei = info != null && info.isJsonObject() ? Services.str(info.getAsJsonObject(), "imei") : "";
        // 本次未上报设备号时不沿用上一次的
        if (imei.isEmpty()) db.poiDevices.remove(phoneNum);
        else db.poiDevices.put(phoneNum, imei);
        JsonObject o = Services.ok("成功");
        o.addProperty("key", pair[0]);
        o.addProperty("salt", pair[1]);
        return o;
    }

    JsonObject login(Call c) throws Fail {
        String username = c.need("username", "手机号不能为空");
        String password = c.need("password", "密码不能为空");
        Db.User u = db.userByPhone(username);
        if (u == null || !u.password.equals(password)) throw new Fail("用户名或密码错误");
        return loginReply(u, c.str("bbh"), username);
    }

    JsonObject zjLogin(Call c) throws Fail {
        String zjlx = c.need("zjlx", "证件类型不能为空");
        String zjhm = c.need("zjhm", "证件号码不能为空");
        String password = c.need("password", "密码不能为空");
        for (Db.User u : db.usersByZjhm(zjhm)) {
            if (u.zjlx.equals(zjlx) && u.password.equals(password)) {
                return loginReply(u, c.str("bbh"), zjhm);
            }
        }
        throw new Fail("证件号码或密码错误");
    }

    /** 支付宝登录：auth_code 对应到绑定了该支付宝用户的账号 */
    JsonObject alipayLogin(Call c) throws Fail {
        String authCode = c.need("auth_code", "授权失败");
        for (Db.User u : db.users) {
            // Here the auth code is compared straight with the stored Alipay user id; with Alipay,
            // an auth_code is a short-lived one-time code that the server must exchange through
            // alipay.system.oauth.token to learn the user id.
            if (!u.alipayUid.isEmpty() && u.alipayUid.equals(authCode)) {
                return loginReply(u, "", u.zjhm);
            }
        }
        throw new Fail("该支付宝账号未绑定用户，请先注册");
    }

    /** 支付宝授权参数 info 及其签名 */
    JsonObject getAlipayIdKey(Call c) throws Fail {
        c.need("alipay", "参数错误");
        String targetId = UUID.randomUUID().toString().replace("-", "");
        String info = "apiname=com.alipay.account.auth&app_id=" + db.alipayAppId
                + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                + "&pid=" + db.alipayAppId + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2"
                + "&target_id=" + targetId;
        JsonObject o = Services.ok("成功");
        o.addProperty("info", info);
        // The sign is only a SHA-256 digest of info, Base64- and URL-encoded, made with no key;
        // under Alipay's scheme sign_type=RSA2 means an RSA signature over SHA-256 with the app's
        // private key, which Alipay verifies with the app's public key.
        o.addProperty("sign", "sign=" + URLEncoder.encode(sha256Base64(info), StandardCharsets.UTF_8));
        return o;
    }

    /** 证件类型：code 0 全部，1 其他证件认证可用的类型 */
    JsonObject getSrrzZjlx(Call c) {
        boolean other = "1".equals(c.str("code"));
        JsonArray list = new JsonArray();
        for (Db.CardType t : db.cardTypes) {
            if (other && !t.other) continue;
            JsonObject o = new JsonObject();
            o.addProperty("DMZ", t.DMZ);
            o.addProperty("DMSM1", t.DMSM1);
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("zjlxList", list);
        return o;
    }

    /** 注册验证码 */
    JsonObject sendSmsCode(Call c) throws Fail {
        String phone = checkPhone(c.str("phoneNum"));
        if (db.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        sendSms(phone, "reg");
        return Services.ok("验证码已发送");
    }

    JsonObject signUp(Call c) throws Fail {
        String phone = checkPhone(c.str("username"));
        if (db.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        String password = checkPassword(c.str("password"));
        checkSms(phone, "reg", c.str("code"));
        Db.User u = new Db.User();
        u.yhid = "U" + db.newId();
        u.sjhm = phone;
        u.password = password;
        u.rksj = Db.now();
        db.users.add(u);
        return Services.ok("注册成功");
    }

    /** 找回密码验证码 */
    JsonObject sendPwdCode(Call c) throws Fail {
        String phone = checkPhone(c.str("phoneNum"));
        if (db.userByPhone(phone) == null) throw new Fail("该手机号未注册");
        sendSms(phone, "pwd");
        return Services.ok("验证码已发送");
    }

    /** 找回密码 */
    JsonObject updatePwd(Call c) throws Fail {
        String phone = checkPhone(c.str("username"));
        Db.User u = db.userByPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        String password = checkPassword(c.str("password"));
        checkSms(phone, "pwd", c.str("code"));
        u.password = password;
        db.logout(u);
        return Services.ok("密码重置成功");
    }

    /**
     * 短信验证码，lx：0 注销本账号，1 注销其他账号，2 更换的新手机号，3 联系方式变更，
     * 4 违法处理认证，5 更换设备确认
     */
    JsonObject sendYzm(Call c) throws Fail {
        String phone = checkPhone(c.str("phoneNum"));
        String lx = c.need("lx", "验证码类型不能为空");
        boolean registered = db.userByPhone(phone) != null;
        if ("2".equals(lx)) {
            if (registered) throw new Fail("该手机号已注册");
        } else if (!"3".equals(lx)) {
            if (!registered) throw new Fail("该手机号未注册");
        }
        sendSms(phone, "yzm" + lx);
        return Services.ok("验证码已发送");
    }

    /** 版本检查：0 最新，1 有新版本，2 必须升级 */
    JsonObject updateVersionAnd(Call c) {
        String dqbb = c.str("dqbb");
        if (older(dqbb, db.minVersion)) {
            JsonObject o = Services.ok("当前版本已停止使用，请下载最新版本");
            o.addProperty("code", 2);
            return o;
        }
        if (older(dqbb, db.latestVersion)) {
            JsonObject o = Services.ok("有新版本 " + db.latestVersion + " 可以更新");
            o.addProperty("code", 1);
            return o;
        }
        return Services.ok("已是最新版本");
    }

    /** 图形验证码（Base64 PNG） */
    JsonObject getYzm(Call c) {
        String phone = c.str("sjhm").isEmpty() ? c.user.sjhm : c.str("sjhm");
        String code = digits(4);
        db.captchas.put(phone, code);
        Server.log("captcha for " + phone + ": " + code);
        JsonObject o = Services.ok("成功");
        o.addProperty("yzm", Base64.getEncoder().encodeToString(Pictures.captcha(code)));
        return o;
    }

    /** 校验图形验证码（不作废，后续提交还会再校验） */
    JsonObject jyYzm(Call c) throws Fail {
        String phone = c.str("sjhm").isEmpty() ? c.user.sjhm : c.str("sjhm");
        String code = db.captchas.get(phone);
        if (code == null || !code.equalsIgnoreCase(c.str("yzm"))) throw new Fail("验证码错误");
        return Services.ok("验证通过");
    }

    /** 违法处理前的短信认证 */
    JsonObject getWfclCode(Call c) throws Fail {
        checkSms(c.user.sjhm, "yzm4", c.str("code"));
        return Services.ok("认证成功");
    }

    /** 更换设备后的短信确认：确认后新设备成为该用户的登录设备 */
    JsonObject getGhsjCode(Call c) throws Fail {
        checkSms(c.user.sjhm, "yzm5", c.str("code"));
        if (!c.user.newDevice.isEmpty()) {
            c.user.device = c.user.newDevice;
            c.user.newDevice = "";
        }
        return Services.ok("验证成功");
    }

    JsonObject getUser(Call c) {
        JsonObject o = userInfo(c.user);
        o.addProperty("code", 0);
        o.addProperty("msg", "成功");
        return o;
    }

    /** 同一证件号下的全部账号 */
    JsonObject multAccount(Call c) {
        String sfzh = c.str("sfzh").isEmpty() ? c.user.zjhm : c.str("sfzh");
        List<Db.User> list = db.usersByZjhm(sfzh);
        JsonArray accounts = new JsonArray();
        for (Db.User u : list) {
            JsonObject o = new JsonObject();
            o.addProperty("sjhm", u.sjhm);
            o.addProperty("zcsj", u.rksj);
            accounts.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("count", list.size());
        o.add("accountList", accounts);
        return o;
    }

    /**
     * 注销同一证件号下的其他账号：sjhm 为保留的手机号（为空时保留当前账号），
     * 验证码发往保留的手机号（sendYzm lx 1）
     */
    JsonObject cancelAccount(Call c) throws Fail {
        String sfzh = c.need("sfzh", "证件号码不能为空");
        List<Db.User> same = db.usersByZjhm(sfzh);
        Db.User keep = c.user;
        if (!c.str("sjhm").isEmpty()) {
            keep = db.userByPhone(c.str("sjhm"));
            if (keep == null || !same.contains(keep)) throw new Fail("保留的手机号不属于该证件");
        }
        checkSms(keep.sjhm, "yzm1", c.str("code"));
        if (!c.str("tpcode").isEmpty()) checkCaptcha(c.user.sjhm, c.str("tpcode"));
        List<Db.User> others = new ArrayList<>(same);
        others.remove(keep);
        if (others.isEmpty()) throw new Fail("没有需要注销的其他账号");
        for (Db.User u : others) {
            removeUser(u);
        }
        return Services.ok("已注销其他" + others.size() + "个账号，请重新登录");
    }

    /** 注销当前账号 */
    JsonObject cancelUser(Call c) throws Fail {
        Db.User u = c.user;
        if (!u.sjhm.equals(c.str("sjhm"))) throw new Fail("手机号与登录账号不一致");
        if (!u.zjhm.isEmpty() && !(u.zjhm.equalsIgnoreCase(c.str("sfzh")) && u.zjlx.equals(c.str("zjlx")))) {
            throw new Fail("证件信息与登录账号不一致");
        }
        checkSms(u.sjhm, "yzm0", c.str("code"));
        checkCaptcha(u.sjhm, c.str("tpcode"));
        removeUser(u);
        return Services.ok("账号已注销");
    }

    /** 更换手机号：验证码发往新手机号（sendYzm lx 2），图形验证码按原手机号 */
    JsonObject updateUserSjhm(Call c) throws Fail {
        Db.User u = c.user;
        if (!u.zjhm.isEmpty() && !u.zjhm.equalsIgnoreCase(c.str("sfzh"))) throw new Fail("证件号码与登录账号不一致");
        String phone = checkPhone(c.str("newsjhm"));
        if (db.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        checkSms(phone, "yzm2", c.str("code"));
        checkCaptcha(u.sjhm, c.str("tpcode"));
        db.logout(u);
        for (Db.Binding b : db.bindings) {
            if (b.sjhm.equals(u.sjhm)) b.sjhm = phone;
        }
        for (Db.Message m : db.messages) {
            if (m.sjhm.equals(u.sjhm)) m.sjhm = phone;
        }
        for (Db.Video v : db.videos) {
            if (v.sjhm.equals(u.sjhm)) v.sjhm = phone;
        }
        u.sjhm = phone;
        return Services.ok("手机号更换成功，请重新登录");
    }

    /** 校验原密码 */
    JsonObject yzMm(Call c) throws Fail {
        if (!c.user.sjhm.equals(c.str("username"))) throw new Fail("账号与登录账号不一致");
        if (!c.user.password.equals(c.str("password"))) throw new Fail("原密码错误");
        return Services.ok("密码正确");
    }

    /** 修改密码，之后需重新登录 */
    JsonObject updateMm(Call c) throws Fail {
        if (!c.user.sjhm.equals(c.str("username"))) throw new Fail("账号与登录账号不一致");
        c.user.password = checkPassword(c.str("password"));
        db.logout(c.user);
        return Services.ok("密码修改成功");
    }

    /** 当前版本的新功能说明 */
    JsonObject getUpdateMsg(Call c) {
        String text = "";
        if (db.updateMsg != null && db.updateMsg.bbh.equals(c.str("bbh"))) text = db.updateMsg.text;
        JsonObject o = Services.ok("成功");
        o.addProperty("text", text);
        return o;
    }

    /** 最新的有效公告 */
    JsonObject getNoticeMsg(Call c) {
        JsonObject o = Services.ok("成功");
        o.addProperty("text", "");
        o.addProperty("id", "");
        for (int i = db.notices.size() - 1; i >= 0; i--) {
            Db.Notice n = db.notices.get(i);
            if (n.active) {
                o.addProperty("text", n.text);
                o.addProperty("id", n.id);
                break;
            }
        }
        return o;
    }

    /** 未举报的行车记录仪视频数（即“未上传”列表 queryVideo sjlx 0 里的服务器视频） */
    JsonObject getXcjlNum(Call c) {
        int num = 0;
        for (Db.Video v : db.videos) {
            if (v.sjhm.equals(c.user.sjhm) && VideoApi.inTab(v, "0")) num++;
        }
        JsonObject o = Services.ok(num > 0 ? "您有" + num + "条行车记录仪视频尚未提交举报，是否现在去处理？" : "");
        o.addProperty("num", num);
        return o;
    }

    /**
     * 实人认证结果：2 已是认证用户，3 证件已被其他账号认证（rzlx 3），0 未通过（App 收到 1 通过时接着短信认证）
     */
    JsonObject getRenzheng(Call c) {
        Db.User u = c.user;
        String zt;
        String msg;
        if (u.zjhm.isEmpty() || u.xm.isEmpty()) {
            zt = "0";
            msg = "请先填写姓名和证件号码";
        } else if ("3".equals(c.str("rzlx")) && !verifiedOthers(u, u.zjhm).isEmpty()) {
            zt = "3";
            msg = "该证件号码已被其他账号认证";
        } else if ("3".equals(u.xydj)) {
            zt = "2";
            msg = "您已完成实人认证";
        } else {
            // 人脸识别属于另一个 App，这里没有：替身从不报告通过
            zt = "0";
            msg = "人脸识别未通过，认证失败";
        }
        JsonObject o = Services.ok(msg);
        o.addProperty("zt", zt);
        return o;
    }

    /** 其他证件认证：提交后进入审核（shzt 0）；不能办理时 code 2 */
    JsonObject otherZjSrrz(Call c) throws Fail {
        Db.User u = c.user;
        String xm = c.need("xm", "姓名不能为空");
        String sjhm = c.need("sjhm", "手机号不能为空");
        String zjlx = c.need("zjlx", "证件类型不能为空");
        String zjhm = c.need("zjhm", "证件号码不能为空");
        Db.CardType type = db.cardType(zjlx);
        String refuse = null;
        if (!sjhm.equals(u.sjhm)) {
            refuse = "手机号与登录账号不一致";
        } else if (type == null || !type.other) {
            refuse = "该证件类型请使用实人认证";
        } else if ("3".equals(u.xydj)) {
            refuse = "您已是认证用户";
        } else if (!verifiedOthers(u, zjhm).isEmpty()) {
            refuse = "该证件号码已被其他账号认证";
        }
        if (refuse != null) {
            JsonObject o = Services.ok(refuse);
            o.addProperty("code", 2);
            return o;
        }
        u.xm = xm;
        u.zjlx = zjlx;
        u.zjhm = zjhm;
        u.shzt = "0";
        return Services.ok("提交成功，请等待审核");
    }

    JsonObject uploadUserImg(Call c) throws Fail {
        c.user.img = c.need("img", "请选择图片");
        return Services.ok("上传成功");
    }

    JsonObject getUserImg(Call c) {
        JsonObject o = Services.ok("成功");
        o.addProperty("img", c.user.img);
        return o;
    }

    /** 记下推送注册号 */
    JsonObject saveJPushConfig(Call c) throws Fail {
        c.user.registrationid = c.need("registrationid", "registrationid 不能为空");
        return Services.ok("成功");
    }

    /** 退出登录时解除推送注册号 */
    JsonObject updateJPushConfig(Call c) {
        if (c.user.registrationid.equals(c.str("registrationid"))) c.user.registrationid = "";
        return Services.ok("成功");
    }

    /** 登录成功（或 66 强制升级）的返回；poiKey 为 getPoiAndroid 时使用的账号 */
    private JsonObject loginReply(Db.User u, String bbh, String poiKey) {
        if (older(bbh, db.minVersion)) {
            JsonObject o = Services.ok("当前版本过低，请升级到最新版本后使用");
            o.addProperty("code", 66);
            return o;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        db.sessions.put(token, u.sjhm);
        u.dlsj = Db.now();
        String replaceSb = "0";
        String device = db.poiDevices.get(poiKey);
        if (device != null && "3".equals(u.xydj)) {
            if (u.device.isEmpty()) {
                u.device = device;
            } else if (!u.device.equals(device)) {
                u.newDevice = device;
                replaceSb = "1";
            }
        }
        JsonObject o = Services.ok("登录成功");
        o.addProperty("userToken", token);
        o.addProperty("yhid", u.yhid);
        o.addProperty("xm", u.xm);
        o.addProperty("sjhm", u.sjhm);
        o.addProperty("zjlx", u.zjlx);
        o.addProperty("sfzh", u.zjhm);
        o.addProperty("xydj", u.xydj);
        o.addProperty("replaceSb", replaceSb);
        return o;
    }

    /** UserInfoVo 的字段 */
    private JsonObject userInfo(Db.User u) {
        Db.CardType type = db.cardType(u.zjlx);
        JsonObject o = new JsonObject();
        o.addProperty("yhid", u.yhid);
        o.addProperty("xm", u.xm);
        o.addProperty("sjhm", u.sjhm);
        o.addProperty("zjlx", u.zjlx);
        o.addProperty("zjhm", u.zjhm);
        o.addProperty("zjms", type == null ? "" : type.DMSM1);
        o.addProperty("xydj", u.xydj);
        o.addProperty("shzt", u.shzt);
        o.addProperty("rksj", u.rksj);
        o.addProperty("dlsj", u.dlsj);
        o.addProperty("rzsj", u.rzsj);
        return o;
    }

    /** 同一证件号下、除 u 以外的认证用户 */
    private List<Db.User> verifiedOthers(Db.User u, String zjhm) {
        List<Db.User> list = new ArrayList<>();
        for (Db.User other : db.usersByZjhm(zjhm)) {
            if (other != u && "3".equals(other.xydj)) list.add(other);
        }
        return list;
    }

    /** 删除账号，并解除其车辆绑定 */
    private void removeUser(Db.User u) {
        for (Db.Binding b : db.bindings) {
            if (b.sjhm.equals(u.sjhm) && "0".equals(b.zt)) {
                b.zt = "1";
                b.jbsj = Db.now();
            }
        }
        db.removeUser(u);
    }

    private void sendSms(String phone, String purpose) {
        String code = digits(6);
        db.smsCodes.put(phone + "|" + purpose, new Db.Sms(code, System.currentTimeMillis()));
        Server.log("sms code for " + phone + ": " + code);
    }

    /** 校验并作废短信验证码 */
    private void checkSms(String phone, String purpose, String code) throws Fail {
        if (code.isEmpty()) throw new Fail("验证码不能为空");
        Map<String, Db.Sms> codes = db.smsCodes;
        Db.Sms sms = codes.get(phone + "|" + purpose);
        if (sms == null || System.currentTimeMillis() - sms.time > Long.getLong("server.smsValidMs", SMS_VALID_MS)) throw new Fail("验证码已失效，请重新获取");
        if (!sms.code.equals(code)) throw new Fail("验证码错误");
        codes.remove(phone + "|" + purpose);
    }

    /** 校验并作废图形验证码 */
    private void checkCaptcha(String phone, String code) throws Fail {
        if (code.isEmpty()) throw new Fail("图形验证码不能为空");
        String expected = db.captchas.get(phone);
        if (expected == null || !expected.equalsIgnoreCase(code)) throw new Fail("图形验证码错误");
        db.captchas.remove(phone);
    }

    private static String checkPhone(String phone) throws Fail {
        if (phone.isEmpty()) throw new Fail("手机号不能为空");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    /** 8 到 16 位，不能全是数字或全是字母 */
    private static String checkPassword(String password) throws Fail {
        if (password.isEmpty()) throw new Fail("密码不能为空");
        if (password.length() < 8 || password.length() > 16) throw new Fail("密码长度为8-16位");
        if (password.matches("\\d+")) throw new Fail("密码不能全为数字");
        if (password.matches("[A-Za-z]+")) throw new Fail("密码不能全为字母");
        return password;
    }

    /** a 为非空且低于 b 的版本号（按点分数字比较）；b 为空时不算低 */
    static boolean older(String a, String b) {
        if (a == null || a.isEmpty() || b == null || b.isEmpty()) return false;
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomText(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        return sb.toString();
    }

    private String digits(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String sha256Base64(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
