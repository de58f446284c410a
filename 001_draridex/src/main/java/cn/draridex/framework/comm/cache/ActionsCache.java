/*
 * Builds and serves a singleton registry of action classes keyed by action name. refreshAll scans
 * the packages set by ACTION_BASE_PACKAGE, and reflectAction turns each class carrying @Action
 * into an ActionMap holding its public operations, the class- and method-level attribute mappers
 * parsed from JSON, and an instance. Entries go into a static map in the constructor-created
 * singleton. getAllItem runs the scan only while the map is empty; getItem and refreshByKey only
 * read it, so they find nothing until a scan has run, and setItem does nothing.
 */
package cn.draridex.framework.comm.cache;

import cn.draridex.framework.comm.annotations.Action;
import cn.draridex.framework.comm.annotations.Mapper;
import cn.draridex.framework.comm.annotations.Mappers;
import cn.draridex.framework.comm.annotations.Operate;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.ClassUtils;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.JsonAdapter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务缓存器
 */
public class ActionsCache implements ICache<ActionMap> {

	/**
	 * The generic type handed to JsonAdapter.fromJson so a vo string parses into a map of field
	 * names to maps of key and value.
	 */
	private static final Type VOJSONTYPE = new TypeToken<Map<String, Map<String, String>>>() {
	}.getType();

	private static final Logger LOGGER = LoggerFactory.getLogger(SysConfCache.class);

	private static final long serialVersionUID = -7978348788757125969L;

	/**
	 * Creating the singleton here runs the constructor, which assigns the static cache; cache has
	 * no initializer of its own, which keeps it from resetting the map after the constructor has
	 * set it.
	 */
	private static ICache<ActionMap> oCache = new ActionsCache();

	private static Map<String, ActionMap> cache;

	private ActionsCache() {
		cache = new HashMap<String, ActionMap>();
	}

	/**
	 * The lock only covers returning the instance built during class initialization.
	 */
	public synchronized static ICache<ActionMap> getInstance() {
		return oCache;
	}

	@Override
	public String getCacheName() {
		return Cache.CACHE_ACTIONS.name;
	}

	@Override
	public void refreshAll(IDAO dao) throws Exception {
		// Scans the configured pattern, default cn.draridex.**.web.**; entries are put by name and
		// never removed.
		reflectActions(ClassUtils.scanClass(ConfUtil.getParam("ACTION_BASE_PACKAGE", "cn.draridex.**.web.**"),
				new ActionClassFilter()));

	}

	@Override
	public ActionMap getItem(IDAO dao, String key) throws Exception {
		return cache.get(key);
	}

	@Override
	public void setItem(String key, ActionMap value) {

	}

	@Override
	public Map<?, ActionMap> getAllItem(IDAO dao) throws Exception {
		// A scan runs only while nothing is cached, and since entries are never removed, later
		// calls return the existing map.
		if (cache.isEmpty()) {
			refreshAll(dao);
		}
		// The returned view is read-only; put or remove on it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(cache);
	}

	@Override
	public ActionMap refreshByKey(IDAO dao, String key) throws Exception {
		return getItem(dao, key);
	}

	/**
	 * 反射Action类过滤器
	 */
	class ActionClassFilter implements ClassUtils.IClassFilter {

