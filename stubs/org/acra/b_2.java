// Stand-in for the crash reporter library (a fork of ACRA under packed names) that no registry serves.
package org.acra;

/** Reporter configuration. The form address, method, type and login are kept but never used. */
public class b_2 {
    String formUri;
    n[] fields = d_2.c;
    org.acra.b.k logSource;
    org.acra.e.c.b type;
    org.acra.e.c.a_2 method;
    String login;
    String password;
    int toastText;
    ReportingInteractionMode mode;

    public void a(String formUri) { this.formUri = formUri; }

    public void a(n[] fields) { this.fields = fields; }

    public void a(org.acra.b.k logSource) { this.logSource = logSource; }

    public void a(org.acra.e.c.b type) { this.type = type; }

    public void a(org.acra.e.c.a_2 method) { this.method = method; }

    public void b(String login) { this.login = login; }

    public void c(String password) { this.password = password; }

    public void a(int toastText) { this.toastText = toastText; }

    public void a(ReportingInteractionMode mode) { this.mode = mode; }
}
