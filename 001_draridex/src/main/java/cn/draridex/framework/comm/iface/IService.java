package cn.draridex.framework.comm.iface;

/**
 * 服务标记接口
 */
public interface IService {
}
