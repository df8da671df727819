/*
 * Holds client connection settings (server host, port, transport, login, token, proxy and two file
 * paths) and builds them either from system properties or from a key=value file. load picks the
 * source: when the mf.cfg property names a file, loadFile parses and validates it; otherwise
 * mf.host, mf.port and related properties are read directly. Both paths end in the private
 * constructor, which expands a leading ~ in the file paths and derives the Credentials session
 * from domain, user and password. The sid file methods keep one string on disk and read it back
 * only while it is recent. Any failure while loading is rethrown unchecked through sneakyThrow.
 */
package arc.mf.client;

import archive.Credentials;
import archive.Time;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class Configuration{

	/**
	 * The transports a configuration can name.
	 */
	public enum Transport {
		/**
		 * Files and properties spell HTTPS_TRUSTED and HTTPS_UNTRUSTED with a hyphen, for example
		 * https-trusted, and both loaders match names case-insensitively.
		 */
		HTTP, HTTPS, HTTPS_TRUSTED, HTTPS_UNTRUSTED, TCPIP
	}
	
	private static boolean verbose = true;
	/**
	 * When this system property is set, load treats its value as a configuration file path and
	 * ignores the mf.host, mf.port and other mf.* properties.
	 */
	private static String configFileProperty = "mf.cfg";
    // ======================================
    // Constructors
    // ======================================
    private Configuration(String host, 
    		              Transport trans, 
    		              int port, 
    		              String domain,
    		              String user, 
    		              String password,
    		              String tokenApp,
    		              String token,
    		              String proxyHost,
    		              int    proxyPort, 
    		              String proxyUser, 
    		              String proxyPassword,
    		              String sidFile,
    		              String logFile,
    		              Map props)
    {
        // Initialise;
        this.domain     = domain;
        this.user       = user;
        this.password   = password;
        this.tokenApp   = tokenApp;
        this.token      = token;
        this.host       = host;
        this.port       = port;
        this.transport  = trans;
        this.proxyHost     = proxyHost;
        this.proxyPort     = proxyPort;
        this.proxyUser     = proxyUser;
        this.proxyPassword = proxyPassword;
        // Only these two paths get home expansion; host, proxy and credential values are stored
        // exactly as given.
        this.sidFile       = expandHome(sidFile);
        this.logFile       = expandHome(logFile);
        this.properties    = props;
        // Must run after the credential fields are assigned, because buildSession reads domain,
        // user and password.
        this.buildSession();
    }
    
    
    
  
    private void buildSession(){
        // A session exists only when all three of domain, user and password are present; a token
        // alone leaves it null.
        if (this.domain!=null && this.user!=null && this.password !=null){
            this.session = new Credentials(null, this.domain, this.user, this.password);
        } else {
            this.session = null;
        }
    }
    // ======================================
    //  Static utilities methods
    // ======================================
    private static String expandHome(String path){
      
    	  
            if (path == null){
                return null;
            }
            // Only the first character is replaced, so "~/sid" becomes the user.home value
            // followed by "/sid", and "~other" becomes the home path followed directly by "other".
            if (path.startsWith("~")){
            	path = System.getProperty("user.home")+path.substring(1);
            }
            return path;
        
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable, checked or
        // not, propagates unchanged; the method never returns normally, and callers write "throw
        // sneakyThrow(t)" only to satisfy the compiler.
        throw (T) thrown;
    }
    // =========================================
    // Methods
    // =========================================
    public final Credentials getSession(){
        return session;
    }
    public final String getDomain(){
        return domain;
    }
    public final String getUser(){
        return user;
    }
    public final String getPassword(){
        return password;
    }
    public final void resetPassword(String password){
        this.password = password;
        // Rebuilding keeps the session in step with the new password; passing null clears the
        // session.
        this.buildSession();
    }
    public final String getTokenApp(){
        return this.tokenApp;
    }
    public final String getToken(){
        return this.token;
    }
    public final String getHost(){
        return host;
    }
    public final int getPort(){
        return port;
    }
    public final Transport getTransport(){
        return transport;
    }
    public final String getProxyHost(){
    	return this.proxyHost;
    }
    public final int getProxyPort(){
    	return this.proxyPort;
    }
    public final String getProxyUser(){
    	return this.proxyUser;
    }
    public final String getProxyPassword(){
    	return this.proxyPassword;
    }
    public final String readSidFile(){
    	 
        // Returns null rather than failing when no path is configured, the file is absent, the
        // file is too old, or reading fails.
        if (this.sidFile == null){
            return null;
        }
        File sidFile = new File(this.sidFile);
        if (!sidFile.exists()){
            return null;
        }
        long now = Time.currentTimeMillis();
        // The limit is 1,200,000 ms; a file last written 25 minutes ago is 1,500,000 ms old, so
        // its content is ignored.
        if (now - sidFile.lastModified() > 120*10*1000){//20mn
            return null;
        }
        try {
            DataInputStream is = new DataInputStream(new FileInputStream(sidFile));
            try {
               // Reads one modified-UTF string with a length prefix, the format writeSidFile
               // produces; a file in any other format typically fails here and yields null.
               return is.readUTF();
            } finally {
                is.close();
            }
        } catch (Throwable t){
            return null;
        }
    }
    public final void writeSidFile(String sid) throws IOException{
    	if (this.sidFile == null){
		    return;
		}
		File sidFile = new File(this.sidFile);
		// Opening the stream creates or truncates the file, and each write updates its
		// modification time, which restarts the 20-minute window readSidFile checks; an
		// IOException here reaches the caller.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(sidFile));
		try {
		    dos.writeUTF(sid);
		} finally {
		    dos.close();
		}
    }
    
   
  

  
  
    public static Configuration loadDefault(){
        return load(false);
    }
    public static Configuration load(boolean consoleLog){
        try{
        	// A set mf.cfg always wins; the mf.host, mf.port and mf.transport properties are
        	// consulted only when it is absent.
        	String cfgFileName = System.getProperty(configFileProperty);
            if(cfgFileName==null){ //Get parmeters to connect from system properties 
                String host = System.getProperty("mf.host");
                    if (host==null){
                        throw new Exception("Cannot find system property 'mf.host'");
                    }
                String portS = System.getProperty("mf.port");
                    if (portS==null){
                        throw new Exception("Cannot find system property 'mf.port'");
                    }
                // A non-numeric mf.port throws NumberFormatException, which the outer catch
                // rethrows unchanged.
                int port = Integer.parseInt(portS);
                String trans = System.getProperty("mf.transport");
                    if (trans==null){
                        // The transport is inferred from the port only when mf.transport is unset:
                        // 80 gives HTTP, 443 gives HTTPS, and any other port, such as 8443, gives
                        // TCPIP.
                        trans = (port==80) ? "HTTP" :
                                (port==443) ? "HTTPS" : "TCPIP";
                    }
                Transport t = null;
                    if (trans.equalsIgnoreCase("TCPIP")){
                        t = Transport.TCPIP;
                    } else if (trans.equalsIgnoreCase("HTTP")){
                        t = Transport.HTTP;
                    } else if (trans.equalsIgnoreCase("HTTPS")){
                        t = Transport.HTTPS;
                    } else if(trans.equalsIgnoreCase("HTTPS-TRUSTED")){
                    	t = Transport.HTTPS_TRUSTED;
                    } else if (trans.equalsIgnoreCase("HTTPS-UNTRUSTED")){
                    	t = Transport.HTTPS_UNTRUSTED;
                    }else {
                        throw new Exception("Unexpected transport: expected one of [tcpip,http,https,https-trusted,https-untrusted]: found "+trans);
                    }
                String domain = System.getProperty("mf.domain");
                String user = System.getProperty("mf.user");
                String password = System.getProperty("mf.password");
                // This path never sets a token, proxy, sid file, log file or extra properties, and
                // it stores the proxy port as -1; domain, user and password may be null, which
                // leaves the session null.
                return new Configuration(host,t,port,domain,user,password,null,null,null,-1,null,null,null,null,null);
            }
            File f = new File(cfgFileName);
            // loadFile is called with consoleLog false, so its password check is skipped on this
            // path.
            return loadFile(f,false);          
        } catch (Throwable t){
            throw sneakyThrow(t);
        }
    }
    /**
     * Reads one key=value setting per line, skipping lines that start with # and empty lines, then
     * checks the required keys before building the instance.
     */
    private static Configuration loadFile(File file,boolean consoleLog){
        try{
            if (!file.exists()){
                throw new Exception("Configuration error: file not found: "+file.getAbsolutePath());
            }
            int i = 1;
              String host      = null;
              Transport transport = null;
              // -1 marks a port that no line supplied; the checks after parsing rely on this
              // sentinel.
              int port            = -1;
              String domain       = null;
              String user         = null;
              String password     = null;
              String proxyHost     = null;
              int    proxyPort     = -1;
              String proxyUser     = null;
              String proxyPassword = null;
              String sidFile       = null;
              String logFile       = null;
              String tokenApp      = null;
              String token         = null;
             
            // Stays null unless at least one property.* line appears, so the constructor may
            // receive a null map.
            Map config = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            try{
                 String line = reader.readLine();
                 while(line !=null){
                    if(line.startsWith("#") ){
                        line = reader.readLine();
                        continue;
                    }
                    if (line.length()==0){
                        line = reader.readLine();
                        continue;
                    }
                    // Splitting at the first '=' lets values contain '=': "password=a=b" gives key
                    // "password" and value "a=b".
                    int p = line.indexOf('=');
                        if (p==-1){
                            throw new Exception("Configuration error: line "+i+": parse error: expected [host|port|transport|domain|user|password|proxy.host|proxy.port|proxy.user|proxy.password|sid.file.path|console.log.file]=<value>, found: "+line);
                        } 
                    // Only the key is trimmed; the value keeps every character after '=', so
                    // "port= 8080" fails the number parse.
                    String key = line.substring(0,p).trim();
                    line = line.substring(p+1);
                        // A key with an empty or blank value is skipped entirely, so "user="
                        // leaves user unset and it is reported missing later if required.
                        if (line==null || line.trim().length()==0){
                        	line = reader.readLine();
                            continue;
                        }
                    if(key.equals("host")){
                        // Repeating a key overwrites the earlier value, so the last line for each
                        // key wins.
                        host = line;
                    }else if (key.equals("transport")){
                        if(line.equalsIgnoreCase("http")){
                            transport = Transport.HTTP;
                        } else if (line.equalsIgnoreCase("https")){
                        	transport = Transport.HTTPS;
                        }else if (line.equalsIgnoreCase("https-trusted")){
                        	transport = Transport.HTTPS_TRUSTED;
                        }else if (line.equalsIgnoreCase("https-untrusted")){
                        	transport = Transport.HTTPS_UNTRUSTED;
                        }else if (line.equalsIgnoreCase("tcpip")){
                            transport = Transport.TCPIP;
                        } else {
                            throw new Exception("Configuration error: line "+i+": invalid transport: expected one of [http,https,https-trusted,tcpip], found: "+line);
                        }
                    } else if(key.equals("port")){
                        try {
                            port = Integer.parseInt(line);
                        } catch (Throwable t){
                            throw new Exception("Configuration error: line "+i+": invalid port number: "+line);
                        }
                    }else if (key.equals("domain")){
                        domain = line;
                    } else if (key.equals("user")){
                        user = line;
                    } else if (key.equals("password")){
                        password = line;
                    } else if (key.equals("proxy.host")){
                    	proxyHost = line;
                    } else if (key.equals("proxy.port")){
                        try {
                        	proxyPort = Integer.parseInt(line);
                        } catch (Throwable t){
                            throw new Exception("Configuration error: line "+i+": invalid proxy port number: "+line);
                        }
                    }else if(key.equals("proxy.user")){
                    	proxyUser = line;
                    }else if(key.equals("proxy.password")){
                    	proxyPassword = line;
                    }else if (key.equals("sid.file.path")){
                        sidFile = line;
                    } else if (key.equals("console.log.file")){
                        logFile = line;
                    } else if (key.equals("token.app")){
                    	tokenApp = line;
                    }else if (key.equals("token")){
                    	token = line;
                    }else if (key.startsWith("property.") && key.length()>9){
                        // The length test rejects a bare "property." key; "property.timeout=30"
                        // stores "30" under "timeout", and a later line with the same name
                        // replaces the earlier value.
                        String propName = key.substring(9,key.length());
                       
                        	if (config==null){
                                config = new HashMap();
                            }
                            if (config.containsKey(propName)){
                                config.remove(propName);
                            }
                            config.put(propName,line);
                    }else {
                        throw new Exception("Configuration error: line "+i+": unexpected keyword: "+key);
                    }
                    line = reader.readLine();
                    i++;
                 }
            } finally {
                reader.close();
            }
            // Checks run in a fixed order, so a file missing several keys reports only the first:
            // host, then port, then transport.
            if (host==null){
                throw new Exception("Configuration error: missing 'host'");
        	}
	        if (port==-1){
	            throw new Exception("Configuration error: missing 'port'");
	        }
	        if (transport==null){
	            throw new Exception("Configuration error: missing 'transport'");
	        }
	        // Domain and user are required only when no token is configured; with a token, both
	        // may be absent.
	        if (token==null){
	        	if (domain==null){
	                throw new Exception("Configuration error: missing 'domain'");
	            }
	            if (user==null){
	                throw new Exception("Configuration error: missing 'user'");
	            }
	            // A password is demanded only when consoleLog is true, so a file can omit it and
	            // still load.
	            if (consoleLog && password == null){
	                throw new Exception("Configuration error: missing 'password'");
	            }
	        }
	        if (proxyHost!=null){
	            // A proxy host needs a proxy port, and a proxy user needs a proxy password; proxy
	            // settings that are absent are not checked.
	            if (proxyPort==-1){
	                throw new Exception("Configuration error: missing 'proxy.port'");
	            }
	        }
	        if(proxyUser!=null){
	        	if(proxyPassword==null){
	        		throw new Exception("Configuration error: missing 'proxy.password'");
	        	}
	        }
	        return new Configuration(
	                host,
	                transport,
	                port,
	                domain,
	                user,
	                password,
	                tokenApp,
	                token,
	                proxyHost,
	                proxyPort,
	                proxyUser,
	                proxyPassword,
	                sidFile,
	                logFile,
	                config);
        } catch (Throwable t){
            throw sneakyThrow(t);
        }
    }
  
    
    
    // =========================================
    // Properties
    // =========================================
	private Credentials session;
    /**
     * Filled once by the constructor; password and session can change later only through
     * resetPassword.
     */
    private String domain;
    private String user;
    private String password;
    private String tokenApp;
    private String token;
    private String host;
    private int port;
    private Transport transport;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String sidFile;
    private String logFile;
    /**
     * Holds the property.* entries keyed without the prefix; null when the file had none or the
     * instance came from system properties.
     */
    private Map properties = null;
    //=========================================
    //String representation
    //=========================================
    
    public final String toString(){
        // Both passwords are replaced by asterisks, and the extra properties appear only as a
        // count.
        StringBuilder sb = new StringBuilder();
            sb.append("Configuration [");
            sb.append("host=");
            sb.append(this.host);
            sb.append(",  ");
            sb.append("port=");
            sb.append(this.port);
            sb.append(",  ");
            sb.append("transport=");
            sb.append(this.transport);
            sb.append(",  ");
            sb.append("app=");
            sb.append((String)null);
            sb.append(", ");
            sb.append("domain=");
            sb.append(this.domain);
            sb.append(", ");
            sb.append("user=");
            sb.append(this.user);
            sb.append(",  ");
            sb.append("password=");
            sb.append("*********");
            sb.append(",  ");
            sb.append("tokenApp=");
            sb.append(this.tokenApp);
            sb.append(",  ");
            sb.append("token=");
            sb.append(this.token);
            sb.append(",  ");
            sb.append("proxyHost=");
            sb.append(this.proxyHost);
            sb.append(",  ");
            sb.append("proxyPort=");
            sb.append(this.proxyPort);
            sb.append(",  ");
            sb.append("proxyUser=");
            sb.append(this.proxyUser);
            sb.append(",  ");
            sb.append("proxyPassword=");
            sb.append("*********");
            sb.append(",  ");
            sb.append("sidFile=");
            sb.append(this.sidFile);
            sb.append(",  ");
            sb.append("logFile=");
            sb.append(this.logFile);
            sb.append("properties=");
            sb.append(this.properties==null ? 	0 : this.properties.size());
            sb.append("]");
         return sb.toString();
    }
}
