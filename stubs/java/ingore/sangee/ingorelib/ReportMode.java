// Stand-in for the Ingore library's ReportMode (stubs/).
package ingore.sangee.ingorelib;

public enum ReportMode {
    RELEASE_MODE
}
