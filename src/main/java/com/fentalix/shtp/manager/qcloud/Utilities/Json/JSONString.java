package com.fentalix.shtp.manager.qcloud.Utilities.Json;

/**
 * The <code>JSONString</code> interface allows a
 * <code>toJSONString()</code> method so that a class can change the behavior of
 * <code>obj.toString()</code>, <code>String out = "" + obj</code>, and <code>
 * String out = obj + ""</code>.
 * The <code>toJSONString</code> method will be used instead of the default
 * <code>obj.toString()</code> method to obtain the string representation of the
 * object.
 */
public interface JSONString {
	/**
	 * The <code>toJSONString</code> method allows a class to produce its own
	 * JSON serialization.
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
}
