package cn.draridex.framework.util;

/**
 * 报表工具类（TxtUtil以其类路径定位应用目录、以其名记日志）
 */
public class RepUtil {
}
