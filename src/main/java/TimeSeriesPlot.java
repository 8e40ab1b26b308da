/*
 * Shows a map of regions colored by a three-range slider beside a plot of every region's values
 * over all years, drawn as lines or as one box plot per year. The constructor loads saved
 * settings, creates two off-screen images and calls dataPreparation, which extracts the selected
 * year's values and draws slider, map and plot into those images, shown as JLabel icons. Year
 * choice, slider drags, map clicks, plot drags and the plot-type buttons change shared state and
 * repeat the draws. drawMap records each region's color in currentColor for the plot to reuse, and
 * highLightedIDs holds the selection both views render.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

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
import javax.swing.JToolBar;

/**
 * A JFrame that also serves as the template passed to the text, color and value-font dialogs, and
 * that handles mouse motion and keys on the map label for slider interaction.
 */
public class TimeSeriesPlot extends JFrame implements TemplateInterface, MouseMotionListener, KeyListener
{
	/**
	 * Supplies everything drawn: per-region value lists keyed by ID, region outlines, year names,
	 * overall min and max, display digits and scale, and the saved parameter map.
	 */
	private TCmaps mapFrm;

	/**
	 * Fixed frame size; the plot image is 67% by 80% of it (703 by 416 pixels) and the map image
	 * 33% of the width by 400 pixels (346 by 400).
	 */
	private int SCREEN_WIDTH = 1050;
	private int SCREEN_HEIGHT = 520;

	/**
	 * Both images are painted in place and handed to their labels as new ImageIcons after every
	 * draw; the map image also holds the slider, in a band below the map.
	 */
	private BufferedImage buf_plotImg;
	private BufferedImage buf_mapImg;

	private JLabel Lb_map = new JLabel();
	private JLabel Lb_plot = new JLabel();

	/**
	 * Values for plotType, switched by the radio buttons; mouse selection on the plot works only
	 * in LINE_PLOT.
	 */
	public static final int LINE_PLOT = 0, BOXPLOT = 1;
	private int plotType = LINE_PLOT;

	/**
	 * Number of years, which is how many entries are read from each region's value list and how
	 * many x positions the plot has.
	 */
	private int yearCount;
	private int Region_len;
	/**
	 * Selected year; drives map colors, slider values, the map title and the dashed marker in the
	 * line plot.
	 */
	private int currentIndex = 0;

	private StatMethods stat;
	/**
	 * Holds the selected year's non-missing values, packed at the front and sorted ascending by
	 * processData; it is sized to the number of regions, and only the first dataLength entries
	 * belong to the current year.
	 */
	private double[] currentValue;
	/**
	 * Region ID to the slider color drawMap last used for that region; a region whose value fell
	 * in no slider range keeps whatever entry it had, and the map is recreated only by
	 * dataPreparation.
	 */
	private HashMap<String, Color> currentColor;

	private Color gray = new Color(228, 224, 220);

	private int min;
	private int max;

	/**
	 * Extremes of the selected year's non-missing values, handed to the slider instead of the
	 * overall range.
	 */
	private double currentMin;
	private double currentMax;

	private int dataLength;

	/**
	 * Slider drags are honored only while this is true; every mouse move resets it, and it becomes
	 * true only through setMouse_dragged.
	 */
	private boolean mouse_dragged = false;

	private JComboBox yearDropdownList;

	/**
	 * Hit-test caches: each regionList entry is a list of region ID, screen x array and screen y
	 * array; each linesList entry is a list of region ID, the plot's x array and that region's y
	 * array.
	 */
	private LinkedList<Object> regionList = new LinkedList();
	private LinkedList<Object> linesList = new LinkedList();

	private boolean initial_regionList = false;
	private boolean initial_linesList = false;

	/**
	 * Horizontal color slider drawn into the map image; its low, mid and high ranges decide every
	 * region's fill.
	 */
	private Slider slider = new Slider(Slider.SliderPosition.SLIDER, Slider.SliderType.HONRIZONTAL);

	/**
	 * Selected region IDs; a value is the map click point used to place that region's ID label, or
	 * null for regions picked in the line plot, which get no label. Empty means nothing is
	 * selected and all regions draw normally.
	 */
	private HashMap<String, Point2D.Float> highLightedIDs;

	/**
	 * Padding in data units added above niceMax and below niceMin on the plot axis; drawPlot sets
	 * it to zero when niceMin is zero.
	 */
	private int nicePadding = 5;

	/**
	 * Fill for regions with no data or a value outside all slider ranges; a saved parameter
	 * replaces this default.
	 */
	private Color missingValueColor = DefaultSettings.Missing_Value_Color;

