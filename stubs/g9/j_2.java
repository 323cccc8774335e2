package g9;

/**
 * Stand-in for SmartRefreshLayout's refresh-layout handle, kept under its obfuscated name g9.j_2
 * (the library is not served). It is what the refresh / load-more listeners receive; the app's
 * com.scwang.smartrefresh.layout.SmartRefreshLayout stand-in implements it.
 */
public interface j_2 {

    /** Ends a running refresh and hides the header. */
    void n();

    /** Ends a running load-more and hides the footer; the no-more-data flag is left as it is. */
    void j();

    /** Ends a running load-more and marks that there is no more data (no further load-more). */
    void m();

    /**
     * After delayed milliseconds, ends the load-more that was running when this was called (if
     * any) and sets the no-more-data flag to noMoreData. success is accepted but not shown.
     */
    void l(int delayed, boolean success, boolean noMoreData);

    /** Enables or disables load-more (pull up at the end of the content). */
    void E(boolean enabled);

    /** Enables or disables pull-to-refresh (pull down at the top of the content). */
    void D(boolean enabled);
}
