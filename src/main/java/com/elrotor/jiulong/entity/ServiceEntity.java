/*
 * Convenience service record with a numeric id alongside a text serviceId, plus title, image,
 * link, status and time. serviceId and serviceTime have setters only, and equality is the default
 * identity.
 */
package com.elrotor.jiulong.entity;

/**
 * 便民服务(FinalDb缓存，主键id自增)
 */
public class ServiceEntity {
	/**
	 * Separate from serviceId; it is 0 until set.
	 */
	private int id;
	private String serviceId;
	private String serviceTitle;
	private String serviceImage;
	private String serviceLink;
	private String serviceStatus;
	private String serviceTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public void setServiceTitle(String serviceTitle) {
		this.serviceTitle = serviceTitle;
	}

	public String getServiceImage() {
		return serviceImage;
	}

	public void setServiceImage(String serviceImage) {
		this.serviceImage = serviceImage;
	}

	public String getServiceLink() {
		return serviceLink;
	}

	public void setServiceLink(String serviceLink) {
		this.serviceLink = serviceLink;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}
}
