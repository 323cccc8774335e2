package k9;

import g9.j_2;

/**
 * Stand-in for SmartRefreshLayout's refresh listener, kept under its obfuscated name k9.d_2 (the
 * library is not served). Called on the main thread when a pull-to-refresh starts; the app ends
 * it with n().
 */
public interface d_2 {
    void c(j_2 refreshLayout);
}
