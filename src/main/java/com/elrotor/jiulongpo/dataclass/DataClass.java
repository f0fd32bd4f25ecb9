/*
 * Fills an existing reply object from JSON in place and returns that same object.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

/**
 * 接口返回数据的基类：code为0表示成功，msg为服务器的提示
 */
public class DataClass {
	@Expose
	public String code;
	@Expose
	public String msg;

	/**
	 * 用接口返回的json填充本对象（只取带@Expose的字段）
	 */
	public DataClass getDataClassFromStr(String str) {
		final DataClass self = this;
		// The InstanceCreator hands Gson this object instead of a new one. The JSON therefore
		// fills this instance, including @Expose fields of a subclass, since getClass() is the
		// runtime type.
		new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.registerTypeAdapter(getClass(), new InstanceCreator<DataClass>() {
					@Override
					public DataClass createInstance(Type type) {
						return self;
					}
				}).create().fromJson(str, getClass());
		return this;
	}
}
