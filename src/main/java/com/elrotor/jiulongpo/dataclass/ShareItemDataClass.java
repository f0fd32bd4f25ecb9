/*
 * Serializable row for a share menu list, holding a display name and an int picture value.
 */
package com.elrotor.jiulongpo.dataclass;

import java.io.Serializable;

public class ShareItemDataClass implements Serializable{
	/**
	 * 类描述：分享界面数据 
	 */
	private static final long serialVersionUID = 1L;
	private String shareName;//列表名称
	private boolean isShow = false;//是否显示
	/**
	 * An int value rather than a path string.
	 */
	private int sharePicture;//列表图片
	
	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public int getSharePicture() {
		return sharePicture;
	}
	public void setSharePicture(int sharePicture) {
		this.sharePicture = sharePicture;
	}	
	
}
