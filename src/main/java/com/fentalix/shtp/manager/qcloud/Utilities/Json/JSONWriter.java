/*
 * Writes JSON text straight to a Writer while a small state machine rejects calls made out of
 * order. mode holds the current state, and stack holds one entry per open array ('a') or object
 * ('k'); comma says whether the next item needs a separator. For example
 * object().key("a").value(1).endObject() writes {"a":1} and leaves mode 'd', after which every
 * call throws.
 */
package com.fentalix.shtp.manager.qcloud.Utilities.Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

/**
 * 以流的方式写出 JSON 文本：array()/endArray()、object()/endObject()、key()、value() 依次调用。
 * mode：'i' 初始，'a' 数组中，'k' 等待键，'o' 等待值，'d' 已写完。
 */
public class JSONWriter {
	private static final int MAXDEPTH = 200;

	/** 当前位置是否需要先写逗号 */
	private boolean comma;

	protected char mode;

	private final char[] stack = new char[MAXDEPTH];

	private int top;

	protected Writer writer;

	public JSONWriter(Writer w) {
		this.comma = false;
		this.mode = 'i';
		this.top = 0;
		this.writer = w;
	}

	/**
	 * Writes a finished token only where a value may go. In an object slot ('o') it moves back to
	 * 'k' for the next key, and inside an array it adds a comma before every item after the first.
	 */
	private JSONWriter append(String string) throws JSONException {
		if (string == null) {
			throw new JSONException("Null pointer");
		}
		if (this.mode == 'o' || this.mode == 'a') {
			try {
				if (this.comma && this.mode == 'a') {
					this.writer.write(',');
				}
				this.writer.write(string);
			} catch (IOException e) {
				throw new JSONException(e.toString());
			}
			if (this.mode == 'o') {
				this.mode = 'k';
			}
			this.comma = true;
			return this;
		}
		throw new JSONException("Value out of sequence.");
	}

	public JSONWriter array() throws JSONException {
		if (this.mode == 'i' || this.mode == 'o' || this.mode == 'a') {
			// Pushing first switches mode to 'a', so an array nested in an array gets its leading
			// comma from append.
			this.push('a');
			this.append("[");
			this.comma = false;
			return this;
		}
		throw new JSONException("Misplaced array.");
	}

	private JSONWriter end(char m, char c) throws JSONException {
		if (this.mode != m) {
			throw new JSONException(m == 'a' ? "Misplaced endArray." : "Misplaced endObject.");
		}
		// pop restores the enclosing state, e.g. 'k' after a value inside an object, or 'd' when
		// the outermost level closes.
		this.pop(m);
		try {
			this.writer.write(c);
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
		// The closed container counts as one item, so the next sibling gets a comma.
		this.comma = true;
		return this;
	}

	public JSONWriter endArray() throws JSONException {
		return this.end('a', ']');
	}

	public JSONWriter endObject() throws JSONException {
		return this.end('k', '}');
	}

	public JSONWriter key(String string) throws JSONException {
		if (string == null) {
			throw new JSONException("Null key.");
		}
		if (this.mode == 'k') {
			try {
				if (this.comma) {
					this.writer.write(',');
				}
				this.writer.write(JSONObject.quote(string));
				this.writer.write(':');
				this.comma = false;
				this.mode = 'o';
				return this;
			} catch (IOException e) {
				throw new JSONException(e.toString());
			}
		}
		throw new JSONException("Misplaced key.");
	}

	public JSONWriter object() throws JSONException {
		if (this.mode == 'i') {
			this.mode = 'o';
		}
		if (this.mode == 'o' || this.mode == 'a') {
			// Unlike array(), '{' is appended before the push, so append fills the enclosing slot
			// first and the new level then waits for a key.
			this.append("{");
			this.push('k');
			this.comma = false;
			return this;
		}
		throw new JSONException("Misplaced object.");
	}

	private void pop(char c) throws JSONException {
		if (this.top <= 0 || this.stack[this.top - 1] != c) {
			throw new JSONException("Nesting error.");
		}
		this.top -= 1;
		this.mode = this.top == 0 ? 'd' : this.stack[this.top - 1];
	}

	private void push(char c) throws JSONException {
		// More than 200 open levels throws instead of writing past the end of the stack array.
		if (this.top >= MAXDEPTH) {
			throw new JSONException("Nesting too deep.");
		}
		this.stack[this.top] = c;
		this.mode = c;
		this.top += 1;
	}

	public JSONWriter value(boolean b) throws JSONException {
		return this.append(b ? "true" : "false");
	}

	public JSONWriter value(double d) throws JSONException {
		return this.append(JSONObject.numberToString(Double.valueOf(d)));
	}

	public JSONWriter value(long l) throws JSONException {
		return this.append(Long.toString(l));
	}

	/**
	 * 写出一个值：null、数字、布尔、字符串、JSONString（用其 toJSONString()）或 org.json 的对象
	 */
	public JSONWriter value(Object object) throws JSONException {
		// JSONString is checked before Number and Boolean; anything that matches none of the cases
		// is quoted from its toString.
		if (object == null || object == JSONObject.NULL) {
			return this.append("null");
		}
		if (object instanceof JSONString) {
			return this.append(((JSONString) object).toJSONString());
		}
		if (object instanceof Number) {
			return this.append(JSONObject.numberToString((Number) object));
		}
		if (object instanceof Boolean) {
			return this.append(object.toString());
		}
		if (object instanceof org.json.JSONObject || object instanceof org.json.JSONArray) {
			return this.append(object.toString());
		}
		return this.append(JSONObject.quote(object.toString()));
	}
}
