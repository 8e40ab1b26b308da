import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A subclass of SubViewTemplate to Control the data display as a stratified (3-clustered) map
 * usually, the map is linked with slides (Slider.java) to show the changes in values
 */

public class RegionMoveMap extends SubViewTemplate {


	// slider with 3 changeable bars
	public RegionMoveMap(TCmaps map){
		// Defaults the window title to "Stratified Map".
		this(map, "Stratified Map");
	}

	public RegionMoveMap(TCmaps map, String title){
		super(map, title);
		initiate();
	}

	/**
	 * initialize the slider colors and percents from the project settings
	 */
	protected void initiate(){
		// The colours are set one by one first, then setColors overwrites them from the project
		// parameters, so the project file wins where it gives values.
		slider.setLowColor(DefaultSettings.RegionMove_sliderLowColor);
		slider.setMidColor(DefaultSettings.RegionMove_sliderMidColor);
		slider.setHighColor(DefaultSettings.RegionMove_sliderHighColor);
		slider.setColors(getParameters(mapFrm));
		slider.setPercents(getParameters(mapFrm));
		isChangeView = true;
	}

	
	
	/**
	 * get the associated slider
	 * 
	 * @return reference to the associated slider
	 * @see Slider
	 */	
	protected Slider getSlider(){
		return slider;
	}
	
