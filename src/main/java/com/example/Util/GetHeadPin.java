/*
 * Converts Chinese text to pinyin with pinyin4j. getPinYin writes the full toneless lowercase
 * reading of each Chinese character. getPinYinHeadChar keeps only the first letter of each
 * character's reading and of each run of letters or digits. Characters are treated as Chinese only
 * if they fall between U+4E00 and U+9FA5; all others are kept mostly as they are.
 */
package com.example.Util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j）
 */
public class GetHeadPin {

    public GetHeadPin() {
    }

    /**
     * 全拼，小写；不是汉字的字符原样保留（字母转小写），如 "A区停车场" -> "aqutingchechang"
     */
    public static String getPinYin(String src) {
        // Null gives an empty string, not an exception.
        if (src == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the letter ü as "v", so the result stays plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String pinyin = null;
            if (isChinese(c)) {
                try {
                    String[] array = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (array != null && array.length > 0) {
                        // A character with several readings always uses the first one pinyin4j
                        // returns.
                        pinyin = array[0];
                    }
                } catch (Exception e) {
                    // A rejected format combination falls back to the character itself,
                    // lowercased.
                    pinyin = null;
                }
            }
            sb.append(pinyin != null ? pinyin : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    /**
     * 首字母，大写：每个汉字取拼音首字母，一串连续的字母、数字（如已转好的拼音）只取第一个，
     * 其它字符原样保留。如 "北京站" -> "BJZ"，"beijingzhan" -> "B"，"lvdi1haoku" -> "L"
     */
    public static String getPinYinHeadChar(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // True while inside a run of letters or digits, so only the run's first character is kept.
        boolean inWord = false;
        for (char c : src.toCharArray()) {
            if (isChinese(c)) {
                // Uses the default format, whose readings carry a tone digit; only the first
                // letter is taken, so the digit does not matter.
                String[] array = PinyinHelper.toHanyuPinyinStringArray(c);
                sb.append(array != null && array.length > 0 ? array[0].charAt(0) : c);
                inWord = false;
            } else if (isLetterOrDigit(c)) {
                if (!inWord) {
                    sb.append(c);
                }
                inWord = true;
            } else {
                // Any other character ends a run; for example, "a1-b" gives "a", "-" and "b", and
                // the result is "A-B".
                sb.append(c);
                inWord = false;
            }
        }
        return sb.toString().toUpperCase();
    }

    private static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    private static boolean isLetterOrDigit(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
