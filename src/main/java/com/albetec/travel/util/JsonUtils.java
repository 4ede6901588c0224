/*
 * Converts between JSON text and objects with Gson, building a fresh Gson on each call with the
 * date pattern "yyyy-MM-dd HH:mm:ss", so dates are read and written in that one form.
 */
package com.albetec.travel.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/* *
 * 功能简述: Json相关处理公共类 <br/>
 */
public class JsonUtils {

	/**
	 * 描述: 转换Json → Object
	 */
	public static <T> T fromJson(String jsonString, Class<T> clazz)throws Exception {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gson.fromJson(jsonString, clazz);
	}
	
	/**
	 * 描述: 转换Json → Object List
	 */
	public static <T> List<T> fromJsonList(String jsonString, Class<T> clazz)throws Exception {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// The Type from CommonUtils.newParameterizedType goes to Gson's Type overload of fromJson,
		// and the result is returned as List<T>.
		return gson.fromJson(jsonString, CommonUtils.newParameterizedType(List.class, clazz));
	}
	
	/**
	 * 描述: 转换Object → Json
	 */
	public static String toJson(Object object) throws Exception {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gson.toJson(object);
	}
}
