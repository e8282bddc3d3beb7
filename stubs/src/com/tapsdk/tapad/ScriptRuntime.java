// Stand-in for the TapAd SDK's ScriptRuntime: one LuaJ environment and the loaded script functions.
package com.tapsdk.tapad;

import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScriptRuntime {
    private static final ScriptRuntime INSTANCE = new ScriptRuntime();

    public final ScriptGlobals globals = new ScriptGlobals(JsePlatform.standardGlobals());
    public final Map<String, ScriptFunction> scripts = new ConcurrentHashMap<>();

    public static ScriptRuntime getInstance() {
        return INSTANCE;
    }

    /** Maps become tables, lists 1-based arrays, null nil; strings, numbers and booleans as they are. */
    public static ScriptValue toScriptValue(Object value) {
        return ScriptValue.wrap(toLua(value));
    }

    private static LuaValue toLua(Object value) {
        if (value == null) return LuaValue.NIL;
        if (value instanceof String) return LuaValue.valueOf((String) value);
        if (value instanceof Boolean) return LuaValue.valueOf((Boolean) value);
        if (value instanceof Double || value instanceof Float) return LuaValue.valueOf(((Number) value).doubleValue());
        if (value instanceof Number) return LuaInteger.valueOf(((Number) value).longValue());
        if (value instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                table.set(toLua(e.getKey()), toLua(e.getValue()));
            }
            return table;
        }
        if (value instanceof List) {
            LuaTable table = new LuaTable();
            int i = 1;
            for (Object item : (List<?>) value) {
                table.set(i++, toLua(item));
            }
            return table;
        }
        throw new IllegalArgumentException("No Lua value for " + value.getClass().getName());
    }
}
