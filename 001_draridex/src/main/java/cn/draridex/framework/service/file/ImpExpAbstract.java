/*
 * Shared base for configuration-driven export. getExpImpConfig loads a config id from two config
 * queries into an ImpExpConfig. parseSql turns SQL text with #{name} placeholders into ? marks
 * plus an ordered list of parameter names, and selectArguments binds the values from a map.
 * Subclasses set impExpConfig, call prepareData to pick up dsId, then call exportTables.
 * exportTables loads dictionaries into dictMap and, inside the chosen data source, runs the header
 * SQL once and then each list SQL, binding the list queries from the merged header row. close
 * clears dictMap and drops the config, so a later exportTables throws AppException.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.comm.iface.IExportHandler;
import cn.draridex.framework.comm.iface.IUploadWork;
import cn.draridex.framework.comm.transcation.DataSourceCallBack;
import cn.draridex.framework.comm.transcation.IDataSourceCallBack;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 导入导出的公共部分：读取配置、解析SQL参数、字典、按条件取单头及列表数据
 */
public abstract class ImpExpAbstract implements Closeable {

	/** SQL中的参数#{名称} */
	private static final Pattern PARAM = Pattern.compile("#\\{\\s*(\\w+)\\s*\\}");

	/**
	 * 导入导出参数
	 */
	public static class ImpExpParameter {
		/** 各单头SQL的条件 */
		public String[] hashWhereCls;
		/** 各列表SQL的条件 */
		public String[] listWhereCls;
		/** 附加数据，作为SQL参数的取值 */
		public Map<String, Object> addData;
		/** 动态字典名->条件 */
		public Map<String, String> dyndictWhereCls;
		/** 文件扩展名 */
		public String extName;
		/** 是否去掉值中的html标签 */
		public boolean isRemoveHtmlTag;
		/** 数据源标识，空时为prepareData所取的数据源 */
		public String dsId;
	}

	/**
	 * Null until a constructor or subclass sets it; exportTables refuses to run while it is null,
	 * and close sets it back to null.
	 */
	protected ImpExpConfig impExpConfig;

	/** 字段名->字典（代码->字典项） */
	protected Map<String, Map<String, Map<String, String>>> dictMap;

	/** 数据源标识（dto中的dsId），空时为当前数据源 */
	protected String dsId;

	public ImpExpAbstract(ImpExpConfig config) {
		this.impExpConfig = config;
	}

	/**
	 * 取导入导出配置，未配置时为null
	 */
	@SuppressWarnings("unchecked")
	public static ImpExpConfig getExpImpConfig(String configId) throws AppException {
		IDAO dao = Util.getBean("commDAO");
		List<Map<String, Object>> sqls = dao.select("FW_CONFIG.FW_IMPEXP_Q", configId);
		// No SQL rows means the config does not exist, and the column query is then not run at
		// all.
		if (sqls.isEmpty()) {
			return null;
		}
		ImpExpConfig config = new ImpExpConfig();
		config.setId(configId);
		// Java does not allow generic array creation, hence the raw List array and the unchecked
		// suppression.
		List<String>[] parts = new List[] { new ArrayList<String>(), new ArrayList<String>() };
		for (Map<String, Object> row : sqls) {
			// PART chooses the list, keeping row order: 0 collects header SQL and 1 collects list
			// SQL. Any other PART value throws ArrayIndexOutOfBoundsException.
			parts[((Number) row.get("PART")).intValue()].add((String) row.get("SQLSTR"));
		}
		config.setHashSqlStr(parts[0].toArray(new String[parts[0].size()]));
		config.setSqlStr(parts[1].toArray(new String[parts[1].size()]));
		List<Map<String, Object>>[] cols = new List[] { new ArrayList<Map<String, Object>>(), new ArrayList<Map<String, Object>>() };
		Map<String, String> dictInfo = new HashMap<String, String>();
		for (Map<String, Object> row : dao.<Map<String, Object>> select("FW_CONFIG.FW_IMPEXP_COL_Q", configId)) {
			Map<String, Object> col = new HashMap<String, Object>();
			col.put("name", row.get("NAME"));
			// Util.nvl supplies NAME in place of a missing TITLE. TYPE defaults to STRING and is
			// upper-cased before valueOf, so "number" maps to Type.NUMBER, while an unknown name
			// throws IllegalArgumentException.
			col.put("title", Util.nvl(row.get("TITLE"), row.get("NAME")));
			col.put("type", ImpExpConfig.Type.valueOf(((String) Util.nvl(row.get("TYPE"), "STRING")).toUpperCase()));
			col.put("dict", row.get("DICT"));
			cols[((Number) row.get("PART")).intValue()].add(col);
			// Only columns with a non-empty DICT enter dictInfo, keyed by column name with the
			// trimmed dictionary name. If the same NAME appears in both parts, the later row wins.
			if (!Util.isEmpty(row.get("DICT"))) {
				dictInfo.put((String) row.get("NAME"), ((String) row.get("DICT")).trim());
			}
		}
		// renders[0] holds header columns and renders[1] holds list columns, matching the PART
		// split used for the SQL.
		config.renders = new Map[][] { cols[0].toArray(new Map[cols[0].size()]), cols[1].toArray(new Map[cols[1].size()]) };
		config.setDictInfo(dictInfo);
		return config;
	}

