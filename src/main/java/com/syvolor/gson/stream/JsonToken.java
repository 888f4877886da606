/*
 * Lists ten token kinds: array and object bounds, names, value kinds, and end of document.
 */
package com.syvolor.gson.stream;

public enum JsonToken {

	BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT;
	
	private JsonToken() {}
}
