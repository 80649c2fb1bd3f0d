/*
 * Deferred task that, when executed, removes one listener from its owner's listeners collection;
 * both references are fixed at construction.
 */
package lib.page.core;

public final class ListenerRemovalTask extends PendingTask {

    public final ListenerHost owner;
    public final ListenerItem listener;

    public ListenerRemovalTask(ListenerHost owner, ListenerItem listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        this.owner.listeners.remove(this.listener);
    }
}
