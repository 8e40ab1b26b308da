import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dialog is used to edit the different fonts
 *
 */
public class FontDialog extends JDialog{
    public static final String ITALIC = "Italic";
    public static final String BOLD = "Bold";
    public static final String REGULAR = "Regular";
 
    private JComboBox familyBox, styleBox, sizeBox;
    private TemplateInterface template;
    private String fontType;
    private JTextField textField;
 
    private static final String[] fontFamilies = {"Arial", "Arial Black", "Calibri", "Courier New", "Time", "Serif", "SansSerif", "Tahoma", "Times New Roman", "Verdana"};
    private static final String[] fontSize = {"8", "9", "10", "11", "12", "13", "14", "15", "16", "18", "20", "24", "32", "48"};
    private static final String[] fontStyle = {REGULAR, BOLD, ITALIC};
 
    /**
     * Constructs the font dialog
     * @param template The template which font is to be edited
     * @param parent The parent object
     * @param fontType The String denoting the type of font to be edited
     * @param textField   If this dialog is opened from a popup dialog, there may be a text field that
     *                    should be updated accordingly if user clicks OK in this dialog 
     */
    public FontDialog(TemplateInterface template, Dialog parent, String fontType, JTextField textField){
        super(parent, "Edit font", true);
        initialize(template, fontType, textField);
        setSize(500, 80);
        setLocation(parent.getX() - 20 , parent.getY() + 20);
        setResizable(false);
        // The dialog is modal, so this call blocks until Ok or Cancel disposes it.
        this.setVisible(true);
    }
    /**
     * Constructs the font dialog
     * @param template The template which font is to be edited
     * @param parent The parent object
     * @param fontType The String denoting the type of font to be edited
     * @param title The dialog title
     * @param y Vertical offset from the parent's top; 120 is used when not positive
     * @param textField   If this dialog is opened from a popup dialog, there may be a text field that
     *                    should be updated accordingly if user clicks OK in this dialog 
     */
    public FontDialog(TemplateInterface template, Frame parent, String fontType, String title, int y, JTextField textField){
        super(parent, title, true);
        initialize(template, fontType, textField);
        setSize(520,90);
        // A non-positive y places the dialog 120 pixels below the parent's top, centred
        // horizontally.
        if (y <= 0) setLocation(parent.getX() + (parent.getWidth()-this.getWidth())/2,parent.getY() + 120);
        else setLocation(parent.getX() + (parent.getWidth() - this.getWidth())/2 , parent.getY() + y);
        setResizable(true);
        this.setVisible(true);
    }
 
    private void initialize(TemplateInterface template, String fontType, JTextField textField){
    	
        this.template = template;
        this.fontType = fontType;
        this.textField = textField;
 
        Font originalFont = template.getFont(fontType);

        //Create a FontItem array so that each cell in the family box can have a different font
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        FontItem fontItems[] = new FontItem[fontFamilies.length];
                
        for (int i = 0; i < fontFamilies.length; i++){
            fontItems[i] = new FontItem(fontFamilies[i]);
        }
 
        familyBox = new JComboBox(fontItems);
        for (int i = 0; i < fontFamilies.length; i++){
            String fontFamily = fontFamilies[i];
            // The match is exact against the name of the template's current font; if none of the
            // listed families matches, the first item stays selected.
            if (fontFamily.trim().equals(originalFont.getName())){
                familyBox.setSelectedIndex(i);
                break;
            }
        }
        familyBox.setPreferredSize(new Dimension(80, 60));        
        familyBox.setRenderer(new FontItemRenderer());
        sizeBox = new JComboBox(fontSize);        
        // Selection is by string, so a current size absent from the list (for example 17) leaves
        // the box on its first entry, "8".
        sizeBox.setSelectedItem(Integer.toString(originalFont.getSize()));
 
        styleBox = new JComboBox(fontStyle);
        // Only plain, bold or italic map back exactly; bold-italic (Font.BOLD | Font.ITALIC) shows
        // as Regular.
        styleBox.setSelectedItem(getStyleAsString(originalFont.getStyle()));
 
        layoutGUI();
    }
 
    private void layoutGUI(){
        JPanel p = new JPanel();        
        GridBagLayout gridbag = new GridBagLayout();
        p.setLayout(gridbag);
        GridBagConstraints gbc = new GridBagConstraints();
 
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The family box spans two columns, so style, size and the buttons start at column 2.
        gbc.gridwidth = 2;
        gbc.insets = new Insets(3, 3, 1, 2);
        gridbag.setConstraints(familyBox, gbc);
        p.add(familyBox);
 
        gbc.gridwidth = 1;
        gbc.gridx = 2;
        gbc.ipadx = 8;
        gridbag.setConstraints(styleBox, gbc);
        p.add(styleBox);
        gbc.gridx ++;
        gbc.ipadx = 8;
        gridbag.setConstraints(sizeBox, gbc);
        p.add(sizeBox);
 
        JButton btn_ok = new JButton("Ok");
        btn_ok.addActionListener(new ActionListener(){
            public void actionPerformed (ActionEvent ae){
                String style = (String) styleBox.getSelectedItem();
                String size = (String) sizeBox.getSelectedItem();
                FontItem family = (FontItem) familyBox.getSelectedItem();
                // The size strings are all integers, so Integer.valueOf cannot fail on an item
                // from the list.
                Font font = new Font(family.getFontFamily(), getFontStyleAsInt(style), Integer.valueOf(size));
                template.setFont(fontType, font);
                // The popup's text field is updated only when one was given and is visible; the
                // template always receives the new font.
                if (textField != null && textField.isVisible()) textField.setFont(font);
                dispose();
            }
        });
 
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){            
                dispose();
            }
        });
        gbc.gridx++;
        gbc.ipadx = 0;
        gbc.insets = new Insets(3, 20, 1, 4);
        gridbag.setConstraints(btn_ok, gbc);
        p.add(btn_ok);
        gbc.gridx++;
        gbc.insets = new Insets(3,5, 1, 4);
        gridbag.setConstraints(cancel, gbc);
        p.add(cancel);
        this.getContentPane().add(p, BorderLayout.CENTER);
    }
 
    /**
     * Return String equivalent of the integer code of a font's style
     * @param style integer code
     * @return  String denoting the font's style
     */
    public static String getStyleAsString(int style){
        if (style == Font.BOLD) return BOLD;
        else if (style == Font.ITALIC) return ITALIC;
        else return REGULAR;
    }
    /**
     * Return the integer code of font style given the style as a string
     * @param style The String denoting the font style
     * @return An integer that represents the font style
     */
    public static int getFontStyleAsInt(String style){
        if (style.equals(REGULAR)) return Font.PLAIN;
        else if (style.equals(BOLD)) return Font.BOLD;
        else return Font.ITALIC;
    }
 
    //Each font item is shown in its own font family
    private class FontItem{
        private String fontFamily;
        FontItem(String fontFamily){
            this.fontFamily = fontFamily;            
        }
        public Font getFont(){
            return new Font(fontFamily, Font.PLAIN, 12);
        }
        public String toString(){
            return fontFamily;
        }
        public String getFontFamily(){
            return fontFamily;
        }
    }
 
    private class FontItemRenderer extends DefaultListCellRenderer{
        public FontItemRenderer(){}
        /**
         * Values that are not FontItem keep the previous font and text; selection colours are
         * still set for every cell.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
            if (value instanceof FontItem){
                FontItem item = (FontItem) value;
                setFont(item.getFont());
                setText(item.toString());
            }
            if (isSelected){
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            return this;
        }
    }
    
    
    
}
