/*
 * Draws the two-year focus view as a binary map. Only regions whose value falls in the range of
 * the slider bar currently entered ("high", "mid" or "low") get that range's colour; every other
 * region keeps the gray base map. FocusViewTemplate.drawPage calls drawEachMap once per region. It
 * passes the values for the page's year and the next year, plus the region's polygon at three
 * placements: the left map, the right map and the middle difference map. drawPage is overridden
 * only to skip drawing until the slider reports an entered bar.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeListener;

/**
 * It is a sub-class instance of the super class FocusVeiwTemplate, and represents the focus view of Binary map. 
 */
public class FocusViewBinarymap extends FocusViewTemplate implements ActionListener, ChangeListener, Runnable{
	
	
	/**
	 * Constructor method of defining the map name, TCmaps frame and the slider bar on the same panel.
	 * @param maps
	 * @param bar
	 */
	public FocusViewBinarymap(TCmaps maps, Slider bar){
		// The template constructor reads the region and year counts from maps, builds the window
		// and makes it visible.
		super("Focus View of Binarymap", maps, bar);
	}
	
	
	/* (non-Javadoc)
	 * @see FocusViewTemplate#drawPage(int)
	 */
	protected void drawPage(int page){
		
		// With no entered bar there is nothing to highlight. drawEachMap also calls equals on this
		// value, so a null would throw. Returning early leaves the label's previous image in
		// place.
		if(slider.getBarEntered() == null)
			return;
    	super.drawPage(page);
	}
	
	
	/* (non-Javadoc)
	 * @see FocusViewTemplate#drawEachMap(double, double, Graphics2D, int, int[], int[], int[], int[], int[])
	 */
	public void drawEachMap(double currentYearValue, double nextYearValue, 
    		Graphics2D g2d, int path_len, int[] tempxpoly1, int[] tempxpoly2, 
    			int[] tempypoly, int[] tempxpoly_mid, int[] tempypoly_mid){
		
		// Only one branch runs per call. A string other than these three draws nothing, so the
		// region stays gray.
		if(slider.getBarEntered().equals("high")){
			
			// Left map: a current value in the high range fills the region. If the next value
			// drops to mid or low, the difference map gets only an outline in that lower colour,
			// not a fill.
			if(slider.isInHighRange(currentYearValue) ){
				g2d.setColor(slider.getHighColor());
				g2d.fillPolygon(tempxpoly1, tempypoly, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly1, tempypoly, path_len);
				if(slider.isInMidRange(nextYearValue)){				
					g2d.setColor(slider.getMidColor()); 
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				else if(slider.isInLowRange(nextYearValue)){
					g2d.setColor(slider.getLowColor()); 
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				
			}
			// Right map: a next value in the high range fills the region. If the current value was
			// mid or low, the difference map is filled with that earlier colour and outlined in
			// black. For example, current mid and next high gives a mid-coloured middle region.
			// When both values are high, the middle stays gray.
			if(slider.isInHighRange(nextYearValue)){
				g2d.setColor(slider.getHighColor());
				g2d.fillPolygon(tempxpoly2, tempypoly, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly2, tempypoly, path_len);
				if(slider.isInMidRange(currentYearValue)){				
					g2d.setColor(slider.getMidColor()); 
					g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				else if(slider.isInLowRange(currentYearValue)){
					g2d.setColor(slider.getLowColor()); 
					g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				
			}
		}
		
		else if(slider.getBarEntered().equals("mid")){
			
			// Same two steps for the mid bar, with high and low as the other levels: a change is
			// only outlined when leaving mid and filled when arriving at mid.
			if(slider.isInMidRange(currentYearValue) ){
				g2d.setColor(slider.getMidColor());
				g2d.fillPolygon(tempxpoly1, tempypoly, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly1, tempypoly, path_len);
				if(slider.isInHighRange(nextYearValue)){				
					g2d.setColor(slider.getHighColor()); 
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				else if(slider.isInLowRange(nextYearValue)){
					g2d.setColor(slider.getLowColor()); 
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
			}
			if(slider.isInMidRange(nextYearValue)){
				g2d.setColor(slider.getMidColor());
				g2d.fillPolygon(tempxpoly2, tempypoly, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly2, tempypoly, path_len);
				if(slider.isInHighRange(currentYearValue)){				
					g2d.setColor(slider.getHighColor()); 
					g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				else if(slider.isInLowRange(currentYearValue)){
					g2d.setColor(slider.getLowColor()); 
					g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
			}
		}
		
		else if(slider.getBarEntered().equals("low")){
			
			// Same two steps for the low bar. A region whose values are missing or outside every
			// range matches no check and is left gray.
			if(slider.isInLowRange(currentYearValue) ){
				g2d.setColor(slider.getLowColor());  
				g2d.fillPolygon(tempxpoly1, tempypoly, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly1, tempypoly, path_len);

				if(slider.isInMidRange(nextYearValue)){				
					g2d.setColor(slider.getMidColor());  
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				else if(slider.isInHighRange(nextYearValue)){
					g2d.setColor(slider.getHighColor());  
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
			}
			if(slider.isInLowRange(nextYearValue)){
				g2d.setColor(slider.getLowColor());  
				g2d.fillPolygon(tempxpoly2, tempypoly, path_len);
				g2d.setColor(Color.black);
				g2d.drawPolygon(tempxpoly2, tempypoly, path_len);
				
				if(slider.isInMidRange(currentYearValue)){				
					g2d.setColor(slider.getMidColor());  
					g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
				else if(slider.isInHighRange(currentYearValue)){
					g2d.setColor(slider.getHighColor());  
					g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
					g2d.setColor(Color.black);
					g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
				}
			}
		}
	}
}
