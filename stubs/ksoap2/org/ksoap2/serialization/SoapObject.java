/*
 * Stand-in for ksoap2's SoapObject (the ksoap2 library is not served by a registry here): a SOAP
 * request with its namespace, method name and named properties, in the order they were added.
 * Only the members that DownloadDOLs calls.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /** The request as the body element of a SOAP 1.1 envelope, values escaped as XML text. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + namespace + "\">");
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            String value = property.getValue() == null ? "" : property.getValue().toString();
            xml.append('<').append(property.getKey()).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(name).append('>').toString();
    }
}
