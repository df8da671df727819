/*
 * Starts the terminal application. Any arguments are handed to Execute.main, and main then
 * returns. With no arguments it builds the GUI in order: client init, config load, DNS cache off,
 * archive providers, a terminal window with a shell, and the login and password-change dialogs. It
 * then tries to connect and exits with status 0 if that fails. Exceptions during setup are printed
 * rather than rethrown. getTitle caches a version-bearing window title, and registerArchives is
 * shared with AppSelector.
 */
package arc.mf.aterm;

import archive.ArFormatProvider;
import archive.ClientInfo;
import archive.ConfigFile;
import archive.ConfigLocation;
import archive.MultiPrintStream;
import archive.JarFormatProvider;
import archive.LoginDialog;
import archive.ProductInfo;
import archive.SessionManager;
import archive.Terminal;
import archive.ConsoleSession;
import archive.TarFormatProvider;
import archive.TarGzFormatProvider;
import archive.TextUtil;
import archive.XslLoader;
import archive.ZipFormatProvider;
import arc.archive.ArchiveRegistry;
import arc.mf.client.ServerClient;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.mf.command.Execute;
import arc.network.HostAddress;
import arc.shell.Shell;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class aterm {

    /**
     * Built lazily on the first getTitle call and reused after that.
     */
    private static String title = null;

    public static void main(String args[]) {
        // tell SAXON to be used ...
        System.setProperty("javax.xml.transform.TransformerFactory",
                "net.sf.saxon.TransformerFactoryImpl");
        // The transformer factory property is set before this branch, so command-line runs use the
        // Saxon factory too.
        if (args.length > 0) {
            Execute.main(args);
            return;
        }
        try {
            // Client identity is initialised before every other setup step.
            ServerClient.init(new ClientInfo("ATERM"));

            // load the aterm configuration, if any
            ConfigFile cfg = ((new ConfigLocation()).getConfigFile("aterm"));
            TextUtil.loadConfig(cfg);

            HostAddress.disableDnsCache();

            registerArchives();

            // Icon
            URL is = aterm.class.getResource("/arc/mf/aterm/aterm16.png");
            // A missing icon resource yields null, and the window keeps its default icon.
            final ImageIcon icon = is != null ? new ImageIcon(is) : null;

            // Create the terminal GUI, with a shell
            ConsoleSession ctx = new ConsoleSession();
            final Terminal terminal = new Terminal(ctx, getTitle());
            // The session and terminal refer to each other; the terminal needs the session at
            // construction, so this link is set afterwards.
            ctx.terminal = terminal;
            if (icon != null) {
                terminal.setIconImage(icon.getImage());
            }
            terminal.setVisible(true);
            // Shell output is written to the terminal's output stream through a MultiPrintStream
            // wrapper.
            final Shell shell = new Shell(new MultiPrintStream(terminal.getOut()));
            ctx.shell = shell;

            // set XSL loader context
            final XslLoader loader = new XslLoader();
            // The shell's context is the XSL loader created just above.
            shell.context = loader;

            // Login

            final String label = new StringBuilder()
                    .append("<html><div style=\"font: 14pt tahoma\">")
                    .append("<p style=\"font-size: 16\"><b>Mediaflux<sup><font size=\"-1\">&#174;</font></sup> Command-line Terminal</b></p>")
                    .append("<p>&copy; Example Company 2002-2016</p>")
                    .append("<br>")
                    .append("<p>Version: ")
                    .append(ProductInfo.getInstance().getProperty("version"))
                    .append("</p>")
                    .append("</div></html>").toString();

            // Installed as the shared instance, then given its saved preferences, before any
            // connection attempt.
            LoginDialog.setInstance(new LoginDialog(
                    1, terminal,
                    "Login", null, label));
            LoginDialog.getInstance().loadPreferences();

            final PasswordChangeDialog passwd = new PasswordChangeDialog(
                    terminal,
                    "Change Password",
                    null,
                    "<html>"
                            + "<div style=\"font: 14pt tahoma\">"
                            + "<p>Your password has expired and needs to be<br/>"
                            + "changed immediately.<br/><br/></p>"
                            + "<p>Please enter your new password, confirmation of the<br/>"
                            + "new password and re-enter your current password.</p>"
                            + "</div>" + "</html>");
            // Registered as the shared instance before connecting, so it is in place when the
            // connection is attempted.
            PasswordChangeDialog.setInstance(passwd);

            // SSL is switched on before the first connection attempt.
            SessionManager.enableSsl(true);
            // A failed or refused connection ends the process with status 0, not with an error
            // code.
            if (!SessionManager.ensureConnected()) {
                System.exit(0);
                return;
            }
        } catch (Throwable t) {
            // Setup failures are only printed; main then returns without calling exit.
            t.printStackTrace();
        }
    }

    public static String getTitle() {
        // The product version is read only on the first call; later calls return the cached
        // string.
        if (title == null) {
            title = "Mediaflux terminal ["
                    + ProductInfo.getInstance().getProperty("version") + "]";
        }
        return title;
    }

    /**
     * Registers some pure Java archive extract/list format providers.
     */
    public static void registerArchives() {
        // Registers ar, jar, tar.gz, tar and zip in that order. With --app aterm and nothing else,
        // AppSelector has already called this once, so it runs a second time.
        ArchiveRegistry.register(new ArFormatProvider());
        ArchiveRegistry.register(new JarFormatProvider());
        ArchiveRegistry.register(new TarGzFormatProvider());
        ArchiveRegistry.register(new TarFormatProvider());
        ArchiveRegistry.register(new ZipFormatProvider());
    }
}
