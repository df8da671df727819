/*
 * Builds one status row with GridBagLayout: a fixed 420x20 block holding the progress bar and
 * abort button, then a message label, a local security label, a separator and a remote security
 * label. Progress changes are not applied to the bar directly; they are posted as events to its
 * dispatcher or through its postEvent method. Security texts come from maps keyed by
 * ConnectionSecurityStatus, fetched once per panel from Terminal. Every status label is styled
 * through applyLabelStyle. The abort button starts disabled and is switched by enableAbort and
 * disableAbort; its clicks reach the owning Terminal through AbortButtonListener.
 */
package archive;

import arc.mf.client.ConnectionSecurityStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** a panel showing progress, an abort button, a message and the connection security status */
final class ConnectionStatusPanel extends JPanel {
    private TransferProgressPanel progressBar;
    private JButton abortButton;
    private JLabel messageLabel;
    private JLabel localStatusLabel;
    private JLabel remoteStatusLabel;
    private JLabel separatorLabel;

    /**
     * Lookup tables from ConnectionSecurityStatus to SecurityInfo; setStatusLabel throws when a
     * status has no entry.
     */
    private final Map localTexts = Terminal.clientSecurityInfo();
    private final Map remoteTexts = Terminal.serverSecurityInfo();

    /**
     * Read by AbortButtonListener to reach abortModes.
     */
    final Terminal owner;

    public ConnectionStatusPanel(Terminal owner) {
        this.owner = owner;
        setLayout(new GridBagLayout());

        // progress bar
        {
            TransferProgressPanel pb = new TransferProgressPanel();
            // Preferred, minimum and maximum sizes are all set, so the layout never stretches or
            // shrinks the bar.
            Dimension size = new Dimension(340, 20);
            pb.setPreferredSize(size);
            pb.setMinimumSize(size);
            pb.setMaximumSize(size);
            progressBar = pb;
        }

        // abort button
        {
            JButton b = new JButton("abort");
            b.setFont(new Font("SansSerif", Font.PLAIN, 11));
            // Stays disabled until enableAbort is called.
            b.setEnabled(false);
            Dimension size = new Dimension(60, 18);
            b.setPreferredSize(size);
            b.setMinimumSize(size);
            b.setMaximumSize(size);
            b.addActionListener(new AbortButtonListener(this));
            abortButton = b;
        }

        // combine progress bar and abort button in fixed-size panel
        JPanel p1 = new JPanel(new BorderLayout());
        // The 340-pixel bar, the 5-pixel flow gap and the 60-pixel button use 405 of these 420
        // pixels.
        Dimension size = new Dimension(420, 20);
        p1.setPreferredSize(size);
        p1.setMinimumSize(size);
        p1.setMaximumSize(size);
        {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            p.add(abortButton);
            p1.add(progressBar, BorderLayout.WEST);
            p1.add(p, BorderLayout.CENTER);
        }

        {
            GridBagConstraints c = new GridBagConstraints();
            // Only this cell has horizontal weight, so all extra width goes to it and the labels
            // to its right keep their natural size; WEST keeps the block at the left edge.
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);
            add(p1, c);
        }

        // status message
        {
            JLabel label = new JLabel("");
            label.setFont(new Font("SansSerif", Font.PLAIN, 11));
            GridBagConstraints c = new GridBagConstraints();
            // RELATIVE puts each label in the column after the previous component, which keeps
            // everything on a single row.
            c.gridx = GridBagConstraints.RELATIVE;
            c.weightx = 0.0;
            c.insets = new Insets(0, 0, 0, 20);
            add(label, c);
            messageLabel = label;
        }

        // local connection texts
        {
            JLabel label = new JLabel("");
            label.setFont(new Font("SansSerif", Font.PLAIN, 11));
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = GridBagConstraints.RELATIVE;
            c.weightx = 0.0;
            c.insets = new Insets(0, 0, 0, 3);
            add(label, c);
            localStatusLabel = label;
        }

        // separator label
        {
            JLabel label = new JLabel("");
            label.setFont(new Font("SansSerif", Font.BOLD, 11));
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = GridBagConstraints.RELATIVE;
            c.weightx = 0.0;
            c.insets = new Insets(0, 0, 0, 6);
            add(label, c);
            // Starts with an empty icon; the separator gets its ':' text only when
            // setSecurityStatus shows a non-open pair.
            label.setIcon(new ImageIcon());
            separatorLabel = label;
        }

