/*
 * Declares the contract each map view implements, so the frame and its actions can drive any view
 * the same way. It covers rendered images for the titles, year labels, map and slider, editable
 * title strings, fonts looked up by name, slider positions, and save, reset and write switches.
 * The zoom actions reach views only through this interface.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public interface TemplateInterface
{	

	void setMouse_dragged(boolean mouse_dragged);
	void setCursor(Cursor c);
	BufferedImage getTitleImg();
	BufferedImage getYearLabelImg();
	BufferedImage getMapImg();
	BufferedImage getSliderImg();
	int getWidth();
	Component getTopParent();
	/**
	 * The zoom actions call this after changing the map scale and before repaint.
	 */
	void dataPreparation();
	void repaint();
	String getSliderTitle();
	void setSliderTitle(String sliderTitle);
	String getSliderSubTitle();
	void setSliderSubTitle(String sliderSubTitle);
	String getMapTitle();
	void setMapTitle(String mapTitle);
	String getMapSubTitle();
	void setMapSubTitle(String subTitle);
	void kill();
	void saveTitles();
	void saveColors();
	Map<String, Object> getParameters(TCmaps tcMaps);
	Font getFont(String name);
	void setFont(String name, Font f);
	String getViewName();
	boolean writeTitles();
	boolean writeSliderTitles();
	HashMap<String, Slider.SliderPosition> getSliderInfo();
	boolean writeYearLabels();
	boolean writeCategory();
	void resetPositionMaps();
	boolean needDrawMissingValue();
	void saveSliderPercents();

}
