package cn.draridex.framework.comm.socket;

import cn.draridex.framework.comm.exception.AppException;

/**
 * socket服务处理接口
 * 
 *
 */
public interface ISocketProcessor {
    /**
     * socket请求处理,同步方法
     * @param req
     * @return
     */
    public String response(String req) throws AppException ;
}
