/*
 * Represents one incident entry with a string ID, name and status plus a boolean selection flag
 * that starts false and changes only through setSelected.
 */
package com.daldeto.gts.model;

public class IncidentList {

    private String str_IncidentId, str_IncidentName;
    private String str_IncidentStatus;
    /**
     * Selection state lives on each item, so whoever shows the list can read and toggle it per
     * entry.
     */
    private boolean isSelected;

    public String getIncidentId() {
        return str_IncidentId;
    }

    public void setIncidentId(String str_IncidentId) {
        this.str_IncidentId = str_IncidentId;
    }

    public String getIncidentName() {
        return str_IncidentName;
    }

    public void setIncidentName(String str_IncidentName) {
        this.str_IncidentName = str_IncidentName;
    }

    public String getIncidentStatus() {
        return str_IncidentStatus;
    }

    public void setIncidentStatus(String str_IncidentStatus) {
        this.str_IncidentStatus = str_IncidentStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
