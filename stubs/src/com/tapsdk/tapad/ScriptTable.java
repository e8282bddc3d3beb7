// Stand-in for the TapAd SDK's ScriptTable: a Lua table, handed on to LuaJ's LuaTable.
package com.tapsdk.tapad;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

public class ScriptTable extends ScriptValue {
    /** The table's metatable when it was wrapped, or null. */
    public final ScriptTable metatable;

    ScriptTable(LuaValue lua) {
        super(lua);
        LuaValue mt = lua.getmetatable();
        this.metatable = mt != null && mt.istable() ? new ScriptTable(mt) : null;
    }

    public ScriptValue rawGet(ScriptValue key) {
        return wrap(lua.rawget(key.lua));
    }

    public ScriptValue get(int index) {
        try {
            return wrap(lua.get(index));
        } catch (LuaError e) {
            throw new ScriptError(e);
        }
    }

    public int length() {
        try {
            return lua.length();
        } catch (LuaError e) {
            throw new ScriptError(e);
        }
    }
}
