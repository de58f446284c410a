/*
 * Carries request or response data between the business layer and pages in two lazily created
 * maps: params for loose values and datas for everything else, keyed by name. Dictionaries share
 * one nested map under the DICT key. Single-row beans and GtData objects sit under their own
 * names. GltData lists sit under a name given by the caller, or built from the list class's
 * @VO.name plus the "List" suffix. The many addGltData overloads all end in addGltData(GltData),
 * which computes the storage key. The non-replacing variants merge into an entry already stored
 * under that key instead of overwriting it.
 */
package cn.draridex.framework.comm.dto.ws;

import cn.draridex.framework.comm.annotations.Param;
import cn.draridex.framework.comm.annotations.VO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.Util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据传输对象DTO 说明： 用于业务对象层与页面之间的数据传递！其中包括简单参数集合、字典对象、数据列表对象
 * 
 * 
 */
public class BaseDTO implements Serializable, IBaseDTO {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(BaseDTO.class);
	// 参数
	protected Map<String, Object> params;
	// 数据缓存,简单缓存,如:字典、数据列表集合、单行数据等.
	// 字典项与数据列表集合以固定键传递,单行数据增加到当前集合指定建项
	protected Map<String, Object> datas;

	/**
	 * 增加键值 参数值对象放入参数Map
	 * 
	 * @param params
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addParams(Map<String, Object> params) {
		// The map is created on first use, so getParams returns null until something has been
		// added or set.
		if (this.params == null) {
			this.params = new HashMap<String, Object>(5);
		}
		this.params.putAll(params);
	}

	/**
	 * 增加参数
	 * 
	 * @param pname
	 * @param pvalue
	 */
	@Override
	public void addParam(String pname, String pvalue) {
		if (params == null) {
			params = new HashMap<String, Object>(5);
		}
		// Values added here are Strings even though the map holds Objects; addParams and setParams
		// may put in any type.
		params.put(pname, pvalue);
	}

	/**
	 * 获取参数值
	 * 
	 * @return
	 */
	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * 设置参数值
	 */
	@Override
	public void setParams(Map<String, Object> params) {
		// Keeps the caller's map itself, so later addParam and addParams calls write into that
		// same map.
		this.params = params;
	}

	/**
	 * 获取指定参数
	 * 
	 * @param pname
	 * @return
	 */
	@Override
	public Object getParam(String pname) {
		if (params != null) {
			return params.get(pname);
		}
		return null;
	}

	/**
	 * 增加字典对象
	 * 
	 * @param dicts
	 */
	@Override
	public void addDicts(Dict[] dicts) {
		// A null or empty array is a no-op. Dicts are added in order, so a later dict with the
		// same name replaces the earlier one's items.
		if (dicts == null || dicts.length == 0) {
			return;
		}
		for (Dict dict : dicts) {
			addDict(dict);
		}
	}

