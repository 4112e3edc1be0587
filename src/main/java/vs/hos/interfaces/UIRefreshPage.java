/*
 * Callback with no arguments that asks the implementer to refresh its page.
 */
package vs.hos.interfaces;

public interface UIRefreshPage {
    void refreshPage();
}
