// Stand-in for the TapAd SDK's ScriptGlobals: the Lua global table and chunk loader (LuaJ's Globals).
package com.tapsdk.tapad;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class ScriptGlobals extends ScriptTable {
    private final Globals globals;

    ScriptGlobals(Globals globals) {
        super(globals);
        this.globals = globals;
    }

    /** Compiles a chunk read from the stream; mode "t" takes text only, env becomes its _ENV. */
    public ScriptFunction load(InputStream stream, String chunkName, String mode, ScriptTable env) {
        try {
            return (ScriptFunction) wrap(globals.load(stream, chunkName, mode, env.lua));
        } catch (LuaError e) {
            throw new ScriptError(e);
        }
    }

    /** The source text of a chunk. */
    public static final class SourceReader extends StringReader {
        public SourceReader(String source) {
            super(source);
        }
    }

    /** The UTF-8 bytes of what a reader holds. */
    public static final class SourceStream extends InputStream {
        private final ByteArrayInputStream bytes;

        public SourceStream(Reader reader) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            try {
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    text.append(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            bytes = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public int read() {
            return bytes.read();
        }

        @Override
        public int read(byte[] b, int off, int len) {
            return bytes.read(b, off, len);
        }
    }
}
