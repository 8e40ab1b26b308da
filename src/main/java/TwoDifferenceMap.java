/*
 * Shows one map per year in a top row, the change to the next year in a middle row and the second
 * difference (x2 + x0 - 2*x1) in a bottom row, each colored high, mid or low by its own vertical
 * slider's critical values. dataPreparation collects every first and second difference into sorted
 * arrays, updateSlider hands those arrays and the overall data to the three sliders, and
 * drawAllSliders places them beside the maps. Grid data is drawn by draw_Region as pixel images,
 * while region paths go through setRegionValues, drawEachRegionInMap and calculatePositions as
 * polygons. Mouse handlers move slider bars and key presses move slider labels, and both trigger
 * redraws.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * This class is used to display the values together with their
 * first and second differences.
 */
public class TwoDifferenceMap extends SubViewTemplate 
{	
	/**
	 * Selectors passed to getColor to pick the slider whose thresholds and colors apply; any other
	 * number is treated as BOTTOM.
	 */
	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;
	
	private Slider topSlider;
	private Slider midSlider;
	private Slider bottomSlider;
	
	/**
	 * Filled and sorted in dataPreparation and passed to the middle and bottom sliders by
	 * updateSlider; the min, max and length fields below come from the same pass.
	 */
	private double[] firstDif_Sorted;
	private double[] secondDif_Sorted;
	private double minFirstDif;
	private double maxFirstDif;
	private double minSecondDif;
	private double maxSecondDif;
	private int firstDifLength;
	private int secondDifLength;
	
	/**
	 * Gates mouseDragged and, in mouseMoved, stops the middle and bottom sliders from being
	 * hit-tested once true.
	 */
	private boolean mouse_dragged = false;

	/**
	 * Fixed pixel width kept for the slider column by computeSize and drawAllSliders.
	 */
	private int sliderPanelWidth = 110;
	/**
	 * Data grid size in cells, read from the map frame; draw_Region builds fWidth*fHeight pixel
	 * arrays from it, which are then scaled by the map scale.
	 */
	private int fWidth;
	private int fHeight;
	
	/**
	 * Java runs initializers for fields like sliderPanelWidth and mouse_dragged only after
	 * super(...) returns. The slider fields are assigned by initiateParameters during super(...)
	 * and have no initializer, so adding "= null" to them would wipe the sliders that the
	 * constructor's body relies on.
	 */
	public TwoDifferenceMap (TCmaps map) 
	{		
		super(map, "First and Second Difference Map");

		// Null titles, together with writeSliderTitles returning false, keep slider titles off
		// this view.
		setSliderTitle(null);
		setSliderSubTitle(null);
		
		fWidth = map.getLongitudeWidth();
		fHeight = map.getLatitudeHeight();
		
		//for the default colors
		topSlider.setHighColor(DefaultSettings.TwoDiffereces_topSliderHighColor);
		topSlider.setMidColor(DefaultSettings.TwoDiffereces_topSliderMidColor);
		topSlider.setLowColor(DefaultSettings.TwoDiffereces_topSliderLowColor);
		
		midSlider.setHighColor(DefaultSettings.TwoDiffereces_midSliderHighColor);
		midSlider.setMidColor(DefaultSettings.TwoDiffereces_midSliderMidColor);
		midSlider.setLowColor(DefaultSettings.TwoDiffereces_midSliderLowColor);
		
		bottomSlider.setHighColor(DefaultSettings.TwoDiffereces_bottomSliderHighColor);
		bottomSlider.setMidColor(DefaultSettings.TwoDiffereces_bottomSliderMidColor);
		bottomSlider.setLowColor(DefaultSettings.TwoDiffereces_bottomSliderLowColor);

		//for the users' special colors
		topSlider.setColors(getParameters(map));
		// Stored colors and percents are applied after the defaults above, so values they set take
		// the place of the defaults.
		topSlider.setPercents(getParameters(map));
		midSlider.setColors(getParameters(map));
		midSlider.setPercents(getParameters(map));
		bottomSlider.setColors(getParameters(map));
		bottomSlider.setPercents(getParameters(map));		
	}
	
	@Override
	protected void initiateParameters () 
	{ 		
		SCREEN_HEIGHT = 580;

		// One vertical slider per row of maps: values, first differences, second differences.
		topSlider = new Slider(Slider.SliderPosition.TOPSLIDER, Slider.SliderType.VERTICAL);
		midSlider = new Slider(Slider.SliderPosition.MIDSLIDER, Slider.SliderType.VERTICAL);
		bottomSlider = new Slider(Slider.SliderPosition.BOTTOMSLIDER, Slider.SliderType.VERTICAL);

		super.initiateParameters();
	}
	
