/*
 * Runs on the UI thread for UiStatusCallback and turns a decoder state into the activity's status
 * line. State 0 gives the playing string with the stream name, and state 1 gives the idle string.
 */
package com.evvera.android.airbubble;

class StatusTextUpdater implements Runnable {
    final UiStatusCallback outer;
    private final int status;
    private final String name;

    StatusTextUpdater(UiStatusCallback outer, int status, String name) {
        this.outer = outer;
        this.status = status;
        this.name = name;
    }

    @Override
    public void run() {
        // The update is skipped once the activity has lost its service, so a late state change
        // leaves the status alone.
        if (outer.outer.activity.service == null)
            return;

        String statusStr;
        switch (status) {
            case 0:
                statusStr = String.format(outer.outer.activity.getString(R.string.playing), name);
                break;
            case 1:
                statusStr = outer.outer.activity.getString(R.string.idle);
                break;
            // Unknown states leave the status unchanged.
            default:
                return;
        }
        outer.outer.activity.setStatus(statusStr);
    }
}
