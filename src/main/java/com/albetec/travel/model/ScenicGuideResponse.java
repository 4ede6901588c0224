/*
 * Holds a scenic area's guide text and traffic text as two strings. As a SugarRecord it can be
 * saved by Sugar ORM, but it is not Serializable.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

public class ScenicGuideResponse  extends SugarRecord {

	  private String scenicGuide;

	  private String scenicTraffic;

	public String getScenicGuide() {
		return scenicGuide;
	}

	public void setScenicGuide(String scenicGuide) {
		this.scenicGuide = scenicGuide;
	}

	public String getScenicTraffic() {
		return scenicTraffic;
	}

	public void setScenicTraffic(String scenicTraffic) {
		this.scenicTraffic = scenicTraffic;
	}
}
