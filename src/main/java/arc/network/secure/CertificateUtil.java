package arc.network.secure;

import archive.Base64;
import archive.Time;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CertificateUtil{

    private static final Pattern certificatePattern;
    static{
        // (?s) lets '.' match newlines so a block spans lines. The reluctant '+?' stops at the
        // nearest END marker, so several blocks in one string are matched separately.
        certificatePattern = Pattern.compile(String.format("(?s)%s.+?%s|%s.+?%s|%s.+?%s",
                                                           "-----BEGIN CERTIFICATE-----",
                                                           "-----END CERTIFICATE-----",
                                                           "-----BEGIN TRUSTED CERTIFICATE-----",
                                                           "-----END TRUSTED CERTIFICATE-----",
                                                           "-----BEGIN X509 CERTIFICATE-----",
                                                           "-----END X509 CERTIFICATE-----"));
    }

    /** 
        Returns silently if the provided certificates are currently valid 
        with respect to the system current time, otherwise throws.
        @param certs X509 Certificates to check
        @exception ExCertificateProblem Certificate is not valid
    */
    public static void checkValidity(X509Certificate... certs){
        for(X509Certificate cert : certs){
            try{
                // Any failure, whether expired, not yet valid or other, is wrapped as unchecked
                // ExCertificateProblem. An empty argument list passes silently.
                cert.checkValidity();
            } catch(Exception e){
                throw new ExCertificateProblem("Certificate not valid",e);                
            }
        }
    }


    
    /**
       Performs the same function as {@link #checkValidity checkValidity}
       but does not throw on invalid certificates.
       @param certs list of Certificates to check validity
       @return <code>true</code> if the list of X509Certificates are all valid.
    */
    public static boolean areAllValid(X509Certificate[] certs){
        // A null array counts as invalid, while an empty array counts as all valid.
        if(certs == null){
            return false;
        }
        for(X509Certificate cert : certs){
            if(!isWithinValidity(cert)){
                return false;
            }
        }
        return true;
    }



    /**
       Performs the same function as {@link #checkValidity checkValidity}
       but does not throw on invalid certificates.
       @param cert X509Certificate to check validity
       @return <code>true</code> if X509Certificate is valid.
    */
    static public boolean isWithinValidity(X509Certificate cert){
        // Uses Time rather than the system clock, and both bounds are inclusive: a certificate is
        // valid exactly at notBefore and notAfter.
        long now = Time.currentTimeMillis();
        if(cert == null 
           || cert.getNotBefore().getTime() > now 
           || cert.getNotAfter().getTime() < now){
            return false;
        }
        else{
            return true;
        }
    }
    
    
    /** 
        Returns the common name pulled out of the subject name of an
        X.509 certificate.
        @param c certificate to retrieve CN from
        @return String representation of Common Name
     */
    static public String getCommonName(X509Certificate c){
        String cn = null;
        String subjectname = c.getSubjectX500Principal().getName("RFC2253");
        // Splitting on ',' ignores RFC 2253 escaping, so a CN holding an escaped comma is cut
        // short. If several CN attributes exist, the last one wins; null means none.
        StringTokenizer tokens = new StringTokenizer(subjectname,",");
        while(tokens.hasMoreTokens()){
            String token = tokens.nextToken();
            int i;
            if((i=token.indexOf('=')) == -1){
                continue;
            }
            String attrtype;
            if((attrtype=token.substring(0,i).trim()).equalsIgnoreCase("CN")){
                // Kept exactly as written in RFC 2253 form, with escape characters intact.
                cn = token.substring(i+1);
            }
        }
        return cn;
    }




    /**
       Returns the common name of the first certificate in the array.
       @param server given chain of certificates
       @return common name of the first certificate
    */
    static public String getFirstCommonName(X509Certificate ... server){
        // Throws if called with no certificates.
        return getCommonName(server[0]);
    }




    /**
       Performs a quick cast of each element of the array to X509Certificate.
       @param certs certificates to cast as an array of X509Certificate
       @return array of X509Certificate
    */
    static public X509Certificate[] toX509Array(Certificate[] certs){
        if(certs == null){
            return null;
        }
        X509Certificate[] x509c = new X509Certificate[certs.length];
        for(int i=0;i<certs.length;i++){
            // A non-X.509 element throws ClassCastException.
            x509c[i] = (X509Certificate)certs[i];
        }
        return x509c;
    }




    static public X509Certificate[] toX509Array(Collection certs){
        if(certs == null){
            return null;
        }
        java.util.List list = new java.util.ArrayList(certs.size());
        for(Iterator iter=certs.iterator();iter.hasNext();){
            list.add((X509Certificate)iter.next());
        }
        X509Certificate[] converted = new X509Certificate[list.size()];
        return (X509Certificate[])list.toArray(converted);
    }




    /**
       Performs all the steps to convert a PEM encoded String which may
       contain multiple X509 certificates into an array of actual X509Certificate
       objects.  Text outside the certificate blocks is ignored.
       Certificates must have one of the following formats:
       <pre>
       -----BEGIN CERTIFICATE-----<br>
       [Base64 representation of certificate]<br>
       -----END CERTIFICATE-----<br>
       </pre>
       <pre>
       -----BEGIN TRUSTED CERTIFICATE-----<br>
       [Base64 representation of certificate]<br>
       -----END TRUSTED CERTIFICATE-----<br>
       </pre>
       <pre>
       -----BEGIN X509 CERTIFICATE-----<br>
       [Base64 representation of certificate]<br>
       -----END X509 CERTIFICATE-----<br>
       </pre>
       @param certificates PEM X509 certificates to parse
       @return Array of X509Certificates
    */
    static public X509Certificate[] parsePemCertificates(String certificates){
        // Only the matched blocks are kept, each followed by a newline, so surrounding text never
        // reaches the certificate factory.
        StringBuffer concatenated = new StringBuffer(certificates.length());
        Matcher matcher = certificatePattern.matcher(certificates);
        while(matcher.find()){
            String certtext = matcher.group();
            concatenated.append(certtext);
            concatenated.append("\n");
        }
        String parsed = concatenated.toString();
        // Uses the platform default charset; this does not matter for PEM, which is ASCII.
        ByteArrayInputStream bais = new ByteArrayInputStream(parsed.getBytes());
        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Input with no matching block gives an empty stream; the resulting array length then
            // depends on the provider.
            Collection certset = cf.generateCertificates(bais);
            return toX509Array(certset);
        }catch(CertificateException ce){
            throw new ExCertificateProblem("Could not create certificates",ce);
        }
    }




    /**
       Creates a private RSA Key object from its encoded form.
       @param key DER PKCS#8 encoded key in byte form.
       @return Key produced by parsing the DER.
    */
    static public Key parsePrivateKey(byte[] key){
        String alg = "RSA";
        return parseKeyWithAlgorithm(key,alg);
    }
            


    static private Key parseKeyWithAlgorithm(byte[] key, String alg){
        try{
            PKCS8EncodedKeySpec encodedkey = new PKCS8EncodedKeySpec(key);
            KeyFactory kf = KeyFactory.getInstance(alg);
            // Every failure, including a bad algorithm or malformed DER, becomes unchecked
            // ExCertificateProblem.
            return kf.generatePrivate(encodedkey);
        }catch(Exception e){
            throw new ExCertificateProblem("Could not create key",e);
        }
    }




    /**
       Converts the X509Certificate back to the PEM certificate representation
       seen in text form.
       @param cert X509Certificate to convert to a base64 DER format
       @return certificate as a base64 String
       @exception CertificateEncodingException Certificate was not DER parsable
    */
    static public String toPem(X509Certificate cert) 
                throws CertificateEncodingException{
        byte[] der = cert.getEncoded();
        String headerfooter = "-----BEGIN CERTIFICATE-----\n";
        // The second argument to Base64.encode is passed as true; the header and footer lines
        // match the first PEM form that parsePemCertificates accepts.
        headerfooter += Base64.encode(der,true) + "\n";
        headerfooter += "-----END CERTIFICATE-----\n";
        return headerfooter;
    }




    /**
     * Unchecked, so certificate and key failures need no throws clause.
     */
    static public class ExCertificateProblem 
                            extends RuntimeException{

        public ExCertificateProblem(String message, Throwable problem){            
            super(message,problem);
        }

    }

}