	/**
	 * 解析SQL：首项为#{名称}换为?的SQL，其后依次为各参数名
	 */
	public static List<String> parseSql(String sql) {
		// Slot 0 is reserved first and filled with the rewritten SQL after the loop, so callers
		// remove(0) to get the SQL and keep the names in order. Example: "select * from t where
		// a=#{X} and b=#{Y}" gives ["select * from t where a=? and b=?", "X", "Y"]. A name used
		// twice appears twice.
		List<String> result = new ArrayList<String>();
		result.add("");
		Matcher m = PARAM.matcher(sql);
		StringBuffer parsed = new StringBuffer();
		while (m.find()) {
			result.add(m.group(1));
			// appendReplacement copies the text before the match plus "?", and appendTail then
			// adds whatever follows the last match.
			m.appendReplacement(parsed, "?");
		}
		m.appendTail(parsed);
		result.set(0, parsed.toString());
		return result;
	}

	/**
	 * 按参数名依次从data取值
	 */
	public static Object[] selectArguments(Map<String, Object> data, List<String> params) {
		// Arguments line up with the ? marks by position; a missing key, or a null map, gives null
		// for that slot.
		Object[] args = new Object[params.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = data == null ? null : data.get(params.get(i));
		}
		return args;
	}

	/**
	 * 由dto中的hashWhereCls、listWhereCls、dynDictWhereCls、_extName生成导出参数，附加数据为dto的数据
	 */
	public static ImpExpParameter getParameter(IDTO dto) {
		ImpExpParameter parameter = new ImpExpParameter();
		// isRemoveHtmlTag and dsId stay at their defaults (false and null), so exportTables then
		// falls back to the dsId read by prepareData.
		parameter.hashWhereCls = Util.toTypedArray(dto.getValue(PdfService.KEY_HASHWHERECLS), String.class);
		parameter.listWhereCls = Util.toTypedArray(dto.getValue(PdfService.KEY_LISTWHERECLS), String.class);
		parameter.addData = dto.getData();
		parameter.dyndictWhereCls = FileService.extractDictWhereCls((String) dto.getValue(PdfService.KEY_DYNDICTSWHERECLS));
		parameter.extName = (String) Util.nvl(dto.getValue(PdfService.KEY_EXTNAME), "");
		return parameter;
	}

	/**
	 * 导出前准备：取dto中的数据源标识dsId
	 */
	public void prepareData(IDTO dto) {
		// Kept for exportTables, which uses it only when the parameter carries no dsId of its own.
		dsId = (String) dto.getValue("dsId");
	}

	/**
	 * 准备配置中各字典列的字典：AA10字典，或数据源dsId上的动态字典（条件取自dyndictWhereCls）
	 */
	protected void prepareDictData(final Map<String, String> dyndictWhereCls, String dsId) {
		// Rebuilt on every call, so dictionaries from an earlier export are never reused.
		dictMap = new HashMap<String, Map<String, Map<String, String>>>();
		if (impExpConfig.getDictInfo() == null) {
			return;
		}
		final IDataSourceDAO dao = Util.getBean("gtGltDaoFactory");
		for (Map.Entry<String, String> entry : impExpConfig.getDictInfo().entrySet()) {
			// Only the part before the first "@" names the dictionary; for example "NAME@extra"
			// looks up NAME.
			final String name = entry.getValue().split("@")[0];
			Map<String, Map<String, String>> dict = ConfUtil.getDict(name);
			// A name that ConfUtil.getDict does not know is loaded as a dynamic dictionary on the
			// given data source. Its condition is looked up under the dictionary name, not the
			// column name.
			if (dict == null) {
				dict = inDataSource(dsId, new IDataSourceCallBack<Map<String, Map<String, String>>>() {
					public Map<String, Map<String, String>> doAction() {
						return dao.getDynDict(name, dyndictWhereCls == null ? null : dyndictWhereCls.get(name));
					}
				});
			}
			// Keyed by column name, so label can find the dictionary from the column it is
			// formatting.
			dictMap.put(entry.getKey(), dict);
		}
	}

