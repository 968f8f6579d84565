/*
 * Keeps the kind given at construction and returns straight from run without doing any work.
 */
package unnamed;

/** A background task's callback where no broadcast waits: it has nothing to finish. */
public final class TaskCallback implements Runnable {

    public final int kind;

    public TaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
