/*
 * Checks and normalises text entered by users: upper-casing, digit and letter tests, Chinese
 * licence-plate format and resident ID numbers. The three plate methods each turn a different
 * input (colour code, colour name, plate type code) into a single new-energy flag and share
 * matchPlate with two precompiled patterns. IDCardValidate returns a message rather than a
 * boolean, with "" meaning valid. It checks, in order, length, digits, birth date, area code and,
 * for 18 digits, the check character.
 */
package com.fentalix.shtp.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串校验与转换
 */
public class StringUtil {

    /** 省份简称 */
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    /** 号牌序号可用字符：数字和除 I、O 外的字母 */
    private static final String PLATE_CHAR = "[A-HJ-NP-Z0-9]";
    /** 普通号牌：省份 + 发牌机关字母 + 5 位序号（末位可为挂、学、警、港、澳） */
    private static final Pattern PLATE_NORMAL = Pattern.compile(
            "^[" + PROVINCES + "][A-Z]" + PLATE_CHAR + "{4}(" + PLATE_CHAR + "|[挂学警港澳])$");
    /** 新能源号牌：小型车字母在序号首位，大型车字母在序号末位，共 6 位序号 */
    private static final Pattern PLATE_NEW_ENERGY = Pattern.compile(
            "^[" + PROVINCES + "][A-Z](([A-HJK]" + PLATE_CHAR + "[0-9]{4})|([0-9]{5}[A-HJK]))$");

