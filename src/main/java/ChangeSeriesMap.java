import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Map;

/**
 * Map view showing each year's regions twice, a top row for the year's own value and a lower row
 * offset to the right for the change to the next year.
 */
public class ChangeSeriesMap extends RegionMoveMap {

	private Color backColor;

	public ChangeSeriesMap(TCmaps map) {
		super(map, "Change Series Map");
		backColor = DefaultSettings.PanelBackgroundColor;
	}

	/**
	 * set up the slider colors, percents and position.
	 */
	protected void initiate() {
		slider.setLowColor(DefaultSettings.ChangeSeries__sliderLowColor);
		slider.setMidColor(DefaultSettings.ChangeSeries__sliderMidColor);
		slider.setHighColor(DefaultSettings.ChangeSeries_sliderHighColor);
		slider.setColors(getParameters(mapFrm));
		slider.setPercents(getParameters(mapFrm));
		// Leaves room above the slider bar; initiate() relies on slider being created by the
		// superclass first.
		slider.setYStart(45);
	}

	/**
	 * customize the screen size.
	 */
	protected void initiateParameters() {
		// Assigned before the superclass call so its parameter setup sees the shorter screen
		// height.
		SCREEN_HEIGHT = 550;
		super.initiateParameters();
	}

	/**
	 * get the change series parameters from the project file reader.
	 */
	public Map<String, Object> getParameters(TCmaps mapFrm) {
		return mapFrm.getProjectFileReader().getChangeSeriesParameters();
	}

