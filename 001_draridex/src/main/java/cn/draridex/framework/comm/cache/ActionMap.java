/*
 * Holds what one action class registers: the class, an instance of it, its name, a map from
 * operation name to Java method name, and attribute Mapper lists at class level and per method.
 * ActionsCache builds one per class carrying @Action, adds operations and mappers while reading
 * the class, then sets the instance. Every collection is created lazily on first add, so the
 * getters differ in what they return when nothing was added.
 */
package cn.draridex.framework.comm.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionMap {
	
	private Class<?> clazz = null;
	
	private Object instance = null;

	/**
	 * 系统定义的业务名称 唯一标识
	 */
	private String name;

	/**
	 * 操作
	 * key:操作名称 <br/> value:方法名称<br/>
	 */
	private Map<String, String> operates;

	
	private List<Mapper> classAttrMappers;
	
	private Map<String,List<Mapper>> methodAttrMappers;
	
	
	/**
	 * The list starts with room for two, since classes usually carry one or a few mappers.
	 */
	public void addClassAttrMapper(Mapper e){
		if(classAttrMappers==null){
			classAttrMappers = new ArrayList<Mapper>(2);
		}
		classAttrMappers.add(e);
	}
	
	/**
	 * Mappers are grouped under the Java method name; a name seen for the first time gets its own
	 * list.
	 */
	public void addMethodAttrMapper(String methodName,Mapper e){
		if(methodAttrMappers==null){
			methodAttrMappers = new HashMap<>(6);
		}
		if(methodAttrMappers.get(methodName)==null){
			methodAttrMappers.put(methodName, new ArrayList<Mapper>(2));
		}
		methodAttrMappers.get(methodName).add(e);
	}



	/**
	 * When nothing was added, a new empty list is returned and not stored, so adding to it changes
	 * nothing here.
	 */
	public List<Mapper> getClassAttrMappers() {
		if(classAttrMappers==null){
			return new ArrayList<Mapper>(1);
		}
		return classAttrMappers;
	}


	public void setClassAttrMappers(List<Mapper> classAttrMappers) {
		this.classAttrMappers = classAttrMappers;
	}


	/**
	 * Returns null both when no method mappers exist at all and when this method has none, so
	 * callers must check for null.
	 */
	public List<Mapper> getMethodAttrMappersByMethod(String methodName){
		if(methodAttrMappers!=null){
			return methodAttrMappers.get(methodName);
		}
		return null;
	}


	public Map<String, List<Mapper>> getMethodAttrMappers() {
		return methodAttrMappers;
	}


	public void setMethodAttrMappers(Map<String, List<Mapper>> methodAttrMappers) {
		this.methodAttrMappers = methodAttrMappers;
	}



	
	/**
	 * An inner, non-static class, so each instance is tied to an ActionMap and is created with
	 * actionMap.new Mapper().
	 */
	public class Mapper{

		/**
		 * 用户自定义类型<br/>
		 */
		private String uo;
		
		/**
		 * 默认的VO对象<br/>
		 * <p>若为key则键，若为value则值</p>
		 */
		private Map<String, Map<String, String>> vo;
		
		
		private boolean autoMap = true;
		
		private boolean reverse = false;

		
		public String getUo() {
			return uo;
		}



		public void setUo(String uo) {
			this.uo = uo;
		}



		public Map<String, Map<String, String>> getVo() {
			return vo;
		}



		public void setVo(Map<String, Map<String, String>> vo) {
			this.vo = vo;
		}
		
		


		public boolean isAutoMap() {
			return autoMap;
		}



		public void setAutoMap(boolean autoMap) {
			this.autoMap = autoMap;
		}



		public boolean isReverse() {
			return reverse;
		}



		public void setReverse(boolean reverse) {
			this.reverse = reverse;
		}



		public Mapper(){
			
		}
			
			
			
	}
	

	/**
	 * The cast is unchecked; asking for the wrong type fails with ClassCastException at the
	 * caller's assignment.
	 */
	public <T> T getInstance() {
		return (T) instance;
	}

	public <T> void setInstance(T instance) {
		this.instance = instance;
	}
	
	/**
	 * True when operates was never created or holds no entries.
	 */
	public boolean isEmpty(){
		return operates != null ? operates.isEmpty(): true;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}


	public ActionMap() {
		
	}

	public void addOperMap(String operName, String methodName) {
		if (operates == null) {
			operates = new HashMap<String, String>(5);
		}
		operates.put(operName, methodName);
	}

	/**
	 * Returns "" when no operation was ever added but null for an unknown name once any exists;
	 * callers must handle both.
	 */
	public String getMethodName(String operName) {
		if (operates == null) {
			return "";
		}
		return operates.get(operName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}



	public Map<String, String> getOperates() {
		return operates;
	}



	public void setOperates(Map<String, String> operates) {
		this.operates = operates;
	}

	

}
