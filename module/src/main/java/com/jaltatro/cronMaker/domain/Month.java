/*
 * The twelve calendar months in order, offered as selector choices.
 */
package com.jaltatro.cronMaker.domain;

public enum Month {

    January,
    February,
    March,
    April,
    May,
    June,
    July,
    August,
    September,
    October,
    November,
    December
}
