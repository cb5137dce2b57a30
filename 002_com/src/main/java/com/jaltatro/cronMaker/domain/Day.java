package com.jaltatro.cronMaker.domain;

/**
 * Weekday paired with its three-letter Quartz day name.
 */
public enum Day {
    Monday("MON"),
    Tuesday("TUE"),
    Wednesday("WED"),
    Thursday("THU"),
    Friday("FRI"),
    Saturday("SAT"),
    Sunday("SUN");

    String cronAbbr;
    
    Day(String cronAbbr) {
        this.cronAbbr = cronAbbr;
    }

    public final String getCronAbbr() {
        return cronAbbr;
    }
    
    /**
     * Sunday maps to "0", and Monday through Saturday map to "1" to "6".
     */
    public final String getCronAbbr2() {
    	String abbr="";
        if(this.cronAbbr.equalsIgnoreCase("MON"))abbr="1";
        if(this.cronAbbr.equalsIgnoreCase("TUE"))abbr="2";
        if(this.cronAbbr.equalsIgnoreCase("WED"))abbr="3";
        if(this.cronAbbr.equalsIgnoreCase("THU"))abbr="4";
        if(this.cronAbbr.equalsIgnoreCase("FRI"))abbr="5";
        if(this.cronAbbr.equalsIgnoreCase("SAT"))abbr="6";
        if(this.cronAbbr.equalsIgnoreCase("SUN"))abbr="0";
        return abbr;
    }
}
