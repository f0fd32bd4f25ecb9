/*
 * Adds no fields to DataClass. Its nested DataListInfo holds one key together with the text shown
 * for it.
 */
package com.elrotor.jiulongpo.dataclass;

import java.io.Serializable;

public class ShopRegionOrShopCategory extends DataClass{
    
	/**
	 * 类描述：定义商区或商家分类的实体信息
	 */
	
	public static class DataListInfo implements Serializable{
		/**
		 * 类描述:定义商区或商家分类的实体信息的内容
		 */
		private static final long serialVersionUID = 1L;
		public String key;//关键字
		public String value;//显示的内容
	}
}
