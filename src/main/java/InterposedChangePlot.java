import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/*
A change map that shows, for each year, three rows:
   (1) the top row is colored according to the main data,
   (2) the middle row is colored according to the change between main and risk data, and
   (3) the bottom row is colored according to the risk data.
 Columns between the years show the change from one year to the next.
 */
public class InterposedChangePlot extends RegionMoveMap {
    // the year count of the original data in a data file
    private int originalYearCount;

    // a HashMap instance storing the data as contained in the alternative data file
    private HashMap<String, LinkedList> riskData;

    // an array that contains data in both the main data file and the secondary data file sorted according to size
    private double[] combinedData;

    // the row header label that shows the category names
    private JLabel Lb_categories;

    // this image contains the names of the main category and risk category respectively
    private BufferedImage categories_img;

    // for each category (main category and risk category) in this HashMap, store the position for its text
    private HashMap<String, LabelPosition> categoryPositionsMap;

    // this field stores the bounds of the text of each category
    private HashMap<String, Rectangle> categoryVisualShape;

    // when this is set to true, the category labels are drawn with bounding rectangles and can be moved
    private boolean categoryVisualEffect = false;

    public InterposedChangePlot(TCmaps TCmaps) {
        super(TCmaps, "Interposed Change Plot");
    }

    protected void initiate() {
	// The real year count is kept here before computeSize replaces yearCount with the widened
	// column count.
	originalYearCount = yearCount;
	
	xScreenOffset = 3;
	// sets parameters for class SlideBox
        slider.setLowColor(DefaultSettings.InterposedChange__sliderLowColor);
        slider.setMidColor(DefaultSettings.InterposedChange__sliderMidColor);
        slider.setHighColor(DefaultSettings.InterposedChange_sliderHighColor);
        slider.setColors(getParameters(mapFrm));
        slider.setPercents(getParameters(mapFrm));
        slider.setYStart(45);

	//data prep
	riskData = mapFrm.getRiskDataListInUse() == null ? mapFrm.getDataListForCategories(mapFrm.getRiskCategory()) : mapFrm.getRiskDataListInUse();
        
        mapFrm.setRiskDataListInUse(riskData);
	ProcessData();
    }

    public void layoutGUI() {
        super.layoutGUI();

        Lb_categories = new JLabel();
        jscrl.setRowHeaderView(Lb_categories);
        jscrl.getRowHeader().setOpaque(false);
        Lb_categories.addMouseListener(createMouseClickActions());
        Lb_categories.addKeyListener(this);
    }

    protected void resetCategoryPositions() {
	categoryPositionsMap = null;
    }

    protected String createTitle(String title) {
	return title;
    }

    protected boolean handleMissingColor() {
	 return true;
    }

    // returns true if (x, y) is within the stored regions of the components in categoryVisualShape
    private boolean inCategoryVisualShape(int x, int y) {
	// Callers must have drawn the labels first; categoryVisualShape stays null until draw_category
	// has run.
	Iterator iterator = categoryVisualShape.values().iterator();
	Shape aShape;

	while(iterator.hasNext()) {
	    aShape = (Shape) iterator.next();
	    if(aShape.contains(x, y)) return true;
	}
	return false;
    }

    //====================== parameter box =======================================

    public Map<String, Object> getParameters(TCmaps mapFrm) {
	return mapFrm.getProjectFileReader().getInterposedChangeParameters();
    }

    //------------------------- drawing ------------------------------------------------------------------

    //.......... mouse actions: an extension of class SubViewTemplate.MouseClickActions ........
    protected MouseListener createMouseClickActions() {
	return new SpecialMouseClickActions();
    }


    protected void setFonts() {
        super.setFonts();
        Map<String, Object> parameters = getParameters(mapFrm);
        // set the default font for the category labels
        if(parameters.get("CATEGORY_FONT") == null)
            parameters.put("CATEGORY_FONT",  DefaultSettings.CATEGORY_FONT);
    }

