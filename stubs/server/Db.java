package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的内存数据：启动时从 seed.json 读入，之后只在内存中改动。
 * 字段名即 seed.json 中的键名（多数与接口返回的字段同名）。
 */
public class Db {
    /** 低于此版本的登录返回 66（强制升级），updateVersionAnd 返回 2 */
    public String minVersion = "";
    /** 低于此版本时 updateVersionAnd 返回 1（建议升级） */
    public String latestVersion = "";
    public String downloadUrl = "";
    public String shareText = "";
    public String alipayAppId = "";
    /** 新功能说明：bbh 为说明所属的版本 */
    public UpdateMsg updateMsg;
    public List<Notice> notices = new ArrayList<>();
    public List<CardType> cardTypes = new ArrayList<>();
    public List<Menu> menus = new ArrayList<>();
    public List<String> defaultMyMenu = new ArrayList<>();
    public List<Config> config = new ArrayList<>();
    public List<Black> blacklist = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Vehicle> vehicles = new ArrayList<>();
    public List<Binding> bindings = new ArrayList<>();
    public List<Licence> licences = new ArrayList<>();
    public List<Violation> violations = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Version> versions = new ArrayList<>();
    public List<Website> websites = new ArrayList<>();
    /** AccountApi 的种子用户和暂存视频（多账号、更换设备、行车记录仪提醒），启动时并入 users、videos */
    public List<User> accountUsers = new ArrayList<>();
    public List<Video> accountVideos = new ArrayList<>();
    /** BindApi 的种子用户、车辆、绑定、驾驶证和违法，启动时并入 users、vehicles、bindings、licences、violations */
    public List<User> bindUsers = new ArrayList<>();
    public List<Vehicle> bindVehicles = new ArrayList<>();
    public List<Binding> bindBindings = new ArrayList<>();
    public List<Licence> bindLicences = new ArrayList<>();
    public List<Violation> bindViolations = new ArrayList<>();
    /**
     * QueryApi 的种子用户、车辆、驾驶证和违法，启动时并入 users、vehicles、licences、violations；
     * jdsLocks 为暂不能在网上缴款的决定书
     */
    public List<User> queryUsers = new ArrayList<>();
    public List<Vehicle> queryVehicles = new ArrayList<>();
    public List<Licence> queryLicences = new ArrayList<>();
    public List<Violation> queryViolations = new ArrayList<>();
    public List<QueryApi.JdsLock> jdsLocks = new ArrayList<>();
    /** 视频举报的代码表（VideoApi）：sjlx → 代码 */
    public Map<String, List<VideoApi.Code>> videoCodes = new HashMap<>();
    /** 地点服务的路口、信号灯报修、实时路况图、视频云密钥（VideoApi） */
    public List<VideoApi.Road> roads = new ArrayList<>();
    public List<VideoApi.Repair> repairs = new ArrayList<>();
    public List<VideoApi.RoadMap> roadMaps = new ArrayList<>();
    public List<VideoApi.VodAccount> vodAccounts = new ArrayList<>();
    /** VideoApi 的种子用户和举报，启动时并入 users、videos */
    public List<User> videoUsers = new ArrayList<>();
    public List<Video> videoReports = new ArrayList<>();
    /** 我的缴款、违法处理订单（UserApi） */
    public List<Order> orders = new ArrayList<>();
    /** 审核中、审核未通过的车辆绑定申请（UserApi） */
    public List<BindApply> bindApplies = new ArrayList<>();
    /** UserApi 的种子用户、车辆和绑定，启动时并入 users、vehicles、bindings */
    public List<User> userCentreUsers = new ArrayList<>();
    public List<Vehicle> userCentreVehicles = new ArrayList<>();
    public List<Binding> userCentreBindings = new ArrayList<>();
    /** MenuApi 的种子数据，启动时并入 users、messages、blacklist、websites、news */
    public List<User> menuUsers = new ArrayList<>();
    public List<Message> menuMessages = new ArrayList<>();
    public List<Black> menuBlacklist = new ArrayList<>();
    public List<Website> menuWebsites = new ArrayList<>();
    public List<News> moreNews = new ArrayList<>();
    public List<MenuApi.DrvPhoto> drvPhotos = new ArrayList<>();

