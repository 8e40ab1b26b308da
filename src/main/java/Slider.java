/*
 * Models a three-band slider (low, mid, high) that sorts values by two critical values, draws
 * itself horizontally or vertically, and lets the user drag band boundaries, recolor bands and
 * move labels. setValues or updateFromCriticalValues derives the critical values and the shares of
 * data in each band from alldata, which the scans read as sorted ascending; setLengths then turns
 * the lower and upper percents into pixel lengths. paint draws the bands, while paintLabels first
 * records label baselines in positionParameters and hit rectangles in visualShapes, which the
 * mouse and key methods later read. A coordinate set to NA in positionParameters is recomputed on
 * the next paintLabels, and any other stored coordinate is kept, so user-moved labels survive
 * repaints.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JColorChooser;

/**
 * This class is for slider bar.
 */
public class Slider {

    /**
     * Selects which set of parameter-map keys setColors, setPercents, saveColors and savePercents
     * read and write, so several sliders can share one map without overwriting each other.
     */
    public enum SliderPosition {SLIDER, TOPSLIDER, MIDSLIDER, BOTTOMSLIDER}

    /**
     * HONRIZONTAL lays the bands out left to right as low, mid, high; the other type stacks them
     * top to bottom as high, mid, low, so "top" is the high end.
     */
    public enum SliderType {VERTICAL, HONRIZONTAL}

    /**
     * Label groups used for hit testing, orange highlighting, font editing and keyboard moves;
     * NONE means no label group is highlighted.
     */
    public enum SliderPart {PERCENT, THRESHOLD, MIN, MAX, TITLE, SUBTITLE, NONE}

    /**
     * A value at or below lowerCriticalValue is low, a value above upperCriticalValue is high, and
     * anything between is mid (see isInLowRange, isInMidRange, isInHighRange).
     */
    private double upperCriticalValue, lowerCriticalValue;
    /**
     * Fractions of the bar length given to the low and high bands, with mid getting the remainder;
     * the 0.33 defaults leave 0.34 for mid. In LINEAR_IN_DATA they are also fractions of the
     * min..max span, otherwise fractions of the data count.
     */
    private double upperPercent = 0.33d, lowerPercent = 0.33d;
    /**
     * Shares of the data entries that fall in the low and high bands, shown as the percentage
     * labels; the middle label shows one minus both.
     */
    private double upPercentStateYears, lowPercentStateYears;
    /**
     * Bounds stored by setValues after widening them slightly; updateFromCriticalValues divides by
     * max - min.
     */
    private double min, max;
    private Color highColor, midColor = DefaultSettings.darkgrayclr, lowColor;
    /**
     * Pixel geometry of the bar; after setLengths or reset, lowLength + midLength + highLength
     * equals wholeLength because mid always takes the remainder.
     */
    private int wholeLength, lowLength, highLength, midLength, xStart, yStart;
    private SliderPosition position;
    /**
     * Set by isMouseMoveOn or setBarDragged and cleared only by setBarsUndragged; doMouseDragged
     * acts on the first set flag it checks.
     */
    private boolean lowBarDragged, midBarDragged, highBarDragged;
    private SliderType sliderType;
    /**
     * Holds "low", "mid", "high" or null; paint outlines that band thickly and mouseClicked opens
     * the color chooser for it.
     */
    private String barEntered;// low, mid, high;
    /**
     * Mouse-press location used as the origin for mid-band drags; mid drags do nothing while it is
     * null.
     */
    private Point pressedPoint = null;
    /**
     * Low length (horizontal) or high length (vertical) captured at press time, so a mid drag
     * shifts the band by the total mouse displacement instead of accumulating per-event deltas.
     */
    private int leftOrTopLengthWhenPressed;
    /**
     * Size of the bar across its axis in pixels; also used as the hit row or column in
     * isMouseMoveOn and isMouseEntered.
     */
    private int thickness = 16;
    /**
     * constants for labels
     */
    public final static String TITLE = "title", SUBTITLE = "subtitle";
    /**
     * Keys into positionParameters; addShapeList and getIndex match on these same strings.
     */
    public final static String MIN = "min", MAX = "max";
    /**
     * The critical-value labels sit on the low/mid and mid/high boundaries.
     */
    public final static String LOWER_CRITICAL_VALUE = "lowerCriticalValue", UPPER_CRITICAL_VALUE = "upperCriticalValue";
    /**
     * The percent labels sit over the centre of the low, mid and high bands.
     */
    public final static String LOWER_PERCENT = "lowerPercent", MID_PERCENT = "midPercent", UPPER_PERCENT = "upperPercent";

    /**
     * Title and subtitle are only positioned and drawn for a horizontal slider.
     */
    private String title, subtitle;
    // map of font parameters of labels
    // the following should have 3 types: "SLIDER_TITLE_FONT",
    // "SLIDER_SUBTITLE_FONT", "SLIDER_VALUE_FONT".
    private HashMap<String, Font> fontParameters;
    /**
     * Label baselines keyed by the label constants; created lazily by paintLabels, cleared wholly
     * by resetPositionsMap(null) and per title/subtitle by their setters.
     */
    private HashMap<String, LabelPosition> positionParameters;
    /**
     * Hit rectangles per label group, rebuilt on each paintLabels; PERCENT holds three slots,
     * THRESHOLD two, the other groups one, indexed through getIndex.
     */
    private HashMap<SliderPart, Rectangle[]> visualShapes;

    /**
     * Group currently highlighted; set by sliderPartsEnteredInLabels or setVisualPart and read by
     * paintLabels, editValueFont and getLabelPosition.
     */
    private SliderPart visualEffect = SliderPart.NONE;// used for visual effect

    /**
     * Marker stored in a LabelPosition coordinate meaning "recompute on the next paint";
     * setPosition replaces only coordinates equal to it.
     */
    private int NA = -9999;

    /**
     * A null part drops the whole map so every label is recomputed; otherwise only the coordinate
     * along the slider's axis is cleared, x for horizontal and y for vertical, keeping any
     * perpendicular offset the user moved the label to.
     */
    public void resetPositionsMap(SliderPart part) {

        if (part == null) {
            positionParameters = null;
            return;
        }

        String dimension = (getSliderType() == SliderType.HONRIZONTAL) ? "x" : "y";
        resetPositionsMap(part, dimension);
    }

    /**
     * Does nothing before the first paintLabels, when the map is still null; title and subtitle
     * are skipped when their text is null.
     */
    public void resetPositionsMap() {
        if (positionParameters == null)
            return;

        if (getTitle() != null)
            resetPositionsMap(SliderPart.TITLE);
        if (getSubtitle() != null)
            resetPositionsMap(SliderPart.SUBTITLE);
        resetPositionsMap(SliderPart.MAX);
        resetPositionsMap(SliderPart.MIN);
        resetPositionsMap(SliderPart.PERCENT);
        resetPositionsMap(SliderPart.THRESHOLD);
    }

    /**
     * SliderPart.THRESHOLD, PERCENT, MAX, MIN, TITLE, SUBTITLE;
     *
     * @param part
     * @param dimension, only be "x" or "y"
     */
    private void resetPositionsMap(SliderPart part, String dimension) {
        // Only labels that already have an entry are touched; keys never placed stay absent and
        // are created fresh by setPosition.
        if (part != null) {
            for (String partName : getParts(part)) {

                LabelPosition pos = positionParameters.get(partName);
                // to reset
                if (pos != null)
                    positionParameters.put(partName, createNewPosition(pos, dimension));
            }
        } else
            positionParameters = null;

    }

