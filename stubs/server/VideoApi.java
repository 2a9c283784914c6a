/*
 * Serves video-report, signal-repair and road-condition calls from the in-memory lists in Db, and
 * adds handlers for the location host and the video-cloud chunked upload. The location host picks
 * the nearest seeded intersection by great-circle distance. Uploaded chunks are assembled in
 * memory and checked against fileSha. The finished file is then written under videoDir, and its
 * fileId is recorded in db.uploads for videoUp to accept. The road-condition picture is drawn on
 * the fly from stored line segments, raised one congestion level during the 7–10 and 16–19 hours.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import server.Services.Call;
import server.Services.Fail;

/**
 * 视频举报、信号灯报修、实时路况接口，以及另外两个主机：
 * 地点服务 GetLocation.ashx（经纬度 → 路口描述）和视频云的分块上传（vod.api.qcloud.com）。
 * 举报存于 db.videos：暂存的草稿 zt 为“暂存”；行车记录仪视频未举报时 jbsj 为空；已举报的 jbsj 为举报时间，
 * zt 为审核状态（待审核、待调查、管辖争议、已采纳、未采纳）。
 */
public class VideoApi {
    static final String VOD_HOST = "vod.api.qcloud.com";
    static final String VOD_PATH = "/v2/index.php";
    static final String LOCATION_PATH = "/position/Service/GetLocation.ashx";
    /** queryVideo 每页条数 */
    private static final int VIDEO_PAGE_SIZE = 10;
    /** queryXhdInfo 每页条数（App 按 5 条一页判断是否还有下一页） */
    private static final int XHD_PAGE_SIZE = 5;
    private static final long WEEK_MS = 7L * 24 * 3600 * 1000;
    private static final String DRAFT = "暂存";
    private static final List<String> REVIEWING = Arrays.asList("待审核", "待调查", "管辖争议");
    private static final Map<String, String> PLATE_COLORS = new LinkedHashMap<>();
    private static final String[] LIGHT_TYPES = {"机动车信号灯", "非机动车信号灯", "人行横道信号灯", "方向指示信号灯"};
    private static final String[] FAULTS = {"信号灯不亮", "信号灯常亮不变", "信号灯黄灯闪烁", "红绿灯同时亮", "灯色切换时间异常",
            "倒计时显示异常", "灯罩破损", "灯头歪斜或被遮挡", "灯杆倾斜或损坏", "行人按钮失灵", "其他故障"};

    static {
        PLATE_COLORS.put("0", "蓝色");
        PLATE_COLORS.put("1", "黄色");
        PLATE_COLORS.put("13", "黄绿");
        PLATE_COLORS.put("14", "绿色");
        PLATE_COLORS.put("2", "其他");
    }

    private final Db db;

    VideoApi(Services s) {
        this.db = s.db;
        db.users.addAll(db.videoUsers);
        db.videos.addAll(db.videoReports);
        s.user("videoCode", this::videoCode);
        s.user("getSpjbXxhc", this::getSpjbXxhc);
        s.user("setSpjbXxhc", this::setSpjbXxhc);
        s.user("updateXcjlVideo", this::updateXcjlVideo);
        s.user("videoUp", this::videoUp);
        s.user("queryVideo", this::queryVideo);
        s.user("delVideo", this::delVideo);
        s.user("getStatesNum", this::getStatesNum);
        s.user("xhdUp", this::xhdUp);
        s.user("queryXhdInfo", this::queryXhdInfo);
        s.user("roadUrl", this::roadUrl);
    }

