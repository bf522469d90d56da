/*
 * Converts SMS text between Java strings and strings of four-digit hex UTF-16 units, and sizes
 * messages for sending. encode writes each char as four hex digits, and decode reads hex groups
 * back into chars. getEncodeType picks GSM7 or UNICODE by checking each char against GSM7_TABLE
 * and counts chars from GSM7_TABLE_EXT. getSmsCount and getSmsPuts use that result to work out the
 * number of parts and the characters left.
 */
package com.talletia.android.wifimonitor.utils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * [功能说明] :代码转化工具暂时只有 UTF-8转UCS-2
 */
public class CodeUtils {
    // 短信编码
    public static final int ENCODE_GSM7_DEFAULT = 0;
    /**
     * The type constants double as indexes into ENCODE_TYPE_NAME, so getStrType relies on GSM7
     * being 0 and UNICODE being 1.
     */
    public static final int ENCODE_UNICODE = 1;
    private static final String[] ENCODE_TYPE_NAME = { "GSM7_default", "UNICODE" };
    public static final List<Integer> GSM7_TABLE = Arrays.asList(
     10, 12, 13, 32, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53,
            54, 55, 56, 57, 58, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
            70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
            87, 88, 89, 90, 91, 92, 93, 94, 95, 97, 98, 99, 100, 101, 102, 103,
            104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
            117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 160, 161, 163,
            164, 165, 167, 191, 196, 197, 198, 199, 201, 209, 214, 216, 220,
            223, 224, 228, 229, 230, 232, 233, 236, 241, 242, 246, 248, 249,
            252, 915, 916, 920, 923, 926, 928, 931, 934, 936, 937, 8364);
    /**
     * Every value here also appears in GSM7_TABLE. So an extension char keeps the message GSM7 and
     * only raises the extension count.
     */
    public static final List<Integer> GSM7_TABLE_EXT = Arrays.asList(123, 125, 91, 93, 126, 92, 94, 8364, 124);
    // 需要忽略的特殊字符
    public static final List<Integer> SPECIAL_CHARS_IGNORE = Arrays.asList(9, 0);

    // 1.UTF-8 转 UCS-2
    public static String encode(String str) {
        // Output is four uppercase hex digits per UTF-16 unit, e.g. "A" gives "0041"; null or
        // empty gives "". A valid surrogate pair gives its two units, e.g. U+1F600 gives
        // "D83DDE00".
        int pendingHigh = 0;
        StringBuffer sb = new StringBuffer();
        if (str != null && !str.isEmpty()) {
            for (int i = 0; i < str.length(); i++) {
                int ch = str.charAt(i);
                if (pendingHigh != 0) {
                    // Surrogate藴涵在两个U+D800..U+DFFF的码位
                    if ((ch >= 0xdc00) && (ch <= 0xdfff)) {
                        // 使用UTF-16
                        String unicode = String.format("%1$04X%2$04X", pendingHigh, ch);
                        sb.append(unicode);
                        pendingHigh = 0;
                        continue;
                    }
                    // A high surrogate not followed by a low one is dropped, and only the current
                    // char is written. A high surrogate that ends the string is dropped too.
                    pendingHigh = 0;
                }
                // A high surrogate is held back rather than written, so the next char can decide
                // whether a pair is emitted.
                if (ch >= 0xd800 && ch <= 0xdbff) {
                    pendingHigh = ch;
                } else {
                    String unicode = String.format("%1$04X", ch);
                    sb.append(unicode);
                }
            }
        } else {
            return sb.toString();
        }
        return sb.toString();
    }