    /**
     * Maps a group to its label keys; NONE returns null.
     */
    private String[] getParts(SliderPart part) {

        String[] result = null;
        // SliderPart.THRESHOLD, PERCENT, MAX, MIN, TITLE, SUBTITLE;
        if (part == SliderPart.THRESHOLD) {
            result = new String[]{LOWER_CRITICAL_VALUE, UPPER_CRITICAL_VALUE};
        } else if (part == SliderPart.PERCENT) {
            result = new String[]{LOWER_PERCENT, MID_PERCENT, UPPER_PERCENT};
        } else if (part == SliderPart.MAX) {
            result = new String[]{MAX};
        } else if (part == SliderPart.MIN) {
            result = new String[]{MIN};
        } else if (part == SliderPart.TITLE) {
            result = new String[]{TITLE};
        } else if (part == SliderPart.SUBTITLE) {
            result = new String[]{SUBTITLE};
        }
        return result;
    }

    /**
     * Builds a new position with the chosen axis set to NA; for example, (120, 40) with "x"
     * becomes (NA, 40), and the next paint fills x while keeping y at 40.
     */
    private LabelPosition createNewPosition(LabelPosition pos, String dimension) {

        if (dimension.equals("x")) {
            return new LabelPosition(NA, pos.getY());
        } else if (dimension.equals("y")) {
            return new LabelPosition(pos.getX(), NA);
        }
        return null;
    }

    /**
     * Edit font of slider bar.
     *
     * @return true, if success; false, failed.
     */
    public boolean editValueFont(TemplateInterface template, Frame parent, int y) {
        // The font key comes from the highlighted group: title and subtitle have their own fonts,
        // and any other highlighted label uses the value font. The highlight is cleared after the
        // dialog is created, and false is returned when nothing is highlighted.
        if (getVisualEffectPart() == SliderPart.TITLE) {
            new FontDialog(template, parent, "SLIDER_TITLE_FONT", "Edit slider title font", y, null);
            setVisualPart(SliderPart.NONE);
            return true;
        } else if (getVisualEffectPart() == SliderPart.SUBTITLE) {
            new FontDialog(template, parent, "SLIDER_SUBTITLE_FONT", "Edit slider subtitle font", y, null);
            setVisualPart(SliderPart.NONE);
            return true;
        } else if (getVisualEffectPart() != SliderPart.NONE) {
            new FontDialog(template, parent, "SLIDER_VALUE_FONT", "Edit slider value font", y, null);
            setVisualPart(SliderPart.NONE);
            return true;
        }
        return false;
    }

    public void paint(Graphics2D g2d) {
        // Resets the stroke each paint because the thick outline below leaves the stroke at 3
        // pixels.
        g2d.setStroke(new BasicStroke(1.0f));
        if (getSliderType() == SliderType.HONRIZONTAL) {
            // low range color
            g2d.setColor(getLowColor());
            // Fill order is low, high, then mid, with black outlines of the mid band and the whole
            // bar drawn over them.
            g2d.fillRect(getXStart(), getYStart(), getLowLength(), thickness);
            // high range color
            g2d.setColor(getHighColor());
            // The high band is anchored to the right end; for example, xStart 10, whole 300 and
            // high 99 fill from x = 211 to 310.
            g2d.fillRect(getXStart() + getWholeLength() - getHighLength(), getYStart(), getHighLength(), thickness);
            // mid range color
            g2d.setColor(getMidColor());
            g2d.fillRect(getXStart() + getLowLength(), getYStart(), getMidLength(), thickness);

            g2d.setColor(Color.black);

            g2d.drawRect(getXStart() + getLowLength(), getYStart(), getMidLength(), thickness);
            g2d.drawRect(getXStart(), getYStart(), getWholeLength(), thickness);

            // Without a hovered band, painting stops before the thick highlight outline.
            if (getBarEntered() == null)
                return;

            g2d.setColor(Color.black);
            g2d.setStroke(new BasicStroke(3.0f));
            // Outlines the hovered band with the 3-pixel stroke so the user sees which band a
            // click will recolor.
            if (getBarEntered().equals("low")) {

                g2d.drawRect(getXStart(), getYStart(), getLowLength(), thickness);
            } else if (getBarEntered().equals("mid")) {

                g2d.drawRect(getXStart() + getLowLength(), getYStart(), getMidLength(), thickness);
            } else if (getBarEntered().equals("high")) {

                g2d.drawRect(getXStart() + getWholeLength() - getHighLength(), getYStart(), getHighLength(), thickness);
            }


        } else {
            // high range color
            g2d.setColor(getHighColor());
            // In the vertical layout the high band is drawn from the top edge down.
            g2d.fillRect(getXStart(), getYStart(), thickness, getHighLength());
            // low range color
            g2d.setColor(getLowColor());
            // The low band is anchored to the bottom end, starting at yStart + wholeLength -
            // lowLength.
            g2d.fillRect(getXStart(), getYStart() + getWholeLength() - getLowLength(), thickness, getLowLength());
            // mid range color
            g2d.setColor(getMidColor());
            // The mid band starts right below the high band.
            g2d.fillRect(getXStart(), getYStart() + getHighLength(), thickness, getMidLength());

            g2d.setColor(Color.black);

            g2d.drawRect(getXStart(), getYStart() + getHighLength(), thickness, getMidLength());
            g2d.drawRect(getXStart(), getYStart(), thickness, getWholeLength());

            if (getBarEntered() == null)
                return;

            g2d.setColor(Color.black);
            g2d.setStroke(new BasicStroke(3.0f));
            if (getBarEntered().equals("low")) {

                g2d.drawRect(getXStart(), getYStart() + getWholeLength() - getLowLength(), thickness, getLowLength());
            } else if (getBarEntered().equals("mid")) {

                g2d.drawRect(getXStart(), getYStart() + getHighLength(), thickness, getMidLength());
            } else if (getBarEntered().equals("high")) {

                g2d.drawRect(getXStart(), getYStart(), thickness, getHighLength());
            }
        }

    }

