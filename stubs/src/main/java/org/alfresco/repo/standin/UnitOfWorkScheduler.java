/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import java.util.concurrent.ScheduledFuture;

import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/** The scheduler for the modules' jobs: each run of a job is one unit of work, as the system user. */
public class UnitOfWorkScheduler extends ThreadPoolTaskScheduler {
    public static final String SYSTEM_USER = "System";

    private final Store store;

    public UnitOfWorkScheduler(Store store) {
        this.store = store;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
        return super.schedule(() -> store.runAs(SYSTEM_USER, () -> {
            task.run();
            return null;
        }), trigger);
    }
}