	/**
	 * 添加字典
	 * 
	 * @param dict
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addDict(Dict dict) {
		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		// The nested dictionary map is created once and then shared by every addDict call; entries
		// are keyed by dict name.
		if (!datas.containsKey(DICT)) {
			datas.put(DICT, new HashMap<String, Object>(3));
		}
		((Map<String, Object>) datas.get(DICT)).put(dict.getName(),
				dict.getItems());
	}

	/**
	 * 获取指定字典
	 * 
	 * @param dictName
	 * @return
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Dict getDict(String dictName) {
		// Returns null only when no datas or no dictionary map exist; otherwise a fresh Dict is
		// built on each call, even for a name that was never added.
		if (datas != null) {
			Map<String, Object> dicts = (Map<String, Object>) datas.get(DICT);
			if (dicts != null) {
				// 获取指定字典项
				List<Map<String, String>> dictMap = (List<Map<String, String>>) dicts
						.get(dictName);
				// 生成字典项对象
				Dict dict = new Dict(dictName);
				dict.addItems(dictMap);
				return dict;
			}
		}
		return null;
	}

	/**
	 * 获取字典对象
	 * 
	 * @return
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Dict[] getDicts() {
		if (datas != null) {
			// 字典项map
			Map<String, Object> dicts = (Map<String, Object>) datas.get(DICT);
			if (dicts != null) {
				// Reads each entry's value as a map holding a "datas" row list and a "params" map.
				// Result order follows the HashSet, not the order of insertion.
				Set<Dict> dictSet = new HashSet<Dict>(dicts.size());
				for (Map.Entry<String, Object> dictsMap : dicts.entrySet()) {
					Map<String, Object> dictMap = (Map<String, Object>) dictsMap
							.getValue();
					List<Map<String, String>> dictDatas = (List<Map<String, String>>) dictMap
							.get("datas");
					Dict dict = new Dict(dictsMap.getKey());
					if (dictDatas != null) {
						dict.addItems(dictDatas);
					}
					// 名称中含下划线时，设置为操作符
					String dname = dictsMap.getKey();
					// Only an underscore after the first character counts. "user_type" becomes the
					// operator, but "_type" does not.
					if (dname.indexOf("_") > 0) {
						dict.setOper(dname);
					}
					dict.setParam((Map) dictMap.get("params"));
					dictSet.add(dict);
				}
				return dictSet.toArray(new Dict[dictSet.size()]);
			}
		}
		return null;
	}

	/**
	 * 获取指定名称的数据列名 按照参数名称获取数据列表对象
	 * 
	 * @param name
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getGtGltData(String name) {
		// The unchecked cast means a wrong T surfaces as a ClassCastException where the caller
		// assigns the result.
		if (datas != null) {
			return (T) datas.get(name);
		}
		return null;
	}

	/**
	 * 通用数据集合
	 * 
	 * @return
	 */
	@Override
	public Map<String, Object> getDatas() {
		// Returns the live map, so changes by the caller affect this DTO; it is null until the
		// first data is added.
		if (datas != null) {
			return datas;
		}
		return null;
	}

	/**
	 * 增加通用数据对象（GT）
	 * 
	 * @param gtData
	 *            通用数据对象，命名按照GtData.name值
	 */
	@Override
	public void addGtData(GtData gtData) {
		// Uses gtData.getName() as given, without the "$" suffix that the named overload applies.
		if (gtData != null) {
			addGtData_deal(gtData.getName(), gtData);
		}
	}

	/**
	 * 增加通用数据对象
	 * 
	 * @param gtName
	 *            指定名称
	 * @param gtData
	 *            数据列表对象
	 */
	@Override
	public void addGtData(String gtName, GtData gtData) {
		// 若是NCM视图,则增加后缀 $
		if (gtName.startsWith("ncm_gt")) {
			// Names starting with "ncm_gt" are stored with "$" appended, so "ncm_gtUser" becomes
			// the key "ncm_gtUser$". Later lookups and removals must use the suffixed key.
			gtName += "$";
		}
		addGtData_deal(gtName, gtData);
	}

	private void addGtData_deal(String gtName, GtData gtData) {
		// The map is created even when gtData is null, though nothing is then stored.
		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		if (gtData != null) {
			datas.put(gtName, gtData);
		}
	}

	/**
	 * 增加通用数据对象（GT）
	 * 
	 * @param gtData
	 *            通用数据对象，名称按照GtData.name值
	 * @param replace
	 *            是否替换，不替换时已存在同名数据则追加参数
	 */
	@Override
	public void addGtData(GtData gtData, boolean replace) {
		if (gtData != null) {
			addGtData_deal(gtData.getName(), gtData, replace);
		}
	}

	/**
	 * 增加通用数据对象（GT）
	 * 
	 * @param gtName
	 *            指定参数名称
	 * @param gtData
	 *            通用数据对象
	 * @param replace
	 *            是否替换，不替换时已存在同名数据则追加参数
	 */
	@Override
	public void addGtData(String gtName, GtData gtData, boolean replace) {

		if (gtName.startsWith("ncm_gt")) {
			gtName += "$";
		}
		addGtData_deal(gtName, gtData, replace);
	}

