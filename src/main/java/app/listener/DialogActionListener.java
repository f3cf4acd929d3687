/*
 * Declares two no-argument callbacks, one for each of two separate actions.
 */
package app.listener;

public interface DialogActionListener {
    void onFirstAction();

    void onSecondAction();
}
