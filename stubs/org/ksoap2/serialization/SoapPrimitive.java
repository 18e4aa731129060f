/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2-android SOAP client, which no
 * registry here serves: an element that holds text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