    /**
     * Paint percent and threshold values.
     *
     * @param g2d
     */
    public void paintLabels(Graphics2D g2d, int digits, double scale) {

        //labels
        Font font = getFont("SLIDER_VALUE_FONT");
        g2d.setFont(font);

        // Both maps are created on first paint; hit testing and keyboard moves depend on them
        // existing.
        if (positionParameters == null)
            positionParameters = new HashMap<String, LabelPosition>();
        if (visualShapes == null)
            visualShapes = new HashMap<SliderPart, Rectangle[]>();

        // Positions must be recorded before drawing, because every drawString below reads its
        // coordinates from positionParameters.
        recordPositionsShapes(g2d, digits, scale);

        // Each share is rounded on its own, so the three labels can sum to 99 or 101; for example,
        // 0.254 low and 0.3 high give 25%, 45% and 30%.
        int percent = Math.round(100f * (float) lowPercentStateYears);
        g2d.drawString(percent + "%", positionParameters.get("lowerPercent").getX(),
                positionParameters.get("lowerPercent").getY());
        percent = Math.round(100f * (float) (1 - upPercentStateYears - lowPercentStateYears));
        g2d.drawString(percent + "%", positionParameters.get("midPercent").getX(),
                positionParameters.get("midPercent").getY());
        percent = Math.round(100f * (float) upPercentStateYears);
        g2d.drawString(percent + "%", positionParameters.get("upperPercent").getX(),
                positionParameters.get("upperPercent").getY());

        g2d.drawString(formatData(min, digits, scale), positionParameters.get("min").getX(),
                positionParameters.get("min").getY());
        g2d.drawString(formatData(max, digits, scale), positionParameters.get("max").getX(),
                positionParameters.get("max").getY());
        g2d.drawString(formatData(getLowerCriticalValue(), digits, scale),
                positionParameters.get("lowerCriticalValue").getX(),
                positionParameters.get("lowerCriticalValue").getY());
        g2d.drawString(formatData(getUpperCriticalValue(), digits, scale),
                positionParameters.get("upperCriticalValue").getX(),
                positionParameters.get("upperCriticalValue").getY());

        // Title and subtitle are drawn only for horizontal sliders and only when their text is
        // set, matching where recordPositionsShapes places them.
        if (getSliderType() == SliderType.HONRIZONTAL) {
            if (getSubtitle() != null) {
                font = getFont("SLIDER_SUBTITLE_FONT");
                g2d.setFont(font);
                g2d.drawString(getSubtitle(), positionParameters.get("subtitle").getX(),
                        positionParameters.get("subtitle").getY());
            }
            if (getTitle() != null) {
                font = getFont("SLIDER_TITLE_FONT");
                g2d.setFont(font);
                g2d.drawString(getTitle(), positionParameters.get("title").getX(),
                        positionParameters.get("title").getY());
            }
        }

        // add visual effect
        if (visualEffect == SliderPart.NONE || visualShapes == null)
            return;

        Rectangle shapes[] = visualShapes.get(visualEffect);
        // The highlighted group is outlined with thick orange rounded rectangles around each of
        // its labels.
        g2d.setStroke(new BasicStroke(3.0f));
        g2d.setColor(Color.orange);
        for (Rectangle rect : shapes) {

            g2d.drawRoundRect((int) rect.getX(), (int) rect.getY(),
                    (int) rect.getWidth(), (int) rect.getHeight(), 5, 5);
        }
    }

    private void recordPositionsShapes(Graphics2D g2d, int digits, double scale) {

        // Title and subtitle are horizontally centered on the bar, the title 24 pixels above it
        // and the subtitle 30 pixels below its bottom edge.
        if (getSliderType() == SliderType.HONRIZONTAL) {
            // title
            Font font = getFont("SLIDER_TITLE_FONT");
            FontMetrics metrics = g2d.getFontMetrics(font);
            if (getTitle() != null) {
                // For example, xStart 50, wholeLength 300 and a title 100 pixels wide give x = 50
                // + (300 - 100) / 2 = 150.
                setPosition("title", getXStart() + (getWholeLength() - metrics.stringWidth(getTitle())) / 2, getYStart() - 24);
                addShapeList("title", getTitle(), metrics);
            }

            // subtitle
            font = getFont("SLIDER_SUBTITLE_FONT");
            metrics = g2d.getFontMetrics(font);
            if (getSubtitle() != null) {
                setPosition("subtitle", getXStart() + (getWholeLength() - metrics.stringWidth(getSubtitle())) / 2, getYStart() + thickness + 30);
                addShapeList("subtitle", getSubtitle(), metrics);
            }
        }

        // threshold values
        Font font = getFont("SLIDER_VALUE_FONT");
        // Values and percents use the value font metrics, so label widths and hit boxes match what
        // paintLabels draws with that font.
        FontMetrics metrics = g2d.getFontMetrics(font);
        if (getSliderType() == SliderType.HONRIZONTAL) {

            int x, y;
            String value;
            value = formatData(min, digits, scale);
            // Value labels are centered on their boundary, 13 pixels below the bar; a
            // 30-pixel-wide min label at xStart 10 starts at x = -5.
            x = getXStart() - metrics.stringWidth(value) / 2;
            y = getYStart() + thickness + 13;
            setPosition("min", x, y);
            addShapeList("min", value, metrics);

            value = formatData(max, digits, scale);
            x = getXStart() + getWholeLength() - metrics.stringWidth(value) / 2;
            y = getYStart() + thickness + 13;
            setPosition("max", x, y);
            addShapeList("max", value, metrics);

            value = formatData(getLowerCriticalValue(), digits, scale);
            // The lower critical value sits on the low/mid boundary, and the upper one below on
            // the mid/high boundary.
            x = getXStart() + getLowLength() - metrics.stringWidth(value) / 2;
            y = getYStart() + thickness + 13;
            setPosition("lowerCriticalValue", x, y);
            addShapeList("lowerCriticalValue", value, metrics);

            value = formatData(getUpperCriticalValue(), digits, scale);
            x = getXStart() + getLowLength() + getMidLength() - metrics.stringWidth(value) / 2;
            y = getYStart() + thickness + 13;
            setPosition("upperCriticalValue", x, y);
            addShapeList("upperCriticalValue", value, metrics);

            //percents
            value = Math.round(100f * (float) lowPercentStateYears) + "%";
            x = getXStart() + getLowLength() / 2 - 6;
            y = getYStart() - 5;
            setPosition("lowerPercent", x, y);
            addShapeList("lowerPercent", value, metrics);

            value = Math.round(100f * (float) (1 - upPercentStateYears - lowPercentStateYears)) + "%";
            x = getXStart() + getLowLength() + getMidLength() / 2 - 6;
            y = getYStart() - 5;
            setPosition("midPercent", x, y);
            addShapeList("midPercent", value, metrics);

            value = Math.round(100f * (float) upPercentStateYears) + "%";
            x = getXStart() + getLowLength() + getMidLength() + getHighLength() / 2 - 6;
            y = getYStart() - 5;
            setPosition("upperPercent", x, y);
            addShapeList("upperPercent", value, metrics);

        } else {

            int x, y;
            String value;
            value = formatData(min, digits, scale);
            // In the vertical layout all value labels share one column 6 pixels right of the bar,
            // with small downward nudges to align baselines with the boundaries.
            x = getXStart() + thickness + 6;
            y = getYStart() + getWholeLength() + 3;
            setPosition("min", x, y);
            addShapeList("min", value, metrics);

            value = formatData(max, digits, scale);
            x = getXStart() + thickness + 6;
            y = getYStart() + 5;
            setPosition("max", x, y);
            addShapeList("max", value, metrics);

            value = formatData(getLowerCriticalValue(), digits, scale);
            x = getXStart() + thickness + 6;
            y = getYStart() + getHighLength() + getMidLength() + 5;
            setPosition("lowerCriticalValue", x, y);
            addShapeList("lowerCriticalValue", value, metrics);

            value = formatData(getUpperCriticalValue(), digits, scale);
            x = getXStart() + thickness + 6;
            y = getYStart() + getHighLength() + 5;
            setPosition("upperCriticalValue", x, y);
            addShapeList("upperCriticalValue", value, metrics);

            //percents
            int size = metrics.stringWidth("100%") + 1;
            value = Math.round(100f * (float) lowPercentStateYears) + "%";
            x = getXStart() - size;
            // Each percent label is vertically centered in its band, with 3 pixels added to bring
            // the baseline near the band's middle.
            y = getYStart() + getHighLength() + getMidLength() + getLowLength() / 2 + 3;
            setPosition("lowerPercent", x, y);
            addShapeList("lowerPercent", value, metrics);

            value = Math.round(100f * (float) (1 - upPercentStateYears - lowPercentStateYears)) + "%";
            x = getXStart() - size;
            y = getYStart() + getHighLength() + getMidLength() / 2 + 3;
            setPosition("midPercent", x, y);
            addShapeList("midPercent", value, metrics);

            value = Math.round(100f * (float) upPercentStateYears) + "%";
            x = getXStart() - size;
            y = getYStart() + getHighLength() / 2 + 3;
            setPosition("upperPercent", x, y);
            addShapeList("upperPercent", value, metrics);
        }
    }

