package com.welsalor.perkscard.android.utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class JSONEntity extends StringEntity {

	public JSONEntity(String jsonObject) throws UnsupportedEncodingException {
		super(jsonObject);
		
	}
	
	/**
	 * Builds a new header on each call instead of returning the type set by the superclass.
	 */
	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "application/json");
	}

}