	public int[] getHashTypes(List<String> params) {
		return FileDataService.getHashTypes(impExpConfig, params);
	}

	public int[] getSqlTypes(List<String> params) {
		return FileDataService.getSqlTypes(impExpConfig, params);
	}

	/**
	 * 导入文件，数据交work处理；不支持导入的类型抛出异常
	 */
	public Object importFile(InputStream inputStream, ImpExpParameter parameter, IUploadWork work) throws AppException {
		// Every subclass that does not override this rejects import with an AppException naming
		// its simple class name.
		throw new AppException("{0}不支持导入", getClass().getSimpleName());
	}

	@Override
	public void close() {
		if (dictMap != null) {
			dictMap.clear();
		}
		impExpConfig = null;
	}

	/**
	 * 导出的各表：单头（配置了单头列时，标题行及值行）、各列表（标题行及数据行），字典列为字典名称
	 */
	protected List<List<String[]>> exportTables(final ImpExpParameter parameter) {
		if (impExpConfig == null) {
			throw new AppException("未找到导入导出配置");
		}
		// A data source on the parameter wins over the one from prepareData. Dictionaries are
		// loaded from that same data source before the queries run.
		final String ds = (String) Util.nvl(parameter.dsId, dsId);
		prepareDictData(parameter.dyndictWhereCls, ds);
		// The header and list queries run inside one inDataSource call, so all of them hit the
		// same data source.
		return inDataSource(ds, new IDataSourceCallBack<List<List<String[]>>>() {
			public List<List<String[]>> doAction() {
				List<List<String[]>> tables = new ArrayList<List<String[]>>();
				// Header data is fetched even when no header columns are configured, because list
				// SQL parameters are bound from it.
				Map<String, Object> hashData = getHashData(parameter.hashWhereCls, parameter.addData);
				Map<String, Object>[] hashCols = impExpConfig.renders == null ? null : impExpConfig.renders[0];
				// The header table appears only when header columns exist: one title row and one
				// value row in column order. A missing or null value stays null before dictionary
				// mapping.
				if (hashCols != null && hashCols.length > 0) {
					String[] titles = new String[hashCols.length];
					String[] values = new String[hashCols.length];
					for (int i = 0; i < hashCols.length; i++) {
						String name = (String) hashCols[i].get("name");
						titles[i] = (String) hashCols[i].get("title");
						values[i] = label(name, hashData.get(name) == null ? null : hashData.get(name).toString(), parameter.isRemoveHtmlTag);
					}
					List<String[]> table = new ArrayList<String[]>();
					table.add(titles);
					table.add(values);
					tables.add(table);
				}
				// List SQL i gets the i-th list condition. When there are fewer conditions than
				// SQL texts, the rest get " where 1=2" and yield only a title row.
				for (int i = 0; i < impExpConfig.getSqlStr().length; i++) {
					tables.add(toTable(getListData(impExpConfig.getSqlStr()[i], whereOf(parameter.listWhereCls, i), hashData), parameter.isRemoveHtmlTag));
				}
				return tables;
			}
		});
	}

	/**
	 * 单头数据：附加数据及各单头SQL按条件所查的首行
	 */
	protected Map<String, Object> getHashData(String[] whereCls, Map<String, Object> data) {
		// Starts from a copy of the extra data, so the caller's map is left untouched and query
		// columns can overwrite its keys.
		Map<String, Object> hashData = new HashMap<String, Object>();
		if (data != null) {
			hashData.putAll(data);
		}
		String[] sqls = impExpConfig.getHashSqlStr();
		// Each header SQL is bound from hashData as it has grown so far, so later SQL can use
		// columns of earlier results, and the order of hashSqlStr matters.
		for (int i = 0; sqls != null && i < sqls.length; i++) {
			List<String> params = parseSql(sqls[i] + whereOf(whereCls, i));
			String parsedSql = params.remove(0);
			List<Map<String, Object>> list = getExportHandler().exportHashData(parsedSql, selectArguments(hashData, params));
			// Only the first row counts; an empty result leaves hashData as it was.
			if (!list.isEmpty()) {
				hashData.putAll(list.get(0));
			}
		}
		return hashData;
	}

