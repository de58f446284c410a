/*
 * Serves grid data from a configured query. getGlt reads the grid row and its columns. The data
 * methods append a where clause and run page, count or sum queries on the grid's data source
 * through dataSourceDAO. Raw String[] rows are then turned into field-keyed maps, with dictionary
 * codes replaced by names. A condition of 1=2 short-circuits to empty results without querying.
 * The static header helpers split column titles on "|" into levels and merge neighbouring cells
 * that share the same title path.
 */
package cn.draridex.framework.service.tags;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.comm.transcation.DataSourceCallBack;
import cn.draridex.framework.comm.transcation.IDataSourceCallBack;
import cn.draridex.framework.dao.DynDictWhere;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 多记录表（表格）服务：读取表格配置，按条件取一页数据、总行数及合计，生成表头
 */
@Service
public class GltService {

	/** getWhereByJson支持的比较方式：op->条件模板（{0}为字段，{1}为单引号已转义的值） */
	private static final Map<String, String> JSON_OPS = new HashMap<String, String>();

	static {
		// MessageFormat reads '' as one literal quote, so eq with field A and value x gives A =
		// 'x'.
		JSON_OPS.put("eq", "{0} = ''{1}''");
		JSON_OPS.put("ne", "{0} <> ''{1}''");
		JSON_OPS.put("lt", "{0} < ''{1}''");
		JSON_OPS.put("le", "{0} <= ''{1}''");
		JSON_OPS.put("gt", "{0} > ''{1}''");
		JSON_OPS.put("ge", "{0} >= ''{1}''");
		JSON_OPS.put("bw", "{0} like ''{1}%''");
		JSON_OPS.put("ew", "{0} like ''%{1}''");
		JSON_OPS.put("cn", "{0} like ''%{1}%''");
	}

	@Autowired
	private IDAO commDAO;

	/** 单、多记录、动态字典和树的默认数据源（本地JDBC或webservice） */
	@Autowired
	@Qualifier("gtGltDaoFactory")
	private IDataSourceDAO dataSourceDAO;

	/**
	 * 取表格配置，dsId为取数的数据源（ds、ds1..ds5，空时为当前数据源）
	 */
	public Glt getGlt(String confid, String dsId) {
		// Missing configuration is an error here, unlike ImpExpAbstract.getExpImpConfig, which
		// returns null.
		Map<String, Object> conf = commDAO.selectOne("FW_CONFIG.FW_GLT_Q", confid);
		if (conf == null) {
			throw new AppException("未找到多记录表配置{0}", confid);
		}
		Glt glt = new Glt();
		glt.setId(confid);
		glt.setDsId(dsId);
		glt.setSelectStr((String) conf.get("SELECTSTR"));
		glt.setAttr((String) Util.nvl(conf.get("ATTR")));
		List<Map<String, Object>> cols = commDAO.select("FW_CONFIG.FW_GLT_COL_Q", confid);
		for (Map<String, Object> col : cols) {
			Map<String, String> column = new HashMap<String, String>();
			for (Map.Entry<String, Object> entry : col.entrySet()) {
				// Every column value goes through Util.typeConvert to String, so Glt columns hold
				// only strings.
				column.put(entry.getKey(), (String) Util.typeConvert(String.class, entry.getValue()));
			}
			glt.getColumns().add(column);
		}
		return glt;
	}

	/**
	 * 按条件取一页数据（rowstart为起始行号，从1开始）：首行为表头（字段名->标题），其后各行为字段名->值，
	 * 字典列的值换为字典名称；dyndictWhereClsMap为动态字典名->该字典的条件。数据取自表格的数据源，字典取自当前数据源
	 */
	public List<Map<String, String>> getRowData(final Glt glt, final String whereCls,
			final Map<String, String> dyndictWhereClsMap, final int rowstart, final int pagesize) {
		// A 1=2 condition skips the query and returns only the header row.
		if (!isNeedQuery(whereCls)) {
			return toRows(glt, new ArrayList<String[]>(), null);
		}
		List<String[]> data = inDataSource(glt, new IDataSourceCallBack<List<String[]>>() {
			public List<String[]> doAction() {
				// Only this query runs on the grid's data source; toRows then loads dictionaries
				// outside it, on the current data source.
				return dataSourceDAO.getData(withWhere(glt.getSelectStr(), whereCls), rowstart, pagesize);
			}
		});
		return toRows(glt, data, dyndictWhereClsMap);
	}

