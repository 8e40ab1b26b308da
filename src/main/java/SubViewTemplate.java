/*
 * Builds an abstract Swing window that shows one small map per category (called a year here) in a
 * row, with a title, a subtitle, a row of year labels and a slider. Subclasses supply sizing,
 * region colouring and slider drawing; this class builds the menus, picks titles and fonts from
 * the TCmaps settings, and runs the repaint pipeline: size, box, title, slider, then each year's
 * map. Label positions are kept in maps that the first draw fills and that Ctrl+arrow keys shift.
 * These maps are cleared on resize or data reload. Mouse clicks select the title, subtitle, year
 * labels or slider parts for moving or editing.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class SubViewTemplate extends JFrame implements TemplateInterface, MouseMotionListener, KeyListener {
	/**
	 * Used to tag a region whose value stays in the same band for every year; see
	 * setRegionSliderRange.
	 */
	public static enum SliderRange {HIGH, MID, LOW}

	public TCmaps mapFrm;

	/**
	 * Which title line is selected for highlighting and keyboard moving; NONE means neither.
	 */
	public enum TitleVisualEffect {TITLE, SUBTITLE, NONE}; 

	public int SCREEN_WIDTH = 1024;
	public int SCREEN_HEIGHT = 620;
	
	// size of whole figure
	public int totalImageWidth, totalImageHeight;
	
	
	// size of one map image	
	public int imageWidth = 160;	
	/**
	 * Starting value only: with width 160 this gives 160 * 97 / 153 = 101. paint recomputes both
	 * sizes from the map scale.
	 */
	public int imageHeight = imageWidth * 97 / 153;
	public int yearCount;
	public int regionListLength;
	public int csvDataSize;
	/**
	 * The first year's map starts this many pixels from the left edge of map_img; draw_Region adds
	 * one slot width per year.
	 */
	public int xScreenOffset = 20; // the left border
	/**
	 * Also sets the year label baseline, yScreenOffset + 7 = 27 with the default.
	 */
	public int yScreenOffset = 20;		
	
	public JPanel graphPanel = new JPanel();

	public JPanel sliderPanel = new JPanel();
	public JPanel titlePanel = new JPanel();

	public JScrollPane jscrl;
	public JLabel Lb_map = new JLabel();
	public JLabel Lb_title = new JLabel();
	public JLabel Lb_year = new JLabel();
	public JLabel Lb_slider = new JLabel();
	
	/**
	 * map_img, yearLabel_img and title_img are drawn into by draw_box, draw_title and draw_Region
	 * but are not created in this class, so they must exist before paint reaches draw_box.
	 */
	public BufferedImage map_img; // bufferedImage to draw the map
	public BufferedImage yearLabel_img, title_img, slider_img;
	/**
	 * Sentinel for a missing value. getColor compares against it with ==, so a value only counts
	 * as missing when it equals this constant exactly.
	 */
	protected double Missingdata = -9999.9999;

	/**
	 * Copied from mapFrm in dataPreparation and passed to the slider on every paint.
	 */
	public double min, max;
	
	public Slider slider = new Slider(Slider.SliderPosition.SLIDER, Slider.SliderType.HONRIZONTAL);
	protected String mapTitle; // main title
	protected String mapSubTitle; 

	protected Color backColor = DefaultSettings.PanelBackgroundColor;
	
	/**
	 * Chooses between the two colouring rules in getColor(curData, nextData, defColor); toggled by
	 * the Views menu.
	 */
	protected boolean isChangeView = true;

	protected String sliderSubTitle, sliderTitle;
	
	protected JButton Btn_focusView;
	protected FocusViewTemplate focusView = null;
	/**
	 * Only stored and read through setMouse_dragged and isMouseDragged.
	 */
	protected boolean mouse_dragged = false;
	
	/**
	 * Year label text mapped to its drawn position. It is null until the first year label is
	 * drawn, and set back to null by resetPositionMaps so labels return to their default spots.
	 */
	private HashMap<String, LabelPosition> yearLabelPositionsMap;
	/**
	 * True while the year labels are selected: they are drawn with orange boxes and Ctrl+arrow
	 * moves all of them together.
	 */
	private boolean yearLabelVisualEffect = false;
	
	private HashMap<String, LabelPosition> titlePositionsMap;
	/**
	 * Hit boxes around the drawn title and subtitle, rebuilt on each draw_title and used by
	 * inTitleArea to find what a click landed on.
	 */
	private HashMap<String, Rectangle> titleVisualShape; // for title visual response
	private TitleVisualEffect titleVisualEffect = TitleVisualEffect.NONE;	  
	protected Color missingValueColor = new Color(180, 180, 180);	
	JCheckBoxMenuItem jMenuChangeView, jMenuUnChangeView;
	/**
	 * Null means getLighterColor derives a lighter shade from the slider colour instead of using a
	 * user-picked colour.
	 */
	protected Color lowMixedColor = null, highMixedColor = null;
       	
	/**
	 * Horizontal gap added after each year's map; one year slot is imageWidth + imageWidthPadding
	 * wide.
	 */
	public int imageWidthPadding = 15, imageHeightPadding = 0; 
	
	public abstract void changeColorAction(Container container);
	public abstract void computeSize();
	public abstract void drawAllSliders();
	public abstract void drawUSOutline(int year, Graphics2D gd, int left, 
			int right, int top, int bottom, double conx, double cony, double rt_scale);
	public abstract void setRegionValues(int year, LaPath apath);
	public abstract void drawEachRegionInMap(int yearInd, int left, int right, int top, int bottom, 
			double conx, double cony, double rt_scale, Graphics2D gd, LaPath apath, String flag);
	
	/**
	 * Both initiateParameters and layoutGUI call overridable methods from inside this constructor,
	 * so subclass overrides run before the subclass's own field initializers. An exception in
	 * either is printed and the frame is still built.
	 */
	public SubViewTemplate(TCmaps frm, String title) {
		super(title);
		mapFrm = frm;
		
		try {
			initiateParameters();

		    layoutGUI();
		} catch (Exception exception) {
		    exception.printStackTrace();
		}
	    // A resize drops all stored label positions, so titles, year labels and slider labels are
	    // laid out at their defaults again on the repaint.
	    addComponentListener(new ComponentAdapter(){
	    	public void componentResized(ComponentEvent e){
	    		resetPositionMaps();
	    		repaint();
	    	}
	    });
	    	    
   	// Closing only hides the frame; kill() disposes it.
   	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
	
	/**
	 * Appends the main category, giving "Title: Category", when the TCmaps data has a category
	 * variable.
	 */
	protected String createTitle(String title) {
		if(mapFrm.hasCategoryVariable()) {
			return title + ": " + mapFrm.getMainCategory();
		}
		
		return title;
	}
	
	/**
	 * Hook for subclasses that place category labels; resetPositionMaps calls it.
	 */
	protected void resetCategoryPositions() {}
	
	protected void resetSliderPositions() {
		 slider.resetPositionsMap();
	}
	
	/**
	 * Builds the menu bar, then the panel tree, and shows the frame. The Views, Colors and
	 * Candidate-Views menus appear only when the matching hasTwoViews, hasFocusView,
	 * handleMissingColor, hasMixedColor or isCognosticView hook returns true.
	 */
	public void layoutGUI() {
		JMenuBar jMenuBar = new JMenuBar();
		JMenu jMenuText = new JMenu("Text");
		jMenuBar.add(jMenuText);
		JMenuItem jMenuTextEdit = new JMenuItem("Edit..");
		jMenuTextEdit.addActionListener(new EditTextAction());
		jMenuText.add(jMenuTextEdit);
		
		JMenu jMenuOptions = new JMenu("Options");
		jMenuBar.add(jMenuOptions);
		JMenuItem jMenuOptionsEdit = new JMenuItem("Edit..");
		jMenuOptionsEdit.addActionListener(new EditOptionAction());
		jMenuOptions.add(jMenuOptionsEdit);
		
		JMenu jMenuZoom = new JMenu("Zoom");
		JMenuItem jMenuZoomIn = new JMenuItem("Zoom In");
		jMenuZoomIn.addActionListener(new ZoomInAction(mapFrm));
		JMenuItem jMenuZoomOut = new JMenuItem("Zoom Out");
		jMenuZoomOut.addActionListener(new ZoomOutAction(mapFrm));
		jMenuBar.add(jMenuZoom);
		jMenuZoom.add(jMenuZoomIn);
		jMenuZoom.add(jMenuZoomOut);

		
		JMenu jMenuView = new JMenu("Views");
		jMenuChangeView = new JCheckBoxMenuItem("Change-View");
		jMenuUnChangeView = new JCheckBoxMenuItem("Unchanged-View");
		
		// Both check items share one handler, which reads the item's text as the action command to
		// tell them apart.
		jMenuChangeView.addActionListener(new SwitchViewAction());
		jMenuUnChangeView.addActionListener(new SwitchViewAction());
		
		JMenuItem jMenuFocusView = new JMenuItem("Focus-View");
		jMenuFocusView.addActionListener(new FocusViewAction());
	
		if(hasTwoViews() || hasFocusView()){
			jMenuBar.add(jMenuView);
			if(hasTwoViews()) {
				jMenuView.add(jMenuChangeView);
				jMenuView.add(jMenuUnChangeView);
				// Matches the initial value of isChangeView, which is true.
				jMenuChangeView.setSelected(true);
			}
			
			if(hasFocusView()){
				jMenuView.add(jMenuFocusView);
			}
		}

		if(handleMissingColor() || hasMixedColor()) {
			JMenu jMenuColor = new JMenu("Colors");
			JMenuItem jMenuMissingColor = new JMenuItem("Missing-Value-Color");
			jMenuMissingColor.setToolTipText("Change the color of missing values.");
			jMenuMissingColor.addActionListener(new changeMissingValueColor());
			
			JMenuItem jMenuLowMixedColor = new JMenuItem("Low-Mixed-Color");
			JMenuItem jMenuHighMixedColor = new JMenuItem("High-Mixed-Color");
			
			jMenuLowMixedColor.addActionListener(new changeMixedColor());
			jMenuHighMixedColor.addActionListener(new changeMixedColor());
			
			// The Colors menu is added to the bar only when missing-value colours are handled;
			// with only mixed colours its items are built but not reachable from the bar.
			if(handleMissingColor()) {
				jMenuBar.add(jMenuColor);
			}
			jMenuColor.add(jMenuMissingColor);
			
			if(hasMixedColor()) {
				jMenuColor.add(jMenuLowMixedColor);
				jMenuColor.add(jMenuHighMixedColor);	
			}
		}
		
		if(isCognosticView()) {
			JMenu cognosticsView = new JMenu("Candidate-Views");
			jMenuBar.add(cognosticsView);

			JMenu coarseSearch = new JMenu("Coarse Search");
			cognosticsView.add(coarseSearch);
			
			// One item per candidate, labelled 1 to candidatesCount (6); the label text reaches
			// showCandidateView as the command.
			for(int i = 1; i <= candidatesCount; i++) {
				JMenuItem item = new JMenuItem(String.valueOf(i));
				item.addActionListener(new CandidateViewHandler(false));
				coarseSearch.add(item);					
			}
			
			JMenu fineSearch = new JMenu("Fine Search");
			cognosticsView.add(fineSearch);
			for(int i = 1; i <= candidatesCount; i++) {
				JMenuItem item = new JMenuItem(String.valueOf(i));
				item.addActionListener(new CandidateViewHandler(true));
				fineSearch.add(item);					
			}
			JMenuItem spacer = new JMenuItem("-------------------------");
			spacer.setEnabled(false);
			cognosticsView.add(spacer);
			
			// Built once and reused if layoutGUI runs again; a subclass fills it through
			// updateExplanatoryVariableMenuItems.
			if(jMenuExplanatoryVariable == null) {
				jMenuExplanatoryVariable = new JMenu("Explanatory Variable");
			
				updateExplanatoryVariableMenuItems();
			}
			cognosticsView.add(jMenuExplanatoryVariable);

		}
		
		JMenu jMenuPrint = new JMenu("Print");
		jMenuBar.add(jMenuPrint);
		JMenuItem jMenuPrintImage = new JMenuItem("Print image..");
		jMenuPrintImage.addActionListener(new PrintTemplate(this));
		jMenuPrint.add(jMenuPrintImage);
		setJMenuBar(jMenuBar);
		
		titlePanel.setBackground(Color.white);
		titlePanel.add(Lb_title);
		// The maps label scrolls, and the year label image sits in the column header so it scrolls
		// sideways with the maps.
		jscrl = new JScrollPane(Lb_map);
		jscrl.setColumnHeaderView(Lb_year);
		jscrl.getColumnHeader().setOpaque(false);
		jscrl.setBorder(null);
		jscrl.setBackground(Color.white);
		jscrl.setForeground(Color.white);
		jscrl.getViewport().setBackground(Color.white);
		
		// add slider
		sliderPanel.add(Lb_slider);
		
		graphPanel.setBackground(Color.white);
		// With a null layout Swing gives titlePanel, jscrl and sliderPanel no size or position;
		// their bounds must be set explicitly before they show.
		graphPanel.setLayout(null);
		graphPanel.add(titlePanel);
		graphPanel.add(jscrl);
		graphPanel.add(sliderPanel);
		
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(graphPanel, BorderLayout.CENTER);
		pack();
		setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		sliderPanel.setBackground(Color.white);
		// The slider panel gets key events only after it has focus; keyPressed then moves any
		// selected slider labels.
		sliderPanel.addMouseMotionListener(this);

		sliderPanel.addKeyListener(this);
		
		setBackground(Color.white);
		setVisible(true);
		setLocation(100, 100);
		
		// Each component gets its own MouseClickActions, and mouseClicked tells them apart by
		// event source.
		jscrl.addMouseListener(createMouseClickActions());
		titlePanel.addMouseListener(createMouseClickActions());
		Lb_year.addMouseListener(createMouseClickActions());
		// Key listeners here let Ctrl+arrow move the selected title or year labels once a click
		// has requested focus.
		titlePanel.addKeyListener(this);// for response of key "Control-left/up/down/right"
		Lb_year.addKeyListener(this);
	
	}

	protected boolean handleMissingColor() {
		return true;
	}
	
	/**
	 * Opens the text dialog and then clears the title highlight so the next repaint shows plain
	 * titles.
	 */
	private class EditTextAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {	
			new EditTextDialog(getTemplate(), getMapTitle(), getMapSubTitle(), 
					getSliderTitle(), getSliderSubTitle());
			setTitleVisualEffect(TitleVisualEffect.NONE);
			repaint();
		}
	}
	
	private class EditOptionAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {	
			new ParametersSetting(mapFrm, "Options");
		}
	}

	protected void updateExplanatoryVariableMenuItems() {}
	
	protected boolean isCognosticView() {
		
		return false;
	}
	protected boolean hasMixedColor() {
		return false;
	}
	protected boolean hasTwoViews() {
		return false;
	}
	
	/**
	 * Title precedence: a global title from mapFrm wins over the default, and then any per-view
	 * value read in readTitlesFromProjectFile overrides both. The main title default is the frame
	 * title plus the category from createTitle. Fonts and colours are loaded next, and
	 * dataPreparation runs last so sizes and ranges come from the current data.
	 */
	protected void initiateParameters() {
		if(mapFrm.getGlobalTitle() == null) {
			setMapTitle(createTitle(getTitle()));
		}else{
			setMapTitle(mapFrm.getGlobalTitle());
		}
		if(mapFrm.getGlobalSubtitle() == null) {
			setMapSubTitle(mapFrm.getMapSubTitle());
		}else{
			setMapSubTitle(mapFrm.getGlobalSubtitle());
		}
		if(mapFrm.getGlobalSliderTitle() == null) {
			setSliderTitle(mapFrm.getSliderTitle());
		}else{
			setSliderTitle(mapFrm.getGlobalSliderTitle());
		}
		if(mapFrm.getGlobalSliderSubtitle() == null) {
			setSliderSubTitle(mapFrm.getSliderSubTitle());
		}else{
			setSliderSubTitle(mapFrm.getGlobalSliderSubtitle());
		}

		setFonts();
		readTitlesFromProjectFile(mapFrm); // get titles from project file
		setMissingValueColor(getParameters(mapFrm));
		if(hasMixedColor()) {
			setMixedColor(getParameters(mapFrm));
		}
		dataPreparation();
	}
	
	public boolean needDrawMissingValue() {
		return true;
	};
	
	/**
	 * A missing or null entry keeps the grey default (180, 180, 180).
	 */
	private void setMissingValueColor(Map<String, Object> parameters) {
		Color clr = (Color) parameters.get("missingValueColor");
	    if(clr != null) {
	    	missingValueColor = clr;
	    }
	}
	
	/**
	 * Each mixed colour is updated only when its key holds a colour, so a null keeps automatic
	 * lightening in getLighterColor.
	 */
	private void setMixedColor(Map<String, Object> parameters) {
		Color clr = (Color) parameters.get("lowMixedColor");
	    if(clr != null) {
	    	lowMixedColor = clr;
	    }
	    
	    clr = (Color) parameters.get("highMixedColor");
	    if(clr != null) {
	    	highMixedColor = clr;
	    }
		
	}
	
	/**
	 * Subclasses may override this to return their own listener; layoutGUI calls it once per
	 * listened component.
	 */
	protected MouseListener createMouseClickActions() {
		return new MouseClickActions();
	}

	/**
	 * Builds a padded hit box around a drawn label whose position is the text baseline start.
	 * Example: position (100, 25), text width 80, font height 16 gives Rectangle(94, 9, 92, 23).
	 * The purpose key must already be in titlePositionsMap, which drawLabel ensures.
	 */
	public static void setTitleVisualShape(String purpose, String label, FontMetrics metrics, 
			HashMap<String, LabelPosition> titlePositionsMap, HashMap<String, Rectangle> titleVisualShape) {
		LabelPosition pos = titlePositionsMap.get(purpose);
		int length = metrics.stringWidth(label);

		titleVisualShape.put(purpose, new Rectangle(pos.getX() - 6, pos.getY() - metrics.getHeight(), length + 12, metrics.getHeight() + 7));
	}
	
	/**
	 * Returns a new map holding only the selected entry. The LabelPosition object is shared with
	 * titlePositionsMap, so moving it through this map moves the stored title too. NONE gives an
	 * empty map, which moveLabel ignores.
	 */
	public static HashMap<String, LabelPosition> getTitlePositionMap(TitleVisualEffect titleVisualEffect, 
			HashMap<String, LabelPosition> titlePositionsMap) {
		HashMap<String, LabelPosition> result = new HashMap<String, LabelPosition>();
		if(titleVisualEffect == TitleVisualEffect.TITLE) {
			result.put("title", titlePositionsMap.get("title"));
		}
		else if(titleVisualEffect == TitleVisualEffect.SUBTITLE) {
			result.put("subtitle", titlePositionsMap.get("subtitle"));
		}
		return result;			
	}	

	/**
	 * A title or subtitle with no stored rectangle (never drawn) is never hit. The title is tested
	 * first, so where the two boxes overlap the title wins.
	 */
	public static TitleVisualEffect inTitleArea(int x, int y, HashMap<String, Rectangle> titleVisualShape) {
		TitleVisualEffect result = TitleVisualEffect.NONE;			
		Rectangle rect = titleVisualShape.get("title");		
		if(rect != null && rect.contains(x, y)) return TitleVisualEffect.TITLE;	
		
		rect = titleVisualShape.get("subtitle");		
		if(rect != null && rect.contains(x, y)) return TitleVisualEffect.SUBTITLE;			

		return result;			
	}
	
	/**
	 * Compares a snapshot taken before the edit dialog with the current titles; a null snapshot
	 * entry never counts as a change.
	 */
	private boolean hasTitleChanged(String[] titles) {
		if(titles[0] != null && !titles[0].equals(getMapTitle())) {
			return true;
		}		
		if(titles[1] != null && !titles[1].equals(getMapSubTitle())) {
			return true;
		}			

		return false;			
	}
	
	/**
	 * Redraws every year label onto a white image and reinstalls it. It is used when only
	 * selection or position changes, so the maps are not redrawn.
	 */
	protected void redrawYearLabels() {
		Graphics2D gd = yearLabel_img.createGraphics();
		gd.setColor(Color.white);
		gd.fillRect(0, 0, yearLabel_img.getWidth(), yearLabel_img.getHeight());
		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		for (int i = 0; i < yearCount; i++) {
			drawYearLabel(gd, i, 0);
		}			
		gd.dispose();			
		Lb_year.setIcon(new ImageIcon(yearLabel_img));			
	}

	/**
	 * Fills in only fonts that are not already set for this view. The default comes from
	 * DefaultSettings, or from mapFrm's own parameters when the matching global text is set. The
	 * completed map is then handed to the slider. Without a parameter map nothing is set.
	 */
	protected void setFonts() {

		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null)	return;			
		
		Map<String, Object> tcMapPars = mapFrm.getParameters(mapFrm);

		// When a global title exists this assumes mapFrm's parameters hold a TITLE_FONT; the same
		// pattern repeats for the other three text fonts.
		Font defaultFont = mapFrm.getGlobalTitle() == null ? DefaultSettings.TITLE_FONT : 
			(Font) tcMapPars.get("TITLE_FONT");
		if (parameters.get("TITLE_FONT") == null) {
			parameters.put("TITLE_FONT", defaultFont);			
		}

		defaultFont = mapFrm.getGlobalSubtitle() == null ? DefaultSettings.SUBTITLE_FONT : 
			(Font) tcMapPars.get("SUBTITLE_FONT");
		if (parameters.get("SUBTITLE_FONT") == null) {
			parameters.put("SUBTITLE_FONT", defaultFont);			
		}
		
		defaultFont = mapFrm.getGlobalSliderTitle() == null ? DefaultSettings.SLIDER_TITLE_FONT : 
			(Font) tcMapPars.get("SLIDER_TITLE_FONT");
		if (parameters.get("SLIDER_TITLE_FONT") == null) {
			parameters.put("SLIDER_TITLE_FONT", defaultFont);			
		}
		
		defaultFont = mapFrm.getGlobalSliderSubtitle() == null ? DefaultSettings.SLIDER_SUBTITLE_FONT : 
			(Font) tcMapPars.get("SLIDER_SUBTITLE_FONT");

		if (parameters.get("SLIDER_SUBTITLE_FONT") == null) {
			parameters.put("SLIDER_SUBTITLE_FONT", defaultFont);			
		}
		
		if (parameters.get("SLIDER_VALUE_FONT") == null) {
			parameters.put("SLIDER_VALUE_FONT", DefaultSettings.SLIDER_VALUE_FONT);			
		}

		if (parameters.get("YEAR_LABEL_FONT") == null) {
			parameters.put("YEAR_LABEL_FONT", DefaultSettings.YEAR_LABEL_FONT);			
		}
		
		slider.setFonts(parameters);
	}
    
    /**
     * Subclasses with a focus view override this together with hasFocusView.
     */
    public void createFocusView() {}
    public boolean hasFocusView(){
    	return false;
    }
    /**
     * Disposes the focus view only when the subclass reports one, and clears the reference so a
     * later createFocusView can build a new one.
     */
    public void killFocusView(){
    	if(hasFocusView() && focusView != null){
    		focusView.dispose();
    		focusView = null;
    	}
    }
	/**
	 * read titles from project file...
	 */
    private void readTitlesFromProjectFile(TCmaps mapFrm) {
		// Each stored text replaces the current one only when present, so absent keys keep the
		// global or default titles set earlier.
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null) return;			

		if (parameters.get("title") != null) {
			setMapTitle((String) parameters.get("title"));
		}
		if (parameters.get("subtitle") != null) {
			setMapSubTitle((String) parameters.get("subtitle"));
		}
		
		if (parameters.get("sliderTitle") != null) {
			setSliderTitle((String) parameters.get("sliderTitle"));
		}
		if (parameters.get("sliderSubtitle") != null) {
			setSliderSubTitle((String) parameters.get("sliderSubtitle"));
		}
	}
	
	protected SubViewTemplate getTemplate() {
		return this;
	}
	
	private void setTitleVisualEffect(TitleVisualEffect visualEffect) {
		titleVisualEffect = visualEffect;
	}

	public void setMapSubTitle(String mapSubTitle) {
		this.mapSubTitle = mapSubTitle;
	}
	public void setMapTitle(String mapTitle) {
		this.mapTitle = mapTitle;
	}
	
	/**
	 * yearCount is the number of categories; it sets how many map slots are drawn and how many
	 * values setRegionSliderRange reads per region. A null region list gives zero regions, so
	 * draw_Region draws no region shapes.
	 */
	public void dataPreparation(){
		yearCount = mapFrm.getCategories().length;
		csvDataSize = mapFrm.getDataListInUSe().size();			
		regionListLength = mapFrm.getRegionList() == null ? 0 : mapFrm.getRegionList().size();
		
		// prepare data 
		min = mapFrm.getMin();
		max = mapFrm.getMax();
		
		yearLabelPositionsMap = null;
		titlePositionsMap = null;
		
		resetPositionMaps();
		
	}
	
	/**
	 * Clears title and year label positions here, and lets the category and slider hooks clear
	 * theirs; the next draw places each label at its default spot again.
	 */
	public void resetPositionMaps() {
		titlePositionsMap = null;
		yearLabelPositionsMap = null;	
		
		resetCategoryPositions();
		
		resetSliderPositions();
	}

	/**
	 * Sizes are recomputed on every paint from the map scale. Example: scale 1.0 gives width 153 +
	 * 20 = 173 and height 173 * 97 / 153 = 109. The order matters: computeSize uses the new sizes,
	 * draw_box clears the images before the title, slider and maps are drawn on them.
	 */
	public void paint(Graphics g){
		super.paint(g);

		imageWidth = (int) (mapFrm.getMapScale() * 153) + 20;// 20 is considered the pads
		imageHeight = imageWidth * 97 / 153;
		
		computeSize();
				
		draw_box();
		draw_title();
		
		updateSlider();
		draw_map();
	}

	/**
	 * Fills the map image white, then paints a backColor band yearCount slots wide and three rows
	 * high, with lines between the rows. Example: 4 years, width 173, padding 15 gives a 752 by
	 * 327 band. It also blanks the top 30 pixels of the year label image.
	 */
	public void draw_box() {
		
		int yoff = this.yScreenOffset + 1;
		int xoff = this.xScreenOffset -5;
		
		Graphics2D g2d = map_img.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, map_img.getWidth(), map_img.getHeight());
		g2d.setColor(backColor);
		g2d.fillRect(xoff, yoff - 20, yearCount * (this.imageWidth + imageWidthPadding),  
				3 * (imageHeight + imageHeightPadding));
		g2d.setColor(Color.black);
		
		// draw lines to split different rows
		g2d.drawRect(xoff, yoff - 20, yearCount * (this.imageWidth + imageWidthPadding),  3 * (imageHeight + imageHeightPadding));
		g2d.drawLine(xoff, yoff - 20 + imageHeight + imageHeightPadding, 
				xoff + yearCount * (this.imageWidth + imageWidthPadding), yoff - 20 + imageHeight + imageHeightPadding);		
		g2d.drawLine(xoff, yoff - 20 + 2*(imageHeight + imageHeightPadding), 
				xoff + yearCount * (this.imageWidth + imageWidthPadding), yoff - 20 + 2*(imageHeight + imageHeightPadding));

		g2d.dispose();

		// clear map image for the year labels
		g2d = yearLabel_img.createGraphics();
		g2d.setColor(Color.white);
		g2d.clearRect(0, 0, totalImageWidth, 30);			
		g2d.dispose();		
	}
	
	/**
	 * Centres each line in title_img, shifted by getExtraSpacing: x = (imageWidth - textWidth +
	 * extra) / 2, so an 800 wide image and 200 wide title give x = 300. Baselines are 25 for the
	 * title and 46 for the subtitle. A moved label keeps its stored position instead. The selected
	 * line gets an orange rounded box from its hit rectangle.
	 */
	public void draw_title(){
		String title = getMapTitle(); // main title
		String subtitle = getMapSubTitle();
		
		 /* get position info of title box */
		int width = title_img.getWidth();
		
		Graphics2D g = title_img.createGraphics();
		g.setColor(Color.white);
		g.clearRect(0, 0, title_img.getWidth(), title_img.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);			

		Font f1 = (Font)getParameters(mapFrm).get("TITLE_FONT");
		Font f2 = (Font)getParameters(mapFrm).get("SUBTITLE_FONT");
		
		g.setColor(Color.black);
		
		g.setFont(f1);
		FontMetrics fm1 = g.getFontMetrics(f1);
		int length = getExtraSpacing();		
		
		if (titlePositionsMap == null) {
			titlePositionsMap = new HashMap<String, LabelPosition>(); 			
		}
		if (titleVisualShape == null) {
			titleVisualShape = new HashMap<String, Rectangle>(); 
		}
		if(title != null){
			drawLabel(g, title, "title", (width - fm1.stringWidth(title) + length) / 2, 25, titlePositionsMap);			
			setTitleVisualShape("title", title, fm1, titlePositionsMap, titleVisualShape);
		}
		
		g.setFont(f2);
		FontMetrics fm2 = g.getFontMetrics(f2);
		if(subtitle != null){
			drawLabel(g, subtitle, "subtitle", (width - fm2.stringWidth(subtitle) + length) / 2, 46, titlePositionsMap);			
			setTitleVisualShape("subtitle", subtitle, fm2, titlePositionsMap, titleVisualShape);
		}

		
		Rectangle rect = null;
		
		if (titleVisualEffect == TitleVisualEffect.TITLE) { // title
			rect = titleVisualShape.get("title");		
		}
		else if (titleVisualEffect == TitleVisualEffect.SUBTITLE) { // subtitle
			rect = titleVisualShape.get("subtitle");		
		}
		
		if(rect != null) {
			g.setStroke(new BasicStroke(3.0f));
			g.setColor(Color.orange);
			g.drawRoundRect((int)rect.getX(), (int)rect.getY(), (int)rect.getWidth(), (int)rect.getHeight(), 5, 5);
		}
		
		g.dispose();
		Lb_title.setIcon(new ImageIcon(title_img));		
	}

	/**
	 * Subclasses return a positive value to shift the centred titles right by half of it.
	 */
	protected int getExtraSpacing() {
		return 0;
	}
	
	public JPanel getGraphPane() {
		return graphPanel;
	}
	
	public String getMapTitle() {
		return mapTitle;
	}
	
	public String getMapSubTitle() {
		return mapSubTitle;
	}

	/**
	 * Passes the current range, the sorted data and the scale type to the slider before the
	 * subclass draws it, so slider colours match the data before draw_map uses them.
	 */
	public void updateSlider(){
		slider.setValues(min, max, getData(), getDataLength(), mapFrm.getScaleType());
		drawAllSliders();
	}

	
	/**
	 * Clears the year label image once, then each draw_Region adds its own label. The icons are
	 * set again so the labels show the new images.
	 */
	public void draw_map() {
		Graphics2D gd = yearLabel_img.createGraphics();
		gd.setColor(Color.white);
		gd.fillRect(0, 0, yearLabel_img.getWidth(), yearLabel_img.getHeight());
		gd.dispose();	
		
		for(int i = 0 ; i< yearCount; i++) {
			draw_Region(i);
		}		
		Lb_map.setIcon(new ImageIcon(map_img));
		Lb_year.setIcon(new ImageIcon(yearLabel_img));	
	}
	
	/**
	 * Does nothing until the map is loaded. Each year occupies one slot: for year 2 with width 173
	 * and padding 15, leftx = 20 + 2 * 188 = 396, rightx = 396 + 173 + 20 = 589, and conx = 406.
	 */
	public void draw_Region(int yearInd) {
		// if the map is not loaded.
		if(mapFrm.getMapLoadedFlag() == 0) return; 
		double scale = mapFrm.getMapScale();
		
		Graphics2D g2d = map_img.createGraphics();	
		
		double conx = xScreenOffset + yearInd * (imageWidth + imageWidthPadding) + 10;
		double cony = 97.0 * scale + 10.0 + imageHeightPadding;

		int leftx = xScreenOffset + yearInd * (imageWidth + imageWidthPadding);
		int rightx = leftx + imageWidth + 20;
		int topy = 0 ;
		int boty = topy + imageHeight + imageHeightPadding;
		
		// First pass: the subclass sets each region's values for this year and fills it.
		for (int j = 0; j < regionListLength; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);
			setRegionValues(yearInd, apath);
			drawEachRegionInMap(yearInd, leftx, rightx, topy, boty, conx, cony,  
					scale, g2d, apath, null);
	    }	
		
		// draw US outline
		drawUSOutline(yearInd, g2d, leftx, rightx, topy, boty, conx, cony,  scale);
		
		// redraw the region borders on top of the US outline
		for (int j = 0; j < regionListLength; j++) { 	
			LaPath apath = mapFrm.getRegionList().get(j);
			drawEachRegionInMap(yearInd, leftx, rightx, topy, boty, conx, cony,
					scale, g2d, apath, "coloredRegion");
	    }
	

		// draw year label
		Graphics2D gd = yearLabel_img.createGraphics();

		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		drawYearLabel(gd, yearInd, leftx);
		gd.dispose();		
		g2d.dispose();
	}
	
	/**
	 * The label is centred over its map slot at baseline yScreenOffset + 7. Because the label text
	 * is also its position key, two categories with the same text would share one stored position.
	 */
	public void drawYearLabel(Graphics2D gd, int yearInd, int leftx) {
		Font font1 = (Font)getParameters(mapFrm).get("YEAR_LABEL_FONT");
		gd.setFont(font1);
		gd.setColor(Color.black);
		gd.setStroke(new BasicStroke(1.0f));
		
		String yearLabel = mapFrm.getCategories()[yearInd];

		FontMetrics metrics = gd.getFontMetrics(font1);
		
		if (yearLabelPositionsMap == null) {
			yearLabelPositionsMap = new HashMap<String, LabelPosition>(); 			
		}
		drawLabel(gd, yearLabel, yearLabel, leftx + (imageWidth - metrics.stringWidth(yearLabel)) / 2, yScreenOffset + 7, yearLabelPositionsMap);

		// Highlighted labels get an orange box sized from the stored position, so the box follows
		// a label that was moved.
		if (yearLabelVisualEffect) {
			gd.setColor(Color.orange);
			gd.setStroke(new BasicStroke(3.0f));

			LabelPosition labelPosition = yearLabelPositionsMap.get(yearLabel);
			int x = labelPosition.getX();
			int y = labelPosition.getY();
			gd.drawRoundRect(x-4, y - metrics.getHeight() + 1, metrics.stringWidth(yearLabel) + 8, metrics.getHeight() + 1, 4, 4);
			
		}
	}
	
	/**
	 * The first draw for a purpose uses the default point and records it. Later draws reuse the
	 * stored point, which Ctrl+arrow may have changed, until the map is cleared.
	 */
	public static void drawLabel(Graphics2D g, String label, String purpose, int defaultX, int defaultY, HashMap<String, LabelPosition> positionsMap) {
		if (positionsMap.size() == 0 || positionsMap.get(purpose) == null) {
			int x = defaultX;
			int y = defaultY;
			g.drawString(label, x, y);
			positionsMap.put(purpose, new LabelPosition(x, y)); 
		}
		else {
			LabelPosition labelPosition = positionsMap.get(purpose);
			int x = labelPosition.getX();
			int y = labelPosition.getY();
			g.drawString(label, x, y);			
		}
	}
	
	public Color getColor(double value, Color defColor) {	
		return slider.getColor(value, defColor); 
	}

	// get color for change view
	public Color getColor(double curData, double nextData, Color defColor){
		Color c = defColor;
		if (nextData == Missingdata || curData == Missingdata) {
			return c;
		}
		// change view
		if (isChangeView) {
				if(slider.isInHighRange(curData)){ // high
	    			if(slider.isInMidRange(nextData)) { // low -mid
	    				c = getLighterColor(slider.getLowColor(), lowMixedColor);
	    			}
	    			else if (slider.isInLowRange(nextData)) { // low
	    				c = slider.getLowColor();
	    			}
	    		}
	    		else if(slider.isInLowRange(curData)) { // low
	    			if (slider.isInMidRange(nextData)) { // high - mid
	    				c = getLighterColor(slider.getHighColor(), highMixedColor);
	    			} 
	    			else if (slider.isInHighRange(nextData)) { // high
	    				c = slider.getHighColor();
	    			}
	    		}
	    		else  { // mid
	    			if (slider.isInHighRange(nextData)) { // high
	    				c = slider.getHighColor();
	    			} 
	    			else if (slider.isInLowRange(nextData)) { // low
	    				c = slider.getLowColor();
	    			}
	    		}
		}    		
		else {
			// unchanged view
			if(slider.isInHighRange(curData) && slider.isInHighRange(nextData)) { // high
				c = slider.getHighColor();
			}
			else if(slider.isInLowRange(curData) && slider.isInLowRange(nextData)) { // low
				c = slider.getLowColor();	
			}
			else if(slider.isInMidRange(curData) && slider.isInMidRange(nextData)) { // mid
				c = slider.getMidColor();
			}
		}		
		return c;
	}	


	/**Get a lighter color, or defValue if it is not null
	 * @param color
	 * @param defValue
	 * @return
	 */
	public static Color getLighterColor(Color color, Color defValue) {
		// A user-picked mixed colour always takes precedence over computed lightening.
		if (defValue != null) return defValue;
		
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		final double FACTOR = 0.5;

		// With FACTOR 0.5 this is 2, the smallest nonzero channel allowed before doubling.
		int i = (int)(1.0 / (1.0 - FACTOR));

		// Black cannot be lightened by doubling, so it maps to (2, 2, 2).
		if ( r == 0 && g == 0 && b == 0) {
			return new Color(i, i, i);
		}
		// Raising small nonzero channels to 2 and then doubling: (100, 0, 1) becomes (200, 0, 4),
		// and 200 becomes min(400, 255) = 255.
		if ( r > 0 && r < i ) r = i;
		if ( g > 0 && g < i ) g = i;
		if ( b > 0 && b < i ) b = i;

		return new Color(Math.min((int)(r/FACTOR), 255),
				Math.min((int)(g/FACTOR), 255),
				Math.min((int)(b/FACTOR), 255));			
	}

	   /**
	    * Marks a region with a band only if its value stays in the same band in each of the
	    * yearCount entries. Otherwise it is marked null. stateData must hold at least yearCount
	    * entries whose text parses as a double. Index 0 is read first as the reference and then
	    * compared again in the loop.
	    */
	   protected void setRegionSliderRange(LaPath apath, LinkedList stateData, Slider slider) {
	    	double value = Double.parseDouble(stateData.get(0).toString());
	    	SliderRange range = getRange(value, slider); 
	    	for (int i = 0; i < yearCount; i++) {
	    		value = Double.parseDouble(stateData.get(i).toString());
	    		if(getRange(value, slider) != range){
	    			apath.setSliderRange(null);
	    			return;
	    		}
	    	}
	    	apath.setSliderRange(range);
	    }
	    
	    /**
	     * Tests high, then mid, then low, so a value that fits more than one band takes the first
	     * match. A value in none gives null.
	     */
	    protected SliderRange getRange(double value, Slider slider) {
	    	if(slider.isInHighRange(value)){
	    		return SliderRange.HIGH;
	    	}
	    	else if(slider.isInMidRange(value)) {
	    		return SliderRange.MID;
	    	}
	    	else if(slider.isInLowRange(value)) {
	    		return SliderRange.LOW;
	    	}
	    	return null;
	    }

	/**
	 * Returns the slider colour for the region's stored band, or defColor when the region has no
	 * single band.
	 */
	protected Color getColor(LaPath apath, Slider slider, Color defColor) {
		if(apath.getSliderRange() == SliderRange.HIGH) {
			return slider.getHighColor();			
		}
		if(apath.getSliderRange() == SliderRange.MID) {
			return slider.getMidColor();
		}
		if(apath.getSliderRange() == SliderRange.LOW) {
			return slider.getLowColor();
		}
		
		return defColor;
	}
	

	public double[] getData(){
		return mapFrm.getAllData_Sorted();
	}
	
	public int getDataLength() {
		return mapFrm.getAllDataLength();
	}

	public BufferedImage getTitleImg() {
		return title_img;
	}

	public BufferedImage getYearLabelImg() {
		return yearLabel_img;
	}

	public BufferedImage getMapImg() {
		return map_img;
	}

	public BufferedImage getSliderImg() {
		return slider_img;
	}

	public Component getTopParent() {
		return this;
	}

	public void setSliderTitle(String sliderTitle) {
		slider.setTitle(sliderTitle);
	}

	public void setSliderSubTitle(String sliderSubTitle) {
		slider.setSubtitle(sliderSubTitle);
	}

	public String getSliderTitle() {
		return slider.getTitle();
	}

	public String getSliderSubTitle() {
		return slider.getSubtitle();
	}

	public Font getFont(String fontType) {
		return (Font)getParameters(mapFrm).get(fontType);
	}

	/**
	 * The font is stored in this view's parameters. Slider fonts are also pushed to the slider so
	 * it redraws with them; the title fonts are read from the parameters on the next draw_title.
	 */
	public void setFont(String fontType, Font font) {
		Map<String, Object> parameters = getParameters(mapFrm);

		if (parameters.containsKey(fontType)) parameters.remove(fontType);
		
		parameters.put(fontType, font);
		
		if (fontType.equals("SLIDER_TITLE_FONT") ||
		    	fontType.equals("SLIDER_SUBTITLE_FONT") ||
		    		fontType.equals("SLIDER_VALUE_FONT")) {
			setSliderFont(fontType, font);
		}
	}

	protected void setSliderFont(String fontType, Font font) {
		slider.setFont(fontType, font);		
	}

	public void kill() {
		dispose();		
	}
	
	/**
	 * Writes only non-null texts, so an unset title leaves any earlier stored value in place.
	 */
	public void saveTitles() {
		Map<String, Object> parameters = getParameters(mapFrm);
		String title = getMapTitle();
		if (title != null)
			parameters.put("title", title);

		title = getMapSubTitle();
		if (title != null)
			parameters.put("subtitle", title);

		title = getSliderTitle();
		if (title != null)
			parameters.put("sliderTitle", title);

		title = getSliderSubTitle();
		if (title != null)
			parameters.put("sliderSubtitle", title);
	}

	/**
	 * Slider colours are always saved. The missing-value colour is saved when missing values are
	 * drawn, and mixed colours only when the subclass uses them and the user picked one.
	 */
	public void saveColors() {
		Map<String, Object> parameter = getParameters(mapFrm);
		slider.saveColors(parameter);
		if(needDrawMissingValue()) {
			parameter.put("missingValueColor", missingValueColor);
		}
		if(hasMixedColor()) {
			if(lowMixedColor != null) {
				parameter.put("lowMixedColor", lowMixedColor);
			}
			if(highMixedColor != null) {
				parameter.put("highMixedColor", highMixedColor);
			}
		}
	}
	
	public void saveSliderPercents() {
		slider.savePercents(getParameters(mapFrm));
	}

	/**
	 * A view with one slider reports a single entry; views with more sliders can override this.
	 */
	public HashMap<String, Slider.SliderPosition> getSliderInfo() {
		HashMap<String, Slider.SliderPosition> result = new HashMap<String, Slider.SliderPosition>();	
		result.put("slider", Slider.SliderPosition.SLIDER);
		return result; 
	}

	public boolean writeSliderTitles() {
		return true;
	}

	public boolean writeTitles() {
		return true;
	}
	
	public boolean writeYearLabels() {
		return true;
	}

	public boolean writeCategory() {
		return false;
	}

	public void setMouse_dragged(boolean mouse_dragged) {
		this.mouse_dragged = mouse_dragged;
	}
	public boolean isMouseDragged(){
		return this.mouse_dragged;
	}
	
	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}
	/**
	 * Each selected part is handled in turn: year labels, then the chosen title line, then the
	 * slider, so one Ctrl+arrow press can move several selected parts at once.
	 */
	public void keyPressed(KeyEvent e) {
		if (yearLabelVisualEffect) {
			if (moveLabel(e, yearLabelPositionsMap)) redrawYearLabels();
		}
		
		if (titleVisualEffect != TitleVisualEffect.NONE) {  // for Key "Control - left/up/down/right"
			if (moveLabel(e, getTitlePositionMap(titleVisualEffect, titlePositionsMap))) {
				draw_title();
			}			
		}
		moveSliderLabels(e);
	}
	
	protected void moveSliderLabels(KeyEvent e) {
		if (slider.getVisualEffectPart() != Slider.SliderPart.NONE)	
			if (slider.moveLabel(e)) drawAllSliders();
	}
	
	/**
	 * Only Ctrl+arrow keys move labels, 2 pixels per press; left and up are negative. Without
	 * positions it reports no move.
	 */
	protected boolean moveLabel(KeyEvent e, HashMap<String, LabelPosition> positionsMap) {
		if (positionsMap == null || positionsMap.size() == 0) {
			return false;
		}
		
    	if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isControlDown()) {
    		return move("x", -2, positionsMap);
    	}
    	if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isControlDown()) {
    		return move("x", 2, positionsMap);
    	}    	
    	if (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown()) {
    		return move("y", -2, positionsMap);
    	}
    	if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown()) {
    		return move("y", 2, positionsMap);    		
    	}    	
    	return false;
    }	
	
	/**
	 * Shifts every position in the given map, which for year labels moves all of them together.
	 */
	private boolean move(String direction, int offset, HashMap<String, LabelPosition> positionsMap) {
		for (LabelPosition pos : positionsMap.values()) {
			if (direction.equals("x")) {				
				pos.setX(pos.getX() + offset);
			}
			else {
				pos.setY(pos.getY() + offset);				
			}
		}
		return true;
	}
		
	protected class MouseClickActions extends MouseAdapter{
		public void mouseClicked(MouseEvent e) {				
			// A single click on the title panel selects the line under the pointer (or none) and
			// clears the year label and slider selections. A double click on a title line opens
			// the text editor.
			if (e.getSource() == titlePanel) {
				titlePanel.requestFocusInWindow();// for Key "Control - left/up/down/right" to move the title
				TitleVisualEffect titleVisual = inTitleArea(e.getX(), e.getY(), titleVisualShape);
				// select title
				if (e.getClickCount() == 1) {
					if (titleVisualEffect != titleVisual) {
						setTitleVisualEffect(titleVisual);
						draw_title();							
					}
					if (yearLabelVisualEffect) {
						yearLabelVisualEffect = false;
						redrawYearLabels();
					}
					if (slider.getVisualEffectPart() != Slider.SliderPart.NONE) {
						slider.setVisualPart(Slider.SliderPart.NONE);
						drawAllSliders();
					}
				} // edit title
				else if (e.getClickCount() == 2 && titleVisual != TitleVisualEffect.NONE) { 
					SubViewTemplate template = (SubViewTemplate)titlePanel.getTopLevelAncestor();
					String[] titles = {getMapTitle(), getMapSubTitle()};
					new EditTextDialog(template, getMapTitle(), getMapSubTitle(), getSliderTitle(), getSliderSubTitle());
					setTitleVisualEffect(TitleVisualEffect.NONE);
					// A changed text gets a different width, so its old centred position is
					// dropped and the next draw recentres it.
					if (hasTitleChanged(titles) == true) {
						titlePositionsMap = null;	
					}
					
					// redraw
					repaint();
				}				
			} // end for title

			else if (e.getSource() == Lb_year) {
				Lb_year.requestFocusInWindow();
			    // Year labels can be selected only after they have been drawn once. One click
			    // selects them all; a double click while selected opens the year label font dialog
			    // and then clears the selection.
			    if (yearLabelPositionsMap == null) return;
				if (e.getClickCount() == 1 && yearLabelVisualEffect == false) {								
					yearLabelVisualEffect = true;
					redrawYearLabels();
				}
				else if (yearLabelVisualEffect == true && e.getClickCount() == 2) {
					new FontDialog(getTemplate(), getTemplate(), "YEAR_LABEL_FONT", "Edit year label font", -1, null);
					yearLabelVisualEffect = false;
					redrawYearLabels();
				}
			}			
			else if (e.getSource() == jscrl) {
				if (yearLabelVisualEffect) {
					yearLabelVisualEffect = false;
					redrawYearLabels();
				}
				if (titleVisualEffect != TitleVisualEffect.NONE) {
					setTitleVisualEffect(TitleVisualEffect.NONE);
					draw_title();							
				}
				if (slider.getVisualEffectPart() != Slider.SliderPart.NONE) {
					slider.setVisualPart(Slider.SliderPart.NONE);
					drawAllSliders();
				}
				
			}
			
		}	// end for mouse click
	}	

	private class SwitchViewAction implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String command = ae.getActionCommand();
			// The command is the item's text, so renaming either menu item changes which view this
			// picks.
			isChangeView = command.equals("Change-View");
			jMenuChangeView.setSelected(isChangeView);
			jMenuUnChangeView.setSelected(!isChangeView);
			// Only the box and maps depend on the view mode, so the title and slider are not
			// redrawn.
			draw_box();
			draw_map();
		}
	}
	private class FocusViewAction implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			createFocusView();
		}
	}
	
	private class changeMissingValueColor implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// A cancelled chooser returns null, which keeps the old colour and skips the redraw.
			Color newColor = JColorChooser.showDialog(getTemplate(), "Pick color to draw missing values...", missingValueColor);
			if (newColor != null) {
				missingValueColor = newColor;
				draw_map();
			}
		}
	}	
	
	/**
	 * true edits the low mixed colour and false the high one. The chooser starts from the current
	 * colour, which may be null before one is picked.
	 */
	protected void changeLowMixedColor(boolean flag) {
		Color oldColor = (flag) ? lowMixedColor : highMixedColor;		
		Color newColor = JColorChooser.showDialog(getTemplate(), "Pick color ", oldColor);			
		if (newColor != null) {
			if (flag) {
				lowMixedColor = newColor;
			}
			else {
				highMixedColor = newColor;			
			}
			draw_map(); // redraw
		}		
	}	
	
	protected class changeMixedColor implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// Compares the item text; any other command is treated as the high mixed colour.
			if (command.equals("Low-Mixed-Color")) {
				changeLowMixedColor(true);
			}
			else {
				changeLowMixedColor(false);
			}			
		}
	}
	/**
	 * Number of numbered items in each of the Coarse Search and Fine Search menus.
	 */
	public static final int candidatesCount = 6;
	protected JMenu jMenuExplanatoryVariable;
	
	/**
	 * Remembers which search menu an item belongs to, so one handler class serves both menus.
	 */
	private class CandidateViewHandler implements ActionListener {
		private boolean isFineSearch;
		
		CandidateViewHandler(boolean isFineSearch) {
			this.isFineSearch = isFineSearch;
		}
		
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();			
			showCandidateView(isFineSearch, command);
		}		
	}
	
	/**
	 * Hook for cognostic views; command is the item label, "1" to "6".
	 */
	protected void showCandidateView(boolean isFineSearch, String command) {}

}
