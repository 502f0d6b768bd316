/*
 * Runs the scheduled expiry job by hand. Only tyt:legal documents with status Active whose
 * bus:expirationDate has passed get status "Expired/Terminated". The four documents each break one
 * condition, or none, so each condition is checked separately.
 */
package com.melneren.financial.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.alfresco.repo.standin.UnitOfWorkScheduler;
import org.alfresco.service.cmr.repository.NodeRef;
import org.junit.jupiter.api.Test;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

import com.melneren.financial.RepositoryTest;

class LegalDocumentExpirationByDateExecuterTest extends RepositoryTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * expiresIn is an offset from now, so -DAY means yesterday and DAY means tomorrow.
     */
    private NodeRef legal(String name, String type, String status, long expiresIn) {
        NodeRef doc = document(folder(null, "Legal"), name, type, null);
        set(doc, "bus:contractStatus", status, "bus:expirationDate", new Date(System.currentTimeMillis() + expiresIn));
        return doc;
    }

    @Test
    void scheduledRunExpiresActiveLegalDocumentsPastTheirDate() {
        NodeRef past = legal("past.pdf", "tyt:legal", "Active", -DAY);
        NodeRef future = legal("future.pdf", "tyt:legal", "Active", DAY);
        NodeRef closed = legal("closed.pdf", "tyt:legal", "Closed", -DAY);
        NodeRef tax = legal("tax.pdf", "tyt:incomeTax", "Active", -DAY);

        // Takes the first task that the holder lists. The test relies on the expiry job being that
        // task, and on it being a CronTask; its Spring cron expression means 01:00:00 every day.
        CronTask job = (CronTask) context.getBean(ScheduledTaskHolder.class).getScheduledTasks().iterator().next().getTask();
        assertEquals("0 0 1 * * *", job.getExpression());
        // The job runs as the system user inside a unit of work, as the scheduler would run it.
        store.runAs(UnitOfWorkScheduler.SYSTEM_USER, () -> {
            job.getRunnable().run();
            return null;
        });

        assertEquals("Expired/Terminated", store.getProperty(past, q("bus:contractStatus")));
        assertEquals("Active", store.getProperty(future, q("bus:contractStatus")));
        assertEquals("Closed", store.getProperty(closed, q("bus:contractStatus")));
        assertEquals("Active", store.getProperty(tax, q("bus:contractStatus")));
    }
}
