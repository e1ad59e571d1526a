// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

import org.acra.sender.HttpSender;

/** Reporter configuration. The form address, method, type and login are kept but never used. */
public class ACRAConfiguration {
    String formUri;
    ReportField[] fields = ACRAConstants.DEFAULT_REPORT_FIELDS;
    ApplicationLogSource logSource;
    HttpSender.Type type;
    HttpSender.Method method;
    String login;
    String password;
    int toastText;
    ReportingInteractionMode mode;

    public void setFormUri(String formUri) { this.formUri = formUri; }

    public void setCustomReportContent(ReportField[] fields) { this.fields = fields; }

    public void setApplicationLogSource(ApplicationLogSource logSource) { this.logSource = logSource; }

    public void setReportType(HttpSender.Type type) { this.type = type; }

    public void setHttpMethod(HttpSender.Method method) { this.method = method; }

    public void setFormUriBasicAuthLogin(String login) { this.login = login; }

    public void setFormUriBasicAuthPassword(String password) { this.password = password; }

    public void setResToastText(int toastText) { this.toastText = toastText; }

    public void setMode(ReportingInteractionMode mode) { this.mode = mode; }
}
