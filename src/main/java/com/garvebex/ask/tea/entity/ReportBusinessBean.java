/*
 * Holds a target id and report text, fixed by the constructor and readable through getters;
 * nothing can change them afterwards.
 */
package com.garvebex.ask.tea.entity;

public class ReportBusinessBean {
    private String targetId;
    private String reportContent;

    public ReportBusinessBean(String targetId, String reportContent) {
        this.targetId = targetId;
        this.reportContent = reportContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getReportContent() {
        return reportContent;
    }
}
