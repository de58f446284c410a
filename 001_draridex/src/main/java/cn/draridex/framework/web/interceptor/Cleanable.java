/*
 * Contract for objects cleaned through cleanDo, which may throw any Exception.
 */
package cn.draridex.framework.web.interceptor;

/**
 * 只有可清理的对象才可以被清理
 */
public interface Cleanable {
    void cleanDo() throws Exception;
}
