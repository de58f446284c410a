/*
 * Caches rows of table fw_login_other_system, each as an entry with ID, URL, TITLE and IMGNAME
 * keyed by ID. It also writes each row's image blob to a file under the web app's
 * uploadImags/fw_login_othersys folder. refreshAll puts in a new empty map and then calls
 * refreshPic, which reads the rows over a plain JDBC connection taken from the jdbcTemplate bean's
 * data source. A file that already exists is not written again. Entries enter the map only when
 * ConfUtil.isCacheSwitch allows it for this cache's name, and getItem and getAllItem read only
 * what refreshAll or setItem stored.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 系统登录其他系统入口图片列表
 *
 */
public final class LoginOtherSysCache implements ICache<CacheItem<Map<String,String>>> {
	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = -3962332542409417110L;
	private static final Logger LOGGER = Logger.getLogger(LoginOtherSysCache.class);
	/**
	 * This is constructed at class initialisation, which creates the static map before getInstance
	 * can return.
	 */
	private static ICache<CacheItem<Map<String, String>>> oCache = new LoginOtherSysCache();
	private static Map<String, CacheItem<Map<String, String>>> cache;

	private LoginOtherSysCache() {
		cache = new HashMap<String, CacheItem<Map<String, String>>>();
	}

	/**
	 * 单例
	 * 
	 * @return 当前缓存对象
	 */
	public synchronized static ICache<CacheItem<Map<String, String>>> getInstance() {
		return oCache;
	}

	@Override
	public String getCacheName() {
		// This empty name is the value every ConfUtil.isCacheSwitch check in this class receives.
		return "";
	}

	/**
	 * 默认通过ID获取缓存
	 */
	@Override
	public CacheItem<Map<String, String>> getItem(IDAO dao, String key) {
		CacheItem<Map<String, String>> item = cache.get(key);
		// refreshByKey loads nothing, so a key that refreshAll or setItem never stored still gives
		// null from the second lookup.
		if (item == null) {
			this.refreshByKey(dao, key);
		}
		return cache.get(key);
	}

	@Override
	public void refreshAll(IDAO dao) throws Exception {
		try {
			// A new map is created instead of clearing the old one, so a view taken earlier from
			// getAllItem keeps showing the old entries.
			cache = new HashMap<String, CacheItem<Map<String, String>>>();
			// Column order matters: refreshPic reads the blob from column 1, then ID, URL, TITLE
			// and the file name from columns 2 to 5.
			String qryall = " select img,id,url,title,imgname  from fw_login_other_system";
			this.refreshPic(qryall);
		} catch (Exception e) {
			StringBuffer msg = new StringBuffer("刷新全部").append(this.getCacheName()).append(e.getMessage());
			LOGGER.error(msg.toString(), e);
			throw new Exception(msg.toString(), e);
		}
	}

	@Override
	public CacheItem<Map<String, String>> refreshByKey(IDAO dao, String key) {
		return null;
	}

	@Override
	public void setItem(String key, CacheItem<Map<String, String>> value) {
		if ("".equals(Util.nvl(key))) {
			LOGGER.error("key 值为空");
			return;
		}
		if (ConfUtil.isCacheSwitch(getCacheName()))
			cache.put(key, value);
	}

	@Override
	public Map<String, CacheItem<Map<String, String>>> getAllItem(IDAO dao) throws Exception {
		// With the switch off this returns null; it does not read the database.
		if (ConfUtil.isCacheSwitch(getCacheName()))
			return Collections.unmodifiableMap(cache);
		else
			return null;
	}


	
	/**
	 * Runs the given SQL and stores one entry per row. Each non-null blob is written to a file
	 * named by the file-name column.
	 */
	public void refreshPic(String sql) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        InputStream fis = null;
        DataOutputStream dos = null;
        File savefile = null;
        String filename="";
        String fid="";
        String url="";
        String title="";
        // The folder is resolved from the servlet context's real path, so this needs a current
        // Spring web application context.
        String path = org.springframework.web.context.ContextLoader.getCurrentWebApplicationContext().getServletContext().getRealPath("/") + "/WEB-INF/classes/";
        // This maps the web app's WEB-INF/classes to a folder beside WEB-INF. For example,
        // ".../app/WEB-INF/classes/" becomes ".../app//uploadImags/fw_login_othersys/".
        path = path.replaceAll("WEB-INF/classes", "/uploadImags/fw_login_othersys");
        try {
        	JdbcTemplate jdbcTemplate = Util.getBean("jdbcTemplate");
        	conn = jdbcTemplate.getDataSource().getConnection();
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            while (rs.next()){
            	// A fresh map per row, so each CacheItem holds its own entry.
            	HashMap<String,String> map = new HashMap<String, String>();
            	Blob blob=rs.getBlob(1);
            	fid=rs.getString(2);
            	url=rs.getString(3);
            	title=rs.getString(4);
            	filename=rs.getString(5);
            	map.put("ID", fid);
            	map.put("URL", url);
            	map.put("TITLE", title);
            	map.put("IMGNAME", filename);
            	// Rows without a blob are still cached; only the file writing is skipped.
            	if (blob!=null) {
            		savefile = new File(new File(path), filename);
            		// An existing file with this name is kept as it is, even if the blob has
            		// changed.
            		if (!savefile.exists()) {
            			System.out.println("path:::"+savefile.getAbsolutePath());
            			savefile.getParentFile().mkdirs();
            			savefile.createNewFile();
            			dos = new DataOutputStream(new FileOutputStream(savefile));
            			fis = blob.getBinaryStream(); 
            			// The blob is copied in reads of at most 100 bytes. For example, a
            			// 250-byte image takes reads of 100, 100 and 50 bytes before read returns
            			// -1.
            			byte[] outByte = new byte[100];
            			int len;
            			while ((len = fis.read(outByte))!= -1){
            				dos.write(outByte, 0, len);
            			}
            			fis.close();
            			dos.flush();
            			dos.close();
            			// Setting dos to null marks the file as complete, so the catch block
            			// leaves it in place.
            			dos = null;
            		}
            	}
            	
            	CacheItem<Map<String, String>> code = new CacheItem<Map<String, String>>();
    			code.setItem(map);
    			code.setCode(fid);
    			// Entries are keyed by the ID column, so a later row with the same ID replaces an
    			// earlier one.
    			if (ConfUtil.isCacheSwitch(getCacheName()))
    				cache.put(fid, code);
            }
        } catch (Exception e) {
        	// Any failure ends the loop early. Rows already put stay in the new map. A picture not
        	// written to its end is removed, so that the next refresh writes it again.
        	if (dos != null) {
        		IOUtils.closeQuietly(dos);
        		savefile.delete();
        	}
        	throw new AppException("生成日志记录出错，详细:" + e.getLocalizedMessage(), e);
        } finally {
			// fis is closed here as well, which covers a read that failed before the explicit
			// close.
			IOUtils.closeQuietly(fis);
			// Under JDBC rules, closing the statement also closes its ResultSet.
			if (pstmt!=null)
				try {
					pstmt.close();
				} catch (SQLException e) {
					LOGGER.warn(e.getLocalizedMessage(), e);
				}
			if (conn!=null)
				try {
					conn.close();
				} catch (SQLException e) {
					LOGGER.warn(e.getLocalizedMessage(), e);
				}
		}
    }
	
}
