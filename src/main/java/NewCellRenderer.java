import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders cells whose values are themselves Swing components, either a JLabel or a JCheckBox, and
 * returns that same component.
 */
class NewCellRenderer extends DefaultTableCellRenderer {
    
 
    /**
     * Default constructor.
     */
    public NewCellRenderer() {
        super();
    }
 
 
    /**
     * The overridden method responsible for rendering the cell.
     *    determine if the first column of checkboxes or actual data.
     *    set whether those values are left justified, center justified, etc
     *    and the set the alternative colors of the table
     */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
  boolean isSelected, boolean hasFocus, int row, int column) {
 
      JCheckBox jck;
      JLabel label;
 
    if(value instanceof JLabel) {
        label = (JLabel) value;
        if(column == 0) {
            label.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            label.setHorizontalAlignment(SwingConstants.LEFT);
        }
        label.setForeground(Color.black);
        label.setOpaque(true);
    } else {
        // Any value that is not a JLabel is assumed to be a JCheckBox; anything else throws
        // ClassCastException.
        jck = (JCheckBox) value;
        jck.setHorizontalAlignment(SwingConstants.CENTER);
    }
 
    Color veryLightGray = new Color(225,225,225);
    JComponent comp = (JComponent) value;
    // Tables with more than 15 rows stripe in bands of three rows so long lists stay readable;
    // shorter tables alternate every row.
    if (table.getRowCount()>15){
    	comp.setBackground(((row/3) % 2 == 0) ? veryLightGray : Color.white);	
    }
	else{
    	comp.setBackground((row%2 == 0) ? veryLightGray : Color.white);
    }

    return comp;
  }
}