    /**
     * The first call stores both coordinates; later calls fill only NA coordinates. For example, a
     * stored (NA, 40) with computed (130, 62) becomes (130, 40), keeping a user-moved y.
     */
    private void setPosition(String part, int x, int y) {

        if (positionParameters.get(part) == null)
            positionParameters.put(part, new LabelPosition(x, y));
        else {
            LabelPosition pos = positionParameters.get(part);
            if (pos.getX() == NA)
                pos.setX(x);
            if (pos.getY() == NA)
                pos.setY(y);
        }
    }

    private void addShapeList(String part, String label, FontMetrics metrics) {

        // used for hit detection
        // three parts: Percent, threshold value, data range;
        SliderPart purpose = SliderPart.NONE;

        // Keys that match no constant leave purpose as NONE.
        if (part.equals(LOWER_PERCENT) || part.equals(UPPER_PERCENT) || part.equals(MID_PERCENT))
            purpose = SliderPart.PERCENT;
        else if (part.equals(LOWER_CRITICAL_VALUE) || part.equals(UPPER_CRITICAL_VALUE))
            purpose = SliderPart.THRESHOLD;
        else if (part.equals(MIN))
            purpose = SliderPart.MIN;
        else if (part.equals(MAX))
            purpose = SliderPart.MAX;
        else if (part.equals(TITLE))
            purpose = SliderPart.TITLE;
        else if (part.equals(SUBTITLE))
            purpose = SliderPart.SUBTITLE;

        Rectangle shapes[];
        // PERCENT and THRESHOLD arrays are reused across the calls in one recordPositionsShapes
        // pass, so each member fills its own slot; single-label groups get a new one-slot array
        // each time.
        if (purpose == SliderPart.PERCENT) {

            shapes = visualShapes.get(purpose);
            if (shapes == null)
                shapes = new Rectangle[3];
        } else if (purpose == SliderPart.THRESHOLD) {

            shapes = visualShapes.get(purpose);
            if (shapes == null)
                shapes = new Rectangle[2];
        } else
            // MIN, MAX, TITLE, SUBTITLE;
            shapes = new Rectangle[1];

        // The position was just stored by setPosition, so this lookup finds an entry.
        int index = getIndex(part);
        LabelPosition pos = positionParameters.get(part);

        // The box runs from the text top to just below the baseline, padded 4 pixels each side;
        // position (100, 50), height 15 and width 30 give Rectangle(96, 36, 38, 16).
        shapes[index] = new Rectangle(pos.getX() - 4, pos.getY() - metrics.getHeight() + 1,
                metrics.stringWidth(label) + 8, metrics.getHeight() + 1);
        visualShapes.put(purpose, shapes);
    }

    /**
     * Lower entries and single-label groups use slot 0, the upper critical value and mid percent
     * slot 1, and the upper percent slot 2, matching the array sizes in addShapeList.
     */
    private int getIndex(String part) {

        int result = 0;
        if (part.equals(UPPER_CRITICAL_VALUE) || part.equals(MID_PERCENT))
            result = 1;
        else if (part.equals(UPPER_PERCENT))
            result = 2;

        return result;
    }

    public SliderPart getVisualEffectPart() {
        return visualEffect;
    }

    public void setVisualPart(SliderPart part) {
        visualEffect = part;
    }

    public void setFonts(Map<String, Object> parameters) {
        // map of font parameters of labels
        // the following should have 3 types: "SLIDER_TITLE_FONT",
        // "SLIDER_SUBTITLE_FONT", "SLIDER_VALUE_FONT".
        Font titleFont = (Font) parameters.get("SLIDER_TITLE_FONT");
        Font subtitleFont = (Font) parameters.get("SLIDER_SUBTITLE_FONT");
        Font valueFont = (Font) parameters.get("SLIDER_VALUE_FONT");

        setFont("SLIDER_TITLE_FONT", titleFont);
        setFont("SLIDER_SUBTITLE_FONT", subtitleFont);
        setFont("SLIDER_VALUE_FONT", valueFont);
    }


    /**
     * Return the color for <code>value</code>.
     */
    public Color getColor(double value, Color defaultColor) {

        // Missing data gets the caller's default color; all other values go to high, then mid, and
        // fall through to low, which covers values at or below the lower critical value.
        if (value == TCmaps.Missingdata)
            return defaultColor;

        if (isInHighRange(value))
            return getHighColor();
        else if (isInMidRange(value))
            return getMidColor();
        else
            return getLowColor();

    }

    /**
     * Construct a slider with its <code>position</code>
     */
    public Slider(SliderPosition position, SliderType sliderType) {
        // The position is fixed for the object's life, as no setter exists; lowColor and highColor
        // stay null until set, while midColor starts from DefaultSettings.darkgrayclr.
        this.position = position;
        this.sliderType = sliderType;
    }

    public SliderType getSliderType() {
        return sliderType;
    }

    public void setSliderType(SliderType sliderType) {
        this.sliderType = sliderType;
    }

    private void setLowerCriticalValue(double lowerCriticalValue) {
        this.lowerCriticalValue = lowerCriticalValue;
    }

    public double getLowerCriticalValue() {
        return lowerCriticalValue;
    }

    private void setUpperCriticalValue(double upperCriticalValue) {
        this.upperCriticalValue = upperCriticalValue;
    }

    public double getUpperCriticalValue() {
        return upperCriticalValue;
    }

    public void setMidColor(Color midColor) {
        this.midColor = midColor;
    }

    public Color getMidColor() {
        return midColor;
    }

    public int getThickness() {
        return thickness;
    }

    public HashMap<String, Font> getFontParameters() {
        // Returns the live map, which is null until the first setFont call.
        return fontParameters;
    }

    public void setFont(String type, Font font) {
        // Creates the map lazily on first use.
        if (fontParameters == null)
            fontParameters = new HashMap<String, Font>();

        fontParameters.put(type, font);
    }

    public Font getFont(String type) {
        // Null when no font has been set yet or the key is unknown.
        if (fontParameters == null)
            return null;
        return fontParameters.get(type);
    }

    private void setLowPercentStateYears(double lowPercentStateYears) {
        this.lowPercentStateYears = lowPercentStateYears;
    }

    public void setHighColor(Color highColor) {
        this.highColor = highColor;
    }

    public Color getHighColor() {
        return highColor;
    }

    public void setLowColor(Color lowColor) {
        this.lowColor = lowColor;
    }

    public Color getLowColor() {
        return lowColor;
    }

    public void setWholeLength(int wholeLength) {
        this.wholeLength = wholeLength;
    }

    public int getWholeLength() {
        return wholeLength;
    }

