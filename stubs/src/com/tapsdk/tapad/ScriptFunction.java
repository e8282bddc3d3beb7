// Stand-in for the TapAd SDK's ScriptFunction: a Lua function, handed on to LuaJ's LuaFunction.
package com.tapsdk.tapad;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

public final class ScriptFunction extends ScriptValue {
    ScriptFunction(LuaValue lua) {
        super(lua);
    }

    /** Calls the function with no arguments and gives its first result. */
    public ScriptValue invoke() {
        try {
            return wrap(lua.invoke().arg1());
        } catch (LuaError e) {
            throw new ScriptError(e);
        }
    }
}
