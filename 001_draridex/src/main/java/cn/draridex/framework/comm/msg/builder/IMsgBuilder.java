/*
 * Contract for turning a raw message string into an IMsgModel.
 */
package cn.draridex.framework.comm.msg.builder;

import cn.draridex.framework.comm.msg.model.IMsgModel;

/**
 * 消息处理基类
 * 
 *
 */
public interface IMsgBuilder {
    public IMsgModel build(String msgString) throws Exception;
}
