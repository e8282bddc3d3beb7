// Stand-in for the TapAd SDK's ScriptString: a Lua string, handed on to LuaJ's LuaString.
package com.tapsdk.tapad;

import org.luaj.vm2.LuaValue;

public final class ScriptString extends ScriptValue {
    ScriptString(LuaValue lua) {
        super(lua);
    }

    public static ScriptString valueOf(String value) {
        return new ScriptString(LuaValue.valueOf(value));
    }
}
