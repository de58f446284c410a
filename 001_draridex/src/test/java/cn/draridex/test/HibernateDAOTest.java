/*
 * Tests the DAO bean looked up as "hiberanteDAO" against a DEMO_ITEM table. The class setup
 * creates that table and a TB_SEQ_PARAM counter for it. Each test then saves a fresh batch whose
 * key comes from that counter, so its queries see only its own rows even when the table keeps rows
 * from earlier runs. The batch helper writes the rows and the amounts helper reads them back
 * within one batch. Criterion checks therefore compare sorted amount lists. Every test relies on
 * table() having set the static dao first.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.demo.po.DemoItem;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAOO;
import cn.draridex.framework.dao.Page;
import cn.draridex.framework.dao.Where;
import cn.draridex.framework.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The hiberanteDAO bean over an entity the test maps, and the Where criteria it rests on. */
public class HibernateDAOTest {

	private static IDAOO dao;

	@BeforeClass
	public static void table() {
		// Runs ahead of every Util.getBean lookup in this class.
		WebApp.port();
		JdbcTemplate jdbc = Util.getBean("jdbcTemplate");
		// IF NOT EXISTS lets the setup run again on a database that already has the table.
		jdbc.execute("CREATE TABLE IF NOT EXISTS DEMO_ITEM (ID NUMBER(20) PRIMARY KEY, BATCH VARCHAR2(20),"
				+ " NAME VARCHAR2(50), AMOUNT NUMBER(10), NOTE VARCHAR2(50))");
		// Seeds the DEMO_ITEM counter at 0 only when it has no row, so an existing counter keeps
		// growing and keys from earlier runs are not handed out again.
		if (jdbc.queryForObject("SELECT COUNT(*) FROM TB_SEQ_PARAM WHERE SEQ_NAME = ?", Integer.class, "DEMO_ITEM") == 0) {
			jdbc.update("INSERT INTO TB_SEQ_PARAM (SEQ_NAME, CURRENT_VALUE) VALUES (?, ?)", "DEMO_ITEM", 0);
		}
		dao = Util.getBean("hiberanteDAO");
	}

	/** Saves a fresh batch of items with amounts 1..n (notes: null for odd amounts) and returns its key. */
	private static String batch(int n) {
		// The batch key and every item id come from the same counter. For example, if it returns
		// 10, the batch is "B10" and three items get ids 11, 12 and 13 and names "B10-1" to
		// "B10-3".
		String batch = "B" + dao.getSequence("DEMO_ITEM");
		for (int i = 1; i <= n; i++) {
			dao.save(new DemoItem(dao.getSequence("DEMO_ITEM").longValue(), batch, batch + "-" + i, i, i % 2 == 0 ? "even" : null));
		}
		return batch;
	}

	/**
	 * Restricts the given criteria to one batch and returns the amounts sorted, since find gives
	 * no order; a test expecting [3] from a four-row batch shows the added Where narrows the batch
	 * filter.
	 */
	private static List<Integer> amounts(String batch, Where where) {
		List<Integer> amounts = new ArrayList<Integer>();
		for (DemoItem item : dao.find(DemoItem.class, new Where(2).eq("batch", batch).addWhere(where))) {
			amounts.add(item.getAmount());
		}
		Collections.sort(amounts);
		return amounts;
	}

