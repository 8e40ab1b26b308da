/*
 * Draws one map cell pair in a focus view, colouring each year's value by the slider's high, mid
 * and low ranges, with missingValueColor for any value outside them. drawEachMap fills and
 * outlines the current-year and next-year polygons, then fills a middle polygon when the range
 * changes between years. The constructor passes the frame and slider to FocusViewTemplate and
 * keeps three colours that drawEachMap reads.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeListener;

public class FocusViewTwoRows extends FocusViewTemplate implements ActionListener, ChangeListener, Runnable{
	/**
	 * Used only when the value moves from the high range to the mid range, passed with the
	 * slider's low colour to SubViewTemplate.getLighterColor.
	 */
	private Color lowMixedColor;
	/**
	 * Used only when the value moves from the low range to the mid range, paired with the slider's
	 * high colour.
	 */
	private Color highMixedColor;
	private Color missingValueColor;
	
	public FocusViewTwoRows(TCmaps f, Slider slider, Color missingValueColor, Color lowMixedColor, Color highMixedColor){
		super("Focus View of Change Series Map", f, slider);
		this.missingValueColor = missingValueColor;
		this.lowMixedColor = lowMixedColor;
		this.highMixedColor = highMixedColor;
	}
	@Override
	public void drawEachMap(double currentYearValue, double nextYearValue,
			Graphics2D g2d, int path_len, int[] tempxpoly1, int[] tempxpoly2,
			int[] tempypoly, int[] tempxpoly_mid, int[] tempypoly_mid) {
		// fill the current and next year cells with their range colours
		if(slider.isInHighRange(currentYearValue)){
			// Ranges are tested high, then mid, then low, so a value matching several takes the
			// first match.
			g2d.setColor(slider.getHighColor());
		}else if(slider.isInMidRange(currentYearValue)){
			g2d.setColor(slider.getMidColor());
		}else if(slider.isInLowRange(currentYearValue)){ 
			g2d.setColor(slider.getLowColor());
		}else{
			g2d.setColor(missingValueColor);
		}
		// Both year cells share tempypoly and differ only in their x arrays.
		g2d.fillPolygon(tempxpoly1, tempypoly, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempxpoly1, tempypoly, path_len);
		
		if(slider.isInHighRange(nextYearValue)){
			g2d.setColor(slider.getHighColor());
		}else if(slider.isInMidRange(nextYearValue)){
			g2d.setColor(slider.getMidColor());
		}else if(slider.isInLowRange(nextYearValue)){ 
			g2d.setColor(slider.getLowColor());
		}else{
			g2d.setColor(missingValueColor);
		}

		g2d.fillPolygon(tempxpoly2, tempypoly, path_len);
		g2d.setColor(Color.black);
		g2d.drawPolygon(tempxpoly2, tempypoly, path_len);

		
		// The middle polygon is drawn only when the range changes and the next value is not
		// TCmaps.Missingdata; for example, current high with next low fills it with the low
		// colour.
		if (slider.isInHighRange(currentYearValue) && !slider.isInHighRange(nextYearValue) && nextYearValue != TCmaps.Missingdata){
			if(slider.isInMidRange(nextYearValue)){
				g2d.setColor(SubViewTemplate.getLighterColor(slider.getLowColor(), lowMixedColor));
			}else if(slider.isInLowRange(nextYearValue)){
				g2d.setColor(slider.getLowColor());
			}
			g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
		}else if (slider.isInMidRange(currentYearValue) && !slider.isInMidRange(nextYearValue) && nextYearValue != TCmaps.Missingdata){
			if(slider.isInHighRange(nextYearValue)){
				g2d.setColor(slider.getHighColor());
			}else if(slider.isInLowRange(nextYearValue)){
				g2d.setColor(slider.getLowColor());
			}
			g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
		}else if (slider.isInLowRange(currentYearValue) && !slider.isInLowRange(nextYearValue) && nextYearValue != TCmaps.Missingdata){
			if(slider.isInMidRange(nextYearValue)){
				g2d.setColor(SubViewTemplate.getLighterColor(slider.getHighColor(), highMixedColor));
			}else if(slider.isInHighRange(nextYearValue)){
				g2d.setColor(slider.getHighColor());
			}
			g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
		}
	}
	

}
