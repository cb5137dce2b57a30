/*
 * Converts cron day-of-week text into Day and Rank values, and merges two CronFormats field by
 * field.
 */
package com.jaltatro.cronMaker.util;

import com.jaltatro.cronMaker.domain.CronField;
import com.jaltatro.cronMaker.domain.CronFormat;
import com.jaltatro.cronMaker.domain.Day;
import com.jaltatro.cronMaker.domain.Rank;

public class CronMakerUtil{


	/**
	 * Trims the text, then compares it exactly, case included, with each Day's cron abbreviation.
	 * When nothing matches it throws IllegalStateException.
	 */
	public Day dayFrom(String dayString) {
		dayString = dayString.trim();
		for(Day day : Day.values()){
			if(day.getCronAbbr().equals(dayString)){
				return day;
			}
		}
		throw new IllegalStateException("no day enumeration found for day string="+dayString);
	}

	/**
	 * Takes the text before "#". With no "#", indexOf returns -1 and substring throws.
	 */
	public Day dayFromDayOfWeekStringWithSharp(String dayOfWeekAsString) {
		String weekDay = dayOfWeekAsString.substring(0, dayOfWeekAsString.indexOf("#"));
		return this.dayFrom(weekDay);
	}
	

	/**
	 * The number after "#" is 1-based, so "X#3" gives index 2, which is Third. A number outside
	 * 1..4 throws ArrayIndexOutOfBoundsException; non-numeric text throws NumberFormatException.
	 */
	public Rank rankFromDayOfWeekStringWithSharp(String dayOfWeekAsString) {
		int sharpIndex = dayOfWeekAsString.indexOf("#");
		int rankValue = Integer.parseInt(dayOfWeekAsString.substring(sharpIndex+1)) - 1;
		return Rank.values()[rankValue];
	}

	/**
	 * For each field, a non-null preferred value wins, else the fallback's. The result starts from
	 * the clear defaults, so a field null in both keeps its default; HOURS stays unset.
	 */
	public CronFormat overrideCronFormat(CronFormat fallbackFormat, CronFormat preferredFormat) {
		CronFormat result = new CronFormat();
		for(CronField field : CronField.values()) {
			if(preferredFormat.getValue(field)!=null){
				result.setValue(field, preferredFormat.getValue(field));
			}else if(fallbackFormat.getValue(field)!=null) {
				result.setValue(field, fallbackFormat.getValue(field));
			}
		}
		return result;
	}
}
