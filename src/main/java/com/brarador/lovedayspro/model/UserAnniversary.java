/*
 * Realm model for one anniversary, also used by the notification worker for generated milestones
 * that are never saved. The date field is marked @Ignore and must be rebuilt from dateText after
 * loading.
 */
package com.brarador.lovedayspro.model;

import org.joda.time.DateTime;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;

public class UserAnniversary extends RealmObject implements Comparable<UserAnniversary>, Serializable {
    public String title;
    public String dateText;
    public int daysCount;
    public int sortKey;
    public boolean repeat;
    public boolean enabled;
    /**
     * Not stored; the worker fills it either by parsing dateText or by date arithmetic.
     */
    @Ignore
    public DateTime date;

    public UserAnniversary() {
        setEnabled(true);
    }

    @Override
    public int compareTo(UserAnniversary o) {
        // A higher sortKey sorts first: when this has 5 and o has 2, the result is 2 - 5 = -3, so
        // this comes before o.
        return o.getSortKey() - getSortKey();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getDateText() {
        return dateText;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDaysCount() {
        return daysCount;
    }

    public void setDaysCount(int daysCount) {
        this.daysCount = daysCount;
    }

}
