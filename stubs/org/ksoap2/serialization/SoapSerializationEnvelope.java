// Stands in for ksoap2's SoapSerializationEnvelope: writes a SoapObject request, reads the response into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the request's properties are in the method's namespace. */
    public boolean dotNet;

    /**
     * The version is ignored; ksoap2 uses it to pick the envelope and encoding namespaces.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The response element's first property (or null); a Fault is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // Gives only the first property even when there are several; ksoap2 returns them all in a
        // Vector then.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writer.startDocument("UTF-8", null);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        if (dotNet) {
            writer.setPrefix("", request.namespace);
        } else {
            writer.setPrefix("n0", request.namespace);
        }
        writer.startTag(request.namespace, request.name);
        for (PropertyInfo p : request.properties) {
            String ns = dotNet ? request.namespace : "";
            writer.startTag(ns, p.name);
            // A null value is written as the text null; ksoap2 marks the element as nil instead.
            writer.text(String.valueOf(p.value));
            writer.endTag(ns, p.name);
        }
        writer.endTag(request.namespace, request.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body");
            }
        }
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            bodyIn = null;
        } else if ("Fault".equals(parser.getName())) {
            Object fault = read(parser);
            String text = fault instanceof SoapObject ? faultString((SoapObject) fault) : String.valueOf(fault);
            bodyIn = new SoapFault(text);
        } else {
            Object body = read(parser);
            bodyIn = body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
        }
    }

    private static String faultString(SoapObject fault) {
        for (PropertyInfo p : fault.properties) {
            if ("faultstring".equals(p.name)) {
                return String.valueOf(p.value);
            }
        }
        return "SOAP Fault";
    }

    /** Reads the element at the parser: its text if it has no child elements, else a SoapObject of them. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                PropertyInfo p = new PropertyInfo();
                p.name = parser.getName();
                p.value = read(parser);
                object.addProperty(p);
                children = true;
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return children ? object : text.toString();
    }
}