    public void setLowLength(int lowLength) {
        this.lowLength = lowLength;
    }

    public int getLowLength() {
        return lowLength;
    }

    public void setHighLength(int highLength) {
        this.highLength = highLength;
    }

    public int getHighLength() {
        return highLength;
    }

    public void setMidLength(int midLength) {
        this.midLength = midLength;
    }

    public int getMidLength() {
        return midLength;
    }

    public void setXStart(int xStart) {
        this.xStart = xStart;
    }

    public int getXStart() {
        return xStart;
    }

    public void setYStart(int yStart) {
        this.yStart = yStart;
    }

    public int getYStart() {
        return yStart;
    }

    public SliderPosition getSliderPosition() {
        return position;
    }

    private void setUpperPercent(double upperPercent) {
        this.upperPercent = upperPercent;
    }

    public double getUpperPercent() {
        return upperPercent;
    }

    private void setLowerPercent(double lowerPercent) {
        this.lowerPercent = lowerPercent;
    }

    public double getLowerPercent() {
        return lowerPercent;
    }

    private void setUpPercentStateYears(double upPercentStateYears) {
        this.upPercentStateYears = upPercentStateYears;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Dropping the stored position makes the next paint re-center the title for the new text
        // width; any user move of it is lost.
        this.title = title;
        if (positionParameters != null && positionParameters.get("title") != null)
            positionParameters.remove("title");
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        // Same as setTitle: the next paint recomputes the subtitle position for the new text.
        this.subtitle = subtitle;
        if (positionParameters != null && positionParameters.get("subtitle") != null)
            positionParameters.remove("subtitle");
    }

    public void setBarDragged(String s) {
        // Sets only the named flag without clearing the others; unknown strings are ignored.
        if (s.equals("high"))
            highBarDragged = true;
        else if (s.equals("low"))
            lowBarDragged = true;
        else if (s.equals("mid"))
            midBarDragged = true;
    }

    public void setLengths(int width) {
        // For example, width 300 with lower 0.25 and upper 0.33 gives low 75 and high 99, and mid
        // takes the remainder 126 so rounding never leaves a gap.
        setWholeLength(width);
        setLowLength((int) Math.round(getLowerPercent() * getWholeLength()));
        setHighLength((int) Math.round(getUpperPercent() * getWholeLength()));
        setMidLength(getWholeLength() - getLowLength() - getHighLength());
    }

    /**
     * Reset slider bar and positions
     *
     * @param lowerPercent
     * @param upperPercent
     */
    public void resetSlider(double lowerPercent, double upperPercent) {
        // Keeps the current whole length, recomputes the band lengths and re-derives threshold and
        // percent label positions along the axis; critical values and data shares are not
        // recomputed here.
        setLowerPercent(lowerPercent);
        setUpperPercent(upperPercent);
        setLengths(getWholeLength());
        // reset shapes and positions of value strings
        resetPositionsMap(SliderPart.THRESHOLD);
        resetPositionsMap(SliderPart.PERCENT);
    }

    /**
     * Set upper and lower critical values of the slider according to the
     * percents specified in parameter file.
     *
     * @param min
     * @param max
     * @param alldata
     * @param alldatalength
     * @param scaleType
     */
    public void setValues(double min, double max,
                          double[] alldata, int alldatalength, TCmaps.ScaleType scaleType) {

        // slightly bigger
        if (min != 0)
            min -= Math.abs(min * 0.00001);
        else
            min = -0.0001;
        // The same widening is applied to max below, so values equal to the original bounds fall
        // strictly inside the range, and a zero bound becomes ±0.0001.
        if (max != 0)
            max += Math.abs(max * 0.00001);
        else
            max = 0.0001;

        // For example, min 200 becomes 199.998 and max 500 becomes 500.005.
        this.min = min;
        this.max = max;

        // In LINEAR_IN_DATA the critical values sit at fixed fractions of the span; a widened span
        // of about 0..100 with lower 0.25 and upper 0.33 gives roughly 25 and 67.
        if (scaleType == TCmaps.ScaleType.LINEAR_IN_DATA) {
            setUpperCriticalValue(min + (max - min) * (1.0d - getUpperPercent()));
            setLowerCriticalValue(min + (max - min) * getLowerPercent());

            // The low share is the index of the first entry above the lower critical value divided
            // by the count; with 10 entries and the first above 25 at index 3, that gives 0.3.
            // alldatalength must be at least 1 and at most alldata.length.
            for (int i = 0; i < alldatalength; i++) {
                if (alldata[i] > getLowerCriticalValue()) {
                    setLowPercentStateYears((double) i / (double) alldatalength);
                    break;
                }
            }
            // When even the largest entry is below the lower critical value, every entry is low.
            if (alldata[alldatalength - 1] < getLowerCriticalValue())
                setLowPercentStateYears(1.0d);

            // The high share counts the entries after the last one below the upper critical value;
            // if that entry is at index 6 of 10, the share is (10 - 1 - 6) / 10 = 0.3.
            for (int i = alldatalength - 1; i >= 0; i--) {
                if (alldata[i] < getUpperCriticalValue()) {
                    setUpPercentStateYears((double) (alldatalength - 1 - i) / (double) alldatalength);
                    break;
                }
            }
            // When even the smallest entry is above the upper critical value, every entry is high.
            if (alldata[0] > getUpperCriticalValue())
                setUpPercentStateYears(1.0d);

        } else {
            // In the count-based scale the shares are the configured percents, and the critical
            // values are read from the data at those quantiles.
            setLowPercentStateYears(getLowerPercent());
            setUpPercentStateYears(getUpperPercent());

            for (int i = 0; i < alldatalength; i++) {
                // The lower critical value is the first entry whose cumulative share (i + 1) / n
                // reaches the low percent; with n 10 and 0.25, i = 2 gives 0.3, so alldata[2] is
                // chosen.
                if (((double) (i + 1) / (double) alldatalength) >= lowPercentStateYears) {
                    setLowerCriticalValue(alldata[i]);
                    break;
                }
            }
            for (int i = alldatalength - 1; i >= 0; i--) {
                // Scanning from the top, (n - i) / n must reach the high percent; with n 10 and
                // 0.33, i = 6 is the first to give 0.4, so alldata[6] is chosen.
                if (((double) (alldatalength - i) / (double) alldatalength) >= upPercentStateYears) {
                    setUpperCriticalValue(alldata[i]);
                    break;
                }
            }
        }
    }

    /**
     * Update lower and upper percents.
     *
     * @param low,        value
     * @param high,       value
     * @param alldata,
     * @param alldatalength
     * @param scaleType
     */
    public void updateFromCriticalValues(double low, double high,
                                         double[] alldata, int alldatalength, TCmaps.ScaleType scaleType) {

        // The caller supplies the critical values directly, and the shares and percents are
        // derived from them. When no entry is above low or below high, the matching share keeps
        // its previous value.
        setLowerCriticalValue(low);
        setUpperCriticalValue(high);
        // not dependent on scale type
        for (int i = 0; i < alldatalength; i++) {
            if (alldata[i] > getLowerCriticalValue()) {
                setLowPercentStateYears(i / (double) alldatalength);
                break;
            }
        }
        for (int i = alldatalength - 1; i >= 0; i--) {
            if (alldata[i] < getUpperCriticalValue()) {
                setUpPercentStateYears((alldatalength - 1 - i) / (double) alldatalength);
                break;
            }
        }
        // dependent on scale type
        if (scaleType == TCmaps.ScaleType.LINEAR_IN_DATA) {

            setLowerPercent((getLowerCriticalValue() - min) / (max - min));
            setUpperPercent(1 - (getUpperCriticalValue() - min) / (max - min));
        } else {
            // Otherwise the bar lengths follow the data shares.
            setLowerPercent(lowPercentStateYears);
            setUpperPercent(upPercentStateYears);
        }

        // Band lengths and boundary labels follow the new percents; the labels are re-placed on
        // the next paintLabels.
        setLengths(wholeLength);
        // reset shapes and positions of value strings
        resetPositionsMap(SliderPart.THRESHOLD);
        resetPositionsMap(SliderPart.PERCENT);
    }


