/*
 * Carries only a uri string for a report.
 */
package com.quadavan.hiyd.social.event;

public class PostReportEvent {
    public String uri;

    public PostReportEvent(String uri) {
        this.uri = uri;
    }
}