	private void addGtData_deal(String gtName, GtData gtData, boolean replace) {
		// With replace the entry is overwritten. Without it, an entry already stored under the key
		// keeps its own object and only receives the new params; the new GtData itself is dropped.
		if (replace) {// 直接覆盖
			addGtData_deal(gtName, gtData);
			return;
		}

		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		if (gtData != null) {
			// 从 datas获取是否已经存在
			GtData existing = (GtData) datas.get(gtName);
			if (existing != null) { // 以存在，添加参数
				existing.addParams(gtData.getParams());
			} else {
				addGtData_deal(gtName, gtData);
			}
		}
	}

	/**
	 * 增加通用列表数据对象（GLT）
	 * 
	 * @param gltData
	 *            通用列表数据对象，名称按照GtData.name值或者VO注释@VO.name值加List
	 */
	@Override
	public void addGltData(GltData gltData) {

		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		if (gltData != null) {
			StringBuffer name = new StringBuffer(gltData.getName());
			// 未指定名称，则根据数据集情况设置名称
			if ("".equals(gltData.getName())) {
				// 按首个数据项的@VO.name获取列表数据对象的名称
				List dataset = gltData.getDataset();
				// An unnamed, empty list has no class to take a name from, so it is rejected.
				if (dataset == null || dataset.isEmpty()) {
					throw new AppException(
							"请给GltData数据集指定name值.注：如果数据项为VO,则GltData.name为@VO.name值!");
				} else {
					// Only the first element's class is inspected. With @VO(name="user") the key
					// becomes "userList".
					Object first = dataset.get(0);
					VO annVO = first.getClass().getAnnotation(VO.class);
					String voName = annVO.name();
					if (voName == null || "".equals(voName.trim())) {
						throw new AppException(first.getClass() + "未指定@VO呀@VO.name属性为空!");
					}
					// 给名称加List
					name.append(voName + VO_BEAN_SUFFIX);
				}
			} else if (gltData.getName().endsWith("VO")) {
				// A name ending in "VO" gets the suffix too, so "userVO" is stored as
				// "userVOList".
				name.append(VO_BEAN_SUFFIX);
			}
			// Put replaces any earlier entry under the same key.
			datas.put(name.toString(), gltData);
		}
	}

	/**
	 * 增加通用列表数据对象
	 * 
	 * @param gltData
	 *            数据列表对象
	 * @param replace
	 *            是否替换，不替换时已存在同名数据则追加数据和参数
	 */
	@Override
	public void addGltData(GltData gltData, boolean replace) {
		if (replace) {// 直接覆盖
			addGltData(gltData);
			return;
		}

		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		if (gltData != null) {
			// 从 datas获取是否已经存在，名称与addGltData(GltData)存放时的键相同
			String name = gltData.getName();
			List dataset = gltData.getDataset();
			// Repeats the key rules of addGltData(GltData) so the lookup finds what that method
			// stored. An unnamed empty list keeps "" here, and addGltData then throws.
			if ("".equals(name) && !(dataset == null || dataset.isEmpty())) {
				name = dataset.get(0).getClass().getAnnotation(VO.class).name() + VO_BEAN_SUFFIX;
			} else if (name.endsWith("VO")) {
				name += VO_BEAN_SUFFIX;
			}
			GltData existing = (GltData) datas.get(name);
			// When an entry exists, both its dataset and its params are extended. The lookup uses
			// the key addGltData(GltData) derives from the name.
			if (existing != null) { // 以存在，添加参数
				existing.addData(gltData.getDataset());
				existing.addParams(gltData.getParams());
			} else {
				addGltData(gltData);
			}
		}
	}

	/**
	 * 增加通用数据对象（GT）
	 * 
	 * @param singleRowVOBean
	 *            单行数据
	 */
	@Override
	public void addGtData(Object singleRowVOBean) {
		if (singleRowVOBean == null) {
			return;
		}
		// The key is @VO.name as written, with neither the "List" nor the "$" suffix.
		VO uiModel = singleRowVOBean.getClass().getAnnotation(VO.class);
		if (uiModel == null) {
			LOGGER.warn(singleRowVOBean.getClass().getName() + "未指定@VO");
			return;
		}
		String gtName = uiModel.name();
		addGtData_deal(gtName, singleRowVOBean);
	}

	@Override
	public void addGtData(String gtName, Object singleRowVOBean) {
		// 若是NCM视图,则增加后缀 $
		if (gtName.startsWith("ncm_gt")) {
			gtName += "$";
		}
		addGtData_deal(gtName, singleRowVOBean);
	}

