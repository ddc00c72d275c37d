/*
 * Wraps one timeline id for a thumb request. The constructor requires it, but the id is a boxed
 * Long, so null is accepted.
 */
package com.quarevo.shiyan.form;

public class ThumbMoodForm {

    private Long timelineId;// 主键ID

    public ThumbMoodForm(Long timelineId) {
        this.timelineId = timelineId;
    }

    public Long getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(Long timelineId) {
        this.timelineId = timelineId;
    }
}