    public static String formatData(double value, int digits, double scale) {

        // Values within ±0.0001 after scaling print as "0" whatever the digits setting.
        if (Math.abs(value * scale) <= 0.0001)
            return "0";
        NumberFormat f;
        // Digits above 2, including negative values, fall back to three decimals; DecimalFormat
        // rounds half-even by default, so 1234.5678 with digits 2 and scale 0.001 prints "1.23".
        if (digits == 0)
            f = new DecimalFormat("#0");
        else if (digits == 1)
            f = new DecimalFormat("#0.0");
        else if (digits == 2)
            f = new DecimalFormat("#0.00");
        else
            f = new DecimalFormat("#0.000");

        return f.format(value * scale);
    }

    public void isMouseMoveOn(TemplateInterface plot, int x, int y, int act_range, int offset) {

        // offset shifts the hit row relative to the bar and act_range is the tolerance around each
        // boundary. With xStart 10, low 75, mid 126 and act_range 3, the low handle covers x
        // 82..88, the mid body 88..208 and the high handle 208..214.
        if (getSliderType() == SliderType.HONRIZONTAL) {

            if (y >= getYStart() - offset && y <= getYStart() - offset + thickness) {
                // if on low region, the cursors are different
                if ((getLowLength() > 0 || getMidLength() > 0) &&
                        x >= getXStart() + getLowLength() - act_range &&
                        x <= getXStart() + getLowLength() + act_range) {
                    plot.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                    // Flags are only ever set here, never cleared, so setBarsUndragged must run
                    // between gestures or a stale flag can take precedence in doMouseDragged.
                    plot.setMouse_dragged(true);
                    lowBarDragged = true;
                } // on high region
                else if (x >= getXStart() + getLowLength() + getMidLength() - act_range &&
                        x <= getXStart() + getLowLength() + getMidLength() + act_range) {
                    plot.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                    plot.setMouse_dragged(true);
                    highBarDragged = true;
                } else if (x >= getXStart() + getLowLength() + act_range &&
                        x <= getXStart() + getLowLength() + getMidLength() - act_range) {
                    //on mid region
                    plot.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    plot.setMouse_dragged(true);
                    midBarDragged = true;
                } else {
                    plot.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    plot.setMouse_dragged(false);
                }
            } else {
                plot.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                plot.setMouse_dragged(false);
            }
        } else {
            // Vertical boundaries are tested 3 pixels lower than the drawn ones.
            int offset2 = 3;

            if (x >= getXStart() - offset && x <= getXStart() - offset + thickness) {
                // if on high region, the cursors are different
                if ((getHighLength() > 0 || getMidLength() > 0) &&
                        y >= getYStart() + getHighLength() + offset2 - act_range &&
                        y <= getYStart() + getHighLength() + offset2 + act_range) {
                    plot.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                    plot.setMouse_dragged(true);
                    highBarDragged = true;
                } // on low region
                else if (y >= getYStart() + getHighLength() + getMidLength() + offset2 - act_range &&
                        y <= getYStart() + getHighLength() + getMidLength() + offset2 + act_range) {
                    plot.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                    plot.setMouse_dragged(true);
                    lowBarDragged = true;
                } else if (y >= getYStart() + getHighLength() + offset2 + act_range &&
                        y <= getYStart() + getHighLength() + getMidLength() + offset2 - act_range) {
                    plot.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    plot.setMouse_dragged(true);
                    midBarDragged = true;
                } else {
                    plot.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    plot.setMouse_dragged(false);
                }
            } else {
                plot.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                plot.setMouse_dragged(false);
            }
        }

    }

    /**
     * @param x - the location of (x,y) is inside the slider bar.
     * @return true if a bar was dragged
     */
    public boolean doMouseDragged(int x) {

        // The parameter is the coordinate along the slider's axis, x for horizontal and y for
        // vertical, and only the first set flag in the checked order is acted on.
        if (getSliderType() == SliderType.HONRIZONTAL) {

            if (lowBarDragged) {
                // A low drag is clamped between the bar start and the mid/high boundary, so the
                // high band keeps its length; with xStart 10, low 75 and mid 126, dragging to 250
                // clamps to 211, making low 201 and, after reset, mid 0.
                if (x >= getXStart() + getLowLength() + getMidLength())
                    x = getXStart() + getLowLength() + getMidLength();
                else if (x < getXStart())
                    x = getXStart();

                setLowLength(x - getXStart());
                setLowerPercent((double) getLowLength() / getWholeLength());
                reset();
                return reset();
            } else if (highBarDragged) {
                // A high drag is clamped between the low/mid boundary and the bar end, and high
                // becomes the distance from x to the end.
                if (x <= getXStart() + getLowLength())
                    x = getXStart() + getLowLength();
                if (x > getXStart() + getWholeLength())
                    x = getXStart() + getWholeLength();
                setHighLength(getXStart() + getWholeLength() - x);
                setUpperPercent(((double) getHighLength()) / ((double) getWholeLength()));
                return reset();

            } else if (midBarDragged && pressedPoint != null) {
                // shift the mid bar relative to where the mouse was pressed
                int pressedX = (int) pressedPoint.getX();
                // Mid keeps its length; only the low band is recomputed, and high takes the rest.
                setMidLength(getMidLength());
                if (x < pressedX) {
                    // Moving back is floored at 0 and moving forward is capped at whole - mid;
                    // pressed at 150 with low 75 at press, moving to 170 gives low 95 and high 300
                    // - 126 - 95 = 79.
                    setLowLength(Math.max(0, leftOrTopLengthWhenPressed + x - pressedX));
                } else
                    setLowLength(Math.min(getWholeLength() - getMidLength(), leftOrTopLengthWhenPressed + x - pressedX));

                setHighLength(getWholeLength() - getMidLength() - getLowLength());
                setLowerPercent((double) getLowLength() / (double) getWholeLength());
                setUpperPercent((double) getHighLength() / (double) getWholeLength());
                return reset();
            }
        } else {
            // In the vertical layout the same parameter carries the y coordinate.
            int y = x;

            if (highBarDragged) {

                // A high drag is clamped between the top and the mid/low boundary, and high
                // becomes the distance from the top.
                if (y >= getYStart() + getHighLength() + getMidLength())
                    y = getYStart() + getHighLength() + getMidLength();
                if (y < getYStart()) y = getYStart();

                setHighLength(y - getYStart());
                setUpperPercent(((double) getHighLength()) / ((double) getWholeLength()));
                return reset();

            } else if (midBarDragged && pressedPoint != null) {

                int pressedY = (int) pressedPoint.getY();
                // shift the mid bar relative to where the mouse was pressed

                setMidLength(getMidLength());

                if (y < pressedY) {

                    // The snapshot here is the high length at press time, because the high band is
                    // on top in this layout.
                    setHighLength(Math.max(0, leftOrTopLengthWhenPressed + y - pressedY));
                } else
                    setHighLength(Math.min(getWholeLength() - getMidLength(),
                            leftOrTopLengthWhenPressed + y - pressedY));

                setLowLength(getWholeLength() - getMidLength() - getHighLength());
                setLowerPercent((double) getLowLength() / (double) getWholeLength());
                setUpperPercent((double) getHighLength() / (double) getWholeLength());

                return reset();

            } else if (lowBarDragged) {

                // A low drag is clamped between the high/mid boundary and the bottom, and low is
                // measured up from the bottom.
                if (y <= getYStart() + getHighLength())
                    y = getYStart() + getHighLength();
                if (y > getYStart() + getWholeLength())
                    y = getYStart() + getWholeLength();

                setLowLength(getYStart() + getWholeLength() - y);
                setLowerPercent((double) getLowLength() / (double) getWholeLength());

                return reset();
            }
        }

        // False when no flag is set, or when a mid drag lacks a pressed point.
        return false;
    }

