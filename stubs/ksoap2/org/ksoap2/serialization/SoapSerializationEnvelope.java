/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (the ksoap2 library is not served by a registry
 * here): holds the outgoing request and writes it as a SOAP 1.1 envelope. Only the members that
 * DownloadDOLs uses.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;

    /** Set for .NET (asmx) services, whose parameters live in the method's own namespace, as written here. */
    public boolean dotNet;
    final int version;
    SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + bodyOut.toXml() + "</soap:Body></soap:Envelope>";
    }
}
