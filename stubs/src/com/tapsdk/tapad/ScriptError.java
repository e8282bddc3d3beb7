// Stand-in for the TapAd SDK's ScriptError: an error raised by a Lua script (LuaJ's LuaError).
package com.tapsdk.tapad;

public class ScriptError extends RuntimeException {
    public ScriptError(String message) {
        super(message);
    }

    public ScriptError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