    /** getPoiAndroid 发放的密钥：phoneNum（手机号或证件号）→ {key, salt}，按发放先后排列 */
    transient Map<String, String[]> keys = new LinkedHashMap<>();
    /** 登录令牌 → 手机号 */
    transient Map<String, String> sessions = new HashMap<>();
    /** 短信验证码：手机号 + "|" + 用途 → 验证码 */
    transient Map<String, Sms> smsCodes = new HashMap<>();
    /** 图形验证码：手机号 → 验证码 */
    transient Map<String, String> captchas = new HashMap<>();
    /** getPoiAndroid 上报的设备号：phoneNum → imei */
    transient Map<String, String> poiDevices = new HashMap<>();
    transient int nextId = 1000;
    /** 上传的视频文件：fileId → 播放地址 */
    transient Map<String, String> uploads = new HashMap<>();

    public static Db load(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            // Gson 用无参构造创建 Db，transient 字段保持上面的初值
            return new Gson().fromJson(reader, Db.class);
        }
    }

    /** 新的流水号 */
    String newId() {
        return String.valueOf(++nextId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.sjhm.equals(phone)) return u;
        }
        return null;
    }

    /** 同一证件号的全部账号 */
    List<User> usersByZjhm(String zjhm) {
        List<User> list = new ArrayList<>();
        if (zjhm == null || zjhm.isEmpty()) return list;
        for (User u : users) {
            if (zjhm.equalsIgnoreCase(u.zjhm)) list.add(u);
        }
        return list;
    }

    /** 删除账号及其登录状态 */
    void removeUser(User user) {
        users.remove(user);
        sessions.values().removeIf(phone -> phone.equals(user.sjhm));
    }

    /** 作废该用户的全部登录令牌 */
    void logout(User user) {
        sessions.values().removeIf(phone -> phone.equals(user.sjhm));
    }

    CardType cardType(String dmz) {
        for (CardType t : cardTypes) {
            if (t.DMZ.equals(dmz)) return t;
        }
        return null;
    }

    Menu menu(String gnid) {
        for (Menu m : menus) {
            if (m.gnid.equals(gnid)) return m;
        }
        return null;
    }

    Licence licence(String sfzmhm) {
        for (Licence l : licences) {
            if (l.sfzmhm.equalsIgnoreCase(sfzmhm)) return l;
        }
        return null;
    }

    Vehicle vehicle(String hphm, String hpzl) {
        for (Vehicle v : vehicles) {
            if (v.hphm.equals(hphm) && v.hpzl.equals(hpzl)) return v;
        }
        return null;
    }

    /** 车主证件号为 sfzh 的车辆 */
    List<Vehicle> ownedVehicles(String sfzh) {
        List<Vehicle> list = new ArrayList<>();
        if (sfzh == null || sfzh.isEmpty()) return list;
        for (Vehicle v : vehicles) {
            if (sfzh.equalsIgnoreCase(v.sfzmhm)) list.add(v);
        }
        return list;
    }

    /** 用户绑定的他人车辆（绑定状态 zt 0） */
    List<Vehicle> boundVehicles(User user) {
        List<Vehicle> list = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.sjhm.equals(user.sjhm) && "0".equals(b.zt)) {
                Vehicle v = vehicle(b.hphm, b.hpzl);
                if (v != null && !v.sfzmhm.equalsIgnoreCase(user.zjhm) && !list.contains(v)) list.add(v);
            }
        }
        return list;
    }

    /** 车辆的有效绑定人数 */
    int bindCount(Vehicle v) {
        int n = 0;
        for (Binding b : bindings) {
            if (b.hphm.equals(v.hphm) && b.hpzl.equals(v.hpzl) && "0".equals(b.zt)) n++;
        }
        return n;
    }

    public static class UpdateMsg {
        public String bbh = "";
        public String text = "";
    }

    public static class Notice {
        public String id;
        public String text;
        public boolean active;
    }

    /** 证件类型；other 为 true 的类型用于“其他证件认证” */
    public static class CardType {
        public String DMZ;
        public String DMSM1;
        public boolean other;
    }

    /** 功能菜单；gnzl 1 违法类、2 车驾类、3 服务类 */
    public static class Menu {
        public String gnid;
        public String gnmc;
        public String gnzl;
        public String gnzt = "1";
        public String sfrz = "0";
        public String gnlx = "1";
    }

    public static class Config {
        public String dmlb;
        public String xfyx;
    }

    /** 功能黑名单 */
    public static class Black {
        public String sfzmhm;
        public String gnid;
        public String yy;
    }

    public static class User {
        public String yhid;
        public String sjhm;
        public String password;
        public String xm = "";
        public String zjlx = "";
        public String zjhm = "";
        /** 1 普通用户，2 实名用户，3 认证用户 */
        public String xydj = "1";
        /** 其他证件认证的审核状态：0 审核中 */
        public String shzt = "";
        public String rksj = "";
        public String dlsj = "";
        public String rzsj = "";
        public String alipayUid = "";
        /** 已确认的登录设备 */
        public String device = "";
        /** 待短信确认的新设备 */
        public String newDevice = "";
        public List<String> mymenu;
        public String img = "";
        public String registrationid = "";
    }

    /** 机动车；sfzmhm、syr 为车主 */
    public static class Vehicle {
        public String id;
        public String hphm;
        public String hpzl;
        public String hpzlstr;
        public String clsbdh;
        public String engineno;
        public String sfzmhm;
        public String syr;
        public String cllx;
        public String ppxh;
        public String syxz;
        public String zcrq;
        public String fzrq;
        /** 检验有效期止 */
        public String yxqz;
        public String zt;
        public String policyno;
        public String bxmc;
        public String bxsjq;
        public String bxsjz;

        /** 发动机号后六位 */
        String fdjh6() {
            return engineno.length() > 6 ? engineno.substring(engineno.length() - 6) : engineno;
        }
        /** 车主登记的联系方式（BindApi：绑定车辆的短信、联系方式变更） */
        public String sjhm = "";
        public String lxdh = "";
        public String zzxxdz = "";
    }

    /** 用户绑定车辆的记录；zt 0 绑定中，1 已解绑 */
    public static class Binding {
        public String id;
        public String sjhm;
        public String hphm;
        public String hpzl;
        public String yhgx;
        public String bdsj;
        public String jbsj = "";
        public String zt = "0";
    }

    /** 驾驶证 */
    public static class Licence {
        public String sfzmhm;
        public String xm;
        public String dabh;
        public String zjcx;
        public int ljjf;
        /** 下一清分日期 */
        public String qfrq;
        public String yxqz;
        /** 审验有效期止 */
        public String syyxqz;
        public String zt;
        public String fzrq;
        /** 驾驶人登记的联系方式（BindApi：联系方式变更） */
        public String sjhm = "";
        public String lxdh = "";
        public String zzxxdz = "";
    }

    /**
     * 交通违法；lb 为 veh（机动车，按号牌）或 xrfj（行人非机动车，按 sfzh），
     * jszh 为处理时记分的驾驶证号
     */
    public static class Violation {
        public String xh;
        public String lb;
        public String hphm = "";
        public String hpzl = "";
        public String jszh = "";
        public String sfzh = "";
        public String wfsj;
        public String wfdz;
        public String wfxw;
        public String wfms;
        public int wfjfs;
        public String clbj;
        public String jkbj;
        public String jdsbh = "";
        public String clsj = "";
        public String fkje = "0";
        public String znj = "0";
        public String zje = "0";
        public String yqts = "0";
        /** 发现机关、交通方式（行人非机动车） */
        public String fxjgmc = "";
        public String jtfs = "";
    }

    /** 视频举报；sfzc 1 为暂存未提交 */
    public static class Video {
        public String id;
        public String sjhm;
        public String cjsb;
        public String hphm;
        public String hpys;
        public String wfsj;
        public String wfdd;
        public String wfxw;
        public String bz;
        public String spdz;
        public String spurl;
        public String zt;
        public String shjg;
        public String shsj;
        public String jbsj;
        public String sfzc;
        public String gps;
        public String xzqh;
        public String roadlist = "";
    }

    public static class News {
        public String nrmc;
        public String title;
        public String sjtitle;
        public String xxnr;
    }

    /** 推送消息；fkzt 0 未读，1 已读 */
    public static class Message {
        public String id;
        public String msgid;
        public String sjhm;
        public String title;
        public String content;
        public String cjsj;
        public String fkzt;
        public String byzd1 = "";
    }

    public static class Version {
        public String title;
        public String gxsj;
        public String text;
    }

    /** 服务网点；gps 为 "经度,纬度" */
    public static class Website {
        public String dmsm;
        public String wdmc;
        public String lxdz;
        public String lxdh;
        public String gzsjfw;
        public String gps;
    }

    /** 订单；lb 为 jk（违法缴款）或 wfcl（违法处理，GNID 4 机动车、5 行人非机动车），ddzt 1 未完成，2 已完成 */
    public static class Order {
        public String ZFDDH;
        public String sjhm;
        public String lb;
        public String ddzt;
        public String ZJE;
        public String ZNJ = "0";
        public String DDSJ;
        public String GNID;
        public String JDSBH = "";
        public String YHDH = "";
    }

    /** 车辆绑定申请：sfzh 为申请人证件号，zt 审核中或审核未通过，shjg 为未通过的原因 */
    public static class BindApply {
        public String sfzh;
        public String hphm;
        public String hpzl;
        public String cjsj;
        public String zt;
        public String shjg = "";
    }

    static class Sms {
        final String code;
        final long time;

        Sms(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }
}
