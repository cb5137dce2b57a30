/*
 * Weekday constants for building cron expressions, each holding a three-letter cron abbreviation.
 * toString gives a localized display name from a resource bundle, and getCronAbbr2 gives the
 * numeric day-of-week form.
 */
package com.jaltatro.cronMaker.domain;

import java.util.ResourceBundle;

/**
 * day enum
 *
 */
public enum Day {

	Monday("MON"),
    Tuesday("TUE"),
	Wednesday("WED"),
	Thursday("THU"),
	Friday("FRI"),
	Saturday("SAT"),
	Sunday("SUN");

	private String cronAbbr;

	Day(String cronAbbr) {
		this.cronAbbr = cronAbbr;
	}

	@Override
    public final String toString() {
        // The bundle key is the constant name in lower case, so Monday looks up "monday". The
        // bundle is fetched on every call, and a missing key makes getString throw.
        return ResourceBundle.getBundle("com/jaltatro/cronMaker/swing/resources/CronMakerBundle").getString(super.toString().toLowerCase());
    }

	/**
	 *
	 * @return cronAbbr
	 */
	public final String getCronAbbr() {
		return cronAbbr;
	}
    
    /**
     * prevod dni v tyzdni na cisla, kde nedela predstavuje 0
     * @return cislo dna v tyzdni
     */
    public final String getCronAbbr2() {
	// Sunday maps to "0" and Monday through Saturday to "1" through "6", so Wednesday ("WED")
	// yields "3". Every constant matches exactly one check, so the empty default is never
	// returned.
	String cronAbbr2="";
	if (cronAbbr.equalsIgnoreCase("MON")) cronAbbr2="1";
	if (cronAbbr.equalsIgnoreCase("TUE")) cronAbbr2="2";
	if (cronAbbr.equalsIgnoreCase("WED")) cronAbbr2="3";
	if (cronAbbr.equalsIgnoreCase("THU")) cronAbbr2="4";
	if (cronAbbr.equalsIgnoreCase("FRI")) cronAbbr2="5";
	if (cronAbbr.equalsIgnoreCase("SAT")) cronAbbr2="6";
	if (cronAbbr.equalsIgnoreCase("SUN")) cronAbbr2="0";
	
	return cronAbbr2;
    }
}
