/*
 * Gson target listing the extra fields a question may need, each with an id, a label and a
 * required flag.
 */
package com.elrotor.jiulongpo.bean.response;

import java.util.ArrayList;

/**
 * 问政时需要用户补填的信息项（由Gson从collectUserString解析）
 */
public class WzAdd_back {
	public ArrayList<WzAdditem> data;

	public static class WzAdditem {
		public String id;
		/** 显示的名称，输入框提示为“请输入”加上它 */
		public String name;
		/** 1为必填 */
		public int isRequired;
	}
}
