/*
 * Starts one embedded Apache FtpServer per JVM on demand and lets tests set system parameters.
 * start does nothing once the server exists; the first call creates a temporary home deleted at
 * JVM exit, binds control and passive data connections to loopback, registers two users sharing
 * that home and publishes the bound port in port. params rewrites AA01 rows and reloads
 * SysConfCache so the new values apply without a restart.
 */
package cn.draridex.test;

import cn.draridex.framework.comm.cache.SysConfCache;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * An Apache FtpServer on a free loopback port (one per test JVM) with the user ftpuser/ftppwd
 * (read and write) and the read-only user reader/reader, both at home in {@link #home}; and the
 * AA01 parameters an administrator would set.
 */
public class Ftp {

	/**
	 * Null until start has run.
	 */
	public static File home;

	public static int port;

	private static FtpServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		// Lowers the server's logging to warnings.
		org.apache.log4j.Logger.getLogger("org.apache.ftpserver").setLevel(org.apache.log4j.Level.WARN);
		home = Files.createTempDirectory("ftphome").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				FileUtils.deleteQuietly(home);
			}
		});
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real number is read after the server
		// starts.
		listener.setPort(0);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections bind to loopback too, matching the control listener.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		factory.getUserManager().save(user("ftpuser", "ftppwd", true));
		factory.getUserManager().save(user("reader", "reader", false));
		server = factory.createServer();
		server.start();
		// Read from the started listener, because the chosen port exists only once it is bound.
		port = factory.getListener("default").getPort();
	}

	private static BaseUser user(String name, String password, boolean write) {
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(home.getAbsolutePath());
		// Only the writer gets WritePermission; the empty authority list leaves reader without
		// write access.
		user.setAuthorities(write ? Arrays.<Authority> asList(new WritePermission()) : Arrays.<Authority> asList());
		return user;
	}

	/** Sets the AA01 parameters given as name, value, ... and reloads them. */
	public static void params(String... nameValues) throws Exception {
		WebApp.port();
		JdbcTemplate db = Util.getBean("jdbcTemplate");
		for (int i = 0; i < nameValues.length; i += 2) {
			// Deleting first means each parameter ends up present once, whether or not it existed
			// before.
			db.update("delete from AA01 where AAA001 = ?", nameValues[i]);
			db.update("insert into AA01 (AAA001, AAA005) values (?, ?)", nameValues[i], nameValues[i + 1]);
		}
		SysConfCache.getInstance().refreshAll((IDAO) Util.getBean("commDAO"));
	}
}