	@Override
	public void layoutGUI () 
	{
		super.layoutGUI();
				
		sliderPanel.addMouseListener(new MouseAdapter ()
		{ 
			@Override
			public void mouseClicked(MouseEvent e) 
			{ 
				// Only the left button acts; a single click passes the pointer to each slider's
				// isMouseEntered and redraws, while a double click starts editing.
				if (e.getButton() == MouseEvent.BUTTON1) 
				{
					sliderPanel.requestFocusInWindow();
					if (e.getClickCount() == 1) 
					{	
						// The pointer y is moved up 2 pixels, the same offset mouseMoved passes to
						// isMouseMoveOn.
						topSlider.isMouseEntered(e.getX(), e.getY()-2, null);
						midSlider.isMouseEntered(e.getX(), e.getY()-2, null);
						bottomSlider.isMouseEntered(e.getX(), e.getY()-2, null);
						drawAllSliders();
					} 
					else if (e.getClickCount() == 2) 
					{				
						// A color change for an entered bar runs first; then the || chain stops at
						// the first slider whose editValueFont returns true, so at most one slider
						// is edited per double click. The last argument is that slider's vertical
						// middle in window coordinates: panel y plus slider start plus half its
						// length.
						changeColorAction(sliderPanel);
						if (topSlider.editValueFont(getTemplate(),
								getTemplate(), sliderPanel.getY() + topSlider.getYStart() + topSlider.getWholeLength() / 2)
								|| midSlider.editValueFont(getTemplate(),
										getTemplate(), sliderPanel.getY() + midSlider.getYStart() + midSlider.getWholeLength() / 2)
								|| bottomSlider.editValueFont(getTemplate(),
										getTemplate(), sliderPanel.getY() + bottomSlider.getYStart() + bottomSlider.getWholeLength() / 2))
						{
							drawAllSliders();
						}
					}
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e) 
			{
				if (e.getSource() == sliderPanel) 
				{
					// All three sliders record the press point, so a later drag on any of them can
					// start from it.
					topSlider.setPressedPoint(e.getPoint());
					midSlider.setPressedPoint(e.getPoint());
					bottomSlider.setPressedPoint(e.getPoint());
				}
			}
		});
	}
	
	@Override
	protected void moveSliderLabels(KeyEvent e) 
	{
		// Each slider with an active part tries to move its label by the key; a redraw follows
		// every successful move, so one key can cause up to three redraws.
		if (topSlider.getVisualEffectPart() != Slider.SliderPart.NONE) 
		{
			if (topSlider.moveLabel(e))
			{
				drawAllSliders();
			}
		}
		if (midSlider.getVisualEffectPart() != Slider.SliderPart.NONE) 
		{
			if (midSlider.moveLabel(e))
			{
				drawAllSliders();
			}
		}
		if (bottomSlider.getVisualEffectPart() != Slider.SliderPart.NONE) 
		{
			if (bottomSlider.moveLabel(e))
			{
				drawAllSliders();
			}
		}
	}
	
	@Override
	protected void resetSliderPositions() 
	{
		topSlider.resetPositionsMap();
		midSlider.resetPositionsMap();
		bottomSlider.resetPositionsMap();
	}
	
	@Override
	protected void setSliderFont (String fontType, Font font) 
	{
		topSlider.setFont(fontType, font);
		midSlider.setFont(fontType, font);
		bottomSlider.setFont(fontType, font);
	}
	
	@Override
	public Map<String, Object> getParameters(TCmaps mapFrm) 
	{
		// All three sliders read from and write into this one parameter map, as do saveColors,
		// saveSliderPercents, setFonts and drawAllSliders.
		return mapFrm.getProjectFileReader().getTwoDifferencesParameters();
	}

	@Override
	public void changeColorAction (Container component) 
	{	
		// Only the first slider with an entered bar, checked top, middle, bottom, gets the color
		// change. Clearing its entered bar afterward means a later call finds none until one is
		// set again; updateSlider and draw_map then show the new colors.
		if (topSlider.getBarEntered() != null) 
		{
			topSlider.mouseClicked(component);
			topSlider.setBarEntered(null);
			updateSlider();
			draw_map();
		} 
		else if (midSlider.getBarEntered() != null) 
		{
			midSlider.mouseClicked(component);
			midSlider.setBarEntered(null);
			updateSlider();
			draw_map();
		} 
		else if (bottomSlider.getBarEntered() != null) 
		{
			bottomSlider.mouseClicked(component);
			bottomSlider.setBarEntered(null);
			updateSlider();
			draw_map();
		}
	}
	
	@Override
	public void computeSize() 
	{ 
		// Each year column is imageWidth plus 15 pixels, with 15 more as a margin; for example
		// fWidth 100 at scale 2 gives imageWidth 200, and 5 years give 5*215+15 = 1090. The height
		// holds three rows of maps below yScreenOffset.
		imageWidth = (int) (fWidth * mapFrm.getMapScale());
		imageHeight = (int) (fHeight * mapFrm.getMapScale())+10;
		totalImageWidth = yearCount * (imageWidth + 15)+ 15;
		totalImageHeight = yScreenOffset + 3*imageHeight - 15;

		int width = getSize().width;
		int height = getSize().height;
		
		titlePanel.setBounds(0, 0, width, 65);
		// The slider panel is the smaller of the window height less 130 and the content height
		// plus 60.
		int sliderPanelHeight = Math.min(height - 130, totalImageHeight + 60); 

		// When the maps and slider column do not fit, the scroll pane takes the rest of the width,
		// the slider panel sits at the right edge, and the images are made at full content size so
		// they can scroll.
		if (width < totalImageWidth + sliderPanelWidth) 
		{
			jscrl.setBounds(0, 60, width - sliderPanelWidth - 10, sliderPanelHeight - 8);
			sliderPanel.setBounds(width - sliderPanelWidth - 10, 60, sliderPanelWidth, sliderPanelHeight);

			map_img = (BufferedImage) (getContentPane().createImage(totalImageWidth, totalImageHeight));
			yearLabel_img = (BufferedImage) (getContentPane().createImage(totalImageWidth, 30));
		} 
		else 
		{
			// Wide window: the content width grows by 30 and the leftover space is split so the
			// slider panel follows the maps. Example: width 1400 and 5 years of imageWidth 200
			// give 1120, so the scroll pane is (1400-110+1120)/2-3 = 1202 wide and the slider
			// panel (1400+110-1120)/2 = 195 wide.
			totalImageWidth = yearCount * (imageWidth + 15)+45;
			
			jscrl.setBounds(0, 60, (width-sliderPanelWidth+totalImageWidth)/2-3, sliderPanelHeight);
			sliderPanel.setBounds((width-sliderPanelWidth+totalImageWidth)/2-3, 60, (width+sliderPanelWidth-totalImageWidth)/2, sliderPanelHeight);

			map_img = (BufferedImage)(getContentPane().createImage ((width-sliderPanelWidth+totalImageWidth)/2-5, totalImageHeight + 30));
			yearLabel_img = (BufferedImage) (getContentPane().createImage((width-sliderPanelWidth+totalImageWidth)/2-5, 30));
		}

		title_img = (BufferedImage)(titlePanel.createImage(width, 65));
		slider_img = (BufferedImage) (sliderPanel.createImage(sliderPanel.getWidth(), sliderPanelHeight));
		
		// totalImageWidth here is the value from whichever branch ran above; in the wide example
		// xScreenOffset is 1400-1120-195+40 = 125, otherwise the maps start 20 pixels in.
		if (width > totalImageWidth + sliderPanelWidth) 
		{
			xScreenOffset = width-totalImageWidth-sliderPanel.getWidth()+40;
		} 
		else 
		{
			xScreenOffset = 20;
		}
	}
	
	@Override
	public void dataPreparation()
	{
		super.dataPreparation();
		int indexOfFirstDif = 0;
		int indexOfSecondDif = 0;
		
		// Capacity is one difference per row and column of every adjacent year pair. Only the
		// first firstDifLength/secondDifLength entries are meaningful afterwards. yearCount must
		// be at least 2, or the second array size is negative.
		int cells = mapFrm.getLatitudeHeight() * mapFrm.getLongitudeWidth();
		firstDif_Sorted = new double[(yearCount - 1)*cells]; 
		secondDif_Sorted = new double[(yearCount - 2)*cells]; 
		
		// Each pass pairs year i with year i+1 and, while year i+2 exists, with it too; the last
		// pass has no third year and adds only first differences.
		for(int i = 0; i < yearCount-1; i++)
		{
			HashMap<String, LinkedList> current = mapFrm.getDataListForCategories(mapFrm.getCategories()[i]);
			HashMap<String, LinkedList> next = mapFrm.getDataListForCategories(mapFrm.getCategories()[i+1]);
			HashMap<String, LinkedList> secondNext = (i >= yearCount - 2? null : mapFrm.getDataListForCategories(mapFrm.getCategories()[i+2])); 
			
			// Keys come from the current year; the later years must hold the same keys with lists
			// at least as long, or the lookups and parses fail.
			Set keys = current.keySet();
			Iterator iter = keys.iterator();
			while(iter.hasNext())
			{
				String key = (String) iter.next();
				
				LinkedList currentList = current.get(key);
				LinkedList nextList = next.get(key);
				LinkedList secondNextList = (secondNext == null) ? null : secondNext.get(key);
				
				for(int j = 0; j < currentList.size(); j++)
				{
					// Entries are parsed from their string form, and a value equal to Missingdata
					// leaves that cell out.
					double currentValue = Double.parseDouble(currentList.get(j).toString());
					double nextValue = Double.parseDouble(nextList.get(j).toString());
					double secondNextValue = (secondNextList == null) ? Missingdata : Double.parseDouble(secondNextList.get(j).toString());
					
					if (currentValue != Missingdata && nextValue!=Missingdata) 
					{
						// First difference is next minus current; for values 3, 5, 10 it is 2.
						firstDif_Sorted[indexOfFirstDif] = nextValue - currentValue;
						indexOfFirstDif++;
						
						// A second difference is kept only when its first difference was, and
						// equals (x2 - x1) - (x1 - x0); for 3, 5, 10 that is 10+3-10 = 3 = 5-2.
						if(secondNextValue != Missingdata)
						{
							secondDif_Sorted[indexOfSecondDif] = secondNextValue + currentValue - nextValue * 2.0;
							indexOfSecondDif++;
						}
					}
				}
			}
		}
		
		StatMethods stm = new StatMethods();
		
		// min and max are taken over the filled prefix before sorting, and the sort covers only
		// indices 0 to count-1.
		minFirstDif = stm.min(firstDif_Sorted, indexOfFirstDif);
		maxFirstDif = stm.max(firstDif_Sorted, indexOfFirstDif);
		stm.quickSort(firstDif_Sorted, 0, indexOfFirstDif - 1);
		firstDifLength = indexOfFirstDif;
		
		minSecondDif = stm.min(secondDif_Sorted, indexOfSecondDif);
		maxSecondDif = stm.max(secondDif_Sorted, indexOfSecondDif);
		stm.quickSort(secondDif_Sorted, 0, indexOfSecondDif - 1);
		secondDifLength = indexOfSecondDif;
	}
	
	@Override
	public void saveColors() 
	{
		Map<String, Object> parameter = getParameters(mapFrm);

		topSlider.saveColors(parameter);
		midSlider.saveColors(parameter);
		bottomSlider.saveColors(parameter);
		// Colors from all three sliders and the missing-value color go into the shared parameter
		// map.
		parameter.put("missingValueColor", missingValueColor);
	}

	@Override
	public void saveSliderPercents() 
	{
		Map<String, Object> parameters = getParameters(mapFrm);
		topSlider.savePercents(parameters);
		midSlider.savePercents(parameters);
		bottomSlider.savePercents(parameters);
	}
	
	@Override
	protected void setFonts() 
	{
		super.setFonts();
		Map<String, Object> parameters = getParameters(mapFrm);
		topSlider.setFonts(parameters);
		midSlider.setFonts(parameters);
		bottomSlider.setFonts(parameters);
	}

	@Override
	public void updateSlider() 
	{ 
		// The top slider spans all the data with its overall min and max; the middle and bottom
		// sliders span the sorted first and second differences; all share the map's scale type.
		topSlider.setValues(min, max,
				mapFrm.getAllData_Sorted(), mapFrm.getAllDataLength(), 
				mapFrm.getScaleType()); 

		midSlider.setValues(minFirstDif, maxFirstDif,
				firstDif_Sorted, firstDifLength,
				mapFrm.getScaleType()); 

		bottomSlider.setValues(minSecondDif, maxSecondDif,
				secondDif_Sorted, secondDifLength,
				mapFrm.getScaleType());

		// By default a slider is one map row long less 15; when the window cannot show all rows,
		// the panel is split in thirds, e.g. a 450-pixel panel gives 450/3-30 = 120.
		int length = imageHeight - 15;
		int height = getSize().height;
		if (height - 130 < totalImageHeight + 60) 
		{
			length = sliderPanel.getHeight()/3 - 30;
		}

		topSlider.setLengths(length);
		midSlider.setLengths(length);
		bottomSlider.setLengths(length);

		drawAllSliders();
	}
	
	@Override
	public void drawAllSliders() 
	{ 
		Graphics2D g2d = slider_img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(Color.white);
		g2d.clearRect(0, 0, slider_img.getWidth(), slider_img.getHeight());

		int yoff = yScreenOffset + 7;

		int width = getSize().width;
		// In the scrolling layout a black line marks the panel's left edge, running the height of
		// three map rows.
		if (width < totalImageWidth + sliderPanelWidth) 
		{
			g2d.setColor(Color.black);
			g2d.drawLine(0, yoff, 0, 3 * imageHeight + yoff);
		}

		Font font = (Font) getParameters(mapFrm).get("SLIDER_TITLE_FONT");
		FontMetrics metrics = g2d.getFontMetrics(font);
		// The slider bars start this far from the left: the width of "99%" in the slider title
		// font plus 10 pixels.
		int size = metrics.stringWidth("99%")+ 10;

		/*
		 * top slider
		 */
		topSlider.setXStart(size); 
		topSlider.setYStart(25);
		
		drawSlider(g2d, topSlider);

		
		/*
		 * middle slider
		 */
		int height = getSize().height;
			
		midSlider.setXStart(topSlider.getXStart());
			
		// In a tall enough window each slider starts level with its map row; otherwise the sliders
		// sit at thirds of the panel height.
		if (height - 130 > totalImageHeight + 60) 
		{
			midSlider.setYStart(imageHeight + 30);
		} 
		else 
		{
			midSlider.setYStart(topSlider.getYStart() + sliderPanel.getHeight() / 3 - 15);
		}
		drawSlider(g2d, midSlider);

		
		/*
		 * bottom slider
		 */
		bottomSlider.setXStart(size);
		
		if (height - 130 > totalImageHeight + 60) 
		{
			bottomSlider.setYStart(2 * imageHeight + 35);
		}
		else 
		{
			bottomSlider.setYStart(topSlider.getYStart() + sliderPanel.getHeight() * 2 / 3 - 30);
		}			
		drawSlider(g2d, bottomSlider);
		
		g2d.dispose();
		Lb_slider.setIcon(new ImageIcon(slider_img));
	}

	/**
	 * Bar first, then labels formatted with the map's data digits and scale.
	 */
	private void drawSlider(Graphics2D g2d, Slider slider) 
	{
		slider.paint(g2d);
		slider.paintLabels(g2d, mapFrm.getDataDigits(),mapFrm.getDataScale());
	}
	
	/*
	 * Draw the first/Second Difference map regions with three different colors
	 */
	@Override
	public void draw_Region(int yearIndex) 
	{
		// Three ARGB buffers, one per row, each with one pixel per data cell.
		int fPixels[] = new int[fWidth * fHeight];
		int sPix[] = new int[fWidth * fHeight];
		int tPix[] = new int[fWidth * fHeight];

		double scale = mapFrm.getMapScale();
		Graphics2D g2d = map_img.createGraphics ();
		double conx = xScreenOffset + yearIndex * (imageWidth + imageWidthPadding) + 10;
		double cony = 97 * scale + 10 + imageHeightPadding;
		
		int leftx = xScreenOffset + yearIndex *(imageWidth + imageWidthPadding);
		int rightx = leftx + imageWidth + 20;

		int topy = 0;
		int boty = topy + imageHeight + imageHeightPadding;
		
		int i = 0;
	    int t = 0;
		
		// next exists except for the last year and secondNext only when two later years exist,
		// matching which rows are drawn below.
		HashMap<String, LinkedList> data = mapFrm.getDataListForCategories(mapFrm.getCategories()[yearIndex]);
		HashMap<String, LinkedList> next = null;
		if(yearIndex != yearCount - 1)
		{
			next = mapFrm.getDataListForCategories(mapFrm.getCategories()[yearIndex+1]);
		}
		HashMap<String, LinkedList> secondNext = 
			yearIndex >= yearCount-2 ? null : mapFrm.getDataListForCategories(mapFrm.getCategories()[yearIndex+2]);
		LinkedList<String> keys = mapFrm.getSortedLatitude();
		
		// Keys are walked from last to first, so the last sorted latitude fills the top pixel row.
		for(int j = keys.size()-1; j >= 0; j--)
		{
			String key = keys.get(j);
			
			LinkedList arow = data.get(key);
			LinkedList arowNextYear = null;
			if(yearIndex != yearCount-1)
			{
				arowNextYear = next.get(key);
			}
			LinkedList arowSecondNextYear = (secondNext == null) ? null : secondNext.get(key);
			
			// i counts top pixels; t counts middle and bottom pixels and advances only when a
			// next-year row exists.
			for (int y = 0; y < arow.size(); y++) 
			{
				Color clr2 = getColor(Double.parseDouble(arow.get(y).toString()), TOP);
				int red = clr2.getRed();
				int green = clr2.getGreen();
				int blue = clr2.getBlue();
				int alpha = 255;
				// Alpha 255 makes the pixel opaque; e.g. red 255, green 128, blue 0 packs to
				// 0xFFFF8000.
				fPixels[i++] = (alpha << 24) | (red << 16) | (green << 8)| blue; //pixel of the top map
				
				if(arowNextYear !=null)
				{
					double firstDif = getDif((String)arowNextYear.get(y),(String)arow.get(y));
					
					clr2 = getColor(firstDif, MIDDLE);
					red = clr2.getRed();
					green = clr2.getGreen();
					blue = clr2.getBlue();
					alpha = 255;
					sPix[t] = (alpha << 24) | (red << 16) | (green << 8)|blue;
					
					if(arowSecondNextYear != null)
					{
						double secondDif = getDif((String)arowSecondNextYear.get(y),(String)arowNextYear.get(y));
										
						if(secondDif != Missingdata && firstDif!=Missingdata)
						{
							// This is (x2 - x1) - (x1 - x0), the same value as x2 + x0 - 2*x1 used
							// in dataPreparation and setRegionValues; a missing difference on
							// either side makes it Missingdata.
							secondDif = secondDif - firstDif;
						}
						else
						{
							secondDif = Missingdata;
						}
						
						clr2 = getColor(secondDif, BOTTOM);
						red = clr2.getRed();
						green = clr2.getGreen();
						blue = clr2.getBlue();
						alpha = 255;
						tPix[t] = (alpha << 24) | (red << 16) | (green << 8)|blue;
					}
					t++;
				}
			}
		}
		
		Image fImage = mapFrm.createImage (new MemoryImageSource(fWidth, fHeight, fPixels, 0, fWidth));

		// The value image goes at the column's left edge; the difference images below are shifted
		// right by half and by a full image width and down one and two rows.
		g2d.drawImage(fImage, leftx, 5, (int)(fImage.getWidth(null)*scale),(int)(fImage.getHeight(null)*scale), null);
		
		if(yearIndex!=yearCount-1)
		{
			fImage = mapFrm.createImage(new MemoryImageSource(fWidth, fHeight, sPix, 0, fWidth));
			g2d.drawImage(fImage,leftx+imageWidth/2, imageHeight+5, (int)(fImage.getWidth(null)*scale),(int)(fImage.getHeight(null)*scale),null );
		}
		
		if(yearIndex<yearCount-2)
		{
			fImage = mapFrm.createImage(new MemoryImageSource(fWidth, fHeight, tPix, 0, fWidth));
			g2d.drawImage(fImage, leftx+imageWidth, imageHeight*2+5, (int)(fImage.getWidth(null)*scale),(int)(fImage.getHeight(null)*scale),null );
		}
		
		// The year label goes into its own strip at the same x as the column.
		Graphics2D gd = yearLabel_img.createGraphics();
		gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		drawYearLabel(gd,yearIndex,leftx);
		gd.dispose();
		g2d.dispose();
			
	}
	
	/**
	 * Parses both strings and returns Next minus Current, or Missingdata if either side is
	 * Missingdata; callers cast list entries to String, so entries must be Strings.
	 */
	private double getDif (String Next, String Current) 
	{
		double next = Double.parseDouble(Next);
		double curr = Double.parseDouble(Current);
		
		if (next != Missingdata && curr != Missingdata) 
		{
			return (next - curr);
		}
		return Missingdata;
	}
	
	@Override
	public void drawEachRegionInMap (int yearIndex, int leftx, int rightx, int topy, int boty, double conx, double cony, double scale, Graphics2D g2d, LaPath apath, String type)
	{ 
		// Regions with no type are skipped entirely.
		if (type == null) 
		{
			return;
		}
		
		int path_len = apath.size();
		int tempXpoly_1[] = new int[path_len];
		int tempXpoly_2[] = new int[path_len];
		int tempXpoly_3[] = new int[path_len];

		int tempYpoly_1[] = new int[path_len];
		int tempYpoly_2[] = new int[path_len];
		int tempYpoly_3[] = new int[path_len];

		calculatePositions(yearIndex, conx, cony, scale, apath, path_len, 
				tempXpoly_1, tempXpoly_2, tempXpoly_3, 
				tempYpoly_1, tempYpoly_2, tempYpoly_3);
		
		// Each row is filled with its own slider's color, then outlined in black; the middle and
		// bottom rows are drawn only when the year has a first or second difference.
		g2d.setColor(getColor(apath.getCurrentValue(), TOP));
		g2d.fillPolygon (tempXpoly_1, tempYpoly_1, path_len); 

		if(yearIndex != yearCount -1)
		{
			g2d.setColor(getColor(apath.getFirstDif(), MIDDLE));
			g2d.fillPolygon (tempXpoly_2, tempYpoly_2, path_len);
		}
		
		if(yearIndex < yearCount-2)
		{
			g2d.setColor(getColor(apath.getSecondDif(), BOTTOM));
			g2d.fillPolygon (tempXpoly_3, tempYpoly_3, path_len);
		}

		g2d.setColor(Color.black);
		g2d.drawPolygon(tempXpoly_1, tempYpoly_1, path_len);
		if(yearIndex != yearCount -1)
		{
			g2d.drawPolygon(tempXpoly_2, tempYpoly_2, path_len);
		}
		if(yearIndex < yearCount - 2)
		{
			g2d.drawPolygon(tempXpoly_3, tempYpoly_3, path_len);
		}
	}
	
	private void calculatePositions(int yearIndex, double conx, double cony, double scale, LaPath apath, int path_len,
			int[] tempXpoly_1, 
			int[] tempXpoly_2, 
			int[] tempXpoly_3,
			int[] tempYpoly_1, 
			int[] tempYpoly_2,
			int[] tempYpoly_3) 
	{
		for (int i = 0; i < path_len; i++) 
		{
			// Each path point holds x and y in map units; y is negated because screen y grows
			// downward.
			double[] d = (double[])apath.get(i);

			tempXpoly_1[i] = (int) ((d[0] * scale) + conx);
			tempYpoly_1[i] = (int) ((-d[1] * scale) + cony);	
			
			// Middle copies move half an image right and one row down; bottom copies another half
			// right and two rows down. With imageWidth 200 that is +100 and +200, or +220 at
			// yearIndex yearCount-2, where only drawUSOutline draws the bottom polygon.
			tempXpoly_2[i] = tempXpoly_1[i] + (imageWidth / 2);
			if(yearIndex == yearCount -2)
			{
				tempXpoly_3[i] = tempXpoly_2[i] + imageWidth*3/5;
			}
			else
			{
				tempXpoly_3[i] = tempXpoly_2[i] + (imageWidth / 2);
			}
			tempYpoly_2[i] = tempYpoly_1[i] + imageHeight;
			tempYpoly_3[i] = tempYpoly_1[i] + 2*imageHeight;
		}
	}
	
	@Override
	public void setRegionValues(int yearIndex, LaPath apath) 
	{
		// Region data is looked up by trimmed path ID and indexed by year; a region without data
		// keeps whatever values the path held before.
		LinkedList stateData = mapFrm.getDataListInUSe().get(apath.getID().trim());
        		
		if (stateData != null) 
		{
			apath.setCurrentValue(Double.parseDouble(stateData.get(yearIndex).toString()));
			
			if(yearIndex != yearCount-1)
			{
				apath.setNextValue(Double.parseDouble(stateData.get(yearIndex+1).toString()));
				// Only a year with a successor gets a first difference, and it is Missingdata if
				// either value is.
				if(apath.getCurrentValue() != Missingdata && apath.getNextValue() != Missingdata)
				{
					apath.setFirstDif(apath.getNextValue() - apath.getCurrentValue());
				}
				else
				{
					apath.setFirstDif(Missingdata);
				}
			}
          
			if(yearIndex < yearCount-2)
			{
				double secondNextYearValue = Double.parseDouble(stateData.get(yearIndex+2).toString());
                     
				// When yearIndex < yearCount-2 the branch above has also run, so nextValue belongs
				// to this year.
				if(apath.getCurrentValue() != Missingdata && apath.getNextValue() != Missingdata && secondNextYearValue != Missingdata)
				{
					apath.setSecondDif(secondNextYearValue + apath.getCurrentValue() - apath.getNextValue()*2.0);
				}
				else
				{
					apath.setSecondDif(Missingdata);
				}
			}
     
			if (yearIndex == yearCount - 3) //TODO: Check this part if it draw correctly!!!!!!!!!!!
			{
				// yearCount-3 is the last year with a second difference, so the range over all
				// years is worked out once per region; with 5 years this runs at yearIndex 2.
				setRegionSliderRange(apath, stateData);
			}
		}
	}
		
	/**
	 * Takes the bottom-slider range of the second difference for the window starting at year 0,
	 * then checks each later window up to the one starting at yearCount-3; any window whose range
	 * differs (compared with !=, by reference) leaves the path with null. Example: 5 years compare
	 * windows starting at 0, 1 and 2.
	 */
	protected void setRegionSliderRange(LaPath apath, LinkedList stateData) 
	{
		double currentValue = Double.parseDouble(stateData.get(0).toString());
		double nextValue = Double.parseDouble(stateData.get(1).toString());
		double secondNextValue = Double.parseDouble(stateData.get(2).toString());
		
		SliderRange range = getSliderRange(currentValue, nextValue, secondNextValue);

		for (int i = 1; i <= yearCount-3; i++) 
		{	
			currentValue = Double.parseDouble(stateData.get(i).toString());
			nextValue = Double.parseDouble(stateData.get(i+1).toString());
			secondNextValue = Double.parseDouble(stateData.get(i+2).toString());
			
			if (getSliderRange(currentValue,nextValue,secondNextValue) != range) 
			{
				apath.setSliderRange(null);
				return;
			}
		}
		apath.setSliderRange(range);
	}

	/**
	 * null when any of the three values is Missingdata, so a window with missing data matches only
	 * another such window.
	 */
	private SliderRange getSliderRange(double currentValue, double nextValue, double secondNextValue) 
	{
		if (currentValue != Missingdata 
				&& nextValue != Missingdata 
				&& secondNextValue != Missingdata) 
		{		
			return getRange(secondNextValue + currentValue - nextValue*2, bottomSlider);
		} 
		else 
		{
			return null;
		}
	}

	@Override
	public void drawUSOutline(int yearIndex, Graphics2D g2d, int leftx, int rightx, int topy, int boty, double conx, double cony, double scale) 
	{ 
		// With no outline list nothing is drawn.
		if (mapFrm.getUSList () == null) 
		{
			return;
		}
		
		int US_len = mapFrm.getUSList().size ();
		for (int j = 0; j < US_len; j++) 
		{
			LaPath USpath = mapFrm.getUSList().get(j);
			int USpath_len = USpath.size();
			int tempX_US_1[] = new int[USpath_len];
			int tempX_US_2[] = new int[USpath_len];
			int tempX_US_3[] = new int[USpath_len];

			int tempY_US_1[] = new int[USpath_len];
			int tempY_US_2[] = new int[USpath_len];
			int tempY_US_3[] = new int[USpath_len];

			calculatePositions(yearIndex, conx, cony, scale, USpath, USpath_len,
				tempX_US_1, tempX_US_2, tempX_US_3, tempY_US_1, tempY_US_2, tempY_US_3);

			g2d.setColor(Color.black);
			g2d.drawPolygon(tempX_US_1, tempY_US_1, USpath_len);
			if(yearIndex != yearCount -1)
			{
				g2d.drawPolygon(tempX_US_2, tempY_US_2, USpath_len);
			}
			// The <= here draws the bottom outline one year further than the fills in
			// drawEachRegionInMap.
			if(yearIndex <= yearCount-2)
			{
				g2d.drawPolygon(tempX_US_3, tempY_US_3, USpath_len);
			}
		}
	}

	/**
	 * Default way of getting the color value for a state according to their value
	 * @param value the value
	 * @param map the slider to use (TOP, MIDDLE or BOTTOM)
	 * @return missingValueColor if the input value is Missingdata,
	 *         otherwise the color corresponding to the input value
	 */
	private Color getColor(double value, int map) 
	{
		// ToDo: getColor() - verify the Missingdata is ok
		if (value == Missingdata) //MissingData value
		{
			return missingValueColor;
		}

		// A map code other than TOP or MIDDLE falls through to the bottom slider.
		Slider slider;
		switch(map)
		{
		case TOP://Top slider
			slider = topSlider;
			break;
		case MIDDLE://Middle slider
			slider = midSlider;
			break;
		case BOTTOM://Bottom slider
		default:
			slider = bottomSlider;
			break;
		}
		
		// get the color of different slider range
		// Use Upper and Lower Critical Values to show the correct colors value
		double upperValue = slider.getUpperCriticalValue();
		double lowerValue = slider.getLowerCriticalValue();
		Color highColor = slider.getHighColor();
		Color lowColor = slider.getLowColor();
		
		// Above the upper value is high, the inclusive band between is mid, below the lower value
		// is low; with upper 5 and lower -5, 5 gives mid, 5.1 high and -6 low.
		if(value > upperValue)
		{
			return highColor;
		}
		else if(value <= upperValue && value >= lowerValue)
		{
			return slider.getMidColor();
		}
		else//value < lowerValue
		{
			return lowColor;
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e) 
	{
		int x = e.getX();
		int y = e.getY();
		if (e.getSource() == sliderPanel) 
		{ 			
			// Passed to isMouseMoveOn together with the same -2 y offset that clicks use.
			int act_range = 3;
		
			// Bars are reset to undragged on every move, then sliders are tested top, middle,
			// bottom; once mouse_dragged is true the later sliders are not tested.
			topSlider.setBarsUndragged();
			midSlider.setBarsUndragged();
			bottomSlider.setBarsUndragged();
			
			topSlider.isMouseMoveOn(this, x, y, act_range, -2);
			if (!mouse_dragged) midSlider.isMouseMoveOn(this, x, y, act_range, -2);
			if (!mouse_dragged) bottomSlider.isMouseMoveOn(this, x, y, act_range, -2);
		}
	}

	@Override
	public void setMouse_dragged(boolean dragged) 
	{
		mouse_dragged = dragged;
	}

	@Override
	public void mouseDragged(MouseEvent e) 
	{
        int y = e.getY();
		// Acts only while mouse_dragged is set; every slider gets the new y, then slider values,
		// box and map are redrawn.
		if (e.getSource() == sliderPanel && mouse_dragged) 
		{
			topSlider.doMouseDragged(y);
			midSlider.doMouseDragged(y);
			bottomSlider.doMouseDragged(y);
			updateSlider();
			draw_box ();
			draw_map ();
		}
	}
	
	@Override
	public void kill () 
	{
		// After kill the sliders are null, so no method that uses them may run again.
		firstDif_Sorted = null;
		secondDif_Sorted = null;
		
		topSlider = null;
		midSlider = null;
		bottomSlider = null;

		super.dispose();
	}

	@Override
	public HashMap<String, Slider.SliderPosition> getSliderInfo ()
	{
		// A new map on each call, naming the three sliders and their positions.
		HashMap<String, Slider.SliderPosition> result = new HashMap<String, Slider.SliderPosition>();
		result.put("topSlider", Slider.SliderPosition.TOPSLIDER);
		result.put("midSlider", Slider.SliderPosition.MIDSLIDER);
		result.put("bottomSlider", Slider.SliderPosition.BOTTOMSLIDER);
		return result;
	}

	@Override
	public boolean writeSliderTitles() 
	{
		return false;
	}

	@Override
	public String getViewName() { 
		return "TDM"; }
}
