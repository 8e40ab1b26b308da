/*
 * Shows each variable in use as a column of three map strips: the top strip uses the main
 * category's values, the bottom strip uses the risk category's values, and the middle strip
 * combines them. Each outer strip has a vertical slider, and a region whose value lies in that
 * slider's mid range takes the slider's mid color. The middle map colors a region by which outer
 * panels include it, using combinedColor when both do. Data is pulled from mapFrm by
 * initializeData or dataPreparation, and paint sizes the off-screen BufferedImages and fills them
 * through draw_box, draw_titles, updateSlider and draw_map before handing them to JLabels as
 * icons. Mouse clicks highlight titles, category labels, year labels or slider parts, and Ctrl
 * plus an arrow key then moves the highlighted labels; settings are kept in the parameter map
 * returned by getParameters.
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
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The frame is its own MouseMotionListener, registered only on sliderPanel for slider dragging,
 * and its own KeyListener, registered on the year label, slider panel and title panel so
 * highlighted labels can be moved.
 */
@SuppressWarnings("serial")
public class SubsetCrossPlot extends JFrame implements TemplateInterface,
		MouseMotionListener, KeyListener {

	private LinkedList dataName;
	/**
	 * Keyed by the region ID as trimmed in setRegionValues; each list holds one value per year
	 * column, read by index and parsed from its string form.
	 */
	private HashMap<String, LinkedList> Data; // key: string; value: linear list
	/**
	 * Same shape as Data but for the risk category; it feeds the bottom panel and, through
	 * ProcessRiskData, the bottom slider's value range.
	 */
	private HashMap<String, LinkedList> riskData;
	private TCmaps mapFrm;
	/**
	 * The four buffers are recreated on every paint call with sizes derived from the current frame
	 * size and map scale, so they must not be cached across a resize.
	 */
	private BufferedImage buf_SliderImg;
	private BufferedImage buf_MapImg;
	private BufferedImage buf_yearImg;
	private BufferedImage buf_titleImg;

	/**
	 * Number of map columns; it equals the size of mapFrm's used-variable list and bounds every
	 * per-year loop and index into the Data lists.
	 */
	private int yearCount;
	/**
	 * Range of the main category values, passed to the top slider or merged with riskMin and
	 * riskMax when scales are shared.
	 */
	private double max;
	private double min;
	private double riskMax;
	private double riskMin;

	/**
	 * Sorted main category values from mapFrm, of which only the first allDataLength entries are
	 * handed to the slider.
	 */
	private double[] allData;
	/**
	 * Sized for every region and year, but only the first risk_allDataLength entries hold real
	 * (non-missing) values, and those are sorted.
	 */
	private double[] risk_allData;
	private int allDataLength;
	private int risk_allDataLength;

	private int SCREEN_WIDTH = 1024;
	private int SCREEN_HEIGHT = 820;
	private Color grayColor = new Color(228, 224, 220);

	private JPanel subContentPane; // as the content panel of a frame
	private JPanel sliderPanel;
	private JPanel titlePanel = new JPanel();

	private JScrollPane jscrl;
	private JLabel LbMp = new JLabel();
	private JLabel Lbyear = new JLabel();
	private JLabel LbTitle = new JLabel();
	private JLabel LbSlider = new JLabel();

	/**
	 * Left margin and top margin, in pixels, of the first map column inside the map and year-label
	 * buffers.
	 */
	private int xScreenOffset = 17; // for drawing
	private int yScreenOffset = 23;

	/**
	 * Placeholder sizes only; paint recomputes imageWidth and imageHeight from the map scale
	 * before anything is drawn.
	 */
	private int imageWidth = 130;
	private int imageHeight = imageWidth * 16 / 22;
	/**
	 * The middle strip is as tall as one outer map copy; totalImageHeight adds four outer copies,
	 * the middle strip and the margins.
	 */
	private int middleImageHeight;
	private int totalImageHeight;

	/**
	 * Gates mouseDragged: slider bars move only while this is true, and it changes only through
	 * setMouse_dragged.
	 */
	private boolean mouse_dragged = false;
	private Slider topSlider = new Slider(Slider.SliderPosition.TOPSLIDER,
			Slider.SliderType.VERTICAL);
	private Slider bottomSlider = new Slider(Slider.SliderPosition.BOTTOMSLIDER,
			Slider.SliderType.VERTICAL);

	// map's title and subtitle
	private String mapTitle; // map's title
	private String mapSubTitle; // map's subtitle

	/**
	 * Read by calculatePositions to pick how far right the second copy of each region sits: 0 for
	 * no shift, 1 for half a column width, 2 for a full column width.
	 */
	private int toggleView = 1; // common value
	// 0: one map or core map; 1: one half map map; 2: one map map
	private HashMap<String, LabelPosition> yearLabelPositionsMap;
	/**
	 * When true, drawYearLabel outlines every year label in orange and keyPressed moves all of
	 * them together.
	 */
	private boolean yearLabelVisualEffect = false;
	/**
	 * Key is the purpose string ("main category" or "risk category"); entries are created by
	 * drawLabel inside draw_category.
	 */
	private HashMap<String, LabelPosition> categoryPositionsMap;
	/**
	 * Last drawn bounding box of each category label, used both to erase the old label before
	 * redrawing and for click hit tests.
	 */
	private HashMap<String, Rectangle> categoryVisualShape;
	private boolean categoryVisualEffect = false;
	/**
	 * key: title/subtitle; value: position of its label
	 */
	private HashMap<String, LabelPosition> titlePositionsMap;
	/**
	 * Bounds of the drawn title and subtitle, filled by draw_titles and used for hit testing and
	 * the orange highlight.
	 */
	private HashMap<String, Rectangle> titleVisualShape;

	/**
	 * Which of title or subtitle is highlighted; anything other than NONE lets arrow keys move
	 * that label.
	 */
	private SubViewTemplate.TitleVisualEffect titleVisualEffect = SubViewTemplate.TitleVisualEffect.NONE;

	/**
	 * True makes both sliders use the union of the two value ranges and keeps their percents in
	 * step while dragging.
	 */
	private boolean isShareScale = true;
	private Color combinedColor = DefaultSettings.SubsetCross_combinedColor;

	// alignment menus
	private JCheckBoxMenuItem jMenuHalfAlighment;
	/**
	 * Handled by ToggleAction, which keeps exactly one of the three items selected by hand because
	 * they are independent check boxes.
	 */
	private JCheckBoxMenuItem jMenuZeroAlighment;
	private JCheckBoxMenuItem jMenuWholeAlighment;

	/**
	 * Shared and individual choices are likewise kept mutually exclusive by SliderSwitchAction.
	 */
	JCheckBoxMenuItem jMenuSharedSliders; // to change shared/individual sliders
	JCheckBoxMenuItem jMenuIndividualSliders;

	/**
	 * Parameters and data are loaded before layoutGUI because layoutGUI makes the frame visible,
	 * which triggers paint that needs fonts, data and slider colors. An exception in either step
	 * is printed and the frame is still created.
	 */
	public SubsetCrossPlot(TCmaps map) {
		super("Subset Cross Plot");
		this.mapFrm = map;
		try {
			initiateParameters();
			layoutGUI();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A resize drops every stored label position so titles, category labels and year labels
		// are placed afresh for the new size.
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resetPositionMaps();
				repaint();
			}
		});

		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * Builds the starting state in layers: the main frame's global title and subtitle override
	 * this view's defaults, then any title, subtitle, colors, percents and sharing mode saved in
	 * the view's own parameter map override those.
	 */
	private void initiateParameters() {
		// Set the map's title and subtitle,set fonts
		if (mapFrm.getGlobalTitle() == null)
			setMapTitle(getTitle());
		else
			setMapTitle(mapFrm.getGlobalTitle());

		// Without a global subtitle the main frame's own map subtitle is used, so a subtitle is
		// shown here even when none was saved.
		if (mapFrm.getGlobalSubtitle() == null)
			setMapSubTitle(mapFrm.getMapSubTitle());
		else
			setMapSubTitle(mapFrm.getGlobalSubtitle());

		setSliderTitle(null);
		setSliderSubTitle(null);

		topSlider.setMidColor(DefaultSettings.SubsetCross_topSliderMidColor);
		bottomSlider.setMidColor(DefaultSettings.SubsetCross_bottomSliderMidColor);

		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters != null) {
			if (parameters.get("title") != null)
				setMapTitle((String) parameters.get("title"));
			if (parameters.get("subtitle") != null)
				setMapSubTitle((String) parameters.get("subtitle"));
			// Each slider reads its own colors and percents from the same shared parameter map.
			topSlider.setColors(parameters);
			topSlider.setPercents(parameters);
			bottomSlider.setColors(parameters);
			bottomSlider.setPercents(parameters);

			Color clr = (Color) parameters.get("combinedColor");
			if (clr != null)
				combinedColor = clr;

			Boolean sharedScale = (Boolean) parameters.get("sharedSliders");
			if (sharedScale != null)
				isShareScale = sharedScale;
		}

		// These calls come after setColors, so whatever the parameters held for the high and low
		// colors, both sliders end with white there and only the mid colors show.
		topSlider.setHighColor(Color.white);
		topSlider.setLowColor(Color.white);
		bottomSlider.setHighColor(Color.white);
		bottomSlider.setLowColor(Color.white);

		// setFonts fills missing font entries that paint and the draw methods read directly
		// without null checks.
		setFonts();
		initializeData();
	}

	/**
	 * Builds the menus, the null-layout content panel and the scroll pane that holds the maps,
	 * then shows the frame and attaches mouse and key listeners.
	 */
	private void layoutGUI() {
		/***** Build and assign listeners to menu items **************/

		/** Set up menu ***/
		JMenuBar jMenuBar = new JMenuBar();

		JMenu jMenuText = new JMenu("Text");
		jMenuBar.add(jMenuText);
		JMenuItem jMenuTextEdit = new JMenuItem("Edit..");
		jMenuTextEdit.addActionListener(new EditTextAction());
		jMenuText.add(jMenuTextEdit);

		// option menu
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

		// edit alignment menu
		JMenu jMenuEditToggle = new JMenu("Alignment");
		// ToggleAction tells these items apart by their action command, which for a JMenuItem
		// defaults to its text, so renaming an item changes the behavior.
		jMenuZeroAlighment = new JCheckBoxMenuItem("0");
		jMenuHalfAlighment = new JCheckBoxMenuItem("1/2 map");
		// Matches the starting toggleView of 1.
		jMenuHalfAlighment.setSelected(true);
		jMenuWholeAlighment = new JCheckBoxMenuItem("1 map");
		jMenuBar.add(jMenuEditToggle);
		jMenuEditToggle.add(jMenuZeroAlighment);
		jMenuEditToggle.add(jMenuHalfAlighment);
		jMenuEditToggle.add(jMenuWholeAlighment);

		jMenuZeroAlighment.addActionListener(new ToggleAction());
		jMenuHalfAlighment.addActionListener(new ToggleAction());
		jMenuWholeAlighment.addActionListener(new ToggleAction());

		JMenu jMenuColor = new JMenu("Colors");
		JMenuItem jMenuCombinedColor = new JMenuItem("Combined Color");
		jMenuCombinedColor
				.setToolTipText("Change the color of regions in both subsets.");
		jMenuCombinedColor.addActionListener(new ChangeCombinedColorAction());
		jMenuBar.add(jMenuColor);
		jMenuColor.add(jMenuCombinedColor);

		// create menu: Sliders
		JMenu jMenuSlider = new JMenu("Sliders");
		// SliderSwitchAction also matches on the item text; only "Individual Sliders" turns
		// sharing off.
		jMenuSharedSliders = new JCheckBoxMenuItem("Shared Sliders");
		jMenuIndividualSliders = new JCheckBoxMenuItem("Individual Sliders");

		jMenuSharedSliders.addActionListener(new SliderSwitchAction());
		jMenuIndividualSliders.addActionListener(new SliderSwitchAction());

		jMenuBar.add(jMenuSlider);
		jMenuSlider.add(jMenuSharedSliders);
		jMenuSlider.add(jMenuIndividualSliders);
		// Marked selected regardless of isShareScale, which may have been loaded as false from
		// parameters.
		jMenuSharedSliders.setSelected(true);

		JMenu jMenuPrint = new JMenu("Print");
		jMenuBar.add(jMenuPrint);
		JMenuItem jMenuPrintImage = new JMenuItem("Print image..");
		jMenuPrintImage.addActionListener(new PrintTemplate(this));
		jMenuPrint.add(jMenuPrintImage);

		setJMenuBar(jMenuBar);

		/*************** setup panel *********************/
		subContentPane = new JPanel();
		subContentPane.setBackground(Color.white);
		// use null layout
		subContentPane.setLayout(null);

		Lbyear.setBackground(Color.white);
		titlePanel.setBackground(Color.white);
		sliderPanel = new JPanel();
		sliderPanel.setBackground(Color.white);

		// The year labels sit in the column header, so they scroll horizontally together with the
		// maps in LbMp.
		jscrl = new JScrollPane(LbMp);
		jscrl.setColumnHeaderView(Lbyear);
		jscrl.getColumnHeader().setOpaque(false);
		jscrl.getViewport().setBackground(Color.white);
		jscrl.setBorder(null);
		jscrl.setBackground(Color.white);

		sliderPanel.add(LbSlider);
		titlePanel.add(LbTitle);
		subContentPane.add(sliderPanel);
		subContentPane.add(titlePanel);
		subContentPane.add(jscrl);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBackground(Color.white);
		contentPane.setLayout(new BorderLayout());
		contentPane.add(subContentPane, BorderLayout.CENTER);

		// setVisible triggers the first paint, which needs initiateParameters to have run.
		pack();
		this.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		this.setLocation(100, 10);
		setVisible(true);

		// Clicks on all four areas share one MouseActions type, which branches on the event
		// source.
		titlePanel.addMouseListener(new MouseActions());
		sliderPanel.addMouseListener(new MouseActions());
		sliderPanel.addMouseMotionListener(this);
		Lbyear.addMouseListener(new MouseActions());
		jscrl.addMouseListener(new MouseActions());

		Lbyear.addKeyListener(this);
		sliderPanel.addKeyListener(this);
		titlePanel.addKeyListener(this);
	}

	/**
	 * A cancelled color chooser returns null, which keeps the old color; the map is redrawn in
	 * either case.
	 */
	private void changeCombinedColorAction(Container component) {
		// change the color
		Color newColor = JColorChooser.showDialog(component,
				"Change the color of regions in both subsets", combinedColor);
		if (newColor != null)
			combinedColor = newColor;

		draw_map();
	}

	/**
	 * Hit test against the category rectangles recorded by draw_category, so it depends on a
	 * slider draw having run first.
	 */
	private boolean inCategoryVisualShape(int x, int y) {
		for (Shape shape : categoryVisualShape.values())
			if (shape.contains(x, y))
				return true;
		return false;
	}

	/**
	 * Compares a snapshot taken before a text dialog with the current titles; a null snapshot
	 * entry never counts as a change. For example, snapshot {"A", null} and current title "B"
	 * gives true.
	 */
	private boolean hasTitleChanged(String[] titles) {
		if (titles[0] != null && !titles[0].equals(getMapTitle()))
			return true;
		if (titles[1] != null && !titles[1].equals(getMapSubTitle()))
			return true;
		return false;
	}

	/**
	 * Repaints only the year label strip, used when the highlight toggles or labels move, so the
	 * map buffer is left untouched.
	 */
	private void redrawYearLabels() {
		Graphics2D gd = buf_yearImg.createGraphics();
		gd.setColor(Color.white);
		gd.fillRect(0, 0, buf_yearImg.getWidth(), buf_yearImg.getHeight());

		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		for (int i = 0; i < yearCount; i++) {
			// Passes 0 as the left edge, unlike draw_map, which passes each column's left edge.
			drawYearLabel(gd, i, 0);
		}

		gd.dispose();
		// A new ImageIcon is set so the label picks up the changed buffer.
		Lbyear.setIcon(new ImageIcon(buf_yearImg));
	}

	/**
	 * Only adds entries that are absent, so fonts chosen earlier are kept. Nothing happens when
	 * the parameter map is null.
	 */
	private void setFonts() {
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null)
			return;

		// When the main frame has a global title or subtitle, its own title fonts become the
		// defaults here, so the shared text also looks the same.
		Map<String, Object> tcMapPars = mapFrm.getParameters(mapFrm);
		Font defaultFont;

		// TITLE_FONT
		defaultFont = mapFrm.getGlobalTitle() == null ? DefaultSettings.TITLE_FONT
				: (Font) tcMapPars.get("TITLE_FONT");
		if (parameters.get("TITLE_FONT") == null)
			parameters.put("TITLE_FONT", defaultFont);

		// SUBTITLE_FONT
		defaultFont = mapFrm.getGlobalSubtitle() == null ? DefaultSettings.SUBTITLE_FONT
				: (Font) tcMapPars.get("SUBTITLE_FONT");
		if (parameters.get("SUBTITLE_FONT") == null)
			parameters.put("SUBTITLE_FONT", defaultFont);

		// SLIDER_VALUE_FONT
		if (parameters.get("SLIDER_VALUE_FONT") == null)
			parameters.put("SLIDER_VALUE_FONT",
					DefaultSettings.SLIDER_VALUE_FONT);

		// YEAR_LABEL_FONT
		if (parameters.get("YEAR_LABEL_FONT") == null)
			parameters.put("YEAR_LABEL_FONT", DefaultSettings.YEAR_LABEL_FONT);

		// CATEGORY_FONT
		if (parameters.get("CATEGORY_FONT") == null)
			parameters.put("CATEGORY_FONT", DefaultSettings.CATEGORY_FONT);

		// Sliders read their value font (and any others they use) from the map after the defaults
		// are filled in.
		topSlider.setFonts(parameters);
		bottomSlider.setFonts(parameters);
	}

	/**
	 * Applies a double-click color edit to whichever slider has an entered bar, with the top
	 * slider taking precedence. The entered bar is then cleared so the next click starts fresh,
	 * and both sliders and the map are redrawn with the new color.
	 */
	private void changeColorAction(Container component) {
		if (topSlider.getBarEntered() != null) {
			topSlider.mouseClicked(component);
			topSlider.setBarEntered(null);
			drawAllSliders();
			draw_map();
		} else if (bottomSlider.getBarEntered() != null) {
			bottomSlider.mouseClicked(component);
			bottomSlider.setBarEntered(null);
			drawAllSliders();
			draw_map();
		}
	}

	protected SubsetCrossPlot getTemplate() {
		return this;
	}

	private void setTitleVisualEffect(SubViewTemplate.TitleVisualEffect visualEffect) {
		titleVisualEffect = visualEffect;
	}

	public void setMapSubTitle(String mapSubTitle) {
		this.mapSubTitle = mapSubTitle;
	}

	/**
	 * Drops the data arrays and both sliders before disposing, so no draw or event method may run
	 * on this frame afterwards.
	 */
	public void kill() {
		allData = null;
		risk_allData = null;
		riskData = null;
		Data = null;
		topSlider = null;
		bottomSlider = null;
		dispose();
	}

	/**
	 * Writes only non-null titles, leaving any stored value in place when a title is null.
	 */
	public void saveTitles() {
		Map<String, Object> parameters = this.getParameters(mapFrm);
		String title = this.getMapTitle();
		if (title != null)
			parameters.put("title", title);
		title = this.getMapSubTitle();
		if (title != null)
			parameters.put("subtitle", title);
	}

	/**
	 * The combined color is saved next to the slider colors so initiateParameters can restore it.
	 */
	public void saveColors() {
		Map<String, Object> parameter = this.getParameters(mapFrm);
		topSlider.saveColors(parameter);
		bottomSlider.saveColors(parameter);
		parameter.put("combinedColor", combinedColor);
	}

	/**
	 * Every read and write of this view's settings goes through this one map owned by the project
	 * file reader, so changes here persist with the project.
	 */
	public Map<String, Object> getParameters(TCmaps mapFrm) {
		return mapFrm.getProjectFileReader().getSubsetCrossParameters();
	}

	/**
	 * Returns null for a key not in the map; setFonts fills the common keys with defaults.
	 */
	public Font getFont(String fontType) {
		return (Font) this.getParameters(mapFrm).get(fontType);
	}

	/**
	 * Slider title, subtitle and value fonts are also pushed into both sliders, which keep their
	 * own copies; other fonts are read from the map on the next draw.
	 */
	public void setFont(String fontType, Font font) {
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters.containsKey(fontType))
			parameters.remove(fontType);
		parameters.put(fontType, font);

		if (fontType.equals("SLIDER_TITLE_FONT")
				|| fontType.equals("SLIDER_SUBTITLE_FONT")
				|| fontType.equals("SLIDER_VALUE_FONT")) {
			topSlider.setFont(fontType, font);
			bottomSlider.setFont(fontType, font);
		}
	}

	/**
	 * Only stores the text; the title image is rebuilt by the next draw_titles call.
	 */
	public void setMapTitle(String mapTitle) {
		this.mapTitle = mapTitle;
	}
	
	public String getMapTitle() {
		return mapTitle;
	}

	public String getMapSubTitle() {
		return mapSubTitle;
	}

	/**
	 * Recomputes the whole layout from the frame size and map scale, then rebuilds every buffer.
	 * The sequence is box, titles, sliders, map, because draw_map draws over the bands that
	 * draw_box painted.
	 */
	public void paint(Graphics g) {
		int height = getSize().height;
		int width = getSize().width;

		// At map scale 1.0 this gives imageWidth 173 and imageHeight 173*97/153 = 109, so
		// totalImageHeight is 23 + 4*109 + 109 + 20 = 588.
		imageWidth = (int) (mapFrm.getMapScale() * 153) + 20;
		imageHeight = imageWidth * 97 / 153;
		middleImageHeight = imageHeight;
		totalImageHeight = yScreenOffset + 4 * imageHeight + middleImageHeight
				+ 20;

		// For example, 5 columns of 173 give 887 pixels plus 22 of margin.
		int totalImageWidth = yearCount * imageWidth + 22;
		super.paint(g);

		Font f2 = (Font) getParameters(mapFrm).get("CATEGORY_FONT");
		// The frame's metrics for the category font size the side column, without a Graphics.
		FontMetrics metrics = this.getFontMetrics(f2);
		// The side column fits the wider category name plus 30 pixels, limited to 100..180; a
		// 70-pixel name gives 100.
		int length = Math.max(metrics
				.stringWidth(mapFrm.getMainCategory()), metrics
				.stringWidth(mapFrm.getRiskCategory())) + 30;
		length = Math.min(length, 180);
		length = Math.max(length, 100);

		// If the maps and side column fit, the maps are centered and the slider panel fills the
		// space to their left; otherwise the side column keeps its fixed width and the map area
		// scrolls.
		if (totalImageWidth + length < width) {
			// Example: width 1024, totalImageWidth 887, length 120 gives jscrl x 128 and width
			// 895, and slider xStart 40 + 8 = 48.
			jscrl.setBounds((width - totalImageWidth + length) / 2, 70,
					(width + totalImageWidth - length) / 2,
					totalImageHeight + 7);
			sliderPanel.setBounds(0, 0, (width - totalImageWidth + length) / 2,
					height);
			buf_SliderImg = (BufferedImage) sliderPanel.createImage(
					(width - totalImageWidth + length) / 2, height);

			topSlider.setXStart(40 + (width - totalImageWidth - length) / 2);
			bottomSlider.setXStart(40 + (width - totalImageWidth - length) / 2);
		} else {
			// The height is capped at height - 150 so the scroll pane never reaches below the
			// frame and scrolls instead.
			jscrl.setBounds(length, 70, width - length - 10, Math.min(
					totalImageHeight + 30, height - 150));
			sliderPanel.setBounds(0, 0, length, height);
			buf_SliderImg = (BufferedImage) sliderPanel.createImage(length,
					height);

			topSlider.setXStart(50);
			bottomSlider.setXStart(50);
		}

		// The title strip spans 85% of the width starting at 14%, matching the width used by
		// draw_titles to center text.
		titlePanel.setBounds(width * 14 / 100, 0, width * 85 / 100, 70);

		// Each slider spans two map copies less 20 pixels; at height 820 and imageHeight 109 the
		// top one starts at 110 with length 198, and the bottom one starts at 110 + 218 + 109 + 20
		// = 457.
		topSlider.setYStart(height * 11 / 100 + 20);
		topSlider.setLengths(2 * imageHeight - 20);
		bottomSlider.setYStart(topSlider.getYStart() + 2 * imageHeight
				+ middleImageHeight + 20);
		bottomSlider.setLengths(2 * imageHeight - 20);

		Graphics2D g2d = buf_SliderImg.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, buf_SliderImg.getWidth(), buf_SliderImg.getHeight());
		g2d.dispose();

		// The year strip is 22 pixels tall, enough for labels drawn at y = yScreenOffset - 7.
		buf_yearImg = (BufferedImage) subContentPane.createImage(
				totalImageWidth, 22);
		g2d = buf_yearImg.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, totalImageWidth, 22);

		g2d.dispose();
		buf_MapImg = (BufferedImage) subContentPane.createImage(
				totalImageWidth + 10, totalImageHeight - 15);
		buf_titleImg = (BufferedImage) titlePanel.createImage(width * 85 / 100,
				70);
		// The buffers were just recreated, so each must be filled before it is shown.
		draw_box();
		draw_titles();
		updateSlider();
		draw_map();
		this.validate();
	}

	/**
	 * With shared scales both sliders get the union range; for example, main 2..10 and risk 0..8
	 * give both 0..10, while each still receives its own sorted values.
	 */
	private void updateSlider() {
		if (!isShareScale) {
			topSlider.setValues(min, max, allData, allDataLength, mapFrm.getScaleType());
			bottomSlider.setValues(riskMin, riskMax, risk_allData,
					risk_allDataLength, mapFrm.getScaleType());
		} else {
			double sharedMin = Math.min(min, riskMin);
			double sharedMax = Math.max(max, riskMax);
			topSlider.setValues(sharedMin, sharedMax, allData, allDataLength, mapFrm.getScaleType());
			bottomSlider.setValues(sharedMin, sharedMax, risk_allData,
					risk_allDataLength, mapFrm.getScaleType());
		}

		drawAllSliders();
	}

	/**
	 * Clears the whole slider buffer once, then both sliders draw into it and the label gets a
	 * fresh icon.
	 */
	private void drawAllSliders() {
		Graphics2D g2d = buf_SliderImg.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, buf_SliderImg.getWidth(), buf_SliderImg.getHeight());

		drawSlider(topSlider);
		drawSlider(bottomSlider);
		LbSlider.setIcon(new ImageIcon(buf_SliderImg));
		g2d.dispose();
	}

	/**
	 * Each call makes its own Graphics on the slider buffer, so rendering hints and stroke are set
	 * here rather than inherited.
	 */
	private void drawSlider(Slider slider) {
		Graphics2D g2d = buf_SliderImg.createGraphics();
		g2d
				.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2d.setStroke(new BasicStroke(1.0f));
		g2d.setBackground(Color.white);
		slider.paint(g2d);
		slider.paintLabels(g2d, mapFrm.getDataDigits(), mapFrm.getDataScale());

		// The slider position decides which category name is drawn above it, and under which key
		// its position is stored.
		if (slider.getSliderPosition() == Slider.SliderPosition.TOPSLIDER) {
			String category = mapFrm.getMainCategory();
			draw_category(slider, category, "main category", g2d);
		} else {
			String category = mapFrm.getRiskCategory();
			draw_category(slider, category, "risk category", g2d);
		}

		g2d.dispose();
	}

	/**
	 * Draws one category name centered above its slider and records its position and bounding box;
	 * the box is used to erase the old label and for click tests.
	 */
	private void draw_category(Slider slider, String category, String purpose,
			Graphics2D g2d) {
		Font font = (Font) getParameters(mapFrm).get("CATEGORY_FONT");
		g2d.setFont(font);
		FontMetrics metrics = g2d.getFontMetrics(font);
		// Used to center the name; with xStart 50 and a width of 80 the label starts at max(4, 10)
		// = 10.
		int size = metrics.stringWidth(category);

		if (categoryPositionsMap == null)
			categoryPositionsMap = new HashMap<String, LabelPosition>();

		// Whites out the previous label's box with a small margin, so a moved or restyled label
		// leaves no trace without clearing the whole buffer.
		if (categoryVisualShape != null && categoryVisualShape.get(purpose) != null) {
			Rectangle rect = categoryVisualShape.get(purpose);
			g2d.setColor(Color.white);
			g2d.fillRect((int) rect.getMinX() - 2, (int) rect.getMinY() - 3,
					(int) rect.getWidth() + 6, (int) rect.getHeight() + 6);
		}

		g2d.setColor(Color.black);
		// drawLabel receives the positions map, from which the stored position is read back below
		// under the same purpose key.
		if (category != null)
			SubViewTemplate.drawLabel(g2d, category, purpose, Math.max(4,
					slider.getXStart() - size / 2), slider.getYStart() - 20,
					categoryPositionsMap);

		LabelPosition labelPosition = categoryPositionsMap.get(purpose);
		int x = labelPosition.getX();
		int y = labelPosition.getY();

		// to indicate category position
		if (categoryVisualEffect) {
			// The orange box is drawn from the stored position, so it follows the label when arrow
			// keys move it.
			g2d.setStroke(new BasicStroke(3.0f));
			g2d.setColor(Color.orange);
			g2d
					.drawRoundRect(x - 4, y - metrics.getHeight() + 1,
							metrics.stringWidth(category) + 8, metrics
									.getHeight() + 1, 4, 4);
		}

		if (categoryVisualShape == null)
			categoryVisualShape = new HashMap<String, Rectangle>();
		// The rectangle is rebuilt on each draw, so hit tests and erasing always use the latest
		// position and font.
		categoryVisualShape.put(purpose, new Rectangle(x - 4, y
				- metrics.getHeight() + 1, metrics
				.stringWidth(category) + 8,
				metrics.getHeight() + 1));
	}

	/**
	 * Redraws only the two category labels on top of the existing slider buffer, relying on
	 * draw_category to erase their old boxes.
	 */
	private void repaintCategory() {
		Graphics2D g2d = buf_SliderImg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		draw_category(topSlider, mapFrm.getMainCategory(), "main category", g2d);
		draw_category(bottomSlider, mapFrm.getRiskCategory(), "risk category",
				g2d);

		LbSlider.setIcon(new ImageIcon(buf_SliderImg));
		g2d.dispose();
	}

	/**
	 * Centers the title at baseline 25 and the subtitle at baseline 50 in a buffer 85% of the
	 * frame wide, records their bounds, and outlines the one chosen by titleVisualEffect.
	 */
	private void draw_titles() {
		String title = getMapTitle();
		String subtitle = getMapSubTitle();
		int width = getWidth() * 85 / 100;

		Graphics2D g = buf_titleImg.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g.setColor(Color.white);
		g.fillRect(0, 0, buf_titleImg.getWidth(), buf_titleImg.getHeight());
		g.setColor(Color.black);

		Font font1 = (Font) getParameters(mapFrm).get("TITLE_FONT");
		Font font2 = (Font) getParameters(mapFrm).get("SUBTITLE_FONT");
		g.setFont(font1);
		FontMetrics fm1 = g.getFontMetrics(font1);

		// The maps are null after resetPositionMaps, which makes titles get placed again from the
		// centered coordinates.
		if (titlePositionsMap == null)
			titlePositionsMap = new HashMap<String, LabelPosition>();
		if (titleVisualShape == null)
			titleVisualShape = new HashMap<String, Rectangle>();

		// draw main title
		if (title != null) {
			SubViewTemplate.drawLabel(g, title, "title", (width - fm1
					.stringWidth(title)) / 2, 25, titlePositionsMap);
			SubViewTemplate.setTitleVisualShape("title", title, fm1,
					titlePositionsMap, titleVisualShape);
		}

		// draw subtitle
		g.setFont(font2);
		FontMetrics fm2 = g.getFontMetrics(font2);
		if (subtitle != null) {
			SubViewTemplate.drawLabel(g, subtitle, "subtitle", (width - fm2
					.stringWidth(subtitle)) / 2, 50, titlePositionsMap);
			SubViewTemplate.setTitleVisualShape("subtitle", subtitle, fm2,
					titlePositionsMap, titleVisualShape);
		}

		// to indicate title position
		Rectangle rect = null;
		// Only one of the two can be highlighted at a time.
		if (titleVisualEffect == SubViewTemplate.TitleVisualEffect.TITLE)
			rect = titleVisualShape.get("title");
		else if (titleVisualEffect == SubViewTemplate.TitleVisualEffect.SUBTITLE)
			rect = titleVisualShape.get("subtitle");

		if (rect != null) {
			g.setStroke(new BasicStroke(3.0f));
			g.setColor(Color.orange);
			g.drawRoundRect((int) rect.getX(), (int) rect.getY(),
					(int) rect.getWidth(), (int) rect.getHeight(), 5, 5);
		}

		g.dispose();
		LbTitle.setIcon(new ImageIcon(buf_titleImg));
	}

	/**
	 * Clears the map buffer and paints three framed bands: the top panel, the middle strip and the
	 * bottom panel. At imageHeight 109 they start at y 0, 224 and 351, each 5 pixels wider than
	 * all columns.
	 */
	private void draw_box() {
		int yoff = yScreenOffset;
		Graphics g2d = buf_MapImg.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, buf_MapImg.getWidth(), totalImageHeight + 100);
		g2d.setColor(new Color(195, 210, 249));
		g2d.fillRect(xScreenOffset - 10, yoff - 23, yearCount * imageWidth + 5,
				2 * imageHeight - 2);
		g2d.fillRect(xScreenOffset - 10, yoff + 2 * imageHeight - 17,
				yearCount * imageWidth + 5, middleImageHeight + 10);
		g2d.fillRect(xScreenOffset - 10, yoff + 2 * imageHeight
				+ middleImageHeight + 1, yearCount * imageWidth + 5,
				2 * imageHeight - 2);

		g2d.setColor(Color.black);
		g2d.drawRect(xScreenOffset - 10, yoff - 23, yearCount * imageWidth + 5,
				2 * imageHeight - 2);
		g2d.drawRect(xScreenOffset - 10, yoff + 2 * imageHeight - 17,
				yearCount * imageWidth + 5, middleImageHeight + 10);
		g2d.drawRect(xScreenOffset - 10, yoff + 2 * imageHeight
				+ middleImageHeight + 1, yearCount * imageWidth + 5,
				2 * imageHeight - 2);
		g2d.dispose();
	}

	/**
	 * Draws every column in two passes: background first, then colored regions on top. The
	 * background pass records for each region whether its current value is in the slider's mid
	 * range, and draw_midMap reads those records through getColor. Both maps are refilled for each
	 * column, so the background calls for a column must run before its middle map.
	 */
	private void draw_map() {
		// key: the ID for the polygon;
		// value: if the region is in certain range
		HashMap<String, Boolean> topPanelInfo = new HashMap<String, Boolean>();
		// Reused for every column; each background pass overwrites the entries for every region.
		HashMap<String, Boolean> bottomPanelInfo = new HashMap<String, Boolean>();

		Graphics2D g2d = buf_MapImg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < yearCount; i++) {
			draw_refregion(g2d, i, 1, "background", topPanelInfo);
			draw_refregion(g2d, i, 2, "background", bottomPanelInfo);
			draw_midMap(g2d, i, topPanelInfo, bottomPanelInfo, "background");

			// The colored pass reads the same values but leaves the records alone.
			draw_refregion(g2d, i, 1, "coloredRegions", topPanelInfo);
			draw_refregion(g2d, i, 2, "coloredRegions", bottomPanelInfo);
			draw_midMap(g2d, i, topPanelInfo, bottomPanelInfo,
					"coloredRegions");
		}

		g2d.dispose();
		LbMp.setIcon(new ImageIcon(buf_MapImg));

		// The year strip is rebuilt here too, with each label centered over its column.
		Graphics2D gd = buf_yearImg.createGraphics();
		gd.setColor(Color.white);
		gd.fillRect(0, 0, buf_yearImg.getWidth(), buf_yearImg.getHeight());

		gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < yearCount; i++) {
			int leftx = xScreenOffset + i * imageWidth;
			drawYearLabel(gd, i, leftx);
		}

		gd.dispose();
		Lbyear.setIcon(new ImageIcon(buf_yearImg));
	}

	/**
	 * Set a region's current and next values for the given panel.
	 * 
	 * @param yearIndex
	 *            : index for years
	 * @param apath
	 *            : a region (apath) whose values will be set.
	 * @param panel
	 *            : whether the current values or risk values being set.
	 */
	public void setRegionValues(int yearIndex, LaPath apath, int panel) {
		// Picks the main or risk data by panel and stores the region's value for this year, plus
		// the next year's value unless this is the last column. For example, with 4 columns and
		// yearIndex 3 no next value is set. A region with no data list keeps whatever values it
		// held before.
		HashMap<String, LinkedList> data = (panel == 1) ? Data : riskData;
		LinkedList stateData = data.get(apath.getID().trim());

		if (stateData != null) {
			if (panel == 1)
				apath.setCurrentValue(Double.parseDouble(stateData
						.get(yearIndex).toString()));
			else
				apath.setCurrentRiskValue(Double.parseDouble(stateData.get(
						yearIndex).toString()));
			if (yearIndex != yearCount - 1) {
				if (panel == 1)
					apath.setNextValue(Double.parseDouble(stateData.get(
							yearIndex + 1).toString()));
				else
					apath.setNextRiskValue(Double.parseDouble(stateData.get(
							yearIndex + 1).toString()));
			}
		}
	}

	/**
	 * Draws one outer panel for one column. Each region is drawn twice, once for the current year
	 * and once, shifted by one map height and by the toggle offset, for the next year; for the top
	 * panel the copies swap rows so that in both panels the current-year copy sits next to the
	 * middle strip.
	 */
	private void draw_refregion(Graphics2D g2d, int yearIndex, int panel,
			String type, HashMap<String, Boolean> panelInfo) {
		// Nothing is drawn until the main frame reports a loaded map.
		if (mapFrm.getMapLoadedFlag() == 0)
			return;

		double currentYearValue = TCmaps.Missingdata; // region's value in current year
		double nextYearValue = TCmaps.Missingdata; // region's value in next year
		// Panel 1 uses the top slider and main data; any other value uses the bottom slider and
		// risk data.
		Slider slider = (panel == 1) ? topSlider : bottomSlider;
		Color fillclr = slider.getMidColor();
		double scale = mapFrm.getMapScale();
		double conx, cony;
		double lon_shift = 0;

		conx = xScreenOffset + yearIndex * imageWidth - lon_shift;
		// The bottom panel is shifted down by two map copies plus the middle strip and margins,
		// matching where draw_box paints the bottom band.
		if (panel == 1) // the top map
			cony = 97 * scale + 5;
		else {
			int topy = 2 * imageHeight + middleImageHeight + 22;
			cony = 97 * scale + 5 + topy;
		}

		// draw regions
		int Region_len = mapFrm.getRegionList().size();
		// Arrays are made per region because region paths differ in length.
		for (int j = 0; j < Region_len; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);
			int path_len = apath.size();
			int[] tempxpoly1 = new int[path_len];
			int[] tempypoly1 = new int[path_len];
			int[] tempxpoly2 = new int[path_len];
			int[] tempypoly2 = new int[path_len];
			calculatePositions(conx, cony, scale, apath, path_len, tempxpoly1,
					tempypoly1, tempxpoly2, tempypoly2);
			// Must run before the reads below, since those read the values it stores on the
			// region.
			setRegionValues(yearIndex, apath, panel);
			currentYearValue = (panel == 1) ? apath.getCurrentValue() : apath
					.getCurrentRiskValue();
			nextYearValue = (panel == 1) ? apath.getNextValue() : apath
					.getNextRiskValue();
			// Recording only in the background pass keeps one entry per region per column for the
			// middle map.
			if (type.equals("background"))
				panelInfo.put(apath.getID(), slider
						.isInMidRange(currentYearValue));

			// After the swap, the current-year copy sits on the lower row of the top panel, next
			// to the middle strip.
			if (panel == 1) {
				int[] temp = tempypoly1;
				tempypoly1 = tempypoly2;
				tempypoly2 = temp;
			}

			// Current-year copy: in range gets the mid color in the colored pass, out of range is
			// gray in the background pass.
			if (slider.isInMidRange(currentYearValue)
					&& type.equals("coloredRegions")) {
				g2d.setColor(fillclr);
				g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
			} else if (!slider.isInMidRange(currentYearValue)
					&& type.equals("background")) {
				g2d.setColor(grayColor);
				g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
			}

			// The next-year copy only highlights change: entering the range gives the mid color,
			// leaving it gives gray outlined in the mid color, and no change leaves it plain gray.
			// The last column has no next copy.
			if (yearIndex != yearCount - 1) {
				if (slider.isInMidRange(nextYearValue)
						&& !slider.isInMidRange(currentYearValue)
						&& type.equals("coloredRegions")) {
					g2d.setColor(fillclr);
					g2d.fillPolygon(tempxpoly2, tempypoly2, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly2, tempypoly2, path_len);
				} else if (!slider.isInMidRange(nextYearValue)
						&& slider.isInMidRange(currentYearValue)
						&& type.equals("coloredRegions")) {
					g2d.setColor(grayColor);
					g2d.fillPolygon(tempxpoly2, tempypoly2, path_len);
					g2d.setColor(fillclr);
					g2d.drawPolygon(tempxpoly2, tempypoly2, path_len);
				} else if (type.equals("background")
						&& ((slider.isInMidRange(nextYearValue) && slider
								.isInMidRange(currentYearValue))
						|| (!slider.isInMidRange(nextYearValue) && !slider
								.isInMidRange(currentYearValue)))) {
					g2d.setColor(grayColor);
					g2d.fillPolygon(tempxpoly2, tempypoly2, path_len);
					g2d.setColor(Color.white);
					g2d.drawPolygon(tempxpoly2, tempypoly2, path_len);
				}
			}
		}

		// The outline goes on in the background pass, so colored regions drawn afterwards lie on
		// top of it.
		if (type.equals("background"))
			drawUSOutline(g2d, yearIndex, yearCount, conx, cony, scale, panel);
		if (panel == 1 && yearIndex == 1 && type.equals("background")) {
			g2d.setColor(Color.black);
			Font font2 = new Font("TimesRoman", Font.PLAIN, 11);
			g2d.setFont(font2.deriveFont((float) (12.0 * mapFrm.getMapScale())));
		} else if (panel == 2 && yearIndex == 1 && type.equals("background")) {
			g2d.setColor(Color.black);
			Font font2 = new Font("TimesRoman", Font.PLAIN, 11);
			g2d.setFont(font2.deriveFont((float) (12.0 * mapFrm.getMapScale())));
		}
	}

	/**
	 * Converts one path to screen points, negating y so larger map y lands higher on screen. The
	 * second copy is shifted down by imageHeight and right by the toggle offset. Example: point
	 * (10, 20), scale 1, conx 17, cony 102 give (27, 82), and with toggleView 1 and imageWidth 173
	 * the copy is at (113, 191).
	 */
	private void calculatePositions(double conx, double cony, double scale,
			LaPath apath, int path_len, int[] tempxpoly1, int[] tempypoly1,
			int[] tempxpoly2, int[] tempypoly2) {
		for (int i = 0; i < path_len; i++) {
			double[] d = (double[]) apath.get(i);
			tempxpoly1[i] = (int) (d[0] * scale + conx);
			tempypoly1[i] = (int) (-d[1] * scale + cony);
			if (toggleView == 1) { // when the linked maps are half map apart
				tempxpoly2[i] = tempxpoly1[i] + imageWidth / 2;
			} else if (toggleView == 0) { // when the linked maps are core map
											// apart
				tempxpoly2[i] = tempxpoly1[i];
			} else if (toggleView == 2) {
				tempxpoly2[i] = tempxpoly1[i] + imageWidth;
			}
			tempypoly2[i] = tempypoly1[i] + imageHeight;
		}
	}

	/**
	 * Centers one label over a column at leftx, 5 pixels left of true center. The label text is
	 * also its key in the positions map, so two columns with the same text share one entry.
	 */
	private void drawYearLabel(Graphics2D gd, int yearIndex, int leftx) {
		// draw the year label
		Font font1 = (Font) getParameters(mapFrm).get("YEAR_LABEL_FONT");
		gd.setFont(font1);

		gd.setColor(Color.black);
		gd.setStroke(new BasicStroke(1.0f));
		// The variables in use name the columns of Data, index for index.
		String yearLabel = mapFrm.getUsedVariables().get(yearIndex).toString();
		FontMetrics metrics = gd.getFontMetrics(font1);
		int length = metrics.stringWidth(yearLabel);

		if (yearLabelPositionsMap == null)
			yearLabelPositionsMap = new HashMap<String, LabelPosition>();

		SubViewTemplate.drawLabel(gd, yearLabel, yearLabel, leftx
				+ (imageWidth - length) / 2 - 5, yScreenOffset - 7,
				yearLabelPositionsMap);

		// Reads back the stored position, so the box follows a label moved with arrow keys.
		if (yearLabelVisualEffect) {
			gd.setColor(Color.orange);
			gd.setStroke(new BasicStroke(3.0f));
			LabelPosition labelPosition = yearLabelPositionsMap.get(yearLabel);
			int x = labelPosition.getX();
			int y = labelPosition.getY();

			gd.drawRoundRect(x - 4, y - metrics.getHeight() + 1, metrics
					.stringWidth(yearLabel)
					+ 8, metrics.getHeight() + 1, 4, 4);
		}
	}

	/**
	 * Draws the outline paths with the same placement and row swap as draw_refregion: black around
	 * the current-year copy and white around the next-year copy, except in the last column.
	 * Returns at once if the main frame has no outline list.
	 */
	private void drawUSOutline(Graphics2D g2d, int yearIndex, int count,
			double conx, double cony, double scale, int panel) {
		if (mapFrm.getUSList() == null)
			return;
		int US_len = mapFrm.getUSList().size();
		for (int j = 0; j < US_len; j++) {
			LaPath USpath = mapFrm.getUSList().get(j);
			int USpath_len = USpath.size();
			int[] tempxUS1 = new int[USpath_len];
			int[] tempyUS1 = new int[USpath_len];
			int[] tempxUS2 = new int[USpath_len];
			int[] tempyUS2 = new int[USpath_len];
			calculatePositions(conx, cony, scale, USpath, USpath_len,
					tempxUS1, tempyUS1, tempxUS2, tempyUS2);
			if (panel == 1) {
				int[] temp = tempyUS1;
				tempyUS1 = tempyUS2;
				tempyUS2 = temp;
			}
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxUS1, tempyUS1, USpath_len);
			if (yearIndex != count - 1) {
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempxUS2, tempyUS2, USpath_len);
			}
		}
	}

	/**
	 * Draws one middle-strip copy of every region per column, 10 pixels right of the column edge.
	 * Regions with no color are gray in the background pass; colored ones are filled in the
	 * colored pass.
	 */
	private void draw_midMap(Graphics2D g2d, int yearIndex,
			HashMap<String, Boolean> isInTopPanel,
			HashMap<String, Boolean> isInBottomPanel, String type) {
		if (mapFrm.getMapLoadedFlag() == 0)
			return;
		double scale = mapFrm.getMapScale() * 1.0;
		double conx, cony;
		conx = xScreenOffset + yearIndex * imageWidth + 10;
		cony = 97 * mapFrm.getMapScale() + 2 * imageHeight + 15;
		// draw regions
		int Region_len = mapFrm.getRegionList().size();
		for (int i = 0; i < Region_len; i++) {
			LaPath apath = mapFrm.getRegionList().get(i);
			int path_len = apath.size();
			int[] tempxpoly1 = new int[path_len];
			int[] tempypoly1 = new int[path_len];
			for (int j = 0; j < path_len; j++) {
				double[] d = (double[]) apath.get(j);
				tempxpoly1[j] = (int) (d[0] * scale + conx);
				tempypoly1[j] = (int) (-d[1] * scale + cony);
			}

			Color clr = getColor(isInTopPanel, isInBottomPanel, apath.getID());
			if (type.equals("background") && clr == null) {
				g2d.setColor(DefaultSettings.graycolor);
				g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
			} else if (type.equals("coloredRegions") && clr != null) {
				g2d.setColor(clr);
				g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
			}
		}
	}

	/**
	 * Obtain region color of middle map.
	 * 
	 * @param isInTopPanel
	 *            represents if the region is in top panel
	 * @param isInBottomPanel
	 *            represents if the region is in bottom panel
	 * @param ID
	 *            is the region's ID
	 * @return the region's color if the region is in original panel. null is
	 *         returned if the region has no color in the middle map
	 */
	private Color getColor(HashMap<String, Boolean> isInTopPanel,
			HashMap<String, Boolean> isInBottomPanel, String ID) {
		// Both panels in range give the combined color, only the top gives the top mid color, only
		// the bottom gives the bottom mid color, and neither gives null. Both maps must hold an
		// entry for the ID, or unboxing it fails.
		Color result = null;
		if (isInTopPanel.get(ID).booleanValue()
				&& isInBottomPanel.get(ID).booleanValue()) {
			result = combinedColor;
		} else if (isInTopPanel.get(ID).booleanValue()
				&& !isInBottomPanel.get(ID).booleanValue()) {
			result = topSlider.getMidColor();
		} else if (isInBottomPanel.get(ID).booleanValue()) {
			result = bottomSlider.getMidColor();
		}

		return result;
	}

	/**
	 * Copies the main category values and range from mapFrm and picks the risk data: it uses the
	 * list already in use, or else fetches one for the risk category and stores it back on mapFrm
	 * so later calls reuse the same list.
	 */
	private void initializeData() {
		// Obtain current values
		max = mapFrm.getMax();
		min = mapFrm.getMin();

		allData = mapFrm.getAllData_Sorted();
		allDataLength = mapFrm.getAllDataLength();

		dataName = mapFrm.getDataName();
		Data = mapFrm.getDataListInUSe();
		// yearCount counts the variables in use, the columns of Data; drawYearLabel names them.
		yearCount = mapFrm.getUsedVariables().size();

		// Obtain risk values
		riskData = mapFrm.getRiskDataListInUse() == null ? mapFrm
				.getDataListForCategories(mapFrm.getRiskCategory()) : mapFrm
				.getRiskDataListInUse();
		mapFrm.setRiskDataListInUse(riskData);
		ProcessRiskData();
	}

	/**
	 * Gathers every non-missing risk value, then takes the min and max over the filled part and
	 * sorts it. Each list must hold at most yearCount entries, since the array is sized yearCount
	 * times the number of regions; for example, 2 regions over 3 years with one missing value give
	 * index 5.
	 */
	private void ProcessRiskData() {
		risk_allData = new double[yearCount * riskData.size()];
		int index = 0;
		for (LinkedList eachstate : riskData.values()) {
			for (int j = 0; j < eachstate.size(); j++) {
				double value = Double.parseDouble(eachstate.get(j).toString());
				// Missing values are skipped rather than stored, so index counts only real values
				// and the slider never sees the missing-data marker.
				if (value == TCmaps.Missingdata)
					continue;
				risk_allData[index] = value;
				index++;
			}
		}
		StatMethods stm = new StatMethods();
		// Only the first index entries are used; the rest of the array stays zero.
		riskMin = stm.min(risk_allData, index);
		riskMax = stm.max(risk_allData, index);
		stm.quickSort(risk_allData, 0, index - 1);
		risk_allDataLength = index;
	}

	/**
	 * Hover tests on the slider panel within 3 pixels of a bar. The top slider, which is handed
	 * this frame, is tested first; the bottom one is tested only if mouse_dragged is still false
	 * afterwards.
	 */
	public void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		int act_range = 3; // the range of slider being selected

		if (e.getSource() == sliderPanel) {
			topSlider.setBarsUndragged();
			bottomSlider.setBarsUndragged();
			topSlider.isMouseMoveOn(this, x, y, act_range, 0);
			if (!mouse_dragged)
				bottomSlider.isMouseMoveOn(this, x, y, act_range, 0);
		}
	}

	public void setMouse_dragged(boolean mouse_dragged) {
		this.mouse_dragged = mouse_dragged;
	}

	/**
	 * With individual scales both sliders try the drag. With shared scales the first slider that
	 * reports moving hands its lower and upper percents to the other, so both select the same
	 * share of their values. Then sliders, bands and maps are redrawn.
	 */
	public void mouseDragged(MouseEvent e) {
		int y = e.getY();

		if (e.getSource() == sliderPanel && mouse_dragged) {
			if (!isShareScale) {
				topSlider.doMouseDragged(y);
				bottomSlider.doMouseDragged(y);
			} else {
				if (topSlider.doMouseDragged(y))
					bottomSlider.resetSlider(topSlider.getLowerPercent(),
							topSlider.getUpperPercent());
				else if (bottomSlider.doMouseDragged(y))
					topSlider.resetSlider(bottomSlider.getLowerPercent(),
							bottomSlider.getUpperPercent());
			}
			updateSlider();
			draw_box();
			draw_map();
		}
	}

	@Override
	public BufferedImage getTitleImg() {
		return buf_titleImg;
	}

	@Override
	public BufferedImage getYearLabelImg() {
		return buf_yearImg;
	}

	public BufferedImage getMapImg() {
		return buf_MapImg;
	}

	public BufferedImage getSliderImg() {
		return buf_SliderImg;
	}

	public Component getTopParent() {
		return this;
	}

	/**
	 * Reloads the same data as initializeData and clears stored label positions, so labels are
	 * placed afresh for the new data; paint or another draw must follow for the change to show.
	 */
	public void dataPreparation() {
		// Obtain current values
		max = mapFrm.getMax();
		min = mapFrm.getMin();

		allData = mapFrm.getAllData_Sorted();
		allDataLength = mapFrm.getAllDataLength();

		dataName = mapFrm.getDataName();
		Data = mapFrm.getDataListInUSe();
		yearCount = mapFrm.getUsedVariables().size();

		// Obtain risk values, as in initializeData
		riskData = mapFrm.getRiskDataListInUse() == null ? mapFrm
				.getDataListForCategories(mapFrm.getRiskCategory()) : mapFrm
				.getRiskDataListInUse();
		mapFrm.setRiskDataListInUse(riskData);

		resetPositionMaps();
		ProcessRiskData();
	}

	/**
	 * This view has no slider titles: the getter returns null and the setter ignores its input,
	 * consistent with writeSliderTitles returning false.
	 */
	public String getSliderTitle() {
		return null;
	}

	public void setSliderTitle(String title) {
	}

	public String getSliderSubTitle() {
		return null;
	}

	public void setSliderSubTitle(String subtitle) {
	}

	/**
	 * A new map is built on each call, naming both sliders with their positions.
	 */
	public HashMap<String, Slider.SliderPosition> getSliderInfo() {
		HashMap<String, Slider.SliderPosition> result = new HashMap<String, Slider.SliderPosition>();
		result.put("topSlider", Slider.SliderPosition.TOPSLIDER);
		result.put("bottomSlider", Slider.SliderPosition.BOTTOMSLIDER);

		return result;
	}

	public boolean writeYearLabels() {
		return true;
	}

	public boolean writeSliderTitles() {
		return false;
	}

	public boolean writeTitles() {
		return true;
	}

	public boolean writeCategory() {
		return true;
	}

	/**
	 * The draw methods recreate the nulled maps on their next run, placing labels at their
	 * computed default spots again.
	 */
	public void resetPositionMaps() {
		titlePositionsMap = null;
		categoryPositionsMap = null;
		yearLabelPositionsMap = null;
		topSlider.resetPositionsMap(null);
		bottomSlider.resetPositionsMap(null);
	}

	@Override
	public boolean needDrawMissingValue() {
		return false;
	}

	/**
	 * Sharing mode is saved next to the percents because initiateParameters restores both
	 * together.
	 */
	@Override
	public void saveSliderPercents() {
		Map<String, Object> parameter = this.getParameters(mapFrm);

		topSlider.savePercents(parameter);
		bottomSlider.savePercents(parameter);
		parameter.put("sharedSliders", isShareScale);
	}

	@Override
	public String getViewName() {
		return "RFA";
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Each highlighted item moves independently, so if several are highlighted one key press moves
	 * and redraws them all.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (yearLabelVisualEffect && moveLabel(e, yearLabelPositionsMap))
			redrawYearLabels();
		if (titleVisualEffect != SubViewTemplate.TitleVisualEffect.NONE) {
			if (moveLabel(e, SubViewTemplate.getTitlePositionMap(titleVisualEffect,
						titlePositionsMap)))
				draw_titles();
		}
		if (categoryVisualEffect && moveLabel(e, categoryPositionsMap))
			repaintCategory();
		if (topSlider.getVisualEffectPart() != Slider.SliderPart.NONE
				&& topSlider.moveLabel(e))
			drawAllSliders();
		if (bottomSlider.getVisualEffectPart() != Slider.SliderPart.NONE
				&& bottomSlider.moveLabel(e))
			drawAllSliders();
	}

	/**
	 * Moves only on Ctrl plus an arrow key, in steps of 2 pixels; a null or empty map, or any
	 * other key, returns false so no redraw happens.
	 */
	private boolean moveLabel(KeyEvent e,
			HashMap<String, LabelPosition> positionsMap) {
		if (positionsMap == null || positionsMap.size() == 0)
			return false;

		if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isControlDown())
			return move("x", -2, positionsMap);

		if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isControlDown())
			return move("x", 2, positionsMap);

		if (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown())
			return move("y", -2, positionsMap);

		if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown())
			return move("y", 2, positionsMap);

		return false;
	}

	/**
	 * Shifts every position in the given map, which is why all year labels move together.
	 */
	private boolean move(String direction, int offset,
			HashMap<String, LabelPosition> positionsMap) {
		for (LabelPosition pos : positionsMap.values()) {
			if (direction.equals("x"))
				pos.setX(pos.getX() + offset);
			else
				pos.setY(pos.getY() + offset);
		}

		return true;
	}

	/**
	 * Any command other than "0" or "1/2 map" selects the full-map offset. The bands are repainted
	 * before the map because the second copies change position.
	 */
	private class ToggleAction implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String command = ae.getActionCommand();
			if (command.equals("0")) {
				toggleView = 0;
				jMenuZeroAlighment.setSelected(true);
				jMenuHalfAlighment.setSelected(false);
				jMenuWholeAlighment.setSelected(false);
			} else if (command.equals("1/2 map")) {
				toggleView = 1;
				jMenuZeroAlighment.setSelected(false);
				jMenuHalfAlighment.setSelected(true);
				jMenuWholeAlighment.setSelected(false);
			} else {
				toggleView = 2;
				jMenuZeroAlighment.setSelected(false);
				jMenuHalfAlighment.setSelected(false);
				jMenuWholeAlighment.setSelected(true);
			}
			draw_box();
			draw_map();
		}
	}

	/* Changing the position data *********************************** */
	private class MouseActions extends MouseAdapter {
		/**
		 * Single clicks select and clear highlights; double clicks open editors. A single click on
		 * the title panel also clears the year, category and slider highlights so only one kind is
		 * active.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() == titlePanel) {
				titlePanel.requestFocusInWindow();

				SubViewTemplate.TitleVisualEffect titleVisual = SubViewTemplate.inTitleArea(e
						.getX(), e.getY(), titleVisualShape);

				// single click selects a title, double click edits it
				if (e.getClickCount() == 1) {
					if (titleVisualEffect != titleVisual) {
						setTitleVisualEffect(titleVisual);
						draw_titles();
					}
					if (yearLabelVisualEffect) {
						yearLabelVisualEffect = false;
						redrawYearLabels();
					}
					if (categoryVisualEffect) {
						categoryVisualEffect = false;
						repaintCategory();
					}

					if (topSlider.getVisualEffectPart() != Slider.SliderPart.NONE
							|| bottomSlider.getVisualEffectPart() != Slider.SliderPart.NONE) {
						topSlider.setVisualPart(Slider.SliderPart.NONE);
						bottomSlider.setVisualPart(Slider.SliderPart.NONE);

						drawAllSliders();
					}
				} else if (e.getClickCount() == 2
						&& titleVisual != SubViewTemplate.TitleVisualEffect.NONE) {
					// The text dialog gets this frame and the current texts; the titles snapshot
					// is taken first so a change can be detected once the constructor returns.
					SubsetCrossPlot template = (SubsetCrossPlot) titlePanel
							.getTopLevelAncestor();
					String[] titles = { getMapTitle(), getMapSubTitle() };

					new EditTextDialog(template, getMapTitle(),
							getMapSubTitle(), getSliderTitle(),
							getSliderSubTitle());
					setTitleVisualEffect(SubViewTemplate.TitleVisualEffect.NONE);

					// Changed text is placed afresh at its centered spot by the next draw_titles.
					if (hasTitleChanged(titles))
						titlePositionsMap = null;
				}
			} else if (e.getSource() == sliderPanel) {
				sliderPanel.requestFocusInWindow();

				if (e.getClickCount() == 1) { // for edit slider colors later
					// The y is shifted up 2 pixels for the hit test against the bars.
					topSlider.isMouseEntered(e.getX(), e.getY() - 2, null);
					bottomSlider.isMouseEntered(e.getX(), e.getY() - 2, null);
					// Clears a low or high bar right after selection, so only another entered bar
					// stays selected for the double-click color edit.
					disableHighLowBar();
					drawAllSliders();

					if (!categoryVisualEffect
							&& inCategoryVisualShape(e.getX(), e.getY())) {
						categoryVisualEffect = true;
						repaintCategory();
					} else if (categoryVisualEffect
							&& !inCategoryVisualShape(e.getX(), e.getY())) {
						categoryVisualEffect = false;
						repaintCategory();
					}
				} else if (e.getClickCount() == 2) { // to change colors
					// A double click first tries a color edit, then a category font edit if a
					// label is highlighted, then a value font edit on whichever slider accepts the
					// point at its middle.
					changeColorAction(sliderPanel);

					if (categoryVisualEffect) {
						new FontDialog(getTemplate(), getTemplate(),
								"CATEGORY_FONT", "Edit category label font", -1, null);
						categoryVisualEffect = false;
						repaintCategory();
					}
					if (topSlider.editValueFont(getTemplate(), getTemplate(),
							topSlider.getYStart()
									+ topSlider.getWholeLength() / 2)
							|| bottomSlider.editValueFont(getTemplate(),
									getTemplate(), bottomSlider.getYStart()
											+ bottomSlider.getWholeLength() / 2))
						drawAllSliders();
				}
			} else if (e.getSource() == Lbyear) {
				Lbyear.requestFocusInWindow();

				// Year labels have not been drawn yet, so there is nothing to highlight.
				if (yearLabelPositionsMap == null)
					return;

				if (e.getClickCount() == 1 && !yearLabelVisualEffect) {
					yearLabelVisualEffect = true;
					redrawYearLabels();
				} else if (yearLabelVisualEffect && e.getClickCount() == 2) {
					new FontDialog(getTemplate(), getTemplate(),
							"YEAR_LABEL_FONT", "Edit year label font", -1, null);
					yearLabelVisualEffect = false;
					redrawYearLabels();
				}
			} else if (e.getSource() == jscrl) {
				if (titleVisualEffect != SubViewTemplate.TitleVisualEffect.NONE) {
					setTitleVisualEffect(SubViewTemplate.TitleVisualEffect.NONE);
					draw_titles();
				}
				if (categoryVisualEffect) {
					categoryVisualEffect = false;
					repaintCategory();
				}
				if (yearLabelVisualEffect) {
					yearLabelVisualEffect = false;
					redrawYearLabels();
				}

				if (topSlider.getVisualEffectPart() != Slider.SliderPart.NONE
						|| bottomSlider.getVisualEffectPart() != Slider.SliderPart.NONE) {
					topSlider.setVisualPart(Slider.SliderPart.NONE);
					bottomSlider.setVisualPart(Slider.SliderPart.NONE);

					drawAllSliders();
				}
			}
		}

		private void disableHighLowBar() {
			if (topSlider.getBarEntered() != null
					&& (topSlider.getBarEntered().equals("low") || topSlider
							.getBarEntered().equals("high")))
				topSlider.setBarEntered(null);
			if (bottomSlider.getBarEntered() != null
					&& (bottomSlider.getBarEntered().equals("low") || bottomSlider
							.getBarEntered().equals("high")))
				bottomSlider.setBarEntered(null);
		}

		/**
		 * Both sliders get the press point, so whichever bar is dragged has a start point.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.getSource() == sliderPanel) {
				topSlider.setPressedPoint(e.getPoint());
				bottomSlider.setPressedPoint(e.getPoint());
			}
		}
	}

	private class SliderSwitchAction implements ActionListener {
		/**
		 * Switching modes resets both sliders to 0.33 and 0.33, so the ranges start out the same
		 * whichever mode is chosen. The bands are cleared before updateSlider and draw_map repaint
		 * over them.
		 */
		public void actionPerformed(ActionEvent ae) {
			String command = ae.getActionCommand();

			isShareScale = !command.equals("Individual Sliders");
			jMenuSharedSliders.setSelected(isShareScale);
			jMenuIndividualSliders.setSelected(!isShareScale);

			topSlider.resetSlider(0.33, 0.33);
			bottomSlider.resetSlider(0.33, 0.33);
			draw_box();
			updateSlider();
			draw_map();
		}
	}

	// Inner class EditTextAction
	private class EditTextAction implements ActionListener {
		/**
		 * Same flow as a double click on a title: snapshot, open the text dialog, clear the
		 * highlight, and drop stored positions if the text changed.
		 */
		public void actionPerformed(ActionEvent e) {
			String[] titles = { getMapTitle(), getMapSubTitle() };

			new EditTextDialog(getTemplate(), getMapTitle(), getMapSubTitle(),
					getSliderTitle(), getSliderSubTitle());
			setTitleVisualEffect(SubViewTemplate.TitleVisualEffect.NONE);

			if (hasTitleChanged(titles))
				titlePositionsMap = null;
		}
	}

	private class EditOptionAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Opens the main frame's settings window titled Options, made resizable.
			ParametersSetting app = new ParametersSetting(mapFrm, "Options");
			app.setResizable(true);
		}
	}

	private class ChangeCombinedColorAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Uses the frame as the parent for the color chooser.
			changeCombinedColorAction(getTemplate());
		}
	}
}
