/*
 * Command-line entry point that runs one scenario script against a remote server. It reads the
 * script path and optional option=value settings from the arguments, builds a single scenario
 * configuration and adds it to a runner. It then derives host, port and transport from system
 * properties, reads the required domain, user and password, and configures the runner with the
 * resulting server and credentials before running it. Any argument or setup error prints a message
 * and exits with status 1 before the scenario runs.
 */
package arc.mf.test;

import archive.ConnectionSettings;
import archive.ConnectionSettingsBuilder;
import archive.ScenarioConfig;
import archive.ScenarioRunner;
import arc.mf.client.RemoteServer;
import arc.mf.client.TransportType;

import java.io.File;
import java.net.InetAddress;

public class Script {
    public static void main(String args[]) {

        // Parse the commandline arguments ...
        if (args.length <= 0 || args.length > 4) {
            // Reached both when no arguments are given and when more than four are given.
            System.out.println("Error: unexpected arguments (too many)");
            printUsage();
            System.exit(1);
        }
        String inputfilepath = args[0];
        int threadcount = 1;
        int cycles = 1;
        boolean verbose = false;
        // Options after the script path are applied in order, so a repeated option keeps its last
        // value; for example cycles=2 cycles=5 leaves cycles at 5.
        for (int i = 1; i < args.length; i++) {
            // Expect argument of the form:
            //      <ARG> = <VALUE>
            String arg = args[i];
            int eqindex;
            // Splits at the first '=', so the value may itself contain '='; for example
            // verbose=yes=no yields the value yes=no, which is rejected below.
            if ((eqindex = arg.indexOf("=")) == -1) {
                System.out.println("Error: invalid option '" + arg + "': expected option of the form option=value");
                printUsage();
                System.exit(1);
            }
            String attr = arg.substring(0, eqindex);
            String value = arg.substring(eqindex + 1);
            // Option names are matched ignoring case, so Thread.Count=4 is accepted.
            if (attr.equalsIgnoreCase("thread.count")) {
                // Expected format: integer
                try {
                    // Any int that Integer.parseInt accepts is kept, including zero or negative
                    // counts; non-numeric or out-of-range text exits.
                    threadcount = Integer.parseInt(value);
                } catch (Throwable t) {
                    System.out.println("Error: thread.count=" + value + " is invalid.");
                    printUsage();
                    System.exit(1);
                }
            } else if (attr.equalsIgnoreCase("cycles")) {
                // Expected format: integer
                try {
                    cycles = Integer.parseInt(value);
                } catch (Throwable t) {
                    System.out.println("Error: cycles=" + value + " is invalid.");
                    printUsage();
                    System.exit(1);
                }
            } else if (attr.equalsIgnoreCase("verbose")) {
                // Expected format: yes|no ...
                if (value.equalsIgnoreCase("yes")) {
                    // The value is compared ignoring case, so YES and No are both accepted.
                    verbose = true;
                } else if (value.equalsIgnoreCase("no")) {
                    verbose = false;
                } else {
                    System.out.println("Error: verbose=" + value + " is invalid.");
                    printUsage();
                    System.exit(1);
                }
            } else {
                System.out.println("Error: invalid argument " + attr);
                printUsage();
                System.exit(1);
            }
        }

        // Check if there's a script file ...
        File file;
        // Only existence is checked before the scenario is built.
        if (!(file = new File(inputfilepath)).exists()) {
            System.out.println("arc.mf.test.Script: Cannot find input script file '" + inputfilepath + "'");
            System.exit(1);
        }
        // The scenario name is the last path component, e.g. scripts/login.xml gives login.xml.
        String name = file.getName();

        // Create Scenario Runner ...
        ScenarioRunner srunner = new ScenarioRunner();
        // The scenario is registered first; the runner is given a server only after login settings
        // are resolved, and is run last.
        ScenarioConfig sc = new ScenarioConfig();
        sc.name = name; sc.file = file;
        sc.threads = threadcount; sc.cycles = cycles;
        sc.verbose = verbose;
        srunner.addScenario(sc);

        // Login ...
        try {
            ScenarioRunner sr = srunner;
            String IPaddress;
            // Without mf.host the local machine's host name is used.
            if ((IPaddress = System.getProperty("mf.host")) == null) {
                IPaddress = InetAddress.getLocalHost().getHostName();
            }
            int port = -1;
            String portprop;
            if ( (portprop = System.getProperty("mf.port")) != null ) {
                // A non-numeric mf.port throws NumberFormatException, caught below to print a
                // stack trace and exit with status 1; -1 marks the port as unset.
                port = Integer.parseInt(portprop);
            }
            String sTransport;
            // Without mf.transport the transport is inferred from the port: 80 gives HTTP, 443
            // gives HTTPS, any other given port gives TCPIP, and no port at all gives HTTP on 80.
            if ( (sTransport = System.getProperty("mf.transport")) == null ) {
                if ( port != -1 ) {
                    if ( port == 80 ) {
                        // Common HTTP port ...
                        sTransport = "HTTP";
                    } else if ( port == 443 ) {
                        // Common HTTPS port ...
                        sTransport = "HTTPS";
                    } else {
                        // TCPIP most likely ...
                        sTransport = "TCPIP";
                    }
                } else {
                    // Neither port nor transport has been specified, use
                    // HTTP on port 80 ....
                    sTransport = "HTTP";
                    port = 80;
                }
            } else {
                // With a transport but no port, that transport's default port is chosen; an
                // explicit port is kept whatever the transport, e.g. mf.transport=https with
                // mf.port=8443 stays on 8443.
                if ( port == -1 ) {
                    if ( sTransport.equalsIgnoreCase("http") ) {
                        port = 80;
                    } else if ( sTransport.equalsIgnoreCase("https") ) {
                        port = 443;
                    } else if ( sTransport.equalsIgnoreCase("tcpip") ) {
                        port = 1967;
                    } else {
                        throw new Exception(
                            "Invalid transport '" + sTransport
                            + "': expected one of [http,https,tcpip]");
                    }
                }
            }
            TransportType transport;
            // Names are matched ignoring case; an unknown transport given together with a port
            // skips the check above and is rejected here, e.g. mf.transport=ftp with mf.port=21.
            if ( sTransport.equalsIgnoreCase("TCPIP") ) {
                transport = TransportType.TCPIP;
            } else if ( sTransport.equalsIgnoreCase("HTTP") ) {
                transport = TransportType.HTTP;
            } else if ( sTransport.equalsIgnoreCase("HTTPS") ) {
                transport = TransportType.HTTPS;
            } else {
                throw new Exception("Unexpected transport: expected one of [tcpip,http,https]");
            }
            String DomainName;
            // Domain, user and password have no defaults; a missing one aborts before the runner
            // is configured.
            if ((DomainName = System.getProperty("mf.domain")) == null) {
                throw new Exception("Cannot find system property 'mf.domain'");
            }
            String UserName;
            if ((UserName = System.getProperty("mf.user")) == null) {
                throw new Exception("Cannot find system property 'mf.user'");
            }
            String Password;
            if ((Password = System.getProperty("mf.password")) == null) {
                throw new Exception("Cannot find system property 'mf.password'");
            }
            ConnectionSettings rs;
            // Host, port and transport resolved above are the only settings passed to the builder.
            rs = new ConnectionSettingsBuilder()
                        .setHost(IPaddress)
                        .setPort(port)
                        .setTransport(transport)
                        .build();
            // Must complete before srunner.run(), since sr refers to the same runner object.
            sr.configure(new RemoteServer(rs), DomainName, UserName, Password);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }

        // And run the scenario ...
        srunner.run();
    }

    /**
     * Printed after each argument error, listing the -D system properties that come before the
     * script path and its options.
     */
    private static void printUsage() {
        System.out.println("Usage: arc.mf.test.Script [-Dmf.host=<host>] [-Dmf.port=<port>] [-Dmf.transport=<transport>] " + "-Dmf.domain=<domain> -Dmf.user=<user> -Dmf.password=<password> " + "<script> [thread.count=<count>] [cycles=<number>] [verbose=yes|no]");
    }
}
