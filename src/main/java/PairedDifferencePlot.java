/*
 * Shows how regional values change between two consecutive year variables, as three choropleth
 * maps with two colour sliders in a left image and a two-part chart on the right: signed
 * difference bars and value-to-value arrows per region. dataPreparation computes differences over
 * every year pair for the global scale, ProcessData builds sorted value arrays that feed the
 * sliders, and setValues fills arrays aligned with the region list. drawMap sorts each region into
 * slider classes and stores class codes, which draw_Chart then reads through getColor, so drawMap
 * must run before draw_Chart for the same pair. The year slider, the step buttons, mouse clicks
 * and key presses all end in those redraws, and paint repeats them on every repaint.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is its own listener for the year slider, the four step buttons, mouse motion and keys
 * on both image labels, so all views share the fields below.
 */
public class PairedDifferencePlot extends JFrame implements TemplateInterface, MouseMotionListener,
		ActionListener, ChangeListener, KeyListener {

	/**
	 * Supplies the region list, the per-region data series, the variable names, the min and max,
	 * the digit and scale settings and the shared parameter map.
	 */
	private TCmaps mapFrm;
	/**
	 * Rebuilt at a new size on every draw_Chart call, so other code must read it through the field
	 * rather than keep a reference.
	 */
	private BufferedImage buf_chartImg;
	/**
	 * Created once in the constructor; its top part holds the three maps and its lower part the
	 * two sliders, each redrawn into its own band.
	 */
	private BufferedImage buf_mapImg;
	/**
	 * Both labels show their images as icons and also receive the mouse and key events handled by
	 * this class.
	 */
	private JLabel Lb_map = new JLabel();
	private JLabel Lb_chart = new JLabel();
	private JButton fast_backBtn;
	private JButton fast_forwardBtn;
	private JButton backBtn;
	private JButton forwardBtn;
	private JSlider jSlider;
	/**
	 * Number of year columns; there are yearCount - 1 consecutive pairs, so the pair index runs
	 * from 0 to yearCount - 2.
	 */
	private int yearCount;
	/**
	 * Number of regions in the region list; setValues and drawMap loop only up to it.
	 */
	private int LaPath_Length;

	private Color darkGray = DefaultSettings.darkgrayclr;
	private int SCREEN_WIDTH = 1070;
	private int SCREEN_HEIGHT = 760;

	/**
	 * Missing marker, compared by exact equality against the parsed data values.
	 */
	private double Missingdata = -9999.9999;
	private StatMethods stat;
	/**
	 * Maximum of the region count and the number of data series, so every per-region and
	 * per-series array fits both.
	 */
	private int length;// length of regions

	/**
	 * currentValue, nextValue and difValue are filled compactly by ProcessData with only
	 * non-missing entries, so their positions do not match region positions.
	 */
	private double[] currentValue;
	private double[] nextValue;
	/**
	 * Class codes written by drawMap: 1 high, 2 middle, 3 low range of the matching slider; 0
	 * marks values outside all ranges.
	 */
	private int[] currentclr;
	private int[] nextclr;
	private int[] difclr;// values for color by group
	/**
	 * currentVt, nextVt, difVt and Fips are aligned with the region list index, filled by
	 * setValues with the missing marker or an empty ID where a region has no data.
	 */
	private double[] currentVt;
	private double[] nextVt;
	private String[] Fips;
	private double[] difValue;

	private double[] difVt;
	/**
	 * Bounds over the compact difValue array for the current pair; they set the bottom slider's
	 * range.
	 */
	private double difMin; // min value of the difference between current year
							// and next year
	private double difMax; // max value of the difference between current year
							// and next year
	private double[] allDif; // all the difference values between current year
								// and next year
	private double allDifMax;
	private double allDifMin;
	private double currentMin;
	private double currentMax;
	private double nextMin;
	private double nextMax;
	/**
	 * Count of valid entries at the front of difValue.
	 */
	private int difDataLength;
	/**
	 * Sorted merge of the current and next year values, passed to the top slider.
	 */
	private double[] value;
	private int dataLength;
	/**
	 * Read by mouseMoved and mouseDragged; set from outside through setMouse_dragged.
	 */
	private boolean mouse_dragged = false;

	/**
	 * The top slider classifies annual values of both years, the bottom slider classifies
	 * differences.
	 */
	private Slider topSlider = new Slider(Slider.SliderPosition.TOPSLIDER, Slider.SliderType.HONRIZONTAL);
	private Slider bottomSlider = new Slider(Slider.SliderPosition.BOTTOMSLIDER, Slider.SliderType.HONRIZONTAL);

	private JComboBox sortOrderBox;
	private JComboBox colorSchemeBox;
	private JRadioButton radioBtn_globalScale;
	private JRadioButton radioBtn_localScale;
	public static final int GLOBAL_SCALE = 1;
	public static final int LOCAL_SCALE = 0;
	/**
	 * Selects the range used by both chart plots and their scale ticks.
	 */
	private int scaleUsed = LOCAL_SCALE;

	// The region records are sorted by difference in descending order by default.
	private int sortOrder = 2;

	/**
	 * Set by ProcessData from the variable names at the pair index and the index after it; used in
	 * map headings, the default titles and sort box items 4 to 7.
	 */
	private String title_currentYear;
	private String title_nextYear;

	/**
	 * Index of the current year; the shown pair is (currentIndex, currentIndex + 1).
	 */
	private int currentIndex = 0;
	/**
	 * Matches colorSchemeBox: 0 colours everything from the top slider, 1 from the bottom slider,
	 * 2 values from the top and differences from the bottom.
	 */
	private int colorScheme = 0;

	// titles for mapPanel
	private String mapTitle;
	private String mapSubtitle;

	private Color backColor = new Color(250, 250, 250);
	private String currentTitle;
	private String currentSubTitle;

	/**
	 * Plot boxes start 5 pixels below this y; the titles sit above it.
	 */
	int yoffsetInPlot = 80;
	int boxWidth = 310;
	/**
	 * Initial values only; draw_box recomputes both offsets from the widest region label before
	 * each chart is drawn.
	 */
	private int leftPlotXoff = 10 + 45;
	private int rightPlotXoff = leftPlotXoff + boxWidth + 50;
	/**
	 * draw_Chart swaps in a 14-point font for 10 rows or fewer and a 12-point font for 20 or
	 * fewer.
	 */
	private Font fipsFont = new Font("TimesRoman", Font.PLAIN, 10);
	/**
	 * Whether the chart title is highlighted for moving; toggled by clicks on the chart.
	 */
	private boolean titleVisualEffect = false;
	/**
	 * Hit area of the chart title, rebuilt by every draw_title call from where the title was
	 * actually drawn.
	 */
	private Rectangle titleVisualShape;
	/**
	 * Strip above the year controls that carries the tick labels when the chart is taller than the
	 * visible area.
	 */
	private JLabel lineLabel = new JLabel("");
	/**
	 * Holds the drawn title's position under the key "title"; keyboard moves change it and the
	 * next draw_title uses the moved position.
	 */
	private HashMap<String, LabelPosition> titlePositionsMap;
	/**
	 * Cap on the number of rows drawn in the chart.
	 */
	private int MAXIMUM_RECORD = 120;
	private Color missingValueColor = DefaultSettings.Missing_Value_Color;
	/**
	 * Tick labels with x positions, refilled on each draw_Chart by the scale methods of both plots
	 * and written out by drawTicks.
	 */
	LinkedList<Tick> scaleTicks;

	/**
	 * Builds the toolbar, sizes the frame, loads titles, colours and fonts, then builds the
	 * panels, because jSlider and the sort box must exist before dataPreparation sets the slider
	 * range; mouse and key listeners are added only after the first draw, so titleVisualShape is
	 * already set when clicks arrive.
	 */
	public PairedDifferencePlot(TCmaps map) {
		super("Paired Difference Plot");

		mapFrm = map;

		JPanel contentPane = (JPanel) getContentPane();

		// toolbar
		JToolBar jToolBar = new JToolBar();

		JButton Btn_Titles = new JButton("Texts");
		jToolBar.add(Btn_Titles);
		Btn_Titles.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		Btn_Titles.setToolTipText("Texts");
		Btn_Titles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Falls back to the generated titles when the user has not set any, so the dialog
				// opens with the text currently shown.
				String title = getMapTitle() == null ? currentTitle : getMapTitle();
				String subtitle = getMapSubTitle() == null ? currentSubTitle : getMapSubTitle();
				// getTemplate is used because this inside the anonymous listener would be the
				// listener, not the frame.
				new EditTextDialog(getTemplate(), title, subtitle, getSliderTitle(), getSliderSubTitle());
				repaint();

			}
		});

		JButton Btn_variablePicker = new JButton("Options");
		jToolBar.add(Btn_variablePicker);
		Btn_variablePicker.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		Btn_variablePicker.setToolTipText("Options");
		Btn_variablePicker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				ParametersSetting app = new ParametersSetting(mapFrm, "Options");
				app.setResizable(true);

			}
		});

		JButton Btn_Color = new JButton("Missing-Value-Color");
		jToolBar.add(Btn_Color);
		Btn_Color.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		Btn_Color.setToolTipText("Change the color of missing values.");
		Btn_Color.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeMissingValueColor(getTemplate());
			}
		});

		JButton Btn_print = new JButton("Print");
		Btn_print.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		Btn_print.setToolTipText("Print image");
		jToolBar.add(Btn_print);

		// The print action is given this frame, which exposes the map and chart images through its
		// getters.
		Btn_print.addActionListener(new PrintTemplate(this));

		contentPane.add(jToolBar, BorderLayout.NORTH);

		// The frame is packed around the toolbar and then forced to a fixed 1070 by 760 size,
		// which the chart height rules use as the screen height.
		pack();
		setSize(SCREEN_WIDTH, SCREEN_HEIGHT);

		setLocation(70, 0);

		// Top slider at x 40, y 350 and bottom slider 280 lower at y 630; the length of 200 is
		// replaced by the slider's own whole length in updateSlider.
		topSlider.setLengths(200);
		topSlider.setXStart(40);
		topSlider.setYStart(350);
		bottomSlider.setLengths(200);
		bottomSlider.setXStart(40);
		bottomSlider.setYStart(topSlider.getYStart() + 280);

		// Titles are cleared first, then the project parameters can set them again, so a missing
		// key leaves the generated default in use.
		setMapSubTitle(null);
		setMapTitle(null);
		setSliderTitle(map.getSliderTitle());
		setSliderSubTitle(map.getSliderSubTitle());
		readTitlesAndColorsFromProjectFile();
		setFonts();
		setMissingValueColor(getParameters(map));
		// right panel for chart
		JPanel chartPanell = build_chartPanel();

		// left panel for map
		JPanel mapPanel = build_mapPanel();
		mapPanel.setBackground(backColor);

		// Map image sized to 28 percent of the width and 90 percent of the height: 1070 * 28 / 100
		// = 299 by 760 * 90 / 100 = 684 pixels.
		buf_mapImg = (BufferedImage) contentPane.createImage(SCREEN_WIDTH * 28 / 100, SCREEN_HEIGHT * 90 / 100);

		// Fills the fresh image with the background colour so unpainted areas match the panel.
		Graphics2D g2d = buf_mapImg.createGraphics();
		g2d.setColor(backColor);
		g2d.fillRect(0, 0, buf_mapImg.getWidth(), buf_mapImg.getHeight());
		g2d.dispose();

		contentPane.add(mapPanel, BorderLayout.WEST);
		contentPane.add(chartPanell, BorderLayout.CENTER);

		contentPane.setBackground(backColor);

		// Data must be ready before the sliders take their ranges, and drawMap must set the class
		// codes before draw_Chart colours the rows.
		dataPreparation();

		updateSlider();
		drawMap(0);
		draw_Chart();

		// add listener to Lb_map
		Lb_map.addMouseMotionListener(this);
		Lb_map.addKeyListener(this);
		Lb_map.addMouseListener(new MouseActions());
		// add listener to Lb_chart
		Lb_chart.addMouseMotionListener(this);
		Lb_chart.addMouseListener(new MouseActions());
		Lb_chart.addKeyListener(this);

		setVisible(true);
		// Closing only hides the frame; kill is the call that releases the arrays and disposes it.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * Keeps the default colour when the parameter map has no stored colour.
	 */
	private void setMissingValueColor(Map<String, Object> parameters) {
		Color clr = (Color) parameters.get("missingValueColor");
		if (clr != null)
			this.missingValueColor = clr;
	}

	private void setTitleVisualEffect(boolean visualEffect) {
		titleVisualEffect = visualEffect;
	}

	private void setTitleVisualShape(Rectangle rectangle) {
		titleVisualShape = rectangle;
	}

	/**
	 * Slider colours start from the defaults and are overwritten by the project parameters only
	 * when that map exists.
	 */
	private void readTitlesAndColorsFromProjectFile() {
		topSlider.setHighColor(DefaultSettings.DTS_topSliderHighColor);
		topSlider.setMidColor(DefaultSettings.DTS_topSliderMidColor);
		topSlider.setLowColor(DefaultSettings.DTS_topSliderLowColor);
		bottomSlider.setHighColor(DefaultSettings.DTS_bottomSliderHighColor);
		bottomSlider.setMidColor(DefaultSettings.DTS_bottomSliderMidColor);
		bottomSlider.setLowColor(DefaultSettings.DTS_bottomSliderLowColor);

		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null)
			return;
		if (parameters.get("title") != null) {
			this.setMapTitle((String) parameters.get("title"));
		}
		if (parameters.get("subtitle") != null) {
			this.setMapSubTitle((String) parameters.get("subtitle"));
		}

		if (parameters.get("sliderTitle") != null) {
			setSliderTitle((String) parameters.get("sliderTitle"));
		}

		if (parameters.get("sliderSubtitle") != null) {
			this.setSliderSubTitle((String) parameters.get("sliderSubtitle"));
		}

		topSlider.setColors(parameters);
		topSlider.setPercents(parameters);

		bottomSlider.setColors(parameters);
		bottomSlider.setPercents(parameters);

	}

	private PairedDifferencePlot getTemplate() {
		return this;
	}

	/**
	 * Only the slider whose bar the mouse last entered handles the click; the entered bar is
	 * cleared afterwards, and maps and chart are redrawn because class colours may have changed.
	 */
	private void changeColorAction(Container component) {
		if (topSlider.getBarEntered() != null) {
			topSlider.mouseClicked(component);
			topSlider.setBarEntered(null);
			drawAllSliders();
			drawMap(currentIndex);
			draw_Chart();
		} else if (bottomSlider.getBarEntered() != null) {
			bottomSlider.mouseClicked(component);
			bottomSlider.setBarEntered(null);
			drawAllSliders();
			drawMap(currentIndex);
			draw_Chart();
		}
	}

	/**
	 * A cancelled dialog returns null and leaves the colour unchanged; only the map is redrawn
	 * because that is where the missing colour is painted.
	 */
	private void changeMissingValueColor(Container component) {
		Color newColor = JColorChooser.showDialog(component, "Pick color to draw missing values...", missingValueColor);
		if (newColor != null) {
			missingValueColor = newColor;
			drawMap(currentIndex);
		}
	}

	/**
	 * Sizes all arrays, then computes the all-pairs differences, the compact sorted arrays for
	 * pair 0 and the region-aligned arrays for pair 0. Example: 50 regions and 6 years give allDif
	 * 50 * 5 = 250 slots.
	 */
	public void dataPreparation() {
		this.yearCount = mapFrm.getYearCount();
		this.LaPath_Length = mapFrm.getRegionList().size();

		this.length = Math.max(LaPath_Length, mapFrm.getDataListInUSe().size());
		stat = new StatMethods();
		difValue = new double[length];
		difVt = new double[length];
		// Slots past the regions are never set by setValues; they hold the missing marker so the
		// local difference scale leaves them out.
		Arrays.fill(difVt, Missingdata);
		allDif = new double[length * (yearCount - 1)];

		currentValue = new double[length];
		nextValue = new double[length];
		currentVt = new double[length];
		Fips = new String[length];
		nextVt = new double[length];

		currentclr = new int[length];
		nextclr = new int[length];
		difclr = new int[length];
		processDifData();
		ProcessData(0);
		// Fills Fips before the slider reset below redraws the chart from the sort box's listener.
		setValues(0);

		// The last year has no following year, so with 6 years the slider runs from 0 to 4.
		this.jSlider.setMaximum(this.yearCount - 2);
		this.jSlider.setValue(0);

	}

	@Override
	public String getSliderTitle() {
		// Both sliders always receive the same title, so the top one is read as the shared value.
		return topSlider.getTitle();
	}

	@Override
	public void setSliderTitle(String title) {
		this.topSlider.setTitle(title);
		this.bottomSlider.setTitle(title);
	}

	@Override
	public String getSliderSubTitle() {
		return topSlider.getSubtitle();
	}

	@Override
	public void setSliderSubTitle(String subtitle) {
		this.topSlider.setSubtitle(subtitle);
		this.bottomSlider.setSubtitle(subtitle);
	}

	public String getMapTitle() {
		return mapTitle;
	}

	public void setMapTitle(String title) {
		this.mapTitle = title;
	}

	public String getMapSubTitle() {
		return mapSubtitle;
	}

	public void setMapSubTitle(String subtitle) {
		this.mapSubtitle = subtitle;
	}

	@Override
	public Font getFont(String fontType) {
		// Fonts live in the shared parameter map under keys such as TITLE_FONT; setFonts
		// guarantees the standard keys are present.
		return (Font) getParameters(mapFrm).get(fontType);
	}

	@Override
	public void setFont(String fontType, Font font) {
		// The stored font replaces any earlier one; only the three slider font keys are also
		// pushed into both sliders.
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters.containsKey(fontType))
			parameters.remove(fontType);
		parameters.put(fontType, font);
		if (fontType.equals("SLIDER_TITLE_FONT") || fontType.equals("SLIDER_SUBTITLE_FONT")
				|| fontType.equals("SLIDER_VALUE_FONT")) {
			topSlider.setFont(fontType, font);
			bottomSlider.setFont(fontType, font);
		}
	}

	@Override
	public HashMap<String, Slider.SliderPosition> getSliderInfo() {
		HashMap<String, Slider.SliderPosition> result = new HashMap<String, Slider.SliderPosition>();
		result.put("topSlider", Slider.SliderPosition.TOPSLIDER);
		result.put("bottomSlider", Slider.SliderPosition.BOTTOMSLIDER);
		return result;
	}

	/**
	 * The constant answers below tell shared drawing and dialog code what this view writes: titles
	 * and slider titles yes, year labels and categories no, missing values drawn.
	 */
	@Override
	public boolean writeYearLabels() {
		return false;
	}

	@Override
	public boolean writeCategory() {
		return false;
	}

	@Override
	public void resetPositionMaps() {
	}

	@Override
	public boolean needDrawMissingValue() {
		return true;
	}

	@Override
	public void saveSliderPercents() {
		topSlider.savePercents(getParameters(mapFrm));
		bottomSlider.savePercents(getParameters(mapFrm));
	}

	@Override
	public boolean writeSliderTitles() {
		return true;
	}

	@Override
	public boolean writeTitles() {
		return true;
	}

	@Override
	public String getViewName() {
		return "DTS";
	}

	@Override
	public void kill() {
		// Drops the data arrays and disposes the frame; drawing calls would find null arrays
		// afterwards, so this is the last call on the view.
		currentValue = null;
		nextValue = null;
		currentVt = null;
		nextVt = null;
		difValue = null;
		difVt = null;
		allDif = null;
		currentclr = null;
		nextclr = null;
		difclr = null;
		value = null;
		dispose();
	}

	@Override
	public void saveTitles() {
		// Only titles set by the user are stored; generated titles leave their getters null and
		// are never written.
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

	@Override
	public void saveColors() {
		Map<String, Object> parameter = getParameters(mapFrm);
		topSlider.saveColors(parameter);
		bottomSlider.saveColors(parameter);
		parameter.put("missingValueColor", missingValueColor);
	}

	/**
	 * Every read and write of view settings goes through this one mutable map from the project
	 * file reader, so changes here are seen by the rest of the program.
	 */
	@Override
	public Map<String, Object> getParameters(TCmaps mapFrm) {
		return mapFrm.getProjectFileReader().getDTSParameters();
	}

	/**
	 * Fills any missing font key with its default, so drawMap and draw_title can cast the
	 * looked-up values without meeting an absent key.
	 */
	private void setFonts() {
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null)
			return;
		if (parameters.get("TITLE_FONT") == null)
			parameters.put("TITLE_FONT", DefaultSettings.TITLE_FONT);
		if (parameters.get("SUBTITLE_FONT") == null)
			parameters.put("SUBTITLE_FONT", DefaultSettings.SUBTITLE_FONT);
		if (parameters.get("SLIDER_TITLE_FONT") == null)
			parameters.put("SLIDER_TITLE_FONT", DefaultSettings.SLIDER_TITLE_FONT);
		if (parameters.get("SLIDER_SUBTITLE_FONT") == null)
			parameters.put("SLIDER_SUBTITLE_FONT", DefaultSettings.SLIDER_SUBTITLE_FONT);
		if (parameters.get("SLIDER_VALUE_FONT") == null)
			parameters.put("SLIDER_VALUE_FONT", DefaultSettings.SLIDER_VALUE_FONT);
		topSlider.setFonts(parameters);
		bottomSlider.setFonts(parameters);

	}

	/**
	 * Builds the right side: the scrolling chart label above a control panel with the tick strip,
	 * the sort and scale choices, the year slider and the step buttons.
	 */
	private JPanel build_chartPanel() {

		jSlider = new JSlider();
		// Listens to its own changes through stateChanged, which reloads the data when a drag
		// ends.
		jSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		jSlider.setBackground(backColor);
		jSlider.setMinimum(0);
		jSlider.setMinorTickSpacing(2);
		jSlider.setPreferredSize(new Dimension(300, 35));
		jSlider.setPaintTicks(true);
		jSlider.addChangeListener(this);

		// Create buttons
		ImageIcon image1 = new ImageIcon(TCmaps.class.getResource("Images/fast_back.gif"));
		ImageIcon image2 = new ImageIcon(TCmaps.class.getResource("Images/back.gif"));
		ImageIcon image3 = new ImageIcon(TCmaps.class.getResource("Images/forward.gif"));
		ImageIcon image4 = new ImageIcon(TCmaps.class.getResource("Images/fast_forward.gif"));

		fast_backBtn = new JButton();
		fast_backBtn.setIcon(image1);
		fast_backBtn.setPreferredSize(new Dimension(image1.getIconWidth(), image1.getIconHeight()));
		fast_backBtn.setToolTipText("fast back");

		backBtn = new JButton();
		backBtn.setIcon(image2);
		backBtn.setPreferredSize(new Dimension(image2.getIconWidth(), image1.getIconHeight()));
		backBtn.setToolTipText("step back");

		forwardBtn = new JButton();
		forwardBtn.setIcon(image3);
		forwardBtn.setPreferredSize(new Dimension(image3.getIconWidth(), image2.getIconHeight()));
		forwardBtn.setToolTipText("step forward");

		fast_forwardBtn = new JButton();
		fast_forwardBtn.setIcon(image4);
		fast_forwardBtn.setPreferredSize(new Dimension(image4.getIconWidth(), image2.getIconHeight()));
		fast_forwardBtn.setToolTipText("fast forward");

		backBtn.addActionListener(this);
		forwardBtn.addActionListener(this);
		fast_backBtn.addActionListener(this);
		fast_forwardBtn.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(backColor);

		// Each button is inserted at position 0, so the final left-to-right order is fast back,
		// back, forward, fast forward.
		buttonPanel.add(fast_forwardBtn, 0);
		buttonPanel.add(forwardBtn, 0);
		buttonPanel.add(backBtn, 0);
		buttonPanel.add(fast_backBtn, 0);

		lineLabel.setOpaque(false);
		lineLabel.setBackground(backColor);
		// Wide enough to hold ticks for both plots; its height of 15 matches the strip image made
		// in draw_Chart.
		lineLabel.setPreferredSize(new Dimension(rightPlotXoff + boxWidth + 35, 15));

		JPanel controlPanel = new JPanel();
		controlPanel.setBackground(backColor);
		GridBagLayout layout = new GridBagLayout();
		controlPanel.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		// Row 0 spans three columns with the tick strip; the sort and scale panel fills rows 1 and
		// 2 on the left, the year slider row 1 and the buttons row 2 on the right.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.weightx = 0.;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		controlPanel.add(lineLabel, c);

		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 65, 10, 0);
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 2;
		controlPanel.add(getSortScaleUI(), c);

		c.gridx++;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1;
		c.insets = new Insets(10, 50, 5, 50);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		controlPanel.add(jSlider, c);

		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5, 0, 20, 20);
		controlPanel.add(buttonPanel, c);

		// add the chart label to a JScrollPane
		JScrollPane chartPanel = new JScrollPane(Lb_chart);

		chartPanel.getViewport().setBackground(backColor);
		chartPanel.setBorder(null);
		chartPanel.setBackground(backColor);

		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BorderLayout());

		p.add(chartPanel, BorderLayout.CENTER);// add jScrollPanel
		p.add(controlPanel, BorderLayout.SOUTH); // control panel

		return p;
	}

	private JPanel build_mapPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(Lb_map, BorderLayout.NORTH);
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * Builds the scale radio buttons, the sort box and the colour scheme box; each listener
	 * redraws the chart only when its setting actually changes.
	 */
	private JPanel getSortScaleUI() {
		JPanel controlPanel = new JPanel();
		controlPanel.setBackground(backColor);
		GridBagLayout layout = new GridBagLayout();
		controlPanel.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		ButtonGroup scaleGroupBtn = new ButtonGroup();
		radioBtn_globalScale = new JRadioButton("Global Scale");
		radioBtn_globalScale.setBackground(backColor);
		radioBtn_globalScale.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// Item listeners also fire on deselection, so checking isSelected lets only the
				// newly chosen button redraw.
				if (radioBtn_globalScale.isSelected()) {
					scaleUsed = GLOBAL_SCALE;
					draw_Chart();
				}
			}
		});

		radioBtn_globalScale.setVisible(true);
		scaleGroupBtn.add(radioBtn_globalScale);

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		controlPanel.add(radioBtn_globalScale, c);

		radioBtn_localScale = new JRadioButton("Local Scale", true);
		radioBtn_localScale.setBackground(backColor);
		radioBtn_localScale.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if (radioBtn_localScale.isSelected()) {
					scaleUsed = LOCAL_SCALE;
					draw_Chart();
				}
			}
		});
		radioBtn_localScale.setVisible(true);
		scaleGroupBtn.add(radioBtn_localScale);

		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		controlPanel.add(radioBtn_localScale, c);

		// Items 4 to 7 name the year variables; stateChanged rebuilds them whenever the year pair
		// changes.
		String[] sortItem = new String[8];
		sortItem[0] = "Fips  Des";
		sortItem[1] = "Fips  Asc";
		sortItem[2] = "Difference Des";
		sortItem[3] = "Difference Asc";
		sortItem[4] = title_currentYear + " Des";
		sortItem[5] = title_currentYear + " Asc"; //$NON-NLS-1$
		sortItem[6] = title_nextYear + " Des"; //$NON-NLS-1$
		sortItem[7] = title_nextYear + " Asc"; //$NON-NLS-1$
		sortOrderBox = new JComboBox(sortItem);
		sortOrderBox.setSelectedIndex(sortOrder);
		sortOrderBox.setOpaque(true);
		sortOrderBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The comparison stops a redraw when the selection is set back to the same index,
				// as stateChanged does after rebuilding items.
				if (sortOrder != sortOrderBox.getSelectedIndex()) {
					sortOrder = sortOrderBox.getSelectedIndex();
					draw_Chart();
				}
			}
		});

		JLabel sortLabel = new JLabel("Sort order:"); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy++;
		c.insets = new Insets(5, 3, 3, 5);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		controlPanel.add(sortLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		controlPanel.add(sortOrderBox, c);

		JLabel colorSchemeLabel = new JLabel("Color Scheme:");

		colorSchemeBox = new JComboBox(new String[] { "first slider", "second slider", "two sliders" });
		colorSchemeBox.setSelectedIndex(0);
		colorSchemeBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (colorScheme != colorSchemeBox.getSelectedIndex()) {
					colorScheme = colorSchemeBox.getSelectedIndex();
					draw_Chart();
				}
			}
		});

		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 3, 10, 5);
		controlPanel.add(colorSchemeLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		controlPanel.add(colorSchemeBox, c);

		return controlPanel;
	}

	// get contiguous data value
	@SuppressWarnings("rawtypes")
	private void processDifData() {
		double[] temp = new double[yearCount];
		int j = 0;
		for (int i = 0; i < yearCount - 1; i++) {
			for (LinkedList statedata : mapFrm.getDataListInUSe().values()) {

				if (statedata == null)
					continue;

				// Entries are parsed from their text, so any entry whose text is not a number
				// throws NumberFormatException.
				temp[i] = Double.parseDouble(statedata.get(i).toString());
				temp[i + 1] = Double.parseDouble(statedata.get(i + 1).toString());

				if (temp[i] != Missingdata && temp[i + 1] != Missingdata) {
					allDif[j] = (float) (temp[i + 1] - temp[i]);
					j++;
				}
			}
		}
		allDifMax = stat.max(allDif, j);
		allDifMin = stat.min(allDif, j);
	}

	// get contiguous data
	@SuppressWarnings("rawtypes")
	private void ProcessData(int index)
	{
		int j = 0;
		int k = 0;
		int t = 0;

		for (LinkedList eachstate : mapFrm.getDataListInUSe().values())
		{
			if (eachstate == null)
				continue;

			double value1 = Double.parseDouble(eachstate.get(index).toString());
			if (value1 != Missingdata)
			{
				currentValue[j] = value1;
				j++;
			}

			double value2 = Double.parseDouble(eachstate.get(index + 1).toString());

			if (value2 != Missingdata)
			{
				nextValue[k] = value2;
				k++;
			}

			if (value1 != Missingdata && value2 != Missingdata)
			{
				difValue[t] = value2 - value1;
				t++;
			}
		}

		currentMin = stat.min(currentValue, j);
		currentMax = stat.max(currentValue, j);
		stat.quickSort(currentValue, 0, j - 1);
		int n1 = j;

		nextMin = stat.min(nextValue, k);
		nextMax = stat.max(nextValue, k);
		stat.quickSort(nextValue, 0, k - 1);
		int n2 = k;

		// Both years go into one sorted array so the top slider sees the values of both maps.
		dataLength = n1 + n2;
		value = new double[dataLength];

		System.arraycopy(currentValue, 0, value, 0, n1);
		System.arraycopy(nextValue, 0, value, n1, n2);

		stat.quickSort(value, 0, dataLength - 1);

		difMin = stat.min(difValue, t);
		difMax = stat.max(difValue, t);
		// Sorting runs in place over the first t entries; older values beyond t stay but are never
		// read.
		stat.quickSort(difValue, 0, t - 1);
		difDataLength = t;
		// The variables in use name the columns: index names the current year and index + 1 the
		// next year.
		title_nextYear = mapFrm.getUsedVariables().get(index + 1).toString();
		title_currentYear = mapFrm.getUsedVariables().get(index).toString();
	}

	/**
	 * The top slider spans both years of the pair and the bottom slider only this pair's
	 * differences; both lengths are then taken from the sliders themselves.
	 */
	private void updateSlider() {
		double min = Math.min(currentMin, nextMin);
		double max = Math.max(currentMax, nextMax);

		this.topSlider.setValues(min, max, value, dataLength, mapFrm.getScaleType());
		this.topSlider.setLengths(topSlider.getWholeLength());
		this.bottomSlider.setValues(difMin, difMax, difValue, difDataLength, mapFrm.getScaleType());
		this.bottomSlider.setLengths(bottomSlider.getWholeLength());
		drawAllSliders();
	}

	private void drawAllSliders() {
		draw_Slider(topSlider);
		draw_Slider(bottomSlider);
	}

	/**
	 * Clears a band from 48 pixels above the slider's y start, 120 pixels tall and as wide as the
	 * slider plus 40, then paints it. Example: top slider at 350 clears y 302 to 421; the icon is
	 * set again so the label shows the new pixels.
	 */
	private void draw_Slider(Slider slider) {
		Graphics2D g2d = buf_mapImg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2d.setBackground(backColor);
		g2d.clearRect(0, slider.getYStart() - 48, slider.getXStart() + slider.getWholeLength() + 40, 120);
		slider.paint(g2d);
		slider.paintLabels(g2d, mapFrm.getDataDigits(), mapFrm.getDataScale());
		g2d.dispose();
		Lb_map.setIcon(new ImageIcon(buf_mapImg));

	}

	/**
	 * Unlike ProcessData this keeps region order, which drawMap, sortData and the chart plots rely
	 * on; regions without a series keep the missing marker and an empty ID.
	 */
	private void setValues(int index) {
		for (int j = 0; j < this.LaPath_Length; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);
			this.currentVt[j] = this.Missingdata;
			this.nextVt[j] = this.Missingdata;
			this.difVt[j] = this.Missingdata;
			this.Fips[j] = ""; //$NON-NLS-1$
			@SuppressWarnings("rawtypes")
			LinkedList stateData = mapFrm.getDataListInUSe().get(apath.getID().trim());
			if (stateData != null) {
				this.currentVt[j] = Double.parseDouble(stateData.get(index).toString());
				this.nextVt[j] = Double.parseDouble(stateData.get(index + 1).toString());
				Fips[j] = apath.getID();
				if (this.currentVt[j] != this.Missingdata && this.nextVt[j] != this.Missingdata)
					this.difVt[j] = this.nextVt[j] - this.currentVt[j];
				else
					this.difVt[j] = this.Missingdata;
			}
		}
	}

	// this method will draw map, current year map, next year map, difference
	// year; the input argument "index" indicates which year difference map will
	// be drawn
	private void drawMap(int index) {

		int xoffset = 40;
		int yoffset1 = 150;
		int yoffset2 = yoffset1 + 150;
		int yoffset3 = yoffset1 + 430;
		int path_len;
		// Points are scaled by 1.25 and flipped vertically by calculatePositions.
		double scale = 1.25;
		int[] tempxpoly1;
		int[] tempypoly1;
		int[] tempypoly2;
		int[] tempypoly3;

		Graphics2D g2d = buf_mapImg.createGraphics();
		g2d.setBackground(backColor);
		g2d.clearRect(0, 0, topSlider.getXStart() + topSlider.getWholeLength() + 40, topSlider.getYStart() - 48);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		setValues(index);

		// begin to draw map
		for (int j = 0; j < this.LaPath_Length; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);

			path_len = apath.size();
			tempxpoly1 = new int[path_len];
			tempypoly1 = new int[path_len];
			tempypoly2 = new int[path_len];
			tempypoly3 = new int[path_len];
			calculatePositions(xoffset, yoffset1, yoffset2, yoffset3, scale, apath, path_len, tempxpoly1, tempypoly1,
					tempypoly2, tempypoly3);

			// Values in none of the slider ranges, including the missing marker, get the missing
			// colour.
			if (topSlider.isInHighRange(currentVt[j])) {
				g2d.setColor(topSlider.getHighColor());
				currentclr[j] = 1;
			} else if (topSlider.isInMidRange(currentVt[j])) {
				g2d.setColor(topSlider.getMidColor());
				currentclr[j] = 2;
			} else if (topSlider.isInLowRange(currentVt[j])) {
				g2d.setColor(topSlider.getLowColor());
				currentclr[j] = 3;
			} else {
				currentclr[j] = 0;
				g2d.setColor(this.missingValueColor);
			}
			// Current-year fill uses the second y offset, so the next-year map ends up on top and
			// the current year below it.
			g2d.fillPolygon(tempxpoly1, tempypoly2, path_len);// for current
																// year
			if (topSlider.isInHighRange(nextVt[j])) {
				g2d.setColor(topSlider.getHighColor());
				nextclr[j] = 1;
			} else if (topSlider.isInMidRange(nextVt[j])) {
				g2d.setColor(topSlider.getMidColor());
				nextclr[j] = 2;
			} else if (topSlider.isInLowRange(nextVt[j])) {
				g2d.setColor(topSlider.getLowColor());
				nextclr[j] = 3;
			} else {
				g2d.setColor(this.missingValueColor);
			}

			g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);// for next year

			if (bottomSlider.isInHighRange(difVt[j])) {
				g2d.setColor(bottomSlider.getHighColor());
				difclr[j] = 1;
			} else if (bottomSlider.isInMidRange(difVt[j])) {
				g2d.setColor(bottomSlider.getMidColor());
				difclr[j] = 2;
			} else if (bottomSlider.isInLowRange(difVt[j])) {
				g2d.setColor(bottomSlider.getLowColor());
				difclr[j] = 3;
			} else {
				g2d.setColor(this.missingValueColor);
				difclr[j] = 0;
			}
			g2d.fillPolygon(tempxpoly1, tempypoly3, path_len);// for difference

		}

		// draw the region boundary
		for (int j = 0; j < this.LaPath_Length; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);

			path_len = apath.size();

			tempxpoly1 = new int[path_len];
			tempypoly1 = new int[path_len];
			tempypoly2 = new int[path_len];
			tempypoly3 = new int[path_len];
			calculatePositions(xoffset, yoffset1, yoffset2, yoffset3, scale, apath, path_len, tempxpoly1, tempypoly1,
					tempypoly2, tempypoly3);
			g2d.setColor(Color.black);

			g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
			g2d.drawPolygon(tempxpoly1, tempypoly2, path_len);
			g2d.drawPolygon(tempxpoly1, tempypoly3, path_len);
		}

		Font font = (Font) getParameters(mapFrm).get("SUBTITLE_FONT");
		g2d.setFont(font);
		g2d.setColor(backColor);
		int width = buf_mapImg.getWidth();
		// Clears 20-pixel strips at y 0, 150 and a 25-pixel strip at y 430, then writes the
		// headings at y 25, 175 and 450, centred and shifted left by half the x offset.
		g2d.fillRect(0, yoffset1 - 150, width, 20);
		g2d.fillRect(0, yoffset2 - 150, width, 20);
		g2d.fillRect(0, yoffset3 - 150, width, 25);
		g2d.setColor(Color.black);
		FontMetrics metrics = g2d.getFontMetrics(font);

		g2d.drawString(title_nextYear, (width - metrics.stringWidth(title_nextYear)) / 2 - xoffset / 2, yoffset1 - 125);
		g2d.drawString(title_currentYear,
				(width - metrics.stringWidth(title_currentYear)) / 2 - xoffset / 2, yoffset2 - 125);

		// The generated subtitle is kept in currentSubTitle so the text dialog can show it.
		currentSubTitle = (getMapSubTitle() == null) ? "Difference = " + title_nextYear + " - " + title_currentYear
				: getMapSubTitle();
		g2d.drawString(currentSubTitle, (width - metrics.stringWidth(currentSubTitle)) / 2 - xoffset / 2, yoffset3 - 130);
		g2d.dispose();
		Lb_map.setIcon(new ImageIcon(buf_mapImg));
		Lb_map.setOpaque(false);

	}

	/**
	 * Turns each path point into pixels for the three maps. Example: point (100, 40) gives x 100 *
	 * 1.25 + 40 = 165 and y -50 + 153 = 103, -50 + 303 = 253 and -50 + 580 = 530.
	 */
	private void calculatePositions(int xoffset, int yoffset1, int yoffset2, int yoffset3, double scale, LaPath apath,
			int path_len, int[] tempxpoly1, int[] tempypoly1, int[] tempypoly2, int[] tempypoly3) {
		double[] d;
		for (int i = 0; i < path_len; i++) {
			d = (double[]) apath.get(i);
			tempxpoly1[i] = (int) (d[0] * scale + xoffset);
			tempypoly1[i] = (int) (-d[1] * scale + yoffset1 + 3);
			tempypoly2[i] = (int) (-d[1] * scale + yoffset2 + 3);
			tempypoly3[i] = (int) (-d[1] * scale + yoffset3);
		}
	}

	/**
	 * Skips the missing marker; with no valid entry it returns its start value of 10000000.
	 */
	private double getMin(double[] diff, int length) {
		double result = 10000000;
		for (int i = 0; i < length; i++) {
			if (diff[i] != Missingdata) {
				if (diff[i] < result)
					result = diff[i];
			}
		}
		return result;

	}

	/**
	 * Skips the missing marker; with no valid entry it returns its start value of -10000000.
	 */
	private double getMax(double[] diff, int length) {
		double result = -10000000;
		for (int i = 0; i < length; i++) {
			if (diff[i] != Missingdata) {
				if (diff[i] > result)
					result = diff[i];
			}
		}
		return result;
	}

	/**
	 * Draws one row per distinct region ID, capped at 120, in two boxes: the difference plot on
	 * the left and the value plot on the right. Rows come in groups of five with an extra gap, the
	 * box grows with the row count, and short lists are stretched to 70 percent of the screen
	 * height.
	 */
	private void draw_Chart() {
		int recordCount;
		LinkedList<String> fips = getUniqueFips();
		recordCount = Math.min(MAXIMUM_RECORD, fips.size());

		// Draw chart
		int Difplot_range = 300;// width of the difference plot
		int dataPlot_rang = 300;// width of the value plot
		int lineSpace = 9;// space between two neighbor lines
		int groupSpace = 2 * lineSpace;
		// Example for 50 rows: padding 10 because 50 is a multiple of 5, height 50 * 9 + 18 * 10 +
		// 10 = 640.
		int padding = (recordCount % 5 == 0) ? 10 : 20;

		int boxHeight = recordCount * lineSpace + groupSpace * (recordCount / 5) + padding;

		scaleTicks = new LinkedList<Tick>();
		if (recordCount <= 10)
			fipsFont = new Font("TimesRoman", Font.PLAIN, 14);
		else if (recordCount <= 20)
			fipsFont = new Font("TimesRoman", Font.PLAIN, 12);

		// Lists of 11 or more rows that fit in 532 pixels are spread out. Example for 30 rows:
		// height 388 is less than 532, so lineSpace becomes 2660 / 210 = 12 and the box 532.
		if (boxHeight < SCREEN_HEIGHT * 7 / 10 && recordCount > 10) {
			lineSpace = 5 * SCREEN_HEIGHT * 7 / 10 / (7 * recordCount);
			groupSpace = 2 * lineSpace;
			boxHeight = SCREEN_HEIGHT * 7 / 10;
		}
		// Ten rows or fewer use the whole 532 pixels without group gaps. Example for 8 rows:
		// lineSpace 532 / 8 = 66.
		if (recordCount <= 10) {
			lineSpace = SCREEN_HEIGHT * 7 / 10 / recordCount;
			groupSpace = 0;
			boxHeight = SCREEN_HEIGHT * 7 / 10;
		}

		int x1 = 0, x2 = 0;

		// Local value range is the current pair's min and max; the global range comes from the
		// data-wide min and max.
		float data_min = (float) Math.min(currentMin, nextMin);
		float data_max = (float) Math.max(currentMax, nextMax);
		// show right plot on the same scale
		float allDataRange = scaleUsed == GLOBAL_SCALE ? (float) (mapFrm.getMax() - mapFrm.getMin()) : (data_max - data_min);
		double dif_min = getMin(difVt, length); // show left plot on the same
												// scale
		double dif_max = getMax(difVt, length);
		double DifDatarange = scaleUsed == GLOBAL_SCALE ? allDifMax - allDifMin : (dif_max - dif_min);

		JPanel contentPane = (JPanel) getContentPane();
		int controlPanelHeight = 165;
		int chartImgHeight;
		// If the box no longer fits above the 165-pixel control area the image is made 85 pixels
		// taller than the box, otherwise 100 pixels so the ticks fit below it.
		if (boxHeight + yoffsetInPlot + 5 > getHeight() - controlPanelHeight)
			chartImgHeight = boxHeight + yoffsetInPlot + 5;
		else
			chartImgHeight = boxHeight + yoffsetInPlot + 20;
		buf_chartImg = (BufferedImage) contentPane.createImage(rightPlotXoff + boxWidth + 15, chartImgHeight);

		Graphics2D g2d = buf_chartImg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2d.setColor(backColor);
		g2d.fillRect(0, 0, buf_chartImg.getWidth(), buf_chartImg.getHeight());
		// draw_box recomputes leftPlotXoff and rightPlotXoff, so it must come before the title,
		// the scale ticks and both plots.
		draw_box(fips, boxHeight, g2d, controlPanelHeight);

		draw_title();

		drawScaleInRightPlot(data_min, data_max, allDataRange, g2d, boxHeight);

		g2d.setColor(darkGray);
		g2d.drawLine(rightPlotXoff + boxWidth / 2, yoffsetInPlot + 5, rightPlotXoff + boxWidth / 2, yoffsetInPlot + 5
				+ boxHeight);

		// One permutation drives both plots, so row positions match across them.
		int[] record_sortIndex = sortData();
		
		int xoff = rightPlotXoff + 5;
		// Short lists start half a line lower because they have no group gaps to push the first
		// row down.
		int yoff = recordCount <= 10 ? yoffsetInPlot + lineSpace / 2 : yoffsetInPlot;
		drawRightPlotInChart(yoff, dataPlot_rang, lineSpace, groupSpace, x1, x2,
				data_min, allDataRange, g2d, record_sortIndex, xoff);
		xoff = leftPlotXoff + 5;
		drawLeftPlotInChart(yoff, Difplot_range, lineSpace, groupSpace, dif_min, dif_max, DifDatarange, g2d, boxWidth,
				boxHeight, record_sortIndex, xoff);
		
		BufferedImage lineImage = (BufferedImage) contentPane.createImage(rightPlotXoff + boxWidth + 25, 15);
		g2d.dispose();
		g2d = lineImage.createGraphics();
		g2d.setColor(backColor);
		g2d.fillRect(0, 0, lineImage.getWidth(), lineImage.getHeight());
		// Same overflow test as draw_box: when the chart scrolls, the ticks go into the fixed
		// strip above the controls with black axis lines; otherwise they are drawn straight under
		// the boxes in the chart image.
		if (buf_chartImg.getHeight() > getHeight() - controlPanelHeight) {
			g2d.setColor(Color.black);
			g2d.drawLine(leftPlotXoff, 0, leftPlotXoff + boxWidth, 0);
			g2d.drawLine(rightPlotXoff, 0, rightPlotXoff + boxWidth, 0);

			drawTicks(g2d, 13);
			lineLabel.setIcon(new ImageIcon(lineImage));

		} else {
			lineLabel.setIcon(null);
			Graphics2D tickGraphics = buf_chartImg.createGraphics();
			tickGraphics.setColor(Color.black);
			drawTicks(tickGraphics, yoffsetInPlot + 20 + boxHeight);
			tickGraphics.dispose();
		}

		g2d.dispose();
		Lb_chart.setIcon(new ImageIcon(buf_chartImg));
	}

	/**
	 * Each tick keeps only its x, so the same list can be written into the strip or the chart
	 * image at any y.
	 */
	private void drawTicks(Graphics2D g, int y) {
		for (Tick tick : scaleTicks) {
			g.drawString(tick.getLabel(), tick.getX(), y);
		}

	}

	/**
	 * Adds min, middle and max ticks for the value plot at its left edge, centre and right edge,
	 * using data-wide bounds under the global scale and the pair's bounds otherwise.
	 */
	private void drawScaleInRightPlot(float data_min, float data_max, float allDataRange, Graphics2D g2d, int boxHeight) {
		g2d.setFont(new Font("TimesRoman", Font.PLAIN, 11));
		g2d.setColor(Color.black);
		int digits = mapFrm.getDataDigits();
		double userDataScale = mapFrm.getDataScale();
		if (scaleUsed == GLOBAL_SCALE) {
			scaleTicks.add(new Tick(Slider.formatData(mapFrm.getMin(), digits, userDataScale), rightPlotXoff - 6));
			scaleTicks.add(new Tick(Slider.formatData(mapFrm.getMax(), digits, userDataScale), rightPlotXoff + boxWidth
					- 10));
			scaleTicks.add(new Tick(Slider.formatData(mapFrm.getMin() + allDataRange / 2, digits, userDataScale),
					rightPlotXoff + boxWidth / 2 - 6));

		} else {
			scaleTicks.add(new Tick(Slider.formatData(data_min, digits, userDataScale), rightPlotXoff - 6));
			scaleTicks
					.add(new Tick(Slider.formatData(data_max, digits, userDataScale), rightPlotXoff + boxWidth - 10));
			scaleTicks.add(new Tick(Slider.formatData((data_max + data_min) / 2, digits, userDataScale), rightPlotXoff
					+ boxWidth / 2 - 6));

		}
	}

	/**
	 * Sizes the left margin from the longest region label, at most 120 pixels plus 20. Example: an
	 * 80-pixel label gives leftPlotXoff 100 and rightPlotXoff 100 + 310 + 50 = 460.
	 */
	private void draw_box(LinkedList<String> fips, int boxHeight, Graphics2D g2d, int controlPanelHeight) {

		int size = Math.min(120, getMaxLength(g2d, fips));
		leftPlotXoff = size + 20;
		rightPlotXoff = leftPlotXoff + boxWidth + 50;
		g2d.setStroke(new BasicStroke(1.0f));
		g2d.setColor(DefaultSettings.PanelBackgroundColor);
		g2d.fillRect(leftPlotXoff, yoffsetInPlot + 5, boxWidth, boxHeight);
		g2d.fillRect(rightPlotXoff, yoffsetInPlot + 5, boxWidth, boxHeight);
		g2d.setColor(Color.black);
		g2d.drawRect(leftPlotXoff, yoffsetInPlot + 5, boxWidth, boxHeight);
		g2d.drawRect(rightPlotXoff, yoffsetInPlot + 5, boxWidth, boxHeight);

		// When the chart is taller than the visible area the bottom borders are painted white,
		// since the black axis lines are then drawn in the tick strip instead.
		if (buf_chartImg.getHeight() > getHeight() - controlPanelHeight) {
			g2d.setColor(Color.white);
			g2d.drawLine(leftPlotXoff, yoffsetInPlot + 5 + boxHeight, leftPlotXoff + boxWidth, yoffsetInPlot + 5
					+ boxHeight);
			g2d.drawLine(rightPlotXoff, yoffsetInPlot + 5 + boxHeight, rightPlotXoff + boxWidth, yoffsetInPlot + 5
					+ boxHeight);
		}
	}

	/**
	 * Writes the two fixed plot headings at y 70, each centred on its box, and the main title
	 * centred over both boxes at y 40 by default. SubViewTemplate.drawLabel records the position
	 * it used, and the click area and the highlight box are built from it.
	 */
	private void draw_title() {

		Graphics2D g2d = buf_chartImg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(backColor);
		// Before the first title has a hit area the whole image is filled; later calls clear only
		// the band above the plots.
		if (titleVisualShape == null)
			g2d.fillRect(0, 0, buf_chartImg.getWidth(), buf_chartImg.getHeight());
		else
			g2d.fillRect(0, 0, buf_chartImg.getWidth(), yoffsetInPlot);

		g2d.setColor(Color.black);
		Font font = (Font) getParameters(mapFrm).get("TITLE_FONT");
		g2d.setFont(font);
		FontMetrics metrics = g2d.getFontMetrics(font);
		String title1 = "Signed Difference Magnitudes"; //$NON-NLS-1$

		int stringLength = metrics.stringWidth(title1);
		g2d.drawString(title1, leftPlotXoff + (boxWidth - stringLength) / 2, 70);

		String title2 = "Values and Changes"; //$NON-NLS-1$
		stringLength = metrics.stringWidth(title2);
		g2d.drawString(title2, rightPlotXoff + (boxWidth - stringLength) / 2, 70);

		if (titlePositionsMap == null) {
			titlePositionsMap = new HashMap<String, LabelPosition>();
		}

		String defaultTitle = "Difference = " + title_nextYear + " - " + title_currentYear; //$NON-NLS-1$
		// The category is appended only when the data has a category variable.
		if (mapFrm.hasCategoryVariable())
			defaultTitle = defaultTitle + ". Category: " + mapFrm.getMainCategory();

		currentTitle = getMapTitle() == null ? defaultTitle : getMapTitle();
		stringLength = metrics.stringWidth(currentTitle);
		int xstart = (rightPlotXoff + boxWidth + leftPlotXoff - stringLength) / 2;
		SubViewTemplate.drawLabel(g2d, currentTitle, "title", xstart, 40, titlePositionsMap);
		LabelPosition pos = titlePositionsMap.get("title");
		setTitleVisualShape(new Rectangle(pos.getX() - 10, pos.getY() - metrics.getHeight(), stringLength + 20,
				metrics.getHeight() + 5));
		if (titleVisualEffect) {
			g2d.setStroke(new BasicStroke(3));
			g2d.setColor(Color.orange);
			g2d.drawRoundRect(pos.getX() - 10, pos.getY() - metrics.getHeight(), stringLength + 20, metrics.getHeight()
					+ 5, 5, 5);
		}
		g2d.dispose();
		Lb_chart.setIcon(new ImageIcon(buf_chartImg));
	}

	/**
	 * Picks the label with the most characters and measures only that one in fipsFont, so a
	 * shorter but wider label is not measured.
	 */
	private int getMaxLength(Graphics2D g2d, LinkedList<String> fips) {
		int max = 0;
		String maxStr = "";
		FontMetrics metrics = g2d.getFontMetrics(fipsFont);
		for (int i = 0; i < fips.size(); i++) {
			String str = fips.get(i);
			int length = str.length();
			if (length > max) {
				max = length;
				maxStr = str;
			}
		}
		return metrics.stringWidth(maxStr);
	}

	/**
	 * Returns row indices ordered by the chosen key, starting from the identity order; descending
	 * entries negate the key so the ascending sort puts the largest first. Example: differences 3,
	 * -1, 5 negate to -3, 1, -5 and give order 2, 0, 1.
	 */
	private int[] sortData() {
		int[] record_sortIndex = new int[length];
		for (int i = 0; i < length; i++) {
			record_sortIndex[i] = i;
		}
		// sort the record indexes by the key chosen in the sort order box
		if (sortOrder == 0) {
			String[] copyFips = stat.copyarray(Fips);
			stat.quickSort(copyFips, record_sortIndex, 0, length - 1, "des"); //$NON-NLS-1$
		} else if (sortOrder == 1) {
			String[] copyFips = stat.copyarray(Fips);
			stat.quickSort(copyFips, record_sortIndex, 0, length - 1, "asc"); //$NON-NLS-1$
		} else if (sortOrder == 2) {
			// The missing marker is sorted as a number, so rows with missing values land wherever
			// -9999.9999 or its negation falls among the real values.
			double[] negDif = stat.negative(difVt);
			stat.quickSort(negDif, record_sortIndex, 0, length - 1);
		} else if (sortOrder == 3) {
			double[] copyDif = stat.copyarray(difVt);
			stat.quickSort(copyDif, record_sortIndex, 0, length - 1);
		} else if (sortOrder == 4) {
			double[] negCurrentvt = stat.negative(currentVt);
			stat.quickSort(negCurrentvt, record_sortIndex, 0, length - 1);
		} else if (sortOrder == 5) {
			double[] copyCurrentvt = stat.copyarray(currentVt);
			stat.quickSort(copyCurrentvt, record_sortIndex, 0, length - 1);
		} else if (sortOrder == 6) {
			double[] negNextVt = stat.negative(nextVt);
			stat.quickSort(negNextVt, record_sortIndex, 0, length - 1);
		} else if (sortOrder == 7) {
			double[] copyNextVt = stat.copyarray(nextVt);
			stat.quickSort(copyNextVt, record_sortIndex, 0, length - 1);
		}
		return record_sortIndex;
	}

	/**
	 * Return the unique fips value.
	 * 
	 * @return linked list
	 */
	private LinkedList<String> getUniqueFips() {
		LinkedList<String> uniqueFips = new LinkedList<String>();
		for (int i = 0; i < this.length; i++) {
			if (Fips[i] != null && !Fips[i].trim().equals("") && !uniqueFips.contains(Fips[i])) //$NON-NLS-1$
			{
				uniqueFips.add(Fips[i]);
			}
		}
		return uniqueFips;
	}

	/**
	 * Passes on to one of two drawers; only the local drawer needs the pair's own bounds.
	 */
	private void drawLeftPlotInChart(int yoffset, int difplot_range, int lineSpace, int groupSpace, double dif_min,
			double dif_max, double difDatarange, Graphics2D g2d, int boxWidth, int boxHeight, int[] record_sortIndex,
			int xoff) {
		if (scaleUsed == GLOBAL_SCALE) {
			drawLeftPlotInChartForGloablScale(yoffset, difplot_range, lineSpace, groupSpace, difDatarange, g2d,
					boxWidth, boxHeight, record_sortIndex, xoff);
			return;
		} else {
			drawLeftPlotInChartForLocalScale(yoffset, difplot_range, lineSpace, groupSpace, dif_min, dif_max,
					difDatarange, g2d, boxHeight, record_sortIndex, xoff);
			return;
		}

	}

	/**
	 * When differences cross zero the zero line sits at xoff + |dif_min| * 300 / range. Example:
	 * -20 to 40 with xoff 105 puts it at 105 + 100 = 205, and a value of 30 draws a bar 150 pixels
	 * to the right.
	 */
	private void drawLeftPlotInChartForLocalScale(int yoffset, int difplot_range, int lineSpace, int groupSpace,
			double dif_min, double dif_max, double difDatarange, Graphics2D g2d, int boxHeight, int[] record_sortIndex,
			int xoff) {
		int xOrigin;
		g2d.setColor(backColor);
		g2d.setFont(new Font("TimesRoman", Font.PLAIN, 10));
		int digits = mapFrm.getDataDigits();
		double userDataScale = mapFrm.getDataScale();

		if (dif_min < 0 && dif_max > 0) {
			xOrigin = xoff + (int) Math.abs(dif_min * difplot_range / difDatarange);
			g2d.setColor(darkGray);
			g2d.drawLine(xOrigin, yoffsetInPlot + 5, xOrigin, yoffsetInPlot + 5 + boxHeight);
			g2d.setColor(Color.black);
			// The zero tick is left out when it would land within 10 pixels of the min tick.
			if (Math.abs(xoff - 15 - xOrigin + 2) > 10)
				scaleTicks.add(new Tick("0", xOrigin - 2));
			scaleTicks.add(new Tick("" + Slider.formatData(dif_min, digits, userDataScale), xoff - 15));
			scaleTicks.add(new Tick("" + Slider.formatData(dif_max, digits, userDataScale), xoff + boxWidth - 14));
		} else {
			// With no zero crossing the bars start at the left edge and the centre line only marks
			// the middle of the box.
			xOrigin = xoff - 3;
			g2d.setColor(darkGray);
			g2d.drawLine(xOrigin + boxWidth / 2, yoffsetInPlot + 5, xOrigin + boxWidth / 2, yoffsetInPlot + 5
					+ boxHeight);
			g2d.setColor(Color.black);

			scaleTicks.add(new Tick("" + Slider.formatData(dif_min, digits, userDataScale), xoff - 15));
			scaleTicks.add(new Tick("" + Slider.formatData((dif_min + dif_max) / 2, digits, userDataScale), xoff
					+ boxWidth / 2 - 10));
			scaleTicks.add(new Tick("" + Slider.formatData(dif_max, digits, userDataScale), xoff + boxWidth - 14));

		}
		// Repeats the distinct-ID walk in sorted order, so index is the row number and matches the
		// row of the same region in the value plot.
		LinkedList<String> uniqueFips = new LinkedList<String>();
		for (int j = 0; j < length; j++) {
			int i = record_sortIndex[j];

			if (Fips[i] != null && !Fips[i].trim().equals("") && !uniqueFips.contains(Fips[i])) {

				uniqueFips.add(Fips[i]);
				int index = uniqueFips.size() - 1;
				if (index >= MAXIMUM_RECORD)
					break;
				// A group gap is added before rows 0, 5, 10 and so on, so even the first row is
				// shifted by one gap.
				if (index % 5 == 0)
					yoffset = yoffset + groupSpace;
				Color currentColor, nextColor, difColor;

				// Scheme 1 colours the dots by the difference class, scheme 0 colours the
				// difference bar by the next-year class, and scheme 2 gives values and differences
				// their own slider colours.
				currentColor = (colorScheme == 1 ? getColor(difclr[i], "annual value", colorScheme) : getColor(
						currentclr[i], "annual value", colorScheme));
				nextColor = (colorScheme == 1 ? getColor(difclr[i], "annual value", colorScheme) : getColor(
						nextclr[i], "annual value", colorScheme));
				difColor = (colorScheme == 0 ? getColor(nextclr[i], "difference", colorScheme) : getColor(difclr[i],
						"difference", colorScheme));
				getColor(difclr[i], "difference", colorScheme);

				int scaleData;
				if (difVt[i] != Missingdata) {

					if (dif_min < 0 && dif_max > 0) {
						scaleData = (int) (difVt[i] * difplot_range / difDatarange);
						g2d.setColor(difColor);
						if (scaleData > 0)
							g2d.fillRect(xOrigin + 2, yoffset + index * lineSpace, scaleData, 2);
						else
							g2d.fillRect(xOrigin + scaleData, yoffset + index * lineSpace, -scaleData, 2);
						g2d.setColor(nextColor);
						if (scaleData > 0) {
							g2d.setStroke(new BasicStroke(2.0f));
							g2d.drawLine(xOrigin + scaleData - 3, yoffset + index * lineSpace - 3, xOrigin + scaleData,
									yoffset + index * lineSpace);
							g2d.drawLine(xOrigin + scaleData - 3, yoffset + index * lineSpace + 3, xOrigin + scaleData,
									yoffset + index * lineSpace);
						} else {
							g2d.setStroke(new BasicStroke(2.0f));
							g2d.drawLine(xOrigin + scaleData, yoffset + index * lineSpace, xOrigin + scaleData + 3,
									yoffset + index * lineSpace + 3);
							g2d.drawLine(xOrigin + scaleData, yoffset + index * lineSpace, xOrigin + scaleData + 3,
									yoffset + index * lineSpace - 3);
						}
						g2d.setStroke(new BasicStroke(1.0f));
					} else if (dif_min >= 0) {
						// All positive: bar length counts from dif_min. Example: bounds 2 and 12,
						// value 7 gives (7 - 2) * 300 / 10 = 150.
						scaleData = (int) ((difVt[i] - dif_min) * difplot_range / difDatarange);
						g2d.setColor(difColor);

						g2d.fillRect(xOrigin, yoffset + index * lineSpace, scaleData, 2);
						g2d.setColor(nextColor);

						g2d.setStroke(new BasicStroke(2.0f));
						g2d.drawLine(xOrigin + scaleData - 3, yoffset + index * lineSpace - 3, xOrigin + scaleData,
								yoffset + index * lineSpace);
						g2d.drawLine(xOrigin + scaleData - 3, yoffset + index * lineSpace + 3, xOrigin + scaleData,
								yoffset + index * lineSpace);
						g2d.setStroke(new BasicStroke(1.0f));
					} else if (dif_max < 0) {
						// All negative: the bar runs from the right edge back to the value,
						// measured from dif_max, with the arrow pointing left.
						scaleData = (int) ((dif_max - difVt[i]) * difplot_range / difDatarange);
						g2d.setColor(difColor);
						g2d.fillRect(xOrigin + scaleData, yoffset + index * lineSpace, boxWidth - scaleData, 2);
						g2d.setColor(nextColor);
						g2d.setStroke(new BasicStroke(2.0f));

						g2d.drawLine(xOrigin + scaleData, yoffset + index * lineSpace, xOrigin + scaleData + 3, yoffset
								+ index * lineSpace + 3);
						g2d.drawLine(xOrigin + scaleData, yoffset + index * lineSpace, xOrigin + scaleData + 3, yoffset
								+ index * lineSpace - 3);
						g2d.setStroke(new BasicStroke(1.0f));
					}
				}

				g2d.setColor(currentColor);

				// The dot marks the start point: the zero line or left edge when differences reach
				// zero or above, the right edge when all are negative.
				if (dif_max >= 0) {
					g2d.fillOval(xOrigin - 3, yoffset + index * lineSpace - 3, 6, 6);
					g2d.drawOval(xOrigin - 3, yoffset + index * lineSpace - 3, 6, 6);
				} else {
					g2d.fillOval(xOrigin + boxWidth - 5, yoffset + index * lineSpace - 3, 6, 6);
					g2d.drawOval(xOrigin + boxWidth - 5, yoffset + index * lineSpace - 3, 6, 6);
				}
			}
		}
	}

	/**
	 * Uses the bounds over all year pairs, so bar lengths can be compared between pairs. Example:
	 * -30 to 60 puts zero at xoff + 100, and a difference of 45 draws 150 pixels to the right.
	 */
	private void drawLeftPlotInChartForGloablScale(int yoffset, int difplot_range, int lineSpace, int groupSpace,
			double difDatarange, Graphics2D g2d, int boxWidth, int boxHeight, int[] record_sortIndex, int xoff) {
		int xOrigin;
		g2d.setColor(darkGray);
		g2d.setFont(new Font("TimesRoman", Font.PLAIN, 10));
		int digits = mapFrm.getDataDigits();
		double userDataScale = mapFrm.getDataScale();
		if (allDifMin < 0) {
			xOrigin = xoff + (int) Math.abs(allDifMin * difplot_range / difDatarange);
			g2d.drawLine(xOrigin, yoffsetInPlot + 5, xOrigin, yoffsetInPlot + 5 + boxHeight);
			g2d.setColor(Color.black);
			// The zero tick needs 20 pixels of clearance from the min tick here, against 10 in the
			// local drawer.
			if (Math.abs(xoff - 15 - xOrigin + 2) > 20)
				scaleTicks.add(new Tick("0", xOrigin - 2));
			scaleTicks.add(new Tick("" + Slider.formatData(allDifMin, digits, userDataScale), xoff - 15));

			scaleTicks.add(new Tick("" + Slider.formatData(allDifMax, digits, userDataScale), xoff + boxWidth - 14));
		} else {
			xOrigin = xoff - 3;
			g2d.drawLine(xOrigin + boxWidth / 2, yoffsetInPlot + 5, xOrigin + boxWidth / 2, yoffsetInPlot + 5
					+ boxHeight);
			g2d.setColor(Color.black);
			scaleTicks.add(new Tick("" + Slider.formatData(allDifMin, digits, userDataScale), xoff - 15));
			scaleTicks.add(new Tick("" + Slider.formatData((allDifMin + allDifMax) / 2, digits, userDataScale), xoff
					+ boxWidth / 2 - 10));

			scaleTicks.add(new Tick("" + Slider.formatData(allDifMax, digits, userDataScale), xoff + boxWidth - 14));
		}
		LinkedList<String> uniqueFips = new LinkedList<String>();
		for (int j = 0; j < length; j++) {
			int i = record_sortIndex[j];
			if (Fips[i] != null && !Fips[i].trim().equals("") && !uniqueFips.contains(Fips[i])) {

				uniqueFips.add(Fips[i]);
				int index = uniqueFips.size() - 1;
				if (index >= MAXIMUM_RECORD)
					break;
				if (index % 5 == 0)
					yoffset = yoffset + groupSpace;
				Color currentColor, nextColor, difColor;

				currentColor = (colorScheme == 1 ? getColor(difclr[i], "annual value", colorScheme) : getColor(
						currentclr[i], "annual value", colorScheme));
				nextColor = (colorScheme == 1 ? getColor(difclr[i], "annual value", colorScheme) : getColor(
						nextclr[i], "annual value", colorScheme));
				difColor = (colorScheme == 0 ? getColor(nextclr[i], "difference", colorScheme) : getColor(difclr[i],
						"difference", colorScheme));
				getColor(difclr[i], "difference", colorScheme);

				if (difVt[i] != Missingdata) {
					// Measures from zero when the global minimum is negative and from that minimum
					// otherwise. Example: bounds 10 and 70, value 40 gives 30 * 300 / 60 = 150.
					int scaleData = (int) ((difVt[i] - Math.max(0, allDifMin)) * difplot_range / difDatarange);
					g2d.setColor(difColor);
					if (scaleData > 0)
						g2d.fillRect(xOrigin + 2, yoffset + index * lineSpace, scaleData, 2);
					else
						g2d.fillRect(xOrigin + scaleData, yoffset + index * lineSpace, -scaleData, 2);
					g2d.setColor(currentColor);

					g2d.fillOval(xOrigin - 3, yoffset + index * lineSpace - 3, 6, 6);
					g2d.drawOval(xOrigin - 3, yoffset + index * lineSpace - 3, 6, 6);

					g2d.setColor(nextColor);
					if (scaleData > 0) {
						g2d.setStroke(new BasicStroke(2.0f));
						g2d.drawLine(xOrigin + scaleData - 3, yoffset + index * lineSpace - 3, xOrigin + scaleData,
								yoffset + index * lineSpace);
						g2d.drawLine(xOrigin + scaleData - 3, yoffset + index * lineSpace + 3, xOrigin + scaleData,
								yoffset + index * lineSpace);
						g2d.setStroke(new BasicStroke(1.0f));
					} else {
						g2d.setStroke(new BasicStroke(2.0f));
						g2d.drawLine(xOrigin + scaleData, yoffset + index * lineSpace, xOrigin + scaleData + 3, yoffset
								+ index * lineSpace + 3);
						g2d.drawLine(xOrigin + scaleData, yoffset + index * lineSpace, xOrigin + scaleData + 3, yoffset
								+ index * lineSpace - 3);
						g2d.setStroke(new BasicStroke(1.0f));
					}
				}
			}
		}
	}

	/**
	 * Draws each row's label against the left plot, then a line from the current-year dot to an
	 * arrow head at the next-year value. Positions are (value - min) * 300 / range, and 0 when the
	 * range is 0. Example: min 10, range 40, value 30 gives 150.
	 */
	private void drawRightPlotInChart(int yoffset, int dataPlot_rang, int lineSpace, int groupSpace, int x1, int x2,
			float data_min, float allDataRange, Graphics2D g2d, int[] record_sortIndex, int xoff) {
		LinkedList<String> uniqueFips = new LinkedList<String>();
		for (int j = 0; j < length; j++) {
			int i = record_sortIndex[j];
			if (Fips[i] != null && !Fips[i].trim().equals("") && !uniqueFips.contains(Fips[i])) {
				uniqueFips.add(Fips[i]);

				int index = uniqueFips.size() - 1;
				if (index >= MAXIMUM_RECORD)
					break;
				if (index % 5 == 0)
					yoffset = yoffset + groupSpace;

				g2d.setColor(Color.black);
				g2d.setFont(fipsFont);
				FontMetrics metrics = g2d.getFontMetrics(fipsFont);
				int size = metrics.stringWidth(Fips[i].trim()) + 5;
				// Labels wider than 120 pixels are cut to 30 characters plus two dots, and the
				// shortened text is written back into Fips[i].
				if (size > 120) {
					Fips[i] = Fips[i].substring(0, Math.min(30, Fips[i].length())) + "..";
					size = metrics.stringWidth(Fips[i].trim()) + 5;
				}
				g2d.drawString("" + Fips[i].trim(), Math.max(0, leftPlotXoff - size), yoffset + index * lineSpace + 3);

				if (currentVt[i] != Missingdata) {
					if (allDataRange == 0)
						x1 = 0;
					else if (scaleUsed == GLOBAL_SCALE)
						x1 = (int) ((currentVt[i] - mapFrm.getMin()) * dataPlot_rang / allDataRange);
					else
						x1 = (int) ((currentVt[i] - data_min) * dataPlot_rang / allDataRange);
				}
				if (nextVt[i] != Missingdata) {
					if (allDataRange == 0)
						x2 = 0;
					else if (scaleUsed == GLOBAL_SCALE)
						x2 = (int) ((nextVt[i] - mapFrm.getMin()) * dataPlot_rang / allDataRange);
					else
						x2 = (int) ((nextVt[i] - data_min) * dataPlot_rang / allDataRange);
				}
				if (currentVt[i] != Missingdata && nextVt[i] != Missingdata) {
					Color difColor = (colorScheme == 0 ? getColor(nextclr[i], "difference", colorScheme) : getColor(
							difclr[i], "difference", colorScheme));
					g2d.setColor(difColor);
					g2d.setStroke(new BasicStroke(2.0f));
					// The line starts a few pixels beside the dot, on the side facing the next
					// value, so it does not run through the circle.
					if (currentVt[i] < nextVt[i])
						g2d.drawLine(xoff + x1 + 3, yoffset + index * lineSpace, xoff + x2, yoffset + index * lineSpace);
					else
						g2d.drawLine(xoff + x1 - 2, yoffset + index * lineSpace, xoff + x2, yoffset + index * lineSpace);
					g2d.setStroke(new BasicStroke(1.0f));
				}

				if (currentVt[i] != Missingdata) {
					Color currentColor = (colorScheme == 1 ? getColor(difclr[i], "annual value", colorScheme)
							: getColor(currentclr[i], "annual value", colorScheme));
					g2d.setColor(currentColor);
					g2d.fillOval(xoff + x1 - 3, yoffset + index * lineSpace - 3, 6, 6);
					g2d.drawOval(xoff + x1 - 3, yoffset + index * lineSpace - 3, 6, 6);
				}
				if (nextVt[i] != Missingdata) {
					Color nextColor = colorScheme == 1 ? getColor(difclr[i], "annual value", colorScheme) : getColor(
							nextclr[i], "annual value", colorScheme);
					g2d.setColor(nextColor);
					g2d.setStroke(new BasicStroke(2.0f));
					// arrow head pointing to the next year value
					if (currentVt[i] < nextVt[i]) {
						g2d.drawLine(xoff + x2 - 3, yoffset + index * lineSpace - 3, xoff + x2, yoffset + index
								* lineSpace);
						g2d.drawLine(xoff + x2 - 3, yoffset + index * lineSpace + 3, xoff + x2, yoffset + index
								* lineSpace);
					} else {
						g2d.drawLine(xoff + x2, yoffset + index * lineSpace, xoff + x2 + 3, yoffset + index
								* lineSpace - 3);
						g2d.drawLine(xoff + x2, yoffset + index * lineSpace, xoff + x2 + 3, yoffset + index
								* lineSpace + 3);

					}
				}

			}
		}
	}

	/**
	 * Schemes 0 and 1 pick one slider for everything, and scheme 2 picks by type; code 0 or any
	 * other code returns null.
	 */
	private Color getColor(int value, String type, int colorScheme) {
		if (colorScheme == 0) {
			switch (value) {
			case 1:
				return topSlider.getHighColor();
			case 2:
				return topSlider.getMidColor();
			case 3:
				return topSlider.getLowColor();
			}
		} else if (colorScheme == 1) {
			switch (value) {
			case 1:
				return bottomSlider.getHighColor();
			case 2:
				return bottomSlider.getMidColor();
			case 3:
				return bottomSlider.getLowColor();
			}
		} else if (type.equals("annual value")) { //$NON-NLS-1$
			switch (value) {
			case 1:
				return topSlider.getHighColor();
			case 2:
				return topSlider.getMidColor();
			case 3:
				return topSlider.getLowColor();
			}
		} else {
			switch (value) {
			case 1:
				return bottomSlider.getHighColor();
			case 2:
				return bottomSlider.getMidColor();
			case 3:
				return bottomSlider.getLowColor();
			}
		}
		return null;
	}

	/**
	 * The buttons only move jSlider; its change event runs stateChanged, which loads and draws the
	 * new pair. Step back from 0 wraps to yearCount - 2 and step forward from the last pair wraps
	 * to 0.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == backBtn) {
			if (currentIndex > 0)
				currentIndex = currentIndex - 1;
			else
				currentIndex = this.yearCount - 2;

			jSlider.setValue(currentIndex);
		} else if (ev.getSource() == forwardBtn) {

			if (currentIndex < this.yearCount - 2)
				currentIndex = currentIndex + 1;
			else
				currentIndex = 0;

			jSlider.setValue(currentIndex);

		} else if (ev.getSource() == fast_forwardBtn) {
			// Fast moves of two steps wrap within the yearCount - 1 year pairs. Example: yearCount
			// 6 at index 3 moves to index 0.
			currentIndex = (currentIndex + 2) % (this.yearCount - 1);

			jSlider.setValue(currentIndex);

		} else if (ev.getSource() == fast_backBtn) {
			// Adding twice the pair count keeps the operand non-negative, since Java's remainder
			// can be negative. Example: 6 years at index 1 gives (1 - 2 + 10) % 5 = 4.
			currentIndex = (currentIndex - 2 + 2 * (this.yearCount - 1)) % (this.yearCount - 1);
			jSlider.setValue(currentIndex);
		}

	}

	public void setMouse_dragged(boolean mouse_dragged) {
		this.mouse_dragged = mouse_dragged;
	}

	public BufferedImage getTitleImg() {
		return null;
	}

	public BufferedImage getYearLabelImg() {
		return null;
	}

	public BufferedImage getMapImg() {
		return buf_mapImg;
	}

	public BufferedImage getSliderImg() {
		return null;
	}

	public Component getTopParent() {
		return this;
	}

	public BufferedImage getChartImg() {
		return buf_chartImg;
	}

	public boolean isMouseDragged() {
		return mouse_dragged;
	}

	// redraws the sliders, the maps and the chart on every repaint
	public void paint(Graphics g) {
		super.paint(g);
		updateSlider();

		drawMap(this.currentIndex);
		draw_Chart();

	}

	/**
	 * Clears any dragged-bar state, then lets the sliders test the pointer with a 3-pixel
	 * tolerance; the bottom slider is tested only when no drag is under way.
	 */
	public void mouseMoved(MouseEvent e) {
		int x1 = e.getX();
		int y1 = e.getY();

		int act_range = 3;
		int yoffset = 2;
		topSlider.setBarsUndragged();
		bottomSlider.setBarsUndragged();

		if (e.getSource() == Lb_map) {
			topSlider.isMouseMoveOn(this, x1, y1, act_range, yoffset);

			if (!this.isMouseDragged())
				bottomSlider.isMouseMoveOn(this, x1, y1, act_range, yoffset);
		}

	}

	/**
	 * Both sliders get the x position and each moves only its own active bar; repaint then reruns
	 * paint, which reclassifies the maps and the chart.
	 */
	public void mouseDragged(MouseEvent e) {

		int x = e.getX();
		if (e.getSource() == Lb_map) {
			if (this.isMouseDragged()) {
				topSlider.doMouseDragged(x);
				bottomSlider.doMouseDragged(x);
				repaint();
			}
		}
	}

	/**
	 * Waits until the user lets go of the slider, then reloads the pair. drawMap calls setValues,
	 * so the aligned arrays are current before draw_Chart.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() != jSlider)
			return;

		JSlider source = (JSlider) e.getSource();

		if (!source.getValueIsAdjusting()) {
			currentIndex = jSlider.getValue();

			ProcessData(currentIndex);

			int SortOrderIndex = sortOrderBox.getSelectedIndex();

			// Items are removed from the highest index down so the lower indices stay valid; the
			// saved selection is set again afterwards.
			sortOrderBox.removeItemAt(7);
			sortOrderBox.removeItemAt(6);
			sortOrderBox.removeItemAt(5);
			sortOrderBox.removeItemAt(4);
			sortOrderBox.addItem(title_currentYear + " Des");
			sortOrderBox.addItem(title_currentYear + " Asc");
			sortOrderBox.addItem(title_nextYear + " Des");
			sortOrderBox.addItem(title_nextYear + " Asc");
			sortOrderBox.setSelectedIndex(SortOrderIndex);
			updateSlider();
			drawMap(currentIndex);
			draw_Chart();

		}

	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * With Ctrl held, the arrow keys move whichever label is highlighted: the chart title or a
	 * slider's label.
	 */
	public void keyPressed(KeyEvent e) {
		if (titleVisualEffect && moveLabel(e, titlePositionsMap))
			draw_title();
		if (topSlider.getVisualEffectPart() != Slider.SliderPart.NONE && topSlider.moveLabel(e))
			draw_Slider(topSlider);
		if (bottomSlider.getVisualEffectPart() != Slider.SliderPart.NONE && this.bottomSlider.moveLabel(e))
			draw_Slider(this.bottomSlider);
	}

	/**
	 * Needs Ctrl and an arrow key; any other key, or an empty position map, leaves the labels in
	 * place.
	 */
	private boolean moveLabel(KeyEvent e, HashMap<String, LabelPosition> positionsMap) {

		if (positionsMap == null || positionsMap.size() == 0)
			return false;

		if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isControlDown()) {

			return move("x", -2, positionsMap);

		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isControlDown()) {
			return move("x", 2, positionsMap);
		} else if (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown()) {
			return move("y", -2, positionsMap);
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown()) {
			return move("y", 2, positionsMap);
		}
		return false;

	}

	/**
	 * Moves every stored position 2 pixels; y is capped at yoffsetInPlot - 20 = 60, keeping the
	 * title above the plot headings at y 70. It always returns true, so a redraw follows.
	 */
	private boolean move(String direction, int offset, HashMap<String, LabelPosition> positionsMap) {
		for (LabelPosition pos : positionsMap.values()) {
			if (direction.equals("x")) {
				pos.setX(pos.getX() + offset);
			} else {
				int y = Math.min(pos.getY() + offset, this.yoffsetInPlot - 20);

				pos.setY(y);
			}

		}

		return true;
	}

	/**
	 * A single click on the map selects a slider part and a double click edits colours and the
	 * value font; on the chart a single click toggles the title highlight and a double click on
	 * the title opens the text dialog.
	 */
	private class MouseActions extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			if (e.getSource() == Lb_map) {
				Lb_map.requestFocusInWindow();
				if (e.getClickCount() == 1) {
					// The click y is shifted 2 pixels up before the hit test.
					topSlider.isMouseEntered(x, y - 2, null);
					bottomSlider.isMouseEntered(x, y - 2, null);

					drawAllSliders();
				} else if (e.getClickCount() == 2) {
					changeColorAction(Lb_map.getTopLevelAncestor());
					if (topSlider.editValueFont(getTemplate(), getTemplate(), topSlider.getYStart()))
						draw_Slider(topSlider);
					if (bottomSlider.editValueFont(getTemplate(), getTemplate(), bottomSlider.getYStart()))
						draw_Slider(bottomSlider);
				}
			} else if (e.getSource() == Lb_chart) {
				Lb_chart.requestFocusInWindow();
				int controlPanelHeight = 165;
				// A chart shorter than the visible area is centred vertically in the label, so the
				// click is shifted by half the spare height. Example: frame height 760 and image
				// height 500 give (595 - 500) / 2 = 47.
				if (buf_chartImg.getHeight() < getHeight() - controlPanelHeight)
					y = y - (getHeight() - controlPanelHeight - buf_chartImg.getHeight()) / 2;
				if (e.getClickCount() == 1) {
					if (!titleVisualEffect && titleVisualShape.contains(x, y)) {
						setTitleVisualEffect(true);
						draw_title();
					} else if (titleVisualEffect && !titleVisualShape.contains(x, y)) {
						setTitleVisualEffect(false);
						draw_title();
					}
					// Clicking anywhere on the chart also clears any slider highlight so arrow
					// keys stop moving slider labels.
					if (topSlider.getVisualEffectPart() != Slider.SliderPart.NONE
							|| bottomSlider.getVisualEffectPart() != Slider.SliderPart.NONE) {
						topSlider.setVisualPart(Slider.SliderPart.NONE);
						bottomSlider.setVisualPart(Slider.SliderPart.NONE);
						drawAllSliders();
					}

				} else if (e.getClickCount() == 2) {
					if (titleVisualShape.contains(x, y)) {
						String title = getMapTitle() == null ? currentTitle : getMapTitle();
						String subtitle = getMapSubTitle() == null ? currentSubTitle : getMapSubTitle();
						new EditTextDialog(getTemplate(), title, subtitle, getSliderTitle(), getSliderSubTitle());
						setTitleVisualEffect(false);
						repaint();
					}

				}

			}
		}

		/**
		 * Both sliders store the press point as the start of a possible drag.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.getSource() == Lb_map) {
				topSlider.setPressedPoint(e.getPoint());
				bottomSlider.setPressedPoint(e.getPoint());
			}
		}

	}

	/**
	 * A tick label and its x position; drawTicks supplies the y at drawing time.
	 */
	private class Tick {
		private String label;
		private int x;

		public Tick(String label, int x) {
			this.label = label;
			this.x = x;
		}

		private String getLabel() {
			return this.label;
		}

		private int getX() {
			return this.x;
		}
	}

}