        // remote texts
        {
            JLabel label = new JLabel("");
            label.setFont(new Font("SansSerif", Font.PLAIN, 11));
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.EAST;
            c.weightx = 0.0;
            c.insets = new Insets(0, 0, 0, 20);
            add(label, c);
            remoteStatusLabel = label;
        }
    }

    /**
     * Same as requestAbort: both post a PopEvent to the progress bar's dispatcher.
     */
    public final void abort() {
        requestAbort();
    }

    public final void requestAbort() {
        progressBar.dispatcher.post(new PopEvent());
    }

    /** progress reporting */
    public final void updateProgress(int units, long value) {
        // Unit code 2 is forwarded as is; every other value is posted as code 1.
        if (units == 2)
            progressBar.postEvent(2, value);
        else
            progressBar.postEvent(1, value);
    }

    public final void finishProgress() {
        // Posts event code 3 with -1L as the value.
        progressBar.postEvent(3, -1L);
    }

    public final void startTransfer(long totalBytes, double bytesPerSecond) {
        final TransferProgressPanel pb = progressBar;
        // The Measurement carries the total, the bar's current rate cut to a long, and the given
        // speed; a TransferEventMerger for the same bar is posted with it.
        pb.dispatcher.post(new Measurement(totalBytes, (long) pb.rate, bytesPerSecond), new TransferEventMerger(pb));
    }

    public final void startFile(String path, long size, long totalBytes) {
        final TransferProgressPanel pb = progressBar;
        pb.dispatcher.post(new TransferInfoEvent(path, size, totalBytes));
    }

    public final void resetProgress() {
        progressBar.dispatcher.post(new ResetEvent());
    }

    public final void setMessage(String message) {
        // A null message clears both the text and the tooltip; otherwise the tooltip repeats the
        // text, so a message cut short by the layout can still be read.
        if (message == null) {
            messageLabel.setText("");
            messageLabel.setToolTipText(null);
        } else {
            messageLabel.setText(message);
            messageLabel.setToolTipText(message);
        }
    }

    public final void enableAbort() {
        abortButton.setEnabled(true);
    }

    public final void disableAbort() {
        abortButton.setEnabled(false);
    }

    public final void setSecurityStatus(ConnectionSecurityStatus localStatus,
            ConnectionSecurityStatus remoteStatus) {
        // When both ends are OPEN, only the remote label is shown and the local label and
        // separator are blanked; any other pair shows "local : remote".
        if (localStatus == ConnectionSecurityStatus.OPEN
                && remoteStatus == ConnectionSecurityStatus.OPEN) {
            clearLocalStatus();
            setStatusLabel(remoteStatusLabel, remoteTexts, remoteStatus);
        } else {
            setStatusLabel(localStatusLabel, localTexts, localStatus);
            separatorLabel.setText(":");
            setStatusLabel(remoteStatusLabel, remoteTexts, remoteStatus);
        }
    }

    public final void clearRemoteStatus() {
        // Blanks all three labels: the local label and separator through clearLocalStatus, then
        // the remote label.
        clearLocalStatus();
        applyLabelStyle(remoteStatusLabel, Terminal.blankStatus);
    }

    private void clearLocalStatus() {
        applyLabelStyle(localStatusLabel, Terminal.blankStatus);
        separatorLabel.setText("");
    }

    private void setStatusLabel(JLabel label, Map texts, ConnectionSecurityStatus status) {
        // A status missing from the map throws instead of leaving the label showing a stale value.
        SecurityInfo si = (SecurityInfo) texts.get(status);
        if (si == null) {
            throw new RuntimeException("Unknown status " + status);
        }
        applyLabelStyle(label, si);
    }

    private static void applyLabelStyle(JLabel label, SecurityInfo si) {
        label.setText(si.name);
        label.setToolTipText(si.description);
        Color c = si.color;
        // A null colour keeps the label's current foreground, so a colour from an earlier status
        // can remain.
        if (c != null)
            label.setForeground(c);
    }
}
