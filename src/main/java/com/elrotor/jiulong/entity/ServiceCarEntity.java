/*
 * Parking lookup point with address, total spaces, free count, name, status, time and GPS text,
 * all stored as strings without parsing or checks. Numeric use of carTotal or carLeftNum needs a
 * parse first. carId and carStatus have setters only.
 */
package com.elrotor.jiulong.entity;

/**
 * 车位查询点
 */
public class ServiceCarEntity {
	private String carId;
	private String carAddress;
	private String carTotal;
	private String carLeftNum;
	private String carName;
	private String carStatus;
	private String carTime;
	private String carGps;

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCarAddress() {
		return carAddress;
	}

	public void setCarAddress(String carAddress) {
		this.carAddress = carAddress;
	}

	public String getCarTotal() {
		return carTotal;
	}

	public void setCarTotal(String carTotal) {
		this.carTotal = carTotal;
	}

	public String getCarLeftNum() {
		return carLeftNum;
	}

	public void setCarLeftNum(String carLeftNum) {
		this.carLeftNum = carLeftNum;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public void setCarStatus(String carStatus) {
		this.carStatus = carStatus;
	}

	public String getCarTime() {
		return carTime;
	}

	public void setCarTime(String carTime) {
		this.carTime = carTime;
	}

	public String getCarGps() {
		return carGps;
	}

	public void setCarGps(String carGps) {
		this.carGps = carGps;
	}
}
