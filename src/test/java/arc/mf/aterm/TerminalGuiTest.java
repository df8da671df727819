/*
 * Runs the graphical terminal in this JVM against a DataServer on a free loopback port and drives
 * it through its Swing components, after moving user.home into a class-wide temporary folder. The
 * tests share one terminal, one server and its windows, so they are ordered: the wrong password is
 * tried first, then the right one through whatever login dialog is showing. window and component
 * find Swing objects by class name, tooltip or button text by walking the component tree. onEdt
 * runs every read and change of Swing state on the event thread, and waitFor polls a condition
 * there until it holds or a minute passes.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.DataServer;

/**
 * The graphical terminal, started from aterm's main (no arguments) against the stand-in server and
 * driven through its Swing components: the login dialog's fields, then a line typed into the
 * terminal. Needs a display (Xvfb in CI).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TerminalGuiTest {

    /**
     * Static, so JUnit makes one folder for the whole class before start runs, which needs it to
     * set user.home.
     */
    @TempDir
    static Path home;

    static DataServer server;
    /**
     * Captured when the class loads, before the terminal starts, so stop can restore the original
     * stream.
     */
    static PrintStream stdout = System.out;

    @BeforeAll
    static void start() throws Exception {
        // The configuration folder lies in the user home.
        System.setProperty("user.home", home.toString());
        // Port 0 lets the server take a free port, which logon types into the dialog; the one user
        // given here is the domain, user and password that logon enters.
        server = DataServer.start(0, "system:manager:change_me");
        // main runs on its own daemon thread, so start can return while the terminal runs, and the
        // JVM can still exit if main never returns.
        Thread t = new Thread(() -> aterm.main(new String[0]));
        t.setDaemon(true);
        t.start();
    }

    @AfterAll
    static void stop() {
        // The terminal sends System.out to its window.
        System.setOut(stdout);
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        server.stop();
    }

    @Test
    @Order(1)
    void aWrongPasswordIsShownInTheLoginDialog() throws Exception {
        Window d = logon("wrong");
        // contains compares whole strings, so one red label must read exactly Authentication
        // failure while the dialog is still showing.
        waitFor(() -> d.isShowing() && redLabels(d).contains("Authentication failure"), "the logon error");
    }

    @Test
    @Order(2)
    void logsOnAndRunsATypedLineInTheTerminal() throws Exception {
        // Works whether or not the first test ran, since logon focuses the domain field only while
        // the providers list is missing.
        logon("change_me");
        Window terminal = window("Terminal");
        // A null tip takes the first JTextArea found in a depth-first walk of the window.
        JTextArea text = component(terminal, JTextArea.class, null);
        waitFor(() -> text.isEnabled() && text.getText().endsWith("> "), "the prompt");
        // The line is appended and Enter dispatched in one event-thread task, so no other Swing
        // work runs between the two.
        onEdt(() -> {
            text.append("asset.namespace.exists :namespace /");
            text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
        });
        // The root namespace is always in the server's store, because Services adds / when it is
        // built, so the service answers true.
        waitFor(() -> text.getText().contains(":exists -namespace \"/\" \"true\""), "the service's reply in the terminal");
    }

    /**
     * Fills in the login dialog and presses Login. The first time, the domain is typed into its
     * field and left, as a user does, which loads the domain's providers; the logon waits for them.
     */
    private static Window logon(String password) throws Exception {
        Window d = window("LoginDialog");
        JTextField domain = component(d, JTextField.class, "The login domain");
        JPasswordField pw = component(d, JPasswordField.class, null);
        String providers = "Identity providers list for the selected domain";
        // The providers list is missing only before the first logon; the domain field is then
        // focused, so the later move to the password field leaves it.
        if (component(d, JComboBox.class, providers) == null) {
            focus(d, domain);
        }
        onEdt(() -> {
            component(d, JComboBox.class, "The host name or IP address").setSelectedItem("127.0.0.1");
            component(d, JComboBox.class, "Controls the network transport to use.").setSelectedItem("HTTP");
            component(d, JFormattedTextField.class, "Server port number").setText(String.valueOf(server.port));
            domain.setText("system");
            component(d, JTextField.class, "Your user identifier").setText("manager");
            pw.setText(password);
        });
        focus(d, pw);
        // The list is looked up again on each poll because it may appear only after the domain is
        // left; the server lists one provider for domain system because a system user was given to
        // it.
        waitFor(() -> component(d, JComboBox.class, providers) != null
                && component(d, JComboBox.class, providers).getItemCount() > 0, "the domain's providers");
        onEdt(() -> component(d, JButton.class, "Login").doClick());
        return d;
    }

    private static void focus(Window w, Component c) throws Exception {
        waitFor(w::isFocused, "the focus on " + w.getClass().getSimpleName());
        onEdt(c::requestFocusInWindow);
        // requestFocusInWindow only asks for focus, so the method waits until the field really is
        // the focus owner.
        waitFor(() -> w.getFocusOwner() == c, "the focus on a field");
    }

    private static Window window(String type) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Simple class names are compared, so a class of that name in any package matches;
                // when several showing windows match, the last in getWindows order is kept.
                if (w.isShowing() && w.getClass().getSimpleName().equals(type)) {
                    found.set(w);
                }
            }
            return found.get() != null;
        }, type);
        return found.get();
    }

    /** The first component of the type whose tooltip starts with tip (or, for a button, the text); null: any. */
    private static <T> T component(Container c, Class<T> type, String tip) {
        for (Component k : c.getComponents()) {
            // String.valueOf turns a missing tooltip into the text null, so it never matches a
            // real prefix; a button also matches when its text equals tip exactly, as Login does.
            if (type.isInstance(k) && (tip == null || String.valueOf(((JComponent) k).getToolTipText()).startsWith(tip)
                    || k instanceof JButton && tip.equals(((JButton) k).getText()))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = component((Container) k, type, tip);
                if (t != null) {
                    return t;
                }
            }
        }
        // Null when nothing matches; logon uses that to tell whether the providers list exists
        // yet.
        return null;
    }

    private static List<String> redLabels(Container c) {
        List<String> texts = new ArrayList<>();
        for (Component k : c.getComponents()) {
            // Only labels whose foreground equals Color.RED exactly count, and a label is not
            // searched for children.
            if (k instanceof JLabel && Color.RED.equals(k.getForeground())) {
                texts.add(((JLabel) k).getText());
            } else if (k instanceof Container) {
                texts.addAll(redLabels((Container) k));
            }
        }
        return texts;
    }

    private static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run; an exception thrown in r comes back wrapped in
        // InvocationTargetException and stops the test instead of being retried.
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        AtomicReference<Boolean> ok = new AtomicReference<>(false);
        while (System.currentTimeMillis() < end) {
            onEdt(() -> {
                try {
                    ok.set(condition.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (ok.get()) {
                return;
            }
            Thread.sleep(100);
        }
        // Reached only after the deadline with the last check false, so this always fails with a
        // message naming what was awaited.
        assertTrue(ok.get(), "timed out waiting for " + what);
    }
}
