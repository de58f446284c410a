/*
 * Finds classes under one or more packages on the classpath. Each package becomes a classpath*:
 * pattern, and every readable .class resource is read as metadata without loading it. The filter
 * sees the class name and its annotation names, and only the classes it keeps are loaded with
 * Class.forName. ActionClassFilter keeps only classes that carry the Action annotation.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.annotations.Action;
import cn.draridex.framework.comm.exception.AppException;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;

public class ClassUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClassUtils.class);

	/**
	 * 获得指定包下的所有类。
	 * 
	 * @param basePackage
	 *            以逗号分隔的包名，包体系。
	 * @param classFilter
	 *            类过滤器
	 * @return
	 */
	public static Class<?>[] scanClass(String basePackage,
			IClassFilter classFilter) {
		// The resolver serves both as the ResourceLoader for the metadata reader factory and,
		// after the cast, as the pattern resolver.
		ResourceLoader resourceLoader = new PathMatchingResourcePatternResolver();
		String ENTITY_CLASS_RESOURCE_PATTERN = "/**/*.class";
		Set<Class<?>> classSet = new HashSet<Class<?>>();
		try {
			if (basePackage != null && !"".equals(basePackage.trim())) {
				String[] packages = basePackage.split(",");
				for (String str : packages) {
					String pattern = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX
							+ org.springframework.util.ClassUtils
									.convertClassNameToResourcePath(str)
							+ ENTITY_CLASS_RESOURCE_PATTERN;
					Resource[] resources = ResourcePatternResolver.class.cast(
							resourceLoader).getResources(pattern);
					MetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory(
							resourceLoader);
					for (Resource resource : resources) {
						if (resource.isReadable()) {
							MetadataReader metadataReader = metadataReaderFactory
									.getMetadataReader(resource);
							String className = metadataReader
									.getClassMetadata().getClassName();
							if (!classFilter.doFilter(className, metadataReader
									.getAnnotationMetadata()
									.getAnnotationTypes())) {
								// Class.forName loads and initializes the class, and the set drops
								// duplicates when packages overlap; a null or blank basePackage
								// leaves the set empty and yields an empty array.
								classSet.add(Class.forName(className));
							}
						}
					}
				}
			}
			return classSet.toArray(new Class[classSet.size()]);
		} catch (Exception e) {
			throw new AppException("扫描类时出错，" + e.getLocalizedMessage(), e);
		}
	}

	public interface IClassFilter {
		/**
		 * 过滤类,返回值true为过滤,false为不过滤
		 * 
		 * @param className
		 * @param annotations
		 * @return
		 */
		boolean doFilter(String className, Set<String> annotations);
	}

	/**
	 * 过滤action类以外的类
	 */
	public static class ActionClassFilter implements IClassFilter {

		@Override
		public boolean doFilter(String className, Set<String> annotations) {
			// Returning false keeps the class, so only classes whose annotation names include the
			// full name of Action pass; all others return true and are skipped.
			for (String anno : annotations) {
				if (Action.class.getName().equals(anno)) {
					return false;
				}
			}
			return true;
		}
		
	}

	public static void main(String[] args) {
		String dd = "java.lang.String";
		// Prints 9  String, because the last dot in java.lang.String is at index 9.
		System.out.println(dd.lastIndexOf(".") +"  "+dd.substring(dd.lastIndexOf(".") + 1));
	}
}
