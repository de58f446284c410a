/*
 * Defines a single hook that turns one message model into another.
 */
package cn.draridex.framework.webservice;

import cn.draridex.framework.comm.msg.model.IMsgModel;

/**
 * 提供webservice业务操作拦截的处理器
 *
 */
public interface IWebserviceProcessor {

	IMsgModel process(IMsgModel request);
}
