/*
 * Four ordinal positions; CronMakerUtil maps a "#n" suffix to index n-1.
 */
package com.jaltatro.cronMaker.domain;

public enum Rank {
    First,
    Second,
    Third,
    Fourth
}