	@Test
	public void saveGetFindPageHqlSequenceAndUniqueness() {
		BigDecimal seq = dao.getSequence("DEMO_ITEM");
		// Each getSequence call advances the counter by exactly one.
		assertEquals(seq.add(BigDecimal.ONE), dao.getSequence("DEMO_ITEM"));
		try {
			dao.getSequence("NO_SUCH");
			fail("unknown sequence accepted");
		} catch (AppException e) {
			// An unknown sequence name is refused with an AppException whose message names it.
			assertTrue(e.getMessage().contains("NO_SUCH"));
		}

		String batch = batch(3);
		Where inBatch = new Where(1).eq("batch", batch);
		List<DemoItem> items = dao.find(DemoItem.class, inBatch);
		assertEquals(3, items.size());
		assertEquals(items.get(0).getName(), dao.get(DemoItem.class, items.get(0).getId()).getName());
		assertEquals(3, dao.count(DemoItem.class, inBatch));

		// Page 2 of size 2 over three rows holds only the third row, while the total still counts
		// all three.
		Page<DemoItem> page = dao.findPage(new Page<DemoItem>(2, 2), DemoItem.class, inBatch);
		assertEquals(3, page.getTotalCount());
		assertEquals(1, page.getResult().size());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("batch", batch);
		// Named parameters come from the map; descending order puts amount 3 first on page 1.
		page = dao.findPage(new Page<DemoItem>(1, 2), "select o from DemoItem o where o.batch = :batch order by o.amount desc", params);
		assertEquals(3, page.getTotalCount());
		assertEquals(Integer.valueOf(3), page.getResult().get(0).getAmount());

		// Positional ?1 and ?2 take the trailing arguments in order, so amount > 1 leaves amounts
		// 2 and 3.
		List<DemoItem> found = dao.find("from DemoItem where batch = ?1 and amount > ?2 order by amount", batch, 1);
		assertEquals(Integer.valueOf(2), found.get(0).getAmount());
		assertEquals(2, found.size());
		params.put("amount", 2);
		// execute returns the number of rows changed: amounts 2 and 3 satisfy >= 2, so 2.
		assertEquals(2, dao.execute("update DemoItem set note = 'big' where batch = :batch and amount >= :amount", params));
		assertEquals(Arrays.asList(2, 3), amounts(batch, new Where(1).eq("note", "big")));

		// With no old value, a name already stored is not unique.
		assertFalse(dao.isPropertyUnique(DemoItem.class, "name", batch + "-1", null));
		// A value equal to the old value counts as unique, as when a record keeps its own name on
		// update.
		assertTrue(dao.isPropertyUnique(DemoItem.class, "name", batch + "-1", batch + "-1"));
		assertTrue(dao.isPropertyUnique(DemoItem.class, "name", batch + "-9", batch + "-1"));
	}

	@Test
	public void whereCriteria() {
		// Amounts 1..4, with a null note on 1 and 3 and "even" on 2 and 4.
		String batch = batch(4);
		assertEquals(Arrays.asList(3), amounts(batch, new Where(1).eq("amount", 3)));
		assertEquals(Arrays.asList(1), amounts(batch, new Where(1).like("name", "%-1")));
		// Values in the array that no row holds, such as 9, add nothing.
		assertEquals(Arrays.asList(1, 4), amounts(batch, new Where(1).in("amount", new Object[] { 1, 4, 9 })));
		assertEquals(Arrays.asList(2, 3), amounts(batch, new Where(1).between("amount", 2, 3)));
		// Odd amounts carry null notes, so isNull gives 1 and 3 and isNotNull gives 2 and 4.
		assertEquals(Arrays.asList(1, 3), amounts(batch, new Where(1).isNull("note")));
		assertEquals(Arrays.asList(2, 4), amounts(batch, new Where(1).isNotNull("note")));
		assertEquals(Arrays.asList(1, 4), amounts(batch, new Where(1).or(new Where(1).eq("amount", 1), new Where(1).eq("amount", 4))));
		// the varargs or flattens every criterion of every argument into one disjunction
		assertEquals(Arrays.asList(1, 2, 4), amounts(batch, new Where(1).or(new Where(2).eq("amount", 1).eq("amount", 2),
				new Where(1).eq("amount", 4), new Where(1).eq("amount", 9))));
		// Negates the inner criterion: every amount but 1.
		assertEquals(Arrays.asList(2, 3, 4), amounts(batch, new Where(1).not(new Where(1).eq("amount", 1))));
		// With a null value, eqOrIsNull matches rows whose note is null, the same rows as isNull.
		assertEquals(Arrays.asList(1, 3), amounts(batch, new Where(1).eqOrIsNull("note", null)));
	}
}