		@Override
		public boolean doFilter(String className, Set<String> annotations) {
			// Annotations are compared by fully qualified name; false is returned only when
			// @Action is present, and reflectAction checks for @Action again anyway.
			for (String anno : annotations) {
				if (Action.class.getName().equals(anno)) {
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * 反射业务信息并保存于cache
	 * 
	 * @param classes
	 */
	private void reflectActions(Class<?>[] classes) {
		for (Class<?> cls : classes) {
			reflectAction(cls);
		}

	}

	private void reflectAction(Class<?> actionClass) {
		Action actAnno = actionClass.getAnnotation(Action.class);

		if (actAnno != null) {

			String name = actAnno.name();

			// With an empty name the simple class name is used: an unnamed @Action on
			// cn.draridex.demo.web.UserAction registers as "UserAction".
			if ("".equals(name)) {
				/** 使用类名 **/
				name = actionClass.getName();
				name = name.substring(name.lastIndexOf(".") + 1);
			}

			ActionMap actionMap = new ActionMap();
			actionMap.setName(name);
			actionMap.setClazz(actionClass);

			Mapper mapCls = actionClass.getAnnotation(Mapper.class);
			Mappers mapClss = actionClass.getAnnotation(Mappers.class);

			// The single @Mapper is added before the elements of @Mappers, which keep their array
			// order.
			if (mapCls != null) {
				addAttrMapper(null, actionMap, mapCls.uo(), mapCls.vo(), mapCls.autoMap(), mapCls.reverse());
			}

			if (mapClss != null) {
				for (Mapper mapper : mapClss.value()) {
					addAttrMapper(null, actionMap, mapper.uo(), mapper.vo(), mapper.autoMap(), mapper.reverse());
				}
			}

			/**
			 * 取方法
			 */
			Method[] methods = actionClass.getDeclaredMethods();
			// getDeclaredMethods gives no inherited methods, and its order is not fixed.
			for (Method method : methods) {

				/**
				 * 只能取非静态的public方法
				 */
				if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
					continue;
				}

				/**
				 * 参数只能为IReqDTO，或IReqDTO和Dict
				 */
				Class[] paramTyps = method.getParameterTypes();
				if (paramTyps == null) {
					LOGGER.error(actionClass.getName() + "类" + method.getName() + "方法参数类型不是IReqDTO");
					continue;

				} else if (paramTyps.length == 1) {
					if (!"cn.draridex.framework.comm.dto.ws.IReqDTO".equals(paramTyps[0].getName())) {
						LOGGER.error(actionClass.getName() + "类" + method.getName() + "方法参数类型不是IReqDTO");
						continue;
					}

				} else if (paramTyps.length == 2) {

					if (!"cn.draridex.framework.comm.dto.ws.IReqDTO".equals(paramTyps[0].getName()) || !"cn.draridex.framework.comm.dto.ws.Dict".equals(paramTyps[1].getName())) {
						LOGGER.error(actionClass.getName() + "类" + method.getName() + "方法参数类型不是IReqDTO和Dict");
						continue;
					}

				} else {
					LOGGER.error(actionClass.getName() + "类" + method.getName() + "方法参数类型不是IReqDTO");
					continue;
				}

				Operate operAnn = method.getAnnotation(Operate.class);

				String operName = "";

				if (operAnn != null) {
					// An @Operate with an empty name registers under the method name.
					operName = "".equals(operAnn.name()) ? method.getName() : operAnn.name();
				} else {
					operName = method.getName();// 使用方法名
				}

				Mapper mapMethod = method.getAnnotation(Mapper.class);
				Mappers mapMethods = method.getAnnotation(Mappers.class);

				if (mapMethod != null) {
					// Method mappers are keyed by the Java method name, not the operation name, so
					// lookups must first resolve the operation through getMethodName.
					addAttrMapper(method.getName(), actionMap, mapMethod.uo(), mapMethod.vo(), mapMethod.autoMap(), mapMethod.reverse());
				}
				if (mapMethods != null) {
					for (Mapper mapper : mapMethods.value()) {
						addAttrMapper(method.getName(), actionMap, mapper.uo(), mapper.vo(), mapper.autoMap(), mapper.reverse());
					}
				}

				// Two methods sharing an operation name leave only the later one, and which is
				// later depends on getDeclaredMethods order.
				actionMap.addOperMap(operName, method.getName());

			}

			// An instance is made only when an operation was found; it needs a no-argument
			// constructor, and on failure the error is logged and the entry is still stored with a
			// null instance.
			if (!actionMap.isEmpty()) {
				try {
					actionMap.setInstance(actionClass.newInstance());
				} catch (Exception e) {
					LOGGER.error("action初始化失败," + e.getLocalizedMessage(), e);
				}
			}

			// Stored even without operations; a second class with the same name replaces the
			// first.
			cache.put(name, actionMap);

		}

	}

	/**
	 * 添加属性映射关系
	 * 
	 * @param methodName
	 * @param actionMap
	 * @param uo
	 * @param vo
	 */
	private static void addAttrMapper(String methodName, ActionMap actionMap, String uo, String vo, boolean autoMap, boolean reverse) {
		ActionMap.Mapper clsMap = actionMap.new Mapper();

		clsMap.setUo(uo);
		clsMap.setReverse(reverse);
		clsMap.setAutoMap(autoMap);
		// The annotation holds JSON without outer braces, so they are added here:
		// "field_1":{"uo":"000"} becomes {"field_1":{"uo":"000"}}, giving key field_1 mapped to uo
		// → 000.
		StringBuffer voJsonStr = new StringBuffer(15);
		voJsonStr.append("{").append(vo).append("}");

		Map<String, Map<String, String>> voMap = JsonAdapter.fromJson(voJsonStr.toString(), VOJSONTYPE);
		clsMap.setVo(voMap);

		// A null or blank method name means the mapper came from the class annotation.
		if (methodName == null || "".equals(methodName.trim())) {
			actionMap.addClassAttrMapper(clsMap);
		} else {
			actionMap.addMethodAttrMapper(methodName, clsMap);
		}

	}

}
