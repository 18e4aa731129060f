/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android SOAP
 * client, which no registry here serves: writes the request as a SOAP 1.1 envelope and reads the
 * answer into SoapObject and SoapPrimitive.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Parameters in the method's namespace, as .NET services read them. */
    public boolean dotNet;
    private SoapObject bodyOut;

    /**
     * The version argument is ignored in this stub, unlike ksoap2, where it chooses the envelope
     * namespaces for SOAP 1.0, 1.1 or 1.2.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first property of the answer's body; a SOAP Fault is thrown. */
    public Object getResponse() throws IOException {
        // A SOAP Fault arrives here as a plain IOException, whereas ksoap2 throws its SoapFault, a
        // subclass of IOException.
        if (bodyIn instanceof IOException) {
            throw (IOException) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /**
     * In this stub the envelope comes back as UTF-8 bytes and parse reads an InputStream, whereas
     * ksoap2's SoapEnvelope writes to an XmlSerializer and parses from an XmlPullParser.
     */
    public byte[] write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body");
        if (encodingStyle != null) {
            xml.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
        }
        String prefix = dotNet ? "" : "n0:";
        xml.append("><").append(prefix).append(bodyOut.name)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.names.size(); i++) {
            String name = bodyOut.names.get(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.values.get(i))))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(prefix).append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("not a SOAP envelope: " + e, e);
        }
        Element first = firstElement(body);
        if (first == null) {
            throw new IOException("empty SOAP body");
        }
        bodyIn = "Fault".equals(first.getLocalName())
                ? new IOException("SOAP Fault: " + first.getTextContent().trim())
                : read(first);
    }

    /** An element with child elements becomes a SoapObject, one with text a SoapPrimitive. */
    private static Object read(Element element) {
        if (firstElement(element) == null && !element.getTextContent().isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                object.addProperty(child.getLocalName(), read((Element) child));
            }
        }
        return object;
    }

    private static Element firstElement(Element parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
