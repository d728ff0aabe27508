/*
 * Holds one shared session object, created when the class loads; its fields are public and are set
 * directly, as the tests do.
 */
package app.ui.session;

import app.ui.widget.ConnectionHandler;

/**
 * The session's current connection, and which key press the keyboard frames may answer.
 */
public class SessionManager {
    /**
     * Every getInstance call returns this same object, so its values outlive any one activity or
     * test.
     */
    private static final SessionManager instance = new SessionManager();

    public ConnectionHandler current;
    public boolean pressActive;
    public boolean longPressActive;

    public static SessionManager getInstance() {
        return instance;
    }

    public ConnectionHandler getCurrent() {
        return current;
    }

    public boolean isPressActive() {
        return pressActive;
    }

    public boolean isLongPressActive() {
        return longPressActive;
    }
}
