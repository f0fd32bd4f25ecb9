/*
 * Code-and-name pair with no setters. It is Serializable so the area picker can return it as an
 * Intent extra.
 */
package com.elrotor.jiulongpo.dataclass;

import java.io.Serializable;

/**
 * 问政的所属区域：编码和名称
 */
public class PoliticsAreaVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public PoliticsAreaVo(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
