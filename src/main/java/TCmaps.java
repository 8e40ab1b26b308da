/*
 * Main application window: it builds the menus, toolbar, slider and panels, and shows a drawn
 * start screen until a project is opened. Opening a project clears the per-project state, destroys
 * the old views, reads the project file and then shows the Rising and Falling map. readProjectFile
 * uses ProjectFileReader for the file names and settings, loads the region boundaries, the
 * optional reference boundaries and the CSV data, and then dataPreparation sorts every non-missing
 * value for the slider. The other views are built lazily from the Views and Two-way menus and
 * registered in views. They read the shared data back through this frame's getters. mapLoadedFlag
 * and dataLoadedFlag decide which menu actions run.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/** The main frame of the application, hosting the Rising and Falling map. */
public class TCmaps extends  JFrame
		                               implements ActionListener, TemplateInterface {
	/**
	 * Kept in scaleType, which readProjectFile sets from the project file and clearVariables
	 * resets to LINEAR_IN_DATA; views read it through getScaleType.
	 */
	public enum ScaleType {LINEAR_IN_DATA, LINEAR_IN_PERCENT}
 
	/**
	 * Absolute path picked in the Open dialog, or null when the dialog is cancelled; Open goes
	 * ahead only when it holds at least two characters.
	 */
	private String fileName;
	/**
	 * Left at the 16-point font by introduction(); readProjectFile reuses it to centre its error
	 * text, so it relies on the start screen having been painted before.
	 */
	private FontMetrics fm1;
	/**
	 * Created once in jbInit and kept across projects; loadConfigFile refills it with file names,
	 * scales, categories, preset variables and the Rising and Falling parameters.
	 */
	private ProjectFileReader projectFileReader;
	
	
	/** The flag used for determining whether map is loaded. value 1: succeed */
	private int mapLoadedFlag = 0;

	/** The flag used for determining whether data is loaded. value 1: loaded */
	private int dataLoadedFlag = 0;
	/** List of regions */
	private LinkedList<LaPath> regionList = new LinkedList<LaPath>();
	
	/** List of reference regions */
	private LinkedList<LaPath> USList = new LinkedList<LaPath>();
	
	/** The introduction image shown before a project is loaded. */
	private BufferedImage init_img;

	/**
	 * Number of value columns per region in use; the default setting in load_csv_data sets it to
	 * the number of categories, and it sizes allData_Sorted and gates the First and Second
	 * Difference Map (3 or more).
	 */
	private int yearCount;
	
	/**
	 * Screen width in pixels at start-up; it sets the frame width, the slider start (20%, e.g. 384
	 * on a 1920-pixel screen) and the centring of the load error text.
	 */
	private int SCREEN_WIDTH;
	
	/** Data variable names read from the data file. */
        private LinkedList csvDataName  = new LinkedList();
	
	/** 
	 * A hash map of all data. 
	 *   key (String): the category name;
	 *   value (HashMap): the hash map of data for a category. The
	 *     key is the value of the first column, and the value of the hash map is
	 *     all remaining columns of data.
	 */
	private HashMap<String,HashMap> csvData = new HashMap<String,HashMap>();
	
	/** 
	 * The table read from the data file, holding the variable names under "name"
	 * and the data rows under "data".
	 */
	public Hashtable data_tb = new Hashtable(2);
	
	/** The maximum value of all data. */
	private double  max;
	
	/** The minimum value of all data. */
	private double  min;

	/** The data used in the project. */
	private double allData_Sorted[];
	
	/** The length of the data of all region. */
	private int allDataLength;
	
	private int lowSlider  = 0;
	
	private int midSlider  = 0;
	
	private int highSlider = 0;
	
	/** The value for missing data. */
	public static final double Missingdata = -9999.9999; 
	
	/** The background color for map frame. */
	public Color  backColor =  DefaultSettings.PanelBackgroundColor;
	
	public Color graycolor =  DefaultSettings.graycolor;

	/**
	 * Loaded in jbInit and waited for there, so introduction() can read its width; clearVariables
	 * drops it once a project opens.
	 */
	private Image TCmapsIcon;

	/** Paired difference plot. */
	private PairedDifferencePlot pairedDifferencePlot = null;
	
	/** Region move map. */
	private RegionMoveMap regionMoveMap = null;
	
	/** Rising and Falling Map. */
	private RisingFallingMap1    risingFallingMap1 = null;
	
	/** Binary map. */
	private BinaryMap binaryMap = null;
	
	/** Time series plot. */
	private TimeSeriesPlot timeSeriesPlot = null;
	
	/** Two rows map. */
	private ChangeSeriesMap twoRowsMap = null;
	
	/** Two difference map. */
	private TwoDifferenceMap twoDifferenceMap = null;
	
	/** Two-way interposed change plot. */
	private InterposedChangePlot interposedChangePlot = null;
	
	/** Two-way subset cross plot. */
	private SubsetCrossPlot subsetCrossPlot = null;
	
	/** Cognostic view. */
	private CognosticView cognosticView = null;
	
	/**
	 * BorderLayout pane: the toolbar sits in NORTH and CENTER holds either the start-screen label
	 * or graphPanel, swapped by paint and startNewView.
	 */
	private  JPanel contentPane;
	/**
	 * Scroll pane view for the map; Lb_year below becomes its column header.
	 */
	public  JLabel Lb_map = new JLabel();
	private JLabel Lb_introImg = new JLabel();
	public  JLabel Lb_year = new JLabel();
	public  JLabel Lb_title = new JLabel();
	public  JLabel Lb_slider = new JLabel();
	/**
	 * Scrolls Lb_map with Lb_year as a non-opaque column header, on a white viewport.
	 */
	public  JScrollPane jscrl;
	/**
	 * Uses a null layout (set in jbInit), so anything added needs explicit bounds.
	 */
	public  JPanel  graphPanel = new JPanel();
	public  JPanel  sliderPanel= new JPanel();
	public  JPanel	titlePanel = new JPanel();
	/**
	 * False until the first paint builds the start screen; it makes that step run once.
	 */
	private  boolean initiated=false;
	/**
	 * Shared slider; its colours and percents come from defaults or project parameters, and its
	 * title and subtitle back getSliderTitle and getSliderSubTitle.
	 */
	public Slider slider = new Slider(Slider.SliderPosition.SLIDER, Slider.SliderType.HONRIZONTAL);
	/**
	 * Cleared after editing texts; read by views through getTitleVisualEffect.
	 */
	private  boolean titleVisualEffect = false;
	/** All views, both subviews and unsubviews are included.*/
	private LinkedList<TemplateInterface> views = new LinkedList<TemplateInterface>();
	
	/** Data variable names that are used in the project. */
	private List<String> usedVariables = new LinkedList<String>();
	
	/** Used data, a list of all data that are selected to use in the project. */
	private HashMap<String,LinkedList> 	dataListInUse = new HashMap<String,LinkedList>();

	/** The options menu for two way views. */
	private JMenu jMenuTwoWay;

	/**
	 * Sorted category names found in the data, or the single entry "No categories"; two or more
	 * entries make hasCategoryVariable true and let the Two-way menu items run.
	 */
	private String[] categories;
	
	/** Map scale */
	private double mapScale;
	
	/** Map title */
	private String mapTitle;

	/** Map subtitle */
	private String mapSubTitle;
	
	/** Current project file path and name. */
	private String currentProjectFile;

	/** 
	 * Subset specified by the risk category value, which is utilized for rendering the rising-falling background. 
	 */
	private HashMap<String,LinkedList> riskDataListInUse;
	
	/**
	 * mainCategory names the category whose rows fill dataListInUse by default and is appended to
	 * the map title; riskCategory defaults to the second sorted category name.
	 */
	private String mainCategory;
	private String riskCategory;
	/**
	 * Folder of the last chosen project; it is the start folder of the Open dialog and the parent
	 * of relative map and data file names.
	 */
	private String path;
	/**
	 * Decimal digits for values; -1, as set by clearVariables, lets dataPreparation choose from
	 * the data maximum.
	 */
	private int digits;
        
	private double dataScale;
	/**
	 * Map alignment, one of "0", "1/2" or "1", matching the alignment menu items; passed to
	 * RisingFallingMap1 on creation and on each change.
	 */
	private String toggle = "1/2";
	private ScaleType scaleType=ScaleType.LINEAR_IN_DATA;

	/** Align the map with year label by 1/2, 0 or 1. */
	private JCheckBoxMenuItem jMenuHalfAlighment;

	/**
	 * The three alignment items are plain checkboxes; the handler unchecks the other two by hand
	 * to keep one choice.
	 */
	private JCheckBoxMenuItem jMenuZeroAlighment;

	private JCheckBoxMenuItem jMenuWholeAlighment;
	
	/** The indexes of used data.*/
	private LinkedList<Integer> usedVariableIndex;

	/** Title of the whole application. */
	private String globalTitle;
	
	/** Subtitle of the whole application. */
	private String globalSubtitle;
	
	/** Slider title of the whole application*/
	private String globalSliderTitle;

	/** SliderSubtitle of the whole application. */
	private String globalSliderSubtitle;

	/**
	 * Number of data columns without the ID column, set in dataPreparation.
	 */
	private int longitudeWidth;

	/**
	 * Number of region rows in dataListInUse, set in dataPreparation.
	 */
	private int latitudeHeight;

	/**
	 * Row IDs in first-seen order without repeats, as they appear in the data (untrimmed);
	 * cacheData rebuilds it for each load.
	 */
	private LinkedList<String> sortedLatitude;

  /** Opens the main window with its start screen. */
  public static void main(String[] args) {
	new TCmaps().setVisible(true);
  }

  /**Default Constructor*/
  public TCmaps() {
    // Window title; the body then builds the UI and registers the resize listener.
    super("TCMap Frame");
	try {
		  // Closing the window ends the whole program.
		  setDefaultCloseOperation(EXIT_ON_CLOSE);
	      // Any exception from building the UI is printed and construction continues with what was
	      // built.
	      jbInit();
	    }
	    catch(Exception exception) {
	      exception.printStackTrace();
	    }
    
    
    //Add listener to deal with component-resized event.
    //which can adjust view comparing to the new size of panel
    addComponentListener(new ComponentAdapter(){
    	@Override
    	public void componentResized(ComponentEvent e){
        	// Forwards to the main map only when it exists; before a project opens a resize does
        	// nothing.
        	resetPositionMaps();
    	}
    });
  }

  /**
   * Builds menus, toolbar, scroll pane and slider defaults, sizes the frame to the screen less 25
   * pixels, and blocks until the icon image is loaded.
   */
  private void jbInit() throws Exception {
	Toolkit toolkit=Toolkit.getDefaultToolkit();
	Dimension screenSize=toolkit.getScreenSize();
	SCREEN_WIDTH = (int) screenSize.getWidth();
	int SCREEN_HEIGHT = (int) screenSize.getHeight();
	
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileNew=new JMenuItem();
    JMenuItem jMenuFileOpen = new JMenuItem();
    JMenuItem jMenuFileSave = new JMenuItem();
    JMenuItem jMenuFileSaveAs = new JMenuItem();
    JMenuItem jMenuFilePrint = new JMenuItem();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuEdit = new JMenu();
    JMenuItem jMenuEditTitles = new JMenuItem();
    JMenuItem jMenuEditColors = new JMenuItem();
    JMenuItem jMenuEditOptions = new JMenuItem();
    JMenu jMenuEditToggle = new JMenu();
    jMenuZeroAlighment = new JCheckBoxMenuItem();
    jMenuHalfAlighment = new JCheckBoxMenuItem();
    // Starts checked to match the initial toggle value "1/2".
    jMenuHalfAlighment.setSelected(true);
    jMenuWholeAlighment = new JCheckBoxMenuItem();
    JMenu jMenuZoom = new JMenu();
    JMenuItem jMenuZoomIn = new JMenuItem();
    JMenuItem jMenuZoomOut = new JMenuItem();
    JMenu jMenuView = new JMenu();
    JMenuItem jMenuViewTimeSeriousPlot = new JMenuItem();
    JMenuItem jMenuViewDTS = new JMenuItem();
    JMenuItem jMenuViewRegionMove = new JMenuItem();
    JMenuItem jMenuViewBinaryMap = new JMenuItem();
    JMenuItem jMenuViewTwoRows = new JMenuItem();
    JMenuItem jMenuViewTwoDifference = new JMenuItem();
    JMenuItem jMenuViewCognostic = new JMenuItem();
    jMenuTwoWay = new JMenu();
    JMenuItem jMenuAdjacentCategoryChange = new JMenuItem();
    JMenuItem jMenuSubsetCross = new JMenuItem();
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    // Each item's text is also its action command, which MenuItemHandler compares against;
    // renaming an item needs the same change in the handler.
    jMenuFile.setText("File");
    jMenuFileNew.setText("New");
    jMenuFileOpen.setText("Open");
    jMenuFileSave.setText("Save");
    jMenuFileSaveAs.setText("Save As");
    jMenuFilePrint.setText("Print");
    jMenuFileExit.setText("Exit");
    // Exit uses its own adapter rather than MenuItemHandler.
    jMenuFileExit.addActionListener(new TCmaps_jMenuFileExit_ActionAdapter(this));
    jMenuEdit.setText("Edit");
    jMenuEditTitles.setText("Texts");
    jMenuEditColors.setText("Missing Value Color");
    jMenuEditColors.setToolTipText("Change the color of missing values.");
    jMenuEditOptions.setText("Options");
    jMenuEditToggle.setText("Map alignment");
    jMenuZeroAlighment.setText("0");
    jMenuHalfAlighment.setText("1/2 map");
    jMenuWholeAlighment.setText("1 map");
    jMenuZoom.setText("Zoom");
    jMenuZoomIn.setText("In");
    jMenuZoomOut.setText("Out");
    jMenuView.setText("Views");
    jMenuViewDTS.setText("Paired Difference Plot");
    jMenuViewRegionMove.setText("Stratified Map");
    jMenuViewBinaryMap.setText("Binary Map");
    jMenuViewTwoRows.setText("Change Series Map");
    jMenuViewTimeSeriousPlot.setText("Time Series Plot");
    jMenuViewTwoDifference.setText("First and Second Difference Map");
    jMenuViewCognostic.setText("Cognostic");
    jMenuTwoWay.setText("Two-way");
    jMenuAdjacentCategoryChange.setText("Interposed Change Plot");
    jMenuSubsetCross.setText("Subset Cross Plot");
    // Every item gets its own MenuItemHandler; the handlers keep no state, as all they read is the
    // frame's fields.
    jMenuFileNew.addActionListener( new MenuItemHandler());
    jMenuFileOpen.addActionListener( new MenuItemHandler());
    jMenuFileSave.addActionListener(new MenuItemHandler());
    jMenuFileSaveAs.addActionListener(new MenuItemHandler());
    // Print, from the menu or the toolbar, goes to a PrintTemplate bound to this frame.
    jMenuFilePrint.addActionListener(new PrintTemplate(this));
    jMenuEditTitles.addActionListener(new MenuItemHandler());
    jMenuEditColors.addActionListener(new MenuItemHandler());
    jMenuEditOptions.addActionListener(new MenuItemHandler());
    jMenuZeroAlighment.addActionListener(new MenuItemHandler());
    jMenuHalfAlighment.addActionListener(new MenuItemHandler());
    jMenuWholeAlighment.addActionListener(new MenuItemHandler());
    jMenuZoomIn.addActionListener(new MenuItemHandler());
    jMenuZoomOut.addActionListener(new MenuItemHandler());
    jMenuViewDTS.addActionListener( new MenuItemHandler());
    jMenuViewRegionMove.addActionListener(new MenuItemHandler());
    jMenuViewBinaryMap.addActionListener(new MenuItemHandler());
    jMenuViewTwoRows.addActionListener(new MenuItemHandler());
    jMenuViewTimeSeriousPlot.addActionListener(new MenuItemHandler());
    jMenuViewTwoDifference.addActionListener(new MenuItemHandler());
    jMenuAdjacentCategoryChange.addActionListener(new MenuItemHandler());
    jMenuSubsetCross.addActionListener(new MenuItemHandler());
    jMenuViewCognostic.addActionListener(new MenuItemHandler());
    contentPane.setBackground(SystemColor.control);
    jMenuBar.add(jMenuFile);
    jMenuFile.add(jMenuFileNew);
    jMenuFile.add(jMenuFileOpen);
    jMenuFile.add(jMenuFileSave);
    jMenuFile.add(jMenuFileSaveAs);
    jMenuFile.add(jMenuFilePrint);
    jMenuFile.add(jMenuFileExit);
    jMenuBar.add(jMenuEdit);
    jMenuEdit.add(jMenuEditTitles);
    jMenuEdit.add(jMenuEditOptions);
    jMenuEdit.add(jMenuEditColors);
    jMenuEdit.add(jMenuEditToggle);
    jMenuEditToggle.add(jMenuZeroAlighment);
    jMenuEditToggle.add(jMenuHalfAlighment);
    jMenuEditToggle.add(jMenuWholeAlighment);
    jMenuEdit.add(jMenuZoom);
    jMenuZoom.add(jMenuZoomIn);
    jMenuZoom.add(jMenuZoomOut);
    jMenuBar.add(jMenuView);
    jMenuView.add(jMenuViewTimeSeriousPlot);
    jMenuView.add(jMenuViewDTS);
    jMenuView.add(jMenuViewRegionMove);
    jMenuView.add(jMenuViewBinaryMap);
    jMenuView.add(jMenuViewTwoRows);
    jMenuView.add(jMenuViewTwoDifference);
    jMenuView.add(jMenuViewCognostic);
    jMenuBar.add(jMenuTwoWay);
    jMenuTwoWay.add(jMenuAdjacentCategoryChange);
    jMenuTwoWay.add(jMenuSubsetCross);

    JButton Btn_print = new JButton();
    Btn_print.setText("Print");
    Btn_print.addActionListener(new PrintTemplate(this));


    JToolBar jToolBar = new JToolBar();
    jToolBar.add(Btn_print);

    contentPane.add(jToolBar,BorderLayout.NORTH);
    setJMenuBar(jMenuBar);

    jscrl = new JScrollPane(Lb_map);
    jscrl.setColumnHeaderView(Lb_year);
    jscrl.getColumnHeader().setOpaque(false);
    jscrl.setBorder(null);
    jscrl.setBackground(Color.white);
    jscrl.getViewport().setBackground(Color.white);
    
    graphPanel.setBackground(Color.white);
    contentPane.setBackground(Color.white);
    sliderPanel.setBackground(Color.white);
    titlePanel.setBackground(Color.white);
    Lb_map.setBackground(Color.white);

    // Created before any project opens, since getParameters, Save and readProjectFile all read
    // through it.
    projectFileReader = new ProjectFileReader(this);
    
    //set default the four titles

    setDefaultTitles();
    //set Slider colors
    slider.setLowColor(DefaultSettings.RisingFalling_sliderLowColor);
    slider.setMidColor(DefaultSettings.RisingFalling_sliderMidColor);
    slider.setHighColor(DefaultSettings.RisingFalling_sliderHighColor);
    
    /** Set start point of Slider*/
    slider.setXStart((int)Math.round(0.2*SCREEN_WIDTH));
    slider.setYStart(45);
    /**  final layout */
    graphPanel.setLayout(null);
    
    contentPane.add(graphPanel,java.awt.BorderLayout.CENTER);
    sliderPanel.add(Lb_slider);
    titlePanel.add(Lb_title);
    // pack lays out the components; the setSize call below then overrides the packed size.
    pack();
    
    setSize(SCREEN_WIDTH,SCREEN_HEIGHT -25);
    setBackground(Color.white);

    try {
    	// The icon is looked up next to the class file; getImage only starts the load, so the
    	// tracker waits for it.
    	URL imgURL = TCmaps.class.getResource("Images/TCmapsIcon.png");
    	TCmapsIcon = toolkit.getImage(imgURL);
		MediaTracker tracker = new MediaTracker(getContentPane());
	    tracker.addImage(TCmapsIcon, 0);
		// Waits with no time limit until the icon is loaded or fails; an interrupt is printed and
		// the icon may be incomplete.
		tracker.waitForID(0, 0L);
    }catch(InterruptedException e) {
    	e.printStackTrace();
    }
    
    addWindowListener(new WindowEventHandler());
  }

  /**
   * Used at start-up and by clearVariables so each new project begins with the same four titles.
   */
  private void setDefaultTitles() {
	  setMapTitle("Rising and Falling Map");
	  setMapSubTitle("Graph SubTitle");
	  setSliderTitle("Percent of Region Years");
	  setSliderSubTitle("Rate");
  }
  
  /** File | Exit action performed */
  void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
    System.exit(0);
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
	String s = ev.getActionCommand();
	if (s.equals("Restore") && dataLoadedFlag == 1) {
		usedVariables.clear();
		usedVariables.addAll((LinkedList)data_tb.get("name"));
		if (projectFileReader.getCategoryVariable() != null) {
			usedVariables.remove(projectFileReader.getCategoryVariable());
		}
		ParametersSetting mychoice = new ParametersSetting(this);
		mychoice.doSelectedAll();
	}
  }

  public int getHighSlider() {
	return highSlider;
  }

  public int getMidSlider() {
	return midSlider;
  }

  public int getLowSlider() {
	return lowSlider;
  }

  /**
   * Only the first allDataLength entries are filled and sorted ascending; the rest stay 0.0, since
   * missing values are skipped.
   */
  public double[] getAllData_Sorted() {
	return allData_Sorted;
  }

  public int getAllDataLength() {
	return allDataLength;
  }

  public int getYearCount() {
	return yearCount;
  }

  public void setYearCount(int count) {
	yearCount = count;
  }

  public LinkedList<LaPath> getRegionList() {
	return regionList;
  }

  public void setDataListInUse(HashMap<String, LinkedList> data) {
	dataListInUse = data;
  }

  /**
   * Maps each region ID to its row of values for the variables in use.
   */
  public HashMap<String, LinkedList> getDataListInUSe() {
	return dataListInUse;
  }

  public Slider getSlider() {
	return slider;
  }

  public LinkedList<LaPath> getUSList() {
	return USList;
  }

  public int getMapLoadedFlag() {
	return mapLoadedFlag;
  }

  class MenuItemHandler implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent ev) {
      String s = ev.getActionCommand();
		    
	      if (s.equals("Open")) {
	    	  
	    	  // Sets fileName to the chosen file, or to null on cancel.
	    	  createFileDialog();
	    	  if(fileName!=null&&fileName.length()>=2){
	    		  // The order matters: old data and views are cleared before the new file is read,
	    		  // and startNewView returns early if the data failed to load.
	    		  clearVariables(); //need to clear before read new project
	    		  destroyViews();
	    		  setCurrentProjectFile(fileName);
	    		  readProjectFile(fileName);
	    		  startNewView(); //render Rising-Falling Map
	    	  }
	      } 
	      else if (s.equals("New")){

	    	  // The new-project wizard takes this frame and runs on its own.
	    	  createNewFileDialog();
	    	  
	      }
	      else if (s.equals("Save")) {
	    	  // Save needs loaded data and a known project file; otherwise nothing happens.
	    	  if(dataLoadedFlag == 1){
	    		  if(getCurrentProjectFileName()!=null){
	    			  getProjectFileReader().saveFile(getCurrentProjectFileName());
	    		  }
	    	  }
	      } else if (s.equals("Save As")) {
	    	  if(dataLoadedFlag == 1){//only save when data is loaded
		    	  // getDirectory returns null when the dialog is cancelled, which leaves
		    	  // newFileName null and skips the save.
		    	  FileDialog fd = new FileDialog(getTemplate(), "Save As", FileDialog.SAVE);
		          fd.setVisible(true);
		          String newFileName = null;
		          if (fd.getDirectory()!=null) {
		        	  newFileName = fd.getDirectory() + fd.getFile();
		          }
		          
		          if (newFileName != null) {
		        	  // Appends the extension when missing, e.g. "run1" becomes "run1.project".
		        	  if(!newFileName.endsWith(".project")){//add file extension
		        		 newFileName = newFileName + ".project"; 
		        	  }
		        	  getProjectFileReader().saveFile(newFileName);
		          }
		         
	    	  }
	      } else if (s.equals("Texts")) {
	    	//modify texts of map and maps below
	    	  new EditTextDialog(getTemplate(), 
	    			  			getMapTitle(), 
	    			  			getMapSubTitle(), 
	    			  			getSliderTitle(), 
	    			  			getSliderSubTitle());

	    	//set titleVisualEffect as false will immediately paint new titles after editing titles panel.
	    	setTitleVisualEffect(false); 
	    	if (risingFallingMap1 != null){
		    	  risingFallingMap1.repaintTitles();   	
	    	}
	    	
	      } else if (s.equals("Missing Value Color")){
	    	  
	    	  if (risingFallingMap1 != null){
	    		  // Only available once the main map exists; the main map owns the missing-value
	    		  // colour.
	    		  risingFallingMap1.changeMissingValueColor(getTemplate());   	
	    	  }
	    	    	  
	      } else if (s.equals("Options")) {
	    	  createEditDialog();
	      } else if (s.equals("0")) {
	        // Alignment changes need a loaded map; the other two checkboxes are unchecked and the
	        // main map repaints with the new toggle.
	        if (mapLoadedFlag != 0){
	          	toggle = "0";
	          	jMenuHalfAlighment.setSelected(false);
	          	jMenuWholeAlighment.setSelected(false);
	          	if (risingFallingMap1 != null){
	          		risingFallingMap1.repaintMaps(toggle);
	          	}
	        }
	      } else if (s.equals("1/2 map")) {
	        if(mapLoadedFlag!=0){ 
	          	toggle="1/2";
	          	jMenuZeroAlighment.setSelected(false);  
	          	jMenuWholeAlighment.setSelected(false); 
	    	  	if (risingFallingMap1 != null){
	          		risingFallingMap1.repaintMaps(toggle);
	          	}
	        }
	      } else if (s.equals("1 map")){
	        if(mapLoadedFlag!=0){
	          	toggle="1";
	          	jMenuHalfAlighment.setSelected(false); 
	          	jMenuZeroAlighment.setSelected(false); 
	    	  	if (risingFallingMap1 != null){
	          		risingFallingMap1.repaintMaps(toggle);
	          	}
	        }
	      } else if (s.equals("In")) {
	    	  // Zoom actions are built on each use around this frame and run at once with the same
	    	  // event.
	    	  new ZoomInAction(getTemplate()).actionPerformed(ev);	    	
	      } else if (s.equals("Out")) {
	    	  new ZoomOutAction(getTemplate()).actionPerformed(ev);
	      } else if (s.equals("Time Series Plot")) {
	    	  // Each view request needs loaded data; without it the item does nothing.
	    	  if (dataLoadedFlag == 1){
	    		  createTimeSeriesPlot();
	    	  }
	      }else if (s.equals("Paired Difference Plot")) {
	    	  if (dataLoadedFlag == 1){
	    		  createDifferenceTimeSeries();
	    	  }
	      } else if (s.equals("Stratified Map")) {
	    	  if (dataLoadedFlag == 1){
	    		  createRegionMoveMap();
	    	  }
	      } else if (s.equals("Binary Map")) {
	    	  if (dataLoadedFlag == 1){
	    		  createBinaryMap();
	    	  }
	      } else if (s.equals("Change Series Map")) {
	    	  if (dataLoadedFlag == 1){
	    		  createTwoRowsMap();
	    	  }
	      } else if (s.equals("First and Second Difference Map")) {
	    	  if (dataLoadedFlag == 1){
	    		  createTwoDifferenceMap();
	    	  }
	      }else if (s.equals("Cognostic")) {
	      	  if (dataLoadedFlag == 1){
	      		  createCognosticView();
	      	  }
	      } else if (s.equals("Interposed Change Plot")) {
	    	  // Two-way plots also need at least two categories, e.g. the single "No categories"
	    	  // entry blocks them.
	    	  if (dataLoadedFlag == 1 && (getCategories().length > 1)) {
	    		  createAdjacentCategoryChangePlot();
	    	  }
	      } else if (s.equals("Subset Cross Plot")) {
	    	  if (dataLoadedFlag == 1 && (getCategories().length > 1)) 
	    		  createSubsetCrossPlot();
	      }		  
    }
  }

  /**
   * Stored for Save, which writes back to this path.
   */
  public void setCurrentProjectFile(String fileName) {
	currentProjectFile = fileName;
	
  }

  /**
   * Lets the inner handler pass the outer frame to dialogs and views.
   */
  public TCmaps getTemplate(){
	  return this;
  }
  
  /**
   * Create-or-show: the first request builds the view and registers it in views, and later ones
   * only make it visible again; destroyViews nulls the field so the next project builds a fresh
   * one.
   */
  private void createDifferenceTimeSeries() {
	  if (pairedDifferencePlot == null) {
		  pairedDifferencePlot = new PairedDifferencePlot(this);
		  views.add(pairedDifferencePlot);
	  } else {
		  pairedDifferencePlot.setVisible(true);
	  }
  }
  
  private void createRegionMoveMap() {
	  if (regionMoveMap == null) {
		  regionMoveMap = new RegionMoveMap(this);
		  views.add(regionMoveMap);
	  } else { //make visible if the view already exists.
		  regionMoveMap.setVisible(true);
	  }	  
  }
  
  /**
   * Built once per project, with the current alignment; there is no show branch because it lives
   * in the main frame.
   */
  private void createRisingFallingMap1() {
	  if (risingFallingMap1 == null) {
		  risingFallingMap1 = new RisingFallingMap1(this, toggle);
		  views.add(risingFallingMap1);
	  }
  }
  
  private void createBinaryMap() {
	  if (binaryMap == null) {
		  binaryMap = new BinaryMap(this);
		  views.add(binaryMap);
	  } else { //make visible if the view already exists.
		  binaryMap.setVisible(true);
	  }	  
  }
  
  private void createTwoRowsMap() {
	  if (twoRowsMap == null) {
		  twoRowsMap = new ChangeSeriesMap(this);
		  views.add(twoRowsMap);
	  } else { //make visible if the view already exists.
		  twoRowsMap.setVisible(true);
	  }	  
  }
  
  private void createTwoDifferenceMap(){
	  // Three or more value columns are needed; with fewer and no existing map, an error dialog is
	  // shown instead.
	  if (twoDifferenceMap== null && getYearCount() >= 3) {
		  twoDifferenceMap= new TwoDifferenceMap(this);
		  views.add(twoDifferenceMap);
	  } else if(twoDifferenceMap != null) { //make visible if the view already exists.
		  twoDifferenceMap.setVisible(true);	
	  } else {
		  JOptionPane.showMessageDialog(this, 
				  "At least 3 variables are required to create First and Second Difference Map.", 
				  	null,JOptionPane.ERROR_MESSAGE);		  
	  }
  }

  private void createAdjacentCategoryChangePlot() {
	  if (interposedChangePlot == null) {
		  interposedChangePlot = new InterposedChangePlot(this);
		  views.add(interposedChangePlot);
	  } else { //make visible if the view already exists.
		  interposedChangePlot.setVisible(true);	
	  }
  }
  
  private void createTimeSeriesPlot() {
	  if (timeSeriesPlot == null) {				  
		  timeSeriesPlot = new TimeSeriesPlot(this);
		  views.add(timeSeriesPlot);
	  } else {
		  timeSeriesPlot.setVisible(true);
	  }
  }

  private void createSubsetCrossPlot() {
	  if (subsetCrossPlot == null) {
		  subsetCrossPlot = new SubsetCrossPlot(this);
		  views.add(subsetCrossPlot);
	  } else {
		  subsetCrossPlot.setVisible(true);	
	  }
  }

  private void createCognosticView() {
	  if (cognosticView == null) {
		  cognosticView = new CognosticView(this);
		  views.add(cognosticView);
	  } else { 
		  cognosticView.setVisible(true);	
	  }
  }
  
  /**
   * Without a remembered folder, the dialog starts in the folder holding TCmaps.class; "%20" is
   * turned back into a space because the resource URL path is encoded.
   */
  private void createFileDialog(){
	   
	   String path = getPath();
	   if(path == null){
		   String temp =  TCmaps.class.getResource("TCmaps.class").getFile();
		   File tempFile = new File(temp);
		   path = tempFile.getAbsolutePath();
		   File parent = new File(path).getParentFile();
		   path = parent.getAbsolutePath();
		   
		   path = path.replaceAll("%20", " "); //resolve space
		   
	   }
	   JFileChooser chooser = new JFileChooser(path);
	   String[] extensions = { ".project" };
	   chooser.setFileFilter(new ExtFileFilter(extensions));
	   
	   // Blocks until the user picks a file or cancels.
	   int value = chooser.showOpenDialog(this); //select dialog
	   
	   if(value == JFileChooser.APPROVE_OPTION){
		   File file = chooser.getSelectedFile();
		   // Remembers the chosen folder, which later resolves relative file names in the project.
		   setPath(file.getParent());
		   fileName = file.getAbsolutePath();
	   } else {
		   fileName = null; // cancelled: Open keeps the current project
	   }
  }
  
  
  /**
   * Reads project file and loads the data according to configuration file information.
   * @param projectFile The project file's path and name.
   */
  public int readProjectFile(String projectFile) {
	int ok = 0;
	// Both flags start at 0, so views stay blocked if any step below fails.
	mapLoadedFlag = 0;
	dataLoadedFlag = 0;
	 
	try {
		projectFileReader.loadConfigFile(projectFile);
	} catch (IOException e) {
		JOptionPane.showMessageDialog(this, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		return 1;
	}
    
	String regionFilename = projectFileReader.getRegionFilename();
    String referenceFilename = projectFileReader.getReferenceFilename();
 	String dataFilename = projectFileReader.getDataFilename();
	String mapKey = projectFileReader.getMapKey();
	 
 	// The frame's parameters are the Rising and Falling parameters held by the project reader;
 	// when they exist they set the slider colours and percents and any titles present.
 	Map<String, Object> parameters = getParameters(null);
    if(parameters != null) {
		slider.setColors(parameters);
		slider.setPercents(parameters);
		if (parameters.get("title") != null) {
			setMapTitle((String)parameters.get("title"));
		}
		if (parameters.get("subtitle") != null) {
		    setMapSubTitle((String)parameters.get("subtitle"));
		}
		if (parameters.get("sliderTitle") != null) {
	         setSliderTitle((String)parameters.get("sliderTitle"));
		}
		if (parameters.get("sliderSubtitle") != null) {
			setSliderSubTitle((String)parameters.get("sliderSubtitle"));
    	}
    } 
    
    setMapScale(projectFileReader.getMapScale());
    setDataScale(projectFileReader.getDataScale());
    setDataDigits(projectFileReader.getDataDigits());
    setScaleType(projectFileReader.getScaleType());
    
    // The Two-way menu is enabled only when the project names a category variable.
    if(projectFileReader.getCategoryVariable() == null) {
    	jMenuTwoWay.setEnabled(false);
    } else if(!jMenuTwoWay.isEnabled()){
    	jMenuTwoWay.setEnabled(true);
    }
    
		try{
			//project file path + regionFileName or not
 			File ftmp = new File(regionFilename);
 			// Relative file names are taken as children of the project's folder, getPath().
 			if(!ftmp.isAbsolute()){
 				// Relative names are resolved under the project folder, e.g. folder "/data/p" and
 				// "regions.txt" give "/data/p/regions.txt".
 				regionFilename = new File(getPath(), regionFilename).getPath();
 			}
			// load_regions returns 10 when the region file cannot be read.
			ok = load_regions(regionFilename, mapKey);
			
		} catch (NullPointerException e){
			e.printStackTrace();
			return 1;
		}
  
		
		if (ok == 10){//Map file is no found
			regionList = null;
		}
		
		// The reference boundary file is optional; without it USList is null.
		if(!(referenceFilename == null)){
			try{
				//project file path + referenceFileName or not
	 			File ftmp = new File(referenceFilename);
	 			if(!ftmp.isAbsolute()){
	 				referenceFilename = new File(getPath(), referenceFilename).getPath();
	 			}
			// ok is reused: each load overwrites it, so only the data result below decides
			// dataLoadedFlag, and a missing map file alone does not block the data.
			ok = load_US_boundary(referenceFilename);
			} catch (NullPointerException e){
				e.printStackTrace();
				return 1;
			}
		} else {
			USList = null;
		}
		
		if (ok == 8){//Reference Map file is no found
			USList = null;
		}
		
			try{
				//project file path + dataFileName or not
				File ftmp = new File(dataFilename);
				if(!ftmp.isAbsolute()){
					dataFilename = new File(getPath(), dataFilename).getPath();
				}
				// load_csv_data returns 0 on success and 1 on any failure.
				ok = load_csv_data(dataFilename);	
			} catch (NullPointerException e){
				e.printStackTrace();
				return 1;
			}
		
		if ( ok == 0 ){
			dataLoadedFlag = 1;
		}else {
			// On failure the error code is drawn straight onto the frame near y 680, centred with
			// the metrics from the start screen.
			Graphics g = getGraphics();
			try{
				g.drawString("Bad Data ...  Error="+ok, 
							SCREEN_WIDTH/2 -fm1.stringWidth("Bad Data ...  Error=" + "   ")/2, 680);
			}finally{
				g.dispose();
			}
			
		}
		
		repaint();

	return mapLoadedFlag;	
  }
  
  /**Return zoom scale.*/
  public double getMapScale(){
	return mapScale;  
  }
  
  /**Set zoom scale*/
  public void setMapScale(double zoom_scale){
	mapScale=zoom_scale;  
  }
  
  /**
   * Resets both flags, then returns 0 and sets mapLoadedFlag to 1 when the boundary file reads, or
   * returns 10 with the flag at 0 on an IOException.
   */
  private int load_regions(String regionFile, String mapKey){
	int error = 0;
	mapLoadedFlag=0;
	dataLoadedFlag=0;
	  
	try {
		RegionFileReader reader = new RegionFileReader();
		regionList = reader.readRegionBoundary(regionFile, mapKey);
		mapLoadedFlag = 1 ;
		return error;
	} catch (IOException e) {
		error=10;
        mapLoadedFlag=0;
        return error;
	}
}
  
  /**
   * Reads the reference boundaries with no map key; returns 0, or 8 on an IOException.
   */
  private int load_US_boundary(String referenceFile){
	int error = 0;
	  
	try {
		RegionFileReader reader = new RegionFileReader();
		USList = reader.readRegionBoundary(referenceFile, null);
		return error;
	} catch (IOException e) {
		error = 8;
        return error;
	}
  }
  
  
  /**modify the scale of all regions*/
  private void modifyScale(){
	  
      //Get all longitudes
	  Set keys = getDataListInUSe().keySet();
	  String[] longti =(String[]) keys.toArray(new String[keys.size()]);
	  //Get all latitudes
	  LinkedList lati = getDataName();
	  Collections.sort(lati);
	  
	  Arrays.sort(longti);
	  
	  double xmin=Double.parseDouble(longti[0]);
	  double xmax=Double.parseDouble(longti[longti.length-1]);
	  double ymin=Double.parseDouble((String)lati.get(1));
	  double ymax=Double.parseDouble((String)lati.get(lati.size() - 2));
	  
	  for (LaPath lapath : regionList){
		  lapath.modifyScale(
				                 1,153,//old x min and max
				                 1,97,//old y min and max
				                 xmin,xmax,
				                 ymin,ymax);
	  }
	  
  }
  
  private double findMin(LinkedList<LaPath> laPathLinkedList, String s){
	  double min = 1e+8;//initial data
	  for(int i = 0; i < laPathLinkedList.size(); ++i){
		  LaPath lapath = laPathLinkedList.get(i);
		  if(s.equals("x")){
			  min = Math.min(min, lapath.getMin("x"));
		  }
		  else{
			   min = Math.min(min, lapath.getMin("y"));
		   }
	   }
	   return min;
  }
  
  private double findMax(LinkedList<LaPath> laPathLinkedList, String s){
	  double max = -1e+8;//initial data
	  for(int i = 0; i < laPathLinkedList.size(); ++i){
		  LaPath lapath = laPathLinkedList.get(i);
		  if(s.equals("x")){
			  max = Math.max(max, lapath.getMax("x"));
		  } else {
			  max = Math.max(max, lapath.getMax("y"));
		  }
	  }
	  return max;
 }
  /**load the data file*/
  private int load_csv_data(String dataFile) {
    // Returns 0 on success and 1 on a read error, a bad number, or a rejected preset variable
    // selection.
    int error = 0;
    DataFileAdaptor adaptor = new DataFileAdaptor(); 

    try{
    	// The adaptor's table holds the column names under "name" and the rows under "data".
    	data_tb = adaptor.readData(dataFile);
    	csvDataName.clear();
    	csvData.clear();
    	// csvDataName keeps every column name, the ID column first, while the category variable is
    	// still present.
    	csvDataName.addAll((LinkedList)data_tb.get("name"));
    	usedVariables.clear();
    	usedVariables.addAll((LinkedList)data_tb.get("name"));
    	// Removes by index: the first name, the ID column, is not a used variable.
    	usedVariables.remove(0); 
    	// Must run before the category variable is removed from csvDataName below, because
    	// cacheData finds the category column by its position in that list.
    	cacheData((LinkedList)data_tb.get("data"));
    	
    	//Remove category variable from used variable list
    	if(projectFileReader.getCategoryVariable() != null) {
    		usedVariables.remove(projectFileReader.getCategoryVariable());
    		csvDataName.remove(projectFileReader.getCategoryVariable());
    		
    		//Get the category names and set to the categories array
    		Set<String> keySet = csvData.keySet();
			String[] keys = keySet.toArray(new String[keySet.size()]);
			// Sorted, so defaults are stable, e.g. keys {"B","A"} give ["A","B"], main "A" and
			// risk "B".
			Arrays.sort(keys);
			setCategories(keys);
    	} else {
    		setCategories(new String[] {"No categories"});
    	}
    	
    	if (hasCategoryVariable()) {
    		String[] presetCategories = projectFileReader.getCategories();
    		List<String> allCategories = Arrays.asList(getCategories());
    		// The preset pair is used only when both names exist among the data's categories.
    		if (null != presetCategories 
    				&& allCategories.contains(presetCategories[0])
    				&& allCategories.contains(presetCategories[1])) {
    			setMainCategory(projectFileReader.getCategories()[0]);
            	setRiskCategory(projectFileReader.getCategories()[1]);
    		} else { //make default category setting
            	// Defaults: the first sorted category is the main one and the second the risk one.
            	setMainCategory(getCategories()[0]);//set default main category
            	setRiskCategory(getCategories()[1]);//set default risk category
    		}
    	}
    	
    	LinkedList<String> presetVariables = projectFileReader.getPresetUsedVariables();
		// With fewer than two preset variables, all columns of the main category (else the first)
		// are used and yearCount becomes the number of categories.
		if(null == presetVariables || presetVariables.size() < 2) {//make default variable setting
			String[] categories = getCategories();
			// Without a category variable the main category is null and categories[0] is "No
			// categories", the key cacheData used.
			setDataListInUse(getDataListForCategories(getMainCategory() != null ? getMainCategory() : categories[0]));
			// With no category variable this gives 1.
			yearCount = categories.length;
		} else {//make user defined setting
			// Preset variables go through ParametersSetting; a failed selection aborts the load
			// with 1.
			ParametersSetting mychoice = new ParametersSetting(this);
	    	if(!mychoice.doSelected(presetVariables)){
	    		return 1;
	    	}
		}

		if (hasCategoryVariable()) {
			// E.g. the default title becomes "Rising and Falling Map: A".
			setMapTitle(getMapTitle() + ": " + getMainCategory());
		}
		
		dataPreparation();
		
    } catch (IOException e){
    	e.printStackTrace();
      	return 1;
    } catch (NumberFormatException e) {
	  // A NumberFormatException, e.g. from parsing values in dataPreparation, is shown as a
	  // dialog.
	  JOptionPane.showMessageDialog(null, 
		                            "Wrong data format in data file: missing or unexpected categorical variables." , 
			                        null, JOptionPane.ERROR_MESSAGE);
	  return 1;
    }          
    return error;
  }
  
  private void setCategories(String[] strings) {
	categories = strings;
  }

  /**
   * Splits the raw data rows by category and stores a map of ID to data row for each category.
   * @param data the raw data model
   */
  @SuppressWarnings("unchecked")
  private void cacheData(LinkedList data) {
	// Rebuilt for each load, so IDs from an earlier project do not remain.
	sortedLatitude = new LinkedList<String>();
	
	if(projectFileReader.getCategoryVariable() != null) {
		// Retrieve categories
		int index = -1;
		// Finds the column index of the category variable among the column names.
		for(int i = 0; i < csvDataName.size(); i++) {
			if(csvDataName.get(i).equals(projectFileReader.getCategoryVariable())) { 
				index = i;
				break;
			}
		}
	
		if(index == -1) { // If the variable specified in configuration file doesn't exist in data file
			csvData.put("No categories", buildMap(data));
			return;
		}
		
		// Split data into categories
		for(int i = 0; i < data.size(); i++) {
			// The category cell is taken out of the row, so each stored row looks like a row
			// without a category column.
			LinkedList eachRow = (LinkedList) data.get(i);
			String key = (String)eachRow.get(index);
			eachRow.remove(key);
			
			// The first row of a new category goes through buildMap, which takes column 0 as the
			// ID; later rows of that category are handled inline below.
			if(csvData.get(key.trim()) == null) {
				LinkedList tempt = new LinkedList();
				tempt.add(eachRow);
				//If the category name is padded by white space,
				// trim white space. 
				csvData.put(key.trim(), buildMap(tempt));
				
			} else {
				HashMap<String, LinkedList> tempt = csvData.get(key.trim());
				String ID = (String) eachRow.get(0);
				eachRow.remove(ID);
				if(!sortedLatitude.contains(ID)) {
					sortedLatitude.addLast(ID);
				}
				// The key is the trimmed ID; a repeated ID in one category replaces the earlier
				// row.
				tempt.put(ID.trim(), eachRow);
			}
		}
	} else {
		// Without a category variable all rows sit under "No categories".
		csvData.put("No categories", buildMap(data));
	}
  }
  
  /**
   * Construct a hash map of latitude to data row. Use latitude as key.
   * @param data The LinkedList of data
   * @return the map of latitude to the remaining columns of its row
   */
  @SuppressWarnings("unchecked")
  private HashMap<String, LinkedList> buildMap(LinkedList data){
        // Each row loses its first cell, which becomes the trimmed key; a repeated ID keeps the
        // last row, while sortedLatitude records the untrimmed ID once.
        HashMap<String, LinkedList> result = new HashMap<String, LinkedList>();
        
        for(int i = 0; i < data.size(); i++) {
                LinkedList eachRow = (LinkedList) data.get(i);
                String key = (String)eachRow.get(0); // LATITUDE
                eachRow.remove(key);
                // If the latitude has extra spaces
                //  remove spaces before using it as key:
                result.put(key.trim(), eachRow);

                if(!sortedLatitude.contains(key)) {
        			sortedLatitude.addLast(key);
        		}
        }
        
        return result;
  }
  
  /**
   * Returns null for a category name absent from the data.
   */
  public HashMap<String, LinkedList> getDataListForCategories(String categories){
	return csvData.get(categories);
  }

  public void setUsedVariableIndex(LinkedList<Integer> usedVariableIndex) {
	this.usedVariableIndex = usedVariableIndex;
  }

  public LinkedList<Integer> getUsedVariableIndex() {
	return usedVariableIndex;
  }
  
  @Override
  public void dataPreparation(){
	int 	index=0;
	HashMap<String,LinkedList> data = getDataListInUSe();
	
	// One less than the column names, since the first name is the ID column.
	setLongtitudeWidth(csvDataName.size() - 1);//DataName include core ID name
	setLatitudeHeight(data.size());
	//Prepare parameters for RisingFalling painting.
	allData_Sorted = new double[getYearCount()*
	                            data.size()* 
	                            (csvDataName.size() - 1)];//DataName include core ID name

	for(LinkedList eachState : data.values()){
		for(int j = 0; j < eachState.size(); j++){
			double value = Double.parseDouble(eachState.get(j).toString());
			// Missing values are matched by exact equality with the sentinel and skipped, so they
			// never reach min, max or the sort.
			if(value != TCmaps.Missingdata){
				allData_Sorted[index] = value;
				index++;
			}
		}
	}

	StatMethods stm = new StatMethods();
	min = stm.min(allData_Sorted, index); //Used for label the midpoint line.
	max = stm.max(allData_Sorted, index);
	// Automatic digits follow the maximum: 7.5 gives 2, 15 gives 1, and 250 gives 0.
	if(getDataDigits() < 0) {
		if (max < 10.0)
			setDataDigits(2);
		else if (max < 20.0)
			setDataDigits(1);
		else 
			setDataDigits(0);
	}
	// Sorts only the filled range 0 to index-1; with no values the range is empty.
	stm.quickSort (allData_Sorted, 0, index -1);
    allDataLength = index;      	       
  }

	public LinkedList<String> getSortedLatitude() {
		return sortedLatitude;
	}

  private void setLongtitudeWidth(int width){
	  longitudeWidth = width;
  }
  
  private void setLatitudeHeight(int height){
	  latitudeHeight = height;
  }
  
  public int getLongitudeWidth(){
	  return longitudeWidth;
  }
  
  public int getLatitudeHeight() {
	  return latitudeHeight;
  }
  
  @Override
  public void paint(Graphics g) {
	super.paint(g);
	if (!initiated){
		introduction();
		contentPane.remove(graphPanel);
		contentPane.add(Lb_introImg,java.awt.BorderLayout.CENTER);
		Lb_introImg.setBackground(Color.white);
		Lb_introImg.setIcon(new ImageIcon(init_img));
		initiated = true;
		return;
	} else if (risingFallingMap1 != null && dataLoadedFlag != 0) {
		risingFallingMap1.repaint();
	}
	
  }
  
  @Override
  public String getMapSubTitle(){
	return mapSubTitle;
  }
  
  @Override
  public String getMapTitle(){
	  return mapTitle;
  }
  
  @Override
  public void setMapSubTitle(String mapSubTitle) {
	this.mapSubTitle = mapSubTitle;
  }
  
  @Override
  public void resetPositionMaps() {
	if (risingFallingMap1 != null) {
		risingFallingMap1.resetPositionMaps();
	}
  }

  /**
   * These save and kill hooks do nothing for the frame; saveParameters calls them only on views,
   * and the frame itself is never in views.
   */
  @Override
  public void kill() {
  }
  @Override
  public void saveTitles() {
  }
  @Override
  public void saveColors() {
  }
  @Override
  public void saveSliderPercents() {
  }
  @Override
  public Map<String, Object> getParameters(TCmaps mapFrm) {
	  return getProjectFileReader().getRisingFallingParameters();
  }
  @Override
  public void setMapTitle(String mapTitle) {
	this.mapTitle = mapTitle;
  }
  
  /** 
   * Gets slider's title 
   * @return slider's title
   */
  @Override
  public String getSliderTitle() {
	// Titles of the slider live on the shared slider object.
	return slider.getTitle();
  }
  
  /** 
   * Sets slider's title 
   * @param title slider's title.
   */
  @Override
  public void setSliderTitle(String title) {
	  slider.setTitle(title);
  }
  
  /** 
   * Gets slider's Subtitle 
   * @return slider's subtitle
   */
  @Override
  public String getSliderSubTitle() {
	return slider.getSubtitle();
  }
  
  /** 
   * Sets slider's subtitle
   * @param subtitle slider's subtitle.
   */
  @Override
  public void setSliderSubTitle(String subtitle) {
	slider.setSubtitle(subtitle);
  }
  
  private void setTitleVisualEffect(boolean visualEffect){
	titleVisualEffect = visualEffect;  
  }
  
  /**
   * Draws the start screen into an image the size of the frame; each line is centred as (width -
   * textWidth) / 2, e.g. width 1920 and text 120 wide give x 900. The lines stack above the centre
   * and the icon is drawn centred at height/2-140.
   */
  private void introduction() {
	  int width=getSize().width;
	  int height=getSize().height;
	  
	  // Needs a displayable content pane, which holds during paint, the only caller.
	  init_img = (BufferedImage)getContentPane().createImage(width, height);
	  
	  Graphics2D g2d=init_img.createGraphics();
	  g2d.setBackground(Color.white);
	  g2d.clearRect(0,0,width,height);
	  
	  Font f1 = g2d.getFont();
	  g2d.setFont(f1.deriveFont(32.0f));
	  fm1 = g2d.getFontMetrics(f1.deriveFont(32.0f));
	  // The heading uses the slider's low colour.
	  g2d.setColor(slider.getLowColor());
	  g2d.drawString("TCmaps",(width-fm1.stringWidth("TCmaps"))/2,
			                  height/2-133-140);
	  
	  g2d.setColor(Color.black);
	  g2d.setFont(f1.deriveFont(28.0f));
	  fm1 = g2d.getFontMetrics(f1.deriveFont(28.0f));
	  g2d.drawString("Temporal Change Maps",(width-fm1.stringWidth("Temporal Change Maps"))/2,
			                  height/2-133-100);
	  
	  g2d.setFont(f1.deriveFont(16.0f));
	  fm1 = g2d.getFontMetrics(f1.deriveFont(16.0f));
	  g2d.drawString("Alex Morgan", (width-fm1.stringWidth("Alex Morgan"))/2,
			                  height/2-133-35);
	  
	  g2d.drawString("Sam Taylor", (width-fm1.stringWidth("Sam Taylor"))/2,
			                  height/2-133-60);
	  
	  // Uses the icon loaded in jbInit, so it must run before clearVariables drops it.
	  g2d.drawImage(TCmapsIcon,width/2-TCmapsIcon.getWidth(null)/2,height/2-140, getContentPane());
	  g2d.dispose();
	  
  }
  private void  createEditDialog(){
	  // Options dialog built around this frame and left resizable.
	  ParametersSetting app =new ParametersSetting(this,"Options");
	  app.setResizable(true);
	  

  }
  
  private void createNewFileDialog() {
	  new newProjectWiz(this);
  }
  
  public double getMin() {
	  return min;
  } 
  
  public double getMax() {
	  return max;
  }
  
  public void setRiskDataListInUse(HashMap<String,LinkedList> riskData){
	  riskDataListInUse= riskData;
  }

  public HashMap<String, LinkedList> getRiskDataListInUse() {
	  return riskDataListInUse;
  }

  public void setRiskCategory(String s) {
	riskCategory = s;
  }

  public void setMainCategory(String s) {
    mainCategory = s;
  }

  public String getMainCategory() {
	return mainCategory;
  }

  public String getRiskCategory() {
	return riskCategory;
  }
  
  /** 
   * Set the number of digits in a value 
   */
  public void setDataDigits(int digit) {
    digits = digit;
  }  
  /** 
   * Set the scale value in a data 
   */
  public void setDataScale(double dataScale) {
    this.dataScale = dataScale;
  }

  public int getDataDigits() {
    return digits;
  }
  
  public double getDataScale() {
    return dataScale;
  }
  
  public void setScaleType(ScaleType scaleType) {
	this.scaleType = scaleType;
  }
  
  public ScaleType getScaleType() {
	return scaleType;
  }
  
  @Override
  public Component getTopParent() {
	return this;
  }
  
  @Override
  public Font getFont(String fontType) {
	// Fonts belong to the main map; before it exists the getter returns null and the setter does
	// nothing.
	if (null != risingFallingMap1) {
		return risingFallingMap1.getFont(fontType);
	} else {
		return null;
	}
  }
  
  @Override
  public void setFont(String fontType, Font font) {
	if (null != risingFallingMap1) {
		risingFallingMap1.setFont(fontType, font);
	} 
  }
  
  /**
   * Do not support slider functions in this view. 
   */
  @Override
  public HashMap<String, Slider.SliderPosition> getSliderInfo() {
	// Returns null: this frame offers no slider positions of its own.
	return null;
  }

  @Override
  public BufferedImage getTitleImg() {
	// These image getters require the main map to exist, as after startNewView.
	return risingFallingMap1.getTitleImg();
  }

  @Override
  public BufferedImage getYearLabelImg() {
	return risingFallingMap1.getYearLabelImg();
  }

  @Override
  public BufferedImage getMapImg() {
	return risingFallingMap1.getMapImg();
  }

  @Override
  public BufferedImage getSliderImg() {
	return risingFallingMap1.getSliderImg();
  }

  /**
   * Not allowed to enabled panning and zooming in this view.
   */
  @Override
  public void setMouse_dragged(boolean dragged) {

  }

  @Override
  public boolean writeYearLabels() {
	return false;
  }

  @Override
  public boolean writeCategory() {
	return false;
  }

  /**
   * Holds each view built by the create methods; the frame itself is not among them.
   */
  public LinkedList<TemplateInterface> getViews() {
	return views;
  }

  public List<String> getUsedVariables() {
	return this.usedVariables;
  }
  
  public String[] getCategories() {
	return categories;
  }
  
  public LinkedList getDataName() {
	return this.csvDataName;
  }

  public HashMap<String, HashMap> getDataMap() {
	return this.csvData;
  }
	
  public String getCurrentProjectFileName() {
	return currentProjectFile;
  }
  
  /**
   * Kills every view, and its focus view for sub-view templates, empties the list and nulls each
   * view field, so the next requests build new views.
   */
  public void destroyViews(){
	  List<TemplateInterface> views = getViews();
	  for(int i = 0; i < views.size(); i++) {
		  TemplateInterface view = views.get(i);
		  view.kill();
		  if (view instanceof SubViewTemplate) {
			  SubViewTemplate template = ((SubViewTemplate)view);
			  template.killFocusView();
		  }
	  }
	  views.clear();
      // Release references to the closed views
	  timeSeriesPlot = null;
      pairedDifferencePlot = null;
      regionMoveMap = null;
      risingFallingMap1 = null;
      binaryMap = null;
      twoRowsMap = null;
      twoDifferenceMap = null;
      subsetCrossPlot = null;
      interposedChangePlot = null;
      cognosticView = null;
  }
  
  public TwoDifferenceMap getTwoDifferenceMap(){
	  return twoDifferenceMap;
  }
  
  /**
   * Only "twoDifference" is recognised; clearing the field makes the next menu request build a new
   * map.
   */
  public void clearMap(String s){
	  if (s.equals("twoDifference")) {
		  twoDifferenceMap = null;
	  }
  }
  
  /**
   * Returns graph title's visual effect flag.
   * @return the view's title visual effect.
   */
  public boolean getTitleVisualEffect(){
	  return titleVisualEffect;
  }

  public ProjectFileReader getProjectFileReader() {
	  return projectFileReader;
  }
  
  /**
   * Asks every registered view to save its titles, colours and slider percents.
   */
  public void saveParameters() {
	  // Views that need save parameters:
	  for(TemplateInterface view : getViews()) {
			  view.saveTitles();
			  view.saveColors();
			  view.saveSliderPercents();
	  }
  }
  
  public boolean hasCategoryVariable() {
	  // True only for two or more category names; "No categories", or a category variable with a
	  // single value, gives false.
	  return (getCategories() != null && getCategories().length >= 2);
  }

  /**
   * Does nothing when data failed to load; otherwise it builds the main map and puts graphPanel in
   * CENTER.
   */
  public void startNewView(){
	
	  if (dataLoadedFlag == 0) {
		  return;
	  }
	  
	  createRisingFallingMap1();
	  // Whatever is in CENTER, the intro label or an earlier graphPanel, is removed before
	  // graphPanel is added back.
	  contentPane.remove(((BorderLayout) contentPane.getLayout()).getLayoutComponent(BorderLayout.CENTER));
	  contentPane.add(graphPanel, BorderLayout.CENTER);
	  contentPane.revalidate();
  }
  
  /**
   * Resets per-project state to defaults before a load: digits -1 means automatic, scales are 1.0
   * and the titles and slider colours are reset. The start image, icon and intro label are
   * dropped, and the start screen is not redrawn after this because initiated stays true.
   */
  public void clearVariables(){
	  
	  setRiskDataListInUse(null);
	  setMainCategory(null);
	  setRiskCategory(null);
	  usedVariables.clear();
	  mapScale = 1.0;
	  dataScale = 1.0;
	  digits = -1;//use auto
	  setScaleType(ScaleType.LINEAR_IN_DATA);
	  setDefaultTitles();
	  slider.setLowColor(DefaultSettings.RisingFalling_sliderLowColor);
	  slider.setMidColor(DefaultSettings.RisingFalling_sliderMidColor);
	  slider.setHighColor(DefaultSettings.RisingFalling_sliderHighColor);
	  init_img = null;
	  TCmapsIcon = null;
	  Lb_introImg = null;
	  allData_Sorted = null;
	  USList = null;
	  // regionList can be null after a failed map load, hence the check.
	  if(regionList != null){
		  regionList.clear();
	  }
	  if(csvData != null){
		  csvData.clear();
	  }
  }
  
  public void setPath(String path){
	  this.path = path;
  }
  
  public String getPath(){
	  return path;
  }

    @Override
    public boolean needDrawMissingValue() {
        return false;
    }

	@Override
	public boolean writeSliderTitles(){
        return true;
    }

	@Override
	public boolean writeTitles() {
		return true;
	}

	@Override
	public String getViewName() {
		return "TCMaps";
	}
	
	/**
	 * Copies the flagged current titles into the global fields, then pushes all four globals and
	 * the four font entries to every view except the main map. Globals never set stay null when
	 * pushed.
	 */
	public void updateDefaultTitles(boolean isTitle,
									boolean isSubtitle, 
									boolean isSliderTitle,
									boolean isSliderSubtitle){
		if(isTitle) {globalTitle = mapTitle;}
		if(isSubtitle) {globalSubtitle = mapSubTitle;}
		if(isSliderTitle) {globalSliderTitle = slider.getTitle();}
		if(isSliderSubtitle) {globalSliderSubtitle = slider.getSubtitle();}
		// Update all views except RisingFallingMap1
		Map<String, Object> par = getParameters(this);
		for(TemplateInterface view : getViews()) {
			if (!(view instanceof RisingFallingMap1)) {
				view.setMapTitle(globalTitle);
				view.setMapSubTitle(globalSubtitle);
				view.setSliderTitle(globalSliderTitle);
				view.setSliderSubTitle(globalSliderSubtitle);
				// Each view's parameter map must not be null, since the fonts are written straight
				// into it.
				Map<String, Object> viewPar = view.getParameters(this);
				viewPar.put("TITLE_FONT", par.get("TITLE_FONT"));
				viewPar.put("SUBTITLE_FONT", par.get("SUBTITLE_FONT"));
				viewPar.put("SLIDER_TITLE_FONT", par.get("SLIDER_TITLE_FONT"));
				viewPar.put("SLIDER_SUBTITLE_FONT", par.get("SLIDER_SUBTITLE_FONT"));
			}
		}
	}

	public String getGlobalTitle() {
		return globalTitle;
	}

	public String getGlobalSubtitle() {
		return globalSubtitle;
	}

	public String getGlobalSliderTitle() {
		return globalSliderTitle;
	}

	public String getGlobalSliderSubtitle() {
		return globalSliderSubtitle;
	}
	
}