    public void computeSize() {
	// Each year gets its own column and a change column sits between each pair of years, so n
	// years need 2n - 1 columns; e.g. 4 years give 7 columns, with odd column indexes holding the
	// changes.
	yearCount = 2 * originalYearCount - 1;
	totalImageWidth =  yearCount * (imageWidth + 15) + 20;
	totalImageHeight = yScreenOffset + 3 * imageHeight - 15;

	int width = getSize().width;
	int height = getSize().height;
	titlePanel.setBounds(0, 0, width, 65);

	// create buffered images
	  yearLabel_img = (BufferedImage) getContentPane().createImage(Math.max(width - 10, totalImageWidth), 30);
	  title_img = (BufferedImage)  titlePanel.createImage(width,65);
	  slider_img = (BufferedImage)sliderPanel.createImage(width, 200);
	  map_img = (BufferedImage) getContentPane().createImage(totalImageWidth, totalImageHeight);

	  // set bounds for class SlideBox
	  slider.setLengths((int) Math.round(0.38 * width));
	  slider.setXStart((getWidth() - slider.getWholeLength()) / 2);

	  Font font = (Font) getParameters(mapFrm).get("CATEGORY_FONT");
	  FontMetrics metrics = getFontMetrics(font);
	  // Label width is the wider of the two category names plus padding, capped at 200 pixels so a
	  // long name cannot push the map off screen.
	  int length = Math.max(metrics.stringWidth(mapFrm.getMainCategory()), metrics.stringWidth(mapFrm.getRiskCategory())) + 10;
	  length = Math.min(length, 200);

	  // If the map and labels fit side by side, the label area takes half of the spare width to
	  // center the map; otherwise it gets just the text width plus a small margin, and the scroll
	  // pane is made taller.
	  if(totalImageWidth + length < width) {
	      categories_img = (BufferedImage) getContentPane().createImage(Math.max(length, (width - totalImageWidth) / 2), totalImageHeight);
	      xScreenOffset = 10;
	      jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 35, height - 120));
	      sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 35, height - 120), width, 300);
	  }
	  else {
	      categories_img = (BufferedImage) getContentPane().createImage(length + 7, totalImageHeight);
	      xScreenOffset = 4;
	      jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 52, height - 120));
	      sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 52, height - 120), width, 300);
	  }
    }

    protected boolean hasTwoViews() {return true;}

    protected boolean hasMixedColor() {return true;}

    public void draw_box() {
	super.draw_box();
	int yoff = yScreenOffset + 1;
	int xoff = xScreenOffset - 5;
	Graphics2D g2d =  this.map_img.createGraphics();

	g2d.setColor(Color.LIGHT_GRAY);
	// The middle band, one image height tall, is shaded gray across the whole width behind the
	// main-versus-risk row.
	g2d.fillRect(xoff, yoff - 20 + imageHeight, yearCount * (imageWidth + 15), imageHeight);
	g2d.setColor(Color.black);
	g2d.drawRect(xoff, yoff - 20 + imageHeight, yearCount * (imageWidth + 15), imageHeight);
	// Odd columns are the change columns; each gets a gray background spanning all three rows so
	// it stands apart from the year columns.
	for (int i = 1; i <= yearCount - 1; i = i + 2) {
	    g2d.setColor(Color.lightGray);
	    g2d.fillRect(xoff + i * (imageWidth + 15), yoff - 20, imageWidth + 15, 3 * imageHeight);
	    g2d.setColor(Color.black);
	    g2d.drawRect(xoff + i * (imageWidth + 15), yoff - 20, imageWidth + 15, 3 * imageHeight);
	}
	g2d.drawRect(xoff, yoff - 20 + imageHeight, yearCount * (imageWidth + 15), imageHeight);

	g2d.dispose();
	draw_categoriesLabel();
    }

    // draw the main and risk category names at the left of the image to mark the "main" area and the "risk" area
    private void draw_categoriesLabel() {
        Font font = (Font) getParameters(mapFrm).get("CATEGORY_FONT");
        FontMetrics metrics = getFontMetrics(font);
	int length = Math.max(metrics.stringWidth(mapFrm.getMainCategory()), metrics.stringWidth(mapFrm.getRiskCategory()));
        length = Math.min(length, 200);

	Graphics2D g2d = categories_img.createGraphics();
	g2d.clearRect(0, 0, categories_img.getWidth(), categories_img.getHeight());
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	g2d.setColor(Color.black);
	g2d.setFont(font);

	if(categoryPositionsMap == null) categoryPositionsMap = new HashMap<>();
	int start = 10;
	int width = getSize().width;
	// When there is room, the text is right-aligned against the centered map; start never drops
	// below 10.
	if(width > totalImageWidth + length) start = (width - totalImageWidth) / 2 - length;
	start = Math.max(start, 10);
	// Default positions put the main name at one sixth of the height, beside the top row, and the
	// risk name at five sixths, beside the bottom row.
	draw_category(metrics, g2d, start, totalImageHeight / 6, mapFrm.getMainCategory(), "main category");
	draw_category(metrics, g2d, start, totalImageHeight * 5 / 6, mapFrm.getRiskCategory(), "risk category");

	// draw a line to indicate the start of the image of the map
	if(width < totalImageWidth + length) g2d.drawLine(categories_img.getWidth() - 1, 1, categories_img.getWidth() - 1, 3 * imageHeight + 1);
	g2d.dispose();

	Lb_categories.setIcon(new ImageIcon(categories_img));
    }

    // draws the text of one category and stores its bounds
    private void draw_category(FontMetrics metrics, Graphics2D g2d, int start, int defaultY, String category, String purpose) {
	SubViewTemplate.drawLabel(g2d, category, purpose, start, defaultY, categoryPositionsMap);
	// drawLabel must have put an entry for this purpose into categoryPositionsMap, since the
	// stored position is read right after it.
	LabelPosition labelPosition = categoryPositionsMap.get(purpose);
	int x = labelPosition.getX();
	int y = labelPosition.getY();
	// if this text is under the category visual effect, draw the normal bounding rectangle that surrounds the text
	if(categoryVisualEffect) {
	    g2d.setStroke(new BasicStroke(3));
	    g2d.setColor(Color.orange);
	    g2d.drawRoundRect(x - 4, y - metrics.getHeight() + 1, metrics.stringWidth(category) + 6, metrics.getHeight() + 1, 4, 4);
	    g2d.setColor(Color.black);
	    g2d.setStroke(new BasicStroke(1));
	}
	// create the shape that represents the region bounded by the normal bounding rectangle
	if(categoryVisualShape == null) categoryVisualShape = new HashMap<>();
	// The clickable bounds are recorded even when no highlight is drawn, so a click can select a
	// label that is not yet highlighted.
	categoryVisualShape.put(purpose, new Rectangle(x - 4, y - metrics.getHeight() + 1, metrics.stringWidth(category) + 6, metrics.getHeight() + 1));
    }


    //=================== data processing ========================================================

    private void ProcessData() {
	//find the min/max for riskdata
	double[] risk_allData = new double[(mapFrm.getDataName().size() - 1) * riskData.size()];
	int index = 0;
	for (LinkedList eachstate : riskData.values()) {
	    for (int j = 0; j < eachstate.size(); j++) {
		double value = Double.parseDouble(eachstate.get(j).toString());
		if (value != Missingdata) {
		    risk_allData[index] = value;
		    index++;
		}
	    }
	}
	StatMethods stm = new StatMethods();

	double riskMin = stm.min(risk_allData, index);
	double riskMax = stm.max(risk_allData, index);
	// The color range is widened to cover both data sets so main and risk rows share one scale.
	min = Math.min(min, riskMin);
	max = Math.max(max, riskMax);
	// Sorted main data and the valid risk values are merged and sorted again, so getData returns
	// one sorted array covering both sets for the slider.
	combinedData = new double[index + mapFrm.getAllDataLength()];
	System.arraycopy(mapFrm.getAllData_Sorted(), 0, combinedData, 0, mapFrm.getAllDataLength());
	System.arraycopy(risk_allData, 0, combinedData, mapFrm.getAllDataLength(), index);
	stm.quickSort(combinedData, 0, combinedData.length - 1);
    }

    public double[] getData() {return combinedData;}

    public int getDataLength() {return combinedData.length;}

    public void dataPreparation() {
	super.dataPreparation();
	
	// Clearing stored label positions makes the next draw use the default positions again.
	categoryPositionsMap = null;

	// As in initiate, the second category's list stands in when no risk list is in use.
	riskData = mapFrm.getRiskDataListInUse() == null ? mapFrm.getDataListForCategories(mapFrm.getRiskCategory()) : mapFrm.getRiskDataListInUse();
	mapFrm.setRiskDataListInUse(riskData);
	if (riskData != null) {
	    originalYearCount = yearCount;
	    ProcessData();
	}
    }

    public void setRegionValues(int yearIndex, LaPath apath) {
	HashMap<String, LinkedList> Data = mapFrm.getDataListInUSe();
	LinkedList stateData = Data.get(apath.getID().trim());

	if (stateData != null) {//have data for this id
	    // Column index maps back to a data year by halving: columns 0, 2, 4 read years 0, 1, 2,
	    // and change column 3 reads year 1 as its current value.
	    apath.setCurrentValue(Double.parseDouble(stateData.get(yearIndex / 2).toString()));
	    // The next value is read only while a following year exists; the last year column has no
	    // successor, and reading one would run past the end of the list.
	    if (yearIndex / 2 < originalYearCount - 1)
		apath.setNextValue(Double.parseDouble(stateData.get(yearIndex / 2 + 1).toString()));
	}

	// The risk data is looked up by the same trimmed id, so a region missing from either data set
	// simply keeps its earlier values for that row.
	stateData = riskData.get(apath.getID().trim());

	if (stateData != null) {
	    apath.setCurrentRiskValue(Double.parseDouble(stateData.get(yearIndex / 2).toString()));
	    if (yearIndex / 2 < originalYearCount - 1)
		apath.setNextRiskValue(Double.parseDouble(stateData.get(yearIndex / 2 + 1).toString()));
	}
    }

    public void drawEachRegionInMap(int yearIndex, int leftx, int rightx, int topy, int boty, double conx, double cony, double scale, Graphics2D g2d, LaPath apath, String type) {
	int path_len = apath.size();
	int[] tempXpoly_1 = new int[path_len];
	int[] tempYpoly_1 = new int[path_len];
	int[] tempYpoly_2 = new int[path_len];
	int[] tempYpoly_3 = new int[path_len];

	calculatePositions(conx, cony, scale, apath, path_len, tempXpoly_1, tempYpoly_1, tempYpoly_2, tempYpoly_3);

	// Year columns (even index) fill the top row with the main value and the bottom row with the
	// risk value; these fills always run when a type is given, with missing values drawn in the
	// missing-value color.
	if (yearIndex % 2 != 1 && type != null) {
	    g2d.setColor(getColor(apath.getCurrentValue(), missingValueColor));
	    g2d.fillPolygon(tempXpoly_1, tempYpoly_1, path_len);
	    g2d.setColor(getColor(apath.getCurrentRiskValue(),missingValueColor));
	    g2d.fillPolygon(tempXpoly_1, tempYpoly_3, path_len);
	    g2d.setColor(Color.black);
	    g2d.drawPolygon(tempXpoly_1, tempYpoly_1, path_len);
	    g2d.drawPolygon(tempXpoly_1, tempYpoly_3, path_len);
	}
	else if (yearIndex % 2 == 1) {
	    Color clr = getColor(apath.getCurrentValue(), apath.getNextValue(), null);
	    // With no type, only regions whose change color is null are drawn, in gray with a white
	    // outline; with a type, only regions that have a color are drawn, so the two passes do not
	    // overwrite each other.
	    if (type == null && clr == null) {
		g2d.setColor(DefaultSettings.graycolor);
		g2d.fillPolygon(tempXpoly_1, tempYpoly_1, path_len);
		g2d.setColor(Color.white);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_1, path_len);
	    }
	    else if (type != null && clr != null){
		g2d.setColor(clr);
		g2d.fillPolygon(tempXpoly_1, tempYpoly_1, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_1, path_len);
	    }

	    clr = getColor(apath.getCurrentRiskValue(), apath.getNextRiskValue(), null);
	    if (type == null && clr == null) {
		g2d.setColor(DefaultSettings.graycolor);
		g2d.fillPolygon(tempXpoly_1, tempYpoly_3, path_len);
		g2d.setColor(Color.white);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_3, path_len);
	    }
	    else if (type != null && clr != null){
		g2d.setColor(clr);
		g2d.fillPolygon(tempXpoly_1, tempYpoly_3, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_3, path_len);
	    }
	}

	// The middle row exists only in year columns and shows the difference between the main and the
	// risk value of the same year.
	if (yearIndex % 2 != 1) {
	    Color clr = getColor(apath.getCurrentValue(), apath.getCurrentRiskValue(),null);
	    if (type == null && clr == null) {
		g2d.setColor(DefaultSettings.graycolor);
		g2d.fillPolygon(tempXpoly_1, tempYpoly_2, path_len);
		g2d.setColor(Color.white);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_2, path_len);
	    }
	    else if (type != null && clr != null){
		g2d.setColor(clr);
		g2d.fillPolygon(tempXpoly_1, tempYpoly_2, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_2, path_len);
	    }
	}
    }

    protected void calculatePositions(double conx, double cony, double scale, LaPath apath, int path_len, int[] tempXpoly_1, int[] tempYpoly_1, int[] tempYpoly_2, int[] tempYpoly_3) {
	for (int i = 0; i < path_len; i++) {
	    double[] d = (double[]) apath.get(i);
	    tempXpoly_1[i] = (int) (d[0] * scale + conx);
	    tempYpoly_1[i] = (int) (-d[1] * scale + cony);
	    tempYpoly_2[i] = tempYpoly_1[i] + imageHeight;
	    // Rows are stacked by whole image heights: row 1 at the map position, row 2 one image
	    // height lower, row 3 two image heights lower.
	    tempYpoly_3[i] = tempYpoly_1[i] + 2 * imageHeight;
	}
    }
    public void drawYearLabel(Graphics2D gd, int yearIndex, int leftx) {
        if (yearIndex % 2 != 1) { //no year label for the change columns between years.
            super.drawYearLabel(gd, yearIndex/2, leftx);
        }
    }

    public void drawUSOutline(int yearIndex, Graphics2D g2d, int leftx, int rightx, int topy, int boty, double conx, double cony, double scale) {
	if(mapFrm.getUSList() == null) return;

	int US_len = mapFrm.getUSList().size();

	for (int j = 0; j < US_len; j++) {
	    LaPath USpath = mapFrm.getUSList().get(j);
	    int USpath_len = USpath.size();

	    int[] tempX_US_1 = new int[USpath_len];
	    int[] tempY_US_1 = new int[USpath_len];
	    int[] tempY_US_2 = new int[USpath_len];
	    int[] tempY_US_3 = new int[USpath_len];
	    calculatePositions(conx, cony, scale, USpath, USpath_len, tempX_US_1, tempY_US_1, tempY_US_2, tempY_US_3);
	    
	    // Outlines are black over the colored year columns and white over the change columns; the
	    // middle row is outlined in white and only in year columns, since change columns have no
	    // middle row.
	    if(yearIndex % 2 != 1) g2d.setColor(Color.black);
	    else g2d.setColor(Color.white);
	    g2d.drawPolygon(tempX_US_1, tempY_US_1, USpath_len);
	    g2d.drawPolygon(tempX_US_1, tempY_US_3, USpath_len);
	    if (yearIndex % 2 != 1) {
		g2d.setColor(Color.white);
		g2d.drawPolygon(tempX_US_1, tempY_US_2, USpath_len);
	    }
	}
    }

    public BufferedImage getCategories_img() {return categories_img;}
    
    public String getViewName() {return "TWIM";}
    
    public boolean writeCategory() {return true;}

    public void kill() {
	combinedData = null;
	riskData = null;
	categories_img = null;

	super.dispose();
    }

    public void keyPressed(KeyEvent e) {
	super.keyPressed(e);

	// Arrow keys move the category labels only while they are selected, and the labels are redrawn
	// only if moveLabel reports a move.
	if(categoryVisualEffect) 
	    if(moveLabel(e, categoryPositionsMap)) draw_categoriesLabel();
    }


    //====================================== inner classes ==============================================================

    private class SpecialMouseClickActions extends SubViewTemplate.MouseClickActions {

	public void mouseClicked(MouseEvent e) {
	    super.mouseClicked(e);

	    if(e.getSource() == jscrl) {
		if(categoryVisualEffect) {
		    categoryVisualEffect = false;
		    draw_categoriesLabel();
		}
	    }
	    else if(e.getSource() == titlePanel) {
		if(categoryVisualEffect) {
		    categoryVisualEffect = false;
		    draw_categoriesLabel();
		}
	    }
	    else if(e.getSource() == Lb_categories) {
		Lb_categories.requestFocusInWindow();
		if(e.getClickCount() == 1) { // single click
		    // A single click on a label selects it, and a single click elsewhere on the label area
		    // deselects it; clicks on the scroll pane or title also deselect.
		    if(!categoryVisualEffect && inCategoryVisualShape(e.getX(), e.getY())) {
			categoryVisualEffect = true;
			draw_categoriesLabel();
		    }
		    else if(categoryVisualEffect && !inCategoryVisualShape(e.getX(), e.getY())) {
			categoryVisualEffect = false;
			draw_categoriesLabel();
		    }
		}
		else if(e.getClickCount() == 2) {
		    // A double click opens the font dialog only while a label is selected, then deselects
		    // and redraws the labels.
		    if(categoryVisualEffect) { // open a font selection dialog
			new FontDialog(getTemplate(), getTemplate(), "CATEGORY_FONT",  "Edit category label font", -1, null);
			categoryVisualEffect = false;
			draw_categoriesLabel();
		    }
		}
	    }


	}
    }
}