	public void computeSize() {
		// Each year takes imageWidth plus a 15 pixel gap, plus half an image of slack at the
		// right; with 4 years and imageWidth 100 this gives 4*115+50 = 510.
		totalImageWidth = yearCount * (imageWidth + 15) + imageWidth / 2;
		// Two rows of images, one per view, less 15 pixels of overlap.
		totalImageHeight = yScreenOffset + 2 * imageHeight - 15;

		int width = this.getSize().width;
		int height = this.getSize().height;

		titlePanel.setBounds(0, 0, width, 65);
		yearLabel_img = (BufferedImage) this.getContentPane().createImage(Math.max(width - 10, totalImageWidth), 30);
		title_img = (BufferedImage) titlePanel.createImage(width, 65);
		slider_img = (BufferedImage) sliderPanel.createImage(width, 200);
		// Slider is at most 36% of the window width and never wider than the span from the first
		// image to the last; with width 1000 and total 510 this is min(360, 280) = 280.
		slider.setLengths(Math.min((int) Math.round(0.36 * width), totalImageWidth - imageWidth - 15 - imageWidth / 2));
		slider.setXStart((getWidth() - slider.getWholeLength()) / 2);

		// When all years fit, the map is centred horizontally and the scroll area is 30 pixels
		// taller than the image; otherwise a fixed 20 pixel margin is used and 52 pixels leave
		// room for the horizontal scrollbar.
		if (totalImageWidth < width) {
			map_img = (BufferedImage) this.getContentPane().createImage(Math.max(width - 10, totalImageWidth),
					totalImageHeight);
			// The slider panel always sits directly under the scroll area and at least 230 pixels
			// are reserved below it for the slider.
			sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 30, height - 230), width, 300);
			xScreenOffset = (width - totalImageWidth) / 2 + 5;
			jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 30, height - 230));
		} else {
			map_img = (BufferedImage) this.getContentPane().createImage(Math.max(width - 10, totalImageWidth + 10),
					totalImageHeight);
			sliderPanel.setBounds(0, 60 + Math.min(totalImageHeight + 52, height - 230), width, 300);
			xScreenOffset = 20;
			jscrl.setBounds(0, 60, width - 8, Math.min(totalImageHeight + 52, height - 230));
		}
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
	 * check if this map has two views.
	 * 
	 * @return true.
	 **/
	protected boolean hasTwoViews() {
		return true;
	}

	/**
	 * check if the second year/time in the view has mixed color.
	 * 
	 * @return true.
	 */
	protected boolean hasMixedColor() {
		return true;
	}

	/**
	 * check if this view check the missing value color.
	 * 
	 * @return true. This map handles missing value color.
	 */
	protected boolean handleMissingColor() {
		return true;
	}

	/**
	 * bring up the focus view.
	 **/
	public void createFocusView() {

		// Only one focus view exists at a time; closing it clears the field so the next call
		// builds a new one.
		if (focusView == null) {
			focusView = new FocusViewChangeSeries(mapFrm, slider, missingValueColor, lowMixedColor, highMixedColor);
			focusView.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					focusView.setVisible(false);
					focusView.dispose();
					focusView = null;
				}
			});
		} else {
			focusView.requestFocus();
		}
	}

	public void draw_box() {

		// Box is drawn 20 pixels above the region origin and spans both rows, with a horizontal
		// line splitting the two rows.
		int yoff = yScreenOffset + 1;
		int xoff = xScreenOffset - 5;

		Graphics2D g2d = map_img.createGraphics();

		g2d.setColor(Color.white);
		g2d.clearRect(0, 0, map_img.getWidth(), map_img.getHeight());

		if (isChangeView) {
			g2d.setColor(backColor);
			// In the change view the last year has no lower row, so the box ends half an image
			// earlier.
			g2d.fillRect(xoff, yoff - 20, totalImageWidth - imageWidth / 2, 2 * imageHeight);
			g2d.setColor(Color.black);
			g2d.drawRect(xoff, yoff - 20, totalImageWidth - imageWidth / 2, 2 * imageHeight);
			g2d.drawLine(xoff, (yoff - 20) + imageHeight, xoff + totalImageWidth - imageWidth / 2,
					yoff - 20 + imageHeight);
		} else {
			g2d.setColor(backColor);
			g2d.fillRect(xoff, yoff - 20, totalImageWidth - 20, 2 * imageHeight);
			g2d.setColor(Color.black);
			g2d.drawRect(xoff, yoff - 20, totalImageWidth - 20, 2 * imageHeight);
			g2d.drawLine(xoff, yoff - 20 + imageHeight, xoff + totalImageWidth - 20, yoff - 20 + imageHeight);

			// Vertical divider in the lower row before the last column, whose lower image is wider
			// (see calculatePositions).
			g2d.drawLine(xoff + totalImageWidth - 40 - imageWidth, yoff - 20 + imageHeight,
					xoff + totalImageWidth - 40 - imageWidth, yoff - 20 + 2 * imageHeight);
		}

		g2d.dispose();
		g2d = yearLabel_img.createGraphics();
		g2d.setColor(Color.white);
		// Clears only totalImageWidth, although yearLabel_img may be wider when the window is
		// wider.
		g2d.clearRect(0, 0, totalImageWidth, 30);
		g2d.setColor(Color.black);
		g2d.drawLine(xoff, 30, xoff + yearCount * (imageWidth + 15), 30);

		g2d.dispose();
	}

	/**
	 * This function draw each region in the map.
	 * 
	 * @param yearIndex
	 *            The index of current year
	 * @param leftx
	 *            The minimal x coordinator of the current region
	 * @param rightx
	 *            The maximal x coordinator of the current region
	 * @param topy
	 *            The minimal y coordinator of the current region
	 * @param boty
	 *            The maximal y coordinator of the current region
	 * @param conx
	 *            The x offset of the view
	 * @param cony
	 *            The y offset of the view
	 * @param scale
	 *            The scale of the view
	 * @param g2d
	 *            The graphics used to draw this region
	 * @param apath
	 *            The path of the current region
	 */
	public void drawEachRegionInMap(int yearIndex, int leftx, int rightx, int topy, int boty, double conx, double cony,
			double scale, Graphics2D g2d, LaPath apath, String type) {
		// calculate new points given the offset;
		int path_len = apath.size();
		int[] tempXpoly_1 = new int[path_len];
		int[] tempXpoly_2 = new int[path_len];
		int[] tempYpoly_1 = new int[path_len];
		int[] tempYpoly_2 = new int[path_len];

		calculatePositions(yearIndex, conx, cony, scale, apath, path_len, tempXpoly_1, tempXpoly_2, tempYpoly_1,
				tempYpoly_2);

		// A null type skips the upper row, so only the lower row is painted on that pass.
		if (type != null) {
			g2d.setColor(getColor(apath.getCurrentValue(), missingValueColor));
			g2d.fillPolygon(tempXpoly_1, tempYpoly_1, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempXpoly_1, tempYpoly_1, path_len);
		}

		Color clr;
		// The lower row shows the change to the next year; the last year has no next value, so
		// outside the change view it uses the slider based color and in the change view nothing is
		// drawn.
		if (yearIndex != yearCount - 1) {
			clr = getColor(apath.getCurrentValue(), apath.getNextValue(), null);
		} else if (yearIndex == yearCount - 1 && !isChangeView) {
			clr = getColor(apath, slider, null);
		} else {
			return;
		}

		// A null type with no color fills gray with a white border; a null type with a color and a
		// non-null type without a color draw nothing in the lower row.
		if (type == null && clr == null) {
			g2d.setColor(DefaultSettings.graycolor);
			g2d.fillPolygon(tempXpoly_2, tempYpoly_2, path_len);
			g2d.setColor(Color.white);
			g2d.drawPolygon(tempXpoly_2, tempYpoly_2, path_len);
		} else if (type != null && clr != null) {
			g2d.setColor(clr);
			g2d.fillPolygon(tempXpoly_2, tempYpoly_2, path_len);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempXpoly_2, tempYpoly_2, path_len);
		}
	}

	/**
	 * calculate the positions of the current path.
	 */
	private void calculatePositions(int yearIndex, double conx, double cony, double scale, LaPath apath, int path_len,
			int[] tempXpoly_1, int[] tempXpoly_2, int[] tempYpoly_1, int[] tempYpoly_2) {

		for (int i = 0; i < path_len; i++) {
			double[] point = (double[]) apath.get(i);
			tempXpoly_1[i] = (int) (point[0] * scale + conx);
			// Y is negated because map coordinates grow upward while screen coordinates grow
			// downward.
			tempYpoly_1[i] = (int) (-1 * point[1] * scale + cony);
			if (yearIndex == yearCount - 1 && !isChangeView) {
				// The last year's lower copy is shifted 11/25 of an image width instead of 1/3;
				// with imageWidth 150 that is 66 instead of 50.
				tempXpoly_2[i] = tempXpoly_1[i] + imageWidth * 11 / 25;
			} else {
				tempXpoly_2[i] = tempXpoly_1[i] + imageWidth / 3;
			}
			// The lower copy always sits exactly one image height below the upper one.
			tempYpoly_2[i] = tempYpoly_1[i] + imageHeight;
		}
	}

	public void setRegionValues(int yearIndex, LaPath apath) {

		// Regions without data keep their previous values and are not given a slider range.
		LinkedList stateData = mapFrm.getDataListInUSe().get(apath.getID().trim());

		if (stateData != null) {
			// Values are read by year index, so each region's list must have at least yearCount
			// entries.
			apath.setCurrentValue(Double.parseDouble(stateData.get(yearIndex).toString()));
			if (yearIndex != yearCount - 1) {
				apath.setNextValue(Double.parseDouble(stateData.get(yearIndex + 1).toString()));
			}
			// The slider range is set once per region, on the first year.
			if (yearIndex == 0) {
				setRegionSliderRange(apath, stateData, slider);
			}
		}
	}

	public void drawUSOutline(int yearIndex, Graphics2D g2d, int leftx, int rightx, int topy, int boty, double conx,
			double cony, double scale) {
		if (mapFrm.getUSList() == null) {
			return;
		}
		int US_len = mapFrm.getUSList().size();

		for (int j = 0; j < US_len; j++) {
			LaPath USpath = mapFrm.getUSList().get(j);
			int USpath_len = USpath.size();
			int[] tempX_US_1 = new int[USpath_len];
			int[] tempX_US_2 = new int[USpath_len];
			int[] tempY_US_1 = new int[USpath_len];
			int[] tempY_US_2 = new int[USpath_len];
			calculatePositions(yearIndex, conx, cony, scale, USpath, USpath_len, tempX_US_1, tempX_US_2, tempY_US_1,
					tempY_US_2);
			g2d.setColor(Color.black);
			g2d.drawPolygon(tempX_US_1, tempY_US_1, USpath_len);
			// The white lower outline is skipped only for the last year in the change view,
			// matching the region drawing.
			if (yearIndex != yearCount - 1 || !isChangeView) {
				g2d.setColor(Color.white);
				g2d.drawPolygon(tempX_US_2, tempY_US_2, USpath_len);
			}
		}
	}

	public Slider getSlider() {
		return slider;
	}

	public String getViewName() {
		// Short view name used to identify this map.
		return "TR";
	}
}
