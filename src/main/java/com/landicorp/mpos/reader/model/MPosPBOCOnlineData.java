/*
 * Mutable carrier for the four parts of the issuer's answer. Each getter returns the same array
 * reference its setter stored, and a field that is never set stays null.
 */
package com.landicorp.mpos.reader.model;

/**
 * Host answer handed back to the card: issuer authentication data (91), response code (8A) and
 * issuer scripts (71, 72).
 */
public class MPosPBOCOnlineData {
	private byte[] issuerAuthentication;
	private byte[] authorizationRespCode;
	/**
	 * The scripts for tags 71 and 72 are held apart, so a caller can tell which tag each one came
	 * from.
	 */
	private byte[] script71;
	private byte[] script72;

	public byte[] getIssuerAuthentication() {
		return issuerAuthentication;
	}

	public void setIssuerAuthentication(byte[] issuerAuthentication) {
		this.issuerAuthentication = issuerAuthentication;
	}

	public byte[] getAuthorizationRespCode() {
		return authorizationRespCode;
	}

	public void setAuthorizationRespCode(byte[] authorizationRespCode) {
		this.authorizationRespCode = authorizationRespCode;
	}

	public byte[] getScript71() {
		return script71;
	}

	public void setScript71(byte[] script71) {
		this.script71 = script71;
	}

	public byte[] getScript72() {
		return script72;
	}

	public void setScript72(byte[] script72) {
		this.script72 = script72;
	}
}
