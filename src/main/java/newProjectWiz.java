/*
 * Collects the files and key choices for a new project in a Swing form, writes them to a project
 * file through ProjectFileReader, and then has the TCmaps frame load that file. The Browse buttons
 * go through loadFilePathName, which opens a file chooser in the shared path folder and moves that
 * folder to wherever the user picks a file. Picking a data file fills the data key and category
 * combos from the file's "name" list. Picking a .shp map fills the map key combo from the .dbf
 * beside it. Ok clears the main frame, saves, closes this form, and then reloads the saved file
 * into the main frame.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class newProjectWiz extends JFrame{

	/**
	 * These hold absolute paths from the choosers or typed text. Ok trims the three input paths
	 * but not the save path.
	 */
	private JTextField	txt_dat_file	= new JTextField();
	private JTextField	txt_reg_file	= new JTextField();
	private JTextField	txt_ref_file	= new JTextField();
	private JTextField	txt_project_file = new JTextField();
	
	private JButton		bt_ok;
	
	/**
	 * This is filled with the data file's field names. Its selection being non-null is how Ok
	 * tells that a data file was loaded.
	 */
	private JComboBox		combo_dataKey = new JComboBox();
	/**
	 * This always starts with "N/A", followed by the same field names as the data key combo.
	 */
	private JComboBox		combo_category = new JComboBox();
	
	/**
	 * This is enabled only while the map file is a .shp. Ok reads it only when it is enabled.
	 */
	private JComboBox		combo_mapKey = new JComboBox();	
	
	private JLabel		lb_mapKey_example;
	/**
	 * Maps each .dbf field name to the text shown after "Ex: ". It stays null until a .shp map is
	 * chosen.
	 */
	private HashMap<String, String>		shapeFileFields;
	
	private TCmaps mapFrm;
	/**
	 * The folder the choosers open in. It is seeded from the main frame, moved to each chosen
	 * file's folder, and copied back to the main frame when Ok or Cancel is pressed.
	 */
	private String path;
	
	/**
	 * The form shows itself at the end of buildGUI, so callers only need to construct it.
	 */
	public newProjectWiz(TCmaps f) {
		super("Create a new project file");
		mapFrm = f;
		setPath(mapFrm.getPath());
		buildGUI();
	}

	private void buildGUI(){
		addWindowListener(new WindowEventHandler());
		
		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);
		GridBagConstraints gc = new GridBagConstraints();
		
		JLabel lb_dat_file = new JLabel("Data file:  ");
		JLabel lb_dat_key = new JLabel("Data key:  ");
		JLabel lb_dat_category = new JLabel("Data category:  ");
		
		JLabel lb_mapKey = new JLabel("Map:  ");
		JLabel lb_map_key = new JLabel("Map key:  ");
		lb_mapKey_example = new JLabel(" Ex: ");
		lb_mapKey_example.setVisible(false);
		
		JLabel lb_ref_file = new JLabel("Reference Map:  ");
		JLabel lb_project_file = new JLabel("Save To:  ");

		JButton bt_project_file = new JButton("Browse");
		JButton bt_ref_file = new JButton("Browse");
		JButton bt_reg_file = new JButton("Browse");
		JButton bt_dat_file = new JButton("Browse");
		
		bt_ok = new JButton("Ok");
		JButton bt_cancel = new JButton("Cancel");
		
		// add action listeners
		bt_dat_file.addActionListener(new ProjectWizDataFileHandler());
		bt_reg_file.addActionListener(new ProjectWizRegionHandler());
		bt_ref_file.addActionListener(new ProjectWizReferenceHandler());
		bt_project_file.addActionListener(new ProjectWizSaveHandler());
				
		bt_ok.addActionListener(new ProjectWizButtonHandler());
		bt_cancel.addActionListener(new ProjectWizButtonHandler());
		
		txt_dat_file.setText("");
		txt_reg_file.setText("");
		txt_ref_file.setText("");
		txt_project_file.setText("");
		
		// Enter in the Save To field clicks Ok when the field has text, then disposes the form
		// either way. With an empty field the form just closes without saving.
		txt_project_file.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent ae) {
																		if (!txt_project_file.getText().equals("")){
																			bt_ok.doClick();
																		}
																		dispose();
																		}} 
											);
		
		// data key combo box
		combo_dataKey.setEditable(false);
		
		// Gives the category combo a selection before any data file is loaded, so Ok can call
		// toString on it.
		combo_category.addItem("N/A");
		combo_category.setSelectedIndex(0);
		// Runs whenever the map key selection changes, including the first selection made after a
		// shapefile is loaded, and shows that field's example value.
		combo_mapKey.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						if (shapeFileFields != null) lb_mapKey_example.setText("Ex: " + shapeFileFields.get(combo_mapKey.getSelectedItem()));
					}
				
				});
		
		
		// Row counter for the grid. Each i++ opens a new row, giving seven rows: data file, data
		// key and category, map, map key, reference map, save to, and the buttons.
		int i = 0;
		
		Insets labelInsets = new Insets(3, 10, 3, 0);
		Insets textInsets = new Insets(3, 0, 3, 5);
		Insets buttonInsets = new Insets(3, 0, 3, 15);
		
		// One constraints object is reused for every component. Fields such as fill, ipadx and
		// insets carry over to the next add unless they are reset.
		gc.gridx = 0;
		gc.gridy = i++;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = labelInsets;
		gc.weightx = 0;
		gridbag.setConstraints(lb_dat_file, gc);
		add(lb_dat_file);

		gc.anchor = GridBagConstraints.WEST;
		gc.insets = textInsets;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 1;
		gc.gridwidth = 3;
		gridbag.setConstraints(txt_dat_file, gc);
		add(txt_dat_file);
		
		gc.gridwidth = GridBagConstraints.REMAINDER; // end row
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 4;
		gc.weightx = 0;
		gc.insets = buttonInsets;
		gridbag.setConstraints(bt_dat_file, gc);
		add(bt_dat_file);

		// The data key combo takes column 1. The category label and combo take columns 2 and 3 of
		// the same row.
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = i++;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = labelInsets;		
		gc.weightx = 0;
		gridbag.setConstraints(lb_dat_key, gc);
		add(lb_dat_key);
		
		gc.gridx = 1;
		gc.weightx = 0.5;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = textInsets;
		gc.ipadx = 3;
		gridbag.setConstraints(combo_dataKey, gc);
		add(combo_dataKey);

		// Sets ipadx back to 0 so the category label does not inherit the combo's padding.
		gc.gridx = 2;
		gc.weightx = 0;
		gc.insets = new Insets(3, 0, 0, 1);
		gc.ipadx = 0;
		gc.anchor = GridBagConstraints.EAST;
		gridbag.setConstraints(lb_dat_category, gc);
		add(lb_dat_category);
		
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 3;
		gc.weightx = 0.5;
		gc.insets = textInsets;
		gc.ipadx = 6;
		gridbag.setConstraints(combo_category, gc);
		add(combo_category);
		
		gc.anchor = GridBagConstraints.EAST;
		gc.gridwidth = 1;	
		gc.gridx = 0;
		gc.gridy = i++;
		gc.weightx = 0;
		gc.insets = labelInsets;
		gc.ipadx = 0;
		gridbag.setConstraints(lb_mapKey, gc);
		add(lb_mapKey);
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 1;
		gc.gridwidth = 3;
		gc.insets = textInsets;
		gridbag.setConstraints(txt_reg_file, gc);
		add(txt_reg_file);
		
		gc.gridwidth = GridBagConstraints.REMAINDER; // end row
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.gridx = 4;
		gc.insets = buttonInsets;
		gridbag.setConstraints(bt_reg_file, gc);
		add(bt_reg_file);
		
		// The map key combo takes column 1. The example label spans the rest of the row, and its
		// text changes with the selection.
		gc.gridx = 0;
		gc.gridy = i++;
		gc.anchor = GridBagConstraints.EAST;
		gc.gridwidth = 1;
		gc.insets = labelInsets;
		gridbag.setConstraints(lb_map_key, gc);
		add(lb_map_key);
				
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(3, 0, 0, 1);
		gc.ipadx = 10;
		gridbag.setConstraints(combo_mapKey, gc);
		add(combo_mapKey);
		
		
		gc.gridx = 2;
		gc.insets = new Insets(3, 0, 0, 0);
		gc.ipadx = 0;
		gc.gridwidth = GridBagConstraints.REMAINDER; // end row
		gridbag.setConstraints(lb_mapKey_example, gc);
		add(lb_mapKey_example);
		
		gc.gridx = 0;
		gc.gridy = i++;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = labelInsets;
		gridbag.setConstraints(lb_ref_file, gc);
		add(lb_ref_file);
		
		gc.gridx = 1;
		gc.gridwidth =3;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = textInsets;
		gridbag.setConstraints(txt_ref_file, gc);
		add(txt_ref_file);
		
		gc.gridx = 4;
		gc.gridwidth = GridBagConstraints.REMAINDER; // end row
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.insets = buttonInsets;
		gridbag.setConstraints(bt_ref_file, gc);
		add(bt_ref_file);
		
		gc.gridx = 0;
		gc.gridy = i++;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = labelInsets;
		gridbag.setConstraints(lb_project_file, gc);
		add(lb_project_file);
		
		gc.gridx = 1;
		gc.gridwidth =3;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = textInsets;
		gridbag.setConstraints(txt_project_file, gc);
		add(txt_project_file);
		
		gc.gridx = 4;
		gc.gridwidth = GridBagConstraints.REMAINDER; // end row
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = buttonInsets;
		gridbag.setConstraints(bt_project_file, gc);
		add(bt_project_file);
				
		// Ok and Cancel sit under columns 2 and 3, with a 20-pixel top gap.
		gc.gridx = 2;
		gc.gridy = i++;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = new Insets(20, 10, 5, 10);
		gc.ipadx = 8;
		gridbag.setConstraints(bt_ok, gc);
		add(bt_ok);
		
		gc.gridx = 3;
		gc.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(bt_cancel, gc);
		add(bt_cancel);
		
		
		// Stays disabled until the map file chosen is a .shp.
		combo_mapKey.setEnabled(false);
		
		setSize(550, 270);
		setLocation(200, 200);
		setVisible(true);
		
	}
	
	private String getPath(){
		return this.path;
	}
	
	class WindowEventHandler extends WindowAdapter {
		public void windowClosing(WindowEvent e){
			dispose();
		}
	} 
	
	class ProjectWizButtonHandler implements ActionListener{
		
		public void actionPerformed(ActionEvent ev) {
			// Runs before the command is checked, so both Ok and Cancel keep the last browsed
			// folder.
			mapFrm.setPath(getPath());
			String s = ev.getActionCommand();			
			// The action command is the button text, because none is set explicitly.
			if (s.equals("Ok")){
				// Without a loaded data file the data key combo is empty; the main frame is then
				// left as it is.
				if (combo_dataKey.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(newProjectWiz.this, "Please choose a data file.", null, JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The main frame's variables and views are cleared before the new project is saved
				// and read.
				mapFrm.clearVariables();
				mapFrm.destroyViews();
				
				// save as project file ... 	
				ProjectFileReader fileReader = new ProjectFileReader(mapFrm);
				String ctr = txt_project_file.getText();
				// For example, "study" becomes "study.project", while "a.project" is left
				// unchanged.
				if (!ctr.endsWith(".project")) ctr += ".project";
				
				String ref = txt_ref_file.getText().trim();
				String reg = txt_reg_file.getText().trim();
				String dat = txt_dat_file.getText().trim();
				
				// A data file has been loaded, so the data key combo holds a selection.
				String dataKey = combo_dataKey.getSelectedItem().toString();
				String category = combo_category.getSelectedItem().toString();
				
				// The paths are passed in the order reference map, map, data file.
				fileReader.setFileName(ref, reg, dat);
				fileReader.setDataKey(dataKey);
												
				if (combo_mapKey.isEnabled() && combo_mapKey.getSelectedItem() != null){
					fileReader.setMapKey(combo_mapKey.getSelectedItem().toString());
				}
				
				// A blank category becomes null. "N/A" is passed on as it is.
				if (category.trim().equals(""))
					fileReader.setCategoryVariable(null);
				else fileReader.setCategoryVariable(category);
				
				fileReader.saveFile(ctr);	
				// The form is closed first, then the main frame reads the saved file, records it
				// as the current project and opens a view.
				dispose();			
				
				
				mapFrm.readProjectFile(ctr);
				mapFrm.setCurrentProjectFile(ctr);
				mapFrm.startNewView();
				
			}
			
			if (s.equals("Cancel")){
				dispose();
			}	
		}
	}
	
	class ProjectWizSaveHandler implements ActionListener{
		public void actionPerformed(ActionEvent ev) {	
			String f = loadFilePathName("project");
			if (f != null && f.length() > 0) txt_project_file.setText(f);			
		}
	}
	
	class ProjectWizReferenceHandler implements ActionListener{
		public void actionPerformed(ActionEvent ev) {	
			String f = loadFilePathName("map");
			if (f != null && f.length() > 0) txt_ref_file.setText(f);
		}
	}
	

	class ProjectWizRegionHandler implements ActionListener{
		public void actionPerformed(ActionEvent ev) {	
			//need to remove all the items from the JComboBox if the area
			//file is changed
			combo_mapKey.removeAllItems();
			String f = loadFilePathName("map");
			if (f != null && f.length() > 0){
				txt_reg_file.setText(f);
				// Matches ".shp" anywhere in the path, all lowercase or all uppercase only.
				// "roads.shp" and "ROADS.SHP" match, but "roads.Shp" does not.
				if (f.indexOf(".shp") != -1 || f.indexOf(".SHP") != -1){
					combo_mapKey.setEnabled(true);
					lb_mapKey_example.setVisible(true);
					
					// The text after the last dot is replaced with "dbf". For example,
					// "/maps/roads.shp" becomes "/maps/roads.dbf".
					int suffixIndex = f.lastIndexOf('.');
					String baseName = f.substring(0, suffixIndex);
					String dbfFileName = new String(baseName+".dbf");
					
					ShapeFileReader reader = new ShapeFileReader(null);
					shapeFileFields = reader.getFieldNames(dbfFileName);
					Iterator iterator = shapeFileFields.keySet().iterator();
					
					while(iterator.hasNext()){
						String key = (String)iterator.next();
						combo_mapKey.addItem(key);
					}
					
					// Selecting the first field makes the example label show a value straight
					// away.
					if (shapeFileFields.keySet().size() > 0) 
						combo_mapKey.setSelectedIndex(0);
					
				} else {
					combo_mapKey.setEnabled(false);
					lb_mapKey_example.setVisible(false);
				}
			} else {
				combo_mapKey.setEnabled(false);
				lb_mapKey_example.setVisible(false);
			}
		}
	}
	
	class ProjectWizDataFileHandler implements ActionListener{
		public void actionPerformed(ActionEvent ev) {	
			String f = loadFilePathName("data");
			
			if (f != null && f.length() > 0){
				txt_dat_file.setText(f);				
			}
			
			// f is null when the chooser is cancelled. The combos are still cleared below before
			// the method returns, which leaves only "N/A".
			DataFileAdaptor dap = new DataFileAdaptor();
			Hashtable data_tb;
			LinkedList dataFields = new LinkedList();
			
			
			combo_dataKey.removeAllItems();
			combo_category.removeAllItems();
			combo_category.addItem("N/A");
			try {
				if (f == null) return;
				data_tb =  dap.readData(f);
				// The table's "name" entry is the list of field names, and it is copied in the
				// file's order.
				dataFields.addAll((LinkedList)data_tb.get("name"));				
				
				for (int i=0; i < dataFields.size(); i++){
					combo_dataKey.addItem(dataFields.get(i));
					combo_category.addItem(dataFields.get(i));
						
				}
				
				// The first field becomes the data key, while the category stays on "N/A" at index
				// 0.
				combo_dataKey.setSelectedIndex(0);
				combo_category.setSelectedIndex(0);
				combo_dataKey.revalidate();
				combo_category.revalidate();

				
			} catch (IOException e){
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Opens a chooser filtered by fileType. It returns the chosen absolute path and remembers its
	 * folder, or returns null if the dialog is not approved.
	 */
	private String loadFilePathName(String fileType){
		String path = getPath();
		
		// With no remembered folder, the chooser starts in the folder holding TCmaps.class. "%20"
		// is turned back into spaces because the resource URL encodes them.
		if (path == null) {	   		  	 
			String temp = (TCmaps.class.getResource("TCmaps.class")).getFile();
			File tempFile = new File(temp);
			path = (tempFile).getAbsolutePath();
			File parent = new File(path).getParentFile();
			path = parent.getAbsolutePath();
			path = path.replaceAll("%20", " ");
		}		
		
		JFileChooser chooser = new JFileChooser(path);
		String[] extensions = getExtension(fileType);
		chooser.setFileFilter(new ExtFileFilter(extensions));
		int value = chooser.showOpenDialog(this);
		
		if (value == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();			
			setPath(file.getParent());			
			return file.getAbsolutePath();
		} else {
			return null;
		}
	}
	
	private void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Maps a file type to its extension filter. An unknown type gives null.
	 */
	private String[] getExtension(String fileType){
		if (fileType.equals("data")) return new String[] {".csv"};
		else if (fileType.equals("project")) return new String[] {".project"};
		else if (fileType.equals("map")) return new String[] {".shp", ".txt"};		
		else return null;	
	}
	
	/**
	 * Starts the form on its own with a new TCmaps frame.
	 */
	public static void main (String args[]){
		TCmaps f = new TCmaps();
		new newProjectWiz(f);
	}
}
