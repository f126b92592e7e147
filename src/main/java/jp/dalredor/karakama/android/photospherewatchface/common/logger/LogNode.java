/*
 * Receives one log entry with its priority, tag, message and optional throwable.
 */
package jp.dalredor.karakama.android.photospherewatchface.common.logger;

public interface LogNode {

    public void println(int priority, String tag, String msg, Throwable tr);
}
