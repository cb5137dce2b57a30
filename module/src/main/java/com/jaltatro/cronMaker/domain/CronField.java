/*
 * Keys for the text values a CronFormat holds: seven cron fields, then a second set suffixed 2.
 */
package com.jaltatro.cronMaker.domain;

public enum CronField {

    SECONDS,
    MINUTES,
    HOURS,
    DAY_OF_MONTH,
    MONTH,		
    DAY_OF_WEEK,
    YEAR,
    SECONDS2,
    MINUTES2,
    HOURS2,
    DAY_OF_MONTH2,
    MONTH2,		
    DAY_OF_WEEK2,
    YEAR2,
    
}
