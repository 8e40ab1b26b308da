/*
 * Draws a three-band grid of raster maps, one column per category (year). The middle band colours
 * each grid cell by the slider range (low, mid or high) its value falls in. The top band marks
 * cells that move up a range by the next category, and the bottom band marks cells that move down.
 * The panels, labels, slider and a shared parameter map all belong to the TCmaps frame, and the
 * parameter map holds fonts, titles and colours. repaint runs computeSize to size the images and
 * set bounds, then draw_box, draw_title, updateSlider and draw_map, which paints each column
 * through draw_Region. Mouse and key handlers drag the slider bars, select and move titles or year
 * labels with Ctrl plus the arrow keys, and open edit dialogs.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class represents a rising/falling map view
 */
public class RisingFallingMap1 implements TemplateInterface, MouseMotionListener,
                                         MouseListener, KeyListener {
    /**
     * RISING and FALLING tell getColor(current, next, ...) which band to answer for: RISING is the
     * top band and FALLING the bottom band.
     */
    private final int RISING = 1;
    private final int FALLING = 2;
    private boolean mouse_dragged = false;
    private TCmaps mapFrm;
    private int yearCount;
    private int regionListLength;
    private int totalImageWidth;
    private int totalImageHeight;
    private int imageWidth = 160;
    /**
     * The default height scales the default width; 160 * 97 / 153 gives 101 in integer arithmetic.
     * computeSize replaces both values from the grid size and the map scale before any drawing.
     */
    private int imageHeight = imageWidth * 97 / 153;
    /**
     * Left edge of the first column inside map_img; computeSize sets it to 20 when the columns
     * overflow the window and centres the columns otherwise.
     */
    private int xScreenOffset = 40;
    /**
     * Used by draw_box for the frame top and by drawYearLabel for the label baseline, which is 20
     * + 7 = 27 inside the 30-pixel label image.
     */
    private int yScreenOffset = 20;
    /**
     * These components belong to the TCmaps frame and are copied in by the constructor; the view
     * lays them out, attaches listeners and sets icons on the labels.
     */
    public JPanel graphPanel;
    public JPanel sliderPanel;
    public JPanel titlePanel;
    public JScrollPane jscrl;
    public JLabel Lb_map;
    public JLabel Lb_title;
    public JLabel Lb_year;
    public JLabel Lb_slider;
    /**
     * Offscreen images are recreated by computeSize on each repaint; the draw methods paint into
     * them and then wrap them in new ImageIcons on the matching labels.
     */
    private BufferedImage map_img;
    private BufferedImage yearLabel_img;
    private BufferedImage title_img;
    private BufferedImage slider_img;
    /**
     * Data range from the frame, refreshed by dataPreparation and handed to the slider in
     * updateSlider.
     */
    private double min, max;
    public Slider slider;
    private Color backColor = DefaultSettings.PanelBackgroundColor;
    /**
     * Alignment of the rising and falling bands against the year columns; the code recognises "0",
     * "1/2" and "1".
     */
    private String toggle;
    /**
     * Label positions keyed by category text; null means the map is created afresh on the next
     * draw.
     */
    private HashMap<String, LabelPosition> yearLabelPositionsMap;
    /**
     * True while the year labels are selected; drawYearLabel then outlines each label in orange,
     * and keyPressed moves them.
     */
    private boolean yearLabelVisualEffect = false;

    /**
     * Positions stored under "title" and "subtitle"; titleVisualShape below holds their outline
     * rectangles for click hit tests and the highlight.
     */
    private HashMap<String, LabelPosition> titlePositionsMap;
    private HashMap<String, Rectangle> titleVisualShape;
    private SubViewTemplate.TitleVisualEffect titleVisualEffect = SubViewTemplate.TitleVisualEffect.NONE;
    /**
     * Fill for cells whose value equals TCmaps.Missingdata, and the default band colour for a pair
     * with a missing side in draw_Region; jbInit replaces it from the parameters when an entry
     * exists.
     */
    private Color missingValueColor = new Color(0, 0, 90);
    /**
     * Grid size in cells, from the frame's longitude width and latitude height; every pixel array
     * in draw_Region has fWidth * fHeight entries.
     */
    private int fWidth, fHeight;

    /**
     * @param map
     * @param toggle
     */
    public RisingFallingMap1(TCmaps map, String toggle) {
        // Passes the frame's current title as the title argument.
        this(map, map.getMapTitle(), toggle);
    }

    /**
     * @param map
     * @param title
     * @param toggle
     */
    public RisingFallingMap1(TCmaps map, String title, String toggle) {
        this.mapFrm = map;
        // The title set here is replaced in jbInit whenever the project parameters hold a "title"
        // entry.
        this.mapFrm.setMapTitle(title);
        this.toggle = toggle;
        this.graphPanel = this.mapFrm.graphPanel;
        this.sliderPanel = this.mapFrm.sliderPanel;
        this.titlePanel = this.mapFrm.titlePanel;
        this.jscrl = this.mapFrm.jscrl;
        this.Lb_map = this.mapFrm.Lb_map;
        this.Lb_title = this.mapFrm.Lb_title;
        this.Lb_year = this.mapFrm.Lb_year;
        this.Lb_slider = this.mapFrm.Lb_slider;
        this.slider = this.mapFrm.slider;
        this.fWidth = this.mapFrm.getLongitudeWidth();
        this.fHeight = this.mapFrm.getLatitudeHeight();
        // A failure inside jbInit is printed and swallowed, so the object is still created but may
        // be only partly set up.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * reset position maps
     */
    @Override
    public void resetPositionMaps() {
        // Setting these to null makes draw_title and drawYearLabel create new maps, which drops
        // any positions the user moved with the keys; titleVisualShape is not cleared here.
        yearLabelPositionsMap = null;
        titlePositionsMap = null;
        this.slider.resetPositionsMap();
    }

    /**
     * Returns if this view needs to draw missing value
     *
     * @return
     */
    @Override
    public boolean needDrawMissingValue() {
        return true;
    }

    /**
     * Save the percents of the slider
     */
    @Override
    public void saveSliderPercents() {
        // Writes the slider's current split points into the shared rising/falling parameter map.
        this.slider.savePercents(getParameters(mapFrm));
    }


    /**
     * Repaints only the year label strip and passes leftx 0 for every year, so label placement
     * leans on the positions draw_map already stored in yearLabelPositionsMap; the Lb_year click
     * handler does nothing while that map is null.
     */
    private void redrawYearLabels() {
        Graphics2D gd = yearLabel_img.createGraphics();
        gd.setColor(Color.white);
        // The white fill erases the labels of the previous pass before they are drawn again.
        gd.fillRect(0, 0, this.yearLabel_img.getWidth(), this.yearLabel_img.getHeight());
        gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < this.yearCount; i++)
            drawYearLabel(gd, i, 0);
        gd.dispose();
        Lb_year.setIcon(new ImageIcon(this.yearLabel_img));
    }


    /**
     * Reads titles, fonts and colors and sets up the components and their listeners
     */
    private void jbInit() {
        // Order matters. Project-file titles are read first, so the setters that follow re-apply
        // whatever ended up in the frame. Fonts get their defaults before anything reads them, and
        // dataPreparation runs last to load the category count and the range.
        readTitlesFromProjectFile(mapFrm);
        this.setMapTitle(mapFrm.getMapTitle());
        this.setMapSubTitle(mapFrm.getMapSubTitle());
        this.setSliderTitle(mapFrm.getSliderTitle());
        this.setSliderSubTitle(mapFrm.getSliderSubTitle());
        this.setFonts();
        // Slider colours and percents come from the same parameter map that saveColors and
        // saveSliderPercents write back to.
        this.slider.setColors(getParameters(mapFrm));
        this.slider.setPercents(getParameters(mapFrm));
        this.setMissingValueColor(getParameters(mapFrm));
        this.titlePanel.setBackground(Color.white);
        this.titlePanel.add(Lb_title);
        // The year labels are the scroll pane's column header, so they scroll sideways together
        // with the map columns.
        this.jscrl.setColumnHeaderView(Lb_year);
        this.jscrl.getColumnHeader().setOpaque(false);
        this.jscrl.setBorder(null);
        this.jscrl.setBackground(Color.white);
        this.jscrl.setForeground(Color.white);
        this.jscrl.getViewport().setBackground(Color.white);
        this.sliderPanel.add(Lb_slider);
        this.graphPanel.setBackground(Color.white);
        // With a null layout, the title, scroll and slider panels take their positions and sizes
        // from the setBounds calls in computeSize.
        this.graphPanel.setLayout(null);
        this.graphPanel.add(titlePanel);
        this.graphPanel.add(jscrl);
        this.graphPanel.add(sliderPanel);
        // The year label header takes focus and key events so that a selected label can be moved
        // with the arrow keys; the slider panel gets motion events for dragging its bars.
        this.Lb_year.addMouseListener(this);
        this.Lb_year.setFocusable(true);
        this.Lb_year.addKeyListener(this);
        this.jscrl.addMouseListener(this);
        this.sliderPanel.setBackground(Color.white);
        this.sliderPanel.addMouseMotionListener(this);
        this.sliderPanel.addMouseListener(this);
        this.sliderPanel.addKeyListener(this);
        this.titlePanel.addMouseListener(this);
        this.Lb_title.addKeyListener(this);
        dataPreparation();
    }

    /**
     * When the "missingValueColor" entry is absent, the current colour is kept.
     */
    private void setMissingValueColor(Map<String, Object> parameters) {
        Color clr = (Color) parameters.get("missingValueColor");
        if (clr != null)
            missingValueColor = clr;
    }

    /**
     * Preparation of data before drawing
     */
    @Override
    public void dataPreparation() {
        // One map column is drawn per category; min and max feed the slider range.
        this.yearCount = this.mapFrm.getCategories().length;
        this.min = this.mapFrm.getMin();
        this.max = this.mapFrm.getMax();
        this.resetPositionMaps();
    }

    /**
     * Repaints the view components
     */
    @Override
    public void repaint() {
        // Order matters: computeSize creates the images and sets component bounds before any draw
        // method paints into them, and draw_box clears the map image before draw_map paints the
        // columns over it.
        this.computeSize();
        this.draw_box();
        this.draw_title();
        this.updateSlider();
        this.draw_map();
    }

    /**
     * Repaints the titles
     */
    public void repaintTitles() {
        // Redraws the titles and the slider without touching the map images.
        this.draw_title();
        this.drawAllSliders();
    }

    /**
     * Repaints the rising or falling map
     */
    public void repaintMaps(String toggle) {
        // The box is repainted first so that bands drawn at the old shift are erased.
        this.toggle = toggle;
        this.draw_box();
        this.draw_map();
    }

    /**
     * Computes the size of the map image
     */
    private void computeSize() {
        // Example: fWidth 100, fHeight 60 and scale 1.6 give imageWidth 160 and imageHeight 96 +
        // 10 = 106. With 5 categories, totalImageWidth = 5 * 175 + 50 = 925 and totalImageHeight =
        // 20 + 318 - 15 = 323.
        this.imageWidth = (int) (fWidth * mapFrm.getMapScale());
        this.imageHeight = (int) (fHeight * mapFrm.getMapScale()) + 10;
        this.totalImageWidth = this.yearCount * (this.imageWidth + 15) + 50;
        this.totalImageHeight = this.yScreenOffset + 3 * this.imageHeight - 15;
        int width = this.getSize().width;
        int height = this.getSize().height;
        this.titlePanel.setBounds(0, 0, width, 65);
        // The images come from the content pane's createImage and are cast to BufferedImage; the
        // width never drops below totalImageWidth, so every column fits even when the window is
        // narrower.
        this.yearLabel_img = (BufferedImage) mapFrm.getContentPane().createImage(
                Math.max(width - 10, this.totalImageWidth), 30);
        this.title_img = (BufferedImage) mapFrm.getContentPane().createImage(width, 65);
        this.slider_img = (BufferedImage) mapFrm.getContentPane().createImage(width, 200);
        // When the columns fit, they are centred: a width of 1200 with totalImageWidth 925 gives
        // xScreenOffset = 275 / 2 + 15 = 152. The scroll pane height is capped at height - 230,
        // and the slider panel is placed directly below it.
        if (this.totalImageWidth < width) {
            this.xScreenOffset = (width - this.totalImageWidth) / 2 + 15;
            this.map_img = (BufferedImage) mapFrm.getContentPane().createImage(
                    Math.max(width - 10, this.totalImageWidth), this.totalImageHeight);
            this.jscrl.setBounds(0, 60, width - 8, Math.min(this.totalImageHeight + 30, height - 230));
            this.sliderPanel.setBounds(0, 60 + Math.min(this.totalImageHeight + 30, height - 230), width, 300);
        } else {
            this.map_img = (BufferedImage) mapFrm.getContentPane().createImage(
                    Math.max(width - 10, this.totalImageWidth), this.totalImageHeight);
            this.xScreenOffset = 20;
            // When the columns do not fit, they start at x 20, and the scroll pane gets 52 extra
            // pixels below the map instead of 30.
            this.jscrl.setBounds(0, 60, width - 8, Math.min(this.totalImageHeight + 52, height - 230));
            this.sliderPanel.setBounds(0, 60 + Math.min(this.totalImageHeight + 52, height - 230), width, 300);
        }
    }

    /**
     * Clears the whole map image, fills the three-band frame with backColor and draws the two
     * dividers at one and two imageHeights, then clears the year label strip.
     */
    private void draw_box() {
        int yoff = this.yScreenOffset + 1;
        // xoff sits 5 pixels left of the first column; yoff - 20 puts the frame top at y 1 with
        // the default yScreenOffset of 20.
        int xoff = this.xScreenOffset - 5;
        Graphics2D g2d = map_img.createGraphics();
        g2d.setColor(Color.white);
        g2d.clearRect(0, 0, map_img.getWidth(), map_img.getHeight());
        g2d.setColor(backColor);
        g2d.fillRect(xoff, yoff - 20, this.yearCount * (this.imageWidth + 15), 3 * this.imageHeight);
        g2d.setColor(Color.black);
        g2d.drawRect(xoff, yoff - 20, this.yearCount * (this.imageWidth + 15), 3 * this.imageHeight);
        g2d.drawLine(xoff, yoff - 20 + this.imageHeight, xoff + this.yearCount * (this.imageWidth + 15),
                yoff - 20 + this.imageHeight);
        g2d.drawLine(xoff, yoff - 20 + 2 * this.imageHeight, xoff + this.yearCount * (this.imageWidth + 15),
                yoff - 20 + 2 * this.imageHeight);
        g2d.dispose();
        g2d = this.yearLabel_img.createGraphics();
        g2d.setColor(Color.white);
        g2d.clearRect(0, 0, this.totalImageWidth, 30);
        g2d.dispose();
    }

    /**
     * Draws the title of the map
     */
    private void draw_title() {
        // Both labels are centred on the view width, with the title baseline at y 25 and the
        // subtitle at y 46 inside the 65-pixel title image.
        String title = this.getMapTitle();
        String subtitle = this.getMapSubTitle();
        int width = this.getSize().width;
        Graphics2D g = title_img.createGraphics();
        g.setColor(Color.white);
        g.clearRect(0, 0, title_img.getWidth(), title_img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Fonts are read on every draw, so a font changed through setFont shows on the next
        // redraw; setFonts ensures these keys hold a value.
        Font f1 = (Font) getParameters(this.mapFrm).get("TITLE_FONT");
        g.setColor(Color.black);
        g.setFont(f1);
        FontMetrics fm1 = g.getFontMetrics(f1);
        // The maps are created lazily, so after resetPositionMaps or a title change the labels get
        // fresh positions.
        if (this.titlePositionsMap == null)
            this.titlePositionsMap = new HashMap<String, LabelPosition>();
        if (this.titleVisualShape == null)
            this.titleVisualShape = new HashMap<String, Rectangle>();
        if (title != null) {
            SubViewTemplate.drawLabel(g, title, "title", (width - fm1.stringWidth(title)) / 2, 25,
                    this.titlePositionsMap);
            // setTitleVisualShape records the outline that inTitleArea later uses for click hit
            // tests and that the highlight below uses.
            SubViewTemplate.setTitleVisualShape("title", title, fm1, this.titlePositionsMap, this.titleVisualShape);
        }

        Font f2 = (Font) getParameters(this.mapFrm).get("SUBTITLE_FONT");
        g.setFont(f2);
        FontMetrics fm2 = g.getFontMetrics(f2);
        if (subtitle != null) {
            SubViewTemplate.drawLabel(g, subtitle, "subtitle", (width - fm2.stringWidth(subtitle)) / 2, 46,
                    this.titlePositionsMap);
            SubViewTemplate.setTitleVisualShape("subtitle", subtitle, fm2, this.titlePositionsMap,
                    this.titleVisualShape);
        }

        // Only the selected label (title or subtitle) gets a 3-pixel orange rounded outline; NONE
        // draws no outline.
        Rectangle rect = null;
        if (titleVisualEffect == SubViewTemplate.TitleVisualEffect.TITLE) {
            rect = this.titleVisualShape.get("title");
        } else if (titleVisualEffect == SubViewTemplate.TitleVisualEffect.SUBTITLE) {
            rect = this.titleVisualShape.get("subtitle");
        }
        if (rect != null) {
            g.setStroke(new BasicStroke(3));
            g.setColor(Color.orange);
            g.drawRoundRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(),
                    (int) rect.getHeight(), 5, 5);
        }
        g.dispose();
        Lb_title.setIcon(new ImageIcon(this.title_img));
    }

    /**
     * Updates the slider when titles changed or re-drawed
     */
    private void updateSlider() {
        // Hands the slider the data range and the sorted data, then sets its length and repaints
        // it.
        this.slider.setValues(this.min, this.max, this.mapFrm.getAllData_Sorted(), this.mapFrm.getAllDataLength(), this.mapFrm.getScaleType());
        int width = this.getSize().width;
        // The slider is 36% of the view width, capped at the map columns minus one column and the
        // margin. For example, width 1200 gives 432 against 925 - 50 - 160 = 715, so 432 is used.
        this.slider.setLengths(Math.min((int) Math.round(0.36 * width), this.totalImageWidth - 50 - imageWidth));
        this.drawAllSliders();
    }

    /**
     * Draws all sliders
     */
    private void drawAllSliders() {
        int width = this.getSize().width;
        // Centres the slider horizontally: width 1200 with a whole length of 432 gives xStart 384.
        // yStart 40 is also the reference for the hit test in mouseMoved.
        this.slider.setXStart((this.getWidth() - this.slider.getWholeLength()) / 2);
        this.slider.setYStart(40);
        Graphics2D g2d = this.slider_img.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.white);
        // The slider image is cleared each time because slider.paint draws over whatever is there.
        g2d.clearRect(0, 0, width, this.slider_img.getHeight());
        this.slider.paint(g2d);
        this.slider.paintLabels(g2d, mapFrm.getDataDigits(), mapFrm.getDataScale());
        g2d.dispose();
        this.Lb_slider.setIcon(new ImageIcon(this.slider_img));
    }

    /**
     * Draws the whole map image
     */
    private void draw_map() {
    /* change year label */
        Graphics2D gd = yearLabel_img.createGraphics();
        // Blanks the year strip; draw_Region then draws each column's label again.
        gd.setColor(Color.white);
        gd.fillRect(0, 0, this.yearLabel_img.getWidth(), this.yearLabel_img.getHeight());
        gd.dispose();

        for (int i = 0; i < this.yearCount; i++)
            draw_Region(i);
        Lb_map.setIcon(new ImageIcon(map_img));
        Lb_year.setIcon(new ImageIcon(yearLabel_img));
    }

    /**
     * Draws a particular region of the map
     *
     * @param yearIndex
     */
    private void draw_Region(int yearIndex) {
        // ARGB pixel buffers with one grid cell per pixel: fPixels holds the current year, and
        // rPix and fPix hold the rising and falling bands, which are filled only when a next
        // category exists.
        int[] fPixels = new int[fWidth * fHeight];
        int[] rPix = new int[fWidth * fHeight];
        int[] fPix = new int[fWidth * fHeight];
        double scale = mapFrm.getMapScale();

        double conx = this.xScreenOffset + yearIndex * (this.imageWidth + 15) + 10;
        double cony = 97 * scale + 10;

        // leftx is the column's left edge; for example, xScreenOffset 20, imageWidth 160 and
        // yearIndex 2 give 20 + 2 * 175 = 370.
        int leftx = this.xScreenOffset + yearIndex * (this.imageWidth + 15);
        Graphics2D g2d = this.map_img.createGraphics();
        mapFrm.getRegionList();

        int i = 0;
        int t = 0;

        // Each category maps a latitude key to a row of values; next is fetched only when a
        // following category exists.
        HashMap<String, LinkedList> data = mapFrm.getDataListForCategories(mapFrm.getCategories()[yearIndex]);
        HashMap<String, LinkedList> next = null;
        if (yearIndex != this.yearCount - 1)
            next = mapFrm.getDataListForCategories(mapFrm.getCategories()[yearIndex + 1]);
        LinkedList<String> keys = mapFrm.getSortedLatitude();
        // Rows are walked from the last sorted latitude key to the first, and i and t keep
        // counting across rows, so the buffers fill row by row. All rows together must hold at
        // most fWidth * fHeight values or the index runs past the array end.
        for (int j1 = keys.size() - 1; j1 >= 0; j1--) {
            String key = keys.get(j1);
            LinkedList arow = data.get(key);
            LinkedList arowNextYear = null;
            if (yearIndex != this.yearCount - 1)
                arowNextYear = next.get(key);
            for (int y = 0; y < arow.size(); y++) {
                // Values are stored as objects and parsed from their string form, so an entry that
                // is not a number makes parseDouble throw.
                Color currentColor = getColor(Double.parseDouble(arow.get(y).toString()));
                int red = currentColor.getRed();
                int green = currentColor.getGreen();
                int blue = currentColor.getBlue();
                int alpha = 255;
                // Packs alpha 255 with red, green and blue into one int in the default ARGB layout
                // that MemoryImageSource reads.
                fPixels[i++] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                if (arowNextYear != null) {
                    // Both band colours come from the same pair of values; passing
                    // missingValueColor as the default makes a pair with a missing side show that
                    // colour in both bands rather than null.
                    Color pixelColor = getColor(Double.parseDouble(arow.get(y).toString()),
                            Double.parseDouble(arowNextYear.get(y).toString()), RISING, missingValueColor);
                    red = pixelColor.getRed();
                    green = pixelColor.getGreen();
                    blue = pixelColor.getBlue();
                    alpha = 255;
                    rPix[t] = (alpha << 24) | (red << 16) | (green << 8) | blue;

                    pixelColor = getColor(Double.parseDouble(arow.get(y).toString()),
                            Double.parseDouble(arowNextYear.get(y).toString()), FALLING, missingValueColor);
                    red = pixelColor.getRed();
                    green = pixelColor.getGreen();
                    blue = pixelColor.getBlue();
                    alpha = 255;
                    fPix[t] = (alpha << 24) | (red << 16) | (green << 8) | blue;

                    t++;
                }
            }
        }
        // A scan width of fWidth matches the row-by-row fill above; the image is scaled by the map
        // scale and placed in the middle band at imageHeight + 5.
        Image fImage = mapFrm.createImage(new MemoryImageSource(fWidth, fHeight, fPixels, 0, fWidth));
        g2d.drawImage(fImage, leftx, imageHeight + 5,
                (int) (fImage.getWidth(null) * scale), (int) (fImage.getHeight(null) * scale), null);
        // Rising (top band) and falling (bottom band) images describe the change from year i to
        // year i + 1. They exist only between two years, so the map alignment shifts them to the
        // right by none ("0"), half a column ("1/2", between the two year columns) or a whole
        // column ("1").
        if (yearIndex != this.yearCount - 1) {
            // Example with imageWidth 160: "0" gives 0, "1" gives 175, and "1/2" or any other
            // value gives 80.
            int shift = toggle.equals("0") ? 0 : toggle.equals("1") ? imageWidth + 15 : imageWidth / 2;
            fImage = mapFrm.createImage(new MemoryImageSource(fWidth, fHeight, rPix, 0, fWidth));
            g2d.drawImage(fImage, leftx + shift, 5,
                    (int) (fImage.getWidth(null) * scale), (int) (fImage.getHeight(null) * scale), null);
            fImage = mapFrm.createImage(new MemoryImageSource(fWidth, fHeight, fPix, 0, fWidth));
            g2d.drawImage(fImage, leftx + shift, 2 * imageHeight + 5,
                    (int) (fImage.getWidth(null) * scale), (int) (fImage.getHeight(null) * scale), null);
        }
        // The year label goes into the separate header image at the column's leftx, so it lines up
        // with the middle-band map.
        Graphics2D gd = yearLabel_img.createGraphics();
        gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        drawYearLabel(gd, yearIndex, leftx);
        gd.dispose();
        g2d.dispose();
    }

    /**
     * Get the size of the view
     *
     * @return
     */
    private Dimension getSize() {
        // The view has no component of its own; its size is the frame's size.
        return mapFrm.getSize();
    }

    /**
     * Parses each string with Integer.parseInt, so a non-numeric entry throws
     * NumberFormatException.
     */
    private String[] sortedAsInteger(String[] strings) {
        String[] result = null;
        int[] keys = new int[strings.length];
        for (int i = 0; i < strings.length; i++)
            keys[i] = Integer.parseInt(strings[i]);
        StatMethods stat = new StatMethods();

        return result;
    }

    /**
     * Set the current value and next values
     *
     * @param yearIndex
     * @param apath
     */
    private void setRegionValues(int yearIndex, LaPath apath) {
        // Looks up the region's values by its trimmed path ID; an ID with no data leaves the
        // path's values as they were, and the next value is set only when a following category
        // exists.
        LinkedList stateData = mapFrm.getDataListInUSe().get(apath.getID().trim());

        if (stateData != null) {
            apath.setCurrentValue(Double.parseDouble(stateData.get(yearIndex).toString()));
            if (yearIndex != this.yearCount - 1)
                apath.setNextValue(Double.parseDouble(stateData.get(yearIndex + 1).toString()));
        }
    }

    /**
     * Draws each counties in the map
     *
     * @param type
     */
    private void drawEachRegionInMap(int yearIndex, double conx, double cony,
                                     double scale, Graphics2D g2d, LaPath apath, String type) {

        // Draws one region polygon in up to three bands: the current value in the middle band, the
        // rising colour at tempYpoly_1 and the falling colour at tempYpoly_3, with both of those
        // bands shifted by the toggle.
        int path_len = apath.size();
        int[] tempXpoly_1 = new int[path_len];
        int[] tempXpoly_2 = new int[path_len];
        int[] tempYpoly_1 = new int[path_len];
        int[] tempYpoly_2 = new int[path_len];
        int[] tempYpoly_3 = new int[path_len];
        calculatePositions(conx, cony, scale, apath, path_len, tempXpoly_1, tempXpoly_2, tempYpoly_1, tempYpoly_2,
                tempYpoly_3);
        // A null type skips the current-value fill, and in the two bands it draws only gray
        // placeholders where the colour is null; a non-null type draws coloured polygons and skips
        // null colours.
        if (type != null) {
            g2d.setColor(getColor(apath.getCurrentValue()));
            g2d.fillPolygon(tempXpoly_1, tempYpoly_2, path_len);
            g2d.setColor(Color.black);
            g2d.drawPolygon(tempXpoly_1, tempYpoly_2, path_len);
        }
        if (yearIndex != this.yearCount - 1) {
            // Passing null as the default makes a missing current or next value come back as null,
            // and that null is what selects the gray placeholder.
            Color clr = getColor(apath.getCurrentValue(), apath.getNextValue(), RISING, null);
            if (type == null && clr == null) {
                g2d.setColor(DefaultSettings.graycolor);
                g2d.fillPolygon(tempXpoly_2, tempYpoly_1, path_len);
                g2d.setColor(Color.white);
                g2d.drawPolygon(tempXpoly_2, tempYpoly_1, path_len);
            } else if (type != null && clr != null) {
                g2d.setColor(clr);
                g2d.fillPolygon(tempXpoly_2, tempYpoly_1, path_len);
                // A yellow outline marks a region whose class jumps two steps (low to high or high
                // to low) from its current class; otherwise the outline is black.
                if (changeTwoClasses(clr, this.slider.getColor(apath.getCurrentValue(), null)))
                    g2d.setColor(Color.yellow);
                else
                    g2d.setColor(Color.black);
                g2d.drawPolygon(tempXpoly_2, tempYpoly_1, path_len);
            }
            clr = getColor(apath.getCurrentValue(), apath.getNextValue(), FALLING, null);
            if (type == null && clr == null) {
                g2d.setColor(DefaultSettings.graycolor);
                g2d.fillPolygon(tempXpoly_2, tempYpoly_3, path_len);
                g2d.setColor(Color.white);
                g2d.drawPolygon(tempXpoly_2, tempYpoly_3, path_len);
            } else if (type != null && clr != null) {
                g2d.setColor(clr);
                g2d.fillPolygon(tempXpoly_2, tempYpoly_3, path_len);
                if (changeTwoClasses(clr, this.slider.getColor(apath.getCurrentValue(), null)))
                    g2d.setColor(Color.yellow);
                else
                    g2d.setColor(Color.black);
                g2d.drawPolygon(tempXpoly_2, tempYpoly_3, path_len);
            }
        }
    }

    /**
     * Colours are compared by reference, so this relies on the slider returning the same Color
     * instances from getLowColor, getMidColor and getHighColor as from getColor. Only low-to-high
     * and high-to-low give true; a move into mid, an unchanged class or a null colour gives false.
     */
    private boolean changeTwoClasses(Color newClr, Color oldClr) {
        if (newClr == this.slider.getMidColor() || oldClr == null || newClr == null
                || oldClr == newClr)
            return false;
        if (oldClr == this.slider.getLowColor() && newClr == this.slider.getHighColor())
            return true;
        if (oldClr == this.slider.getHighColor() && newClr == this.slider.getLowColor())
            return true;
        return false;
    }

    /**
     * Draws counties before rising or falling
     *
     * @param value
     * @return
     */
    private Color getColor(double value) {
        // Missing data is detected by exact equality with TCmaps.Missingdata; other values are
        // classed by the slider, and low is the fallback when neither the high nor the mid range
        // matches.
        if (value != TCmaps.Missingdata) {
            if (this.slider.isInHighRange(value))
                return this.slider.getHighColor();
            else if (this.slider.isInMidRange(value))
                return this.slider.getMidColor();
            else
                return this.slider.getLowColor();
        } else
            return missingValueColor;
    }

    /**
     * Returns color for drawing the label for region: the color of all rising
     * parts and falling parts for maps are same
     *
     * @return
     */
    private Color getColor(double current, double next,
                           int risingFalling, Color defaultColor) {
        // Both bands start as olive (128, 128, 0), meaning no change in that direction; only a
        // move into another class replaces the matching colour. Example: current high and next low
        // leave rising olive and set falling to the low colour.
        Color risingColor = new Color(128, 128, 0);
        Color fallingColor = risingColor;
        // When either side is missing, defaultColor is returned, and it may be null.
        if (next == TCmaps.Missingdata || current == TCmaps.Missingdata)
            return defaultColor;
        else {
            if (this.slider.isInHighRange(current)) {
                if (this.slider.isInMidRange(next))
                    fallingColor = this.slider.getMidColor();
                else if (this.slider.isInLowRange(next))
                    fallingColor = this.slider.getLowColor();
            } else if (this.slider.isInLowRange(current)) {
                if (this.slider.isInMidRange(next))
                    risingColor = this.slider.getMidColor();
                else if (next > this.slider.getUpperCriticalValue())
                    risingColor = this.slider.getHighColor();
            } else {// middle range
                if (this.slider.isInHighRange(next))
                    risingColor = this.slider.getHighColor();
                else if (this.slider.isInLowRange(next))
                    fallingColor = this.slider.getLowColor();
            }
            if (risingFalling == RISING)
                return risingColor;
            else
                return fallingColor;
        }
    }

    /**
     * Converts a path's points to screen coordinates for all three bands: X1 for the middle band
     * and X2, shifted by the toggle, for the top and bottom bands; Y1 is the top band, Y2 one
     * imageHeight lower and Y3 two imageHeights lower.
     */
    private void calculatePositions(double conx, double cony, double scale,
                                    LaPath apath, int path_len, int[] tempXpoly_1, int[] tempXpoly_2,
                                    int[] tempYpoly_1, int[] tempYpoly_2, int[] tempYpoly_3) {
        for (int i = 0; i < path_len; i++) {
            double[] d = (double[]) apath.get(i);

            tempXpoly_1[i] = (int) (d[0] * scale + conx);

            // y axis is flipped for screen coordinates
            tempYpoly_1[i] = (int) (-d[1] * scale + cony);

            // The half shift here is (imageWidth + 15) / 2, for example 87 for width 160; a toggle
            // other than the three known strings leaves the X2 entries at their initial zero.
            if (toggle.equals("1/2"))
                tempXpoly_2[i] = tempXpoly_1[i] + (imageWidth + 15) / 2;
            else if (toggle.equals("0"))
                tempXpoly_2[i] = tempXpoly_1[i];
            else if (toggle.equals("1"))
                tempXpoly_2[i] = tempXpoly_1[i] + imageWidth + 15;
            tempYpoly_2[i] = tempYpoly_1[i] + imageHeight;
            tempYpoly_3[i] = tempYpoly_1[i] + 2 * imageHeight;
        }

    }

    /**
     * Draws the year label for each year
     *
     * @param yearIndex
     */
    private void drawYearLabel(Graphics2D gd, int yearIndex, int leftx) {
        // The label is centred over its column at leftx plus half the width left beside the text,
        // with its baseline at yScreenOffset + 7.
        Font font1 = (Font) getParameters(mapFrm).get("YEAR_LABEL_FONT");
        gd.setFont(font1);
        gd.setColor(Color.black);
        gd.setStroke(new BasicStroke(1));
        String yearLabel = this.mapFrm.getCategories()[yearIndex];
        FontMetrics metrics = gd.getFontMetrics(font1);
        if (this.yearLabelPositionsMap == null)
            this.yearLabelPositionsMap = new HashMap<String, LabelPosition>();
        // The category text is both the label and its key, so two categories with identical text
        // share one stored position.
        SubViewTemplate.drawLabel(gd, yearLabel, yearLabel,
                leftx + (this.imageWidth - metrics.stringWidth(yearLabel)) / 2, this.yScreenOffset + 7,
                this.yearLabelPositionsMap);
        if (this.yearLabelVisualEffect) {
            gd.setColor(Color.orange);
            gd.setStroke(new BasicStroke(3));
            // The outline is drawn around the stored position, so it follows the label after the
            // label is moved with the arrow keys.
            LabelPosition labelPosition = yearLabelPositionsMap.get(yearLabel);
            int x = labelPosition.getX();
            int y = labelPosition.getY();
            gd.drawRoundRect(x - 4, y - metrics.getHeight() + 1,
                    metrics.stringWidth(yearLabel) + 8, metrics.getHeight() + 1, 4, 4);
        }
    }

    private void drawUSOutline(int yearIndex, Graphics2D g2d, double conx,
                               double cony, double scale) {
        if (this.mapFrm.getUSList() == null) // no outline info (shp file has no US path list)
            return;
        int US_len = this.mapFrm.getUSList().size();
        // Each outline path is drawn black in the middle band and, when a next category exists,
        // white in the shifted top and bottom bands.
        for (int j = 0; j < US_len; j++) {
            LaPath USpath = this.mapFrm.getUSList().get(j);
            int USpath_len = USpath.size();
            int[] tempX_US_1 = new int[USpath_len];
            int[] tempX_US_2 = new int[USpath_len];
            int[] tempY_US_1 = new int[USpath_len];
            int[] tempY_US_2 = new int[USpath_len];
            int[] tempY_US_3 = new int[USpath_len];
            calculatePositions(conx, cony, scale, USpath, USpath_len, tempX_US_1, tempX_US_2, tempY_US_1,
                    tempY_US_2, tempY_US_3);
            g2d.setColor(Color.black);
            g2d.drawPolygon(tempX_US_1, tempY_US_2, USpath_len);
            if (yearIndex != this.yearCount - 1) {
                g2d.setColor(Color.white);
                g2d.drawPolygon(tempX_US_2, tempY_US_1, USpath_len);
                g2d.drawPolygon(tempX_US_2, tempY_US_3, USpath_len);
            }
        }
    }

    /**
     * Copies only the entries that exist; absent keys leave the frame's and the slider's titles as
     * they are.
     */
    private void readTitlesFromProjectFile(TCmaps mapFrm) {
        Map<String, Object> parameters = getParameters(mapFrm);
        if (parameters == null)
            return;
        if (parameters.get("title") != null)
            this.setMapTitle((String) parameters.get("title"));
        if (parameters.get("subtitle") != null)
            this.setMapSubTitle((String) parameters.get("subtitle"));
        if (parameters.get("sliderTitle") != null)
            this.setSliderTitle((String) parameters.get("sliderTitle"));
        if (parameters.get("sliderSubtitle") != null)
            this.setSliderSubTitle((String) parameters.get("sliderSubtitle"));
    }

    private void setTitleVisualEffect(SubViewTemplate.TitleVisualEffect visualEffect) {
        this.titleVisualEffect = visualEffect;
    }

    /**
     * Handles sequential events on colors: show color chooser
     */
    public void changeColorAction(Container component) {
        // Acts only when the slider has a bar marked as entered; after the slider handles the
        // click, the mark is cleared and the slider and map are redrawn with the new colours.
        if (this.slider.getBarEntered() != null) {
            this.slider.mouseClicked(component);
            this.slider.setBarEntered(null);
            this.drawAllSliders();
            this.draw_map();
        }
    }

    /**
     * Change the missing value color
     *
     * @param component
     */
    public void changeMissingValueColor(Container component) {
        // The dialog returns null on cancel, which leaves the colour and the map unchanged.
        Color newColor = JColorChooser.showDialog(component, "Pick color to draw missing values...",
                this.missingValueColor);
        if (newColor != null) {
            this.missingValueColor = newColor;
            this.draw_map();
        }
    }

    private boolean isMouseDragged() {
        return this.mouse_dragged;
    }

    /**
     * Gets the title image
     *
     * @return
     */
    public BufferedImage getTitleImg() {
        // These getters return the live offscreen images, which computeSize replaces on every
        // repaint.
        return this.title_img;
    }

    /**
     * Get year label image
     *
     * @return
     */
    public BufferedImage getYearLabelImg() {
        return this.yearLabel_img;
    }

    /**
     * Gets the map image
     *
     * @return
     */
    public BufferedImage getMapImg() {
        return this.map_img;
    }

    /**
     * Gets the image of slider
     *
     * @return
     */
    public BufferedImage getSliderImg() {
        return this.slider_img;
    }

    /**
     * Gets the width of the view
     *
     * @return
     */
    public int getWidth() {
        return this.getSize().width;
    }

    /**
     * Gets the top parent of the view
     *
     * @return
     */
    public TCmaps getTopParent() {
        return this.mapFrm;
    }

    /**
     * Slider titles are held by the slider, while the map titles are held by the frame.
     */
    public void setSliderTitle(String sliderTitle) {
        this.slider.setTitle(sliderTitle);
    }

    public void setSliderSubTitle(String sliderSubTitle) {
        this.slider.setSubtitle(sliderSubTitle);
    }

    public String getSliderTitle() {
        return this.slider.getTitle();
    }

    public String getSliderSubTitle() {
        return this.slider.getSubtitle();
    }

    /**
     * Get the title of the map
     *
     * @return
     */
    public String getMapTitle() {
        return this.mapFrm.getMapTitle();
    }

    /**
     * Get the subtitle of the map
     *
     * @return
     */
    public String getMapSubTitle() {
        return this.mapFrm.getMapSubTitle();
    }

    /**
     * Set the subtitle of the map
     *
     * @param mapSubTitle
     */
    public void setMapSubTitle(String mapSubTitle) {
        this.mapFrm.setMapSubTitle(mapSubTitle);
    }

    /**
     * Sets the title of the map
     */
    public void setMapTitle(String mapTitle) {
        this.mapFrm.setMapTitle(mapTitle);
    }

    /**
     * Sets fonts in the view
     */
    private void setFonts() {
        Map<String, Object> parameters = getParameters(mapFrm);
        if (parameters == null)
            return;
        if (parameters.get("TITLE_FONT") == null)
            parameters.put("TITLE_FONT", DefaultSettings.TITLE_FONT);
        if (parameters.get("SUBTITLE_FONT") == null)
            parameters.put("SUBTITLE_FONT", DefaultSettings.SUBTITLE_FONT);
        if (parameters.get("SLIDER_TITLE_FONT") == null)
            parameters.put("SLIDER_TITLE_FONT", DefaultSettings.SLIDER_TITLE_FONT);
        if (parameters.get("SLIDER_SUBTITLE_FONT") == null)
            parameters.put("SLIDER_SUBTITLE_FONT", DefaultSettings.SLIDER_SUBTITLE_FONT);
        if (parameters.get("SLIDER_VALUE_FONT") == null)
            parameters.put("SLIDER_VALUE_FONT", DefaultSettings.SLIDER_VALUE_FONT);
        if (parameters.get("YEAR_LABEL_FONT") == null)
            parameters.put("YEAR_LABEL_FONT", DefaultSettings.YEAR_LABEL_FONT);
        this.slider.setFonts(parameters);
    }

    /**
     * Kill all graphical objects in the view
     */
    public void kill() {
        // Drops the references to the frame's components and the slider; after this, most methods
        // would throw NullPointerException, so the view must not be drawn or receive events again.
        this.mapFrm = null;
        this.graphPanel = null;
        this.sliderPanel = null;
        this.titlePanel = null;
        this.jscrl = null;
        this.Lb_map = null;
        this.Lb_title = null;
        this.Lb_year = null;
        this.Lb_slider = null;
        this.slider = null;
    }

    /**
     * Saves the titles in the project parameter map
     */
    public void saveTitles() {
        // Only non-null titles are written, so a null title keeps any entry saved earlier.
        Map<String, Object> parameters = getParameters(mapFrm);
        String title = this.getMapTitle();
        if (title != null)
            parameters.put("title", title);
        title = this.getMapSubTitle();
        if (title != null)
            parameters.put("subtitle", title);
        title = this.getSliderTitle();
        if (title != null)
            parameters.put("sliderTitle", title);
        title = this.getSliderSubTitle();
        if (title != null)
            parameters.put("sliderSubtitle", title);
    }

    /**
     * Saves colors in the view
     */
    public void saveColors() {
        // Colours go into the same map that jbInit reads them from.
        Map<String, Object> parameter = getParameters(mapFrm);
        this.slider.saveColors(parameter);
        parameter.put("missingValueColor", missingValueColor);
    }

    /**
     * Dragging acts only on the slider panel and only after mouseMoved has armed a bar; the box
     * and map are redrawn because moving a bar can change the class of every cell.
     */
    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        if (e.getSource() == this.sliderPanel && isMouseDragged()) {
            this.slider.doMouseDragged(x);
            this.updateSlider();
            this.draw_box();
            this.draw_map();
        }
    }

    public void mouseMoved(MouseEvent e) {
        int x1 = e.getX();
        int y1 = e.getY();
        if (e.getSource() == this.sliderPanel) {
            // act_range gives a 3-pixel grip on each side of a bar boundary, and the tests run in
            // order, so the grips win over the interior tests. Example: with xStart 384, lowLength
            // 100 and midLength 150, x 481 to 487 drags "low", 631 to 637 drags "high" and 488 to
            // 630 drags "mid".
            int act_range = 3;
            this.slider.setBarsUndragged();
            // Only the bar's strip from yStart + 2 to yStart + 14 reacts; outside it the cursor
            // resets and dragging is disarmed.
            if (y1 >= this.slider.getYStart() + 2 && y1 <= this.slider.getYStart() + 14) {
                // The low grip applies only when the low or the mid part has a length above zero.
                if ((this.slider.getLowLength() > 0 || this.slider.getMidLength() > 0)
                        && x1 >= this.slider.getXStart() + this.slider.getLowLength() - act_range
                        && x1 <= this.slider.getXStart() + this.slider.getLowLength() + act_range) {
                    this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                    this.setMouse_dragged(true);
                    this.slider.setBarDragged("low");
                } else if (x1 >= this.slider.getXStart() + this.slider.getLowLength() + this.slider.getMidLength()
                        - act_range
                        && x1 <= this.slider.getXStart() + this.slider.getLowLength()
                        + this.slider.getMidLength() + act_range) {
                    this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                    this.setMouse_dragged(true);
                    this.slider.setBarDragged("high");
                } else if (x1 > this.slider.getXStart() && x1 < this.slider.getXStart() + this.slider.getLowLength()) {
                    this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    this.setMouse_dragged(false);
                } else if (x1 > this.slider.getXStart() + this.slider.getLowLength() + act_range
                        && x1 < this.slider.getXStart() + this.slider.getLowLength() + this.slider.getMidLength()
                        - act_range) {
                    this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    this.setMouse_dragged(true);
                    this.slider.setBarDragged("mid");
                } else if (x1 > this.slider.getXStart() + this.slider.getLowLength() + this.slider.getMidLength()
                        && x1 < this.slider.getXStart() + this.slider.getWholeLength()) {
                    this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    this.setMouse_dragged(false);
                } else {
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    this.setMouse_dragged(false);
                }
            } else {
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                this.setMouse_dragged(false);
            }
        }
    }

    /**
     * Sets if the mouse is dragged
     *
     * @param mouse_dragged
     */
    public void setMouse_dragged(boolean mouse_dragged) {
        this.mouse_dragged = mouse_dragged;
    }

    /**
     * Sets the cursor of the top parent of the view
     *
     * @param cursor
     */
    public void setCursor(Cursor cursor) {
        this.mapFrm.setCursor(cursor);
    }

    /**
     * Gets the parameters of the view
     *
     * @param mapFrm
     * @return
     */
    public Map<String, Object> getParameters(TCmaps mapFrm) {
        // All view methods read and write this one shared map from the project file reader, so
        // font, title and colour changes persist across redraws.
        return mapFrm.getProjectFileReader().getRisingFallingParameters();
    }

    /**
     * Gets a particular font of the view
     *
     * @param fontType
     * @return
     */
    public Font getFont(String fontType) {
        return (Font) getParameters(this.mapFrm).get(fontType);
    }

    /**
     * Sets a font in the view
     *
     * @param fontType
     * @param font
     */
    public void setFont(String fontType, Font font) {
        Map<String, Object> parameters = getParameters(this.mapFrm);
        // Removing and then putting has the same effect as a plain put. Only the slider fonts are
        // pushed to the slider; title and year label fonts are read from the map on the next draw.
        if (parameters.containsKey(fontType))
            parameters.remove(fontType);
        parameters.put(fontType, font);
        if (fontType.equals("SLIDER_TITLE_FONT") || fontType.equals("SLIDER_SUBTITLE_FONT")
                || fontType.equals("SLIDER_VALUE_FONT"))
            this.slider.setFont(fontType, font);
    }

    /**
     * Gets the locations of sliders
     */
    public HashMap<String, Slider.SliderPosition> getSliderInfo() {
        HashMap<String, Slider.SliderPosition> result = new HashMap<String, Slider.SliderPosition>();
        // This view has a single slider, registered under the key "slider".
        result.put("slider", Slider.SliderPosition.SLIDER);
        return result;
    }

    /**
     * Returns if the label is needed to be written
     */
    public boolean writeYearLabels() {
        // This view writes year labels, slider titles and titles, but no category label.
        return true;
    }

    /**
     * Returns if the category label is needed to be written
     */
    public boolean writeCategory() {
        return false;
    }

    /**
     * Returns if the slider titles are needed to be written
     */
    public boolean writeSliderTitles() {
        return true;
    }

    /**
     * Returns if the titles are needed to be written
     */
    public boolean writeTitles() {
        return true;
    }

    // Handling some events
    public void mouseClicked(MouseEvent e) {
        // Each click target clears the selections of the other parts, so only one part stays
        // highlighted at a time.
        if (e.getSource() == this.titlePanel) {
            this.Lb_title.requestFocusInWindow();
            SubViewTemplate.TitleVisualEffect titleVisual = SubViewTemplate.inTitleArea(e.getX(), e.getY(),
                    this.titleVisualShape);
            if (e.getClickCount() == 1) {
                // A single click selects whatever inTitleArea reports, possibly NONE, and redraws
                // only when the selection changes.
                if (this.titleVisualEffect != titleVisual) {
                    this.setTitleVisualEffect(titleVisual);
                    this.draw_title();
                }
                if (this.yearLabelVisualEffect) {
                    this.yearLabelVisualEffect = false;
                    this.redrawYearLabels();
                }
                if (this.slider.getVisualEffectPart() != Slider.SliderPart.NONE) {
                    this.slider.setVisualPart(Slider.SliderPart.NONE);
                    this.drawAllSliders();
                }
            } else if (e.getClickCount() == 2 && titleVisual != SubViewTemplate.TitleVisualEffect.NONE) {
                // The titles are captured before the dialog so hasTitleChanged can compare them
                // afterwards; a changed title drops the stored positions so the new text is placed
                // afresh.
                String[] titles = new String[]{this.getMapTitle(), this.getMapSubTitle()};
                new EditTextDialog(this.mapFrm, this.getMapTitle(), this.getMapSubTitle(),
                        this.getSliderTitle(), this.getSliderSubTitle());
                this.setTitleVisualEffect(SubViewTemplate.TitleVisualEffect.NONE);
                if (hasTitleChanged(titles))
                    this.titlePositionsMap = null;
                this.repaintTitles();
            }
        } else if (e.getSource() == this.sliderPanel) {
            this.sliderPanel.requestFocusInWindow();
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (e.getClickCount() == 1) {
                    // The y coordinate is shifted up by 2 before the slider's hit test.
                    this.slider.isMouseEntered(e.getX(), e.getY() - 2, null);
                    this.drawAllSliders();
                } else if (e.getClickCount() == 2) {
                    // A double click first lets the user change a bar colour, then offers to edit
                    // the value font; the slider is redrawn only when editValueFont returns true.
                    this.changeColorAction(this.sliderPanel.getParent());
                    if (this.slider.editValueFont(this.getTemplate(), this.getTopParent(), this.sliderPanel.getY()))
                        this.drawAllSliders();
                }
            }
            if (this.yearLabelVisualEffect) {
                this.yearLabelVisualEffect = false;
                this.redrawYearLabels();
            }
            if (this.titleVisualEffect != SubViewTemplate.TitleVisualEffect.NONE) {
                this.setTitleVisualEffect(SubViewTemplate.TitleVisualEffect.NONE);
                this.draw_title();
            }
        } else if (e.getSource() == this.jscrl) {
            if (this.yearLabelVisualEffect) {
                this.yearLabelVisualEffect = false;
                this.redrawYearLabels();
            }
            if (this.titleVisualEffect != SubViewTemplate.TitleVisualEffect.NONE) {
                this.setTitleVisualEffect(SubViewTemplate.TitleVisualEffect.NONE);
                this.draw_title();
            }
            if (this.slider.getVisualEffectPart() != Slider.SliderPart.NONE) {
                this.slider.setVisualPart(Slider.SliderPart.NONE);
                this.drawAllSliders();
            }
        } else if (e.getSource() == this.Lb_year) {
            // Year labels cannot be selected until draw_map has stored their positions.
            if (this.yearLabelPositionsMap == null)
                return;
            this.Lb_year.requestFocusInWindow();
            // The first click selects all year labels; a double click while they are selected
            // opens the font dialog for YEAR_LABEL_FONT and then deselects them.
            if (e.getClickCount() == 1 && !this.yearLabelVisualEffect) {
                this.yearLabelVisualEffect = true;
                this.redrawYearLabels();
            } else if (this.yearLabelVisualEffect && e.getClickCount() == 2) {
                new FontDialog(this.getTemplate(), this.getTopParent(), "YEAR_LABEL_FONT",
                        "Edit year label font", -1, null);
                this.yearLabelVisualEffect = false;
                this.redrawYearLabels();
            }
        }
    }

    /**
     * A null original title counts as unchanged.
     */
    private boolean hasTitleChanged(String[] titles) {
        if (titles[0] != null && !titles[0].equals(this.getMapTitle()))
            return true;
        if (titles[1] != null && !titles[1].equals(this.getMapSubTitle()))
            return true;
        return false;
    }

    public void mousePressed(MouseEvent e) {
        if (e.getSource() == this.sliderPanel) {
            // Records the press point for the slider's own drag handling.
            this.slider.setPressedPoint(e.getPoint());
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {

        // Each selected part is moved on its own and redrawn only when moveLabel reports a move.
        if (this.yearLabelVisualEffect)
            if (moveLabel(e, this.yearLabelPositionsMap))
                this.redrawYearLabels();
        if (this.titleVisualEffect != SubViewTemplate.TitleVisualEffect.NONE)
            if (moveLabel(e, SubViewTemplate.getTitlePositionMap(this.titleVisualEffect, this.titlePositionsMap)))
                this.draw_title();
        // The null check covers key events that arrive after kill.
        if (this.slider != null && this.slider.getVisualEffectPart() != Slider.SliderPart.NONE)
            if (this.slider.moveLabel(e))
                this.drawAllSliders();
    }

    /**
     * Only Ctrl plus an arrow key moves labels, in steps of 2 pixels; a null or empty map, or any
     * other key, returns false.
     */
    private boolean moveLabel(KeyEvent e, HashMap<String, LabelPosition> positionsMap) {
        if (positionsMap == null || positionsMap.size() == 0)
            return false;

        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            if (e.isControlDown())
                return this.move("x", -2, positionsMap);
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            if (e.isControlDown())
                return this.move("x", 2, positionsMap);
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            if (e.isControlDown())
                return this.move("y", -2, positionsMap);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (e.isControlDown())
                return this.move("y", 2, positionsMap);
        } else
            return false;
        return false;
    }

    private boolean move(String direction, int offset, HashMap<String, LabelPosition> positionsMap) {
        // Shifts every position in the given map by the same offset, so all year labels move
        // together; any direction other than "x" moves along y, and the method always returns
        // true.
        for (LabelPosition pos : positionsMap.values())
            if (direction.equals("x"))
                pos.setX(pos.getX() + offset);
            else
                pos.setY(pos.getY() + offset);
        return true;
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Returns the name of the current view
     *
     * @return
     */
    public String getViewName() {
        // Short code that identifies this view.
        return "RF";
    }

    /**
     * @return the template
     */
    public TemplateInterface getTemplate() {
        // The view is its own template and is passed to the dialogs that edit its fonts.
        return this;
    }
}