	/**
	 * 同getRowData，条件为带绑定值的DynDictWhere（如IDictWhereService.getWhereSql所给）
	 */
	public List<Map<String, String>> geRowData(final Glt glt, final DynDictWhere whereVO,
			final Map<String, String> dyndictWhereClsMap, final int rowstart, final int pagesize) {
		// Unlike getRowData there is no 1=2 shortcut; whereVO is handed to the DAO together with
		// the bare select.
		List<String[]> data = inDataSource(glt, new IDataSourceCallBack<List<String[]>>() {
			public List<String[]> doAction() {
				return dataSourceDAO.getData(glt.getSelectStr(), whereVO, rowstart, pagesize);
			}
		});
		return toRows(glt, data, dyndictWhereClsMap);
	}

	/**
	 * 满足条件的总行数
	 */
	public long getRowCount(final Glt glt, final String whereCls) {
		// Same shortcut as getRowData: a 1=2 condition gives 0 without querying.
		if (!isNeedQuery(whereCls)) {
			return 0;
		}
		return inDataSource(glt, new IDataSourceCallBack<Long>() {
			public Long doAction() {
				return dataSourceDAO.getCount(withWhere(glt.getSelectStr(), whereCls));
			}
		});
	}

	public long getRowCount(final Glt glt, final DynDictWhere whereVO) {
		return inDataSource(glt, new IDataSourceCallBack<Long>() {
			public Long doAction() {
				return dataSourceDAO.getCount(glt.getSelectStr(), whereVO);
			}
		});
	}

	/**
	 * 合计列（SUBTOTAL为1）在满足条件的全部行上的合计：字段名->合计值；无合计列时为空
	 */
	public Map<String, String> getSubTotal(final Glt glt, final String whereCls) {
		final Map<String, String> subs = new LinkedHashMap<String, String>();
		final List<String> fields = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		for (Map<String, String> col : glt.getColumns()) {
			// Only a SUBTOTAL of exactly "1" counts. Example: fields AMT and QTY build "select
			// sum(AMT), sum(QTY) from (<select> where <cond>) t_sum".
			if ("1".equals(col.get("SUBTOTAL"))) {
				sql.append(fields.isEmpty() ? "select " : ", ").append("sum(").append(col.get("FIELD")).append(")");
				fields.add(col.get("FIELD"));
			}
		}
		// With no subtotal columns, or a 1=2 condition, the empty map is returned without
		// querying.
		if (fields.isEmpty() || !isNeedQuery(whereCls)) {
			return subs;
		}
		final String sumSql = sql.append(" from (").append(withWhere(glt.getSelectStr(), whereCls)).append(") t_sum").toString();
		return inDataSource(glt, new IDataSourceCallBack<Map<String, String>>() {
			public Map<String, String> doAction() {
				// Asks for one row starting at row 1. The sums come back in the order of fields,
				// so row[i] is stored under fields.get(i).
				String[] row = dataSourceDAO.getData(sumSql, 1, 1).get(0);
				for (int i = 0; i < fields.size(); i++) {
					subs.put(fields.get(i), row[i]);
				}
				return subs;
			}
		});
	}

