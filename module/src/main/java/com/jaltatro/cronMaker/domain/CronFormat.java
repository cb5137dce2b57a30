/*
 * Holds one text value per CronField, starting from preset defaults, and joins them into cron
 * expression strings. clear sets the defaults and setValue overrides single fields. isFull checks
 * every field, and both formatting methods throw until it passes.
 */
package com.jaltatro.cronMaker.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CronFormat implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Absent keys read as null. clear never puts HOURS, so a fresh instance is not full until
	 * HOURS is set.
	 */
	private Map<CronField, String> cronValues = new HashMap<CronField, String>();
	
	public CronFormat(){
		this.clear();
	}
	
	@Override
	public String toString() {
	
		// HashMap gives no fixed iteration order, so the field order in this text is not fixed.
		return this.cronValues.toString();
	}
	
	public void setValue(CronField field, String value) {
		this.cronValues.put(field, value);
	}
	
	public String getValue(CronField field) {
		return this.cronValues.get(field);
	}
	
	/**
	 * Checks every CronField, the 2-suffixed set included, even though neither formatter reads
	 * SECONDS2 or YEAR2. A missing, null or empty value makes the result false.
	 */
	public boolean isFull() {
		for(CronField field : CronField.values()) {
			if(!this.cronValues.containsKey(field)) {
				return false;
			}
			String value = this.cronValues.get(field);
			if(value == null || value.length()<=0) {
				return false;
			}
		}
		return true;
	}
	
	public String getCronFormattedString() {
		if(!isFull()) {
			throw new IllegalStateException("All cron values must be set before creating cron format");
		}
		// Seven fields, space-joined from seconds to year. For example, after clear and HOURS set
		// to "12", this yields "0 0 12 1/1 * ? *".
		return this.cronValues.get(CronField.SECONDS) + " " +
			this.cronValues.get(CronField.MINUTES) + " " + 
			this.cronValues.get(CronField.HOURS) + " " +
			this.cronValues.get(CronField.DAY_OF_MONTH) + " "+
			this.cronValues.get(CronField.MONTH) + " "+
			this.cronValues.get(CronField.DAY_OF_WEEK) + " "+
			this.cronValues.get(CronField.YEAR);
	}
	
	public String getCronFormattedString2() {
		if(!isFull()) {
			throw new IllegalStateException("All cron values must be set before creating cron format");
		}
		// Five fields from the 2-suffixed set, minutes to day of week. With the clear defaults and
		// HOURS set, this yields "* * * * *".
		return this.cronValues.get(CronField.MINUTES2) + " " + 
			this.cronValues.get(CronField.HOURS2) + " " +
			this.cronValues.get(CronField.DAY_OF_MONTH2) + " "+
			this.cronValues.get(CronField.MONTH2) + " "+
			this.cronValues.get(CronField.DAY_OF_WEEK2);
	}
	
	/**
	 * Both the constructor and callers use this to restore the defaults below. Any value set
	 * earlier, HOURS included, is dropped.
	 */
	public void clear() {
		this.cronValues.clear();
		this.cronValues.put(CronField.SECONDS, "0");
		this.cronValues.put(CronField.MINUTES, "0");
		
		this.cronValues.put(CronField.YEAR, "*");
		this.cronValues.put(CronField.MONTH, "*");
		this.cronValues.put(CronField.DAY_OF_MONTH, "1/1");
		this.cronValues.put(CronField.DAY_OF_WEEK, "?");
		
		this.cronValues.put(CronField.SECONDS2, "*");
		this.cronValues.put(CronField.MINUTES2, "*");
		this.cronValues.put(CronField.YEAR2, "*");
		this.cronValues.put(CronField.MONTH2, "*");
		this.cronValues.put(CronField.DAY_OF_MONTH2, "*");
		this.cronValues.put(CronField.DAY_OF_WEEK2, "*");
		this.cronValues.put(CronField.HOURS2, "*");
	}
	
}
