/*
 * Builds a modal Swing dialog for changing a password, with new, confirm and current password
 * fields, a strength bar, a caps-lock label, a message area, and Change and Cancel buttons.
 * Listener objects each receive the dialog and reach its private state through the public static
 * helpers at the end of the class. notifyListeners passes the new password text to every
 * registered StringCallback, and setStrengthGood and setErrors record whether the strength is
 * acceptable. updateButtons enables the current-password field and the Change button only when
 * that flag is set, the new and confirm entries are non-empty and equal, and a current password is
 * entered. Closing stores an Action so isCancelled can report how the dialog ended.
 */
package arc.mf.client.gui;

import archive.Util;
import arc.exception.FailureInfo;
import archive.CancelButtonListener;
import archive.DialogFocusListener;
import archive.DialogKeyListener;
import archive.DialogWindowListener;
import archive.SelectionColorProgressUI;
import archive.FieldSelectAllFocusListener;
import archive.NoOpActionListener;
import archive.DocumentUpdateListener;
import archive.SecondFieldSelectAllFocusListener;
import archive.SecondDocumentUpdateListener;
import archive.ThirdFieldSelectAllFocusListener;
import archive.StringCallback;
import archive.DialogPositioner;
import archive.PasswordDialogCloser;
import archive.PasswordFieldListener;
import archive.PasswordChangeAction;
import archive.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class PasswordChangeDialog extends JDialog {

  /** How the dialog was closed: by the Change button or by a cancel. */
  public enum Action {
    CHANGE, CANCEL
  }

  /**
   * Only setInstance assigns this shared reference; the constructor never registers itself here,
   * so getInstance returns null until a caller stores a dialog.
   */
  private static PasswordChangeDialog instance = null;

  private JPasswordField currentPasswordField, newPasswordField, confirmPasswordField;
  /**
   * Holds the parent's cursor from before the wait cursor is set, and setVisible puts it back; it
   * stays null when there is no parent, and then it is never read.
   */
  private Cursor savedCursor;
  /**
   * Stays null until closeWith runs, and isCancelled treats null as not cancelled.
   */
  private Action closeAction = null;
  private JTextArea messageArea;
  /**
   * Set true only by setStrengthGood and false only by setErrors; updateButtons checks it before
   * anything else.
   */
  private boolean strengthOk = false;

  private JLabel capsLockLabel;
  private JProgressBar strengthBar;
  private JFrame parent;
  private JButton changeButton;

  /**
   * Raw list of StringCallback entries, null until the first addPasswordListener call.
   */
  private List passwordListeners;

  public PasswordChangeDialog(JFrame parent, String title, Icon icon, String subtitle) {
    // The true flag makes the dialog modal, so showing it blocks the caller until it is disposed.
    super(parent, true);
    this.parent = parent;
    // The parent shows a wait cursor while the components are built; setVisible restores it.
    if(parent != null) {
      this.savedCursor = parent.getCursor();
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    this.setTitle(title);
    this.setResizable(false);
    // Any Throwable thrown while building the layout goes to ErrorReporter, and construction then
    // carries on to the listener and pack steps.
    try {

        Container contentPane = this.getContentPane();

      {
        JPanel outerPane = new JPanel(new BorderLayout());

          {
            JPanel bodyPane = new JPanel(new BorderLayout());
            bodyPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));

            {
               // The four children added below (header, fields, strength bar, warning panel)
               // become the rows of the four-by-one grid laid out after them, in this order.
               JPanel body = new JPanel(new SpringLayout());

              {
                JPanel header = new JPanel(new BorderLayout());
                header.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
                if (icon != null) {
                  JPanel iconContainer = new JPanel(new BorderLayout());
                  iconContainer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                  iconContainer.add(new JLabel(icon), BorderLayout.NORTH);
                  header.add(iconContainer, BorderLayout.WEST);
                  }
                header.add(new JLabel(subtitle), BorderLayout.CENTER);
                body.add(header);
              }
              {
                // Label and field pairs fill a three-row, two-column grid, so each label must be
                // added just before its field.
                JPanel fields = new JPanel(new SpringLayout());
                fields.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));

                fields.add(new JLabel("New"));
                newPasswordField = new JPasswordField(8);
                fields.add(newPasswordField);
                newPasswordField.addFocusListener(new FieldSelectAllFocusListener(this));
                newPasswordField.addActionListener(new NoOpActionListener(this));

                {
                  DocumentListener documentListener = new DocumentUpdateListener(this);
                  Document document = newPasswordField.getDocument();
                  document.addDocumentListener(documentListener);
                }

                fields.add(new JLabel("Confirm"));
                confirmPasswordField = new JPasswordField(8);
                fields.add(confirmPasswordField);
                confirmPasswordField.addFocusListener(new SecondFieldSelectAllFocusListener(this));

                {
                  DocumentListener documentListener = new SecondDocumentUpdateListener(this);
                  Document document = confirmPasswordField.getDocument();
                  document.addDocumentListener(documentListener);
                }

                fields.add(new JLabel("Current"));
                currentPasswordField = new JPasswordField(8);
                fields.add(currentPasswordField);
                currentPasswordField.addFocusListener(new ThirdFieldSelectAllFocusListener(this));

                {
                  DocumentListener documentListener = new PasswordFieldListener(this);
                  Document document = currentPasswordField.getDocument();
                  document.addDocumentListener(documentListener);
                }
                // The current-password field starts disabled; updateButtons enables it only once
                // the new and confirm entries match.
                currentPasswordField.setEnabled(false);
                Util.layoutGrid(fields, 3, 2, 0, 0, 8, 4);
                body.add(fields);
              }
              {
                // The bar runs from 0 to 100, and setStrength later supplies both the value and
                // the painted text.
                strengthBar = new JProgressBar(0, 100);
                SelectionColorProgressUI ui = new SelectionColorProgressUI(this);
                strengthBar.setUI(ui);
                strengthBar.setBorder(BorderFactory.createTitledBorder("Strength:"));
                strengthBar.setPreferredSize(new Dimension(100, 32));
                strengthBar.setFont(strengthBar.getFont().deriveFont(10f));
                strengthBar.setValue(0);
                strengthBar.setStringPainted(true);
                // With string painting on, a non-null string replaces the percentage, so the empty
                // text keeps the bar blank until setStrength is called.
                strengthBar.setString("");
                body.add(strengthBar);
              }
              {
                JPanel warningPanel = new JPanel(new BorderLayout());
                warningPanel.setPreferredSize(new Dimension(100, 64));
                {
                  capsLockLabel = new JLabel();
                  capsLockLabel.setForeground(Color.RED);
                  capsLockLabel.setFocusable(false);
                  capsLockLabel.setFont(capsLockLabel.getFont().deriveFont(11f).deriveFont(Font.BOLD));
                  capsLockLabel.setPreferredSize(new Dimension(100, 20));
                  warningPanel.add(capsLockLabel, BorderLayout.NORTH);
                }
                {
                // Read-only red text area used by setMessage, setFailure, setErrors and the
                // mismatch check; its tooltip holds the failure detail.
                messageArea = new JTextArea();
                messageArea.setEditable(false);
                messageArea.setForeground(Color.RED);
                messageArea.setFocusable(false);
                messageArea.setMinimumSize(new Dimension(400, 44));
                messageArea.setPreferredSize(new Dimension(400, 44));
                messageArea.setWrapStyleWord(true);
                messageArea.setLineWrap(true);
                messageArea.setBackground(null);
                warningPanel.add(messageArea, BorderLayout.CENTER);
                }
                body.add(warningPanel);
              }
              Util.layoutGrid(body, 4, 1, 0, 0, 0, 2);
              bodyPane.add(body, BorderLayout.CENTER);
            }
            outerPane.add(bodyPane, BorderLayout.CENTER);
          }
          {
            JPanel buttonPane = new JPanel();
            {
              JPanel actionPane = new JPanel(new GridLayout(1, 2));
              {
                changeButton = new JButton("Change");
                changeButton.addActionListener(new PasswordChangeAction(this));
                // Change starts disabled and is enabled only by updateButtons.
                changeButton.setEnabled(false);
                actionPane.add(changeButton);
              }
              {
                JButton cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(new CancelButtonListener(this));
                actionPane.add(cancelButton);
              }
              buttonPane.add(actionPane);
            }
            outerPane.add(buttonPane, BorderLayout.SOUTH);
          }
        contentPane.add(outerPane);
      }
    } catch (Throwable cause) {
      ErrorReporter.report(cause);
    }
    // Closing the window through the frame goes to PasswordDialogCloser, separately from the
    // Cancel button listener.
    this.addWindowListener(new PasswordDialogCloser(this));
    this.addWindowListener(new DialogWindowListener(this));
    this.pack();
    this.parent = parent;
    if(parent != null) {
      // keep the cursor saved above; the parent already shows the wait cursor
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    // One focus listener and one key listener are shared by all three password fields.
    DialogFocusListener focusListener = new DialogFocusListener(this);
    DialogKeyListener keyListener = new DialogKeyListener(this);
    this.currentPasswordField.addFocusListener(focusListener);
    this.currentPasswordField.addKeyListener(keyListener);
    this.newPasswordField.addFocusListener(focusListener);
    this.newPasswordField.addKeyListener(keyListener);
    this.confirmPasswordField.addFocusListener(focusListener);
    this.confirmPasswordField.addKeyListener(keyListener);
  }

  public final void addPasswordListener(StringCallback l) {
    // Util.append's result is stored back, so the list is created lazily on the first
    // registration.
    this.passwordListeners = Util.append(this.passwordListeners, l);
  }

  public final void removePasswordListener(StringCallback l) {
    // Removing when nothing was ever registered does nothing.
    if(this.passwordListeners != null)
      this.passwordListeners.remove(l);
  }

  public final void setStrength(int value, String strength) {
    this.strengthBar.setValue(value);
    this.strengthBar.setString(strength);
  }

  @Override
  public final void setVisible(boolean visible) {
    DialogPositioner.centerOn(this.parent, this, 4);
    this.getRootPane().setDefaultButton(this.changeButton);
    this.currentPasswordField.setText("");
    this.newPasswordField.setText("");
    this.confirmPasswordField.setText("");
    super.setVisible(visible);
    this.messageArea.setText("");
    this.messageArea.setToolTipText("");
    if(this.parent != null)
      this.parent.setCursor(this.savedCursor);
  }

  /**
   * getLockingKeyState can throw on platforms that cannot report the key state, and any such throw
   * is read as caps lock off.
   */
  private static boolean readCapsLockState() {
    try {
      return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
    } catch (Throwable ignore) {
      /* any failure is treated as caps lock off */
    }
    return false;
  }

  public final void setCapsLockWarning(boolean on) {
    if(on) {
      this.capsLockLabel.setText("CAPS LOCK ON");
    } else {
      this.capsLockLabel.setText("");
    }
  }

  public static void setInstance(PasswordChangeDialog instance) {
    PasswordChangeDialog.instance = instance;
  }

  public static PasswordChangeDialog getInstance() {
    return instance;
  }

  /**
   * The action is stored before dispose, so it is already set when the blocked setVisible call
   * returns to the caller.
   */
  private void closeWith(Action a) {
    this.closeAction = a;
    this.dispose();
  }

  /**
   * Returns true only when the dialog was closed with CANCEL; a dialog closed with CHANGE or never
   * closed gives false.
   */
  public final boolean isCancelled() {
    final boolean value;
    if (this.closeAction == null)
      value = false;
    else
      value = this.closeAction.equals(Action.CANCEL);
    return value;
  }

  public final void clearMessage() {
    this.messageArea.setText("");
    // Unlike setVisible, which sets an empty tooltip, this removes the tooltip entirely by setting
    // null.
    this.messageArea.setToolTipText(null);
  }

  public final void setMessage(String message) {
    this.messageArea.setText(message);
  }

  /**
   * A detail over 30 characters is wrapped in an HTML paragraph 400 pixels wide, with newlines
   * turned into line breaks. For example, "Rule A failed\nRule B failed and more" becomes a
   * two-line HTML tooltip, while a 20-character detail stays plain text.
   */
  public final void setFailure(FailureInfo failureInfo) {
    this.messageArea.setText(failureInfo.message);
    String failureDetail = failureInfo.detail;
    if(failureDetail.length() > 30) {
      StringBuilder constructedFailureDetail = new StringBuilder();
      constructedFailureDetail.append("<html><p style=\"width: 400px\">");
      constructedFailureDetail.append(failureDetail.replaceAll("\n", "<br/>"));
      constructedFailureDetail.append("</p></html>");
      failureDetail = constructedFailureDetail.toString();
    }
    this.messageArea.setToolTipText(failureDetail);
  }

  /**
   * Turns the bar green, marks the strength as acceptable and re-runs the button checks.
   */
  public final void setStrengthGood() {
    this.strengthBar.setForeground(Color.GREEN);
    this.strengthOk = true;
    this.updateButtons();
  }

  /**
   * Turns the bar red and shows only the first error, cast to String, in the message area. If the
   * collection is empty, the previous message stays. Change is disabled directly, and the current
   * field is left as it was.
   */
  public final void setErrors(Collection errors) {
    this.strengthBar.setForeground(Color.RED);
    if(Util.isNotEmpty(errors)) {
      String firstError = null;
      Iterator errorsIterator = errors.iterator();
      if(errorsIterator.hasNext())
        firstError = (String) errorsIterator.next();
      this.messageArea.setText(firstError);
    }
    this.strengthOk = false;
    this.changeButton.setEnabled(false);
  }

  /**
   * The checks run in order: strength flag, both entries non-empty, entries equal, current
   * password non-empty. The first three failures also disable and clear the current field, so a
   * current password is never kept while the new entries are unusable.
   */
  private void updateButtons() {
    if(!this.strengthOk) {
      this.changeButton.setEnabled(false);
      this.currentPasswordField.setEnabled(false);
      this.currentPasswordField.setText("");
      return;
    }
    char[] newPassword = this.newPasswordField.getPassword();
    char[] confirmPassword = this.confirmPasswordField.getPassword();
    boolean confirmationOk = (newPassword != null && newPassword.length != 0 && confirmPassword != null && confirmPassword.length != 0);
    if(!confirmationOk) {
      this.changeButton.setEnabled(false);
      this.currentPasswordField.setEnabled(false);
      this.currentPasswordField.setText("");
      return;
    }
    boolean check;
    // The fields are read again and compared character by character, for example "abc" against
    // "abd": the lengths are both 3, the entries differ at index 2, so check becomes false.
    char[] newPassword2 = this.newPasswordField.getPassword();
    char[] confirmPassword2 = this.confirmPasswordField.getPassword();
    if (newPassword2 == null)
      if (confirmPassword2 == null)
        check = true;
      else
        check = false;
    else if (confirmPassword2 == null)
      check = false;
    else if (newPassword2.length != confirmPassword2.length)
      check = false;
    else {
      check = true;
      for (int n = 0; n < newPassword2.length; n++) {
        if (newPassword2[n] != confirmPassword2[n]) {
          check = false;
          break;
        }
      }
    }
    if (!check) {
      this.messageArea.setText("New passwords do not match");
      this.changeButton.setEnabled(false);
      this.currentPasswordField.setEnabled(false);
      this.currentPasswordField.setText("");
      return;
    }
    // The message is cleared only on this path, once the entries match.
    this.messageArea.setText("");
    this.currentPasswordField.setEnabled(true);

    char[] oldPassword = this.currentPasswordField.getPassword();
    // When the current password is empty, the current field stays enabled so it can be filled in,
    // and only Change stays off.
    if(oldPassword == null || oldPassword.length == 0) {
      this.changeButton.setEnabled(false);
      return;
    }
    // everything is filled so enable the button
    this.changeButton.setEnabled(true);
  }

  public final String getCurrentPassword() {
    char[] currentPassword = this.currentPasswordField.getPassword();
    // An empty field gives null rather than an empty string; getNewPassword follows the same rule.
    if(currentPassword == null || currentPassword.length == 0)
         return null;
    return new String(currentPassword);
  }

  public final String getNewPassword() {
    char[] newPassword = this.newPasswordField.getPassword();
    if(newPassword == null || newPassword.length == 0)
      return null;
    return new String(newPassword);
  }

  /**
   * Every window close counts as a cancel, whatever the event holds.
   */
  public static void handleWindowClosing(PasswordChangeDialog dialog, WindowEvent e) {
    dialog.closeWith(Action.CANCEL);
  }
  public static JPasswordField getNewPasswordField(PasswordChangeDialog passwordChangeDialog) {
    return passwordChangeDialog.newPasswordField;
  }

  /**
   * Listeners are called in registration order. Each one gets a fresh String built from the
   * new-password field at the moment it is called, and nothing happens when no listener was ever
   * added.
   */
  public static void notifyListeners(PasswordChangeDialog passwordChangeDialog) {
    if(passwordChangeDialog.passwordListeners != null) {
      Iterator passwordListenersIterator = passwordChangeDialog.passwordListeners.iterator();
      do {
        if (!passwordListenersIterator.hasNext()) break;
        Object nextPasswordListener = passwordListenersIterator.next();
        final StringCallback passwordListener = (StringCallback) nextPasswordListener;
        StringCallback notificationTarget = passwordListener;
        String newPasswordString = new String(passwordChangeDialog.newPasswordField.getPassword());
        notificationTarget.handle(newPasswordString);
      } while (true);
    }
  }
  public static JPasswordField getConfirmPasswordField(PasswordChangeDialog passwordChangeDialog) {
    return passwordChangeDialog.confirmPasswordField;
  }

  /**
   * Lets listener classes re-run the private button checks after a field changes.
   */
  public static void refreshButtons(PasswordChangeDialog passwordChangeDialog) {
    passwordChangeDialog.updateButtons();
  }

  public static JPasswordField getCurrentPasswordField(PasswordChangeDialog passwordChangeDialog) {
    return passwordChangeDialog.currentPasswordField;
  }

  public static void closeWith(PasswordChangeDialog passwordChangeDialog, Action action) {
    passwordChangeDialog.closeWith(action);
  }

  /**
   * Reads the live keyboard state on every call; it does not update the warning label by itself.
   */
  public static boolean isCapsLockOn() {
    return readCapsLockState();
  }
}
