package com.android.dazhihui;

import com.android.dazhihui.ui.mall.AppState;

/**
 * Starts the quote session of a new user manager: the ids that the server gave to the previous
 * session, its requests and its message stream no longer hold, so they start again from 0.
 */
public final class SessionManager {
    private SessionManager() {
    }

    /** Told when the user's login changed, with the new session. */
    public interface LoginListener {
        void onLoginChanged(String session);
    }

    public static void init() {
        AppState state = AppState.getInstance();
        state.sessionId = 0;
        state.requestId = 0;
        state.packetSequence = 0;
        state.messageSessionId = 0;
        state.lastMessageId = 0;
    }
}
