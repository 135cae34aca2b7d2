/*
 * String helpers: resource lookup through the application instance, reading a version number from
 * a firmware file name, renumbering a line's leading serial number, and dropping an all-zero
 * decimal part. Parse or match failures give 0 or an empty string.
 */
package com.mimelor.hudnav.utils;

import com.mimelor.hudnav.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符处理工具类
 */

public class MyStringUtils {


    public static String getStringById(int id) {
        return MyApplication.getInstance().getResources().getString(id);

    }


    /**
     * @param fileName 形如 xxx_V11.26.Rom 或 xxx V11.26.Rom
     * @return int  主版本号*10 + 次版本号，如 11.26---->136；解析失败返回0
     */
    public static int getIntVerFromFileName(String fileName) {
        try {
            fileName = fileName.toUpperCase();
            int markerIndex = fileName.indexOf("_V");

            if (markerIndex < 0) {
                markerIndex = fileName.indexOf(" V");
            }

            // Cuts off the marker and the last four characters; if neither marker is found,
            // markerIndex is -1 and the cut starts at index 1.
            fileName = fileName.substring(markerIndex + 2, fileName.length() - 4);

            // Limit 2 leaves any further dots in the minor part, where Integer.valueOf fails and
            // the catch returns 0.
            String[] split = fileName.split("\\.", 2);
            int firstVer = Integer.valueOf(split[0])* 10;
            int secondVer = Integer.valueOf(split[1]);

            return firstVer + secondVer;
        } catch (Exception e) {
            return 0;
        }
    }


    //修改行首的序号，正则为" *\d+[\. :]"，不匹配时返回空串
    //构成部分---> n个空格(n>=0) 若干数字 后接 . 空格 或 :
    public static String replaceSerialNumber(String line, int a) {
        Pattern compile = Pattern.compile(" *\\d+[\\. :]");
        Matcher m = compile.matcher(line);
        // The matched text must first appear at position 0; for example, "  3: text" with a=5
        // becomes "5. text".
        if (m.find() && line.indexOf(m.group()) == 0) {


            line = m.replaceFirst(String.format("%d.", a));


        } else {
            return "";
        }
        return line;
    }


    //移除小数点之后的为0的部分
    public static String trimDecimalZero(String line) {
        // Captures the digits before one separator followed by two or more zeros with no digit
        // after them; "8,00" becomes "8", while "1.005" and "1.0" stay as they are.
        Pattern compile = Pattern.compile("(\\d+)[^\\d]00+(?!\\d)");
        Matcher m = compile.matcher(line);
        if (m.find()) {
            line = m.replaceFirst("$1");

        }
        return line;
    }


    //main函数
    public static void main(String[] ars) {
        System.out.println(MyStringUtils.trimDecimalZero("8,00"));
        System.out.println(MyStringUtils.trimDecimalZero("1241231.00"));

    }




}
