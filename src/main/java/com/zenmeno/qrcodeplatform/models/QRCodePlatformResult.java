/*
 * Plain model that Gson fills from a platform response. The JSON keys content-type, code-type and
 * code-authorization map to fields through annotations, and the other keys map by field name.
 * getType converts the content-type string into the Type enum.
 */
package com.zenmeno.qrcodeplatform.models;

import com.google.gson.annotations.SerializedName;
import com.zenmeno.qrcodeplatform.Type;

public class QRCodePlatformResult {
	
	@SerializedName("content-type")
	private String type;
	
	private String endpoint;
	private String descriptor;
	private String symbology;
	
	@SerializedName("code-type")
	private String codeType;
	
	@SerializedName("code-authorization")
	private String codeAuthorization;
	
	/**
	 * Gson can build instances through this no-argument constructor.
	 */
	public QRCodePlatformResult() {
	}
	
	public QRCodePlatformResult(String type, final String endPoint, final String descriptor, final String symbology, final String codeType, final String codeAuthorization )
	{
		this.type = type; 
		this.endpoint = endPoint; 
		this.descriptor = descriptor; 
		this.symbology = symbology; 
		this.codeType = codeType; 
		this.codeAuthorization = codeAuthorization; 
	}
	
	public Type getType ()
	{
		// Matching is exact and case-sensitive, so "json" and a missing type map to NONE.
		return "JSON".equals(type) ? Type.JSON : ("HTML".equals(type) ? Type.HTML : ("XML".equals(type) ? Type.XML : Type.NONE));
	}

	public String getEndPoint ()
	{
		return endpoint;
	}

	public String getDescriptor ()
	{
		return descriptor;
	}

	public String getSymbology ()
	{
		return symbology;
	}

	public String getCodeType ()
	{
		return codeType;
	}

	public String getCodeAuthorization ()
	{
		return codeAuthorization;
	}
	
	public String toString() {
		// Only the type, descriptor and endpoint appear here; symbology, code type and
		// authorization are left out.
		return String.format("Type: %s; Descriptor: %s; Endpoint: %s", type, descriptor, endpoint);
	}
}