	/**
	 * Order matters here: the slider exists before fonts are applied to it, pack comes before
	 * createImage, both images exist before dataPreparation draws into them, and dataPreparation
	 * sets yearCount before build_mapPanel fills the year list. yearDropdownList is still null
	 * during this first dataPreparation, so its refresh step is skipped.
	 */
	public TimeSeriesPlot(TCmaps map)
	{
		super("Time Series Plot");
		mapFrm = map;

		// initiateSlider reads titles through mapFrm, so the field has to be assigned first.
		initiateSlider(map);
		setMissingValueColor(getParameters(mapFrm));

		setFonts();

		JToolBar jToolBar = new JToolBar();
		JButton Btn_Titles = new JButton("Texts");
		jToolBar.add(Btn_Titles);
		Btn_Titles.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		Btn_Titles.setToolTipText("Texts");
		Btn_Titles.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The slider is repainted right after the dialog call returns, so edited slider
				// titles show.
				new EditTextDialog(getTemplate(), "", "", getSliderTitle(), getSliderSubTitle());
				drawSlider();
				drawPlot(getHighlightedIDs());
			}
		});

		JButton Btn_Color = new JButton("Missing-Value-Color");
		jToolBar.add(Btn_Color);
		Btn_Color.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		Btn_Color.setToolTipText("Change the color of missing values.");
		Btn_Color.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeMissingValueColor(getTemplate());
			}
		});

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add(jToolBar, BorderLayout.NORTH);

		// pack makes the frame displayable, and Component.createImage returns null for a component
		// that is not, so the images below depend on this call.
		pack();
		setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		setResizable(false);
		setLocation(50, 50);

		buf_plotImg = (BufferedImage) contentPane.createImage(SCREEN_WIDTH * 67 / 100, SCREEN_HEIGHT * 80 / 100);
		Graphics2D g2d = buf_plotImg.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, buf_plotImg.getWidth(), buf_plotImg.getHeight());
		g2d.dispose();

		buf_mapImg = (BufferedImage) contentPane.createImage(SCREEN_WIDTH * 33 / 100, 400);
		g2d = buf_mapImg.createGraphics();

		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, buf_mapImg.getWidth(), buf_mapImg.getHeight());
		g2d.dispose();

		dataPreparation();

		JPanel plotPanel = build_plotPanel();
		JPanel mapPanel = build_mapPanel();

		contentPane.add(mapPanel, BorderLayout.WEST);
		contentPane.add(plotPanel, BorderLayout.CENTER);

		// The map label takes clicks for region selection and slider bars, moves and drags for the
		// slider, and keys for moving slider labels; key events need focus, which the click
		// handler requests.
		Lb_map.addMouseMotionListener(this);
		Lb_map.addMouseListener(new mapMouseListener());
		Lb_map.addKeyListener(this);

		Lb_plot.addMouseListener(new plotMouseListener());

		setVisible(true);
		// Closing only hides the frame, keeping its state for reuse; kill is what disposes it.
		setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * A cancelled chooser returns null and leaves the color unchanged. Only the map is redrawn, as
	 * the plot does not use this color.
	 */
	private void changeMissingValueColor(Container component)
	{
		Color newColor = JColorChooser.showDialog(component, "Pick color to draw missing values...", missingValueColor);
		if(newColor != null){
			missingValueColor = newColor;
			drawMap(currentIndex, getHighlightedIDs());
		}
	}

	/**
	 * Keeps the default when nothing is saved under "missingValueColor".
	 */
	private void setMissingValueColor(Map<String, Object> parameters)
	{
		Color clr = (Color) parameters.get("missingValueColor");
		if(clr != null)
			missingValueColor = clr;
	}
	
	/**
	 * Defaults are set first so saved colors and percents can override them; the slider length is
	 * then reset from its computed whole length. Titles come from the map frame and are replaced
	 * by saved "sliderTitle" and "sliderSubtitle" values when present.
	 */
	private void initiateSlider(TCmaps map)
	{
		slider.setLengths(240);
		slider.setXStart(50);
		slider.setYStart(295);

		// by default
		slider.setLowColor(DefaultSettings.TimeSeries_sliderLowColor);
		slider.setMidColor(DefaultSettings.TimeSeries_sliderMidColor);
		slider.setHighColor(DefaultSettings.TimeSeries_sliderHighColor);

		slider.setColors(getParameters(map));
		slider.setPercents(getParameters(map));
		slider.setLengths(slider.getWholeLength());

		setSliderTitle(mapFrm.getSliderTitle());
		setSliderSubTitle(mapFrm.getSliderSubTitle());

		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null)
			return;

		if (parameters.get("sliderTitle") != null)
			setSliderTitle((String) parameters.get("sliderTitle"));
		if (parameters.get("sliderSubtitle") != null)
			setSliderSubTitle((String) parameters.get("sliderSubtitle"));
	}

	/**
	 * Fills any missing font key in the shared parameter map with a default, writing it back so
	 * later reads such as drawPlot's TITLE_FONT and getFont find a value, then passes the map to
	 * the slider. Nothing happens when there is no parameter map.
	 */
	private void setFonts()
	{
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters == null)
			return;

		if (parameters.get("TITLE_FONT") == null)// there is no year-label in time series plot
			parameters.put("TITLE_FONT", DefaultSettings.TICK_LABEL_FONT);
		if (parameters.get("SLIDER_TITLE_FONT") == null)
			parameters.put("SLIDER_TITLE_FONT", DefaultSettings.SLIDER_TITLE_FONT);
		if (parameters.get("SLIDER_SUBTITLE_FONT") == null)
			parameters.put("SLIDER_SUBTITLE_FONT", DefaultSettings.SLIDER_SUBTITLE_FONT);
		if (parameters.get("SLIDER_VALUE_FONT") == null)
			parameters.put("SLIDER_VALUE_FONT", DefaultSettings.SLIDER_VALUE_FONT);

		slider.setFonts(parameters);
	}

	/**
	 * Acts only when a slider bar was chosen by an earlier click; the slider's mouseClicked
	 * handles the color choice, the chosen bar is cleared, and all three parts are redrawn because
	 * colors feed both map fills and line colors.
	 */
	public void changeColorAction(Container component)
	{
		if (slider.getBarEntered() != null)
		{
			slider.mouseClicked(component);
			slider.setBarEntered(null);

			drawSlider();
			drawMap(currentIndex, getHighlightedIDs());
			drawPlot(getHighlightedIDs());
		}
	}

	/**
	 * Resets everything derived from mapFrm: sizes, value buffers, colors, axis range, selection
	 * and hit-test caches, then returns to the first year and redraws. Each run rebuilds the
	 * arrays at the current data sizes, so it can be rerun after mapFrm's data changes.
	 */
	public void dataPreparation()
	{
		yearCount = mapFrm.getYearCount();
		Region_len = mapFrm.getRegionList().size();

		int length = mapFrm.getDataListInUSe().size();

		stat = new StatMethods();
		currentValue = new double[length];
		currentColor = new HashMap<String, Color>();

		// The plot axis uses the overall min and max across all years, widened to whole numbers so
		// the axis covers every value. The slider instead uses the current year's range.
		min = (int) Math.floor(mapFrm.getMin());
		max = (int) Math.ceil(mapFrm.getMax());

		highLightedIDs = new HashMap();

		// The hit-test caches are filled again by the draws below, from the new data and regions.
		regionList = new LinkedList();
		linesList = new LinkedList();
		initial_regionList = false;
		initial_linesList = false;

		// update dropdown list
		if (yearDropdownList != null)
		{
			// The item listener ignores events while the item count differs from yearCount, so
			// rebuilding the list does not redraw midway; the explicit redraw below covers the
			// final state.
			yearDropdownList.removeAllItems();
			for (int i = 0; i < yearCount; i++)
				yearDropdownList.addItem("  " + mapFrm.getUsedVariables().get(i).toString() + "  ");
			yearDropdownList.setSelectedIndex(0);
		}

		currentIndex = 0;

		// Order matters: processData fills the values the slider needs, updateSlider sets the
		// ranges drawMap colors by, and drawMap fills currentColor before drawPlot reads it.
		processData(currentIndex);
		updateSlider();
		drawMap(currentIndex, getHighlightedIDs()); // build map
		drawPlot(getHighlightedIDs());
	}

	private void setHighlightedIDs(HashMap<String, Point2D.Float> highlightedIDs)
	{
		this.highLightedIDs = highlightedIDs;
	}

	private HashMap<String, Point2D.Float> getHighlightedIDs()
	{
		return this.highLightedIDs;
	}

	public String getSliderTitle()
	{
		return slider.getTitle();
	}

	public void setSliderTitle(String title)
	{
		slider.setTitle(title);
	}

	public String getSliderSubTitle()
	{
		return slider.getSubtitle();
	}

	public void setSliderSubTitle(String subtitle)
	{
		slider.setSubtitle(subtitle);
	}

	/**
	 * The template's map title and subtitle have no counterpart in this view: the getters return
	 * null and the setters do nothing.
	 */
	public String getMapTitle()
	{
		return null;
	}

	public void setMapTitle(String title)
	{
	}

	public String getMapSubTitle()
	{
		return null;
	}

	public void setMapSubTitle(String subtitle)
	{
	}

	/**
	 * Releases the value array, region cache and selection, then disposes the frame's native
	 * resources.
	 */
	public void kill()
	{
		currentValue = null;
		regionList = null;
		highLightedIDs = null;

		dispose();
	}

	/**
	 * Writes the current slider titles into the parameter map under the same keys initiateSlider
	 * reads them back from; null titles are not written.
	 */
	public void saveTitles()
	{
		Map<String, Object> parameters = getParameters(mapFrm);
		String title = getSliderTitle();
		if (title != null)
			parameters.put("sliderTitle", title);
		title = getSliderSubTitle();
		if (title != null)
			parameters.put("sliderSubtitle", title);
	}

	/**
	 * Stores the slider's colors and the missing-value color, the latter under the key
	 * setMissingValueColor reads.
	 */
	public void saveColors()
	{
		Map<String, Object> parameter = getParameters(mapFrm);
		slider.saveColors(parameter);
		parameter.put("missingValueColor", missingValueColor);
	}

	/**
	 * Every parameter read and write in this class goes through this lookup on the project file
	 * reader.
	 */
	public Map<String, Object> getParameters(TCmaps mapFrm)
	{
		return mapFrm.getProjectFileReader().getTimeSeriesParameters();
	}

	/**
	 * Holds the plot label above a row of radio buttons choosing plotType; Line Plot starts
	 * selected, matching the field's default.
	 */
	private JPanel build_plotPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.white);

		JPanel radioPanel = new JPanel();
		radioPanel.setBackground(Color.white);

		ButtonGroup radioGroup = new ButtonGroup();
		final JRadioButton radio_linePlot = new JRadioButton("Line Plot", true);
		final JRadioButton radio_boxplot = new JRadioButton("Box Plot");
		radioGroup.add(radio_linePlot);
		radioGroup.add(radio_boxplot);
		// Adding each button at index 0 puts the last one added first, so Line Plot appears left
		// of Box Plot.
		radioPanel.add(radio_boxplot, 0);
		radioPanel.add(radio_linePlot, 0);

		radio_linePlot.setBackground(Color.white);
		radio_boxplot.setBackground(Color.white);

		// Both listeners act only on selection and redraw just the plot, since the map does not
		// depend on plot type.
		radio_linePlot.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JRadioButton radioBtn = (JRadioButton) ae.getSource();
				if (radioBtn.isSelected())
				{
					plotType = LINE_PLOT;
					drawPlot(getHighlightedIDs());
				}
			}
		});

		radio_boxplot.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JRadioButton radio_Btn = (JRadioButton) ae.getSource();
				if (radio_Btn.isSelected())
				{
					plotType = BOXPLOT;
					drawPlot(getHighlightedIDs());
				}
			}
		});

		p.add(Lb_plot, BorderLayout.NORTH);
		p.add(radioPanel, BorderLayout.CENTER);

		return p;
	}

	/**
	 * Builds the year dropdown, each name padded with two spaces, and places it under the map
	 * label; choosing a year repeats the last steps of dataPreparation for the new index.
	 */
	private JPanel build_mapPanel()
	{
		// build dropdown list
		String[] yearItem = new String[yearCount];
		for (int i = 0; i < yearCount; i++)
			yearItem[i] = "  " + mapFrm.getUsedVariables().get(i).toString() + "  ";

		yearDropdownList = new JComboBox(yearItem);
		yearDropdownList.setSelectedIndex(0);
		yearDropdownList.setOpaque(true);

		yearDropdownList.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// During dataPreparation's rebuild the count passes through other values and those
				// events are skipped; once the list is full, a choice recomputes the year's
				// values, slider, map and plot in the order the plot's color lookup needs.
				if (yearDropdownList.getItemCount() == yearCount)
				{
					currentIndex = yearDropdownList.getSelectedIndex();
					processData(currentIndex);
					updateSlider();
					drawMap(currentIndex, getHighlightedIDs());
					drawPlot(getHighlightedIDs());
				}
			}
		});

		JLabel SortLb = new JLabel(" Reference Year: ");
		SortLb.setOpaque(false);

		JPanel yearPanel = new JPanel();
		yearPanel.add(SortLb);
		yearPanel.add(yearDropdownList);
		yearPanel.setBackground(Color.white);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.white);
		p.add(Lb_map, BorderLayout.NORTH);
		p.add(yearPanel, BorderLayout.CENTER);

		return p;
	}

	/**
	 * Only drags on the map label while a drag is active move the slider; the new bar position
	 * changes the ranges, so slider, map and plot are all redrawn.
	 */
	public void mouseDragged(MouseEvent e)
	{
		int x = e.getX();

		if (e.getSource() == Lb_map && isMouseDragged())
		{
			slider.doMouseDragged(x);

			updateSlider();
			drawMap(currentIndex, getHighlightedIDs());
			drawPlot(getHighlightedIDs());
		}
	}

	/**
	 * Each move releases any dragged bar and clears the drag flag, then asks the slider whether
	 * the pointer is within 3 pixels of a part, using the same 2-pixel vertical offset the click
	 * handler adds.
	 */
	public void mouseMoved(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		int act_range = 3;
		int yoffset = 2;
		slider.setBarsUndragged();
		setMouse_dragged(false);

		if (e.getSource() == Lb_map)
		{
			slider.isMouseMoveOn(this, x, y, act_range, yoffset);
		}
	}

	/**
	 * Collects the given year's value from every region, skipping TCmaps.Missingdata, packs them
	 * at the front of currentValue, takes min and max over that prefix and sorts it. Example:
	 * region values 5, missing, 2 give the prefix 2, 5 with dataLength 2, currentMin 2 and
	 * currentMax 5. Each entry must print as a number, or Double.parseDouble throws.
	 */
	private void processData(int yearIndex)
	{
		int index = 0;
		for (LinkedList eachstate : mapFrm.getDataListInUSe().values())
		{
			double value = Double.parseDouble(eachstate.get(yearIndex).toString());
			if (value != TCmaps.Missingdata)
			{
				currentValue[index] = value;
				index++;
			}
		}

		currentMin = stat.min(currentValue, index);
		currentMax = stat.max(currentValue, index);

		// Sorting only the first index entries keeps values left from earlier years out of the
		// ordered prefix.
		stat.quickSort(currentValue, 0, index - 1);
		dataLength = index;
	}

	/**
	 * Passes the year's extremes, sorted values and scale type to the slider, then repaints it.
	 */
	private void updateSlider()
	{
		slider.setValues(currentMin, currentMax, currentValue, dataLength, mapFrm.getScaleType());
		drawSlider();
	}

	/**
	 * Clears only the slider band of the shared map image: with yStart 295 the band begins at y
	 * 257, where drawMap's 258-pixel-high white fill ends, so slider and map redraw without
	 * erasing each other. The band starts 15 pixels left of the slider and is its whole length
	 * plus 35 wide and 145 high.
	 */
	private void drawSlider()
	{
		Graphics2D g2d = buf_mapImg.createGraphics();
		g2d.setBackground(Color.white);
		g2d.clearRect(slider.getXStart() - 15, slider.getYStart() - 38, slider.getWholeLength() + 35, 145);

		// set rendering
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		slider.paint(g2d);
		slider.paintLabels(g2d, mapFrm.getDataDigits(), mapFrm.getDataScale());
		g2d.dispose();

		Lb_map.setIcon(new ImageIcon(buf_mapImg));
	}

	/**
	 * Projects each region outline to the screen by doubling its coordinates, shifting x by 20 and
	 * flipping y around yStart - 45; with yStart 295 a point (10, 30) lands at (40, 190). With no
	 * selection every region is filled by the slider range its value for the given year falls in;
	 * with a selection only selected regions are filled and the rest stay white. Outlines, ID
	 * labels for selected regions and the year name follow.
	 */
	private void drawMap(int index, HashMap<String, Point2D.Float> highlightedIDs)
	{
		int xoffset = 20;
		int yoffset1 = slider.getYStart() - 45;
		double scale = 2.0;

		Graphics2D g2d = buf_mapImg.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, 350, 258);

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		for (int j = 0; j < Region_len; j++)
		{
			LaPath apath = mapFrm.getRegionList().get(j);
			int path_len = apath.size();

			int[] tempxpoly1 = new int[path_len];
			int[] tempypoly1 = new int[path_len];

			for (int i = 0; i < path_len; i++)
			{
				double[] d = (double[]) apath.get(i);
				tempxpoly1[i] = (int) (d[0] * scale + xoffset);
				tempypoly1[i] = (int) (-d[1] * scale + yoffset1);
			}

			// Region screen polygons are cached once per dataPreparation, on the first draw. Click
			// hit-testing uses this cache, so it assumes the fixed scale and offsets above.
			if (!initial_regionList)
			{
				LinkedList<Object> Vtem = new LinkedList<Object>();

				Vtem.add(apath.getID());
				Vtem.add(tempxpoly1);
				Vtem.add(tempypoly1);

				regionList.add(Vtem);
			}

			String ID = apath.getID().trim();

			LinkedList stateData = mapFrm.getDataListInUSe().get(ID);

			// A value in none of the three slider ranges gets the missing-value color, as does a
			// region with no data list.
			if (highlightedIDs.size() == 0 || highlightedIDs.keySet().contains(apath.getID().trim()))
			{
				if (stateData != null)
				{
					double currentVt = Double.parseDouble(stateData.get(index).toString());

					if (slider.isInHighRange(currentVt))
					{
						g2d.setColor(slider.getHighColor());
						currentColor.put(ID, slider.getHighColor());
						g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
					}
					else if (slider.isInMidRange(currentVt))
					{
						g2d.setColor(slider.getMidColor());
						currentColor.put(ID, slider.getMidColor());
						g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
					}
					else if (slider.isInLowRange(currentVt))
					{
						g2d.setColor(slider.getLowColor());
						currentColor.put(ID, slider.getLowColor());
						g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
					}
					else
					// missingValue
					{
						g2d.setColor(missingValueColor);
						g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
					}
				}
				else
				{
					g2d.setColor(missingValueColor);
					g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
				}
			}

			// Selected outlines are 2 pixels wide and orange; with a selection the others turn
			// light gray, without one all are black.
			if (highlightedIDs.size() != 0 && highlightedIDs.keySet().contains(apath.getID()))
			{
				g2d.setStroke(new BasicStroke(2.0f));
				g2d.setColor(Color.orange);
			}
			else
			{
				g2d.setStroke(new BasicStroke(1.0f));
				if (highlightedIDs.size() == 0)
					g2d.setColor(Color.black);
				else
					g2d.setColor(new Color(215, 215, 215));

			}
			g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
		}

		// Set after the loop so the cache holds one entry per region from this first pass.
		initial_regionList = true;

		Font f1 = new Font("TimesRoman", Font.PLAIN, 12);
		g2d.setFont(f1);

		g2d.setStroke(new BasicStroke(1.0f));
		FontMetrics metrics = g2d.getFontMetrics(f1);

		// Each labelled region gets a gray box at its click point, pulled back inside the 350 by
		// 250 map area: a box whose bottom would pass 250 moves to y 210, and one whose right edge
		// would pass 350 moves left. Example: a click at x 340 with text 40 wide moves x to 280,
		// so the box spans 295 to 340. Regions selected in the plot have null points and get no
		// label.
		if (highlightedIDs.size() != 0)
		{
			Iterator iterator = highlightedIDs.keySet().iterator();
			while (iterator.hasNext())
			{
				String ID = (String) iterator.next();
				Point2D.Float p = highlightedIDs.get(ID);
				if (p == null)
					continue;
				int x = (int) p.getX();
				int y = (int) p.getY();
				int width = metrics.stringWidth("ID: " + ID.trim());

				if (y + 38 > 250)
					y = 210;
				if (x + 20 + width > 350)
					x = 320 - width;

				g2d.setColor(gray);
				g2d.fillRect(x + 15, y + 10, width + 5, 28);

				g2d.setColor(Color.black);
				g2d.drawRect(x + 15, y + 10, width + 5, 28);
				g2d.drawString("ID: " + ID.trim(), x + 18, y + 28);
			}
		}

		// Draws the selected year's name as the map title at x 150, baseline 38.
		Font f2 = new Font("TimesRoman", Font.BOLD, 16);
		g2d.setFont(f2);

		g2d.setColor(Color.white);
		g2d.fillRect(xoffset, 0, 100, 50);

		g2d.setColor(Color.black);
		String title = mapFrm.getUsedVariables().get(index).toString();
		g2d.drawString(title, xoffset + 130, 38);
		g2d.dispose();

		Lb_map.setIcon(new ImageIcon(buf_mapImg));

	}

	/**
	 * Builds the y axis from the overall min and max: each is rounded to a nice value, and when
	 * that rounding lands inside the data the bound is widened by 5% and truncated to an integer,
	 * so min 40 becomes (int)(40 - 2) = 38. The scale maps data units to the 350-pixel height:
	 * niceMin 0 and niceMax 100 with padding 0 give 3.5 pixels per unit, and value 40 lands at 30
	 * + (100 - 40) * 3.5 = 240.
	 */
	private void drawPlot(HashMap<String, Point2D.Float> highLightedIDs)
	{
		int xoff = 40;
		int yoffset = 30;

		int plotWidth = 630;
		int plotHeight = 350;

		int padding = 20;

		// max and min value
		double niceMin = StatMethods.getNiceMin(min);
		if (niceMin > min)
			niceMin = (int) (min - Math.abs(min * 0.05));

		double niceMax = StatMethods.getNiceMax(max);
		if (niceMax < max)
			niceMax = (int) (max + Math.abs(max * 0.05));

		if (niceMin == 0.0)
			nicePadding = 0;

		double scale = (double) plotHeight / (niceMax - niceMin + 2 * nicePadding);

		// draw plot
		Graphics2D g2d = buf_plotImg.createGraphics();
		setRenderingHints(g2d);

		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, buf_plotImg.getWidth(), buf_plotImg.getHeight());

		g2d.setColor(new Color(210, 210, 210));
		g2d.fillRect(xoff, yoffset, plotWidth, plotHeight);

		g2d.setColor(Color.black);
		g2d.drawRect(xoff, yoffset, plotWidth, plotHeight);

		Font f1 = (Font) getParameters(mapFrm).get("TITLE_FONT");
		// Year ticks are spread evenly over the plot width less 20 pixels each side, using integer
		// division; with five years the x positions are 60, 207, 355, 502 and 650. Each name is
		// drawn 12 pixels left of its tick, below the box.
		for (int i = 0; i < yearCount; i++)
		{
			String variableName = mapFrm.getUsedVariables().get(i).toString();
			g2d.setFont(f1);

			g2d.drawLine(xoff + padding + i * (plotWidth - 2 * padding) / (yearCount - 1), yoffset + plotHeight,
					xoff + padding + i * (plotWidth - 2 * padding) / (yearCount - 1), yoffset + plotHeight + 4);
			g2d.drawString(variableName, xoff + padding + i * (plotWidth - 2 * padding) / (yearCount - 1) - 12,
					yoffset + plotHeight + 18);
		}

		int digits = mapFrm.getDataDigits();
		double userDataScale = mapFrm.getDataScale();

		// Labels for niceMin, niceMax and their midpoint are right-aligned 3 pixels left of the
		// box, at the heights where those values are plotted.
		FontMetrics metric = g2d.getFontMetrics(f1);
		int size = metric.stringWidth(Slider.formatData(niceMin, digits, userDataScale)) + 3;
		g2d.drawString(Slider.formatData(niceMin, digits, userDataScale), xoff - size, yoffset + plotHeight - (int) (nicePadding * scale) + 3);

		size = metric.stringWidth(Slider.formatData(niceMax, digits, userDataScale)) + 3;
		g2d.drawString(Slider.formatData(niceMax, digits, userDataScale), xoff - size, yoffset + (int) (nicePadding * scale) + 5);

		size = metric.stringWidth(Slider.formatData((niceMin + niceMax) / 2, digits, userDataScale)) + 3;
		g2d.drawString(Slider.formatData((niceMin + niceMax) / 2, digits, userDataScale), xoff - size, yoffset + (int) (((niceMax - niceMin) / 2 + nicePadding) * scale) + 5);

		// White dashed guides mark the niceMin and niceMax levels, drawn only when padding is
		// nonzero and the bound less the padding, divided by the padding, is at most 60; the
		// midpoint guide is always drawn.
		g2d.setColor(Color.white);
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]
		{ 4 }, 0));
		if (nicePadding != 0)
		{
			if ((niceMin - nicePadding) / nicePadding <= 60)// too dense
				g2d.drawLine(xoff, yoffset + plotHeight - (int) (nicePadding * scale), xoff + plotWidth,
						yoffset + plotHeight - (int) (nicePadding * scale));
			if ((niceMax - nicePadding) / nicePadding <= 60)// too dense
				g2d.drawLine(xoff, yoffset + (int) (nicePadding * scale), xoff + plotWidth, yoffset + (int) (nicePadding * scale));
		}

		g2d.drawLine(xoff, yoffset + (int) (((niceMax - niceMin) / 2 + nicePadding) * scale), xoff + plotWidth,
				yoffset + (int) (((niceMax - niceMin) / 2 + nicePadding) * scale));

		// The array has one entry past the last year; line data puts a gap marker there, which
		// makes draw_polyLine flush the final run, so that extra x is never drawn.
		int[] polylineX = new int[yearCount + 1];

		for (int i = 0; i <= yearCount; i++)
			polylineX[i] = xoff + padding + i * (plotWidth - 2 * padding) / (yearCount - 1);

		if (plotType == LINE_PLOT)
		{
			drawLinePlot(yoffset, plotHeight, scale, niceMax, g2d, polylineX, highLightedIDs);
		}
		else
		{
			drawBoxPlot(yoffset, scale, niceMax, g2d, polylineX, highLightedIDs);
		}
		g2d.dispose();

		Lb_plot.setIcon(new ImageIcon(buf_plotImg));
	}

	private void setRenderingHints(Graphics2D g2d)
	{
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	}

	/**
	 * Draws a dashed gray marker at the selected year, then each unselected region's line: gray
	 * when a selection exists, otherwise in its map color with white swapped for black. Missing
	 * values become the -10000 gap marker and break the line. Selected lines are drawn last, on
	 * top.
	 */
	private void drawLinePlot(int yoffset, int imageHeight, double scale, double niceMax, Graphics2D g2d, int[] polylineX, HashMap<String, Point2D.Float> highlightedIDs)
	{
		g2d.setColor(new Color(130, 130, 130));
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]
		{ 9 }, 0));
		g2d.drawLine(polylineX[currentIndex], yoffset, polylineX[currentIndex], yoffset + imageHeight);

		g2d.setStroke(new BasicStroke(1.0f));

		HashMap<String, LinkedList> data = mapFrm.getDataListInUSe();

		Set keys = data.keySet();
		Iterator iter = keys.iterator();

		while (iter.hasNext())
		{
			String ID = (String) iter.next();

			LinkedList statedata = mapFrm.getDataListInUSe().get(ID);

			if (highlightedIDs.size() != 0 && highlightedIDs.keySet().contains(ID))
				continue;

			int[] polylineY = new int[yearCount + 1];

			for (int i = 0; i < yearCount; i++)
			{
				double yvalue = Double.parseDouble(statedata.get(i).toString());
				if (yvalue == TCmaps.Missingdata)
					polylineY[i] = Math.round(-10000.0f);
				else
					polylineY[i] = yoffset + (int) ((niceMax - yvalue + nicePadding) * scale);
			}

			polylineY[yearCount] = Math.round(-10000.0f);

			g2d.setStroke(new BasicStroke(1.0f));
			if (highlightedIDs.size() != 0)
			{
				g2d.setColor(Color.gray);
			}
			else
			{
				if (currentColor.get(ID) != Color.white)
					g2d.setColor(currentColor.get(ID));
				else
					g2d.setColor(Color.black);
			}
			draw_polyLine(g2d, polylineX, polylineY, yearCount + 1);

			// The hit-test cache is filled once per dataPreparation, from the first draw with no
			// selection. The line plot's drag-select uses these stored coordinates.
			if (!initial_linesList && highlightedIDs.size() == 0)
			{
				LinkedList<Object> Vtem = new LinkedList<Object>();

				Vtem.add(ID);
				// Every entry stores the same polylineX array object, while each gets its own
				// polylineY.
				Vtem.add(polylineX);
				Vtem.add(polylineY);

				linesList.add(Vtem);
			}
		}

		initial_linesList = true;

		// draw selected line
		drawHighlightedRegionInPlot(yoffset, scale, niceMax, g2d, polylineX, highlightedIDs);
	}

	private void drawHighlightedRegionInPlot(int yoffset, double scale, double niceMax, Graphics2D g2d, int[] polylineX, HashMap<String, Point2D.Float> highlightedIDs)
	{
		if (highlightedIDs.size() == 0)
			return;

		HashMap<String, LinkedList> data = mapFrm.getDataListInUSe();
		Set keys = data.keySet();
		Iterator iter = keys.iterator();

		while (iter.hasNext())
		{
			String ID = (String) iter.next();
			if (!highlightedIDs.keySet().contains(ID))
				continue;

			LinkedList eachstate = data.get(ID);

			int[] polylineY = new int[yearCount + 1];

			for (int i = 0; i < yearCount; i++)
			{
				double yvalue = Double.parseDouble(eachstate.get(i).toString());
				if (yvalue == TCmaps.Missingdata)
					polylineY[i] = Math.round(-10000.0f);
				else
					polylineY[i] = yoffset + (int) ((niceMax - yvalue + nicePadding) * scale);
			}

			polylineY[yearCount] = Math.round(-10000.0f);

			g2d.setStroke(new BasicStroke(3.0f));
			if (currentColor.get(ID) != Color.white)
				g2d.setColor(currentColor.get(ID));
			else
				g2d.setColor(Color.black);

			draw_polyLine(g2d, polylineX, polylineY, yearCount + 1);
		}
	}

	/**
	 * For each year gathers the non-missing values of all regions, computes box statistics and
	 * draws them at that year's x: 10-pixel ticks for median and quartiles, box sides at plus and
	 * minus 5, 6-pixel ticks at the adjacent values joined to the quartiles by paired lines at
	 * plus and minus 3, and 4-pixel circles for outliers. Selected regions' lines are then drawn
	 * over the boxes.
	 */
	private void drawBoxPlot(int yoffset, double scale, double niceMax, Graphics2D g2d, int[] polylineX, HashMap<String, Point2D.Float> highlightedIDs)
	{
		for (int i = 0; i < yearCount; i++)
		{
			LinkedList<Double> stateYearValue = new LinkedList<Double>();

			for (LinkedList eachState : mapFrm.getDataListInUSe().values())
			{
				double value = Double.parseDouble(eachState.get(i).toString());
				if (value != TCmaps.Missingdata)
					stateYearValue.add(value);
			}

			LinkedList boxplot_data = processBoxplot(stateYearValue);

			double[] values = (double[]) boxplot_data.get(0);
			double[] outliers = (double[]) boxplot_data.get(1);
			// Same mapping as the line plot, (niceMax - value + nicePadding) times scale; yoffset
			// is added when drawing.
			int median = (int) Math.round((niceMax - values[0] + nicePadding) * scale);
			int upper_quan = (int) Math.round((niceMax - values[1] + nicePadding) * scale);
			int lower_quan = (int) Math.round((niceMax - values[2] + nicePadding) * scale);
			int upper_adj = (int) Math.round((niceMax - values[3] + nicePadding) * scale);
			int lower_adj = (int) Math.round((niceMax - values[4] + nicePadding) * scale);

			// draw median
			g2d.setColor(Color.black);
			g2d.setStroke(new BasicStroke(1.0f));
			g2d.drawLine(polylineX[i] - 5, yoffset + median, polylineX[i] + 5, yoffset + median);
			g2d.drawLine(polylineX[i] - 5, yoffset + upper_quan, polylineX[i] + 5, yoffset + upper_quan);
			g2d.drawLine(polylineX[i] - 5, yoffset + lower_quan, polylineX[i] + 5, yoffset + lower_quan);
			g2d.drawLine(polylineX[i] - 3, yoffset + upper_adj, polylineX[i] + 3, yoffset + upper_adj);
			g2d.drawLine(polylineX[i] - 3, yoffset + lower_adj, polylineX[i] + 3, yoffset + lower_adj);

			g2d.drawLine(polylineX[i] - 5, yoffset + upper_quan, polylineX[i] - 5, yoffset + lower_quan);
			g2d.drawLine(polylineX[i] + 5, yoffset + upper_quan, polylineX[i] + 5, yoffset + lower_quan);
			g2d.drawLine(polylineX[i] - 3, yoffset + upper_quan, polylineX[i] - 3, yoffset + upper_adj);
			g2d.drawLine(polylineX[i] - 3, yoffset + lower_quan, polylineX[i] - 3, yoffset + lower_adj);
			g2d.drawLine(polylineX[i] + 3, yoffset + upper_quan, polylineX[i] + 3, yoffset + upper_adj);
			g2d.drawLine(polylineX[i] + 3, yoffset + lower_quan, polylineX[i] + 3, yoffset + lower_adj);

			if (outliers.length != 0)
			{
				for (int k = 0; k < outliers.length; k++)
				{
					int temp = (int) Math.round((niceMax + nicePadding - outliers[k]) * scale);
					g2d.drawOval(polylineX[i] - 2, yoffset + temp - 2, 4, 4);
				}
			}
		}

		drawHighlightedRegionInPlot(yoffset, scale, niceMax, g2d, polylineX, highlightedIDs);
	}

	/**
	 * Splits the points into runs at the gap-marker y and draws each run as its own polyline, so
	 * missing years leave breaks. A run is drawn only when a marker ends it, which is why callers
	 * end the arrays with one. Example: y values 100, marker, 120, 130, marker give a one-point
	 * run and then a two-point run from the third and fourth points.
	 */
	private void draw_polyLine(Graphics2D g2d, int[] x, int[] y, int leng)
	{
		int startIndex = 0;
		int[] subx = new int[leng];
		int[] suby = new int[leng];

		for (int i = 0; i < leng; i++)
		{
			if (y[i] == Math.round(-10000.0f))
			{
				if (startIndex != 0)
					g2d.drawPolyline(subx, suby, startIndex);
				startIndex = 0;
			}

			if (y[i] != Math.round(-10000.0f))
			{
				subx[startIndex] = x[i];
				suby[startIndex] = y[i];
				startIndex++;
			}
		}

	}

	/**
	 * Returns a list of two arrays: median, upper quartile, lower quartile, upper adjacent and
	 * lower adjacent values, then the outliers. Quartiles are read at integer indices length * 3 /
	 * 4 and length / 4 of the sorted data, and fences lie 1.5 interquartile ranges beyond them.
	 * Example: 1 to 9 plus 40 gives median 5.5, quartiles 8 and 3, fences 15.5 and -4.5, so 40 is
	 * an outlier and the adjacent values are 9 and 1.
	 */
	private LinkedList processBoxplot(LinkedList<Double> data)
	{
		LinkedList result = new LinkedList();

		double[] box_data = new double[5];
		double median, upper_quan, lower_quan, upper_adj = 0, lower_adj = 0;

		LinkedList<Double> outliers = new LinkedList<Double>();
		int length = data.size();
		double[] sortedData = doubleArray(data);

		stat.quickSort(sortedData, 0, length - 1);

		if (length % 2 == 0)
			median = (sortedData[length / 2] + sortedData[length / 2 - 1]) / 2;
		else
			median = sortedData[(length - 1) / 2];

		upper_quan = sortedData[Math.round(length * 3 / 4)];
		lower_quan = sortedData[Math.round(length / 4)];

		double temp1 = upper_quan + (upper_quan - lower_quan) * 3 / 2;
		double temp2 = lower_quan - (upper_quan - lower_quan) * 3 / 2;

		// Scans down from the largest value, collecting values above the upper fence as outliers
		// until one below it becomes the upper adjacent value; the next loop mirrors this from the
		// smallest value.
		for (int i = length - 1; i >= 0; i--)
		{
			if (sortedData[i] > temp1)
				outliers.add(sortedData[i]);
			if (sortedData[i] < temp1)
			{
				upper_adj = sortedData[i];
				break;
			}
		}

		for (int i = 0; i < length; i++)
		{
			if (sortedData[i] < temp2)
				outliers.add(sortedData[i]);
			if (sortedData[i] > temp2)
			{
				lower_adj = sortedData[i];
				break;
			}
		}

		box_data[0] = median;
		box_data[1] = upper_quan;
		box_data[2] = lower_quan;
		box_data[3] = upper_adj;
		box_data[4] = lower_adj;

		result.add(box_data);
		result.add(doubleArray(outliers));

		return result;
	}

	private double[] doubleArray(LinkedList<Double> data)
	{
		double[] sortedData = new double[data.size()];

		for (int i = 0; i < data.size(); i++)
			sortedData[i] = data.get(i).doubleValue();

		return sortedData;
	}

	public void setMouse_dragged(boolean mouse_dragged)
	{
		this.mouse_dragged = mouse_dragged;
	}

	/**
	 * The template's separate title, year-label, map and slider images are not kept by this view;
	 * all four getters return null.
	 */
	public BufferedImage getTitleImg()
	{
		return null;
	}

	public BufferedImage getYearLabelImg()
	{
		return null;
	}

	public BufferedImage getMapImg()
	{
		return null;
	}

	public BufferedImage getSliderImg()
	{
		return null;
	}

	public Component getTopParent()
	{
		return this;
	}

	public boolean isMouseDragged()
	{
		return mouse_dragged;
	}

	/**
	 * Lets anonymous listeners pass the frame, where this would refer to the listener itself.
	 */
	public TimeSeriesPlot getTemplate()
	{
		return this;
	}

	/**
	 * Reads a font straight from the parameter map; setFonts has already filled the four keys it
	 * manages.
	 */
	public Font getFont(String fontType)
	{
		return (Font) getParameters(mapFrm).get(fontType);
	}

	/**
	 * Stores the font in the parameter map, where drawPlot reads TITLE_FONT on every draw; the
	 * three slider font keys are also forwarded to the slider.
	 */
	public void setFont(String fontType, Font font)
	{
		Map<String, Object> parameters = getParameters(mapFrm);
		if (parameters.containsKey(fontType))// remove the old one
			parameters.remove(fontType);

		parameters.put(fontType, font);

		if (fontType.equals("SLIDER_TITLE_FONT") || fontType.equals("SLIDER_SUBTITLE_FONT") || fontType.equals("SLIDER_VALUE_FONT"))
			slider.setFont(fontType, font);
	}

	public HashMap<String, Slider.SliderPosition> getSliderInfo()
	{
		HashMap<String, Slider.SliderPosition> result = new HashMap<String, Slider.SliderPosition>();
		result.put("slider", Slider.SliderPosition.SLIDER);
		return result;
	}

	/**
	 * Fixed answers to the template's capability queries: no year labels or categories, slider
	 * titles and titles written, missing values drawn.
	 */
	public boolean writeYearLabels()
	{
		return false;
	}

	public boolean writeCategory()
	{
		return false;
	}

	public void resetPositionMaps()
	{
	}

	public boolean needDrawMissingValue()
	{
		return true;
	}

	public void saveSliderPercents()
	{
		slider.savePercents(getParameters(mapFrm));
	}

	public boolean writeSliderTitles()
	{
		return true;
	}

	public boolean writeTitles()
	{
		return true;
	}

	public String getViewName()
	{
		return "TSP";
	}

	/**
	 * A key moves a label only while a slider part is active, and the slider is repainted only
	 * when moveLabel reports a change. Keys reach the map label only while it has focus, which a
	 * map click requests.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (slider.getVisualEffectPart() != Slider.SliderPart.NONE)
			if (slider.moveLabel(e))
				drawSlider();
	}

	public void keyTyped(KeyEvent e)
	{

	}

	public void keyReleased(KeyEvent e)
	{

	}

	private class mapMouseListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			int yoff = 2;
			int x = e.getX();
			// The same 2-pixel offset is used for the slider hit test below and in mouseMoved, and
			// the stored selection point includes it.
			int y = e.getY() + yoff;

			Lb_map.requestFocusInWindow();

			// determine the polygon
			int i = 0;
			// Tests cached polygons in order and stops at the first containing the point: a plain
			// click replaces the selection with that region, a Ctrl-click adds it or moves its
			// label point. A click in no polygon clears the selection.
			while (i < regionList.size())
			{
				LinkedList tp = (LinkedList) regionList.get(i);
				int[] poly_x = (int[]) tp.get(1);
				int[] poly_y = (int[]) tp.get(2);
				Polygon tp_poly = new Polygon(poly_x, poly_y, poly_x.length);

				if (tp_poly.contains(x, y) && ((e.getModifiers() & InputEvent.CTRL_MASK) == 0))// plain click: select only this region
				{
					highLightedIDs.clear();
					Point2D.Float point = new Point2D.Float(x, y);
					highLightedIDs.put((String) tp.get(0), point);
					break;
				}
				else if (tp_poly.contains(x, y) && ((e.getModifiers() & InputEvent.CTRL_MASK) != 0))// ctrl-click: add to selection
				{
					Point2D.Float point = new Point2D.Float(x, y);

					HashMap<String, Point2D.Float> ids = getHighlightedIDs();
					ids.put((String) tp.get(0), point);
					setHighlightedIDs(ids);
					break;
				}
				else
				{
					i++;
				}
			}

			if (i == regionList.size())
			{
				highLightedIDs.clear();
			}

			drawMap(currentIndex, getHighlightedIDs());
			drawPlot(getHighlightedIDs());

			// Swing reports a double click as a count-1 click followed by a count-2 click, so the
			// bar chosen by the first click is the one changeColorAction then edits.
			if (e.getClickCount() == 1)// select the bar
			{
				slider.isMouseEntered(e.getX(), e.getY() + yoff, null);
				drawSlider();
			}
			else if (e.getClickCount() == 2)
			{
				changeColorAction(Lb_map.getParent());// show change color dlg

				if (slider.editValueFont(getTemplate(), getTemplate(), slider.getYStart()))// show edit value dlg
					drawSlider();
			}
		}

		/**
		 * Records where a press began, for the slider's drag handling.
		 */
		public void mousePressed(MouseEvent e)
		{
			if (e.getSource() == Lb_map)
			{
				slider.setPressedPoint(e.getPoint());
			}
		}
	}

	/**
	 * Selects lines by a drag: the segment from press to release selects every cached line that
	 * crosses it, replacing the previous selection, with null points so no map labels appear.
	 * Releases are ignored in box plot mode.
	 */
	private class plotMouseListener extends MouseAdapter
	{
		int startX;
		int startY;

		public void mousePressed(MouseEvent e)
		{
			startX = e.getX();
			startY = e.getY();
		}

		public void mouseReleased(MouseEvent e)
		{
			if (plotType == BOXPLOT)
				return;

			int endX = e.getX();
			int endY = e.getY();

			// determine the lines
			highLightedIDs.clear();

			for (int i = 0; i < linesList.size(); i++)
			{
				LinkedList tp = (LinkedList) linesList.get(i);
				int[] poly_x = (int[]) tp.get(1);
				int[] poly_y = (int[]) tp.get(2);

				if (intersect(poly_x, poly_y, startX, startY, endX, endY))
					highLightedIDs.put((String) tp.get(0), null);
			}

			drawMap(currentIndex, getHighlightedIDs());
			drawPlot(getHighlightedIDs());
		}

		/**
		 * True when the drag segment crosses any segment between consecutive points of the line.
		 */
		private boolean intersect(int[] polyX, int[] polyY, double startX, double startY, double endX, double endY)
		{
			Line2D line = new Line2D.Double(startX, startY, endX, endY);

			for (int i = 0; i < polyX.length - 1; i++)
				if (line.intersectsLine(polyX[i], polyY[i], polyX[i + 1], polyY[i + 1]))
					return true;

			return false;
		}
	}
}
