package k9;

import g9.j_2;

/**
 * Stand-in for SmartRefreshLayout's load-more listener, kept under its obfuscated name k9.b_2
 * (the library is not served). Called on the main thread when a load-more starts; the app ends it
 * with j(), m() or l(...).
 */
public interface b_2 {
    void b(j_2 refreshLayout);
}
