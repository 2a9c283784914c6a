package com.fentalix.shtp.network.qcloud.Utilities.Json;

/**
 * Implementors supply their own JSON text instead of being serialized field by field.
 */
public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own JSON
     * serialization.
     *
     * @return A strictly syntactically correct JSON text.
     */
    public String toJSONString();
}
