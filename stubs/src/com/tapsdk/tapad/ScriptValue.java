// Stand-in for the TapAd SDK's ScriptValue: a Lua value, handed on to LuaJ's LuaValue.
package com.tapsdk.tapad;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

public class ScriptValue {
    final LuaValue lua;

    ScriptValue(LuaValue lua) {
        this.lua = lua;
    }

    /** Wraps a LuaJ value in the class that matches its type. */
    static ScriptValue wrap(LuaValue value) {
        if (value.istable()) return new ScriptTable(value);
        if (value.isfunction()) return new ScriptFunction(value);
        if (value.type() == LuaValue.TSTRING) return new ScriptString(value);
        return new ScriptValue(value);
    }

    /** Looks the key up through the table's metatable (__index), as Lua indexing does. */
    public static ScriptValue indexByMetatable(ScriptTable table, ScriptValue key) {
        try {
            return wrap(table.lua.get(key.lua));
        } catch (LuaError e) {
            throw new ScriptError(e);
        }
    }

    public boolean isNil() {
        return lua.isnil();
    }

    public boolean isTable() {
        return lua.istable();
    }

    public boolean isFunction() {
        return lua.isfunction();
    }

    public ScriptTable checkTable() {
        if (!(this instanceof ScriptTable)) {
            throw new ScriptError("table expected, got " + lua.typename());
        }
        return (ScriptTable) this;
    }

    public ScriptValue call(ScriptValue arg) {
        try {
            return wrap(lua.call(arg.lua));
        } catch (LuaError e) {
            throw new ScriptError(e);
        }
    }

    public String toJavaString() {
        return lua.tojstring();
    }

    public long toLong() {
        return lua.tolong();
    }

    public boolean toBoolean() {
        return lua.toboolean();
    }
}
