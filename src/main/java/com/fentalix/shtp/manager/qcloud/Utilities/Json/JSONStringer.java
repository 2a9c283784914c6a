package com.fentalix.shtp.manager.qcloud.Utilities.Json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter for building strings in JSON format.
 */
public class JSONStringer extends JSONWriter {
	/**
	 * Make a fresh JSONStringer.
	 * A String is accumulated and can be retrieved with toString().
	 */
	public JSONStringer() {
		super(new StringWriter());
	}

	/**
	 * Produces a string from the value that is being accumulated.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
        // Gives null while mode is anything other than 'd', so text still being written is never
        // returned.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
