/*
 * Builds a modal Swing login dialog with Login, Proxy and Logging tabs, a status area for warnings
 * and errors, and Login and Cancel buttons. Callers read what the user entered through
 * getConnectionSettings, getProxySettings and getCredentials. loadPreferences fills the server
 * list and proxy fields from the "login" element of the shared configuration. savePreferences
 * writes the current server first, then earlier ones up to 20, plus the proxy settings, and
 * applies the log settings. Listener objects built with a reference to the dialog call back into
 * package-level static helpers such as closeDialog, reloadProviders, showProviders and
 * finishDialog. showProviders repacks through the static instance, so setInstance must have been
 * called before providers arrive.
 */
package archive;

import arc.exception.FailureInfo;
import arc.mf.client.TransportType;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * UI for authenticating the user.
 */
public final class LoginDialog extends JDialog {

    /**
     * Shared dialog reference set through setInstance; showProviders calls pack on this field
     * rather than on its dialog argument, so it must not be null by then.
     */
    static LoginDialog instance = null;
    /**
     * Selects the credentials layout: value 1 adds a Domain row and makes focusEmptyField prefer
     * the domain field.
     */
    private int loginMode;
    /**
     * Outcome code written by finish just before dispose: 1 for login, 2 for cancel; it stays 0
     * until finish succeeds, so isCancelled reports false in that state.
     */
    private int result;
    private JButton loginButton;

    // Main fields
    JComboBox serverBox;
    JComboBox transportBox;
    
    // Connection settings
    JFormattedTextField portField;
    /**
     * Created once because showProviders removes and re-adds these exact label objects by identity
     * when the provider row appears or disappears.
     */
    JLabel providerLabel = new JLabel("Provider");    
    JLabel userLabel = new JLabel("User");
    JLabel passwordLabel = new JLabel("Password");
    JTextField domainField;
    
    /**
     * Background loader for the current domain; reloadProviders cancels the previous one before
     * replacing it, so only the newest lookup is left running.
     */
    ProviderLoader providerLoader;
    /**
     * Built in the constructor but not placed in credentialsPanel there; showProviders inserts or
     * removes it, and its parent tells which state the panel is in.
     */
    JComboBox providerBox;
    
    JTextField userField;
    JPasswordField passwordField;
    JPanel credentialsPanel;
    /**
     * Row count of the credentialsPanel grid, kept in step with the components it holds: 2 for
     * user and password, plus 1 for Domain, plus 1 while the provider row is shown.
     */
    int rowCount;
    JCheckBox compressCheck;
    JCheckBox proxyCheck;
    /**
     * Enabled only for HTTPS; setSecurityWarning also clears it for any other transport.
     */
    private JCheckBox untrustedCheck;
    private JLabel untrustedLabel;
    
    // Proxy fields
    private JTextField proxyServerField;
    JFormattedTextField proxyPortField;
    JTextField proxyUserField;
    JPasswordField proxyPasswordField;
    private JCheckBox rememberCheck;
    
    // Log fields
    JTextField directoryField;
    JCheckBox loggingEnabledCheck;
    
    // Error feedback
    private JLabel errorLabel;
    private JLabel capsLockLabel;
    private JLabel securityLabel;
    
    /**
     * ServiceDescriptor entries in the same order as the serverBox items; savePreferences moves
     * the current server to index 0.
     */
    List cachedLogins;
    
    private JFrame owner;
    /**
     * Owner cursor captured before the constructor switches it to a wait cursor; setVisible puts
     * it back.
     */
    private Cursor savedCursor;

