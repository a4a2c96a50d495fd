package com.widget.noname.qingyao.net.util;

/**
 * 服务器工具类
 *
 */
public class ServerUtil {

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 检查name规则 不能null 不能空 长度不能超过12个字符
     *
     * @param nikeName 角色昵称
     * @return 合法的昵称，为空时返回默认名字
     */
    public static String checkNikeName(String nikeName) {
        //不能空
        if (nikeName == null || "".equals(nikeName)) {
            // Null and empty names both get this default instead of being rejected.
            return "无名玩家";
        }
        //长度不能超过12个字符
        if (nikeName.length() > 12) {
            // length() counts UTF-16 chars, so the cut keeps the first 12 chars.
            return nikeName.substring(0, 12);
        }
        return nikeName;
    }
}
