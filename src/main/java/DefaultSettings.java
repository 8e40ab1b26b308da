/*
 * Holds the application's shared look as static final constants: panel and grey fill colours for
 * data maps, a high, mid and low colour for the slider of each map view, mid and selection colours
 * for the cross plot, and the fonts for titles, slider text, categories and tick labels. The class
 * has no methods or state, and every value is built once when the class is initialised. Color and
 * Font objects are immutable, so one instance can be shared by many components without any of them
 * changing it.
 */
import java.awt.Color;
import java.awt.Font;

public class DefaultSettings {
	/**
	 * Declared first because the three TS_EV slider constants below are initialised from it. A
	 * static field cannot be read by its simple name in an earlier initialiser, so moving this
	 * line below them stops compilation.
	 */
	public static final Color PanelBackgroundColor =new Color(195,210,249);//light blue
	/* Data map settings */
	public static final Color graycolor = new Color(228,224,220);// grey
	
	public static final Color lightGraycolor = new Color(200,200,200); // light grey
	public static final Color darkgrayclr= new Color(160,160,160); // dark grey
	/**
	 * At 80 per channel this is darker than every other grey in this class, which range from 125
	 * to 228.
	 */
	public static final Color Missing_Value_Color=new Color(80,80,80);//Dark grey
	
	// Rising-falling map color:
	public static final Color RisingFalling_sliderHighColor = new Color(255,0,0); // red
	/**
	 * Each slider family is a high, mid and low triple. The RisingFalling, RegionMove and
	 * Cognostic triples hold the same values but are separate Color objects, so editing one family
	 * leaves the others unchanged.
	 */
	public static final Color RisingFalling_sliderMidColor = new Color(210,210,210); // grey
	public static final Color RisingFalling_sliderLowColor = new Color(0,153,255); // blue
	
	// TimeSeries map color:
	public static final Color TimeSeries_sliderHighColor = new Color(255,0,0); // red
	public static final Color TimeSeries_sliderMidColor = new Color(0, 153, 153); // dark teal
	public static final Color TimeSeries_sliderLowColor = new Color(0, 10, 153); // dark blue
	
	// DTS_TopThematicMap sliderColors
	public static final Color DTS_topSliderHighColor = new Color(255,0,0); 
	/**
	 * The DTS top and bottom sliders share the same 150 grey midpoint and differ only in their end
	 * colours.
	 */
	public static final Color DTS_topSliderMidColor = new Color(150,150,150);
	public static final Color DTS_topSliderLowColor = new Color(0,153,255);
	
		
	// DTS_BottomThematicMap sliderColors:
	public static final Color DTS_bottomSliderHighColor = new Color(164,95,26); 
	public static final Color DTS_bottomSliderMidColor = new Color(150,150,150); 
	public static final Color DTS_bottomSliderLowColor = new Color(11,127,116); 	
	
	// RegionMove sliderColors
	public static final Color RegionMove_sliderHighColor = new Color(255,0,0);
	public static final Color RegionMove_sliderMidColor = new Color(210,210,210);
	public static final Color RegionMove_sliderLowColor = new Color(0,153,255);
	
	
	// TS_Cognostic sliderColors
	public static final Color Cognostic_sliderHighColor = new Color(255,0,0);
	public static final Color Cognostic_sliderMidColor = new Color(210,210,210);
	public static final Color Cognostic_sliderLowColor = new Color(0,153,255);
	
	// TS_EV sliderColors
	public static final Color Cognostic_EVSliderHighColor = PanelBackgroundColor;
	/**
	 * All three EV slider colours are the panel background itself, so this slider has no colour
	 * gradient and follows any change made to PanelBackgroundColor.
	 */
	public static final Color Cognostic_EVSliderMidColor = PanelBackgroundColor;
	public static final Color Cognostic_EVSliderLowColor = PanelBackgroundColor;
	
	// BinaryColor sliderColors
	public static final Color Binarymap_sliderHighColor = new Color(255,0,0); 
	public static final Color Binarymap_sliderMidColor = new Color(150,150,150);
	public static final Color Binarymap_sliderLowColor = new Color(0,153,255);	
	
	// ChangeSeries sliderColors:
	public static final Color ChangeSeries_sliderHighColor = new Color(255,50,100); 
	public static final Color ChangeSeries__sliderMidColor = new Color(210,210,210);
	public static final Color ChangeSeries__sliderLowColor = new Color(0,153,255);
	
	// TwoDifferenceMap sliderColors
	public static final Color TwoDiffereces_topSliderHighColor = new Color(255,0,0); 
	/**
	 * Three sliders, each with its own pair of end colours around the same 210 grey midpoint: red
	 * and blue on top, brown and teal in the middle (the same values as the DTS bottom slider),
	 * and purple and green at the bottom.
	 */
	public static final Color TwoDiffereces_topSliderMidColor = new Color(210,210,210); 
	public static final Color TwoDiffereces_topSliderLowColor = new Color(0,153,255); 
	public static final Color TwoDiffereces_midSliderHighColor = new Color(164,95,26); 
	public static final Color TwoDiffereces_midSliderMidColor = new Color(210,210,210); 
	public static final Color TwoDiffereces_midSliderLowColor = new Color(11,127,116);
	public static final Color TwoDiffereces_bottomSliderHighColor = new Color(153,85,222); 
	public static final Color TwoDiffereces_bottomSliderMidColor = new Color(210,210,210); 
	public static final Color TwoDiffereces_bottomSliderLowColor = new Color(59,196,57);
	
	// InterposedTimeSeriesMap color:
	public static final Color InterposedChange_sliderHighColor = new Color(255,50,100); 
	public static final Color InterposedChange__sliderMidColor = new Color(210,210,210);
	public static final Color InterposedChange__sliderLowColor = new Color(0,153,255);
	
	
	/* cross plot colors */
	// Top slider:
	public static final Color SubsetCross_topSliderMidColor = new Color(255,51,102);
	// Bottom slider:
	public static final Color SubsetCross_bottomSliderMidColor = new Color(0,102,204); 
	// Selection colors:
	public static final Color SubsetCross_combinedColor = new Color(125,125,125); // dark grey
	
	
	/* settings of font type and size */
	
	public static final Font TITLE_FONT = new Font("Times New Roman", Font.BOLD, 16); 
	/**
	 * Font takes a family name, a style constant and a point size; a family not installed on the
	 * machine falls back to a default logical font. TITLE_FONT and SUBTITLE_FONT have the same
	 * values.
	 */
	public static final Font SUBTITLE_FONT = new Font("Times New Roman", Font.BOLD, 16); 
	public static final Font YEAR_LABEL_FONT = new Font("Times New Roman", Font.PLAIN, 14);
	public static final Font SLIDER_TITLE_FONT= new Font("Times New Roman", Font.PLAIN, 14);
	public static final Font SLIDER_SUBTITLE_FONT= new Font("Times New Roman", Font.PLAIN, 14);
	public static final Font SLIDER_VALUE_FONT= new Font("Times New Roman", Font.PLAIN, 11);
	public static final Font CATEGORY_FONT=new Font("Times New Roman", Font.PLAIN, 14);
	//==== Time series graph font settings===============	
	public static final Font TICK_LABEL_FONT = new Font("Times New Roman", Font.PLAIN, 12); 	
}
