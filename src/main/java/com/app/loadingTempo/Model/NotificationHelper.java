/*
 * Plain value holder for one notification record: equals and hashCode compare id, message and
 * status together, so separate instances with the same three values count as the same entry.
 */
package com.app.loadingTempo.Model;

/**
 * One customer trip-status push (service id, message text and track status). Stored with Gson by
 * NotificationSharePref.
 */
public class NotificationHelper {
    private int id;
    private String message;
    private String status;

    public NotificationHelper() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationHelper)) {
            return false;
        }
        NotificationHelper other = (NotificationHelper) o;
        // A null message or status matches only another null, and a differing id settles
        // inequality before the strings are compared.
        return id == other.id
                && (message == null ? other.message == null : message.equals(other.message))
                && (status == null ? other.status == null : status.equals(other.status));
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain over the same fields equals compares, with each null string adding
        // 0. For example, id 5 with both strings null gives (5*31+0)*31+0 = 4805.
        int result = id;
        result = 31 * result + (message == null ? 0 : message.hashCode());
        result = 31 * result + (status == null ? 0 : status.hashCode());
        return result;
    }
}
