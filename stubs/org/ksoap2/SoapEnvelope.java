// Stands in for ksoap2's SoapEnvelope (a SOAP 1.1 envelope written to and read from XML).
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Abstract here; ksoap2's SoapEnvelope is concrete and writes and parses envelopes itself.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request body. */
    public Object bodyOut;
    /** The response body: what the Body element held, or a SoapFault. */
    public Object bodyIn;

    public abstract void write(XmlSerializer writer) throws IOException;

    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