    /** 身份证前两位行政区划代码 */
    private static final String[] AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};
    /** 18 位身份证前 17 位的加权因子 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和对 11 取模后对应的校验码 */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 小写字母转大写（车牌、证件号、发动机号等），为 null 时返回 ""
     */
    public static String exChange(String str) {
        if (str == null) {
            return "";
        }
        // Locale.ROOT keeps the mapping independent of the device language; under a Turkish
        // locale, for example, "i" would become a dotted capital İ.
        return str.toUpperCase(Locale.ROOT);
    }

    /**
     * 是否全部由数字组成（手机号、纯数字密码的判断）
     */
    public static boolean isInteger(String str) {
        // Null and empty give false before the regex runs; "0123" is true, while "-1" and "1.5"
        // are false.
        return !TextUtils.isEmpty(str) && str.matches("^[0-9]+$");
    }

    /**
     * 是否全部由英文字母组成（纯字母密码的判断）
     */
    public static boolean isLetter(String str) {
        return !TextUtils.isEmpty(str) && str.matches("^[A-Za-z]+$");
    }

    /**
     * 决定书编号等是否为纯数字
     */
    public static boolean isNumber(String str) {
        return !TextUtils.isEmpty(str) && str.matches("^[0-9]+$");
    }

    /**
     * 是否是网址（WebView 页面没有标题时标题即为网址）
     */
    public static boolean isUrl(String str) {
        // Trimming first means leading or trailing spaces don't fail the match.
        return !TextUtils.isEmpty(str) && Patterns.WEB_URL.matcher(str.trim()).matches();
    }

    /**
     * 号牌号码与视频举报的号牌颜色代码是否匹配（代码同 VehicleManager.getHpysImg）：
     * 0 蓝色、1 黄色为普通号牌，14 绿色、13 黄绿为新能源号牌，其他颜色两种格式都可以
     */
    public static boolean isNumberPlate(String hphm, String hpys) {
        // A normal plate has 7 characters: a province, a letter A–Z, four serial characters, then
        // a serial character or one of 挂学警港澳.
        if ("0".equals(hpys) || "1".equals(hpys)) {
            return matchPlate(hphm, false);
        }
        // A new-energy plate has 8 characters: a province and a letter, then either A–H, J or K,
        // one serial character and four digits, or five digits followed by A–H, J or K.
        if ("13".equals(hpys) || "14".equals(hpys)) {
            return matchPlate(hphm, true);
        }
        // Any other code, including null, accepts either format.
        return matchPlate(hphm, false) || matchPlate(hphm, true);
    }

    /**
     * 号牌号码与号牌颜色名称（蓝色、黄色、绿色、黄绿）是否匹配：绿色、黄绿为新能源号牌
     */
    public static boolean isNumberPlate2(String hphm, String colorName) {
        // Only the presence of 绿 decides; a null or any other colour name falls back to the normal
        // pattern.
        boolean newEnergy = colorName != null && colorName.contains("绿");
        return matchPlate(hphm, newEnergy);
    }

    /**
     * 号牌号码与号牌种类代码是否匹配：51 大型新能源、52 小型新能源，其余为普通号牌
     */
    public static boolean isNumberPlate3(String hphm, String hpzl) {
        boolean newEnergy = "51".equals(hpzl) || "52".equals(hpzl);
        return matchPlate(hphm, newEnergy);
    }

    /**
     * Matching is case-sensitive, so a lower-case letter fails; exChange upper-cases input
     * beforehand.
     */
    private static boolean matchPlate(String hphm, boolean newEnergy) {
        if (TextUtils.isEmpty(hphm)) {
            return false;
        }
        Pattern pattern = newEnergy ? PLATE_NEW_ENERGY : PLATE_NORMAL;
        return pattern.matcher(hphm).matches();
    }

    /**
     * 证件号脱敏：末尾 num 位替换为 "*"，长度不足时全部替换
     */
    public static String cardLastNumTM(String card, int num) {
        if (TextUtils.isEmpty(card)) {
            return "";
        }
        // With card "ABCDEF" and num 4, keep is 2, giving "AB****"; with num 10, keep is 0, giving
        // "******". num must be zero or more, and 0 returns the card unchanged.
        int keep = Math.max(card.length() - num, 0);
        StringBuilder sb = new StringBuilder(card.substring(0, keep));
        for (int i = keep; i < card.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * 校验居民身份证号码（15 位或 18 位）
     * @return 校验通过返回 ""，否则返回错误提示
     * @throws ParseException 出生日期不是有效日期（如 2 月 30 日）时抛出
     */
    public static String IDCardValidate(String idStr) throws ParseException {
        if (TextUtils.isEmpty(idStr)) {
            return "身份证号码不能为空";
        }
        // Upper-casing lets a lower-case final x match the 'X' check code.
        String id = idStr.toUpperCase(Locale.ROOT);
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        // 15 位号码补成 18 位的前 17 位：年份前加 "19"
        String ai = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6, 15);
        // For 18 characters only the first 17 are tested here; the 18th is checked against the
        // weighted sum further down.
        if (!ai.matches("^[0-9]+$")) {
            return "身份证号码15位号码都应为数字，18位号码除最后一位外都应为数字";
        }

        // 出生日期
        String birthday = ai.substring(6, 14);
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        if (month < 1 || month > 12) {
            return "身份证月份无效";
        }
        if (day < 1 || day > 31) {
            return "身份证日期无效";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects dates such as 0230 with a ParseException instead of rolling
        // them into March; that exception leaves the method rather than becoming a message.
        format.setLenient(false);
        Date birthDate = format.parse(birthday);
        Calendar now = Calendar.getInstance();
        // Rejects birth dates in the future, and birth years more than 150 calendar years back,
        // compared by year alone.
        if (birthDate.after(now.getTime()) || now.get(Calendar.YEAR) - year > 150) {
            return "身份证生日不在有效范围";
        }

        // 地区码
        String area = ai.substring(0, 2);
        boolean areaValid = false;
        for (String code : AREA_CODES) {
            if (code.equals(area)) {
                areaValid = true;
                break;
            }
        }
        if (!areaValid) {
            return "身份证地区编码错误";
        }

        // 18 位号码的校验码
        if (id.length() == 18) {
            // For seventeen 1s, the sum equals the sum of the weights, 100; 100 % 11 = 1, so the
            // check character must be '0'.
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (ai.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            // sum % 11 runs from 0 to 10 and indexes the eleven check codes; a remainder of 2
            // needs 'X'.
            if (id.charAt(17) != ID_CHECK_CODES[sum % 11]) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
