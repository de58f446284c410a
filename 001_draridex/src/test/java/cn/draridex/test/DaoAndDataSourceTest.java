/*
 * Runs the three IDAO implementations through one shared script and then checks data-source
 * routing. runJobs inserts, counts, pages, updates and deletes on DAO_T inside an ID window given
 * by its caller, so the DAO tests can share the table in any order. Each DAO test then adds what
 * sets its DAO apart: FastDAO running dynamic statements, JdbcDAO refusing them directly and
 * through a CommHandler proxy, and FaceDAO following the DAO named in the AA01 row COMMDAO. The
 * last test checks that the thread's customer type picks the data source, set by Ds1Service or by
 * DataSourceCallBack, and that the previous type is back afterwards.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.demo.service.Ds1Service;
import cn.draridex.demo.vo.PersonVO;
import cn.draridex.framework.comm.CommHandler;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.transcation.AppContextHolder;
import cn.draridex.framework.comm.transcation.DataSourceCallBack;
import cn.draridex.framework.dao.FaceDAO;
import cn.draridex.framework.dao.FastDAO;
import cn.draridex.framework.dao.JdbcDAO;
import cn.draridex.framework.dao.Page;
import cn.draridex.framework.dao.mapper.SQLModel;
import cn.draridex.framework.util.Util;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * FastDAO, JdbcDAO and FaceDAO on the mapper statements TEST_DAO.* over DAO_T(ID, NAME), each DAO
 * in its own ID range; then the routing data source with @DataSource and DataSourceCallBack.
 */
public class DaoAndDataSourceTest {

	private static JdbcTemplate db;

