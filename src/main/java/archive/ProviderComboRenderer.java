/*
 * Renders combo box entries by their toString, which is the label for a ProviderItem, and uses the
 * list's selection colours for selected rows.
 */
package archive;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class ProviderComboRenderer extends BasicComboBoxRenderer {
  ProviderComboRenderer(LoginDialog dialog) {
  }

  final public Component getListCellRendererComponent(JList list,
      Object aValue, int index, boolean isSelected, boolean cellHasFocus) {
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
      // Swing passes index -1 when painting the closed combo, so only highlighted rows of the open
      // list set the tooltip: the short name, or the id when that has no text.
      if (index >= 0) {
        if (aValue instanceof ProviderItem) {
          ProviderItem item = (ProviderItem)aValue;
          list.setToolTipText(Util.hasText(item.shortName) ? item.shortName
              : item.id);
        }
      }
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    setText(aValue == null ? "" : aValue.toString());
    return this;
  }
}
