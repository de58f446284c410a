/*
 * Turns an object graph into JSON text by choosing an output form from each value's runtime type.
 * write does the dispatch, and writeArray and writeBean call back into write for each element, map
 * value, getter result or public field, so nesting is handled by recursion. writeString quotes and
 * escapes every string-like value. The only state is dateStyle, fixed at construction, so one
 * instance can be reused across calls.
 */
package cn.draridex.framework.applet;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 无依赖的JSON生成器：字符串、数值、布尔、日期、文件（绝对路径）、数组、集合、Map及bean（按getter和公共字段）
 */
public class JSONUtilities {

	/** 日期输出方式：0为毫秒数，1为"yyyy-MM-dd HH:mm:ss" */
	protected final int dateStyle;

	public JSONUtilities() {
		// Style 0 writes dates as epoch milliseconds.
		this(0);
	}

	public JSONUtilities(int dateStyle) {
		// Only 1 selects formatted text; any other value, including negatives, falls back to
		// milliseconds in write.
		this.dateStyle = dateStyle;
	}

	/**
	 * 对象转为JSON
	 */
	public StringBuffer parseObject(Object o) {
		StringBuffer sb = new StringBuffer();
		write(sb, o);
		return sb;
	}

	private void write(StringBuffer sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof String || o instanceof Character || o instanceof Enum) {
			// Enums go through toString, which gives the constant name unless the enum overrides
			// it.
			writeString(sb, o.toString());
		} else if (o instanceof Number || o instanceof Boolean) {
			// Written unquoted via toString, so 3.5 becomes 3.5 and true becomes true.
			sb.append(o);
		} else if (o instanceof Date) {
			if (dateStyle == 1) {
				// A new formatter is built on each call and uses the JVM's default time zone, so
				// the same instant can print differently on another host.
				writeString(sb, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o));
			} else {
				// For example, a Date one second after the epoch is written as 1000.
				sb.append(((Date) o).getTime());
			}
		} else if (o instanceof File) {
			writeString(sb, ((File) o).getAbsolutePath());
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				// Keys pass through String.valueOf, so a null key becomes "null", and the keys 1
				// and "1" both become "1".
				writeString(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			writeArray(sb, ((Collection<?>) o).toArray());
		} else if (o.getClass().isArray()) {
			Object[] items = new Object[Array.getLength(o)];
			for (int i = 0; i < items.length; i++) {
				// Array.get boxes primitive elements, so int[]{1,2} becomes [1,2] through the
				// Number branch.
				items[i] = Array.get(o, i);
			}
			writeArray(sb, items);
		} else {
			writeBean(sb, o);
		}
	}

	private void writeArray(StringBuffer sb, Object[] items) {
		sb.append('[');
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			write(sb, items[i]);
		}
		sb.append(']');
	}

	private void writeBean(StringBuffer sb, Object bean) {
		sb.append('{');
		try {
			// Using Object as the stop class keeps getClass from appearing as a "class" property.
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			boolean first = true;
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				// Write-only properties are skipped, and first changes only once something is
				// written, so no leading comma appears.
				if (pd.getReadMethod() == null) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, pd.getName());
				sb.append(':');
				write(sb, pd.getReadMethod().invoke(bean));
			}
			// getFields includes inherited public fields, and these follow the getter-based
			// properties.
			for (Field field : bean.getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, field.getName());
				sb.append(':');
				write(sb, field.get(bean));
			}
		} catch (Exception e) {
			// Any reflection failure, including an exception thrown by a getter, ends the whole
			// conversion; parseObject then returns nothing.
			throw new IllegalArgumentException("不能转为JSON:" + bean.getClass().getName(), e);
		}
		sb.append('}');
	}

	private void writeString(StringBuffer sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20 || c == '<' || c == '>') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
