/*
 * Shares one default Gson instance for converting objects to and from JSON. A parse failure in
 * either fromJson becomes an AppException with a fixed message, and the original cause is not
 * kept.
 */
package cn.draridex.framework.util;

import cn.draridex.framework.comm.exception.AppException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * @describ : 抽取gson的方法
 */
public class JsonAdapter {
	private final static Gson JSON = new GsonBuilder().create();

	public static String toJson(Object o) {
		return JSON.toJson(o);
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		try {
			return JSON.fromJson(json, classOfT);
		} catch (Exception e) {
			throw new AppException("传入数据格式有误!");
		}
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		try {
			return JSON.fromJson(json, typeOfT);
		} catch (Exception e) {
			throw new AppException("传入数据格式有误!");
		}
	}
}
