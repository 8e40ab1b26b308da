import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Map view showing one row with a map per year. Clicking a slider bar picks its band: regions whose
 * value lies in that band are filled with the band's colour, every other region is gray.
 */
public class BinaryMap extends RegionMoveMap {

	public BinaryMap(TCmaps map) {
		super(map, "Binary Map");
	}

	/**
	 * set up the slider colors and percents.
	 */
	protected void initiate() {
		// The three default band colours are set first; the two following calls then read the
		// binary map parameters from the project file.
		slider.setLowColor(DefaultSettings.Binarymap_sliderLowColor);
		slider.setMidColor(DefaultSettings.Binarymap_sliderMidColor);
		slider.setHighColor(DefaultSettings.Binarymap_sliderHighColor);
		slider.setColors(getParameters(mapFrm));
		slider.setPercents(getParameters(mapFrm));
	}

	/**
	 * get the binary map parameters from the project file reader.
	 */
	public Map<String, Object> getParameters(TCmaps mapFrm) {
		return mapFrm.getProjectFileReader().getBinaryMapParameters();
	}

	/**
	 * add a listener that redraws the maps after a single click picked or cleared a band.
	 */
	public void layoutGUI() {
		super.layoutGUI();
		// Added after the superclass listener, so it runs once the click has set the entered bar.
		sliderPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only the first click of a left-button sequence redraws; the second click of a
				// double click reports a count of 2 and is ignored.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
					redrawPickedBand();
				}
			}
		});
	}

	/**
	 * change the color of the picked band; unlike the superclass the band stays picked.
	 */
	public void changeColorAction(Container component) {
		// Without a picked band nothing happens, and the band stays picked afterwards.
		if (slider.getBarEntered() != null) {
			slider.mouseClicked(component);
			drawAllSliders();
			// Redrawing with the band still picked shows the new colour at once, in the map and in
			// an open focus view.
			redrawPickedBand();
		}
	}

	/**
	 * redraw the map and an open focus view.
	 */
	private void redrawPickedBand() {
		draw_map();
		if (focusView != null) {
			focusView.update();
		}
	}

	public void computeSize() {
		super.computeSize();
		// One row instead of the three of the superclass; the widths and the slider are kept. The
		// inherited drawUSOutline still draws the two lower copies, which fall below this image.
		totalImageHeight = yScreenOffset + imageHeight + imageHeightPadding - 15;

		int width = getSize().width;
		int height = getSize().height;
		// The image is created again with the one-row height, and its width is kept.
		map_img = (BufferedImage) getContentPane().createImage(map_img.getWidth(), totalImageHeight);
		// 52 instead of 30 pixels leave room for the horizontal scrollbar when the maps do not fit.
		int scrollHeight = Math.min(totalImageHeight + (totalImageWidth < width ? 30 : 52), height - 230);
		// The scroll area is capped at the window height less 230, so the 300-pixel slider panel
		// below it starts inside the window. For example, a 700-pixel window allows at most 470.
		jscrl.setBounds(0, 60, width - 8, scrollHeight);
		sliderPanel.setBounds(0, 60 + scrollHeight, width, 300);
	}

	public void draw_box() {
		int yoff = yScreenOffset + 1;
		int xoff = xScreenOffset - 5;
		int boxWidth = yearCount * (imageWidth + imageWidthPadding);

		Graphics2D g2d = map_img.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, map_img.getWidth(), map_img.getHeight());
		g2d.setColor(backColor);
		// The box spans all yearCount maps side by side. For example, 3 years of 200-pixel maps
		// with 20 pixels of padding give 660.
		g2d.fillRect(xoff, yoff - 20, boxWidth, imageHeight + imageHeightPadding);
		g2d.setColor(Color.black);
		g2d.drawRect(xoff, yoff - 20, boxWidth, imageHeight + imageHeightPadding);
		g2d.dispose();

		g2d = yearLabel_img.createGraphics();
		g2d.setColor(Color.white);
		g2d.clearRect(0, 0, totalImageWidth, 30);
		g2d.dispose();
	}

	/**
	 * This function draws each region in the map, the same rule FocusViewBinarymap uses.
	 * 
	 * @param type
	 *            null for the first pass, which draws the gray regions below the outline; non-null
	 *            for the second pass, which draws the regions of the picked band above it
	 */
	public void drawEachRegionInMap(int yearIndex, int leftx, int rightx, int topy, int boty, double conx, double cony,
			double scale, Graphics2D g2d, LaPath apath, String type) {
		int path_len = apath.size();
		int[] tempXpoly = new int[path_len];
		int[] tempYpoly = new int[path_len];
		// The lower two rows of the superclass are not drawn; one scratch array takes both.
		int[] unused = new int[path_len];
		// The same scratch array takes both lower-row outputs, because their values are never
		// read.
		calculatePositions(conx, cony, scale, apath, path_len, tempXpoly, tempYpoly, unused, unused);

		Color clr = getPickedColor(apath.getCurrentValue());
		// Each region is drawn in exactly one of the two passes: gray in the first pass when its
		// value is outside the picked band, or in colour in the second pass when it is inside.
		if (type == null && clr == null) {
			g2d.setColor(DefaultSettings.graycolor);
			g2d.fillPolygon(tempXpoly, tempYpoly, path_len);
			g2d.setColor(Color.white);
			g2d.drawPolygon(tempXpoly, tempYpoly, path_len);
		} else if (type != null && clr != null) {
			g2d.setColor(clr);
			g2d.fillPolygon(tempXpoly, tempYpoly, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempXpoly, tempYpoly, path_len);
		}
	}

	/**
	 * get the color of the band picked on the slider.
	 * 
	 * @return the band's color if the value lies in the picked band, null otherwise (no band
	 *         picked, another band or a missing value)
	 */
	private Color getPickedColor(double value) {
		String bar = slider.getBarEntered();
		// Only the picked bar's range is tested, so a value gets at most that one band's colour.
		if ("high".equals(bar) && slider.isInHighRange(value)) {
			return slider.getHighColor();
		}
		if ("mid".equals(bar) && slider.isInMidRange(value)) {
			return slider.getMidColor();
		}
		if ("low".equals(bar) && slider.isInLowRange(value)) {
			return slider.getLowColor();
		}
		return null;
	}

	/**
	 * check if this view has focus view.
	 * 
	 * @return true.
	 */
	public boolean hasFocusView() {
		return true;
	}

	/**
	 * bring up the focus view.
	 **/
	public void createFocusView() {
		// Only one focus view exists at a time; a second request brings the open one forward.
		if (focusView == null) {
			focusView = new FocusViewBinarymap(mapFrm, slider);
			focusView.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					focusView.setVisible(false);
					focusView.dispose();
					// Clearing the field lets the next request build a new view and stops
					// redrawPickedBand from updating a disposed one.
					focusView = null;
				}
			});
		} else {
			focusView.requestFocus();
		}
	}

	public String getViewName() {
		return ProjectFileReader.BINARYMAP_NAME;
	}
}