    private boolean reset() {
        // Clears the axis coordinates of the boundary and percent labels so they follow the new
        // boundaries on the next paint; critical values stay as they were until setValues or
        // updateFromCriticalValues runs.
        resetPositionsMap(SliderPart.THRESHOLD);
        resetPositionsMap(SliderPart.PERCENT);

        // Mid takes the remainder, so the three lengths always sum to the whole.
        setMidLength(getWholeLength() - getLowLength() - getHighLength());
        return true;
    }

    /**
     * Set color through color picker.
     *
     * @param parent
     */
    public void mouseClicked(Component parent) {
        // Each branch opens a modal chooser seeded with the band's current color; a null result,
        // as on cancel, keeps the old color. Only one branch matches since barEntered holds a
        // single name.
        if (getBarEntered() == null)
            return;
        if (getBarEntered().equals("low")) {
            Color newColor = JColorChooser.showDialog(
                    parent, "Pick color...", getLowColor());

            if (newColor != null)
                setLowColor(newColor);
        }
        if (getBarEntered().equals("mid")) {
            Color newColor = JColorChooser.showDialog(
                    parent, "Pick color...", getMidColor());

            if (newColor != null)
                setMidColor(newColor);
        }
        if (getBarEntered().equals("high")) {
            Color newColor = JColorChooser.showDialog(
                    parent, "Pick color...", getHighColor());

            if (newColor != null)
                setHighColor(newColor);
        }
    }

    public String getBarEntered() {

        return barEntered;
    }

    public void isMouseEntered(int x, int y, String part) {

        // part limits which band may be entered (null allows any); a point in a band excluded by
        // part clears barEntered. Band intervals are half-open, so each pixel belongs to one band.
        if (getSliderType() == SliderType.HONRIZONTAL) {
            if (y >= getYStart() && y <= getYStart() + thickness)
                if (x >= getXStart() &&
                        x < getXStart() + getLowLength() && (part == null || part.equals("low")))
                    setBarEntered("low");
                else if (x >= getXStart() + getLowLength() &&
                        x < getXStart() + getLowLength() + getMidLength() && (part == null || part.equals("mid")))
                    setBarEntered("mid");
                else if (x >= getXStart() + getLowLength() + getMidLength() &&
                        x < getXStart() + getWholeLength() && (part == null || part.equals("high")))
                    setBarEntered("high");
                else
                    setBarEntered(null);
            else {
                // Label hit testing runs only off the bar, so moving over the bar leaves any label
                // highlight as it was.
                setBarEntered(null);
                sliderPartsEnteredInLabels(x, y);
            }
        } else {
            if (x >= getXStart() && x <= getXStart() + thickness)
                if (y >= getYStart() &&
                        y < getYStart() + getHighLength() && (part == null || part.equals("high")))
                    setBarEntered("high");
                else if (y >= getYStart() + getHighLength() &&
                        y < getYStart() + getHighLength() + getMidLength() && (part == null || part.equals("mid")))
                    setBarEntered("mid");
                else if (y >= getYStart() + getHighLength() + getMidLength() &&
                        y < getYStart() + getWholeLength() && (part == null || part.equals("low")))
                    setBarEntered("low");
                else
                    setBarEntered(null);
            else {
                setBarEntered(null);
                sliderPartsEnteredInLabels(x, y);
            }
        }

    }

    // make effects on labels when mouse entered on them
    private void sliderPartsEnteredInLabels(int x, int y) {

        // Groups are tested in this fixed order, and the first whose rectangles contain the point
        // wins; this relies on paintLabels having created visualShapes.
        SliderPart parts[] =
                {SliderPart.PERCENT, SliderPart.THRESHOLD, SliderPart.MIN, SliderPart.MAX, SliderPart.TITLE, SliderPart.SUBTITLE};

        for (int i = 0; i < parts.length; i++) {
            Rectangle[] shapes = visualShapes.get(parts[i]);
            if (contains(shapes, x, y)) {
                visualEffect = parts[i];
                return;
            }
        }
        // No hit clears the highlight, which also disables keyboard moves and font editing.
        visualEffect = SliderPart.NONE;
    }

    private boolean contains(Rectangle shapes[], int x, int y) {

        // Groups not yet painted, such as an unset title, have no rectangles and never match.
        if (shapes == null)
            return false;
        for (Rectangle rect : shapes) {
            if (rect.contains(x, y))
                return true;
        }
        return false;
    }

    public void setBarEntered(String part) {
        barEntered = part;
    }

    public void setBarsUndragged() {
        // Needed at the end of each gesture because isMouseMoveOn only sets these flags.
        highBarDragged = false;
        lowBarDragged = false;
        midBarDragged = false;
    }

    public void setPressedPoint(Point point) {
        // Call on mouse press, before dragging the mid band, so the snapshot matches the press
        // point.
        pressedPoint = point;
        if (getSliderType() == SliderType.HONRIZONTAL)
            leftOrTopLengthWhenPressed = getLowLength();
        else
            leftOrTopLengthWhenPressed = getHighLength();
    }

    public void setColors(Map<String, Object> parameters) {

        if (parameters == null)
            return;

        // Keys absent from the map leave the current color unchanged; a value that is not a Color
        // throws ClassCastException at the cast.
        switch (getSliderPosition()) {

            case SLIDER:
                Color color = (Color) parameters.get("sliderHighColor");
                if (color != null)
                    setHighColor(color);
                color = (Color) parameters.get("sliderMidColor");
                if (color != null)
                    setMidColor(color);
                color = (Color) parameters.get("sliderLowColor");
                if (color != null)
                    setLowColor(color);
                break;

            case TOPSLIDER:
                color = (Color) parameters.get("topSliderHighColor");
                if (color != null)
                    setHighColor(color);
                color = (Color) parameters.get("topSliderMidColor");
                if (color != null)
                    setMidColor(color);
                color = (Color) parameters.get("topSliderLowColor");
                if (color != null)
                    setLowColor(color);
                break;

            case MIDSLIDER:
                color = (Color) parameters.get("midSliderHighColor");
                if (color != null)
                    setHighColor(color);
                color = (Color) parameters.get("midSliderMidColor");
                if (color != null)
                    setMidColor(color);
                color = (Color) parameters.get("midSliderLowColor");
                if (color != null)
                    setLowColor(color);
                break;

            case BOTTOMSLIDER:
                color = (Color) parameters.get("bottomSliderHighColor");
                if (color != null)
                    setHighColor(color);
                color = (Color) parameters.get("bottomSliderMidColor");
                if (color != null)
                    setMidColor(color);
                color = (Color) parameters.get("bottomSliderLowColor");
                if (color != null)
                    setLowColor(color);
                break;

        }
    }