    // 2. UCS-2转UTF-8用于页面显示
    public static String decode(String str) {
        StringBuffer ucs2_buffer = new StringBuffer();
        if (str == null || str.length() == 0) {
            return "";
        }

        // Each run of one to four hex digits becomes one char, and longer runs split into groups
        // of four. For example, "00410042" gives "AB". Non-hex characters only separate groups.
        Pattern p = Pattern.compile("([A-Fa-f0-9]{1,4})");
        Matcher m = p.matcher(str);
        char utf8_code = 0;

        while (m.find()) {
            utf8_code = (char) Integer.valueOf(m.group(0), 16).intValue();
            // Codes 0 and 9 (tab) are skipped, so they never appear in decoded text.
            if (!SPECIAL_CHARS_IGNORE.contains((int) utf8_code)) {
                ucs2_buffer.append(utf8_code);
            }
        }
        return ucs2_buffer.toString();
    }

    /**
     * The scan stops at the first char outside GSM7_TABLE; that switches to UNICODE and zeroes the
     * extension count. Extension chars are counted before that check runs. Null input gives GSM7
     * with a count of 0.
     */
    public static EncodeInfo getEncodeType(String data) {
        int type = ENCODE_GSM7_DEFAULT;
        int spec_count = 0;
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                int code = data.charAt(i);
                if (GSM7_TABLE_EXT.contains(code)) {
                    spec_count++;
                }
                if (!GSM7_TABLE.contains(code)) {
                    type = ENCODE_UNICODE;
                    spec_count = 0;
                    break;
                }
            }
            return new EncodeInfo(type, spec_count);
        } else {
            return new EncodeInfo(type, spec_count);
        }
    }

    /*
     * 编码信息描述辅助类
     */
    public static class EncodeInfo {
        private int type;
        private int extendLen; // 0表示Normal,>0 数表示该加密GSM7包含几个扩展字符

        public EncodeInfo(int type, int extendLen) {
            this.type = type;
            this.extendLen = extendLen;
        }

        public int getType() {
            return type;
        }

        public String getStrType() {
            return ENCODE_TYPE_NAME[type];
        }

        public int getExtendLen() {
            return extendLen;
        }

    }

    // 获取一个消息最大包含几条短信
    public static int getSmsCount(String msg) {
        // One part holds 70 UNICODE chars, or 160 GSM7 chars minus one per extension char. Past
        // that, each part holds 67 or 153 and the count is ceil((extensions + length) / step). For
        // example, 71 UNICODE chars give ceil(71 / 67) = 2. msg must be non-null, since
        // msg.length() runs after getEncodeType.
        int count = 1;
        boolean multiPart = false;
        EncodeInfo info = getEncodeType(msg);
        int mSplitBodySize = 0;
        int mStepOfSplit = 0;
        int len = msg.length();

        switch (info.getType()) {
        case ENCODE_UNICODE:
            mStepOfSplit = 67;
            mSplitBodySize = 70;
            if (len > mSplitBodySize) {
                multiPart = true;
            }
            break;
        case ENCODE_GSM7_DEFAULT:
        default:
            mStepOfSplit = 153;
            mSplitBodySize = 160;
            if (len > (mSplitBodySize - info.getExtendLen())) {
                multiPart = true;
            }
            break;
        }
        if (multiPart) {
            count = (int) Math.ceil((info.getExtendLen() + len) / Float.valueOf(mStepOfSplit).floatValue());
        }
        return count;
    }

    // 获取该消息最大剩余字符数
    public static int getSmsPuts(String msg) {
        // A single-part message leaves firstMax - len. For example, 10 plain GSM7 chars leave 150.
        EncodeInfo info = getEncodeType(msg);
        int len = msg.length();
        int count = getSmsCount(msg);
        int max = 0;
        int firstMax = 0;
        switch (info.getType()) {
        case ENCODE_UNICODE:
            max = 67;
            firstMax = 70;
            break;
        case ENCODE_GSM7_DEFAULT:
        default:
            max = 153;
            firstMax = 160;
            break;
        }
        // Every part of a multi-part SMS holds max. For example, 200 plain GSM7 chars give 2 parts
        // and 2 * 153 - 200 = 106.
        return (count > 1) ? (count * max - len) : (firstMax - len);
    }

}