	private void addGtData_deal(String gtName, Object singleRowVOBean) {
		// A null bean returns before the map is created, unlike the GtData variant.
		if (singleRowVOBean == null) {
			return;
		}
		if (datas == null) {
			datas = new HashMap<String, Object>(3);
		}
		datas.put(gtName, singleRowVOBean);
	}

	/**
	 * 增加通用列表数据对象,对象为VO列表
	 * 
	 * @param voBeanList
	 *            VO列表
	 * @throws AppException
	 */
	@Override
	public <T> void addGltData(List<T> voBeanList, Long rowCnt, Class<T> voClass)
			throws AppException {

		// The class is required only when the list is null or empty, because otherwise the later
		// code takes it from the first element.
		if (voBeanList == null || voBeanList.isEmpty()) {
			if (voClass == null) {
				throw new AppException("未指定VO类型!");
			}
		}
		addGltData(null, voBeanList, rowCnt, voClass);

	}

	/**
	 * 增加通用列表数据对象,对象为VO列表
	 * 
	 * @param voBeanList
	 *            VO列表
	 * @throws AppException
	 */
	@Override
	public <T> void addGltData(List<T> voBeanList, Long rowCnt,
			Class<T> voClass, String gltName) throws AppException {

		if (voBeanList == null || voBeanList.isEmpty()) {
			if (voClass == null) {
				throw new AppException("未指定VO类型!");
			}
		}
		// An explicit name goes to the named overload, so @VO is not consulted.
		addGltData(gltName, null, voBeanList, rowCnt, voClass);
	}

	/**
	 * 增加通用列表数据对象,对象为VO列表
	 * 
	 * @param voBeanList
	 *            VO列表
	 * @throws AppException
	 */
	@Override
	public <T> void addGltData(List<T> voBeanList, Long rowCnt,
			Class<T> voClass, T total) throws AppException {
		if (voBeanList == null || voBeanList.isEmpty()) {
			if (voClass == null) {
				throw new AppException("未指定VO类型!");
			}
		}
		addGltData(null, voBeanList, rowCnt, voClass, total);

	}

	/**
	 * 增加通用列表数据对象,对象为VO列表
	 * 
	 * @param voBeanList
	 *            VO列表
	 * @throws AppException
	 */
	@Override
	public <T> void addGltData(List<T> voBeanList, Long rowCnt,
			Class<T> voClass, String gltName, T total) throws AppException {
		if (voBeanList == null || voBeanList.isEmpty()) {
			if (voClass == null) {
				throw new AppException("未指定VO类型!");
			}
		}
		addGltData(gltName, null, voBeanList, rowCnt, voClass, total);

	}

	/**
	 * 
	 * @param params
	 *            参数
	 * @param voBeanList
	 *            列表数据
	 * @param voClass
	 *            VO类型，如果列表数据已给出，则可以不填，否则必须给出VO类型
	 */
	@Override
	public <T> void addGltData(Map<String, Object> params,
			List<T> voBeanList, Long rowCnt, Class<T> voClass) {
		// Falls back to the runtime class of the first element when no class is given.
		Class<T> cls = voClass;
		if (cls == null && !(voBeanList == null || voBeanList.isEmpty())) {
			Object voBean = voBeanList.get(0);
			cls = (Class<T>) voBean.getClass();
		}
		if (cls == null) {
			throw new AppException("VO列表为空，或未指定VO类型!");
		}
		VO uiModel = cls.getAnnotation(VO.class);
		if (uiModel == null) {
			LOGGER.warn(cls.getName() + "未指定@VO");
			return;
		}
		// For @VO(name="user") the name is "userList". The named overload then keeps it unchanged,
		// since it does not end in "VO".
		String name = uiModel.name() + VO_BEAN_SUFFIX;
		addGltData(name, params, voBeanList, rowCnt, voClass);

	}