	/**
	 * 列表数据：首行为列名，其后为各行
	 */
	@SuppressWarnings("unchecked")
	protected List<String[]> getListData(String sql, String where, Map<String, Object> hashData) {
		List<String> params = parseSql(sql + where);
		String parsedSql = params.remove(0);
		// Element 1 of the Object[] from exportList is taken as the row list, with column labels
		// as its first entry.
		return (List<String[]>) ((Object[]) getExportHandler().exportList(parsedSql, selectArguments(hashData, params)))[1];
	}

	/**
	 * 列表数据转为导出的表：配置了列表列时按其列及标题，否则为查询的各列
	 */
	protected List<String[]> toTable(List<String[]> data, boolean isRemoveHtmlTag) {
		// The label row must be present; an empty list throws IndexOutOfBoundsException here.
		String[] labels = data.get(0);
		// Configured list columns are used only when renders has a non-empty second part;
		// otherwise every queried column is exported under its own label.
		Map<String, Object>[] cols = impExpConfig.renders == null || impExpConfig.renders.length < 2
				|| impExpConfig.renders[1].length == 0 ? null : impExpConfig.renders[1];
		int n = cols == null ? labels.length : cols.length;
		String[] titles = new String[n];
		int[] index = new int[n];
		for (int j = 0; j < n; j++) {
			titles[j] = cols == null ? labels[j] : (String) cols[j].get("title");
			// With configured columns, index starts at -1 and takes the position of the label that
			// matches the configured name, ignoring case. A column absent from the query stays -1
			// and exports as null. Example: labels [ID, NAME] and configured [name, AGE] give
			// index [1, -1]. If several labels match, the last one wins.
			index[j] = cols == null ? j : -1;
			for (int k = 0; cols != null && k < labels.length; k++) {
				if (labels[k].equalsIgnoreCase((String) cols[j].get("name"))) {
					index[j] = k;
				}
			}
		}
		List<String[]> table = new ArrayList<String[]>(data.size());
		table.add(titles);
		for (String[] row : data.subList(1, data.size())) {
			String[] values = new String[n];
			for (int j = 0; j < n; j++) {
				// label receives the query's label rather than the configured name, so a dictMap
				// key is found only when its spelling matches that label.
				values[j] = index[j] < 0 ? null : label(labels[index[j]], row[index[j]], isRemoveHtmlTag);
			}
			table.add(values);
		}
		return table;
	}

	/**
	 * 字典列的值换为字典名称
	 */
	protected String label(String name, String value, boolean isRemoveHtmlTag) {
		// A code is replaced by the AAA103 entry of its dictionary item; a value with no
		// dictionary, or with no matching item, passes through unchanged. Example: a dictionary
		// {"1" -> {AAA103: "Male"}} turns "1" into "Male".
		Map<String, Map<String, String>> dict = dictMap == null ? null : dictMap.get(name);
		Map<String, String> item = dict == null || value == null ? null : dict.get(value);
		String v = item == null ? value : item.get("AAA103");
		// Removes everything from < to the next >, so "<b>x</b>" becomes "x"; a lone < with no >
		// stays.
		return isRemoveHtmlTag && v != null ? v.replaceAll("<[^>]*>", "") : v;
	}

	/**
	 * 第i个条件，空时为恒不成立的条件
	 */
	protected static String whereOf(String[] whereCls, int i) {
		// A missing or empty condition becomes 1=2, so the query returns no rows rather than all
		// rows. The result starts with " where ", so the SQL it is appended to must not already
		// contain its own where clause.
		if (whereCls == null || i >= whereCls.length || Util.isEmpty(whereCls[i])) {
			return " where 1=2";
		}
		return " where " + whereCls[i];
	}

	/** 本地导出数据处理 */
	protected IExportHandler getExportHandler() {
		return Util.getBean("fileDataService");
	}

	/** 在数据源dsId上执行，空时为当前数据源 */
	protected static <T> T inDataSource(String dsId, IDataSourceCallBack<T> action) {
		// An empty dsId runs the action directly on the current data source; otherwise
		// DataSourceCallBack.execute runs it for that data source, and its result is returned.
		return Util.isEmpty(dsId) ? action.doAction() : DataSourceCallBack.execute(dsId, action);
	}
}
