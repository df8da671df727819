/*
 * Passes service status to the console input bar's progress display. Start calls finishProgress,
 * each update passes the event's description, count and total to startFile, and stop resets the
 * progress.
 */
package archive;

import arc.mf.client.ServiceStatus;

final class ServiceStatusListener implements ServiceStatusListener2 {

    private Terminal console;

    ServiceStatusListener(Terminal console) {

        this.console = console;
    }

    @Override
    public final void onStart() {

        this.console.inputBar.finishProgress();
    }

    @Override
    public final void onUpdate(ServiceStatus events) {

        this.console.inputBar.startFile(events.description, events.count, events.total);
    }

    @Override
    public final void onStop() {

        this.console.inputBar.resetProgress();
    }
}
