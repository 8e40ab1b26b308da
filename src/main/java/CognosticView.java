/*
 * Draws a grid of small map frames, one per data column ("year"), each split into three stacked
 * tiers. Each region goes into the high, middle or low tier by a classifying value: the mapped
 * value itself, or an explanatory value taken from another data column, a category data set or an
 * imported CSV file. While drawing, it sums each tier's mapped values per frame and across frames,
 * labels the tier means, and shows an R-squared: the count-weighted spread of tier means around
 * the grand mean, as a percentage of the grand variance. computeGrandStatistic must run after any
 * change of data or explanatory variable, since it fixes yearCount, the sorted value arrays and
 * the grand statistics that the sliders, the drawing and the threshold search read. The threshold
 * search scores pairs of cut points between bins of sorted classifying values and offers the best
 * six as low/high pairs for the active slider.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CognosticView extends RegionMoveMap {

	/**
	 * Candidate thresholds cached per explanatory key, then per rank string starting at "1".
	 * Coarse and fine searches are kept apart. Both are cleared in dataPreparation, and the
	 * external entry is dropped when a new file is imported.
	 */
	private HashMap<String, HashMap<String, Threshold>> coarseCandidatesMap, fineCandidatesMap;

	// For drawing column3 means.
	private double column3Sum[] = new double[3];
	/**
	 * Index 0 is the high tier, 1 the middle and 2 the low. These are reset at the start of every
	 * draw_Region call, so they hold only the current frame.
	 */
	private double column3Weight[] = new double[3];

	// For drawing right column 3 means.
	private double row3Sum[] = new double[3];
	/**
	 * Summed over all frames of one draw_map call, which resets them first; divided in draw_map to
	 * give the "M =" labels of the row header.
	 */
	private double row3Weight[] = new double[3];

	/**
	 * Mean of every non-missing value in the drawn data columns, set by computeGrandStatistic; the
	 * tier means of draw_Region and findThresholds are measured against it.
	 */
	private double grandMean;
	/**
	 * Divided by the value count, so this is the variance per value rather than a raw sum of
	 * squares; it is the denominator of both R-squared figures.
	 */
	private double grandSS;

	/**
	 * Sum over frames and tiers of count * (tier mean - grandMean)^2, built up in draw_Region.
	 */
	private double model_weightedSum;
	/**
	 * Total count behind model_weightedSum; their ratio is the between-tier variance per value.
	 */
	private double model_weight;

	/**
	 * Upper bound on coarse bins: the coarse search uses min(30, n / 2) bins, e.g. 50 sorted
	 * values give 25 bins and 100 give 30.
	 */
	private int GROUP_NUMBER = 30;
	/**
	 * IDs already counted in the current frame, so a region drawn as several polygons adds its
	 * value to a tier sum only once.
	 */
	private LinkedList<String> uniqueID;

	// Map data, which has ID and values for each year.
	private HashMap<String, LinkedList<String>> dataUsedInMap;

	// The current explanatory variable, the default value is "None".
	private String explanatoryVar = "None";

	/**
	 * Stays -1 when explanatoryVar matches no used variable, which makes hasInternalExplanatoryVar
	 * false.
	 */
	private int explanatoryVarIndex = -1; // The index of explanatory variable exists in the file.

	/**
	 * A position in this list is used directly as a column index into each region's data list.
	 */
	private List<String> usedVariables;

	private Slider EVSlider; // Slider for explanatory variable (EV) values.
	private double[] internalEVData; // Used for the internal explanatory variable.
	private double[] mapData; // Sorted map data, excluding the internal explanatory variable.

	/**
	 * Column count from mapFrm; yearCount is one less than this while an internal explanatory
	 * variable occupies a column.
	 */
	private int originalYearCount;

	private JPanel EVSliderPanel = new JPanel();
	/**
	 * Drawn by drawAllSliders and shown through Lb_EVSlider; sized in computeSize only when an
	 * explanatory variable is active.
	 */
	private java.awt.image.BufferedImage EVSliderImg; // Image for explanatory variable slider.

	private JLabel Lb_EVSlider = new JLabel();
	/**
	 * Region ID to a list of value strings, with the ID cell already removed;
	 * setCategoryEVParamters also fills it from category data.
	 */
	private HashMap<String, LinkedList> externalDataMap; // The external data imported form file.
	private LinkedList<Double> externalDataList; // external data list, it includes all values that are not missing.
	private double[] externalDataArray; // external data array.

	/**
	 * Set by buildExternalData from the first matching row: true when that row holds fewer values
	 * than usedVariables, in which case only its first value is read. Category variables set it to
	 * false.
	 */
	private boolean singleCaseExternal = true; // True if the explanatory variable is a single case.
	/**
	 * Text drawn above the EV slider; its width also sets the EV panel width in computeSize.
	 */
	private String EVLabel;

	private String path; // Default path for importing external file.
	/**
	 * Cache key for file data, needed because explanatoryVar is null after an import.
	 */
	private String EXTERNAL_KEY = "EV"; // Used as a key for external data.
	private boolean isCategoryEV = false;// Is the CategoryEV been selected

	private JLabel Lb_rowMean; // To display Row mean M.
	/**
	 * Sized in computeSize to the scroll pane's height and drawn in draw_map with one
	 * right-aligned mean per tier row.
	 */
	private BufferedImage rowMean_img;

	/**
	 * Sets the horizontal main slider and the vertical EV slider to the cognostic colours and
	 * percentages. EVSlider is assigned only in initiateParameters, which must therefore have run
	 * before these calls.
	 */
	public CognosticView (TCmaps map) {

		super(map, "Cognostic View");

		// Set parameters for slider and EVSlider.
		slider.setSliderType(Slider.SliderType.HONRIZONTAL);
		slider.setLowColor(DefaultSettings.Cognostic_sliderLowColor);
		slider.setMidColor(DefaultSettings.Cognostic_sliderMidColor);
		slider.setHighColor(DefaultSettings.Cognostic_sliderHighColor);
		slider.setColors(getParameters(mapFrm));
		slider.setPercents(getParameters(mapFrm));
		slider.setYStart(45);

		EVSlider.setHighColor(DefaultSettings.Cognostic_EVSliderHighColor);
		EVSlider.setMidColor(DefaultSettings.Cognostic_EVSliderMidColor);
		EVSlider.setLowColor(DefaultSettings.Cognostic_EVSliderLowColor);
		EVSlider.setColors(getParameters(mapFrm));

		// Visable for cognostic view.
		EVSliderPanel.add(Lb_EVSlider);
		// Mouse moves on this panel reach mouseMoved, which tells the two sliders apart by the
		// event source.
		EVSliderPanel.addMouseMotionListener(this);
		EVSliderPanel.addKeyListener(this);
		EVSliderPanel.setBackground(Color.white);

		this.setSize(SCREEN_WIDTH, 720);
		this.setLocation(40, 0);
	}

	/**
	 * Puts the row-mean label in the scroll pane's row header, so the tier means scroll vertically
	 * with the map frames; the header is made non-opaque.
	 */
	@Override
	public void layoutGUI () {

		super.layoutGUI();
		// Add label for right row mean measure to the scrollpane.
		Lb_rowMean = new JLabel();
		jscrl.setRowHeaderView(Lb_rowMean);
		jscrl.getRowHeader().setOpaque(false);
	}

	/**
	 * Lays out the title, map scroll pane, slider panel and, when an explanatory variable is
	 * active, the EV panel, and allocates the images drawn later. Each case has a branch where the
	 * frames fit the window and one that needs a scroll bar.
	 */
	@Override
	public void computeSize () {

		int width = this.getSize().width;
		int height = this.getSize().height;

		totalImageHeight = yScreenOffset + 3 * (imageHeight + imageHeightPadding) - 15;
		totalImageHeight = yScreenOffset + 3 * (imageHeight + imageHeightPadding) + 10;

		slider_img = (BufferedImage) sliderPanel.createImage(width, 200);
		int rowMeanImgLength = 65;

		// Without an explanatory variable, the EV panel is taken off the graph panel so it leaves
		// no space.
		if (!hasExplanatoryVar()) {
			totalImageWidth = yearCount * (imageWidth + imageWidthPadding) + 30;

			// the title panel
			titlePanel.setBounds(0, 0, width, 65);
			title_img = (BufferedImage) titlePanel.createImage(titlePanel.getWidth(), 65);

			yearLabel_img = (BufferedImage) this.getContentPane().createImage(Math.max(width - 10, totalImageWidth), 30);

			// the slider
			slider.setLengths(Math.min((int) Math.round(0.36 * width), totalImageWidth - 20));
			slider.setXStart((getWidth() - slider.getWholeLength()) / 2);

			// Frames fit: the row-mean image takes half the spare width, or at least 65.
			if (totalImageWidth < width) {
				xScreenOffset = (width - totalImageWidth) / 2 + 5;
				xScreenOffset = 10;
				map_img = (BufferedImage) this.getContentPane().createImage(Math.max(0, totalImageWidth),
					totalImageHeight);

				// The scroll pane's height is capped at the window height minus 230, and the
				// slider panel starts right below it.
				jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 30, height - 230));
				sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 30, height - 230), width, 300);

				rowMean_img = (BufferedImage) this.getContentPane().createImage(
					Math.max(rowMeanImgLength, (width - totalImageWidth) / 2), jscrl.getHeight());
			} else { // need scrl bar
				xScreenOffset = 20;
				map_img = (BufferedImage) this.getContentPane().createImage(Math.max(width - 10, totalImageWidth),
					totalImageHeight);

				jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 52, height - 230));
				sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 52, height - 230), width, 300);

				rowMean_img = (BufferedImage) this.getContentPane().createImage(rowMeanImgLength, jscrl.getHeight());
			}

			graphPanel.remove(EVSliderPanel);
		} else {
			// The EV panel is added on the left, and the frames get 50 of extra width rather than
			// 30.
			graphPanel.add(EVSliderPanel);

			totalImageWidth = yearCount * (imageWidth + imageWidthPadding) + 50;

			yearLabel_img = (BufferedImage) this.getContentPane().createImage(Math.max(width - 10, totalImageWidth), 30);

			// the slider
			slider.setLengths(Math.min((int) Math.round(0.36 * width), totalImageWidth - 50));
			// the title panel
			titlePanel.setBounds(0, 0, width, 65);
			title_img = (BufferedImage) titlePanel.createImage(titlePanel.getWidth(), 65);
			// EV slider
			EVSlider.setYStart(60 + yScreenOffset + imageHeight * 2 / 3);
			EVSlider.setLengths(2 * imageHeight + imageHeight / 2);
			Font f2 = (Font) getParameters(mapFrm).get("SLIDER_TITLE_FONT");
			// The label width plus 30 is clamped to the range 110..180. For example, a 200 wide
			// label gives 180 and a 50 wide one gives 110.
			FontMetrics metrics = getGraphics().getFontMetrics(f2);
			int length = metrics.stringWidth(EVLabel) + 30;
			length = Math.min(length, 180);
			length = Math.max(length, 110);
			// Frames and EV panel fit: the scroll pane is centred in the width left after the
			// panel, and the EV panel fills the margin on its left.
			if (totalImageWidth + length < width) {
				xScreenOffset = 10;

				map_img = (BufferedImage) this.getContentPane().createImage(totalImageWidth, totalImageHeight);

				jscrl.setBounds((width - totalImageWidth + length) / 2, 60, (width + totalImageWidth + length) / 2,
					Math.min(totalImageHeight + 32, height - 230));
				sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 32, height - 230), width, 300);
				slider.setXStart(Math.max(jscrl.getX() + rowMeanImgLength + (totalImageWidth - slider.getWholeLength())
					/ 2, (width - slider.getWholeLength()) / 2));

				EVSliderPanel.setBounds(0, 0, (width - totalImageWidth + length) / 2, height);
				EVSliderImg = (BufferedImage) this.getContentPane().createImage(EVSliderPanel.getWidth(), height);
				// The EV slider's x position sits 30 into the left margin.
				EVSlider.setXStart(30 + (width - totalImageWidth - length) / 2);
			} else { // need scrl bar
				xScreenOffset = 15;

				map_img = (BufferedImage) this.getContentPane().createImage(totalImageWidth, totalImageHeight);

				// Scroll bar needed: the EV panel keeps exactly length, and the scroll pane starts
				// right after it.
				jscrl.setBounds(length, 60, width - length - 10, Math.min(totalImageHeight + 52, height - 230));
				sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 52, height - 230), width, 300);

				slider.setXStart((width - slider.getWholeLength() + length + rowMeanImgLength) / 2);

				EVSliderPanel.setBounds(0, 0, length, height);
				EVSliderImg = (BufferedImage) this.getContentPane().createImage(length, height);
				EVSlider.setXStart(length - 65);
			}

			// With an explanatory variable, the row-mean image is always the fixed 65 wide.
			rowMean_img = (BufferedImage) this.getContentPane().createImage(rowMeanImgLength, jscrl.getHeight());
		}
	}

	/**
	 * Get the row mean image.
	 *
	 * @return The image of row mean.
	 */
	public BufferedImage getRowMeanImg () {

		return rowMean_img;
	}

	/**
	 * Reports the EV panel's width so the base layout can leave room for it; this needs
	 * EVSliderImg to have been created by computeSize.
	 */
	@Override
	protected int getExtraSpacing () {

		if (hasExplanatoryVar()) {
			return EVSliderImg.getWidth();
		} else {
			return 0;
		}
	}

	/**
	 * Creates the EV slider and reads the used variables before delegating, so code reached from
	 * the superclass finds them set.
	 */
	@Override
	protected void initiateParameters () {

		EVSlider = new Slider(Slider.SliderPosition.TOPSLIDER, Slider.SliderType.VERTICAL);

		usedVariables = mapFrm.getUsedVariables();
		setSliderSubTitle(mapFrm.getSliderSubTitle());

		super.initiateParameters();
	}

	/**
	 * The data set has changed, so every cached candidate, region map and external series is
	 * dropped. The explanatory variable name is kept, so an internal choice survives if that
	 * column still exists. originalYearCount must be set before computeGrandStatistic derives
	 * yearCount from it.
	 */
	@Override
	public void dataPreparation () {

		super.dataPreparation();

		coarseCandidatesMap = null;
		fineCandidatesMap = null;
		dataUsedInMap = null;
		externalDataMap = null;
		externalDataList = null;
		externalDataArray = null;

		originalYearCount = mapFrm.getYearCount();

		updateExplanatoryVariableMenuItems();
		computeGrandStatistic();
	}

	@Override
	protected boolean handleMissingColor () {

		return true;
	}

	public BufferedImage getEVSliderImg () {

		return EVSliderImg;
	}

	/**
	 * Rebuilds the menu as "None", each used variable, each category except the main one, and
	 * "External data...". Each item's text is its action command, which the shared listener
	 * dispatches on. "None" matches no used variable by name, so it leaves no internal index.
	 */
	@Override
	protected void updateExplanatoryVariableMenuItems () {

		if (jMenuExplanatoryVariable == null) {
			jMenuExplanatoryVariable = new JMenu("Explanatory Variable");
		} else {
			jMenuExplanatoryVariable.removeAll();
		}
		JMenuItem jMenuItemNone = new JMenuItem("None");
		jMenuExplanatoryVariable.add(jMenuItemNone);
		jMenuItemNone.addActionListener(new ExplanatoryVariableActionListener());
		for (String variable : usedVariables) {
			JMenuItem jMenuItemVariable = new JMenuItem(variable);
			jMenuExplanatoryVariable.add(jMenuItemVariable);
			jMenuItemVariable.addActionListener(new ExplanatoryVariableActionListener());
		}
		if (mapFrm.hasCategoryVariable()) {
			for (String category : mapFrm.getCategories()) {
				if (!category.equals(mapFrm.getMainCategory())) {
					JMenuItem jMenuItemCategory = new JMenuItem(category);
					jMenuExplanatoryVariable.add(jMenuItemCategory);
					jMenuItemCategory.addActionListener(new ExplanatoryVariableActionListener());
				}
			}
		}
		JMenuItem jMenuItemExternalData = new JMenuItem("External data...");
		jMenuItemExternalData.addActionListener(new ExplanatoryVariableActionListener());
		jMenuExplanatoryVariable.add(jMenuItemExternalData);
	}

	/**
	 * Fixes the frame count and the explanatory values, gathers every non-missing value from the
	 * drawn columns, and derives the grand mean and per-value variance before building the sorted
	 * arrays. For example, values 2, 4 and 6 give grandMean 4 and grandSS (4 + 0 + 4) / 3 = 8/3.
	 */
	private void computeGrandStatistic () {

		explanatoryVarIndex = findExplanatoryVarIndex();

		// An internal explanatory variable uses up one data column, so one fewer frame is drawn.
		if (hasInternalExplanatoryVar()) {
			yearCount = originalYearCount - 1;
			setExplanatoryValues(true);
		} else {
			yearCount = originalYearCount;
			// Multi-column external values change per frame and are set in setRegionValues. A
			// single column is set on each path once, here.
			if (hasExternalData() && singleCaseExternal) {
				setExplanatoryValues(false);
			}
		}

		// Built once and kept until dataPreparation clears it.
		if (dataUsedInMap == null) {
			findDataUsedInMap();
		}
		LinkedList<Double> explanatoryList = new LinkedList<Double>();
		LinkedList<Double> data = new LinkedList<Double>();
		double sum_value = 0.0d;
		int count = 0;
		for (LinkedList eachRegion : dataUsedInMap.values()) {
			for (int i = 0; i < eachRegion.size(); i++) {
				String temStr = (String) eachRegion.get(i);
				double tem = Double.parseDouble(temStr);
				// Missing values (-9999.9999) are left out of both the grand statistics and the
				// slider data, and so are the columns no year frame draws (getTrueIndex), so that
				// R-squared compares the drawn groups with the drawn values only.
				if (tem != Missingdata) {
					if (i == explanatoryVarIndex) {
						explanatoryList.add(tem);
					} else if (i <= getTrueIndex(yearCount - 1)) {
						sum_value += tem;
						count++;
						data.add(tem);
					}
				}
			}
		}
		// With no non-missing values, count is 0 and both statistics become NaN.
		grandMean = (sum_value / count);

		grandSS = 0.0d;
		for (int i = 0; i < count; i++) {
			grandSS += (data.get(i) - grandMean) * (data.get(i) - grandMean);
		}
		grandSS = grandSS / count;

		processDataset(explanatoryList, data);
	}

	/**
	 * True for any non-empty map, whether it was filled from a file or from category data.
	 */
	private boolean hasExternalData () {

		if (externalDataMap != null && externalDataMap.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies the mapped values into mapData and sorts them. It also builds the sorted classifying
	 * array: internal explanatory values, or every non-missing external value, reading the first
	 * column per region for single-case data and the first usedVariables.size() columns otherwise.
	 */
	private void processDataset (LinkedList<Double> internalEVList, LinkedList<Double> data) {

		mapData = new double[data.size()];
		for (int i = 0; i < mapData.length; i++) {
			mapData[i] = data.get(i);
		}
		// Sort the data.
		StatMethods stm = new StatMethods();
		stm.quickSort(mapData, 0, mapData.length - 1);

		if (hasInternalExplanatoryVar()) {
			internalEVData = new double[internalEVList.size()];
			for (int i = 0; i < internalEVData.length; i++) {
				internalEVData[i] = internalEVList.get(i);
			}
			stm = new StatMethods();
			stm.quickSort(internalEVData, 0, internalEVData.length - 1);
		} else if (hasExternalData()) {
			externalDataList = new LinkedList<Double>();
			int length = singleCaseExternal ? 1 : usedVariables.size();
			for (LinkedList dataList : externalDataMap.values()) {
				for (int i = 0; i < length; i++) {
					String temStr = (String) dataList.get(i);
					double tem = Double.parseDouble(temStr);

					if (tem != Missingdata) {
						externalDataList.add(tem);
					}
				}
			}
			externalDataArray = new double[externalDataList.size()];
			for (int i = 0; i < externalDataArray.length; i++) {
				externalDataArray[i] = externalDataList.get(i);
			}
			stm = new StatMethods();
			stm.quickSort(externalDataArray, 0, externalDataArray.length - 1);
		}
	}

	/**
	 * A linear search by name. A null or category name that matches no used variable gives -1.
	 */
	private int findExplanatoryVarIndex () {

		for (int i = 0; i < usedVariables.size(); i++) {
			if (usedVariables.get(i).equals(explanatoryVar)) {
				return i;
			}
		}
		return -1;
	}

	private boolean hasInternalExplanatoryVar () {

		if (explanatoryVarIndex != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drawing, sliders, layout and the threshold search all branch on this.
	 */
	public boolean hasExplanatoryVar () {

		if (hasInternalExplanatoryVar() || hasExternalData()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies each region's explanatory value onto its paths: the internal value sits at
	 * explanatoryVarIndex in the full data list, and the external value is the row's first entry.
	 * IDs keeps track of the region IDs already handled.
	 */
	private void setExplanatoryValues (boolean internalEV) {

		// regionList holds one LaPath object for each drawn polygon

		LinkedList<String> IDs = new LinkedList<String>();
		for (int j = 0; j < regionListLength; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);
			String id = apath.getID().trim();
			if (!IDs.contains(id)) {
				if (internalEV) {
					LinkedList stateData = mapFrm.getDataListInUSe().get(id);
					if (stateData != null) {
						IDs.add(id);
						apath.setExplanatoryValue(Double.parseDouble(stateData.get(explanatoryVarIndex).toString()));
					}
				} else {// External data
					LinkedList stateData = externalDataMap.get(id);
					if (stateData != null) {
						IDs.add(id);
						apath.setExplanatoryValue(Double.parseDouble(stateData.get(0).toString()));
					}
				}
			}
		}
	}

	/**
	 * Maps each distinct trimmed region ID that has data to its data list, taking the same list
	 * objects that mapFrm returns.
	 */
	private void findDataUsedInMap () {

		dataUsedInMap = new HashMap<String, LinkedList<String>>();

		LinkedList<String> IDs = new LinkedList<String>();
		for (int j = 0; j < regionListLength; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);
			String id = apath.getID().trim();
			if (!IDs.contains(id)) {
				LinkedList stateData = mapFrm.getDataListInUSe().get(id);
				if (stateData != null) {
					IDs.add(id);
					dataUsedInMap.put(id, stateData);
				}
			}
		}
	}

	/**
	 * Padding grows with map scale, with minimums of 15 and 10. For example, scale 0.5 gives 15
	 * and 10, and scale 2 gives 40 and 40.
	 */
	@Override
	public void paint (Graphics g) {

		imageWidthPadding = Math.max(15, (int) (mapFrm.getMapScale() * 20));
		imageHeightPadding = Math.max(10, (int) (mapFrm.getMapScale() * 20));
		super.paint(g);
	}

	@Override
	protected void setFonts () {

		super.setFonts();
		Map<String, Object> parameters = this.getParameters(mapFrm);
		EVSlider.setFonts(parameters);
	}

	/**
	 * Every setting of this view comes from the cognostic section read by the project file reader.
	 */
	@Override
	public Map<String, Object> getParameters (TCmaps mapFrm) {

		return mapFrm.getProjectFileReader().getCognosticParameters();
	}

	@Override
	public String getViewName () {

		return ProjectFileReader.COGNOSTIC_NAME;
	}

	@Override
	public boolean isCognosticView () {

		return true;
	}

	/**
	 * The EV slider is reset only while it is shown, so its positions follow the same reset as the
	 * main slider.
	 */
	@Override
	protected void resetSliderPositions () {

		super.resetSliderPositions();// Reset old x & y for each slider

		if (hasExplanatoryVar()) {
			EVSlider.resetPositionsMap(null);
		}
	}

	/**
	 * With an explanatory variable, both sliders are marked undragged first, so only the slider on
	 * the panel under the mouse can become active. The main slider is tested with a -2 vertical
	 * offset.
	 */
	@Override
	public void mouseMoved (MouseEvent e) {

		if (!hasExplanatoryVar()) {
			super.mouseMoved(e);
		} else {
			int x1 = e.getX();
			int y1 = e.getY();
			int act_range = 3;
			int yoffset = -2;
			EVSlider.setBarsUndragged();
			slider.setBarsUndragged();

			if (e.getSource() == EVSliderPanel) {
				// action is undragged, act_range=3,offset =0
				EVSlider.isMouseMoveOn(this, x1, y1, act_range, 0);
			} else if (e.getSource() == sliderPanel) {
				// action is undragged, act_range=3,offset =-2
				slider.isMouseMoveOn(this, x1, y1, act_range, yoffset);
			}

		}
	}

	/**
	 * The vertical EV slider follows the mouse y, and the horizontal main slider follows x.
	 * Afterwards the box and the whole map are redrawn, because tier membership depends on both.
	 */
	@Override
	public void mouseDragged (MouseEvent e) {

		if (!hasExplanatoryVar()) {
			super.mouseDragged(e);
		} else {
			int x = e.getX();
			int y = e.getY();
			if (isMouseDragged()) {

				// drags the bar
				if (e.getSource() == EVSliderPanel) {
					EVSlider.doMouseDragged(y);
				} else if (e.getSource() == sliderPanel) {
					slider.doMouseDragged(x);
				}

				// Update the bars
				updateSlider();
				draw_box();
				draw_map();
			}
		}
	}

	/**
	 * Sets each slider's range to the first and last entries of its sorted array, so the arrays
	 * must be non-empty; the EV slider uses internal values when present, otherwise external ones.
	 */
	@Override
	public void updateSlider () {

		if (!hasExplanatoryVar()) {
			super.updateSlider();
		} else {
			if (hasInternalExplanatoryVar()) {
				EVSlider.setValues(internalEVData[0], internalEVData[internalEVData.length - 1], internalEVData,
					internalEVData.length, mapFrm.getScaleType());
			} else {
				EVSlider.setValues(externalDataArray[0], externalDataArray[externalDataArray.length - 1],
					externalDataArray, externalDataArray.length, mapFrm.getScaleType());
			}

			slider.setValues(mapData[0], mapData[mapData.length - 1], mapData,
				mapData.length, mapFrm.getScaleType());

			drawAllSliders();
		}

	}

	/**
	 * Centres EVLabel over the EV bar, 18 above its start. For example, a label 100 wide with the
	 * bar at x 50 and thickness 10 is drawn from x 5.
	 */
	@Override
	public void drawAllSliders () {

		super.drawAllSliders();

		if (hasExplanatoryVar()) {

			int width = this.getSize().width;
			Graphics2D g2d = EVSliderImg.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			g2d.setColor(Color.white);
			g2d.clearRect(0, 0, width, EVSliderImg.getHeight());

			Font f2 = new Font("Times New Roman",
				Font.BOLD, 14);
			g2d.setFont(f2);
			FontMetrics metrics = g2d.getFontMetrics(f2);
			int length = metrics.stringWidth(EVLabel);

			g2d.setColor(Color.black);
			g2d.drawString(EVLabel, EVSlider.getXStart() - length / 2 + EVSlider.getThickness() / 2,
				EVSlider.getYStart() - 18);

			// Slider graphic parts: Range,highrangePoly,highRange-bar,increment-bar,decremnt-bar,TIP image, and Labels
			EVSlider.paint(g2d);
			EVSlider.paintLabels(g2d, mapFrm.getDataDigits(), mapFrm.getDataScale());

			Lb_EVSlider.setIcon(new ImageIcon(EVSliderImg));
			g2d.dispose();
		}
	}

	/**
	 * Clears the model and row sums and the year-label strip, then draws every frame; draw_Region
	 * adds to those sums. After that come the row means and the R-squared subtitle. The frames
	 * must all be drawn before the sums are read.
	 */
	@Override
	public void draw_map () {

		model_weightedSum = 0.0d;
		model_weight = 0.0d;

		for (int i = 0; i < 3; i++) {
			row3Sum[i] = 0.0;
			row3Weight[i] = 0.0;
		}

		Graphics2D gd = yearLabel_img.createGraphics();
		gd.setColor(Color.white);
		gd.fillRect(0, 0, yearLabel_img.getWidth(), yearLabel_img.getHeight());
		gd.dispose();

		// draw the regions of every year frame
		for (int i = 0; i < yearCount; i++) {
			draw_Region(i);
		}

		// display images
		Lb_map.setIcon(new ImageIcon(map_img));
		Lb_year.setIcon(new ImageIcon(yearLabel_img));

		Graphics2D g2d = rowMean_img.createGraphics();
		g2d.clearRect(0, 0, rowMean_img.getWidth(), rowMean_img.getHeight());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(Color.black);

		// A 12 point font at scale 1, kept within 10..14. For example, scale 1.5 gives 14 and
		// scale 0.5 gives 10.
		int fontSize = (int) (12.0 * mapFrm.getMapScale()); // this 12 point font size corresponds to map mag = 1
		fontSize = Math.min(fontSize, 14);
		fontSize = Math.max(fontSize, 10);
		g2d.setFont(new Font("Times New Roman", Font.PLAIN, fontSize));
		FontMetrics metrics = g2d.getFontMetrics();
		for (int i = 0; i < 3; i++) {
			String label = "M = " + Slider.formatData(row3Sum[i] / row3Weight[i],
				mapFrm.getDataDigits(), mapFrm.getDataScale());
			int strLen = metrics.stringWidth(label) + 3;
			// Each label is right-aligned with 3 of margin and placed halfway down its tier row.
			g2d.drawString(label, rowMean_img.getWidth() - strLen, i * (imageHeight + imageHeightPadding)
				+ imageHeight / 2);
		}
		g2d.dispose();
		Lb_rowMean.setIcon(new ImageIcon(rowMean_img));

		// Both modelSS and grandSS are per-value averages, so their ratio is the share of variance
		// that the three tiers explain. For example, a sum of 30 over 10 values gives 3, and with
		// grandSS 6 that shows 50.00 %.
		double modelSS = model_weightedSum / model_weight;

		// R-squared as a percentage of the grand sum of squares
		double r2 = modelSS * 100 / grandSS;
		DecimalFormat twoDigit = new DecimalFormat("0.00");
		setMapSubTitle(" R-Squared = " + twoDigit.format(r2) + " %");

		draw_title();
	}

	/**
	 * Draws one frame. The first pass paints grey or missing-colour backgrounds for the tiers a
	 * region is not in, then the outline, then a second pass fills the tiers it is in. This order
	 * keeps the coloured polygons on top.
	 */
	@Override
	public void draw_Region (int yearIndex) {

		if (mapFrm.getMapLoadedFlag() == 0) {
			return;
		}
		double scale = mapFrm.getMapScale();
		Graphics2D g2d = map_img.createGraphics();
		// centers for each map frame
		double conx = xScreenOffset + yearIndex * (imageWidth + imageWidthPadding) + 10;

		double cony = 97 * scale + 10 + imageHeightPadding;

		// the four lines of a map frame
		int leftx = xScreenOffset + yearIndex * (imageWidth + imageWidthPadding);
		int rightx = leftx + imageWidth + 20;
		int topy = 0;
		int boty = topy + imageHeight + imageHeightPadding;

		// clear group average values
		for (int i = 0; i < 3; i++) {
			column3Sum[i] = 0.0;
			column3Weight[i] = 0.0;
		}
		uniqueID = new LinkedList<String>();

		// draw basic geometries----------
		// fill the background polygon layers
		int rightIndex = getTrueIndex(yearIndex);
		for (int j = 0; j < regionListLength; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);

			setRegionValues(rightIndex, apath);
			drawEachRegionInMap(conx, cony, scale, g2d, apath, null);
		}

		drawUSOutline(yearIndex, g2d, leftx, rightx, topy, boty, conx, cony, scale);
		// fill shape with colors--------------------
		for (int j = 0; j < regionListLength; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);

			drawEachRegionInMap(conx, cony, scale, g2d, apath, "coloredRegion");
		}

		int yoff = (int) (yScreenOffset * scale);
		yoff = Math.min(yoff, 20);
		yoff = Math.max(yoff, 15);
		int fontSize = (int) (12.0 * scale);
		fontSize = Math.min(fontSize, 14);
		fontSize = Math.max(fontSize, 10);

		g2d.setFont(new Font("Times New Roman", Font.PLAIN, fontSize));
		// The frame's overall mean over all counted regions; it is NaN when nothing was counted.
		double mapMean = (column3Sum[0] + column3Sum[1] + column3Sum[2]) / (column3Weight[0] + column3Weight[1] + column3Weight[2]);
		for (int i = 0; i < 3; i++) {
			if (column3Weight[i] > 0) {

				double groupMean = column3Sum[i] / column3Weight[i];
				// Tiers with no regions are skipped, so no 0/0 group mean reaches the model sums
				// or the labels.
				model_weightedSum += column3Weight[i] * (groupMean - grandMean) * (groupMean - grandMean);
				model_weight += column3Weight[i];

				row3Sum[i] += column3Sum[i];
				row3Weight[i] += column3Weight[i];

				g2d.setColor(Color.black);
				String label = Slider.formatData(groupMean, mapFrm.getDataDigits(), mapFrm.getDataScale());
				g2d.drawString(label, leftx + imageWidth * 3 / 7, yoff + i * (imageHeight + imageHeightPadding));
			}
			if (i == 0) {
				// Drawn once per frame, below the third tier.
				g2d.drawString("M = " + Slider.formatData(mapMean, mapFrm.getDataDigits(), mapFrm.getDataScale()), leftx
					+ imageWidth * 2 / 5, yoff + 3 * (imageHeight + imageHeightPadding));
			}
		}
		// year label

		Graphics2D gd = yearLabel_img.createGraphics();
		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		drawYearLabel(gd, rightIndex, leftx);
		gd.dispose();
	}

	// Maps a displayed year index to the data column, skipping the internal explanatory variable.
	private int getTrueIndex (int yearIndex) {

		int result = yearIndex;
		if (hasInternalExplanatoryVar() && yearIndex >= explanatoryVarIndex) {
			result++;
		}
		return result;
	}

	/**
	 * yearIndex here is a data column from getTrueIndex. External data and an internal index are
	 * not active together, so for multi-column external data it equals the frame index.
	 */
	@Override
	public void setRegionValues (int yearIndex, LaPath apath) {

		LinkedList stateData = mapFrm.getDataListInUSe().get(apath.getID().trim());

		if (stateData != null) {
			apath.setCurrentValue(Double.parseDouble(stateData.get(yearIndex).toString()));
		}
		if (hasExternalData() && !singleCaseExternal) {
			LinkedList data = externalDataMap.get(apath.getID().trim());
			if (data != null) {
				apath.setExplanatoryValue(Double.parseDouble(data.get(yearIndex).toString()));
			}
		}
	}

	/**
	 * Rebuilds the whole label strip on white, one label per frame, each for that frame's data
	 * column.
	 */
	@Override
	protected void redrawYearLabels () {

		Graphics2D gd = yearLabel_img.createGraphics();
		gd.setColor(Color.white);
		gd.fillRect(0, 0, yearLabel_img.getWidth(), yearLabel_img.getHeight());
		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		for (int i = 0; i < yearCount; i++) {
			int rightIndex = getTrueIndex(i);
			drawYearLabel(gd, rightIndex, 0);
		}
		gd.dispose();
		Lb_year.setIcon(new ImageIcon(yearLabel_img));
	}

	/**
	 * Builds the region's outline at three vertical offsets, one per tier, that share the x
	 * coordinates. With type null it paints backgrounds for the tiers the region is not in;
	 * otherwise it fills the tiers it is in and counts the value. Missing values are never
	 * coloured or counted.
	 */
	private void drawEachRegionInMap (double conx, double cony, double scale, Graphics2D g2d, LaPath apath, String type) {

		int path_len = apath.size();

		// the mapped points from the state boundary info
		int[] tempxpoly1 = new int[path_len];
		int[] tempypoly1 = new int[path_len];

		int[] tempypoly2 = new int[path_len];

		int[] tempypoly3 = new int[path_len];

		calculatePositions(conx, cony, scale, apath, path_len, tempxpoly1, tempypoly1, tempypoly2, tempypoly3);

		// fill three polygon layers
		Color graycolor = DefaultSettings.graycolor; // the background color for a layer of a region
		String id = apath.getID().trim();

		Slider slider1;
		double value1;
		// With an explanatory variable, the EV slider decides the tier.
		if (hasExplanatoryVar()) {
			slider1 = EVSlider;
			value1 = apath.getExplanatoryValue();
		} else {
			slider1 = slider;
			value1 = apath.getCurrentValue();
		}
		double value2 = apath.getCurrentValue();
		// The fill colour always comes from the main slider and the mapped value, even when the
		// explanatory value picks the tier.
		Color clr = slider.getColor(value2, missingValueColor);

		if ((slider1.isInHighRange(value1)) && (value2 != Missingdata) && type != null) {
			g2d.setColor(clr);

			g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);

			// Only regions with a non-empty ID are counted, once per frame.
			if (id != null && !id.equals("") && !uniqueID.contains(id)) {
				uniqueID.add(id);
				column3Sum[0] += value2;
				column3Weight[0] += 1;
			}
		} else if ((!slider1.isInHighRange(value1) || value2 == Missingdata) && type == null) {
			// fill the first polygon box with background color
			if (value2 == Missingdata) { // If no value, use the missing value color
				g2d.setColor(missingValueColor);
			} else {
				g2d.setColor(graycolor);
			}
			g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
			g2d.setColor(Color.white);
			g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
		}

		if ((slider1.isInMidRange(value1)) && (value2 != Missingdata) && type != null) {

			// middle tier

			// fill the second polygon box with the value color
			g2d.setColor(clr);

			g2d.fillPolygon(tempxpoly1, tempypoly2, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly1, tempypoly2, path_len);

			if (id != null && !id.equals("") && !uniqueID.contains(id)) {
				uniqueID.add(id);
				column3Sum[1] += value2;
				column3Weight[1] += 1;
			}
		} else if ((!slider1.isInMidRange(value1) || value2 == Missingdata) && type == null) {

			// fill the second polygon box with background color
			if (value2 == Missingdata) {
				// If no value, use the missing value color
				g2d.setColor(missingValueColor);
			} else {
				g2d.setColor(graycolor);
			}
			g2d.fillPolygon(tempxpoly1, tempypoly2, path_len);
			g2d.setColor(Color.white);
			g2d.drawPolygon(tempxpoly1, tempypoly2, path_len);
		}
		if ((slider1.isInLowRange(value1)) && (value2 != Missingdata) && type != null) {

			// lower tier

			// fill the third polygon box with the value color
			g2d.setColor(clr);

			g2d.fillPolygon(tempxpoly1, tempypoly3, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly1, tempypoly3, path_len);
			if (id != null && !id.equals("") && !uniqueID.contains(id)) {
				uniqueID.add(id);
				column3Sum[2] += value2;
				column3Weight[2] += 1;
			}
		} else if ((!slider1.isInLowRange(value1) || value2 == Missingdata) && type == null) {
			if (value2 == Missingdata) {
				// If no value, use the missing value color
				g2d.setColor(missingValueColor);
			} else {
				g2d.setColor(graycolor);
			}
			g2d.fillPolygon(tempxpoly1, tempypoly3, path_len);
			g2d.setColor(Color.white);
			g2d.drawPolygon(tempxpoly1, tempypoly3, path_len);
		}
	}

	/**
	 * Looks up, or computes and caches, the ranked candidates for the current explanatory key. It
	 * applies the requested rank's pair to the main slider on mapData, or to the EV slider when
	 * one is active, then redraws everything. File data uses EXTERNAL_KEY; internal and category
	 * variables, and "None", use their name.
	 */
	@Override
	protected void showCandidateView (boolean isFineSearch, String command) {

		String key = explanatoryVar;
		if (hasExternalData() && !isCategoryEV) {
			key = EXTERNAL_KEY;
		}

		Threshold threshold;
		if (isFineSearch) {
			if (fineCandidatesMap == null) {
				fineCandidatesMap = new HashMap<String, HashMap<String, Threshold>>();
			}
			HashMap<String, Threshold> fineCandidates = fineCandidatesMap.get(key);
			if (fineCandidates == null) {
				fineCandidates = getCandidates(true);
			}
			if (fineCandidates == null) {
				return;
			}
			threshold = fineCandidates.get(command);
			// Store threshold
			if (fineCandidatesMap.get(key) == null) {
				fineCandidatesMap.put(key, fineCandidates);
			}
		} else {
			if (coarseCandidatesMap == null) {
				coarseCandidatesMap = new HashMap<String, HashMap<String, Threshold>>();
			}
			HashMap<String, Threshold> coarseCandidates = coarseCandidatesMap.get(key);
			if (coarseCandidates == null) {
				coarseCandidates = getCandidates(false);
			}
			if (coarseCandidates == null) {
				return;
			}
			threshold = coarseCandidates.get(command);
			// Store threshold
			if (coarseCandidatesMap.get(key) == null) {
				coarseCandidatesMap.put(key, coarseCandidates);
			}
		}
		// A rank that is not in the map, e.g. "5" when only four splits existed, changes nothing.
		if (threshold == null) {
			return;
		}
		// Update slider using thresholds.
		if (!hasExplanatoryVar()) {
			slider.updateFromCriticalValues(threshold.getLow(), threshold.getHigh(), mapData, mapData.length,
				mapFrm.getScaleType());
		} else {
			if (hasInternalExplanatoryVar()) {
				EVSlider.updateFromCriticalValues(threshold.getLow(), threshold.getHigh(), internalEVData,
					internalEVData.length, mapFrm.getScaleType());
			} else {
				EVSlider.updateFromCriticalValues(threshold.getLow(), threshold.getHigh(), externalDataArray,
					externalDataArray.length, mapFrm.getScaleType());
			}
		}

		draw_box();
		draw_title();
		drawAllSliders();
		draw_map();
	}

	/**
	 * findThresholds returns its nulls first and then the best split downwards, so renumbering
	 * only the non-null entries makes "1" the highest R-squared.
	 */
	private HashMap<String, Threshold> getCandidates (boolean isFineSearch) {

		// Collect up to 6 candidate threshold pairs, keyed by rank starting at "1".
		HashMap<String, Threshold> result = new HashMap<String, Threshold>();
		Threshold[] candidate = findThresholds(isFineSearch);

		int size = Math.min(6, candidate.length);
		// index is used to avoid the null value problem in Map.
		int index = 1;
		for (int i = 0; i < size; i++) {
			if (candidate[i] != null) {
				result.put(String.valueOf(index), candidate[i]);
				index++;
			}
		}
		return result;
	}

	/**
	 * Splits the sorted classifying values into bins (x_bnds[j], x_bnds[j+1]], counts and sums
	 * mapped values per bin and frame, and scores every pair of cuts that leaves each tier at
	 * least one bin. It returns up to six low/high pairs, best first, with nulls at the front when
	 * fewer exist.
	 */
	private Threshold[] findThresholds (boolean isFineSearch) {

		Threshold[] rtv = new Threshold[6];
		int sz;
		double[] x_bnds;

		if (!isFineSearch) {
			if (!hasExplanatoryVar()) {
				sz = Math.min(GROUP_NUMBER, mapData.length / 2);
			} else {
				if (hasInternalExplanatoryVar()) {
					sz = Math.min(GROUP_NUMBER, internalEVData.length / 2);
				} else {
					sz = Math.min(GROUP_NUMBER, externalDataArray.length / 2);
				}
			}
			x_bnds = getBreakPointsForCoarseSearch(sz);
		} else {
			x_bnds = getBreakPointsForFineSearch();
			// Fine search: one bin per distinct truncated value.
			sz = x_bnds.length - 1;
		}

		double[][] cum_count = new double[yearCount][sz];
		double[][] cum_value = new double[yearCount][sz];
		for (int i = 0; i < yearCount; i++) {
			for (int j = 0; j < sz; j++) {
				cum_count[i][j] = 0;
				cum_value[i][j] = 0;
			}
		}

		// Get counts and values.
		for (int i = 0; i < yearCount; i++) {
			int index = getTrueIndex(i);
			Iterator iter = dataUsedInMap.keySet().iterator();
			while (iter.hasNext()) {
				String ID = (String) iter.next();
				LinkedList eachRegion = dataUsedInMap.get(ID);

				String temStr = (String) eachRegion.get(index);
				double tem = Double.parseDouble(temStr);
				double value = tem;
				// Without an explanatory variable, each region is binned by its own mapped value.
				if (hasInternalExplanatoryVar()) {
					String explaVarStr = (String) eachRegion.get(explanatoryVarIndex);
					value = Double.parseDouble(explaVarStr);
				} else if (hasExternalData()) {
					LinkedList externalRegion = externalDataMap.get(ID);
					if (externalRegion == null) {
						// Regions missing from the external data are left out of every bin.
						continue;
					}
					String explaVarStr = singleCaseExternal ? (String) externalRegion.get(0)
						: (String) externalRegion.get(i);
					value = Double.parseDouble(explaVarStr);
				}
				// A value equal to a lower bound, or outside the outer bounds, matches no bin,
				// which is why the first bound is pushed down.
				if (tem != Missingdata && value != Missingdata) {
					for (int j = 0; j < sz; j++) {
						if (value > x_bnds[j] && value <= x_bnds[j + 1]) {
							cum_count[i][j]++;
							cum_value[i][j] += tem;
							break;
						}
					}
				}
			}
		}

		// Running totals, so that cum_count[m][j] covers bins 0..j; e.g. bin counts 2, 3, 1 become
		// 2, 5, 6.
		for (int i = 0; i < yearCount; i++) {
			for (int j = 0; j < sz - 1; j++) {
				cum_count[i][j + 1] += cum_count[i][j];
				cum_value[i][j + 1] += cum_value[i][j];
			}
		}

		// 2. find all two_way with contiguous regions and compute R2
		LinkedList<Double> model_R2 = new LinkedList<Double>();
		HashMap<Double, int[]> int_models = new HashMap<Double, int[]>();

		// Tier one is bins 0..i, tier two bins i+1..j and tier three bins j+1..sz-1; 30 bins give
		// 28 * 27 / 2 = 378 splits.
		for (int i = 0; i < sz - 2; i++) {
			for (int j = i + 1; j < sz - 1; j++) {
				// compute model R2 as we scan each rectangular model

				double tmp_sum = 0;
				double tmp_count = 0;
				double[][] tmpValue = new double[yearCount][3];
				double[][] tmpCount = new double[yearCount][3];

				for (int m = 0; m < yearCount; m++) {
					int k = sz - 1;
					tmpValue[m][0] = cum_value[m][i];
					tmpValue[m][1] = cum_value[m][j] - cum_value[m][i];
					tmpValue[m][2] = cum_value[m][k] - cum_value[m][j];
					tmpCount[m][0] = cum_count[m][i];
					tmpCount[m][1] = cum_count[m][j] - cum_count[m][i];
					tmpCount[m][2] = cum_count[m][k] - cum_count[m][j];
					for (int t = 0; t < 3; t++) {
						if (tmpCount[m][t] != 0) {
							// This mirrors the model sums of draw_Region: each non-empty tier in
							// each frame adds count * (tier mean - grandMean)^2.
							tmp_sum += tmpCount[m][t] * (tmpValue[m][t] / tmpCount[m][t] - grandMean)
								* (tmpValue[m][t] / tmpCount[m][t] - grandMean);
							tmp_count += tmpCount[m][t];
						}
					}
				}

				// A fraction, not a percentage; it is NaN when no region was counted.
				double r2 = tmp_sum / tmp_count / grandSS;
				// Keeps the six best: once full, the list is sorted ascending and a higher score
				// replaces the lowest. Splits are stored by score, so a later split with an equal
				// score overwrites the earlier one.
				if (model_R2.size() < 6) {
					model_R2.add(r2);
					int_models.put(r2, new int[] { i + 1, j + 1 });
				} else {
					Collections.sort(model_R2);
					if (r2 > model_R2.get(0)) {
						// A tied split still held in the list keeps the shared entry.
						if (!model_R2.get(1).equals(model_R2.get(0))) {
							int_models.remove(model_R2.get(0));
						}
						int_models.put(r2, new int[] { i + 1, j + 1 });
						model_R2.remove(0);
						model_R2.add(r2);
					}
				}
			}
		}

		Collections.sort(model_R2);

		// Fills from the highest score. For example, with four splits kept, rtv[0] and rtv[1] stay
		// null and rtv[2] gets the best.
		for (int i = 0; i < rtv.length; i++) {
			if (rtv.length - i - 1 >= model_R2.size()) {
				rtv[i] = null;
			} else {
				int tmp[] = int_models.get(model_R2.get(rtv.length - i - 1));
				System.out.println(model_R2.get(rtv.length - i - 1));
				// The thresholds are the upper edges of the first and second tiers' last bins.
				rtv[i] = new Threshold(x_bnds[tmp[0]], x_bnds[tmp[1]]);
			}
		}
		System.out.println("---------");
		return rtv;
	}

	/**
	 * Bounds for the fine search: distinct values of the classifying array, truncated (not
	 * rounded) to three decimals through their decimal string, with midpoints between neighbours.
	 * For example, 1, 2 and 4 give 0.999, 1.5, 3 and 4.004.
	 */
	private double[] getBreakPointsForFineSearch () {

		double[] data = mapData;
		if (hasInternalExplanatoryVar()) {
			data = internalEVData;
		} else if (hasExternalData()) {
			data = externalDataArray;
		}

		// Unique values, truncated to three decimals.
		LinkedList<Double> uniqueValue = new LinkedList<Double>();
		for (double tem : data) {
			String temStr = Double.toString(tem);

			int index = temStr.indexOf(".");

			if (index != -1 && temStr.length() > index + 4) {
				String subStr = temStr.substring(0, index + 4);
				tem = Double.parseDouble(subStr);
				if (!uniqueValue.contains(tem)) {
					uniqueValue.add(tem);
				}
			} else {
				if (!uniqueValue.contains(tem)) {
					uniqueValue.add(tem);
				}
			}
		}

		Collections.sort(uniqueValue);
		int length = uniqueValue.size();
		double[] result = new double[length + 1];
		// The outer bounds sit 0.1% outside the extreme unique values, so both extremes fall
		// inside a half-open bin, e.g. 200 gives an upper bound of 200.2; a minimum of 0 gets a
		// lower bound of -0.0001.
		result[0] = uniqueValue.get(0) - (uniqueValue.get(0) != 0 ? Math.abs(uniqueValue.get(0) * 0.001) : 0.0001);
		result[length] = uniqueValue.get(length - 1) + Math.abs(uniqueValue.get(length - 1) * 0.001);

		for (int i = 0; i < length - 1; i++) {
			result[i + 1] = (uniqueValue.get(i) + uniqueValue.get(i + 1)) / 2;
		}
		return result;
	}

	/**
	 * Splits len sorted values into sz groups whose sizes differ by at most one, the earlier
	 * groups taking the extra. For example, 10 values and 3 groups give sizes 4, 3, 3 and running
	 * ends 4, 7, 10.
	 */
	private double[] getBreakPointsForCoarseSearch (int sz) {

		int i;

		int len = mapData.length;
		double[] x = mapData;

		if (hasInternalExplanatoryVar()) {
			len = internalEVData.length;
			x = internalEVData;
		} else if (hasExternalData()) {
			len = externalDataArray.length;
			x = externalDataArray;
		}
		// group sizes
		int grp_core = len / sz;
		int grp_sub = len % sz;
		int[] grp_nums = new int[sz];
		for (i = 0; i < sz; i++) {
			grp_nums[i] = grp_core + (i < grp_sub ? 1 : 0);
			if (i > 0) {
				grp_nums[i] += grp_nums[i - 1];
			}
		}

		double[] x_bnds = getbnds(x, sz, grp_nums);
		// Pulls the first bound down by 0.1% of its magnitude so the smallest value passes the
		// strict ">" test, e.g. a minimum of 50 becomes 49.95. A minimum of exactly 0 becomes
		// -0.0001.
		x_bnds[0] -= x_bnds[0] != 0 ? Math.abs(x_bnds[0] * 0.001) : 0.0001; // or else a value = x_bnds[0] will not be counted.
		return x_bnds;
	}

	// obtain group boundaries:
	private double[] getbnds (double[] v, int nm, int[] grp_nums) {

		double[] rtv;

		rtv = new double[nm + 1];
		if (hasInternalExplanatoryVar()) {
			rtv[0] = internalEVData[0];
			rtv[nm] = internalEVData[internalEVData.length - 1];
		} else if (hasExternalData()) {
			rtv[0] = externalDataArray[0];
			rtv[nm] = externalDataArray[externalDataArray.length - 1];
		} else {
			rtv[0] = mapData[0];
			rtv[nm] = mapData[mapData.length - 1];
		}

		for (int i = 1; i < nm; i++) {
			rtv[i] = v[grp_nums[i - 1] - 1];
		}
		return rtv;
	}

	/**
	 * Returns the chosen file's absolute path, or null when the dialog is cancelled, and remembers
	 * its folder as the next starting directory.
	 */
	private String openExternalFile () {

		JFileChooser chooser = new JFileChooser(getPath());
		String[] extensions = new String[] { ".csv" };
		chooser.setFileFilter(new ExtFileFilter(extensions));
		int value = chooser.showOpenDialog(this);

		if (value == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			setPath(file.getParent());
			return file.getAbsolutePath();
		}
		return null;
	}

	public String getPath () {

		return path;
	}

	private void setPath (String path) {

		this.path = path;
	}

	/**
	 * Returns 0 on success and 1 on failure, showing a message for each rejected file.
	 * externalDataMap changes only on success. The second header name labels the slider, with ",
	 * etc" for multi-column data.
	 */
	private int readExternalFile (String fileName) {

		int error = 0;
		DataFileAdaptor dap = new DataFileAdaptor();
		try {
			Hashtable data_tb = dap.readData(fileName);
			LinkedList<String> dataName = new LinkedList<String>();
			dataName.addAll((LinkedList) data_tb.get("name"));
			if (dataName.size() <= 1) { // not enough columns
				JOptionPane.showMessageDialog(this, "There aren't enough columns in the external data file.", null,
					JOptionPane.ERROR_MESSAGE);
				return 1;
			}
			HashMap<String, LinkedList> external = buildExternalData((LinkedList) data_tb.get("data"));
			if (external == null) {
				JOptionPane.showMessageDialog(this, "Unexpected data in the external data file.", null,
					JOptionPane.ERROR_MESSAGE);
				return 1;
			}
			if (external.size() == 0) {
				JOptionPane.showMessageDialog(this, "IDs in external data file don't match the IDs in use at all.",
					null, JOptionPane.ERROR_MESSAGE);
				return 1;
			}
			externalDataMap = external;
			if (singleCaseExternal) {
				EVLabel = "EV: " + dataName.get(1);
			} else {
				EVLabel = "EV: " + dataName.get(1) + ", etc";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		return error;
	}

	/**
	 * Keeps only rows whose trimmed ID is on the map. It removes the ID cell and cuts each row to
	 * usedVariables.size() values, changing the parsed row lists in place. Any row with one cell
	 * or fewer aborts with null, and a repeated ID keeps the later row.
	 */
	private HashMap<String, LinkedList> buildExternalData (LinkedList data) {

		HashMap<String, LinkedList> result = new HashMap<String, LinkedList>();

		LinkedList<String> IDsInMap = getIDsInMap();

		for (int i = 0; i < data.size(); i++) {
			LinkedList eachRow = (LinkedList) data.get(i);
			if (eachRow.size() <= 1) {
				return null;
			}

			String key = (String) eachRow.get(0);
			if (IDsInMap.contains(key.trim())) {
				eachRow.remove(key);
				if (eachRow.size() > usedVariables.size()) {
					for (int j = eachRow.size() - 1; j >= usedVariables.size(); j--) {
						eachRow.remove(j);
					}
				}
				result.put(key.trim(), eachRow);
				if (result.size() == 1) {
					// Decided by the first kept row alone. For example, with 5 used variables, 1
					// value means single-case; 7 values are cut to 5, which means multi-case.
					singleCaseExternal = eachRow.size() < usedVariables.size();
				}
			}
		}

		return result;
	}

	/**
	 * Category variables always supply one value per frame. The risk category uses its list as is;
	 * other categories take either the whole data map or just the used columns, depending on how
	 * many names remain once the category column is taken out.
	 */
	private void setCategoryEVParamters () {
		singleCaseExternal = false;
		if (explanatoryVar.equals(mapFrm.getRiskCategory()) && mapFrm.getRiskDataListInUse() != null) {
			externalDataMap = mapFrm.getRiskDataListInUse();
		} else {
			HashMap<String, LinkedList> map = mapFrm.getDataMap().get(explanatoryVar);
			LinkedList variableName = (LinkedList) mapFrm.data_tb.get("name");
			variableName.remove(mapFrm.getProjectFileReader().getCategoryVariable());
			// When the name list has exactly one entry more than usedVariables, the category map
			// is taken whole; with more, each region's list is rebuilt from the used column
			// indexes. With fewer, externalDataMap is left as it was.
			if (variableName.size() == usedVariables.size() + 1) {
				externalDataMap = map;
			} else if (variableName.size() > usedVariables.size() + 1) {
				externalDataMap = new HashMap<String, LinkedList>();
				LinkedList<Integer> index = mapFrm.getUsedVariableIndex();
				for (Object o : map.keySet()) {
					String ID = (String) o;
					LinkedList eachList = map.get(ID);
					LinkedList temp = new LinkedList();
					for (Integer integer : index) {
						temp.add(eachList.get(integer));
					}
					externalDataMap.put(ID, temp);
				}
			}
		}
	}

	/**
	 * Distinct trimmed region IDs, in region-list order.
	 */
	private LinkedList<String> getIDsInMap () {

		LinkedList<String> result = new LinkedList<String>();

		for (int j = 0; j < regionListLength; j++) {
			LaPath apath = mapFrm.getRegionList().get(j);
			String id = apath.getID().trim();
			if (!result.contains(id)) {
				result.add(id);
			}
		}

		return result;
	}

	/**
	 * An exact name match against every category, including the main one that the menu leaves out.
	 */
	private boolean isACategoryEV (String var) {

		if (!mapFrm.hasCategoryVariable()) {
			return false;
		}
		for (String category : mapFrm.getCategories()) {
			if (var.equals(category)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A candidate cut pair on the classifying scale: low ends the first tier's bins and high ends
	 * the second tier's.
	 */
	private class Threshold {

		double low;
		double high;

		Threshold(double low, double high) {
			this.low = low;
			this.high = high;
		}

		double getLow () {

			return low;
		}

		double getHigh () {

			return high;
		}
	}

	/**
	 * Switches the explanatory variable by menu text, then resets slider positions and recomputes
	 * all statistics before repainting. A cancelled or rejected file import returns early and
	 * changes nothing.
	 */
	private class ExplanatoryVariableActionListener implements ActionListener {

		@Override
		public void actionPerformed (ActionEvent e) {

			String var = e.getActionCommand();
			if (var.equals("External data...")) {
				String fileName = openExternalFile();
				if (fileName == null || fileName.trim().equals("")) {
					// open file dialog canceled, should do nothing
					return;
				}
				int error = readExternalFile(fileName);
				if (error != 0) { // Failed
					return;
				}
				isCategoryEV = false;
				// A null name matches no used variable, so computeGrandStatistic finds index -1
				// and the file data takes over.
				explanatoryVar = null;
				internalEVData = null;
				mapData = null;
				// A new file replaces the old series, so its cached candidates are dropped.
				if (coarseCandidatesMap != null) {
					coarseCandidatesMap.remove(EXTERNAL_KEY);
				}
				if (fineCandidatesMap != null) {
					fineCandidatesMap.remove(EXTERNAL_KEY);
				}

			} else if (isACategoryEV(var)) {
				isCategoryEV = true;
				explanatoryVar = var;
				EVLabel = explanatoryVar;
				internalEVData = null;
				mapData = null;
				setCategoryEVParamters();
			} else {
				// "None" or a used variable: external and category data are cleared, so only the
				// internal index decides whether an explanatory variable is active.
				isCategoryEV = false;
				explanatoryVar = var;
				explanatoryVarIndex = findExplanatoryVarIndex();
				EVLabel = "EV: " + explanatoryVar;
				externalDataMap = null;
				externalDataList = null;
				externalDataArray = null;
			}
			resetPositionMaps();
			computeGrandStatistic();
			repaint();
		}
	}
}
