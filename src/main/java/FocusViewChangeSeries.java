import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeListener;

/**
 * It is a sub-class instance of the super class FocusVeiwTemplate, and represents the focus view of Change series map. 
 */
public class FocusViewChangeSeries extends FocusViewTemplate implements ActionListener, ChangeListener, Runnable{
	
	
	/**
	 * The two mixed colours are blended with the low or high colour through
	 * SubViewTemplate.getLighterColor to mark a move into the mid band.
	 */
	private Color lowMixedColor;
	private Color highMixedColor;
	private Color missingValueColor;
	

	/**
	 * Constructor Method of defining map name, the TCmaps frame of method, 
	 * slider bar, color for missing values and color for the boundaries if annual value jumps through to another level over time.
	 * @param maps
	 * @param slideBar
	 * @param missingValueColor
	 * @param lowMixedColor
	 * @param highMixedColor
	 */
	public FocusViewChangeSeries(TCmaps maps, Slider slideBar, Color missingValueColor,
									Color lowMixedColor, Color highMixedColor){ 
		
		super("Focus View of Change Series Map", maps, slideBar);
		this.missingValueColor = missingValueColor;
		this.lowMixedColor = lowMixedColor;
		this.highMixedColor = highMixedColor;
		
	}

	
  	/* (non-Javadoc)
	 * @see FocusViewTemplate#drawEachMap(double, double, Graphics2D, int, int[], int[], int[], int[], int[])
	 */
	public void drawEachMap(double currentYearValue, double nextYearValue, 
    		Graphics2D g2d, int path_len, int[] tempxpoly1, int[] tempxpoly2, 
    			int[] tempypoly, int[] tempxpoly_mid, int[] tempypoly_mid){
 		
		// A value in no band, including the -9999.9999 missing marker drawPage passes, is filled
		// with missingValueColor.
		if(slider.isInHighRange(currentYearValue)) g2d.setColor(slider.getHighColor()); 
  		else if(slider.isInMidRange(currentYearValue)) g2d.setColor(slider.getMidColor());  
  		else if(slider.isInLowRange(currentYearValue)) g2d.setColor(slider.getLowColor());  
  		else g2d.setColor(missingValueColor); 
  		
		g2d.fillPolygon(tempxpoly1, tempypoly, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempxpoly1, tempypoly, path_len);
		
		if(slider.isInHighRange(nextYearValue)) g2d.setColor(slider.getHighColor()); 
  		else if(slider.isInMidRange(nextYearValue)) g2d.setColor(slider.getMidColor()); 
  		else if(slider.isInLowRange(nextYearValue)) g2d.setColor(slider.getLowColor()); 
  		else g2d.setColor(missingValueColor); 
		
		g2d.fillPolygon(tempxpoly2, tempypoly, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempxpoly2, tempypoly, path_len);
		
		// The difference map is filled only when the band changes between the two years and the
		// next year is not missing; a region with the same band keeps the gray base fill.
		if(slider.isInHighRange(currentYearValue) && !slider.isInHighRange(nextYearValue)
				&& nextYearValue != TCmaps.Missingdata){
			
			// A drop from high to mid is drawn in a lighter low colour and a drop to low in the
			// full low colour, so the shade shows how far the value fell.
			if(slider.isInMidRange(nextYearValue)){
				g2d.setColor(SubViewTemplate.getLighterColor(slider.getLowColor(), lowMixedColor));
			}
			else if(slider.isInLowRange(nextYearValue)) 
				g2d.setColor(slider.getLowColor());
			
			g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
		}
		
		else if(slider.isInMidRange(currentYearValue) && !slider.isInMidRange(nextYearValue)
				&& nextYearValue != TCmaps.Missingdata){
			// A move out of mid is drawn in the colour of the band it moves into.
			if(slider.isInHighRange(nextYearValue)) 
				g2d.setColor(slider.getHighColor());
			else if(slider.isInLowRange(nextYearValue)) 
				g2d.setColor(slider.getLowColor());
			
			g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
		}
		
		else if(slider.isInLowRange(currentYearValue) && !slider.isInLowRange(nextYearValue)
				&& nextYearValue != TCmaps.Missingdata){
			// A rise from low to mid is drawn in a lighter high colour and a rise to high in the
			// full high colour.
			if(slider.isInMidRange(nextYearValue))
				g2d.setColor(SubViewTemplate.getLighterColor(slider.getHighColor(), highMixedColor));
			else if(slider.isInHighRange(nextYearValue))
				g2d.setColor(slider.getHighColor());
					
			g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
		}
	}
}