    public void setPercents(Map<String, Object> parameters) {

        if (parameters == null)
            return;

        switch (getSliderPosition()) {

            case SLIDER:
                // Values must be stored as Float, matching savePercents; band lengths change only
                // when setLengths runs afterwards.
                Float percent = (Float) parameters.get("sldierLowerPercent");
                if (percent != null)
                    setLowerPercent(percent);
                percent = (Float) parameters.get("sldierUpperPercent");
                if (percent != null)
                    setUpperPercent(percent);
                break;

            case TOPSLIDER:
                percent = (Float) parameters.get("topSldierLowerPercent");
                if (percent != null)
                    setLowerPercent(percent);
                percent = (Float) parameters.get("topSldierUpperPercent");
                if (percent != null)
                    setUpperPercent(percent);
                break;

            case MIDSLIDER:
                percent = (Float) parameters.get("midSldierLowerPercent");
                if (percent != null)
                    setLowerPercent(percent);
                percent = (Float) parameters.get("midSldierUpperPercent");
                if (percent != null)
                    setUpperPercent(percent);
                break;

            case BOTTOMSLIDER:
                percent = (Float) parameters.get("bottomSldierLowerPercent");
                if (percent != null)
                    setLowerPercent(percent);
                percent = (Float) parameters.get("bottomSldierUpperPercent");
                if (percent != null)
                    setUpperPercent(percent);
                break;

        }
    }

    public boolean isInLowRange(double value) {
        // Missing data is in none of the three ranges; with lower 25 and upper 67, 25 is low, 67
        // is mid and 67.01 is high.
        if (value == TCmaps.Missingdata)
            return false;
        if (value <= getLowerCriticalValue())
            return true;
        return false;
    }

    public boolean isInHighRange(double value) {
        // The upper critical value itself belongs to mid, not high.
        if (value == TCmaps.Missingdata)
            return false;
        if (value > getUpperCriticalValue())
            return true;
        return false;
    }

    public boolean isInMidRange(double value) {
        // Mid is the half-open interval (lower, upper].
        if (value == TCmaps.Missingdata)
            return false;
        if (value <= getUpperCriticalValue() && value > getLowerCriticalValue())
            return true;
        return false;
    }

    /**
     * Save colors.
     *
     * @param parameters
     */
    public void saveColors(Map<String, Object> parameters) {

        // Only non-null colors are written, so an unset band leaves any earlier stored value in
        // place; parameters must be non-null.
        switch (getSliderPosition()) {

            case SLIDER:
                if (highColor != null)
                    parameters.put("sliderHighColor", highColor);
                if (midColor != null)
                    parameters.put("sliderMidColor", midColor);
                if (lowColor != null)
                    parameters.put("sliderLowColor", lowColor);
                break;

            case TOPSLIDER:
                if (highColor != null)
                    parameters.put("topSliderHighColor", highColor);
                if (midColor != null)
                    parameters.put("topSliderMidColor", midColor);
                if (lowColor != null)
                    parameters.put("topSliderLowColor", lowColor);
                break;

            case MIDSLIDER:
                if (highColor != null)
                    parameters.put("midSliderHighColor", highColor);
                if (midColor != null)
                    parameters.put("midSliderMidColor", midColor);
                if (lowColor != null)
                    parameters.put("midSliderLowColor", lowColor);
                break;

            case BOTTOMSLIDER:
                if (highColor != null)
                    parameters.put("bottomSliderHighColor", highColor);
                if (midColor != null)
                    parameters.put("bottomSliderMidColor", midColor);
                if (lowColor != null)
                    parameters.put("bottomSliderLowColor", lowColor);
                break;

        }
    }

    public void savePercents(Map<String, Object> parameters) {

        if (parameters == null)
            return;

        // Narrowed to Float so setPercents can cast them back on load.
        Float lower = (float) getLowerPercent();
        Float upper = (float) getUpperPercent();

        switch (getSliderPosition()) {

            case SLIDER:
                parameters.put("sldierLowerPercent", lower);
                parameters.put("sldierUpperPercent", upper);
                break;

            case TOPSLIDER:
                parameters.put("topSldierLowerPercent", lower);
                parameters.put("topSldierUpperPercent", upper);
                break;

            case MIDSLIDER:
                parameters.put("midSldierLowerPercent", lower);
                parameters.put("midSldierUpperPercent", upper);
                break;

            case BOTTOMSLIDER:
                parameters.put("bottomSldierLowerPercent", lower);
                parameters.put("bottomSldierUpperPercent", upper);
                break;
        }
    }

    /**
     * Move label.
     *
     * @return true if a label was moved
     */
    public boolean moveLabel(KeyEvent e) {

        // Ctrl with an arrow key moves the highlighted label group by 2 pixels; any other key, or
        // no recorded positions, returns false.
        if (positionParameters == null || positionParameters.size() == 0)
            return false;

        if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isControlDown())
            return move("x", -2);
        else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isControlDown())
            return move("x", 2);
        else if (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown())
            return move("y", -2);
        else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown())
            return move("y", 2);

        return false;
    }

    private boolean move(String direction, int offset) {

        // All labels of the group move together, and setPosition keeps the moved coordinates on
        // repaint because they are no longer NA.
        LinkedList<LabelPosition> labelPos = getLabelPosition();
        if (labelPos == null || labelPos.size() == 0)
            return false;
        for (LabelPosition pos : labelPos) {

            if (direction.equals("x"))
                pos.setX(pos.getX() + offset);
            else
                pos.setY(pos.getY() + offset);
        }

        return true;
    }

    // get label position according to visual position
    private LinkedList<LabelPosition> getLabelPosition() {

        // Returns the live LabelPosition objects from the map, so editing them moves the labels
        // directly; NONE yields an empty list.
        LinkedList<LabelPosition> result = new LinkedList<LabelPosition>();
        if (visualEffect == SliderPart.TITLE) {
            result.add(positionParameters.get(TITLE));
        } else if (visualEffect == SliderPart.SUBTITLE) {
            result.add(positionParameters.get(SUBTITLE));
        } else if (visualEffect == SliderPart.MIN) {
            result.add(positionParameters.get(MIN));
        } else if (visualEffect == SliderPart.MAX) {
            result.add(positionParameters.get(MAX));
        } else if (visualEffect == SliderPart.PERCENT) {
            result.add(positionParameters.get(LOWER_PERCENT));
            result.add(positionParameters.get(MID_PERCENT));
            result.add(positionParameters.get(UPPER_PERCENT));
        } else if (visualEffect == SliderPart.THRESHOLD) {
            result.add(positionParameters.get(LOWER_CRITICAL_VALUE));
            result.add(positionParameters.get(UPPER_CRITICAL_VALUE));
        }

        return result;
    }
}
