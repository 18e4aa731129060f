/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android SOAP client, which no registry here
 * serves: only the members that the app calls, written from its callers (SOAP 1.1 only).
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    /** The body of the answer: a SoapObject, or an IOException for a SOAP Fault. */
    public Object bodyIn;
    public String encodingStyle;
}
