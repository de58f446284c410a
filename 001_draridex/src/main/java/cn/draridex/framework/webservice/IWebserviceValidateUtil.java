/*
 * Defines one check that accepts or rejects a request message map.
 */
package cn.draridex.framework.webservice;

import java.util.Map;

/**
 * webservice 校验类
 *
 */
public interface IWebserviceValidateUtil {

	boolean validate(Map reqMsgMap);
}
