/*
 * Holds fixed values for the civics and state exam variants: package names, main activity class
 * names, catalogue codes, an ad unit id and the market selected for the build.
 */
package com.common.lib;

public class CConstants {
	public static final String CIVICS_EAN = "2940043880062";
	public static final String	CIVICS_PACKAGE_NAME = "com.exam.civics";
	public static final String	STATE_PACKAGE_NAME = "com.exam.state";	
	public static final String	STATE_EAN = "2940043898845";	
	public static final String STATE_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public static final String STATE_MAIN_ACTIVITY_NAME = "CitizenshipExamStateActivity";
	public static final String CIVICS_MAIN_ACTIVITY_NAME = "CitizenshipExamCivicsActivity";
	public static final EMarket eMarket = EMarket.NOOKCOLOR;
}
