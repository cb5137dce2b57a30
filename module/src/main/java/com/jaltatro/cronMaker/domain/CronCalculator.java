package com.jaltatro.cronMaker.domain;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Cron calculator offers methods like {@link #calcNextRuns(String, Date, int)}
 * to determine valid cron expressions and to calculate further runs from a cron
 * expression.
 */
public  class CronCalculator {

    private static CronCalculator instance;

    private Scheduler scheduler;
    private JobDetail jobDetail;

    /**
     * Gets the default Quartz scheduler and stores one durable job "J1". Durability keeps the job
     * stored with no trigger attached, so triggers can later be scheduled against it. Scheduler
     * errors are rethrown unchecked.
     */
    private CronCalculator() {
        try {
        	scheduler = StdSchedulerFactory.getDefaultScheduler();
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
        jobDetail = new JobDetail("J1", DefaultJob.class);
        jobDetail.setDurability(true);
        try {
            scheduler.addJob(jobDetail, true);
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the single instance lazily on first use.
     */
    public static synchronized CronCalculator getInstance() {
        if(instance == null) {
            instance = new CronCalculator();
        }
        return instance;
    }

    /**
     * Returns the next runs for a given cron expression. 
     * @param cronExpression Any given cron expression
     * @param count How many successors the returning list should contain 
     */
    public synchronized List<Date> calcNextRuns(String cronExpression, Date startDate, int count) {
        // A zero or negative count returns an empty list without touching the scheduler.
        if(count<=0) {
            return new ArrayList<Date>();
        }
        // The trigger is unscheduled before this synchronized method returns, so the name only has
        // to be unique while one call runs.
        String triggerName = ""+System.currentTimeMillis();
        CronTrigger trigger = new CronTrigger(triggerName);
        try {
            // An invalid expression surfaces as a RuntimeException wrapping the ParseException.
            trigger.setCronExpression(cronExpression);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        trigger.setJobName(this.jobDetail.getName());
        List<Date> runs = new ArrayList<Date>();
        Date lastRun = startDate;
        for(int i=0; i<count; i++) {
            if(i==0) {
                try {
                    trigger.setStartTime(startDate);
                    // scheduleJob returns the first fire time at or after startDate.
                    lastRun = this.scheduler.scheduleJob(trigger);
                    runs.add(lastRun );
                } catch (SchedulerException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // Each later run restarts the trigger one second after the previous fire time. For
                // example, a run at 10:00:00 restarts at 10:00:01, so the same time is not
                // returned twice.
                Date startTime = new Date(lastRun.getTime()+1000);
                trigger.setStartTime(startTime);
                try {
                    lastRun = this.scheduler.rescheduleJob(trigger.getName(), trigger.getGroup(), trigger);
                    runs.add(lastRun);
                } catch (SchedulerException e) {
                    // The trigger scheduled for the first run is removed before giving up.
                    try {
                        this.scheduler.unscheduleJob(trigger.getName(), trigger.getGroup());
                    } catch (SchedulerException ex) {
                    }
                    throw new RuntimeException(e);
                }
            }
        }
        try {
            // Removes the trigger so that repeated calls do not pile up triggers in the scheduler.
            this.scheduler.unscheduleJob(trigger.getName(), trigger.getGroup());
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
        return runs;
    }

    /**
     * Shuts down the cron calculation scheduler hard (without waiting for jobs to finish).
     */
    public void shutdown() {
        try {
            scheduler.shutdown();
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
    }
}