	@BeforeClass
	public static void createTables() {
		WebApp.port();
		db = Util.getBean("jdbcTemplate");
		// DS_T is made in both the default source and ds1 with different NAME values, so a single
		// read tells which source answered.
		db.execute("create table DAO_T (ID NUMBER(10) primary key, NAME VARCHAR2(20))");
		db.execute("create table DS_T (ID VARCHAR2(5), NAME VARCHAR2(20))");
		db.update("insert into DS_T values ('1', 'in ds')");
		JdbcTemplate ds1 = new JdbcTemplate((DataSource) Util.getBean("ds1"));
		ds1.execute("create table DS_T (ID VARCHAR2(5), NAME VARCHAR2(20))");
		ds1.update("insert into DS_T values ('1', 'in ds1')");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			// Keys and values alternate; an odd number of arguments throws
			// ArrayIndexOutOfBoundsException on the last key.
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The jobs every IDAO does, on IDs base+1..base+3. */
	private static void runJobs(IDAO dao, int base) {
		// Inclusive window base+1..base+3 used by the count and query statements.
		Map<String, Object> range = map("FROMID", base + 1, "TOID", base + 3);
		assertEquals(1, dao.insert("TEST_DAO.DAO_T_I", map("ID", base + 1, "NAME", "a")));
		assertEquals(2, dao.batchInsert("TEST_DAO.DAO_T_I", Arrays.asList(map("ID", base + 2, "NAME", "b"), map("ID", base + 3, "NAME", "c"))));
		assertEquals(Long.valueOf(3), dao.count("TEST_DAO.DAO_T_CNT", range));
		List<Map<String, Object>> rows = dao.select("TEST_DAO.DAO_T_Q", range);
		assertEquals("a", rows.get(0).get("NAME"));
		// Page 2 of size 2 over three rows leaves only the third, "c".
		List<Map> page = dao.select("TEST_DAO.DAO_T_Q", range, Map.class, new Page<Map>(2, 2));
		assertEquals(1, page.size());
		assertEquals("c", page.get(0).get("NAME"));
		assertEquals("the paged SQL must not stay in the statement", 3, dao.select("TEST_DAO.DAO_T_Q", range).size());
		Map<String, Object> one = dao.selectOne("TEST_DAO.DAO_T_Q", map("FROMID", base + 1, "TOID", base + 1));
		assertEquals("a", one.get("NAME"));
		assertEquals(1, dao.update("TEST_DAO.DAO_T_U", map("ID", base + 1, "NAME", "z")));
		assertEquals(1, dao.delete("TEST_DAO.DAO_T_D", map("ID", base + 3)));
		assertEquals(Long.valueOf(2), dao.count("TEST_DAO.DAO_T_CNT", range));
		// Two draws from the same sequence must differ.
		assertNotEquals(dao.sequence("FW_CONFIG.SEQ_FW_LOG4EXCEPTION"), dao.sequence("FW_CONFIG.SEQ_FW_LOG4EXCEPTION"));
		String sql = "select NAME from DAO_T where ID = " + (base + 1);
		assertEquals("z", ((Map<?, ?>) dao.selectSQL(new SQLModel(sql)).get(0)).get("NAME"));
		assertEquals("z", dao.querySQL(sql).get(0).get("NAME"));
	}

	@Test
	public void fastDAOFallsBackToCommDAOForDynamicStatements() {
		FastDAO dao = Util.getBean("fastDAO");
		runJobs(dao, 100);
		// Mapped to String each row yields its ID; 103 was deleted in runJobs, so only 101 and 102
		// remain.
		assertEquals(Arrays.asList("101", "102"), dao.select("TEST_DAO.DAO_T_Q", String.class, map("FROMID", 101, "TOID", 109)));
		assertEquals("z", dao.selectOne("TEST_DAO.DAO_T_DYN", map("ID", 101)).get("NAME"));
		assertEquals("z", dao.selectOne("TEST_DAO.DAO_T_DYN", PersonVO.class, map("ID", 101)).getName());
		// The dynamic statement with no ID matches every row, and page 2 of size 1 holds exactly
		// one of them.
		assertEquals(1, dao.select("TEST_DAO.DAO_T_DYN", map(), Map.class, new Page<Map>(2, 1)).size());
	}

	@Test
	public void jdbcDAORefusesDynamicStatements() {
		JdbcDAO dao = Util.getBean("jdbcDAO");
		runJobs(dao, 200);
		assertEquals("202", dao.selectOne("TEST_DAO.DAO_T_Q", String.class, map("FROMID", 202, "TOID", 202)));
		try {
			dao.select("TEST_DAO.DAO_T_DYN", map("ID", 201));
			fail();
		} catch (AppException expected) {
			assertTrue(expected.getMessage().contains("不支持带标签"));
		}
		// Through a CommHandler proxy the AppException itself must reach the caller, not a wrapper
		// exception.
		IDAO proxy = (IDAO) Proxy.newProxyInstance(IDAO.class.getClassLoader(), new Class<?>[] { IDAO.class }, new CommHandler(dao));
		try {
			proxy.select("TEST_DAO.DAO_T_DYN", map("ID", 201));
			fail();
		} catch (AppException expected) {
			assertTrue(expected.getMessage().contains("不支持带标签"));
		}
	}

	@Test
	public void faceDAOUsesTheDAONamedInAA01() {
		FaceDAO dao = Util.getBean("faceDAO");
		runJobs(dao, 300);
		assertEquals(1, dao.select("TEST_DAO.DAO_T_DYN", map("ID", 301)).size());
		assertTrue(dao.getMapperSql("TEST_DAO.DAO_T_Q").contains("between #{FROMID} and #{TOID}"));
		// Pointing COMMDAO at jdbcDAO makes a new FaceDAO refuse the dynamic statement; the
		// finally restores commDAO for the tests after it.
		db.update("update AA01 set AAA005 = 'jdbcDAO' where AAA001 = 'COMMDAO'");
		try {
			new FaceDAO().select("TEST_DAO.DAO_T_DYN", map("ID", 301));
			fail();
		} catch (AppException expected) {
		} finally {
			db.update("update AA01 set AAA005 = 'commDAO' where AAA001 = 'COMMDAO'");
		}
	}

	@Test
	public void dataSourceAnnotationAndCallBackSwitchAndRestore() {
		final String read = "select NAME from DS_T where ID = '1'";
		assertEquals("in ds1", Util.getBean("ds1Service", Ds1Service.class).readName("1"));
		// The service call must leave no customer type on the thread.
		assertNull(AppContextHolder.getCustomerType());
		assertEquals("in ds", db.queryForObject(read, String.class));

		assertEquals("in ds1", DataSourceCallBack.execute("ds1", () -> db.queryForObject(read, String.class)));
		assertEquals("in ds", db.queryForObject(read, String.class));
		// Presetting ds2 proves that a failing callback restores the type it found rather than
		// clearing it.
		AppContextHolder.setCustomerType("ds2");
		try {
			DataSourceCallBack.execute("ds1", () -> {
				throw new AppException("x");
			});
		} catch (AppException expected) {
			assertEquals("ds2", AppContextHolder.getCustomerType());
		} finally {
			// Cleared so this thread's later work uses the default source.
			AppContextHolder.clearCustomerType();
		}
	}
}
