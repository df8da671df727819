/*
 * Keeps the logging checkbox in step with the directory field, enabling and ticking it only while
 * the text names an existing directory.
 */
package archive;

import java.io.File;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DirectoryDocumentListener implements DocumentListener {
	private LoginDialog owner;

	DirectoryDocumentListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void changedUpdate(DocumentEvent event) {
		// Here only empty or null text is handled, by unticking and disabling the box; a non-empty
		// path is not checked.
		if(this.owner.directoryField.getText() == null ||
				this.owner.directoryField.getText().length() == 0) {
			this.owner.loggingEnabledCheck.setSelected(false);
			this.owner.loggingEnabledCheck.setEnabled(false);
		}
	}

	@Override
	public final void removeUpdate(DocumentEvent event) {
		// Each deletion re-checks the path; e.g. deleting "/tmp/x" back to "/tmp" enables the box
		// once "/tmp" is an existing directory.
		if(this.owner.directoryField.getText() != null &&
				this.owner.directoryField.getText().length() != 0) {
			File dir;
			if((dir = new File(this.owner.directoryField.getText())).exists() && dir.isDirectory()) {
				this.owner.loggingEnabledCheck.setSelected(true);
				this.owner.loggingEnabledCheck.setEnabled(true);
			} else {
				this.owner.loggingEnabledCheck.setSelected(false);
				this.owner.loggingEnabledCheck.setEnabled(false);
			}
		} else {
			this.owner.loggingEnabledCheck.setSelected(false);
			this.owner.loggingEnabledCheck.setEnabled(false);
		}
	}

	@Override
	public final void insertUpdate(DocumentEvent event) {
		// Each insertion re-checks the whole path, so typing "/t" after "/" clears the box until
		// the text is an existing directory again; empty text leaves it untouched.
		if(this.owner.directoryField.getText() != null &&
				this.owner.directoryField.getText().length() > 0) {
			File dir;
			if((dir = new File(this.owner.directoryField.getText())).exists() && dir.isDirectory()) {
				this.owner.loggingEnabledCheck.setSelected(true);
				this.owner.loggingEnabledCheck.setEnabled(true);
			} else {
				this.owner.loggingEnabledCheck.setSelected(false);
				this.owner.loggingEnabledCheck.setEnabled(false);
			}
		}

	}
}