	public <T> void addGltData(Map<String, Object> params,
			List<T> voBeanList, Long rowCnt, Class<T> voClass, T total) {
		Class<T> cls = voClass;
		if (cls == null && !(voBeanList == null || voBeanList.isEmpty())) {
			Object voBean = voBeanList.get(0);
			cls = (Class<T>) voBean.getClass();
		}
		if (cls == null) {
			throw new AppException("VO列表为空，或未指定VO类型!");
		}
		VO uiModel = cls.getAnnotation(VO.class);
		if (uiModel == null) {
			LOGGER.warn(cls.getName() + "未指定@VO");
			return;
		}
		String name = uiModel.name() + VO_BEAN_SUFFIX;
		// Passes the resolved class, so convertVO2Map has a class even when the caller gave none.
		addGltData(name, params, voBeanList, rowCnt, cls, total);
	}

	/**
	 * 
	 * @param gltName
	 *            名称
	 * @param params
	 *            参数
	 * @param voBeanList
	 *            列表数据
	 * @param voClass
	 *            VO类型，如果列表数据已给出，则可以不填，否则必须给出VO类型
	 */
	@Override
	public <T> void addGltData(String gltName, Map<String, Object> params,
			List<T> voBeanList, Long rowCnt, Class<T> voClass) {
		String name = gltName;
		// 若是NCM视图,则增加后缀 $
		if (name.startsWith("ncm_glt")) {
			name += "$";
		}

		GltData gltData = new GltData<T>(name);
		if (!(voBeanList == null || voBeanList.isEmpty())) {
			gltData.addData(voBeanList);
		}
		if (!(params == null || params.isEmpty())) {
			gltData.addParams(params);
			// Only done when params are present; GltData.setName stores the name as a "name"
			// param.
			gltData.setName(name);
		}
		// The row count is stored on every call, even when rowCnt is null.
		gltData.addParam(ROWSCOUNT, rowCnt);
		addGltData(gltData);
	}

	public <T> void addGltData(String gltName, Map<String, Object> params,
			List<T> voBeanList, Long rowCnt, Class<T> voClass, T total) {
		String name = gltName;
		// 若是NCM视图,则增加后缀 $
		if (name.startsWith("ncm_glt")) {
			name += "$";
		}

		GltData gltData = new GltData<T>(name);
		if (!(voBeanList == null || voBeanList.isEmpty())) {
			gltData.addData(voBeanList);
		}
		if (!(params == null || params.isEmpty())) {
			gltData.addParams(params);
			gltData.setName(name);
		}
		gltData.addParam(ROWSCOUNT, rowCnt);
		if (total != null) {
			// The total row is turned into a map keyed by @Param names and sent as the TOTAL
			// param.
			Map<String, Object> totalMap = convertVO2Map(voClass != null ? voClass : (Class<T>) total.getClass(), total);
			gltData.addParam(TOTAL, totalMap);
		}
		addGltData(gltData);
	}

	/**
	 * 把查询出来汇总行数据VO转换成业务中需要的map
	 * 
	 * @param voClass
	 * @param total
	 * @return
	 */
	private <T> Map<String, Object> convertVO2Map(Class<T> voClass, T total) {
		// Only fields declared directly on voClass count; inherited fields are not looked at.
		Field[] fields = voClass.getDeclaredFields();
		Map<String, Param> fieldsAnnotations = new HashMap<String, Param>(
				fields.length);
		for (Field field : fields) {
			// Fields without @Param map to null here, so their values are dropped below.
			fieldsAnnotations.put(field.getName().toUpperCase(),
					field.getAnnotation(Param.class));
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> totalMap = Util.beanToMap(total);
		Map<String, Object> totalMapConverted = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : totalMap.entrySet()) {
			// A bean-map entry survives only if its key equals an upper-cased field name that
			// carries @Param. A field amount with @Param(name="amt") turns key "AMOUNT" into
			// "amt".
			if (fieldsAnnotations.get(entry.getKey()) != null) {
				totalMapConverted
						.put(fieldsAnnotations.get(entry.getKey()).name(),
								entry.getValue());
			}
		}
		return totalMapConverted;
	}

	@Override
	public void removeDataByKey(String key) {
		// The key must match exactly, including any "$" or "List" suffix added when the entry was
		// stored.
		if (datas != null) {
			datas.remove(key);
		}

	}
}
