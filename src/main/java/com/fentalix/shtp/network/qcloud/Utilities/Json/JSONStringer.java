package com.fentalix.shtp.network.qcloud.Utilities.Json;

import java.io.StringWriter;

/**
 * JSONStringer is a JSONWriter that writes into a string.
 * Once writing is done, toString() returns the generated JSON text,
 * otherwise it returns null.
 */
public class JSONStringer extends JSONWriter {

    /**
     * Constructs a JSONStringer instance.
     */
    public JSONStringer() {
        // All output goes into this StringWriter, which toString later reads.
        super(new StringWriter());
    }

    /**
     * Returns the generated JSON string.
     * @return the JSON string, or null if writing is not done.
     */
    @Override
    public String toString() {
        // Mode 'd' marks finished writing. Before that the buffer may hold partial JSON, so null
        // is returned.
        return mode == 'd' ? writer.toString() : null;
    }
}
