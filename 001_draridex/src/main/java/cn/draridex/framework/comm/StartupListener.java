/*
 * Loads the framework caches once, when the servlet context starts, using the commDAO bean from
 * Util.getBean, so the Spring context must already exist. The loads run in a fixed order that
 * starts with system parameters and ends with the login caches. Any exception aborts startup as an
 * IllegalStateException that keeps the original cause. When SOCKET_ENABLE is "true", a daemon
 * thread runs SocketServer on SOCKET_PORT, which defaults to 9000.
 */
package cn.draridex.framework.comm;

import cn.draridex.framework.comm.cache.ActionsCache;
import cn.draridex.framework.comm.cache.CacheManager;
import cn.draridex.framework.comm.cache.DblSubmitUrlCache;
import cn.draridex.framework.comm.cache.JdbcSqlCacheManager;
import cn.draridex.framework.comm.cache.LoginOtherSysCache;
import cn.draridex.framework.comm.cache.LoginPictureCache;
import cn.draridex.framework.comm.cache.PublicRightCache;
import cn.draridex.framework.comm.cache.SysConfCache;
import cn.draridex.framework.comm.cache.VOCache;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.socket.SocketServer;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动加载：Spring上下文就绪后（须注册在ContextLoaderListener之后）加载系统参数、字典、SQL缓存、业务及VO缓存，
 * 权限资源、公共权限、防重复提交的URL，登录页图片及其他系统入口（图片写到web应用下）；
 * SOCKET_ENABLE为true时在端口SOCKET_PORT启动socket服务
 */
public class StartupListener implements ServletContextListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(StartupListener.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			IDAO dao = Util.getBean("commDAO");
			// Replaces the parameter map with the AA01 rows before anything else is loaded.
			SysConfCache.getInstance().refreshAll(dao);
			// getDict is called only for its side effect: on first use it reads AA10.
			CacheManager.getDict();
			JdbcSqlCacheManager.initialize();
			ActionsCache.getInstance().getAllItem(dao);
			VOCache.getInstance().getAllItem(dao);
			ConfUtil.getRight();
			PublicRightCache.getInstance().refreshAll(dao);
			DblSubmitUrlCache.init();
			LoginPictureCache.getInstance().refreshAll(dao);
			LoginOtherSysCache.getInstance().refreshAll(dao);
			LOGGER.info("系统参数、字典、SQL、业务、VO、权限、防重复提交URL及登录图片缓存加载完成");
			// Exact match, so "TRUE" or "yes" leaves the socket service off.
			if ("true".equals(ConfUtil.getSysParam("SOCKET_ENABLE", "false"))) {
				// The long setting is cast to int for the port number.
				Thread socketServer = new Thread(new SocketServer((int) ConfUtil.getSysParam2Number("SOCKET_PORT", 9000L)), "SocketServer");
				// Daemon, so this thread does not keep the JVM alive when the application stops.
				socketServer.setDaemon(true);
				socketServer.start();
				LOGGER.info("socket服务已启动");
			}
		} catch (Exception e) {
			// Rethrown unchecked, because contextInitialized cannot declare checked exceptions.
			throw new IllegalStateException("启动加载出错:" + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
