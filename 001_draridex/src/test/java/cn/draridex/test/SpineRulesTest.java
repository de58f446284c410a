/*
 * Checks the rules that request dispatch relies on, by calling the classes directly without HTTP.
 * The one exception is mapperStatementsBecomeJdbcSql, which starts the app with WebApp.port to get
 * the sqlSessionFactory bean.
 */
package cn.draridex.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.draridex.demo.vo.PersonVO;
import cn.draridex.framework.comm.dto.ws.GltData;
import cn.draridex.framework.comm.dto.ws.RespDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.dao.JdbcSql;
import cn.draridex.framework.dao.JdbcUtils;
import cn.draridex.framework.dao.mapper.SQLModel;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;

/** The rules the dispatch spine rests on: messages, JSON, statement parsing, the DTOs' list data. */
public class SpineRulesTest {

	@Test
	public void messageCodesAndArguments() {
		// A code such as EFW0213 resolves to its text with the arguments filled in, and a literal
		// pattern is formatted as well. Without arguments, {0} and the quote stay as written.
		assertEquals("未找到服务abc", new AppException("EFW0213", null, "abc").getMessage());
		assertEquals("资源a.b未定义!", new AppException("资源{0}未定义!", null, "a.b").getMessage());
		assertEquals("it's {0}", new AppException("it's {0}").getMessage());
		AppException inner = new AppException("业务失败");
		// wrapThrowMsg goes through InvocationTargetException to the inner message and returns -1
		// with it. For any other exception it gives the exception's own message.
		String[] wrapped = AppException.wrapThrowMsg(new AppException("操作失败", new InvocationTargetException(inner)));
		assertArrayEquals(new String[] { "-1", "业务失败" }, wrapped);
		assertEquals("boom", AppException.wrapThrowMsg(new IllegalStateException("boom"))[1]);
	}

	@Test
	public void jsonArraysParseAsObjectArrays() {
		// Arrays, nested ones too, parse as Object[], and whole numbers parse as Integer.
		Object parsed = JSONUtilities.parseJSON("[{\"serviceId\":\"s\",\"ids\":[1,2]},\"x\"]");
		assertTrue(parsed instanceof Object[]);
		Map<?, ?> first = (Map<?, ?>) ((Object[]) parsed)[0];
		assertArrayEquals(new Object[] { 1, 2 }, (Object[]) first.get("ids"));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("a\"b", Arrays.asList("<x>", null, 1.5));
		assertEquals("{\"a\\\"b\":[\"\\u003cx\\u003e\",null,1.5]}", new JSONUtilities(1).parseObject(map).toString());
	}

	@Test
	public void mapperStatementsBecomeJdbcSql() {
		WebApp.port();
		SqlSessionFactory factory = Util.getBean("sqlSessionFactory");
		// A #{} statement yields its bound parameter names and ? placeholders.
		JdbcSql bound = JdbcUtils.getJdbcSql(factory, "FW_SECURITY.FW_OPERATOR_q");
		assertEquals(Collections.singletonList("OperID"), bound.getBoundParamNameList());
		assertTrue(bound.getSql(null).contains("OPERID = ?"));
		JdbcSql dollar = JdbcUtils.getJdbcSql(factory, "FW_CONFIG.FW_SELECT_SQL");
		// A ${} statement substitutes sql from a map, an SQLModel or a list that holds one. An
		// unknown id throws an AppException that names it, and a repeated id returns the same
		// cached object.
		assertTrue(dollar.has$Param());
		assertEquals("select 1 from DUAL", dollar.getSql(Collections.singletonMap("sql", "select 1 from DUAL")).trim());
		assertEquals("select 1 from DUAL", dollar.getSql(new SQLModel("select 1 from DUAL")).trim());
		assertEquals("select 1 from DUAL", dollar.getSql(Arrays.asList(new SQLModel("select 1 from DUAL"))).trim());
		try {
			JdbcUtils.getJdbcSql(factory, "FW_CONFIG.NO_SUCH");
			assertFalse("unknown statement accepted", true);
		} catch (AppException e) {
			assertTrue(e.getMessage().contains("NO_SUCH"));
		}
		assertSame(bound, JdbcUtils.getJdbcSql(factory, "FW_SECURITY.FW_OPERATOR_q"));
	}

	@Test
	public void gltDataKeysAndTotals() {
		RespDTO dto = new RespDTO();
		for (String name : new String[] { "personVO", "" }) {
			GltData<PersonVO> glt = new GltData<PersonVO>(name);
			glt.addData(new PersonVO());
			dto.addGltData(glt, false);
		}
		// The named GltData and the unnamed one both land under personVOList, so the dataset holds
		// 2.
		assertEquals(2, ((GltData<?>) dto.getGtGltData("personVOList")).getDataset().size());
		PersonVO total = new PersonVO();
		total.setAge(30);
		dto.addGltData(Arrays.asList(new PersonVO()), 1L, null, "persons", total);
		// The total VO becomes the param total, a map keyed by column, so age 30 is stored as NL.
		assertEquals(30, ((Map<?, ?>) ((GltData<?>) dto.getGtGltData("persons")).getParam("total")).get("NL"));
	}
}