    /** 代码表：sjlx 1 号牌颜色，2 违法行为 */
    JsonObject videoCode(Call c) throws Fail {
        List<Code> codes = db.videoCodes.get(c.str("sjlx"));
        if (codes == null) throw new Fail("代码类别不存在");
        JsonArray list = new JsonArray();
        for (Code code : codes) {
            JsonObject o = new JsonObject();
            o.addProperty("dmz", code.dmz);
            o.addProperty("dmms", code.dmms);
            list.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.add("videoCodeResult", list);
        return o;
    }

    /** 常用违法地点和号牌：取自该用户的举报和暂存记录，新的在前，各自去重 */
    JsonObject getSpjbXxhc(Call c) {
        JsonArray places = new JsonArray();
        JsonArray plates = new JsonArray();
        List<String> seenPlaces = new ArrayList<>();
        List<String> seenPlates = new ArrayList<>();
        for (int i = db.videos.size() - 1; i >= 0; i--) {
            Db.Video v = db.videos.get(i);
            if (!v.sjhm.equals(c.user.sjhm)) continue;
            if (!empty(v.wfdd) && !seenPlaces.contains(v.wfdd)) {
                seenPlaces.add(v.wfdd);
                String[] gps = empty(v.gps) ? new String[]{"", ""} : (v.gps + ",").split(",");
                JsonObject o = new JsonObject();
                o.addProperty("WFDD", v.wfdd);
                o.addProperty("GAODEX", gps[0]);
                o.addProperty("GAODEY", gps.length > 1 ? gps[1] : "");
                o.addProperty("LMKJDZ", nz(v.roadlist));
                o.addProperty("XZQH", nz(v.xzqh));
                places.add(o);
            }
            if (!empty(v.hphm) && !seenPlates.contains(v.hphm)) {
                seenPlates.add(v.hphm);
                JsonObject o = new JsonObject();
                o.addProperty("HPHM", v.hphm);
                o.addProperty("HPYS", nz(v.hpys));
                plates.add(o);
            }
        }
        JsonObject o = Services.ok("成功");
        o.add("wfddList", places);
        o.add("hpList", plates);
        return o;
    }

    /** 暂存本地视频的举报信息；msg 为这条暂存记录的编号（App 存为 byzd1，删除时带回） */
    JsonObject setSpjbXxhc(Call c) {
        Db.Video v = new Db.Video();
        v.id = "ZC" + db.newId();
        v.sjhm = c.user.sjhm;
        v.cjsb = c.str("cjsb");
        fill(v, c);
        v.spdz = "";
        v.spurl = "";
        v.zt = DRAFT;
        v.shjg = "";
        v.shsj = "";
        v.jbsj = "";
        v.sfzc = "";
        db.videos.add(v);
        return Services.ok(v.id);
    }

    /** 修改行车记录仪视频的举报信息；信息完整时 sfzc 为 1（可直接举报） */
    JsonObject updateXcjlVideo(Call c) throws Fail {
        Db.Video v = pending(c.user, c.str("id"));
        if (v == null) throw new Fail("视频记录不存在");
        fill(v, c);
        v.sfzc = missing(v) == null ? "1" : "0";
        return Services.ok("暂存成功");
    }

    /** 举报：新视频须先上传文件（spdz 为上传返回的 fileId）；带 id 的是行车记录仪视频 */
    JsonObject videoUp(Call c) throws Fail {
        String id = c.str("id");
        String spdz = c.str("spdz");
        Db.Video v;
        if (!id.isEmpty()) {
            v = pending(c.user, id);
            if (v == null) throw new Fail("视频记录不存在或已举报");
        } else {
            v = new Db.Video();
            v.sjhm = c.user.sjhm;
            v.cjsb = c.str("cjsb");
        }
        if (!spdz.isEmpty() && !spdz.equals(v.spdz) && !db.uploads.containsKey(spdz)) throw new Fail("视频文件不存在，请重新上传");
        if (spdz.isEmpty() && empty(v.spdz) && empty(v.spurl)) throw new Fail("请先上传视频文件");
        Db.Video form = new Db.Video();
        fill(form, c);
        String miss = missing(form);
        if (miss != null) throw new Fail(miss);
        long wfsj = time(form.wfsj);
        if (wfsj < 0) throw new Fail("违法时间格式错误");
        long now = System.currentTimeMillis();
        if (wfsj > now) throw new Fail("违法时间不能超过当前时间");
        if (now - wfsj >= WEEK_MS) throw new Fail("违法时间已超过7日，不能举报");
        fill(v, c);
        if (db.uploads.containsKey(spdz)) {
            v.spdz = spdz;
            v.spurl = db.uploads.get(spdz);
        }
        if (v.id == null) {
            v.id = "SP" + db.newId();
            db.videos.add(v);
        }
        v.zt = "待审核";
        v.shjg = "";
        v.shsj = "";
        v.jbsj = Db.now();
        v.sfzc = "";
        return Services.ok("举报成功");
    }

    /**
     * 我的举报，按 sjlx 分：0 未举报的行车记录仪视频，4 全部已举报，1 审核中，2 已采纳，3 未采纳。
     * 未举报的号牌颜色给代码（App 按代码显示），其余给颜色名称。
     */
    JsonObject queryVideo(Call c) throws Fail {
        String sjlx = c.str("sjlx");
        List<Db.Video> list = new ArrayList<>();
        for (int i = db.videos.size() - 1; i >= 0; i--) {
            Db.Video v = db.videos.get(i);
            if (v.sjhm.equals(c.user.sjhm) && inTab(v, sjlx)) list.add(v);
        }
        if (!"0".equals(sjlx)) list.sort((a, b) -> nz(b.jbsj).compareTo(nz(a.jbsj)));
        int pageNo = Math.max(c.num("pageNo", 1), 1);
        int pagecount = (list.size() + VIDEO_PAGE_SIZE - 1) / VIDEO_PAGE_SIZE;
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * VIDEO_PAGE_SIZE; i < Math.min(list.size(), pageNo * VIDEO_PAGE_SIZE); i++) {
            Db.Video v = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("hphm", empty(v.hphm) ? "无" : v.hphm);
            o.addProperty("hpys", "0".equals(sjlx) ? nz(v.hpys) : PLATE_COLORS.getOrDefault(nz(v.hpys), "其他"));
            o.addProperty("wfsj", nz(v.wfsj));
            o.addProperty("wfdd", nz(v.wfdd));
            o.addProperty("wfxw", nz(v.wfxw));
            o.addProperty("bz", nz(v.bz));
            o.addProperty("spdz", nz(v.spdz));
            o.addProperty("spurl", nz(v.spurl));
            o.addProperty("zt", "0".equals(sjlx) ? "未上传" : nz(v.zt));
            o.addProperty("shjg", nz(v.shjg));
            o.addProperty("shsj", nz(v.shsj));
            o.addProperty("jbsj", nz(v.jbsj));
            o.addProperty("sfzc", "1".equals(v.sfzc) ? 1 : 0);
            o.addProperty("gps", nz(v.gps));
            o.addProperty("roadlist", nz(v.roadlist));
            items.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("pagecount", pagecount);
        o.add("videoResult", items);
        return o;
    }

    /** 删除：id 为行车记录仪视频编号，byzd1 为暂存记录编号，均以逗号分隔 */
    JsonObject delVideo(Call c) throws Fail {
        List<String> ids = csv(c.str("id"));
        List<String> drafts = csv(c.str("byzd1"));
        List<Db.Video> remove = new ArrayList<>();
        for (String id : ids) {
            Db.Video v = pending(c.user, id);
            if (v == null) throw new Fail("视频记录不存在：" + id);
            remove.add(v);
        }
        for (Db.Video v : db.videos) {
            if (v.sjhm.equals(c.user.sjhm) && DRAFT.equals(v.zt) && drafts.contains(v.id)) remove.add(v);
        }
        db.videos.removeAll(remove);
        return Services.ok("删除成功");
    }

    /** 举报统计：cnAll 已举报，cnShz 审核中，cnYcn 已采纳，cnWcn 未采纳，cnl 采纳率，cnb 采纳比（采纳:未采纳） */
    JsonObject getStatesNum(Call c) {
        int all = 0, shz = 0, ycn = 0, wcn = 0;
        for (Db.Video v : db.videos) {
            if (!v.sjhm.equals(c.user.sjhm) || !reported(v)) continue;
            all++;
            if (REVIEWING.contains(v.zt)) shz++;
            else if ("已采纳".equals(v.zt)) ycn++;
            else if ("未采纳".equals(v.zt)) wcn++;
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("cnAll", String.valueOf(all));
        o.addProperty("cnShz", String.valueOf(shz));
        o.addProperty("cnYcn", ycn);
        o.addProperty("cnWcn", wcn);
        o.addProperty("cnl", ycn + wcn == 0 ? "0%" : Math.round(ycn * 100.0 / (ycn + wcn)) + "%");
        o.addProperty("cnb", ycn + ":" + wcn);
        return o;
    }

    /** 信号灯报修：至少一张图片，地点必填，类型和故障现象为代码 01 起 */
    JsonObject xhdUp(Call c) throws Fail {
        String img = c.str("img");
        if (img.isEmpty() || !image(img)) throw new Fail("请上传故障图片");
        if (!c.str("img2").isEmpty() && !image(c.str("img2"))) throw new Fail("第二张图片无法识别");
        String gzdd = c.need("gzdd", "请选择故障地点");
        int lx = code(c.str("xhdlx"), LIGHT_TYPES.length);
        int gz = code(c.str("gzxx"), FAULTS.length);
        int cx = code(c.str("xhdcx"), 4);
        if (lx < 0 || gz < 0 || cx < 0) throw new Fail("信号灯类型、朝向或故障现象错误");
        Repair r = new Repair();
        r.id = "BX" + db.newId();
        r.sjhm = c.user.sjhm;
        r.xhdlx = c.str("xhdlx");
        r.gzxx = c.str("gzxx");
        r.xhdcx = c.str("xhdcx");
        r.gzdd = gzdd;
        r.bxrxm = c.str("bxrxm");
        r.bxsj = Db.now();
        r.roadlist = c.str("roadlist");
        r.images = c.str("img2").isEmpty() ? 1 : 2;
        db.repairs.add(r);
        return Services.ok("报修成功");
    }

    /** 我的报修，新的在前，每页 5 条；count 为总数 */
    JsonObject queryXhdInfo(Call c) {
        List<Repair> list = new ArrayList<>();
        for (int i = db.repairs.size() - 1; i >= 0; i--) {
            if (db.repairs.get(i).sjhm.equals(c.user.sjhm)) list.add(db.repairs.get(i));
        }
        int pageNo = Math.max(c.num("pageNo", 1), 1);
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * XHD_PAGE_SIZE; i < Math.min(list.size(), pageNo * XHD_PAGE_SIZE); i++) {
            Repair r = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("xhdlx", name(LIGHT_TYPES, r.xhdlx));
            o.addProperty("gzxx", "：" + name(FAULTS, r.gzxx));
            o.addProperty("bxsj", r.bxsj);
            o.addProperty("gzdd", r.gzdd);
            items.add(o);
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("count", list.size());
        o.add("resultData", items);
        return o;
    }

    /** 实时路况图：dlmc 为 ksl 快速路、gsl 高速路、csj 长三角，按各路段当前的拥堵等级画出 */
    JsonObject roadUrl(Call c) throws Fail {
        RoadMap map = null;
        for (RoadMap m : db.roadMaps) {
            if (m.dlmc.equals(c.str("dlmc"))) map = m;
        }
        if (map == null) throw new Fail("没有该类道路的路况");
        int hour = Integer.parseInt(new SimpleDateFormat("H").format(new Date()));
        boolean rush = (hour >= 7 && hour < 10) || (hour >= 16 && hour < 19);
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, 480, 320);
        g.setStroke(new BasicStroke(9, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (Segment s : map.segments) {
            int level = Math.min(2, s.level + (rush ? 1 : 0));
            g.setColor(level == 0 ? new Color(0x34A853) : level == 1 ? new Color(0xFBBC05) : new Color(0xEA4335));
            g.drawLine(s.x1, s.y1, s.x2, s.y2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject o = Services.ok("成功");
        o.addProperty("img", Base64.getEncoder().encodeToString(out.toByteArray()));
        o.addProperty("info", map.info + (rush ? "（高峰时段）" : ""));
        return o;
    }

    // ---- 帮助方法 ----

    /** 用请求里的举报信息填写记录 */
    private static void fill(Db.Video v, Call c) {
        v.hphm = c.str("hphm");
        v.hpys = c.str("hpys");
        v.wfsj = c.str("wfsj");
        v.wfdd = c.str("wfdd");
        v.wfxw = c.str("wfxw");
        v.bz = c.str("bz");
        v.gps = c.str("gps");
        v.xzqh = c.str("xzqh");
        v.roadlist = c.str("roadlist");
    }

    /** 举报必填项中第一个缺少的，都有时为 null */
    private static String missing(Db.Video v) {
        if (empty(v.wfdd)) return "请选择违法地点";
        if (empty(v.wfsj)) return "请选择违法时间";
        if (empty(v.hphm)) return "请填写号牌号码";
        if (empty(v.hpys)) return "请选择号牌颜色";
        if (empty(v.wfxw)) return "请选择违法行为";
        return null;
    }

    private static boolean reported(Db.Video v) {
        return !empty(v.jbsj) && !DRAFT.equals(v.zt);
    }

    static boolean inTab(Db.Video v, String sjlx) {
        switch (sjlx) {
            case "0":
                return empty(v.jbsj) && !DRAFT.equals(v.zt);
            case "4":
                return reported(v);
            case "1":
                return reported(v) && REVIEWING.contains(v.zt);
            case "2":
                return reported(v) && "已采纳".equals(v.zt);
            case "3":
                return reported(v) && "未采纳".equals(v.zt);
            default:
                return false;
        }
    }

    /** 该用户未举报的行车记录仪视频 */
    private Db.Video pending(Db.User user, String id) {
        for (Db.Video v : db.videos) {
            if (v.id.equals(id) && v.sjhm.equals(user.sjhm) && inTab(v, "0")) return v;
        }
        return null;
    }

    private static long time(String wfsj) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(wfsj.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
            f.setLenient(false);
            return f.parse(wfsj).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static boolean image(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            return ImageIO.read(new java.io.ByteArrayInputStream(data)) != null;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }

    /** "01" … 的代码转为下标，不合法时为 -1 */
    private static int code(String value, int size) {
        try {
            int n = Integer.parseInt(value);
            return n >= 1 && n <= size ? n - 1 : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String name(String[] names, String code) {
        int i = code(code, names.length);
        return i < 0 ? code : names[i];
    }

    private static List<String> csv(String s) {
        List<String> list = new ArrayList<>();
        for (String item : s.split(",")) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- seed.json 中的数据 ----

    /** 代码表一项 */
    public static class Code {
        public String dmz;
        public String dmms;
    }

    /** 地点服务的路口：x 经度，y 纬度 */
    public static class Road {
        public String name;
        public String xzqh;
        public String district;
        public double x;
        public double y;
    }

    /** 信号灯报修 */
    public static class Repair {
        public String id;
        public String sjhm;
        public String xhdlx;
        public String gzxx;
        public String xhdcx;
        public String gzdd;
        public String bxrxm;
        public String bxsj;
        public String roadlist;
        public int images;
    }

    /** 一类道路的路况图：路段为图上的线段，level 0 畅通、1 缓行、2 拥堵（高峰时段加一级） */
    public static class RoadMap {
        public String dlmc;
        public String info;
        public List<Segment> segments = new ArrayList<>();
    }

    public static class Segment {
        public int x1;
        public int y1;
        public int x2;
        public int y2;
        public int level;
    }

    /** 视频云的密钥 */
    public static class VodAccount {
        public String secretId;
        public String secretKey;
    }

    /**
     * 另外两个主机的处理：地点服务和视频云分块上传。
     */
    static class Hosts {
        private final Db db;
        private final Path videoDir;
        /** 分块上传中的文件：SecretId + fileSha → 已收到的数据 */
        private final Map<String, byte[]> partial = new HashMap<>();
        private final Map<String, Integer> received = new HashMap<>();

        Hosts(Db db, Path videoDir) {
            this.db = db;
            this.videoDir = videoDir;
        }

        /** GET GetLocation.ashx?x=经度&y=纬度：最近的路口，roadlist 为附近三个路口及距离（米） */
        void getLocation(HttpExchange ex, String rest) throws IOException {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject reply = new JsonObject();
            int status = 200;
            double x;
            double y;
            try {
                x = Double.parseDouble(q.getOrDefault("x", ""));
                y = Double.parseDouble(q.getOrDefault("y", ""));
            } catch (NumberFormatException e) {
                x = Double.NaN;
                y = Double.NaN;
            }
            List<Road> roads;
            synchronized (db) {
                roads = new ArrayList<>(db.roads);
            }
            if (Double.isNaN(x) || Double.isNaN(y) || roads.isEmpty()) {
                status = 400;
                reply.addProperty("error", "缺少经纬度 x、y");
            } else {
                final double fx = x;
                final double fy = y;
                roads.sort((a, b) -> Double.compare(meters(fx, fy, a.x, a.y), meters(fx, fy, b.x, b.y)));
                Road r = roads.get(0);
                reply.addProperty("GaoDeMiaoShu", r.district + r.name);
                reply.addProperty("XZQH", r.xzqh);
                reply.addProperty("GaoDeX", String.valueOf(r.x));
                reply.addProperty("GaoDeY", String.valueOf(r.y));
                JsonArray near = new JsonArray();
                for (Road n : roads.subList(0, Math.min(3, roads.size()))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("LKMC", n.district + n.name);
                    o.addProperty("JL", Math.round(meters(fx, fy, n.x, n.y)));
                    near.add(o);
                }
                reply.add("roadlist", near);
            }
            Server.log("GET " + ex.getRequestURI() + " -> " + reply);
            send(ex, status, reply);
        }

        /**
         * 视频云接口（POST 表单或 multipart）：公共参数 Action、SecretId、Timestamp、Nonce、Signature，
         * Signature = Base64(HmacSHA1(SecretKey, "POST" + 主机 + 路径 + "?" + 其余参数按名排序的 k=v&amp;…))。
         * MultipartUploadVodFile：fileSha、fileName、fileType、fileSize、offset 与 file 分块；
         * 返回 {code, message, flag(1 完成), offset(下次起点), fileId, url}。
         */
        void vod(HttpExchange ex, String rest) throws IOException {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            TreeMap<String, String> params = new TreeMap<>(query(ex.getRequestURI().getRawQuery()));
            byte[] file = null;
            if (type != null && type.contains("boundary=")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
                for (Map.Entry<String, byte[]> p : multipart(body, boundary).entrySet()) {
                    if ("file".equals(p.getKey())) file = p.getValue();
                    else params.put(p.getKey(), new String(p.getValue(), StandardCharsets.UTF_8));
                }
            } else {
                params.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
            }
            JsonObject reply;
            synchronized (db) {
                reply = vodCall(params, file);
            }
            Server.log("POST " + VOD_HOST + VOD_PATH + " " + params.get("Action") + " offset " + params.get("offset")
                    + (file == null ? "" : " (" + file.length + " bytes)") + " -> " + reply);
            send(ex, 200, reply);
        }

        private JsonObject vodCall(TreeMap<String, String> params, byte[] file) {
            String signature = params.remove("Signature");
            String secretKey = null;
            for (VodAccount a : db.vodAccounts) {
                if (a.secretId.equals(params.get("SecretId"))) secretKey = a.secretKey;
            }
            if (secretKey == null || signature == null || !signature.equals(sign(secretKey, params))) {
                return vodReply(4100, "鉴权失败");
            }
            if (!"MultipartUploadVodFile".equals(params.get("Action"))) {
                return vodReply(4000, "不支持的接口 " + params.get("Action"));
            }
            String sha = params.getOrDefault("fileSha", "");
            long size;
            long offset;
            try {
                size = Long.parseLong(params.getOrDefault("fileSize", ""));
                offset = Long.parseLong(params.getOrDefault("offset", ""));
            } catch (NumberFormatException e) {
                return vodReply(4000, "fileSize、offset 错误");
            }
            if (file == null || sha.isEmpty() || size <= 0 || size > Integer.MAX_VALUE) {
                return vodReply(4000, "缺少文件数据");
            }
            String key = params.get("SecretId") + "|" + sha;
            byte[] data = partial.get(key);
            if (data == null || data.length != size) {
                data = new byte[(int) size];
                partial.put(key, data);
                received.put(key, 0);
            }
            int next = received.get(key);
            if (offset == next && offset + file.length <= size) {
                System.arraycopy(file, 0, data, (int) offset, file.length);
                next += file.length;
                received.put(key, next);
            }
            JsonObject o = vodReply(0, "");
            if (next < size) {
                o.addProperty("flag", 0);
                o.addProperty("offset", String.valueOf(next));
                return o;
            }
            partial.remove(key);
            received.remove(key);
            if (!sha.equalsIgnoreCase(sha1(data))) {
                return vodReply(-3002, "文件校验失败，请重新上传");
            }
            String ext = params.getOrDefault("fileType", "").replaceAll("[^A-Za-z0-9]", "");
            String fileId = UUID.randomUUID().toString().replace("-", "");
            String name = ext.isEmpty() ? fileId : fileId + "." + ext;
            try {
                Files.write(videoDir.resolve(name), data);
            } catch (IOException e) {
                return vodReply(5000, "保存失败");
            }
            String url = Server.BASE_URL + "video/" + name;
            db.uploads.put(fileId, url);
            o.addProperty("flag", 1);
            o.addProperty("offset", String.valueOf(next));
            o.addProperty("fileId", fileId);
            o.addProperty("url", url);
            return o;
        }

        static String sign(String secretKey, TreeMap<String, String> params) {
            StringBuilder sb = new StringBuilder("POST" + VOD_HOST + VOD_PATH + "?");
            boolean first = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) sb.append('&');
                sb.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static JsonObject vodReply(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            return o;
        }

        private static String sha1(byte[] data) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
                return sb.toString();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static double meters(double lng1, double lat1, double lng2, double lat2) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(a));
        }

        private static Map<String, String> query(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return map;
        }

        /** multipart/form-data 的各段：字段名 → 内容 */
        private static Map<String, byte[]> multipart(byte[] body, String boundary) {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int pos = indexOf(data, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 > data.length || (data[start] == '-' && data[start + 1] == '-')) break;
                start += 2;
                int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(data, delimiter, start);
                if (headerEnd < 0 || next < 0 || headerEnd > next) break;
                String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = null;
                for (String item : headers.split("[;\r\n]")) {
                    String t = item.trim();
                    if (t.startsWith("name=")) name = t.substring(5).replace("\"", "");
                }
                if (name != null) parts.put(name, Arrays.copyOfRange(data, headerEnd + 4, next));
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
            byte[] data = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