	/**
	 * 以JSON条件数组生成where条件（各条件以and连接），每项为{"field":字段,"op":比较方式,"data":值}，
	 * op为eq、ne、lt、le、gt、ge、bw（开头为）、ew（结尾为）、cn（包含）
	 */
	public String getWhereByJson(JsonArray jsonArray) {
		StringBuilder where = new StringBuilder();
		for (JsonElement item : jsonArray) {
			JsonObject rule = item.getAsJsonObject();
			String field = rule.get("field").getAsString();
			String op = rule.get("op").getAsString();
			// The field must look like an identifier, optionally dotted, and op must be a key of
			// JSON_OPS. Anything else throws AppException before this rule adds any text.
			if (!field.matches("[A-Za-z_][A-Za-z0-9_.]*") || !JSON_OPS.containsKey(op)) {
				throw new AppException("查询条件{0} {1}不合法", field, op);
			}
			// Single quotes in the value are doubled so it stays inside the quoted literal.
			// Example: field NAME, op cn and data O'Neil give NAME like '%O''Neil%'. Successive
			// rules are joined with and.
			String data = rule.get("data").getAsString().replace("'", "''");
			where.append(where.length() > 0 ? " and " : "").append(java.text.MessageFormat.format(JSON_OPS.get(op), field, data));
		}
		return where.toString();
	}

	/**
	 * 调用服务beanName的方法methodName(IDTO)
	 */
	public Object getDataByService(String beanName, String methodName, IDTO dto) {
		return Util.doMethod(beanName, methodName, dto);
	}

	/**
	 * 条件为恒不成立的1=2时无需查询
	 */
	public static boolean isNeedQuery(String where) {
		// Whitespace is removed before comparing, so " 1 = 2 " also skips the query, and null
		// means no condition, so the query runs. Only the exact text 1=2 is recognised; longer
		// conditions containing it still run.
		return where == null || !"1=2".equals(where.replaceAll("\\s", ""));
	}

	/**
	 * 多层表头：每层一行，相邻列上层标题相同的合并为一格。格含title、colspan、export（"false"为不导出）、
	 * lastRowIndex（格的首列在查询结果中的序号，从1开始）；不导出的列各自成格
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object>[][] mergeHeader(Glt glt) {
		List<Map<String, String>> cols = glt.getColumns();
		// The depth is the largest number of "|"-separated parts in any title, and every path is
		// then padded at the top to that depth.
		int levels = 1;
		for (Map<String, String> col : cols) {
			levels = Math.max(levels, titlePath(col, 1).length);
		}
		String[][] paths = new String[cols.size()][];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = titlePath(cols.get(i), levels);
		}
		Map<String, Object>[][] header = new Map[levels][];
		for (int k = 0; k < levels; k++) {
			List<Map<String, Object>> row = new ArrayList<Map<String, Object>>();
			// i jumps to j after each cell, so every column belongs to exactly one cell on each
			// level.
			for (int i = 0; i < paths.length;) {
				boolean export = isExport(cols.get(i));
				int j = i + 1;
				// A cell grows right while the current column is exported, its title at this level
				// is non-empty, and the next column is exported with identical titles on levels 0
				// through k. Example: "Amount|Plan" and "Amount|Actual" give one top cell Amount
				// with colspan 2, and two bottom cells.
				while (export && paths[i][k].length() > 0 && j < paths.length && isExport(cols.get(j))
						&& samePrefix(paths[i], paths[j], k)) {
					j++;
				}
				Map<String, Object> cell = new HashMap<String, Object>();
				cell.put("title", paths[i][k]);
				cell.put("colspan", String.valueOf(j - i));
				cell.put("export", String.valueOf(export));
				cell.put("lastRowIndex", i + 1);
				row.add(cell);
				i = j;
			}
			header[k] = row.toArray(new Map[row.size()]);
		}
		return header;
	}

	/**
	 * 表头末行中导出的列：name（字段）、title、width、align、dict
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object>[] lastRow(Glt glt) {
		List<Map<String, Object>> row = new ArrayList<Map<String, Object>>();
		for (Map<String, String> col : glt.getColumns()) {
			if (isExport(col)) {
				String[] path = titlePath(col, 1);
				Map<String, Object> cell = new HashMap<String, Object>();
				cell.put("name", col.get("FIELD"));
				cell.put("title", path[path.length - 1]);
				cell.put("width", col.get("WIDTH"));
				cell.put("align", col.get("ALIGN"));
				cell.put("dict", col.get("DICT"));
				row.add(cell);
			}
		}
		return row.toArray(new Map[row.size()]);
	}

	/** 标题按“|”分层，不足levels层时上方补空 */
	private static String[] titlePath(Map<String, String> col, int levels) {
		// The -1 limit keeps trailing empty parts. Example: "Plan" with levels 2 becomes ["",
		// "Plan"]. A path already at least levels long is returned as it is.
		String[] path = ((String) Util.nvl(col.get("TITLE"))).split("\\|", -1);
		if (path.length >= levels) {
			return path;
		}
		String[] padded = new String[levels];
		java.util.Arrays.fill(padded, "");
		System.arraycopy(path, 0, padded, levels - path.length, path.length);
		return padded;
	}

