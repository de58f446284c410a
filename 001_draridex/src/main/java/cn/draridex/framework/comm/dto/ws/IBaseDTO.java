package cn.draridex.framework.comm.dto.ws;

import cn.draridex.framework.comm.exception.AppException;

import java.util.List;
import java.util.Map;

/**
 * IBaseDTO,继承后需要存储:参数对象params、GtData、GltData、VO
 * 
 * 
 */
public interface IBaseDTO {
	/** 数据字典 */
	public static final String DICT = "dict";
	/** 数据行数 */
	public static final String ROWSCOUNT = "rowsCount";
	/** 列表对象命名后缀,用于VO */
	public static final String VO_BEAN_SUFFIX = "List";
	/**
	 * 数据列表分页大小
	 */
	public static final String GLT_PAGE_SIZE = "pageSize";
	/**
	 * 数据列表当前页码
	 */
	public static final String GLT_START_PAGE = "curPageNum";
	/**
	 * Flags are Strings, so compare them with equals, not ==.
	 */
	public final static String FHZ_SUCCESS = "1";// 成功
	public final static String FHZ_FAILURE = "-1";// 失败
	/**
	 * Unlike the two flags above, this one is not numeric, so flags must not be parsed as
	 * integers.
	 */
	public final static String FHZ_FAILURE_CSRF = "CSRF";// 非法请求，安全提示

	/** dto中不予前台返回的临时Gt数据项 */
	public final static String IO_TMPDATAS = "@tmpGtDatas";
	/** 汇总数据 */
	public static final String TOTAL = "total";

	/**
	 * 增加参数
	 * 
	 * @param params
	 *            请求参数
	 */
	public void addParams(Map<String, Object> params);

	/**
	 * 增加参数
	 * 
	 * @param pname
	 * @param pvalue
	 */
	public void addParam(String pname, String pvalue);

	/**
	 * 获取参数值
	 * 
	 * @return
	 */
	public Map<String, Object> getParams();

	/**
	 * 设置参数值
	 */
	public void setParams(Map<String, Object> params);

	/**
	 * 获取指定参数
	 * 
	 * @param pname
	 * @return
	 */
	public Object getParam(String pname);

	/**
	 * 增加字典对象
	 * 
	 * @param dicts
	 */
	public void addDicts(Dict[] dicts);

	/**
	 * 添加字典
	 * 
	 * @param dict
	 */
	public void addDict(Dict dict);

	/**
	 * 获取字典对象
	 * 
	 * @param dictName
	 * @return
	 */
	public Dict getDict(String dictName);

	/**
	 * 获取字典对象
	 * 
	 * @return
	 */
	public Dict[] getDicts();

	/**
	 * 获取指定名称的列表数据
	 * 
	 * @param gltName
	 * @return
	 */
	public <T> T getGtGltData(String gltName);

	/**
	 * 增加通用数据对象
	 * 
	 * @param gtData
	 *            数据对象，按照名称自动获取名称
	 */
	public void addGtData(GtData gtData);

	/**
	 * 增加通用数据对象
	 * 
	 * @param name
	 *            指定名称
	 * @param gtData
	 *            数据对象
	 */
	public void addGtData(String name, GtData gtData);

	/**
	 * 增加通用数据对象
	 * 
	 * @param gtData
	 *            GT数据
	 * @param replace
	 *            是否替换，不替换时已存在同名数据则追加参数
	 */
	public void addGtData(GtData gtData, boolean replace);

	/**
	 * 增加通用数据对象
	 * 
	 * @param gtData
	 *            GT数据
	 * @param replace
	 *            是否替换，不替换时已存在同名数据则追加参数
	 */
	public void addGtData(String name, GtData gtData, boolean replace);

	/**
	 * 增加数据集合
	 * 
	 * @param gltData
	 */
	public void addGltData(GltData gltData);

	/**
	 * 增加数据集合
	 * 
	 * @param gltData
	 * @param replace
	 *            是否替换，不替换时已存在同名数据则追加数据和参数
	 */
	public void addGltData(GltData gltData, boolean replace);

	/**
	 * 增加数据单行数据
	 * 
	 * @param voBean
	 */
	public void addGtData(Object voBean);

	/**
	 * 增加数据单行数据，按照GT的指定name增加（不建议使用）
	 * 
	 * @param gtName
	 * @param voBean
	 */
	public void addGtData(String gtName, Object voBean);

	/**
	 * 根据VO的@VO.name属性生成GltData对象
	 * 
	 * @param voList
	 *            VO对象类型的列表
	 * @param voClass
	 *            如果voList为空，或行数为空 则必须指定VO的类型
	 */
	public <T> void addGltData(Map<String, Object> params, List<T> voList,
			Long rowCnt, Class<T> voClass);

	/**
	 * 根据名称生成GltData对象,放置在 datas中 key = name
	 * 
	 * @param gltName
	 *            生成的GltData名称
	 * @param params
	 *            GltData的params参数
	 * @param voList
	 *            数据列表，VO对象
	 * @param voClass
	 *            如果voList为空，或行数为空 则必须指定VO的类型
	 */
	public <T> void addGltData(String gltName, Map<String, Object> params,
			List<T> voList, Long rowCnt, Class<T> voClass);

	/**
	 * 根据VO列表生成GltData,按照VO的注释@VO.name生成
	 * 
	 * @param voList
	 *            VO列表
	 * @param voClass
	 *            如果voList为空，或行数为空 则必须指定VO的类型
	 */
	public <T> void addGltData(List<T> voList, Long rowCnt, Class<T> voClass)
			throws AppException;

	/**
	 * 增加数据列表对象
	 * 
	 * @param gltName
	 *            生成的GltData名称
	 * @param voList
	 *            VO列表
	 * @param voClass
	 *            如果voList为空，或行数为空 则必须指定VO的类型
	 */
	public <T> void addGltData(List<T> voList, Long rowCnt, Class<T> voClass,
			String gltName) throws AppException;

	/**
	 * 根据VO列表生成GltData,按照VO的注释@VO.name生成
	 * 
	 * @param voList
	 *            VO列表
	 * @param voClass
	 *            如果voList为空，或行数为空 则必须指定VO的类型
	 */
	public <T> void addGltData(List<T> voList, Long rowCnt, Class<T> voClass,
			T total) throws AppException;

	/**
	 * 根据VO列表生成GltData,按照VO的注释@VO.name生成
	 * 
	 * @param voList
	 *            VO列表
	 * @param voClass
	 *            如果voList为空，或行数为空 则必须指定VO的类型
	 */
	public <T> void addGltData(List<T> voList, Long rowCnt, Class<T> voClass,
			String gltName, T total) throws AppException;

	/**
	 * 获取GT GLT数据对象
	 * 
	 * @return
	 */
	public Map<String, Object> getDatas();

	/**
	 * 根据指定key，移除数据对象
	 * 
	 * @param key
	 */
	public void removeDataByKey(String key);
}
