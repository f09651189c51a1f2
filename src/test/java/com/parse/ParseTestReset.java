package com.parse;

/** Test helper: lets the next test's Application initialise Parse again. */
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
}
