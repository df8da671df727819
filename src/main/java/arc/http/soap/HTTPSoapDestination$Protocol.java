/*
 * Two transport choices for a SOAP destination: plain HTTP or HTTPS.
 */
package arc.http.soap;

public enum HTTPSoapDestination$Protocol {

        HTTP,

        HTTPS
    }
