/*
 * Event with one boolean, fixed at construction, that tells receivers whether to refresh.
 */
package com.quarevo.shiyan.event;

public class RefreshEvent extends BaseEvent {

    private boolean isRefresh;

    public RefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
