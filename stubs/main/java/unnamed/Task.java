package unnamed;

import rx.functions.Action0;

/**
 * Stands in for RxJava's Action0 (R8-renamed) as SubscribeTask implements it: a step that a
 * Scheduler.Worker runs; call() runs it.
 */
public interface Task extends Runnable, Action0 {
    @Override
    default void call() {
        run();
    }
}
