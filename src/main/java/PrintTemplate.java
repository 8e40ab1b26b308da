/*
 * Exports a template's current view as one PNG. On the action event the user picks a destination,
 * and the title, year label, map and slider images are fetched from the template into fields.
 * These are then laid onto a white canvas whose arrangement depends on the template's concrete
 * type. The image fields are filled only in actionPerformed, so drawImage and getRealHeight rely
 * on that call having run first. Any failure while fetching, drawing or writing is reported in an
 * error dialog rather than thrown.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PrintTemplate implements ActionListener {

    private TemplateInterface template;
    /**
     * Shared by every instance and set as the save dialog's active filter.
     */
    protected static final FileFilter PNG_FILES = new ExportFileFilters(new String[] { "png" }, "PNG");
    
    private BufferedImage titleImg;
    private BufferedImage yearLabelImg;
    private BufferedImage mapImg;
    private BufferedImage sliderImg;
    
    public PrintTemplate(TemplateInterface template) {
    	this.template = template;
    }

	@Override
	public void actionPerformed(ActionEvent ev) {
		File dstFile = null;
        
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setFileFilter(PNG_FILES);

        // A cancelled or failed dialog returns before any image is requested.
        if (fileChooser.showSaveDialog(template.getTopParent()) != JFileChooser.APPROVE_OPTION)
            return;

        dstFile = fileChooser.getSelectedFile();

        try {
        	// Images are fetched anew on each export, so the file reflects the template at the
        	// moment of saving.
        	titleImg = template.getTitleImg();
        	yearLabelImg = template.getYearLabelImg();
        	mapImg = template.getMapImg();
        	sliderImg = template.getSliderImg();
        	
            writeImageFile(dstFile);
        } catch(Exception e) {
        	JOptionPane.showMessageDialog(template.getTopParent(), "The image could not be saved: " + e, null, JOptionPane.ERROR_MESSAGE);
        }
	}
	

	private void writeImageFile(File file) throws IOException {
        if (file != null) {
            // The suffix test is case-sensitive: "map" becomes "map.png", and "map.PNG" becomes
            // "map.PNG.png".
            if (!file.getName().endsWith(".png"))
                file = new File(file.getParent(), file.getName() + ".png");
        }
        // The canvas is as wide as the template and as tall as getRealHeight, so anything drawn
        // beyond either edge is clipped.
        BufferedImage image = new BufferedImage(getRealWidth(), getRealHeight(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		// The image type has no alpha and starts black, so the white fill gives gaps and
		// transparent pixels a white background.
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		
        drawImage(g);
		
        // The file is opened only once the image is drawn, and closed even when encoding fails.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024 * 1024)) {
        	ImageIO.write(image, "png", bos);
        }
    }

    protected void drawImage(Graphics2D g) {
		
    	// Parts below the title start at its height, and a null title counts as zero height.
    	int height = titleImg==null?0:titleImg.getHeight();
    	
    	int width = template.getWidth();
    	
    	// A categories column sits at the left edge under the title, and the year label, map and
    	// slider are shifted right by its width.
    	if(template instanceof InterposedChangePlot) {
    		
    		g.drawImage(titleImg, 0, 0, null);
    		
    		InterposedChangePlot twoWayMap = (InterposedChangePlot)template;
    		g.drawImage(yearLabelImg, twoWayMap.getCategories_img().getWidth(), height, null);
    		height += yearLabelImg.getHeight();
    		
    		g.drawImage(twoWayMap.getCategories_img(), 0, height, null);
    		g.drawImage(mapImg, twoWayMap.getCategories_img().getWidth(), height, null);
    		
    		height += mapImg.getHeight();
    		g.drawImage(sliderImg, twoWayMap.getCategories_img().getWidth(), height, null);
    		
    	} else if(template instanceof TwoDifferenceMap) {
    		
    		g.drawImage(titleImg, 0, 0, null);
    		g.drawImage(yearLabelImg, 0, height, null);
    		height += yearLabelImg.getHeight();
    		g.drawImage(mapImg, 0, height, null);
    		
    		// The slider overlays the map, right-aligned to the template width and starting 25
    		// pixels above the map's top edge.
    		g.drawImage(sliderImg, width-sliderImg.getWidth(), height-25, null);  		
		} else if(template instanceof SubsetCrossPlot) {			
			// The slider takes the left column from the top, and the title, label and map are
			// shifted right by its width.
			g.drawImage(titleImg, sliderImg.getWidth(), 0, null);
			g.drawImage(yearLabelImg, sliderImg.getWidth(), height, null);
			g.drawImage(sliderImg, 0, 0, null);
			height += yearLabelImg.getHeight();
			g.drawImage(mapImg, sliderImg.getWidth(), height, null);
    	} else if(template instanceof PairedDifferencePlot) {
    		
    		PairedDifferencePlot difTS = (PairedDifferencePlot)template;
    		// Map and chart sit side by side with no title, and getRealHeight uses the map height
    		// alone.
    		g.drawImage(mapImg, 0, 0, null);

    		g.drawImage(difTS.getChartImg(), mapImg.getWidth(), 0, null);
    		
    	} else if (template instanceof CognosticView) {
			CognosticView cogs = (CognosticView)template;
			BufferedImage rowMeanImg = cogs.getRowMeanImg();

			// Without an explanatory variable, the row-mean image sits left of the year label and
			// map, with a 4-pixel gap before the map, and the slider starts at the left edge
			// below.
			if(cogs.hasExplanatoryVar() == false) {
				g.drawImage(titleImg, 0, 0, null);
				g.drawImage(yearLabelImg, rowMeanImg.getWidth(), height, null);
				g.drawImage(rowMeanImg, 0, height, null);
				height += yearLabelImg.getHeight()+4;
				g.drawImage(mapImg, rowMeanImg.getWidth(), height, null);
				height += mapImg.getHeight();
				g.drawImage(sliderImg, 0, height, null);
			} else {
				// With one, the explanatory slider occupies the far-left column from the top, the
				// row-mean image comes next, and the year label and map start after both widths.
				BufferedImage EVSliderImg = cogs.getEVSliderImg();
				
				g.drawImage(titleImg, 0, 0, null);
    			g.drawImage(yearLabelImg, EVSliderImg.getWidth()+rowMeanImg.getWidth(), height, null);
    			g.drawImage(EVSliderImg, 0, 0, null);  			
    			g.drawImage(rowMeanImg, EVSliderImg.getWidth(), height, null);
    			
    			height += yearLabelImg.getHeight();
    			g.drawImage(mapImg, EVSliderImg.getWidth()+rowMeanImg.getWidth(), height, null);
    			height += mapImg.getHeight();
    			g.drawImage(sliderImg, 0, height, null);	
			}		
		} else {
			drawTemplateImage(g, height);
		}
	}
    
    /**
     * Stacks the title, year label, map and slider vertically, leaving a 4-pixel gap after the
     * label that fits within the 10-pixel allowance in getRealHeight.
     */
    private void drawTemplateImage(Graphics2D g, int height) {
    	g.drawImage(titleImg, 0, 0, null);
		g.drawImage(yearLabelImg, 0, height, null);
		height += yearLabelImg.getHeight()+4;
		g.drawImage(mapImg, 0, height, null);
		height += mapImg.getHeight();
		g.drawImage(sliderImg, 0, height, null);
    }
    
    protected int getRealHeight() {
    	// These two layouts leave the slider out of the height because it overlays the map or sits
    	// beside it. A 400-pixel map, 30-pixel label and 40-pixel title give 480.
    	if (template instanceof TwoDifferenceMap || template instanceof SubsetCrossPlot) {
    		return mapImg.getHeight() + yearLabelImg.getHeight() + titleImg.getHeight() + 10;
    	} else if (template instanceof PairedDifferencePlot) {
    		return mapImg.getHeight();
    	} else if (template instanceof RegionMoveMap) {
    		RegionMoveMap reg = (RegionMoveMap)template;
    		return mapImg.getHeight() + sliderImg.getHeight() + yearLabelImg.getHeight() + titleImg.getHeight() + 10;	
    	} else {
    		return mapImg.getHeight() + sliderImg.getHeight() + yearLabelImg.getHeight() + titleImg.getHeight() + 10;
    	}
    }

    protected int getRealWidth() {
    	return template.getWidth();
    }
 
}
