/*
 * Stand-in for the Cocos2d-x script bridge: instead of evaluating a script line in the engine, it
 * prints every line the Java side sends and keeps them for the player and the tests.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static synchronized int evalString(String script) {
        scripts.add(script);
        System.out.println("   evalString: " + script);
        return 1;
    }

    /** Every script line sent since the last call, in order; the list is emptied. */
    public static synchronized List<String> takeScripts() {
        List<String> taken = new ArrayList<>(scripts);
        scripts.clear();
        return taken;
    }
}
