// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** ignored: every caller opens GPS, and LocationClient always listens to it */
	public void setOpenGps(boolean openGps) {
	}

	/** ignored: the platform's coordinates are passed on as they come */
	public void setCoorType(String coorType) {
	}

	/** ms between fixes; under 1000 means one fix only */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
