// Stands in for ksoap2's SoapObject: a SOAP element with named properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    final String namespace;
    final String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** A nested SoapObject, or an element's text. */
    public Object getProperty(int index) {
        // An element's text comes back as a String here; ksoap2 gives a SoapPrimitive for it.
        return properties.get(index).value;
    }
}
