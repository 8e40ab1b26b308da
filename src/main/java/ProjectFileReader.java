/*
 * Reads a project control file into a set of scalar settings and ten per-view parameter maps, and
 * writes a project file back from the state of the TCmaps window it was built with. loadConfigFile
 * resets everything and gets a key-to-text table from ControlFileReader. It then parses the
 * general keys and, for each of ten view codes, the keys prefixed by that code into the matching
 * HashMap. Most values are semicolon-separated text that the read helpers split. saveFile takes
 * its values from mapFrm and its views, not from the maps here, and its helpers (titleOf, fontOf,
 * colorsOf, percentsOf, colorStream) write text in the same shapes so a saved file loads again.
 * Each load replaces the list and maps, so references taken before a reload do not see new values.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ProjectFileReader
{

	/**
	 * Data, region and reference paths as last set by loadConfigFile or setFileName; after a load
	 * any of them can be null when its key is missing, and the reference path is also null when
	 * given as an empty string.
	 */
	private String dataFilename = "";
	private String RegionFilename = "";
	private String ReferenceFilename = "";
	private String dataKey;
	private String mapKey;
	
	/**
	 * Null when no category variable is set; setCategoryVariable maps empty, "null" and "N/A" to
	 * null, so the "Data_Category: null" line saveFile writes for an unset value reads back as
	 * unset.
	 */
	private String categoryVariable;
	
	/**
	 * Main and second category from the Categories: line. A slot is written only when its part is
	 * non-empty, and TCmapsInitialize does not clear this array, so a later load without that line
	 * keeps the earlier values.
	 */
	private String[] categories = new String[2];
	
	
	
	private double mapScale;
	/**
	 * Variable names in the order given by Var_Select_Order:, replaced by a new list on each
	 * initialization.
	 */
	private LinkedList<String> var_select;
	
	// control parameters
	private HashMap<String, Object> timeSeriesParameters;
	/**
	 * Each of these maps holds one view's parameters, filled by readParametersForEachView and
	 * keyed by the string constants below; values are String, Font, Color, Float or Boolean
	 * depending on the key.
	 */
	private HashMap<String, Object> DTSParameters;
	private HashMap<String, Object> regionMoveParameters;
	private HashMap<String, Object> risingFallingParameters;
	private HashMap<String, Object> binaryMapParameters;
	private HashMap<String, Object> changeSeriesParameters;
	private HashMap<String, Object> twoDifferencesParameters;
	private HashMap<String, Object> cognosticParameters;
	private HashMap<String, Object> subsetCrossParameters;
	private HashMap<String, Object> interposedChangeParameters;

	/**
	 * Keys inside a view's parameter map. The read helpers store under these strings and saveFile
	 * and the *Of helpers look them up again, so a changed value must match on both sides;
	 * readTitles spells TITLE, SUBTITLE, SLIDER_TITLE and SLIDER_SUBTITLE as literals.
	 */
	public final static String TITLE = "title";
	public final static String SUBTITLE = "subtitle";
	public final static String SLIDER_TITLE = "sliderTitle";
	public final static String SLIDER_SUBTITLE = "sliderSubtitle";
	public final static String SLIDER_LOW_COLOR = "sliderLowColor";
	public final static String SLIDER_MID_COLOR = "sliderMidColor";
	public final static String SLIDER_HIGH_COLOR = "sliderHighColor";
	public final static String SLIDER_LOWER_PERCENT = "sldierLowerPercent";
	public final static String SLIDER_UPPER_PERCENT = "sldierUpperPercent";
	
	public final static String TOP_SLIDER_LOW_COLOR = "topSliderLowColor";
	public final static String TOP_SLIDER_MID_COLOR = "topSliderMidColor";
	public final static String TOP_SLIDER_HIGH_COLOR = "topSliderHighColor";
	public final static String TOP_SLIDER_LOWER_PERCENT = "topSldierLowerPercent";
	public final static String TOP_SLIDER_UPPER_PERCENT = "topSldierUpperPercent";
	
	public final static String MID_SLIDER_LOW_COLOR = "midSliderLowColor";
	public final static String MID_SLIDER_MID_COLOR = "midSliderMidColor";
	public final static String MID_SLIDER_HIGH_COLOR = "midSliderHighColor";
	public final static String MID_SLIDER_LOWER_PERCENT = "midSldierLowerPercent";
	public final static String MID_SLIDER_UPPER_PERCENT = "midSldierUpperPercent";
	
	public final static String BOTTOM_SLIDER_LOW_COLOR = "bottomSliderLowColor";
	public final static String BOTTOM_SLIDER_MID_COLOR = "bottomSliderMidColor";
	public final static String BOTTOM_SLIDER_HIGH_COLOR = "bottomSliderHighColor";
	public final static String BOTTOM_SLIDER_LOWER_PERCENT = "bottomSldierLowerPercent";
	public final static String BOTTOM_SLIDER_UPPER_PERCENT = "bottomSldierUpperPercent";
	
	
	/**
	 * readFonts stores under literal strings equal to these constants, so they must stay
	 * identical.
	 */
	public final static String TITLE_FONT = "TITLE_FONT";
	public final static String SUBTITLE_FONT = "SUBTITLE_FONT";
	public final static String SLIDER_TITLE_FONT = "SLIDER_TITLE_FONT";
	public final static String SLIDER_SUBTITLE_FONT = "SLIDER_SUBTITLE_FONT";
	public final static String SLIDER_VALUE_FONT = "SLIDER_VALUE_FONT";
	public final static String YEAR_LABEL_FONT = "YEAR_LABEL_FONT";
	public final static String CATEGORY_FONT = "CATEGORY_FONT";
	
	
	/**
	 * Short codes that prefix the per-view keys; RISINGFALLING_NAME, for instance, makes
	 * readParametersForEachView look up "RF_titles:" and "RF_slider_colors:".
	 */
	public final static String TIMESERIES_NAME = "TSP";
	public final static String PAIRD_DIFFERENCE_NAME = "DTS";
	public final static String REGIONMOVE_NAME = "RM";
	public final static String COGNOSTIC_NAME = "COG";
	public final static String RISINGFALLING_NAME = "RF";
	public final static String BINARYMAP_NAME = "BM";
	public final static String CHANGE_SERIES_NAME = "TR";
	public final static String TWODIFFERENCE_NAME = "TDM";
	public final static String SUBSET_CROSS_NAME = "RFA";
	public final static String INTERPOSED_CHANGE_NAME = "TWIM";
	
	
	/**
	 * Keys for single colours read by readColor from values such as "BM_missing_value_color:";
	 * only the text before the first semicolon is parsed.
	 */
	public final static String COMBINED_COLOR = "combinedColor";
	public final static String MISSING_VALUE_COLOR = "missingValueColor";
	public final static String LOW_MIXED_COLOR = "lowMixedColor";
	public final static String HIGH_MIXED_COLOR = "highMixedColor";
	
	/**
	 * Key for the Boolean that readSharedSliders stores and saveFile writes for SubsetCrossPlot
	 * views.
	 */
	public final static String SHARED_SLIDERS = "sharedSliders";
	
	/**
	 * Window whose current settings saveFile writes out; initialization also pushes default
	 * scales, digits and scale type into it.
	 */
	private TCmaps mapFrm;
	
	/**
	 * Data_Digits: value, -1 after initialization.
	 */
	private int digits;
	private double dataScale;
	
	
	
	/**
	 * LINEAR_IN_DATA after initialization, replaced by the Slider_Scale: value on load.
	 */
	private TCmaps.ScaleType scaleType;

	public ProjectFileReader(TCmaps mapFrm)
	{
		this.mapFrm = mapFrm;
		
		// Sets defaults both here and in mapFrm, so mapFrm must be non-null.
		TCmapsInitialize();
	}
	
	/**
	 * Resets map scale to 1.0, data scale to 1.0, digits to -1 and the scale type to linear in
	 * data, both in this reader and in mapFrm, then creates a fresh list and ten fresh maps. Old
	 * maps are dropped, not cleared, so a map fetched through a getter before a reload keeps its
	 * old contents.
	 */
	private void TCmapsInitialize()
	{
		setMapscale(1.0);
		mapFrm.setMapScale(1.0);
		
		setDataScale(1.0);
		mapFrm.setDataScale(1.0);
		
		setDataDigits(-1);
		mapFrm.setDataDigits(-1);
		
		setScaleType(TCmaps.ScaleType.LINEAR_IN_DATA);
		mapFrm.setScaleType(TCmaps.ScaleType.LINEAR_IN_DATA);
		
		var_select = new LinkedList<>();
		timeSeriesParameters = new HashMap<>();
		DTSParameters = new HashMap<>();
		regionMoveParameters = new HashMap<>();
		cognosticParameters = new HashMap<>();
		risingFallingParameters = new HashMap<>();
		binaryMapParameters = new HashMap<>();
		changeSeriesParameters = new HashMap<>();
		twoDifferencesParameters = new HashMap<>();
		subsetCrossParameters = new HashMap<>();
		interposedChangeParameters = new HashMap<>();
	}
	
	/*
	 * ------------------------------------------------------------------------------
	 * The following methods are for reading specific params
	 * ------------------------------------------------------------------------------
	 */
	
	public void loadConfigFile(String configFile) throws IOException
	{
		// Runs first so keys absent from this file leave defaults rather than the previous
		// project's values. Only this reader's fields take the loaded scale, digits and scale
		// type; this method leaves mapFrm with the defaults the reset gave it.
		TCmapsInitialize();
		
		try
		{
			ControlFileReader reader = new ControlFileReader();
			// Table keys include the trailing colon, as in "Map_Key:", and values are cast to
			// String; a missing key yields null, and each setter below receives that null.
			Hashtable config = reader.readConfigFile(configFile);
			/*
			 * Read the program parameters used in the main GUI
			 */
			 
			setReferenceFilename((String) config.get("Reference_polygons:"));
			setRegionFilename((String) config.get("Region_polygons:"));
			setDataFilename((String) config.get("Region_data:"));
			setDataKey((String) config.get("Data_Key:"));
			setCategoryVariable((String) config.get("Data_Category:"));
			setCategories((String) config.get("Categories:"));
			setMapKey((String) config.get("Map_Key:"));
			
			// The numeric keys are optional; when present, text that is not a number makes the
			// parse throw NumberFormatException out of loadConfigFile, after the paths and keys
			// above have already been set.
			if(config.get("Map_Scale:") != null)
			{
				setMapscale(Double.parseDouble((String) config.get("Map_Scale:")));
			}
			
			if(config.get("Data_Scale:") != null)
			{
				setDataScale(Double.parseDouble((String) config.get("Data_Scale:")));
			}
			
			if(config.get("Data_Digits:") != null)
			{
				setDataDigits(Integer.valueOf((String) config.get("Data_Digits:")).intValue());
			}
			
			if(config.get("Slider_Scale:") != null)
			{
				// Any text other than "linear in data" selects LINEAR_IN_PERCENT.
				setScaleType(findScaleType((String) config.get("Slider_Scale:")));
			}
			
			if(config.get("Var_Select_Order:") != null)
			{
				setVariableSelection((String)config.get("Var_Select_Order:"));
			}
			
			// Runs last, filling the ten maps that TCmapsInitialize just recreated.
			readParametersForEachView(config);
			
		}catch (IOException e) {
			throw e;
		}
	}
	private void setScaleType(TCmaps.ScaleType sliderType)
	{
		this.scaleType = sliderType;
	}
	
	public TCmaps.ScaleType getScaleType()
	{
		return this.scaleType;
	}
	
	private TCmaps.ScaleType findScaleType(String value)
	{
		// Compares trimmed lowercase text, so " Linear In Data " matches; the "linear in percents"
		// that saveFile writes for the other type falls to the else branch.
		if(value.trim().toLowerCase().equals("linear in data"))
			return TCmaps.ScaleType.LINEAR_IN_DATA;
		else
			return TCmaps.ScaleType.LINEAR_IN_PERCENT;
	}
	
	private void setDataDigits(int digits)
	{
		this.digits = digits;
	}
	
	private void setDataScale(double scale)
	{
		this.dataScale = scale;
	}
	
	public int getDataDigits()
	{
		return this.digits;
	}
	
	public double getDataScale()
	{
		return this.dataScale;
	}
	
	
	/**
	 * For each view code, looks up every per-view key the file may hold and parses it into that
	 * view's map. Each helper returns without storing anything when its key is absent or empty, so
	 * a map ends up holding only the entries the file supplied.
	 */
	private void readParametersForEachView(Hashtable config)
	{
		// The order does not affect the result, because each code writes only to its own map
		// through getParameters.
		String[] views = { RISINGFALLING_NAME,
				TIMESERIES_NAME,
				PAIRD_DIFFERENCE_NAME,
				REGIONMOVE_NAME,
				COGNOSTIC_NAME,
				BINARYMAP_NAME,
				CHANGE_SERIES_NAME,
				TWODIFFERENCE_NAME,
				INTERPOSED_CHANGE_NAME,
				SUBSET_CROSS_NAME};
		
		for(String view : views)
		{
			/*
			 * Read Map Parameters
			 */
			readTitles((String) config.get(view + "_titles:"),
					getParameters(view),
					"graph");
			readTitles((String) config.get(view + "_slider_titles:"),
					getParameters(view),
					"slider");
			// The four slider positions share one text format but store under separate key sets,
			// so the plain slider and the top, middle and bottom sliders are configured
			// independently.
			readSliderColors((String) config.get(view + "_slider_colors:"),
					getParameters(view), Slider.SliderPosition.SLIDER);
			readSliderPercents((String) config.get(view + "_slider_percents:"),
					getParameters(view), Slider.SliderPosition.SLIDER);
			
			readSliderColors((String) config.get(view + "_topSlider_colors:"),
					getParameters(view), Slider.SliderPosition.TOPSLIDER);
			readSliderPercents((String) config.get(view + "_topSlider_percents:"),
					getParameters(view), Slider.SliderPosition.TOPSLIDER);
			
			readSliderColors((String) config.get(view + "_midSlider_colors:"),
					getParameters(view), Slider.SliderPosition.MIDSLIDER);
			readSliderPercents((String) config.get(view + "_midSlider_percents:"),
					getParameters(view), Slider.SliderPosition.MIDSLIDER);
			
			readSliderColors((String) config.get(view + "_bottomSlider_colors:"),
					getParameters(view), Slider.SliderPosition.BOTTOMSLIDER);
			readSliderPercents((String) config.get(view + "_bottomSlider_percents:"),
					getParameters(view), Slider.SliderPosition.BOTTOMSLIDER);
			
			
			// Title and slider-title fonts take a second font for the subtitle; the value,
			// sequence label and category fonts use only the part before the semicolon.
			readFonts((String) config.get(view + "_title_fonts:"),
					getParameters(view),
					"graph");
			readFonts((String) config.get(view + "_slider_fonts:"),
					getParameters(view),
					"slider");
			readFonts((String) config.get(view + "_slider_value_fonts:"),
					getParameters(view),
					"sliderValue");
			
			readFonts((String) config.get(view + "_sequenceLabel_font:"),
					getParameters(view),
					"sequenceLabel");
			
			
			readColor((String) config.get(view + "_missing_value_color:"),
					getParameters(view), MISSING_VALUE_COLOR);
			
			readColor((String) config.get(view + "_low_mixed_color:"),
					getParameters(view), LOW_MIXED_COLOR);
			readColor((String) config.get(view + "_high_mixed_color:"),
					getParameters(view), HIGH_MIXED_COLOR);
			
			readFonts((String) config.get(view + "_category_font:"),
					getParameters(view),
					"category");
			
			// Combined colour and shared-slider flag are looked up for every view code, though
			// saveFile writes them only for SubsetCrossPlot views.
			readColor((String) config.get(view + "_combined_color:"),
					getParameters(view), COMBINED_COLOR);
			
			readSharedSliders((String) config.get(view + "_shared_sliders:"),
					getParameters(view));
		}
	}
	
	/**
	 * Maps a view code to its map; any code other than the nine tested, including
	 * SUBSET_CROSS_NAME, returns subsetCrossParameters.
	 */
	private HashMap<String, Object> getParameters(String view)
	{
		if(view.equals(RISINGFALLING_NAME))
			return risingFallingParameters;
		else if(view.equals(TIMESERIES_NAME))
			return timeSeriesParameters;
		else if(view.equals(PAIRD_DIFFERENCE_NAME))
			return DTSParameters;
		else if(view.equals(REGIONMOVE_NAME))
			return regionMoveParameters;
		else if(view.equals(COGNOSTIC_NAME))
			return cognosticParameters;
		else if(view.equals(BINARYMAP_NAME))
			return binaryMapParameters;
		else if(view.equals(CHANGE_SERIES_NAME))
			return changeSeriesParameters;
		else if(view.equals(TWODIFFERENCE_NAME))
			return twoDifferencesParameters;
		else if(view.equals(INTERPOSED_CHANGE_NAME))
			return interposedChangeParameters;
		else
			return subsetCrossParameters;
	}
	
	/*
	 * ------------------------------------------------------------------------------
	 *                               The following are used to read params in control file
	 * ------------------------------------------------------------------------------
	 */
	private void readTitles(String value, HashMap<String, Object> map, String type)
	{
		// Splits "title;subtitle" at the first semicolon: "Rates;2000-2010" stores title "Rates"
		// and subtitle "2000-2010", or sliderTitle and sliderSubtitle for type "slider". A value
		// without a semicolon stores nothing, and an empty side is stored as an empty string, so
		// ";Sub" gives the title "".
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		String text = value.trim();
		
		char deliminator = ';';
		
		int index = text.indexOf(deliminator);
		if(index == -1)
			return;
		
		if(type.equals("graph"))
			map.put("title", text.substring(0, index).trim());
		else if(type.equals("slider"))
			map.put("sliderTitle", text.substring(0, index).trim());
		
		String subtitle = text.substring(index + 1).trim();
		
		if(subtitle != null)
		{
			if(type.equals("graph"))
				map.put("subtitle", subtitle);
			else if(type.equals("slider"))
				map.put("sliderSubtitle", subtitle);
		}
	}
	
	/**
	 * Splits at the first semicolon into a title font and a subtitle font, each
	 * "family,style,size" for getFont. A leading semicolon skips the first font, and an empty
	 * second part stores no subtitle font. Only "graph" and "slider" store the second part, so
	 * "Arial,Bold,12;Arial,Plain,10" sets TITLE_FONT and SUBTITLE_FONT for "graph" but only
	 * CATEGORY_FONT for "category". Without any semicolon nothing is stored.
	 */
	private void readFonts(String value, HashMap<String, Object> map, String type)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		String text = value.trim();
		
		char deliminator = ';';
		
		int index = text.indexOf(deliminator);
		if(index == -1)
			return;
		
		if(index != 0)
		{
			String fontInfo = text.substring(0, index).trim();
			if(type.equals("graph"))
				map.put("TITLE_FONT", getFont(fontInfo));
			else if(type.equals("slider"))
				map.put("SLIDER_TITLE_FONT", getFont(fontInfo));
			else if(type.equals("sliderValue"))
				map.put("SLIDER_VALUE_FONT", getFont(fontInfo));
			else if(type.equals("sequenceLabel"))
				map.put("YEAR_LABEL_FONT", getFont(fontInfo));
			else if(type.equals("category"))
				map.put("CATEGORY_FONT", getFont(fontInfo));
		}
		
		String fontInfo = text.substring(index + 1).trim();
		if((fontInfo == null) || (fontInfo.length() == 0))
			return;
		if(type.equals("graph"))
			map.put("SUBTITLE_FONT", getFont(fontInfo));
		else if(type.equals("slider"))
			map.put("SLIDER_SUBTITLE_FONT", getFont(fontInfo));
	}
	
	/**
	 * Fills missing comma-separated parts from defaults, so "Serif,Bold" becomes Serif, bold, size
	 * 9 and "Serif" becomes Serif, italic, 9; a size that is not a number throws
	 * NumberFormatException. FontDialog.getFontStyleAsInt converts the style text, the counterpart
	 * of the getStyleAsString call in fontOf.
	 */
	private Font getFont(String value)
	{
		String text = value.trim();
		
		StringTokenizer st = new StringTokenizer(text, ",");
		
		String family = "TimesRoman";
		String style = "Italic";
		String size = "9";
		
		if(st.hasMoreTokens())
			family = st.nextToken().trim();
		
		if(st.hasMoreTokens())
			style = st.nextToken().trim();
		
		if(st.hasMoreTokens())
			size = st.nextToken().trim();
		
		return new Font(family, 
				FontDialog.getFontStyleAsInt(style), 
				Integer.parseInt(size));
	}
	
	/**
	 * Parses only the text before the first semicolon, so "200 200 200;" stores that grey under
	 * the given key. saveFile writes single colours with this trailing semicolon; a value without
	 * one stores nothing.
	 */
	private void readColor(String value, 
			HashMap<String, Object> map,
			String type)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		String text = value.trim();
		
		char deliminator = ';';
		
		int index = text.indexOf(deliminator);
		
		if(index == -1)
			return;
		
		Color color = parseRGBColor(text.substring(0, index));
		
		map.put(type, color);
	}
	
	/**
	 * Expects three "r g b" colours in the order low;mid;high, as colorsOf writes them, e.g. "255
	 * 0 0 ; 255 255 255 ; 0 0 255". parseRGBColor trims the spaces around each part, and the
	 * position chooses which of the four key triples receives the colours.
	 */
	private void readSliderColors(String value, HashMap<String, Object> map, Slider.SliderPosition slider)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		String text = value.trim();
		
		char deliminator = ';';
		
		int index = text.indexOf(deliminator);
		
		if(index == -1)
			return;
		
		// The second semicolon ends the mid colour; the high colour is the rest of the text.
		int index2 = text.indexOf(deliminator, index + 1);
		
		Color lowColor = parseRGBColor(text.substring(0, index));
		Color midColor = parseRGBColor(text.substring(index + 1, index2));
		Color highColor = parseRGBColor(text.substring(index2 + 1));
		
		if(slider.equals(Slider.SliderPosition.SLIDER))
		{
			map.put(SLIDER_LOW_COLOR, lowColor);
			map.put(SLIDER_MID_COLOR, midColor);
			map.put(SLIDER_HIGH_COLOR, highColor);
		}else if(slider.equals(Slider.SliderPosition.TOPSLIDER))
		{
			map.put(TOP_SLIDER_LOW_COLOR, lowColor);
			map.put(TOP_SLIDER_MID_COLOR, midColor);
			map.put(TOP_SLIDER_HIGH_COLOR, highColor);
		}else if(slider.equals(Slider.SliderPosition.MIDSLIDER))
		{
			map.put(MID_SLIDER_LOW_COLOR, lowColor);
			map.put(MID_SLIDER_MID_COLOR, midColor);
			map.put(MID_SLIDER_HIGH_COLOR, highColor);
		}else if(slider.equals(Slider.SliderPosition.BOTTOMSLIDER))
		{
			map.put(BOTTOM_SLIDER_LOW_COLOR, lowColor);
			map.put(BOTTOM_SLIDER_MID_COLOR, midColor);
			map.put(BOTTOM_SLIDER_HIGH_COLOR, highColor);
		}
			
	}
	
	/**
	 * Reads "lower;upper" as two Floats, e.g. "5.0;95.0", the format percentsOf writes, and stores
	 * them under the key pair for the given position. A part that is not a number throws
	 * NumberFormatException.
	 */
	private void readSliderPercents(String value, HashMap<String, Object> map, Slider.SliderPosition slider)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		String text = value.trim();
		
		char deliminator = ';';
		
		int index = text.indexOf(deliminator);
		
		if(index == -1)
			return;
		
		Float lowerPercent = Float.parseFloat(text.substring(0, index));
		Float upperPercent = Float.parseFloat(text.substring(index + 1));
		
		if(slider.equals(Slider.SliderPosition.SLIDER))
		{
			map.put(SLIDER_LOWER_PERCENT, lowerPercent);
			map.put(SLIDER_UPPER_PERCENT, upperPercent);
		}else if(slider.equals(Slider.SliderPosition.TOPSLIDER))
		{
			map.put(TOP_SLIDER_LOWER_PERCENT, lowerPercent);
			map.put(TOP_SLIDER_UPPER_PERCENT, upperPercent);
		}else if(slider.equals(Slider.SliderPosition.MIDSLIDER))
		{
			map.put(MID_SLIDER_LOWER_PERCENT, lowerPercent);
			map.put(MID_SLIDER_UPPER_PERCENT, upperPercent);
		}else if(slider.equals(Slider.SliderPosition.BOTTOMSLIDER))
		{
			map.put(BOTTOM_SLIDER_LOWER_PERCENT, lowerPercent);
			map.put(BOTTOM_SLIDER_UPPER_PERCENT, upperPercent);
		}
	}
	
	/**
	 * Only the exact, case-sensitive text "true" stores true; any other non-empty text stores
	 * false, and an absent or empty value leaves the key unset.
	 */
	private void readSharedSliders(String value, HashMap<String, Object> map)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		if(value.equals("true"))
			map.put(SHARED_SLIDERS, true);
		else
			map.put(SHARED_SLIDERS, false);
	}
	
	
	
	/**
	 * Splits a semicolon-terminated list as saveFile writes it. Tracing "A;B;C;": the first
	 * semicolon is at 1, so "A" is added; the loop then takes "B" up to 3 and "C" up to 5. The
	 * empty tail after 5 is skipped and ends the loop with index -1, giving [A, B, C]. Items are
	 * stored untrimmed, and only items after the first are dropped when blank.
	 */
	private void setVariableSelection(String value)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		// The list is cleared before the delimiter check, so a non-empty value with no semicolon
		// leaves it empty.
		var_select.clear();
		
		String text = value.trim();
		
		char deliminator = ';';
		
		int index = text.indexOf(deliminator);
		if(index == -1)
			return;
		
		var_select.add(text.substring(0, index));
		
		do{
			String dt;
			int index2 = text.indexOf(deliminator, index + 1);
			if(index2 != -1)
				dt = text.substring(index + 1, index2);
			else
				dt = text.substring(index + 1);
			
			index = index2;
			if(!dt.trim().equals(""))
				var_select.add(dt);
		}while(index != -1);
	}
	
	/**
	 * Returns the live list, not a copy; a reload replaces it with a new list.
	 */
	public LinkedList<String> getPresetUsedVariables()
	{
		return this.var_select;
	}
	
	//------------------------------------------------------------------------------------------
	//Method to parse a string of three bytes (decimal) into RGB color structure.
	//String must contain numeric values for red, green and blue components of
	//a color separated by one or more blanks or tabs.  Condition is not tested.
	public Color parseRGBColor(String text) {
		// tokenize the integers, return white for null or single-value strings...
		int red = 0;
		int green = 0;
		int blue = 0;
		int indx1;
		int indx2;

		//  Replace tabs with blanks to clean up string...
		if (text != null)
		{
			text = text.replace('\t',' ');
			text = text.trim();
		}
		// Red is the text before the first blank, and each for loop skips a run of blanks. Tracing
		// "10\t20  30": the tab becomes a blank, red is 10, green is read between positions 3 and
		// 5 as 20, the two blanks are skipped and blue is 30. With only two values, as in "10 20",
		// no second blank exists and the result is (10, 0, 0); null or a single value gives white.
		if (text != null && (indx1 = text.indexOf(' ')) != -1)
		{
			red = Integer.parseInt(text.substring(0,indx1).trim());

			// Eat up extra blanks...
			for (indx2 = indx1+1; text.charAt(indx2)==' '; indx2++);

			if ((indx1 = text.indexOf(' ',indx2)) != -1)
			{
				//  Get the green value...
				green = Integer.parseInt(text.substring(indx2,indx1));
				for (indx2 = indx1+1; text.charAt(indx2)==' '; indx2++);

				//  Get the blue value...
				if (text.substring(indx2).length() > 0)
           			blue = Integer.parseInt(text.substring(indx2));
				else
					blue = 0;
			}
			else
			{
				green = 0;
				blue = 0;
			}
		}
		else
		{	//  Fall back to white...
			red = 255;
			green = 255;
			blue = 255;
		}
		// Color rejects a component outside 0 to 255 with IllegalArgumentException.
		return new Color( red, green, blue );  //Return a Color object.
	}	
	
	/**
	 * The argument order is reference, region, data; an empty reference path becomes null through
	 * setReferenceFilename.
	 */
	public void setFileName(String ref, String reg, String dat)
	{
		setDataFilename(dat);
		setRegionFilename(reg);
		setReferenceFilename(ref);
	}

	public void setDataKey(String key)
	{
		dataKey = key;
	}
	
	public void setMapKey(String key)
	{
		mapKey = key;
	}
	
	public String getDataKey()
	{
		return dataKey;
	}
	
	public String getMapKey()
	{
		return mapKey;
	}
	
	public void setCategoryVariable(String category)
	{
		if((category == null) || category.equals("") || category.equals("null") || category.equals("N/A"))
		{
			categoryVariable = null;
		}else
		{
			categoryVariable = category;
		}
		
	}
	
	public String getCategoryVariable()
	{
		return categoryVariable;
	}
	
	/**
	 * Splits "main;second" at the first semicolon, so "Urban;Rural" gives ["Urban", "Rural"]. A
	 * value that starts with a semicolon or has none changes nothing, and an empty second part
	 * leaves categories[1] as it was.
	 */
	private void setCategories(String value)
	{
		if(value == null)
			return;
		
		if(value.length() == 0)
			return;
		
		String text = value.trim();
		
		char deliminator = ';';		
		int index = text.indexOf(deliminator);
		
		if((index == -1) || (index <= 0))
			return;
		
		String str1 = text.substring(0, index).trim();
		if((str1 != null) && (str1.length() > 0))
			categories[0] = text.substring(0, index).trim();
			
		String str2 = text.substring(index + 1).trim();
		if((str2 != null) && (str2.length() > 0))
			categories[1] = str2;
	}
	
	/**
	 * Returns the array itself, so a caller's changes alter this reader's categories.
	 */
	public String[] getCategories()
	{
		return categories;
	}
	
	/**
	 * A write failure is printed and shown to the user in a message; the caller is not told.
	 */
	public void saveFile(String filename)
	{
		// Writes a file that loadConfigFile can read back. It writes the paths and keys, the
		// categories, the basic settings and the variable order, then one section per view of
		// mapFrm headed by a "#name" line and holding only the keys that view's type writes.
		BufferedWriter bw;
		try{
			bw = new BufferedWriter(new FileWriter(filename));
		
			try{
				String line = "Reference_polygons: " + ((getReferenceFilename() == null) ? "" : getReferenceFilename());
				bw.write(line);
				bw.newLine();
				line = "Region_polygons: " + getRegionFilename();
				bw.write(line);
				bw.newLine();
				line = "Region_data: " + getDataFilename();
				bw.write(line);
				bw.newLine();
				line = "Data_Key: " + getDataKey();
				bw.write(line);
				bw.newLine();
				// For an unset category this writes "Data_Category: null", which
				// setCategoryVariable reads back as unset.
				line = "Data_Category: " + getCategoryVariable();
				bw.write(line);
				bw.newLine();
				// With no map key the line is left out, so a shape file's key field is found again
				// on reload.
				if(getMapKey() != null)
				{
					line = "Map_Key: " + getMapKey();
					bw.write(line);
					bw.newLine();
				}
				bw.newLine();
			
				// Categories are written only when a category variable is set; the main and risk
				// categories come from mapFrm, joined by the semicolon setCategories splits on.
				if((getCategoryVariable() != null) && !getCategoryVariable().trim().equals("N/A"))
				{
					bw.write("# Main category and Second category");
					bw.newLine();
					line = "Categories: ";
					line += mapFrm.getMainCategory() + ";" + mapFrm.getRiskCategory();
					bw.write(line);
					bw.newLine();
					bw.newLine();
				}
			
				bw.write("# Basic settings");
				bw.newLine();
				// These values come from mapFrm, not from this reader's own fields.
				line = "Map_Scale: " + mapFrm.getMapScale();
				bw.write(line);
				bw.newLine();
				line = "Data_Scale: " + mapFrm.getDataScale();
				bw.write(line);
				bw.newLine();
				line = "Data_Digits: " + mapFrm.getDataDigits();
				bw.write(line);
				bw.newLine();
				// writeScaleType yields "linear in data" or "linear in percents", and
				// findScaleType accepts both.
				line = "Slider_Scale: " + writeScaleType(mapFrm.getScaleType());
				bw.write(line);
				bw.newLine();
				bw.newLine();
			
				bw.write("#var select order");
				bw.newLine();
				line = "Var_Select_Order: ";
				// Each name is trimmed and followed by a semicolon, e.g. "Var_Select_Order:
				// A;B;C;", which setVariableSelection splits back into [A, B, C].
				for(int i=0; i<mapFrm.getUsedVariables().size(); i++){
					line += mapFrm.getUsedVariables().get(i).trim()+";";
				}
				bw.write(line);
				bw.newLine();
				bw.newLine();
				bw.newLine();
			
				// Called before the view sections, each of which reads view.getParameters(mapFrm).
				mapFrm.saveParameters();
			
				LinkedList<TemplateInterface> views = mapFrm.getViews();
				for(TemplateInterface view : views)
				{
					String viewName = view.getViewName();
					bw.write("#" + viewName);
					bw.newLine();
				
					if(view.writeTitles())
					{
						// Key names are built from the view's own name, so loading finds them only
						// when that name equals one of the view codes read by
						// readParametersForEachView.
						line = viewName + "_titles: " + titleOf(view.getParameters(mapFrm).get(TITLE), view.getParameters(mapFrm).get(SUBTITLE));
						bw.write(line);
						bw.newLine();
					
						line = viewName + "_title_fonts: " + fontOf((Font)view.getParameters(mapFrm).get(TITLE_FONT), (Font)view.getParameters(mapFrm).get(SUBTITLE_FONT));
						bw.write(line);
						bw.newLine();
					}
					if(view.writeSliderTitles())
					{
						line = viewName + "_slider_titles: " + titleOf(view.getParameters(mapFrm).get(SLIDER_TITLE), view.getParameters(mapFrm).get(SLIDER_SUBTITLE));
						bw.write(line);
						bw.newLine();
					
						line = viewName + "_slider_fonts: " + fontOf((Font)view.getParameters(mapFrm).get(SLIDER_TITLE_FONT), (Font)view.getParameters(mapFrm).get(SLIDER_SUBTITLE_FONT));
						bw.write(line);
						bw.newLine();
					}
					
					// Written for every view, with an empty subtitle side in the form
					// "name,style,size;".
					line = viewName + "_slider_value_fonts: " + fontOf((Font)view.getParameters(mapFrm).get(SLIDER_VALUE_FONT), null);
					bw.write(line);
					bw.newLine();
				
					if(view.writeYearLabels())
					{
						line = viewName + "_sequenceLabel_font: " + fontOf((Font)view.getParameters(mapFrm).get(YEAR_LABEL_FONT), null);
						bw.write(line);
						bw.newLine();
					}
				
					if(view.writeCategory())
					{
						line = viewName + "_category_font: " + fontOf((Font)view.getParameters(mapFrm).get(CATEGORY_FONT), null);
						bw.write(line);
						bw.newLine();
					}
				
					if(view.needDrawMissingValue())
					{
						Color color = (Color)view.getParameters(mapFrm).get(MISSING_VALUE_COLOR);
						line = viewName + "_missing_value_color: " + colorStream(color)+";";
						bw.write(line);
						bw.newLine();
					}
				
					// A view without slider info skips the rest of its section: its combined,
					// shared-slider and mixed colours and the two blank lines that end a section.
					HashMap<String, Slider.SliderPosition> sliderInfo = view.getSliderInfo();
					if(sliderInfo == null)
						continue;
				
					// On loading, the slider position comes from the key name alone (slider,
					// topSlider, midSlider or bottomSlider), while here it comes from the map
					// value; the line order follows the HashMap's iteration order.
					Iterator iterator = sliderInfo.keySet().iterator();
					
					while(iterator.hasNext())
					{
						String key = (String) iterator.next();
						Slider.SliderPosition position = sliderInfo.get(key);
						line = viewName + "_" + key + "_colors: " + colorsOf(view.getParameters(mapFrm), position);
						bw.write(line);
						bw.newLine();
						line = viewName + "_" + key + "_percents: " + percentsOf(view.getParameters(mapFrm), position);
						bw.write(line);
						bw.newLine();
					}
				
					if(view instanceof SubsetCrossPlot)
					{
						Color color = (Color)view.getParameters(mapFrm).get(COMBINED_COLOR);
						line = viewName + "_combined_color: " + colorStream(color)+";";
						bw.write(line);
						bw.newLine();
					
						Boolean sharedSliders = (Boolean)view.getParameters(mapFrm).get(SHARED_SLIDERS);
						String text = (sharedSliders.booleanValue())?"true":"false";
						line = viewName + "_shared_sliders: " + text;
						bw.write(line);
						bw.newLine();
					}
				
					// Mixed colours are written only when set, each with the trailing semicolon
					// readColor needs.
					if(view instanceof SubViewTemplate)
					{
						SubViewTemplate template = (SubViewTemplate)view;
						if(template.hasMixedColor())
						{
							Color color = (Color)view.getParameters(mapFrm).get(LOW_MIXED_COLOR);
							if(color != null)
							{
								line = viewName + "_low_mixed_color: " + colorStream(color)+";";
								bw.write(line);
								bw.newLine();
							}
						
							color = (Color)view.getParameters(mapFrm).get(HIGH_MIXED_COLOR);
							if(color != null)
							{
								line = viewName + "_high_mixed_color: " + colorStream(color)+";";
								bw.write(line);
								bw.newLine();
							}
						}
					}
					bw.newLine();
					bw.newLine();
				}
				bw.flush();
				bw.close();
			}finally
			{
				bw.close();
			}
		}catch(IOException e1)
		{
			System.out.println("Failed to save project file");
			JOptionPane.showMessageDialog(null, "Failed to save project file.", null, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Builds "lower;upper" from the Float pair of the given position; Float's text form gives e.g.
	 * "5.0;95.0", which readSliderPercents parses back.
	 */
	private String percentsOf(Map<String, Object> parameters, Slider.SliderPosition slider)
	{
		Float lowerPercent = null;
		Float upperPercent = null;
		
		switch(slider)
		{
		case SLIDER:
			lowerPercent = (Float)parameters.get(SLIDER_LOWER_PERCENT);
			upperPercent = (Float)parameters.get(SLIDER_UPPER_PERCENT);
			break;
		case TOPSLIDER:
			lowerPercent = (Float)parameters.get(TOP_SLIDER_LOWER_PERCENT);
			upperPercent = (Float)parameters.get(TOP_SLIDER_UPPER_PERCENT);
			break;
		case MIDSLIDER:
			lowerPercent = (Float)parameters.get(MID_SLIDER_LOWER_PERCENT);
			upperPercent = (Float)parameters.get(MID_SLIDER_UPPER_PERCENT);
			break;
		case BOTTOMSLIDER:
			lowerPercent = (Float)parameters.get(BOTTOM_SLIDER_LOWER_PERCENT);
			upperPercent = (Float)parameters.get(BOTTOM_SLIDER_UPPER_PERCENT);
			break;
		default:
			break;
		}
		
		StringBuilder result = new StringBuilder();
		result.append(lowerPercent);
		result.append(";");
		result.append(upperPercent);
		
		return result.toString();
	}
	
	/**
	 * Any type other than LINEAR_IN_DATA, including null, is written as "linear in percents".
	 */
	private String writeScaleType(TCmaps.ScaleType scaleType)
	{
		if(scaleType == TCmaps.ScaleType.LINEAR_IN_DATA)
			return "linear in data";
		else
			return "linear in percents";
	}
	
	/**
	 * Produces "name,style,size;name,style,size". With only the first font, the result ends in ";",
	 * and with only the second it starts with ";", so readFonts still finds its delimiter.
	 */
	private String fontOf(Font font1, Font font2)
	{
		if((font1 == null) && (font2 == null))
			return "";
		
		StringBuffer result = new StringBuffer();
		if(font1 != null)
		{
			result.append(font1.getName());
			result.append(",");
			// getFont turns this style text back into an int through FontDialog.getFontStyleAsInt.
			result.append(FontDialog.getStyleAsString(font1.getStyle()));
			result.append(",");
			result.append(font1.getSize());
		}
		result.append(";");
		
		if(font2 != null)
		{
			result.append(font2.getName());
			result.append(",");
			result.append(FontDialog.getStyleAsString(font2.getStyle()));
			result.append(",");
			result.append(font2.getSize());
		}
	
		return result.toString();
	}
	
	/**
	 * Joins the low, mid and high colours of one slider position as "r g b ; r g b ; r g b";
	 * parseRGBColor's trim removes the spaces around the semicolons again.
	 */
	private String colorsOf(Map<String, Object> parameters, Slider.SliderPosition slider)
	{
		Color low = null, mid = null, high = null;
		
		switch(slider)
		{
		case SLIDER:
			low = (Color)parameters.get(SLIDER_LOW_COLOR);
			mid = (Color)parameters.get(SLIDER_MID_COLOR);
			high = (Color)parameters.get(SLIDER_HIGH_COLOR);
			break;
		case TOPSLIDER:
			low = (Color)parameters.get(TOP_SLIDER_LOW_COLOR);
			mid = (Color)parameters.get(TOP_SLIDER_MID_COLOR);
			high = (Color)parameters.get(TOP_SLIDER_HIGH_COLOR);
			break;
		case MIDSLIDER:
			low = (Color)parameters.get(MID_SLIDER_LOW_COLOR);
			mid = (Color)parameters.get(MID_SLIDER_MID_COLOR);
			high = (Color)parameters.get(MID_SLIDER_HIGH_COLOR);
			break;
		case BOTTOMSLIDER:
			low = (Color)parameters.get(BOTTOM_SLIDER_LOW_COLOR);
			mid = (Color)parameters.get(BOTTOM_SLIDER_MID_COLOR);
			high = (Color)parameters.get(BOTTOM_SLIDER_HIGH_COLOR);
			break;
		default:
			break;
		}
		return colorStream(low) + " ; " + colorStream(mid) + " ; " + colorStream(high);
	}
	
	/**
	 * Writes the components with single blanks, e.g. "0 128 255", the form parseRGBColor reads; a
	 * null colour gives null.
	 */
	private String colorStream(Color color)
	{
		if(color == null)
			return null;
		
		return color.getRed() + " " + color.getGreen() + " " + color.getBlue();
	}
	
	/**
	 * Produces "title;subtitle", e.g. "Rates;2000-2010", for readTitles to split on the first
	 * semicolon; a missing title or subtitle leaves its side of the semicolon empty.
	 */
	private String titleOf(Object str1, Object str2)
	{
		if((str1 == null) && (str2 == null))
			return "";
		
		if(str1 == null)
			return ";" + str2;
		
		if(str2 == null)
			return str1 + ";";
		
		return str1 + ";" + str2;
	}
	
	private void setRegionFilename(String regionFilename)
	{
		RegionFilename = regionFilename;
	}
	
	public String getRegionFilename()
	{
		return RegionFilename;
	}
	
	/**
	 * An empty path is stored as null, and saveFile writes null back as an empty value.
	 */
	private void setReferenceFilename(String referenceFilename)
	{
		if((referenceFilename == null) || referenceFilename.equals(""))
		{
			ReferenceFilename = null;
		}else
		{
			ReferenceFilename = referenceFilename;
		}
	}
	
	public String getReferenceFilename()
	{
		return ReferenceFilename;
	}
	
	private void setDataFilename(String dataFilename)
	{
		this.dataFilename = dataFilename;
	}
	
	public String getDataFilename()
	{
		return dataFilename;
	}
	
	private void setMapscale(double zoom_scale)
	{
		this.mapScale = zoom_scale;
	}
	
	/**
	 * Map_Scale: value, 1.0 after initialization.
	 */
	public double getMapScale()
	{
		return this.mapScale;
	}
	
	/**
	 * These getters return the live maps; a reload replaces them, so fetch them again after
	 * loadConfigFile.
	 */
	public HashMap<String, Object> getDTSParameters()
	{
		return DTSParameters;
	}
	
	public HashMap<String, Object> getRegionMoveParameters()
	{
		return regionMoveParameters;
	}
	
	public HashMap<String, Object> getRisingFallingParameters()
	{
		return risingFallingParameters;
	}
	
	public HashMap<String, Object> getChangeSeriesParameters()
	{
		return changeSeriesParameters;
	}
	
	public HashMap<String, Object> getTwoDifferencesParameters()
	{
		return twoDifferencesParameters;
	}
	
	public HashMap<String, Object> getSubsetCrossParameters()
	{
		return subsetCrossParameters;
	}
	
	public HashMap<String, Object> getInterposedChangeParameters()
	{
		return interposedChangeParameters;
	}

	public Map<String, Object> getBinaryMapParameters() {
		
		return binaryMapParameters;
	}

	public Map<String, Object> getTimeSeriesParameters() {
		
		return timeSeriesParameters;
	}
	
	public Map<String, Object> getCognosticParameters()
	{
		return cognosticParameters;
	}
	
}