    /**
     * Builds every panel, then attaches window listeners, packs, and switches the owner to a wait
     * cursor until setVisible runs.
     */
    public LoginDialog(int mode, JFrame owner, String title, Icon icon, String description)
    {
        // Modal, so setVisible(true) blocks the caller until the dialog is disposed.
        super(owner, true);		// create MODAL dialog.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

        setTitle(title);
        this.setResizable(false);
        // Fixed at 1 here, so the Domain row below is added and rowCount starts at 3.
        loginMode = 1;

        // Any failure while building the panels is passed to ErrorReporter, and construction
        // carries on with the window listeners, pack and focus listeners that follow.
        try {
            Container contentPane = getContentPane();
           
            JPanel dialogPanel = new JPanel(new BorderLayout());
            JPanel mainPanel;
            (mainPanel = new JPanel(new BorderLayout())).setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            // Grid with three rows: header, tabs, then the info panel.
            JPanel mainLayoutPanel = new JPanel(new SpringLayout());
            
            // Dialog title/message area
            JPanel headerPanel = new JPanel(new BorderLayout());
            headerPanel.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            if (icon != null) {
                JPanel iconPanel = new JPanel(new BorderLayout());
                iconPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                iconPanel.add(new JLabel(icon), BorderLayout.NORTH);
                headerPanel.add(iconPanel, BorderLayout.WEST);
            }
            headerPanel.add(new JLabel(description), BorderLayout.CENTER);
            mainLayoutPanel.add(headerPanel);
            
            // Tabbed main area
            JTabbedPane tabbedPanel =  new JTabbedPane();
            JPanel tabLayoutPanel = new JPanel(new SpringLayout());
            
            // Connection Settings Tab          
            JPanel connSettingsLayoutPanel = new JPanel(new SpringLayout());
            connSettingsLayoutPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            connSettingsLayoutPanel.add(new JLabel("Server"));
            serverBox = new JComboBox();
            serverBox.setPreferredSize(new Dimension(100, 20));
            serverBox.setEditable(true);
            serverBox.setToolTipText("The host name or IP address of the Mediaflux server");
            serverBox.addItemListener(new ServerSelectionListener(this));
            connSettingsLayoutPanel.add(serverBox);
            JPanel secPanel = new JPanel(new SpringLayout());
            connSettingsLayoutPanel.add(new JLabel("Transport"));
            // These three strings are matched literally by getConnectionSettings and
            // setSecurityWarning, so renaming an item here means changing both.
            transportBox = new JComboBox(new Object[]{"HTTP", "HTTPS", "TCP/IP"});
            transportBox.setToolTipText("Controls the network transport to use.");
            transportBox.addItemListener(new TransportSelectionListener(this));
            secPanel.add(transportBox);            
            // Port entry
            secPanel.add(new JLabel("Port"));
            // Integer-only, at most six digits, and no grouping, so 8080 is shown as "8080" rather
            // than "8,080", which Integer.parseInt in getPort would reject.
            NumberFormat numFormat = NumberFormat.getIntegerInstance();
            numFormat.setMaximumIntegerDigits(6);
            numFormat.setParseIntegerOnly(true);
            numFormat.setGroupingUsed(false);
            portField = new JFormattedTextField(numFormat);
            portField.setColumns(4);
            portField.setToolTipText("Server port number");
            // Default of 80 matches the HTTP descriptor that createDefaultServer returns.
            portField.setText("80");
            portField.addFocusListener(new SelectAllOnFocus(this));
            secPanel.add(portField);
            // One row of three cells: transport box, Port label, port field.
            Util.layoutGrid(secPanel, 1, 3, 0, 0, 8, 0);
            connSettingsLayoutPanel.add(secPanel);
            // Compression
            connSettingsLayoutPanel.add(new JLabel("Compress"));
            compressCheck = new JCheckBox();
            // A negative left inset shifts the box 2 pixels left.
            compressCheck.setMargin(new Insets(0, -2, 0, 0));
            compressCheck.setHorizontalAlignment(SwingConstants.LEFT);
            compressCheck.setIconTextGap(16);
            compressCheck.setToolTipText("Use for low-bandwith connections - compresses XML data.");
            
            JPanel compressPanel = new JPanel(new SpringLayout());
            compressPanel.add(compressCheck);
            
            compressPanel.add(new JLabel("Proxy"));
            proxyCheck = new JCheckBox();
            proxyCheck.setMargin(new Insets(0, -2, 0, 0));
            proxyCheck.setHorizontalAlignment(SwingConstants.LEFT);
            proxyCheck.setIconTextGap(16);
            proxyCheck.setToolTipText("Use a proxy server for HTTP connections?");
            
            compressPanel.add(proxyCheck);
            
            untrustedLabel = new JLabel("Allow Untrusted");
            
            compressPanel.add(untrustedLabel);
            untrustedCheck = new JCheckBox();
            untrustedCheck.setMargin(new Insets(0, -2, 0, 0));
            untrustedCheck.setHorizontalAlignment(SwingConstants.LEFT);
            untrustedCheck.setIconTextGap(16);
            untrustedCheck.setToolTipText("Allow connection to a server that is not trusted?");
            
            compressPanel.add(untrustedCheck);
            // Toggling the untrusted box notifies RefreshOnItemChange.
            untrustedCheck.addItemListener(new RefreshOnItemChange(this));
            
            
            // One row of five cells: compress box, Proxy label, proxy box, Allow Untrusted label,
            // untrusted box.
            Util.layoutGrid(compressPanel, 1, 5, 0, 0, 8, 0);
            connSettingsLayoutPanel.add(compressPanel);
            
            // Three label-and-control pairs: Server, Transport with the port row, and Compress
            // with the other check boxes.
            Util.layoutGrid(connSettingsLayoutPanel, 3, 2, 0, 0, 8, 2);
            tabLayoutPanel.add(connSettingsLayoutPanel);

            // Login panel
            credentialsPanel = new JPanel(new SpringLayout());
            credentialsPanel.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            // Baseline of two rows; the Domain block below adds the third.
            rowCount = 2; // At least user and password
            domainField = new JTextField(8);
            domainField.setToolTipText("The login domain");
            if (loginMode == 1) {
                // Domain
                credentialsPanel.add(new JLabel("Domain"));
                domainField.addFocusListener(new FocusUpdateHandler(this));
                credentialsPanel.add(domainField);
                rowCount++;
            }
            
            // Provider...
            providerBox = new JComboBox();
            providerBox.setEditable(false);
            providerBox.setEnabled(true);
            providerBox.setToolTipText("Identity providers list for the selected domain");
            providerBox.setRenderer(new ProviderComboRenderer(this));
            credentialsPanel.add(userLabel);
            userField = new JTextField(8);
            userField.setToolTipText("Your user identifier");
            userField.addFocusListener(new UserFocusListener(this));
            credentialsPanel.add(userField);
            credentialsPanel.add(passwordLabel);
            passwordField = new JPasswordField(8);
            credentialsPanel.add(passwordField);
            passwordField.addFocusListener(new PasswordFocusListener(this));
            // rowCount is 3 here (Domain, User, Password), each row holding a label and a field.
            Util.layoutGrid(credentialsPanel,
                    rowCount, 2, 
                    0, 0, 
                    8, 4);
            tabLayoutPanel.add(credentialsPanel);
            // Two stacked blocks: connection settings above credentials.
            Util.layoutGrid(tabLayoutPanel, 2, 1, 0, 0, 0, 2);
            tabbedPanel.addTab("Login", tabLayoutPanel);

            // Proxy Settings Tab
            JPanel proxyLayoutPanel = new JPanel(new SpringLayout());
            
            JPanel proxySettingsPanel = new JPanel(new SpringLayout());
            proxySettingsPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            proxySettingsPanel.add(new JLabel("Proxy Server"));
            proxyServerField = new JTextField();
            proxyServerField.setEditable(true);
            proxyServerField.setToolTipText("The proxy server host name or IP address");
            proxySettingsPanel.add(proxyServerField);
            
            proxySettingsPanel.add(new JLabel("Proxy Server Port"));
            NumberFormat proxyNumFormat = NumberFormat.getIntegerInstance();
            proxyNumFormat.setMaximumIntegerDigits(6);
            proxyNumFormat.setParseIntegerOnly(true);
            proxyNumFormat.setGroupingUsed(false);
            proxyPortField = new JFormattedTextField(proxyNumFormat);
            proxyPortField.setToolTipText("Server port number");
            proxyPortField.setColumns(4);
            // An empty port makes getProxyPort return -1, which keeps isProxyEnabled false.
            proxyPortField.setText("");
            proxyPortField.addFocusListener(new ProxyPortFocusListener(this));
            proxySettingsPanel.add(proxyPortField);
            // Two rows: proxy server and proxy port.
            Util.layoutGrid(proxySettingsPanel, 2, 2, 0, 0, 8, 4);
            proxyLayoutPanel.add(proxySettingsPanel);
            
            JPanel proxyCredentialsPanel = new JPanel(new SpringLayout());
            proxyCredentialsPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            proxyCredentialsPanel.add(new JLabel("Proxy User"));
            proxyUserField = new JTextField(8);
            proxyUserField.setToolTipText("User identifier required if authenticated by a proxy server.");
            proxyUserField.addFocusListener(new ProxyUserFocusListener(this));
            proxyCredentialsPanel.add(proxyUserField);
            proxyCredentialsPanel.add(new JLabel("Proxy password"));
            proxyPasswordField = new JPasswordField(8);
            proxyCredentialsPanel.add(proxyPasswordField);
            proxyPasswordField.addFocusListener(new ProxyPasswordFocusListener(this));
            
            proxyCredentialsPanel.add(new JLabel("Remember Password"));
            rememberCheck = new JCheckBox();
            proxyCredentialsPanel.add(rememberCheck);
            rememberCheck.setMargin(new Insets(0, -2, 0, 0));
            rememberCheck.setHorizontalAlignment(SwingConstants.LEFT);
            rememberCheck.setIconTextGap(16);
            rememberCheck.setToolTipText("Store the password for the user?");
            
            // Three rows: proxy user, proxy password, remember check box.
            Util.layoutGrid(proxyCredentialsPanel, 
                    3, 2, 
                    0, 0, 
                    8, 4);
            proxyLayoutPanel.add(proxyCredentialsPanel);
            // Setup proxy panel
            Util.layoutGrid(proxyLayoutPanel, 2, 1, 0, 0, 0, 2);
            JPanel proxyTabPanel = new JPanel(new BorderLayout());
            // Placing the block at NORTH keeps it at its preferred height instead of stretching it
            // to the tab height.
            proxyTabPanel.add(proxyLayoutPanel, BorderLayout.NORTH);
            tabbedPanel.addTab("Proxy", proxyTabPanel);
            
            // Setup logging panel
           
            JPanel loggingLayoutPanel = new JPanel(new SpringLayout());
            
            JPanel loggingPanel = new JPanel(new SpringLayout());
            loggingPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            loggingPanel.add(new JLabel("Directory"));
            
            JPanel logPathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            directoryField = new JTextField(20);
            directoryField.setToolTipText("User identifier required if authenticated by a proxy server.");
            directoryField.getDocument().addDocumentListener(new DirectoryDocumentListener(this));
        
            logPathPanel.add(directoryField);
            
            JButton dirBrowseButton;
            (dirBrowseButton = new JButton("..")).setPreferredSize(new Dimension(20, 20));
            // The browse listener is given loggingPanel along with the dialog.
            dirBrowseButton.addActionListener(new DirectoryBrowseListener(this, loggingPanel));
            logPathPanel.add(dirBrowseButton);
            loggingPanel.add(logPathPanel);
            
            loggingPanel.add(new JLabel("Enabled"));
            loggingEnabledCheck = new JCheckBox();
            loggingPanel.add(loggingEnabledCheck);
            
            // Two rows: the directory path with its browse button, and the Enabled check box.
            Util.layoutGrid(loggingPanel, 
                    2, 2, 
                    0, 0, 
                    4, 4);
                
            loggingLayoutPanel.add(loggingPanel);
            // Setup logging panel
            Util.layoutGrid(loggingLayoutPanel, 1, 1, 0, 0, 0, 2);
            JPanel logTabPanel = new JPanel(new BorderLayout());
            logTabPanel.add(loggingLayoutPanel, BorderLayout.NORTH);
            tabbedPanel.addTab("Logging", logTabPanel);
            
            // Add the tabbed panel to the main layout:
            mainLayoutPanel.add(tabbedPanel);
            

            // information panel
            JPanel infoPanel = new JPanel(new GridBagLayout());
            infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            infoPanel.setPreferredSize(new Dimension(100, 36));
            
            capsLockLabel = new JLabel();
            capsLockLabel.setForeground(Color.RED);
            capsLockLabel.setFocusable(false);
            Font capsLockFont = capsLockLabel.getFont();
            capsLockFont	= capsLockFont.deriveFont(11.0f);
            capsLockFont	= capsLockFont.deriveFont(Font.BOLD);
            capsLockLabel.setFont(capsLockFont);
            
            // One constraints object is reused: caps lock goes at top left in column 0, the
            // security banner at top right in column 1, and the error label spans both columns in
            // row 1.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.5;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            infoPanel.add(capsLockLabel, gbc);
            
            securityLabel = new JLabel();
            securityLabel.setForeground(Color.RED);
            securityLabel.setFocusable(false);
            Font securityFont = securityLabel.getFont();
            securityFont	= securityFont.deriveFont(11.0f);
            securityFont	= securityFont.deriveFont(Font.BOLD);
            securityLabel.setFont(securityFont);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weightx = 1.0f;
            gbc.weighty = 0.5f;
            gbc.anchor = GridBagConstraints.NORTHEAST;
            infoPanel.add(securityLabel, gbc);
            
            errorLabel = new JLabel();
            errorLabel.setForeground(Color.RED);
            errorLabel.setFocusable(false);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            infoPanel.add(errorLabel, gbc);
            
            mainLayoutPanel.add(infoPanel);
            
            // Grid main layout panel
            Util.layoutGrid(mainLayoutPanel, 
                    3, 1,
                    0, 0,
                    0, 2);

            mainPanel.add(mainLayoutPanel, BorderLayout.CENTER);
            dialogPanel.add(mainPanel, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel();
            // GridLayout(1, 2) gives both buttons the same width.
            JPanel buttonPanelL1 = new JPanel(new GridLayout(1, 2));
            loginButton = new JButton("Login");
            loginButton.addActionListener(new LoginActionListener(this));
            buttonPanelL1.add(loginButton);
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new CancelActionListener(this));
            buttonPanelL1.add(cancelButton);
            buttonPanel.add(buttonPanelL1);

            dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

            contentPane.add(dialogPanel);
        }
        catch (Throwable t) {
            ErrorReporter.report(t);
        }

        // Two close listeners are registered; both receive the dialog.
        addWindowListener(new LoginDialogCloseAdapter(this));
        
        addWindowListener(new DialogClosingListener(this));
        // Packing happens after all components are added so the window takes their preferred
        // sizes.
        pack();
        this.owner = owner;
        // Owner may be null; then no cursor is saved or changed.
        if (this.owner  != null) {
        	savedCursor = owner.getCursor();
            this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        
        // Created after the panels, but before loadPreferences or savePreferences can run, because
        // both use this list.
        cachedLogins = new LinkedList();
        // Caps-lock feedback hooks are attached to the password field last.
        passwordField.addFocusListener(new PasswordFocusGainListener(this));
        passwordField.addKeyListener(new CapsLockKeyListener(this));
    }
    
    /**
     * Toolkit.getLockingKeyState throws UnsupportedOperationException where the platform cannot
     * report the key state; that and any other failure give false.
     */
    static boolean isCapsLockOn() {
        boolean isCapsLockOn = false;
        try {
            Toolkit keyTool = Toolkit.getDefaultToolkit();
            isCapsLockOn = keyTool.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        } catch (Throwable x) {
        }
              
        return isCapsLockOn;
    }

    /**
     * Must be called before showProviders runs, because showProviders repacks through this field.
     */
    public static void setInstance(LoginDialog a)
    {
	instance = a;
    }

    public static LoginDialog getInstance() {
        return instance;
    }
    
    public final boolean isCancelled() {
        // 2: dialog was cancelled
        return result == 2;
    }

    /**
     * @return the network settings.
     */
    public final ConnectionSettings getConnectionSettings() {
        // Host comes from the server box and may be null; getPort throws NumberFormatException for
        // blank text. The transport string is mapped literally, so "HTTPS" gives
        // TransportType.HTTPS, and any other text raises a RuntimeException.
        ConnectionSettingsBuilder builder = new ConnectionSettingsBuilder()
        .setHost(getServerAddress()).setPort(getPort());
        String t = getTransport();
        TransportType ttype = null;
        
        if ("HTTP".equals(t)) {
            ttype = TransportType.HTTP;
        } else if ("HTTPS".equals(t)) {
            ttype = TransportType.HTTPS;
        } else if ("TCP/IP".equals(t)) {
            ttype = TransportType.TCPIP;
        } else {
            throw new RuntimeException("Unknown TransportType for " + t);          
        }
        return builder.setTransport(ttype).setUnverified(untrustedCheck.isSelected()).build();
    }
    
    /**
     * @return the proxy settings, or null if no proxy is used.
     */
    public final HostSocketAddress getProxySettings() {
       
        // Returns a proxy only when the check box is on and both server and port are filled in;
        // otherwise the caller gets null.
        if (isProxyEnabled()) {
            return  new HostSocketAddress(getProxyServer(), getProxyPort(), getProxyUser(), getProxyPassword());
        } 
        
        return null;
       
    }

    /**
     * @return the credentials provided.
     */
    public final Credentials getCredentials() {
        String userId = userField.getText();        
        String userDomain = null;
        ProviderItem item = (ProviderItem)providerBox.getSelectedItem();
        
        if (item != null) {
            if (Util.isPlainHost(item.id)) {
                userDomain = item.id;
            } else {
                userDomain = "[" + item.id + "]";
            }
        }
        if (!Util.isBlank(userDomain) && !userId.contains(":")) {
            userId = userDomain + ":" + userId;
        }
        return new Credentials(
            null,
            domainField.getText(),
            userId,
            getPassword());
    }
    
    public final String getServerAddress() {
        Object selItem = serverBox.getSelectedItem();
        if (selItem == null) {
            return null;
        }
        return selItem.toString();
    }
    
    public final String getTransport() {
        // The cast works because the transport box holds only strings.
        return (String)transportBox.getSelectedItem();
    }

    /**
     * Parses the raw field text, so blank or non-numeric input throws NumberFormatException
     * instead of returning a default.
     */
    public final int getPort() {
        String p = portField.getText();
        return Integer.parseInt(p);
    }

    public final String getPlaceholder() {
        return null;
    }

    public final String getDomain() {
        return domainField.getText();
    }
 
    public final String getUser() {
        return userField.getText();
    }
    private String getPassword() {
        // The password's char array is copied into a String for Credentials and the emptiness
        // check in finish.
        char[] passwd = passwordField.getPassword();
        return new String(passwd);
    }
    
    public final boolean isCompressed() {
        return compressCheck.isSelected();
    }
    
    /**
     * All three conditions must hold: for example, with the box ticked and server "proxy" but a
     * blank port, getProxyPort returns -1 and this returns false.
     */
    public final boolean isProxyEnabled() {
        boolean enabled = proxyCheck.isSelected();
        if (!enabled) {
          return false;
        }
        
        String val = getProxyServer();
        if (val == null) {
        	return false; 
        }
        
        int pval = getProxyPort();
        if (pval == -1) {
        	return false; 
        } 
      
        return true;
    }
    
    public final boolean isUntrustedAllowed() {
        return untrustedCheck.isSelected();
    }
    
    public final String getProxyServer() {
        // Surrounding whitespace is trimmed, and text that is blank after trimming is reported as
        // null.
        String val = proxyServerField.getText().trim();
        if (val.length() == 0) return null;
        return val;
    }
    /**
     * -1 stands for an empty field; other text that is not an integer throws
     * NumberFormatException.
     */
    private int getProxyPort() {
        String s = proxyPortField.getText().trim();
        if (s.length() == 0) return -1;
        return Integer.parseInt(s);
    }
    private String getProxyUser() {
        String val = proxyUserField.getText().trim();
        if (val.length() == 0) return null;
        return val;
    }
    private String getProxyPassword() {
        // Never null: an empty field gives an empty string.
        return new String(proxyPasswordField.getPassword());
    }
    
    
    @Override
    public final void setVisible(boolean b) {

        // Positioning is done on each show with the owner as reference; the owner may be null.
        DialogPositioner.centerOn(owner, this, 4);
        
        // Makes Enter in any field trigger Login.
        getRootPane().setDefaultButton(loginButton);
        // The password is cleared each time the dialog is shown, so a retry after a failed login
        // starts empty.
        passwordField.setText("");

        // For a modal dialog this call blocks until the dialog closes, so the lines after it run
        // only once the user has finished.
        super.setVisible(b);

        // Turn off warning
        errorLabel.setText("");
        errorLabel.setToolTipText("");
        if (owner != null) {
           owner.setCursor(savedCursor);
        }
    }

    /**
     * Copies the current log directory and enabled flag from LogSettings into the Logging tab; the
     * directory field is left as it is when no directory is set.
     */
    public final void loadSettings()
	throws XmlDoc.ExInvalidPathSyntax,
	       ExSyntaxError,
	       XPath.ExInvalid
    {
	File dir = LogSettings.getDirectory();
	if (dir != null) {
	    directoryField.setText(dir.getAbsolutePath());
	}
	loggingEnabledCheck.setSelected(LogSettings.isEnabled());
    }
    
    /**
     * Focus the credentials field that is empty
     */
    final void focusEmptyField() {
        // When domain and user are both filled, focus goes to the password; otherwise it goes to
        // the domain if that is empty, else to the user field (loginMode 1), or straight to the
        // user field in any other mode.
        if (domainField.getText().length() > 0 && userField.getText().length() > 0) {
            passwordField.requestFocusInWindow();
        } else {
            if (loginMode == 1) {
                if (errorLabel.getText() == null) {
                    domainField.requestFocusInWindow();
                } else if (domainField.getText().length() == 0) {
                    domainField.requestFocusInWindow();
                } else {
                    userField.requestFocusInWindow();
                }
            } else {
                userField.requestFocusInWindow();
            }
        }       
    }
    
    
    @Override
    public final void dispose() {
	super.dispose();
    }
    
    public final void setCapsLockWarning(boolean warn) {
        if (warn) {
            capsLockLabel.setText("CAPS LOCK ON");
        } else {
            capsLockLabel.setText("");
        }
    }
    
    /**
     * Detail text longer than 30 characters becomes an HTML paragraph 400 pixels wide with
     * newlines turned into line breaks, so a 31-character detail is wrapped while a 30-character
     * one is shown as plain text; detail must not be null.
     */
    public final void showFailure(FailureInfo failureInfo){
        errorLabel.setText(failureInfo.message);
        // Long details are wrapped in HTML for the tooltip
        String tipText = failureInfo.detail;
        if (tipText.length() > 30) {
            tipText = "<html><p style=\"width: 400px\">" + 
                        tipText.replaceAll("\n", "<br/>") + 
                      "</p></html>";
        }
        errorLabel.setToolTipText(tipText);
    }
    
    public final void loadPreferences()
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, SocketException, UnknownHostException {
        // Saved login details
        XmlElement e = TextUtil.getConfig();
        // Without a config, or with no "login" element, the code falls back to a single default
        // server and returns before the proxy and logging fields are read.
        if (e != null ) {
            e = TextUtil.getConfig().selectElement("login", false);
        }
        
        if (e == null)
        {
            ServiceDescriptor sd = createDefaultServer();
            
            // This early path adds to cachedLogins without clearing it first.
            cachedLogins.add(sd);
            serverBox.addItem(sd.address);
            

            // Default server
            return;
        }
        
        // Simple list of previously logged in servers
        cachedLogins.clear();
        // List and combo box are reset together so their indexes stay aligned for the rebuild
        // below.
        serverBox.removeAllItems();
        Collection serverElements = e.selectElements("server");
        if (serverElements != null) {
            // firstDone stays true until the first server element has been read, so it means that
            // no server has been read yet.
            boolean firstDone = true;
            XmlElement serverElem;
            for (Object obj : serverElements) {
                serverElem = (XmlElement) obj;
                String address = serverElem.selectText("address");
                String transport = serverElem.selectText("transport");
                String port = serverElem.selectText("port");
                boolean compress  = serverElem.selectBooleanOr("compress", false);
                boolean useProxy  = serverElem.selectBooleanOr("useProxyServer", false);
                boolean alwaysTrust  = serverElem.selectBooleanOr("alwaysTrustServer", false);
                
                ServiceDescriptor sd = new ServiceDescriptor(address, transport, port, compress, useProxy, alwaysTrust);           
         
                cachedLogins.add(sd);
                serverBox.addItem(sd.address);
                // First cached login gets put in display
                if (firstDone)
                {
                    firstDone = false;
                    // Only the first stored server sets the transport, port, compress, proxy and
                    // security controls; later entries just add addresses to the box.
                    transportBox.setSelectedItem(sd.transport);
                    portField.setText(sd.port);
                    compressCheck.setSelected(sd.compress);
                    proxyCheck.setSelected(sd.useProxy);
                    // Display relevant warnings.
                    setSecurityWarning(sd.transport, sd.alwaysTrust);
                }
            }
            // If the element had no server children, the default local server is added so the box
            // is never left empty.
            if (firstDone) {
                ServiceDescriptor sd = createDefaultServer();
                
                cachedLogins.add(sd);
                serverBox.addItem(sd.address);
            }
            // Selecting index 0 shows the first stored server's address, matching the settings
            // just copied from it.
            serverBox.setSelectedIndex(0);
            
        }
        // Proxy
        String proxyServer = e.selectText("proxy/server");
        // Each proxy field is overwritten only when its element exists, so missing values keep
        // whatever the field already held.
        if (proxyServer != null) {
            proxyServerField.setText(proxyServer);
        }
        String proxyPort = e.selectText("proxy/port");
        if (proxyPort != null) {
            proxyPortField.setText(proxyPort);
        }
        String proxyUser = e.selectText("proxy/user");
        if (proxyUser != null) {
            proxyUserField.setText(proxyUser);
        }
        String proxyPassword = e.selectText("proxy/password");
        if (proxyPassword != null) {
            // A stored password means it was saved with Remember ticked, so the box is ticked
            // again to keep it saved on the next save.
            proxyPasswordField.setText(proxyPassword);
            // Cause remember to be checked.
            rememberCheck.setSelected(true);
        }
        // Logging
        if (LogSettings.getDirectory() != null) {
            directoryField.setText(LogSettings.getDirectory().getAbsolutePath());
            loggingEnabledCheck.setSelected(LogSettings.isEnabled());
        }
    }
    
    public final void savePreferences()
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException, UnknownHostException {
        // Without a config nothing is saved, and LogSettings is not configured either.
        XmlElement config = TextUtil.getConfig();
        if (config == null)
            return ;
        XmlElement defaultElem = config.selectElement("login", false);
        if (defaultElem == null) {
            defaultElem = new XmlElement("login");
            TextUtil.getConfig().appendChild(defaultElem);
        }
        // The "login" element is emptied of children and attributes, so what follows fully
        // replaces the previous saved state.
        if (defaultElem.children != null) {
            defaultElem.children.clear();
        }
        if (defaultElem.attributes != null) {
            defaultElem.attributes.clear();
        }
        
        String serverAddr =  (String) serverBox.getSelectedItem();
        // An empty server entry is replaced by this machine's host name.
        if (serverAddr.length() == 0) {
            serverAddr = InetAddress.getLocalHost().getHostName();
        }
        
        ServiceDescriptor sd = new ServiceDescriptor(
                                              serverAddr, 
                                              transportBox.getSelectedItem().toString(), 
                                              portField.getText(), 
                                              compressCheck.isSelected(), 
                                              proxyCheck.isSelected(), 
                                              untrustedCheck.isSelected()
                                              );
        // Removes an entry equal to sd as defined by ServiceDescriptor.equals, then puts sd first,
        // so the current server heads both the list and the rebuilt combo box.
        cachedLogins.remove(sd);
        
        cachedLogins.add(0, sd);
        serverBox.removeAllItems();
        for (Object obj : cachedLogins) {
            ServiceDescriptor _sd = (ServiceDescriptor) obj;
            serverBox.addItem(_sd.address);            
        }
        
        // Persist up to 20
        int numServerSaved = 0;
        for (int i = 0; i < cachedLogins.size(); i++) {
            ServiceDescriptor cachedLogin = (ServiceDescriptor) cachedLogins.get(i);
            XmlElement serverElement = new XmlElement("server");
            serverElement.appendChild(new XmlElement("address", cachedLogin.address));
            serverElement.appendChild(new XmlElement("transport", cachedLogin.transport));
            serverElement.appendChild(new XmlElement("port", cachedLogin.port));
            serverElement.appendChild(new XmlElement("compress", BooleanType.formatBoolean(cachedLogin.compress)));
            serverElement.appendChild(new XmlElement("useProxyServer", BooleanType.formatBoolean(cachedLogin.useProxy)));
            serverElement.appendChild(new XmlElement("alwaysTrustServer", BooleanType.formatBoolean(cachedLogin.alwaysTrust)));
            defaultElem.appendChild(serverElement);
            numServerSaved++;
            if (numServerSaved == 20) {
                break;
            }
        }
        // Add elements to persist proxy settings
        XmlElement proxy = new XmlElement("proxy");
        if (getProxyServer() != null) {
            proxy.appendChild(new XmlElement("server", getProxyServer()));
        }
        if (getProxyPort() != -1) {
            proxy.appendChild(new XmlElement("port", String.valueOf(getProxyPort())));
        }
        if (getProxyUser() != null) {
            proxy.appendChild(new XmlElement("user", getProxyUser()));
        }
        // An empty password field still gives a non-null empty string, so with Remember ticked an
        // empty password element is written.
        if (rememberCheck.isSelected() && getProxyPassword() != null) {
            proxy.appendChild(new XmlElement("password", getProxyPassword()));
        }
        defaultElem.appendChild(proxy);
        
        // The config is saved before log settings are applied, so a failure in saveConfig leaves
        // LogSettings unchanged.
        TextUtil.saveConfig();
        // Log settings
        directoryField.getText().length();
        
        // A blank directory field is passed to LogSettings as null.
        File dir = null;
        if (directoryField.getText() != null && directoryField.getText().length() != 0) {
          dir = new File(directoryField.getText());
        } 
        LogSettings.configure(dir, loggingEnabledCheck.isSelected());
    }
    
    
    /**
     * For HTTPS the untrusted controls are enabled and the box follows the argument, with a banner
     * shown only when untrusted is true. Any other transport disables and clears the box and shows
     * NOT ENCRYPTED, so ("HTTP", true) still leaves the box unchecked.
     */
    final void setSecurityWarning(String transport, boolean untrusted) {
        boolean enabled = false;
        boolean allowUntrusted = false;
        String bannerText="";
        String bannerTip="";    
                  
        if ("HTTPS".equals(transport)) {
            enabled = true;
            allowUntrusted = untrusted;
            if (allowUntrusted) {
                bannerText = "ALLOWING UNTRUSTED SERVER";
                bannerTip = 
                    "<html>Someone could impersonate the server and steal your sensitive information.<br/>Deselect <i>Allow Untrusted</i> and install the certificate from the server to secure this connection.</html>";
            }
           
        } else {            
            bannerText = "NOT ENCRYPTED";
            bannerTip = 
                "<html>Someone could steal your sensitive information.<br/>Select HTTPS transport to secure this connection.</html>";
        }
        
        this.untrustedLabel.setEnabled(enabled);
        this.untrustedCheck.setEnabled(enabled);
        this.untrustedCheck.setSelected(allowUntrusted);
        
        this.securityLabel.setText(bannerText);
        this.securityLabel.setToolTipText(bannerTip);
        
    }
    
    /**
     * The default entry uses the local canonical host name, HTTP on port 80, and all three flags
     * off.
     */
    private static  ServiceDescriptor createDefaultServer() throws SocketException, UnknownHostException {
        String serverAddress = LocalAddress.getLocalAddress().getCanonicalHostName();
        return  new ServiceDescriptor(serverAddress, "HTTP", "80", false, false, false);           
    }
    
   

   
    // Finish the dialog, disposing the window in the process.
    // If result is 1 (login) then sufficient credentials for the
    // login are required.  If they are not present an error message will be
    // displayed.
    private void finish(int result)
    {
        // Only a login needs checking; cancel (2) skips straight to closing.
        if (result == 1)
        {
            if (domainField.getText().length() == 0||
                userField.getText().length()==0||
                getPassword().length()==0) 
            {
                FailureInfo fi=new FailureInfo("Must specify domain/user/password");
                showFailure(fi);
                focusEmptyField();
                // On missing input the dialog stays open and result keeps its old value.
                return;
            }
        }
    	this.result = result;
        dispose();
    }

    // Closing the window cancels the dialog.
    static void closeDialog(LoginDialog dialog, WindowEvent event) {
        dialog.finish(2);
    }

    /**
     * The dialog argument is not used; this delegates to isCapsLockOn.
     */
    static boolean capsLockState(LoginDialog dialog) {
        return isCapsLockOn();
    }

    /**
     * Returns the first cached descriptor for which ServiceDescriptor.equals(address) is true, or
     * null when none matches.
     */
    static ServiceDescriptor findCachedLogin(LoginDialog dialog, String address) {
        for (Object obj : dialog.cachedLogins) {
            ServiceDescriptor sd = (ServiceDescriptor) obj;
            if (sd.equals(address)) {
                return sd;
            }
        }
        return null;
    }

    // Starts loading the identity providers for the entered domain in the background.
    static void reloadProviders(LoginDialog dialog) {
        // The provider list is cleared even when the domain is blank, and in that case no loader
        // is started and any running one is not cancelled.
        dialog.providerBox.removeAllItems();
        String domain = dialog.domainField.getText();
        if (!Util.isBlank(domain)) {
            if (dialog.providerLoader != null) {
                dialog.providerLoader.cancel();
            }
            // The new loader runs on its own thread and holds a reference to the dialog.
            dialog.providerLoader = new ProviderLoader(dialog, domain);
            Thread thread = new Thread(dialog.providerLoader);
            thread.start();
        }
    }

    // Shows the provider row only when there are providers to choose from.
    static void showProviders(LoginDialog dialog, List providers) {
        dialog.providerBox.removeAllItems();
        if (Util.isEmpty(providers)) {
            // An empty list removes the row only if it is currently shown, for example taking the
            // grid from 4 rows back to 3, then returns focus to the user field.
            if (dialog.providerBox.getParent() == dialog.credentialsPanel) {
                dialog.rowCount--;
                dialog.credentialsPanel.remove(dialog.providerLabel);
                dialog.credentialsPanel.remove(dialog.providerBox);
                Util.layoutGrid(dialog.credentialsPanel, dialog.rowCount, 2, 0, 0, 8, 4);
                Container contentPane = dialog.getContentPane();
                dialog.credentialsPanel.getParent().validate();
                contentPane.validate();
                contentPane.repaint();
                instance.pack();
                dialog.userField.requestFocusInWindow();
            }
            return;
        }
        // Providers are added to the box before the layout check, so an already visible row simply
        // gets the new items.
        for (Object obj : providers) {
            dialog.providerBox.addItem((ProviderItem) obj);
        }
        // To place the provider row between Domain and User, the user and password rows are
        // removed and re-added after it, since the grid fills in add order; rowCount goes, for
        // example, from 3 to 4.
        if (dialog.providerBox.getParent() != dialog.credentialsPanel) {
            dialog.providerBox.setEnabled(true);
            dialog.credentialsPanel.remove(dialog.userLabel);
            dialog.credentialsPanel.remove(dialog.userField);
            dialog.credentialsPanel.remove(dialog.passwordLabel);
            dialog.credentialsPanel.remove(dialog.passwordField);
            dialog.rowCount++;
            dialog.credentialsPanel.add(dialog.providerLabel);
            dialog.credentialsPanel.add(dialog.providerBox);
            dialog.credentialsPanel.add(dialog.userLabel);
            dialog.credentialsPanel.add(dialog.userField);
            dialog.credentialsPanel.add(dialog.passwordLabel);
            dialog.credentialsPanel.add(dialog.passwordField);
            Util.layoutGrid(dialog.credentialsPanel, dialog.rowCount, 2, 0, 0, 8, 4);
            Container contentPane = dialog.getContentPane();
            dialog.credentialsPanel.getParent().validate();
            contentPane.validate();
            contentPane.repaint();
            instance.pack();
            dialog.providerBox.requestFocusInWindow();
        }
    }

    /**
     * Entry point for the button listeners; result 1 runs the credential checks in finish, and 2
     * closes the dialog without them.
     */
    static void finishDialog(LoginDialog dialog, int result) {
        dialog.finish(result);
    }
    
}
