import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * It is the basic super class of all other focus view methods,
 *  it defines the basic view forms and it provides basic functions of all others.
 */
public abstract class FocusViewTemplate 
extends JFrame implements ActionListener, ChangeListener, Runnable{
	
	public TCmaps mapFrm;
	public JLabel Lb_animation;
	public BufferedImage basic_img;
	public JButton startBtn;
	public JButton stopBtn;
	public JSlider jSlider;
	
	public Color gray = new Color(228, 224, 220);
	
    public int xOffset = 20;
    public int yOffset = 300;
    public int scale = 2;    
    public int imageXspace = 330;
    public int imageYspace = 250;
    /**
     * Region_len and yearCount are cached from mapFrm in setParameter and are not refreshed if the
     * region list or year count changes later.
     */
    public int Region_len;
    public volatile Thread thread;
	/**
	 * Cleared by the stop button or window closing; run() checks it once per step, so playback
	 * halts after at most one more frame.
	 */
	public volatile boolean threadFlag = false;
    
    /**
     * The slider position playback resumes from; run() stores it on pause and resets it to 0 after
     * reaching the last pair.
     */
    public int startIndex = 0;
    public int yearCount;
    
    public int imageWidth = 700;
    public int imageHeight = 650;
    
    public Slider slider;
    

    /**
     * Constructor Method of setting the name of the focus vieww, the parent TCmaps frame and the slider bar. 
     * @param name
     * @param maps
     * @param slideBar
     */
    public FocusViewTemplate(String name, TCmaps maps, Slider slideBar){
	   
    	super(name);
    	// setParameter must run before buildAnimation because the slider range is taken from
    	// yearCount.
    	setParameter(maps, slideBar);
		buildAnimation();
	}

    
    /**
     * It sets information about its parent TCmaps frame, and the slider bar.
     * @param maps
     * @param slideBar
     */
    public void setParameter(TCmaps maps, Slider slideBar){
    	
    	mapFrm = maps;
    	slider = slideBar;
		Region_len = mapFrm.getRegionList().size();
		yearCount = mapFrm.getYearCount();
    }
    

    /**
     * It builds up the initial layout of this view.
     */
    public void buildAnimation(){
    	   
		addWindowListener(new WindowEventHandler());
		
		jSlider = new JSlider();
    	jSlider.setBackground(Color.white);
    	jSlider.setMinimum(0);
    	// Each position shows a year and the one after it, so the last position is yearCount-2;
    	// with 5 years the slider runs 0 to 4-1=3.
    	jSlider.setMaximum(yearCount-2);
    	jSlider.setValue(0);
    	jSlider.setMinorTickSpacing(2);
    	jSlider.setPaintTicks(true);
    	jSlider.addChangeListener(this);
    	
    	JPanel sliderPanel = new JPanel();
    	sliderPanel.setBackground(Color.white);
    	sliderPanel.add(jSlider);
    	
    	
		ImageIcon image1 = new ImageIcon(TCmaps.class.getResource("Images/play.jpg"));
		ImageIcon image2 = new ImageIcon(TCmaps.class.getResource("Images/stop.jpg"));
		
		startBtn = new JButton();
		startBtn.setIcon(image1);
		startBtn.setPreferredSize(new Dimension(image1.getIconWidth(),image1.getIconHeight()));
		startBtn.setToolTipText("Play");
		
		stopBtn = new JButton();
		stopBtn.setIcon(image2);
		stopBtn.setPreferredSize(new Dimension(image2.getIconWidth(),image2.getIconHeight()));
		stopBtn.setToolTipText("Pause/Stop");
		
		startBtn.addActionListener(this);
		stopBtn.addActionListener(this);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.white);
		// Adding both at index 0 puts startBtn before stopBtn.
		buttonPanel.add(stopBtn,0);
		buttonPanel.add(startBtn,0);
		
		JPanel UIPanel = new JPanel();
		GridLayout grid = new GridLayout(2,1);
		UIPanel.setLayout(grid);
		UIPanel.add(sliderPanel);
		UIPanel.add(buttonPanel);
		getContentPane().add(UIPanel, "South");
		
		
		Lb_animation = new JLabel();
		getContentPane().add(Lb_animation, "Center");

		pack();
		
    	setSize(imageWidth, imageHeight);
    	setLocation(200, 100);
    	setResizable(false);
		
    	// basic_img holds the gray base map, which paint redraws and drawPage copies under each
    	// data frame.
    	basic_img = (BufferedImage)getContentPane().createImage(imageWidth, imageHeight);
    	Graphics g2d = basic_img.createGraphics();
    	g2d.setColor(DefaultSettings.PanelBackgroundColor);
    	g2d.fillRect(0, 0, imageWidth , imageHeight);
    	g2d.dispose();
    	
    	setVisible(true);
    }

   
 	/* (non-Javadoc)
 	 * @see java.awt.Component#paint(java.awt.Graphics)
 	 */
	public void paint(Graphics g){
    	
		// The base layers are redrawn into basic_img on every paint before drawPage lays the data
		// over a copy, so the data never builds up on the base image.
		Graphics2D g2d = basic_img.createGraphics();		 	
		draw_eachRegion(g2d);
		drawReferenceMap(g2d);
		g2d.dispose();
		 	
		// paint draws the page at the current slider position, then the window's components.
		drawPage(jSlider.getValue());	  
		super.paint(g);
	}
 	
 
	/**
	 * Draw the basis gray location map, which is overlaid by the data map accordingly.
	 * @param g2d
	 */
	protected void draw_eachRegion(Graphics g2d){
			
		for(int j=0; j<Region_len; j++){
			
			LaPath apath =  mapFrm.getRegionList().get(j);  
			
			int path_len = apath.size();
	          int tempxpoly1[] = new int[path_len];
	          int tempxpoly2[] = new int[path_len];
	          int tempypoly[] = new int[path_len];
	          int tempxpoly_mid[] = new int[path_len];
	          int tempypoly_mid[] = new int[path_len];
	          
	          for(int i=0; i<path_len; i++){
	              double[] d = (double[])apath.get(i);
	              // Map y is negated because screen y grows downward; the right map is shifted by
	              // imageXspace and the difference map by half of it and down by imageYspace, e.g.
	              // 330 and 165 across, 250 down.
	              tempxpoly1[i] = (int)((d[0]*scale)+xOffset);
	              tempypoly[i] = (int)((-d[1]*scale)+yOffset);
	              tempxpoly2[i] = tempxpoly1[i] + imageXspace;
	              tempxpoly_mid[i] = tempxpoly1[i] + imageXspace/2;
	              tempypoly_mid[i] = tempypoly[i] + imageYspace;
	          }
	      
	          g2d.setColor(DefaultSettings.graycolor);
	          g2d.fillPolygon(tempxpoly1, tempypoly, path_len);
	          g2d.fillPolygon(tempxpoly2, tempypoly, path_len);
	          g2d.fillPolygon(tempxpoly_mid, tempypoly_mid, path_len);
	      
	          g2d.setColor(Color.white);
	          g2d.drawPolygon(tempxpoly1, tempypoly, path_len);
	          g2d.drawPolygon(tempxpoly2, tempypoly, path_len);
	          g2d.drawPolygon(tempxpoly_mid, tempypoly_mid, path_len);
			
		}
	}
	  
	  
	/**
	 * It draws the boundaries of United States.
	 * @param g2d
	 */
	protected void drawReferenceMap(Graphics g2d){
		 
		// Without a US outline list the reference boundaries are skipped.
		if(mapFrm.getUSList() == null) return;
		 
		g2d.setColor(Color.white);
		int US_len = mapFrm.getUSList().size();
		
		for(int j=0; j< US_len; j++){
			
			LaPath USpath =  mapFrm.getUSList().get(j);  
			
			int USpath_len = USpath.size();
			int tempxUS1[] = new int[USpath_len];
			int tempxUS2[] = new int[USpath_len];
			int tempyUS1[] = new int[USpath_len];
			int tempxUS_mid[] = new int[USpath_len];
			int tempyUS_mid[] = new int[USpath_len];
			
			for(int i=0; i<USpath_len; i++){
				double[] d = (double[])USpath.get(i);
				tempxUS1[i] = (int)((d[0]*scale)+xOffset);
                tempyUS1[i] = (int)(-(d[1]*scale)+yOffset);
                tempxUS2[i] = tempxUS1[i] + imageXspace;
                tempxUS_mid[i] = tempxUS1[i] + imageXspace/2;
                tempyUS_mid[i] = tempyUS1[i] + imageYspace;
			}
         
			g2d.drawPolygon(tempxUS1, tempyUS1, USpath_len);
			g2d.drawPolygon(tempxUS2, tempyUS1, USpath_len);
			g2d.drawPolygon(tempxUS_mid, tempyUS_mid, USpath_len);
		}
	}
    

  
	
	/* It draws all the information of focus view in a given frame
	 * 1. page title and map name
	 * 2. background locations
	 * 3. the corresponding data map
	 */
  	protected void drawPage(int page){
  		
  		// Paint can call this before the subclass has a slider set.
  		if(slider == null) return;    
  		
  		int xresize = 0;
  		// A fresh image per page, set as the label icon, so the shown frame is never drawn into
  		// while visible.
  		BufferedImage imagePage = (BufferedImage)getContentPane().createImage(getWidth(), getHeight());
 	
  		Graphics2D g2d = imagePage.createGraphics();
  		g2d.setColor(DefaultSettings.PanelBackgroundColor);
  		g2d.fillRect(0, 0, imagePage.getWidth(), imagePage.getHeight());
  		g2d.drawImage(basic_img, xresize, 0, null);
  		g2d.setColor(Color.black);
  		
  		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
 		
  		g2d.setFont(new Font("TimesRoman", Font.BOLD, 14));
  		// The variables in use name the columns: page names the left map and page+1 the right one.
  		g2d.drawString(" "+mapFrm.getUsedVariables().get(page).toString(), 35+xresize, 100);
  		g2d.drawString(" "+mapFrm.getUsedVariables().get(page+1).toString(), 35+xresize+imageXspace, 100);
  		g2d.drawString("Difference", 35+xresize+imageXspace/2, 100+imageYspace);

  		for(int k=0; k<Region_len; k++){
    		
  			LaPath apath =  mapFrm.getRegionList().get(k);   
    		
  			int path_len = apath.size();
  			int tempxpoly1[] = new int[path_len];
  			int tempxpoly2[] = new int[path_len];
  			int tempypoly[] = new int[path_len];
  			int tempxpoly_mid[] = new int[path_len];  		
  			int tempypoly_mid[] = new int[path_len];    		
    		
  			for(int j=0; j<path_len; j++){  
          
  				double[] d = (double[])apath.get(j);
  				tempxpoly1[j] = (int)((d[0]*scale)+xOffset+xresize);
  				tempypoly[j] = (int)((-d[1]*scale)+yOffset); 
  				tempxpoly2[j] = tempxpoly1[j] + imageXspace;
  				tempxpoly_mid[j] = tempxpoly1[j] + imageXspace/2;
  				tempypoly_mid[j] = tempypoly[j] + imageYspace;
  			}
    		
    		// -9999.9999 marks a missing value
    		double currentYearValue = TCmaps.Missingdata;  
    		double nextYearValue = TCmaps.Missingdata;  
    		
    		HashMap<String, LinkedList> data = mapFrm.getDataListInUSe();
    		// Region IDs are trimmed to match the data keys; a region with no data keeps both
    		// values at the missing marker.
    		LinkedList stateData = data.get(apath.getID().trim());
    	
    		if(stateData != null){
    			
    			currentYearValue = Double.parseDouble(stateData.get(page).toString());
    					    				
    			// The next value is only read when a following year exists, so the last page keeps
    			// nextYearValue missing.
    			if(page < yearCount -1)
    				nextYearValue = Double.parseDouble(stateData.get(page+1).toString());
    		}
    		
    		
    		drawEachMap(currentYearValue, nextYearValue, g2d, path_len, tempxpoly1, 
    				tempxpoly2, tempypoly, tempxpoly_mid, tempypoly_mid);

  		}
  	
  		g2d.dispose();
    	Lb_animation.setIcon(new ImageIcon(imagePage));
  	}
  
  
  	
  	/* It draws the data maps of one region for a particular period of focus view,
  	 * implemented by each concrete focus view.  
  	 */
  	public abstract void drawEachMap(double currentYearValue, double nextYearValue, 
    		Graphics2D g2d, int path_len, int[] tempxpoly1, int[] tempxpoly2, 
    			int[] tempypoly, int[] tempxpoly_mid, int[] tempypoly_mid);
  	

  	/* (non-Javadoc)
  	 * @see java.lang.Runnable#run()
  	 */
  	public void run(){
       
  		int i;
  		
  		// Runs to yearCount-2, the last slider position; a cleared threadFlag saves the position
  		// and leaves early.
  		for(i=startIndex; i<yearCount-1; i++){
  			if(!threadFlag){
  				startIndex = i;
  				break;
  			}
  			
  			showPage(i);   
  			
  			try{
  				// 200 ms per frame sets the playback speed; each setValue redraws through
  				// stateChanged.
  				Thread.sleep(200);
  			}
  			catch(InterruptedException ie){
  				ie.printStackTrace();
  			}
  		}
  		
  		// Only a full run resets startIndex to 0, so the next play starts from the first year.
  		if(i == yearCount-1){
  			startIndex = 0;
  			showPage(i);
  		}
  		
  		// Clears thread so the start button can create a new one.
  		stop();
  	}
  	
  	
  	/**
  	 * Moves the slider to a page on the event thread, where stateChanged draws it, so playback
  	 * never draws beside paint.
  	 */
  	private void showPage(final int page){
  		
  		SwingUtilities.invokeLater(new Runnable(){
  			public void run(){
  				jSlider.setValue(page);
  			}
  		});
  	}
  	

  	public void stop(){
  		
  		if(thread != null){
  			try{
  				thread.interrupt();
  				thread = null;
  			}
  			catch(Exception e){
  				e.printStackTrace();				
  			}
  		}
  	}
  	
  
  	/* (non-Javadoc)
  	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
  	 */
  	public void actionPerformed(ActionEvent ev) {

  		if(ev.getSource() == startBtn){
  			
  			// A second play press while a thread is running is ignored.
  			if(thread == null){
  				threadFlag = true;
  				thread = new Thread(this);
  				thread.start();
  			}
  		}
  		else if(ev.getSource() == stopBtn){
  			// Only clears the flag; run() sees it on its next step, saves the position and calls
  			// stop().
  			threadFlag = false;
  		}
  	}


  	/**
  	 * It updates all the maps in the focus view, corresponding to the movement of the slider bar.
  	 */
  	public void update(){
  		
  		startIndex = jSlider.getValue();
      	drawPage(startIndex);
  	}  

  
  	/**
  	 * Similarly, it will update all the maps when it listens to the dragging of the slider bar.
  	 */
  	public void stateChanged(ChangeEvent e){
   
  		JSlider source = (JSlider)e.getSource();
  		// While the thumb is dragged nothing is redrawn; the page is drawn once on release.
  		if(!source.getValueIsAdjusting()){
  			startIndex = jSlider.getValue();
  			drawPage(startIndex);
  		}
  	}

  
  	class WindowEventHandler extends WindowAdapter{
  		public void windowClosing(WindowEvent e){
  			// The flag is cleared before dispose so a running playback thread ends.
  			threadFlag = false;
  			stop();
  			dispose();
  		}
  	}
}
