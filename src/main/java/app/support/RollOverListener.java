/*
 * Callback that receives the file name when a rollover happens.
 */
package app.support;

/**
 * Listener
 */
public interface RollOverListener {
    void onRollOver(String fileName);
}
