/*
 * Checks the DICT report through report.do, whose HTML lists the rows of dictionary AAC004, and
 * through the reportService bean's data set directly.
 */
package cn.draridex.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.comm.iface.IReportService;
import cn.draridex.framework.util.Util;

import org.junit.Test;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

/** report.do and the report data set on the started web app. */
public class ReportTest {

	@Test
	public void reportPageShowsItsDataSet() throws Exception {
		WebApp web = new WebApp().login("admin", "admin123");
		WebApp.Response r = web.get("/report.do?configId=DICT&AAA100=AAC004");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<h3>字典项报表</h3>") && r.body.contains(">DICT<"));
		assertTrue(r.body, r.body.contains("<th>AAA102</th><th>AAA103</th>") && r.body.contains("<td>1</td><td>男</td>")
				&& r.body.contains("<td>未说明</td>"));

		// An unknown configId still answers 200, with the not-found message in the page.
		r = web.get("/report.do?configId=NO_SUCH");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("未找到编号为NO_SUCH的报表配置"));
	}

	@Test
	public void dataSetHoldsTheRowsOfTheReportQuery() {
		// Runs ahead of the bean lookup.
		WebApp.port();
		IReportService service = Util.getBean("reportService");
		Context ctx = new Context();
		ctx.getParamMap().put("AAA100", "AAC004");
		DataSetConfig dsConfig = new DataSetConfig();
		dsConfig.setName("DICT");
		// AAA100 in the context's param map picks the dictionary: three rows, column 1 named
		// AAA103, and row 0 holding code "1" and its name.
		DataSet ds = service.createDataSet(ctx, dsConfig, false);
		assertEquals("AAA103", ds.getColName(1));
		assertEquals(3, ds.getRowCount());
		assertArrayEquals(new Object[] { "1", "男" }, ds.getRow(0));
	}
}