	/**
	 * set up the mouse listener, assuming the slider is associated
	 */
	public void layoutGUI(){
		super.layoutGUI();
		sliderPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sliderPanel.requestFocusInWindow();
				Slider sld = getSlider();
				if (e.getButton() == MouseEvent.BUTTON1) {// do left button
					if (e.getClickCount() == 1) {
						// The y value is shifted by 2, the same offset mouseMoved uses, so hit
						// tests match.
						sld.isMouseEntered(e.getX(), e.getY()-2, null);
						drawAllSliders();
					}else if (e.getClickCount() == 2) {
						// The colour change is applied first and clears the entered bar; the
						// value/font editor then redraws the slider only if it reports a change.
						changeColorAction(sliderPanel.getParent());
						if(sld.editValueFont(getTemplate(), getTemplate(), sliderPanel.getY()))
							drawAllSliders();
					}
				}
			}
			public void mousePressed(MouseEvent e) {
				Slider sld = getSlider();
				if (e.getSource() == sliderPanel){
					sld.setPressedPoint(e.getPoint());
				}
			}
		});
	}

	



	/**
	 * Handles the color change of the slider bar that the mouse entered
	 */	
	public void changeColorAction(Container component) {
		Slider sld = getSlider();
		if (sld.getBarEntered() != null) {
			sld.mouseClicked(component);
			sld.setBarEntered(null);
			drawAllSliders();
			draw_map();
		}
	}

	/**
	 * compute the sizes of the images and the bounds of the panels
	 */	
	public void computeSize(){
		// For example, 5 years at 100 px wide with 10 px padding give 5*110+20 = 570.
		totalImageWidth = yearCount * ( imageWidth + imageWidthPadding ) + 20;

		// Three slices in each cluster: MAX, PRESENT and MIN.
		totalImageHeight = yScreenOffset + 3 * ( imageHeight + imageHeightPadding ) - 15;

		// The cognostic view adds 25 px to the height (+10 instead of -15) below the three stacked
		// copies.
		if (isCognosticView()) 
			totalImageHeight = yScreenOffset + 3 * ( imageHeight + imageHeightPadding ) + 10;

		int width = getSize().width;
		int height = getSize().height;

		titlePanel.setBounds(0, 0, width, 65);
		yearLabel_img = (BufferedImage) 
		getContentPane().createImage( Math.max(width - 10, totalImageWidth), 30);

		title_img = (BufferedImage) titlePanel.createImage(width, 65);

		slider_img = (BufferedImage) sliderPanel.createImage(width, 200);

		// The slider gets 36% of the width, capped so it fits within the image row. For example, a
		// 1000 px window with 570/100 gives min(360, 405) = 360.
		slider.setLengths( Math.min(  (int)Math.round(0.36*width), 
				totalImageWidth - imageWidth - 15 - imageWidth / 2) );
		slider.setXStart((getWidth() - slider.getWholeLength()) / 2);

		int scrollHeight;
		// When the images fit, they are centred. Otherwise they start at x = 20 and the map is
		// drawn wider than the window, to be seen through the scroll pane.
		if ( totalImageWidth < width ) {
			xScreenOffset = (width - totalImageWidth) / 2 + 5;
			map_img = (BufferedImage) getContentPane().createImage(Math.max( width - 25, totalImageWidth), totalImageHeight);
			// Below 230 px of free height the scroll pane shrinks to leave room for the slider
			// panel.
			jscrl.setBounds (0, 60, width - 8, Math.min(totalImageHeight + 30, height - 230));
			scrollHeight = Math.min(totalImageHeight + 30, height - 230);
			sliderPanel.setBounds(0, 60 + scrollHeight, width, 300);
		} else {//need scroll pane
			map_img = (BufferedImage) getContentPane().createImage(Math.max(width - 10, totalImageWidth), totalImageHeight);
			sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 52, height - 230), width, 300);
			jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 52, height - 230));
			xScreenOffset = 20;
		}

	}

	/**
	 * draw the slider and its labels
	 */	
	public void drawAllSliders(){
		int width = getSize().width;
		slider.setYStart(45);
		Graphics2D g2d = slider_img.createGraphics();		
		g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING, 
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(Color.white);
		g2d.clearRect(0, 0, width, slider_img.getHeight());
		slider.paint(g2d);
		slider.paintLabels(g2d, mapFrm.getDataDigits(), mapFrm.getDataScale());
		g2d.dispose();
		Lb_slider.setIcon(new ImageIcon(slider_img));
	}

	/**
	 * set the font of the slider items
	 * 
	 * @param fontType type of items for changing the font 
	 * @param font the new font
	 * @see java.awt.Font
	 */	
	protected void setSliderFont(String fontType, Font font){
		getSlider().setFont(fontType, font);
	}


	/* *****************************************************************
	 * Mouse event handler
	 * *****************************************************************/

	public void mouseMoved(MouseEvent e) {

		int x1 = e.getX();
		int y1 = e.getY();
		int act_range=3; 
		int yoffset=-2;

		// Dragged state is cleared on every move, so a drag is only seen by mouseDragged after a
		// new press.
		slider.setBarsUndragged();

		if(e.getSource() == sliderPanel) {
			slider.isMouseMoveOn( this, x1, y1, act_range, yoffset);
		}
	}

	public void mouseDragged(MouseEvent e) {

		int x = e.getX();

		if( e.getSource() == sliderPanel && isMouseDragged() ) {
			slider.doMouseDragged(x);
			updateSlider();
			draw_box();
			//need to redraw the regions
			draw_map();
		}


	}

	/**
	 * get the region move parameters
	 * @param TCmaps mapFrm the target display frame
	 * @return settings (low/mid/high values) from the project file
	 */
	public Map<String, Object> getParameters(TCmaps mapFrm){
		return mapFrm.getProjectFileReader().getRegionMoveParameters();
	}
	
	public void setRegionValues(int yearIndex, LaPath apath){
		// The region ID is trimmed to match the data keys. Regions with no data keep their old
		// values.
		LinkedList stateData = mapFrm.getDataListInUSe().get(apath.getID().trim());
	 	if (stateData != null) 
	 	{
	 		apath.setCurrentValue(Double.parseDouble(stateData.get(yearIndex).toString())); 
        	// for STRATI-MOVE MAP only
         	if(yearIndex!=0)
         	    apath.setPreviousValue(Double.parseDouble(stateData.get(yearIndex-1).toString()));
        }
	}
	
	/*
	 * draw a region in the specified color based on its threshold, repeated 3 times(3-clustered)
	 */
	public void drawEachRegionInMap( int yearIndex, int leftx, int rightx, int topy, int boty, 
  			double conx, double cony, double scale, Graphics2D g2d, LaPath apath, String type){
		
		int path_len = apath.size();
		int[] tempxpoly1 = new int[path_len];
		int[] tempypoly1 = new int[path_len];
		int[] tempypoly2 = new int[path_len];
		int[] tempypoly3 = new int[path_len];
		calculatePositions(conx, cony, scale, apath, path_len, tempxpoly1, tempypoly1, tempypoly2,
				tempypoly3);
		Color graycolor = DefaultSettings.graycolor;
		 
		// clustered displays 
        if(slider.isInHighRange(apath.getCurrentValue())&&type!=null)
		{
			 // After the first year, and outside the cognostic view, the fill uses the colour of
			 // the previous year's value to show the movement. Otherwise the band colour is used.
			 if((yearIndex!=0)&&!isCognosticView())
			 {	  
				 g2d.setColor(getColor(apath.getPreviousValue(),missingValueColor));
			 }
			 else g2d.setColor(slider.getHighColor());
		
			 g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
			 g2d.setColor(Color.black);
			 g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
		}else if(!slider.isInHighRange(apath.getCurrentValue())&&type==null){
				g2d.setColor(graycolor);
				g2d.fillPolygon(tempxpoly1, tempypoly1, path_len);
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempxpoly1, tempypoly1, path_len);
		}
        
        if(slider.isInMidRange(apath.getCurrentValue())&&type!=null)
		{
			 if((yearIndex!=0)&&!isCognosticView())
			 {	  
				 g2d.setColor(getColor(apath.getPreviousValue(),missingValueColor));
			 }
			 else g2d.setColor(slider.getMidColor());
		
			 g2d.fillPolygon(tempxpoly1, tempypoly2, path_len);
			 g2d.setColor(Color.black);
			 g2d.drawPolygon(tempxpoly1, tempypoly2, path_len);
		}
        else if(!slider.isInMidRange(apath.getCurrentValue())&&type==null){
				g2d.setColor(graycolor);
				g2d.fillPolygon(tempxpoly1, tempypoly2, path_len);
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempxpoly1, tempypoly2, path_len);
		}
        
        if(slider.isInLowRange(apath.getCurrentValue())&&type!=null)
		{
			 if((yearIndex!=0)&&(!isCognosticView()))
			 {
				g2d.setColor(getColor(apath.getPreviousValue(),missingValueColor));
			 }
			 else g2d.setColor(slider.getLowColor());
			 g2d.fillPolygon(tempxpoly1, tempypoly3, path_len);
			 g2d.setColor(Color.black);
			 g2d.drawPolygon(tempxpoly1, tempypoly3, path_len);
		}else if(!slider.isInLowRange(apath.getCurrentValue())&&type==null){
				g2d.setColor(graycolor);
				g2d.fillPolygon(tempxpoly1, tempypoly3, path_len);
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempxpoly1, tempypoly3, path_len);
		}
	}
	
	/*
	 * draw the US outline in white, repeated 3 times(3-clustered)
	 */
	public void drawUSOutline( int yearIndex, Graphics2D g2d, int leftx, int rightx, int topy, int boty, 
			double conx, double cony, double scale){
		
		if(mapFrm.getUSList()==null) return;

		int US_len = mapFrm.getUSList().size(); 
		for(int j=0; j<US_len; j++)
		{
			LaPath USpath = mapFrm.getUSList().get(j);
			int USpath_len = USpath.size();
			int[] tempxUS1 = new int[USpath_len];
			int[] tempyUS1 = new int[USpath_len];
			int[] tempyUS2 = new int[USpath_len];
			int[] tempyUS3 = new int[USpath_len];
			calculatePositions(conx, cony, scale, USpath, USpath_len,
					tempxUS1, tempyUS1, tempyUS2, tempyUS3);
			g2d.setColor(Color.white);
			g2d.drawPolygon(tempxUS1, tempyUS1, USpath_len);
			g2d.drawPolygon(tempxUS1, tempyUS3, USpath_len);
			g2d.drawPolygon(tempxUS1, tempyUS2, USpath_len);
		}
	}

	/**
	 * compute all the vertix positions for that being drawn in x and y axis
	 * @param conx current x coordinate in the screen for draw
	 * @param cony current y coordinate in the screen for draw
	 * @param scale the current scale level
	 * @param p LaPath the region profile to be drawn
	 * @param poly_len it indicates how many vertices
	 * @param x_poly1 first array of x-coordinate for the vertices of the region aPloygon
	 * @param y_poly1 first array of y-coordinate for the vertices of the region aPloygon
	 * @param y_poly2 second array of y-coordinate for the vertices of the region aPloygon
	 * @param y_poly3 third array of y-coordinate for the vertices of the region aPloygon
	 */	
	protected void calculatePositions(double conx, double cony, double scale,
			LaPath p, int poly_len, int[] x_poly1, int[] y_poly1, int[] y_poly2, int[] y_poly3) {
		
		for(int i=0; i<poly_len; i++)
		{
			// x
			double[] d = (double[]) p.get( i );
			// Scale is applied before the offset. For example, d = (2, 3), scale 10, conx 50, cony
			// 200 gives x 70 and y 170.
			x_poly1[i] = (int)(d[0] * scale + conx);
			y_poly1[i] = (int)(-d[1] * scale + cony); //invert y
			// Each copy sits one image height plus padding lower than the one above.
			y_poly2[i] = y_poly1[i] + imageHeight + imageHeightPadding;
			y_poly3[i] = y_poly1[i] + 2 * (imageHeight + imageHeightPadding);
		}
	}
	
	
	public String getViewName(){		
	    return "RM";				
	}

}//end Class
