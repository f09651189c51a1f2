package com.parse;

/** Test helper: lets the next test's Application initialise Parse again, and ends a session. */
public class ParseTestReset {

    public static void reset() {
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            // destroy() stops half-way without the network state permission; finish its job
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }

    /** Ends the current user's session on the server while the app still holds it, as an expired session does. */
    public static void revokeSession() throws InterruptedException {
        ParseCorePlugins.getInstance().getSessionController()
                .revokeAsync(ParseUser.getCurrentUser().getSessionToken()).waitForCompletion();
    }
}
