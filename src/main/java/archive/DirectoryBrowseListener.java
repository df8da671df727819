/*
 * Lets the user pick a logging directory and writes its absolute path into the dialog's directory
 * field.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

final class DirectoryBrowseListener implements ActionListener {
	private JPanel parent;
	private LoginDialog owner;

	DirectoryBrowseListener(LoginDialog dialog, JPanel panel) {
		this.owner = dialog;
		this.parent = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The chooser opens at the field's path, or at the working directory "." when the text is
		// null.
		JFileChooser chooser;
		(chooser = new JFileChooser()).setCurrentDirectory(
				this.owner.directoryField.getText() == null
				?new File(".")
				:new File(this.owner.directoryField.getText()));
		chooser.setDialogTitle("Logging Directory");
		// Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be picked.
		chooser.setFileSelectionMode(1);
		chooser.setAcceptAllFileFilterUsed(false);
		// Zero is APPROVE_OPTION; a cancelled chooser leaves the field and checkbox unchanged.
		if(chooser.showOpenDialog(this.parent) == 0) {
			File selected = chooser.getSelectedFile();
			this.owner.directoryField.setText(selected.getAbsolutePath());
			this.owner.loggingEnabledCheck.setEnabled(true);
		}

	}
}
