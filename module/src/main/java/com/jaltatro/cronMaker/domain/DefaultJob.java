package com.jaltatro.cronMaker.domain;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * DefaultJob represents the default quartz job implementation required to create a {@link CronTrigger} but
 * it has no other purpose.
 */
public class DefaultJob implements Job {

    /**
     * Quartz needs a job class for the job CronCalculator registers, so the body stays empty.
     */
    public void execute(JobExecutionContext context) {
        // Just do nothing since this is just a dummy job
    }

}
