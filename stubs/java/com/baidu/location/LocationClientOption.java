// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** ignored: the platform's coordinates are passed on as they come */
	public void setCoorType(String coorType) {
	}

	/** ms between fixes; under 1000 means one fix only */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