	private static boolean samePrefix(String[] a, String[] b, int level) {
		// Compares levels 0 through level inclusive, so two columns merge only when their whole
		// path down to this level is the same.
		for (int m = 0; m <= level; m++) {
			if (!a[m].equals(b[m])) {
				return false;
			}
		}
		return true;
	}

	private static boolean isExport(Map<String, String> col) {
		// Only an EXPORT of exactly "0" hides a column; null or any other value exports it.
		return !"0".equals(col.get("EXPORT"));
	}

	private static String withWhere(String sql, String whereCls) {
		// An empty condition leaves the SQL untouched, so every row of the base query is returned.
		return Util.isEmpty(whereCls) ? sql : sql + " where " + whereCls;
	}

	/** 在表格的数据源上执行 */
	private <T> T inDataSource(Glt glt, IDataSourceCallBack<T> action) {
		// An empty dsId runs the action on the current data source; otherwise
		// DataSourceCallBack.execute runs it on the grid's data source.
		return Util.isEmpty(glt.getDsId()) ? action.doAction() : DataSourceCallBack.execute(glt.getDsId(), action);
	}

	/** 表头行及各数据行，字典列的值换为字典名称 */
	private List<Map<String, String>> toRows(Glt glt, List<String[]> data, Map<String, String> dyndictWhereClsMap) {
		String[] fields = glt.getFields();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(data.size() + 1);
		// The header uses the last title part of each column, keyed by FIELD, so a multi-level
		// title keeps only its bottom level here.
		Map<String, String> header = new LinkedHashMap<String, String>();
		for (Map<String, String> col : glt.getColumns()) {
			String[] path = titlePath(col, 1);
			header.put(col.get("FIELD"), path[path.length - 1]);
		}
		rows.add(header);
		Map<String, Map<String, Map<String, String>>> dicts = new HashMap<String, Map<String, Map<String, String>>>();
		// Dictionaries are loaded only when there are data rows, and they are loaded again on
		// every call.
		if (!data.isEmpty()) {
			for (Map.Entry<String, String> entry : glt.getDict().entrySet()) {
				String name = entry.getValue().split("@")[0];
				Map<String, Map<String, String>> dict = ConfUtil.getDict(name);
				if (dict == null) {
					// A name unknown to ConfUtil.getDict falls back to a dynamic dictionary, with
					// the condition looked up under the dictionary name.
					dict = dataSourceDAO.getDynDict(name, dyndictWhereClsMap == null ? null : dyndictWhereClsMap.get(name));
				}
				dicts.put(entry.getKey(), dict);
			}
		}
		for (String[] values : data) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			// Values are matched to fields by position, and anything beyond the shorter of the two
			// lengths is dropped. A code with no dictionary item keeps its raw value.
			for (int i = 0; i < fields.length && i < values.length; i++) {
				Map<String, Map<String, String>> dict = dicts.get(fields[i]);
				Map<String, String> item = dict == null || values[i] == null ? null : dict.get(values[i]);
				row.put(fields[i], item == null ? values[i] : item.get("AAA103"));
			}
			rows.add(row);
		}
		return rows;
	}
}
