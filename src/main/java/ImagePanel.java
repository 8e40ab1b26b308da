import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;

/**
 * Image panel simplifies creating a JPanel containing an image specified
 * as a set of integer ARGB values.
 *
 */
class ImagePanel extends JPanel {
  Image fImage;
  int fWidth = 200;
  int fHeight = 300;
  int[] fPixels;

  /**
   * Creates the image panel and initialises its components.
   */
  public ImagePanel() {

    fWidth = 200;
    fHeight = 300;

    // Create some data
    fPixels = new int[fWidth*fHeight];

    int i = 0;
    int red, green, blue, alpha;
    int half_width = fWidth/2;

    for (int y=0; y<fHeight; y++) {
      for (int x=0; x<fWidth; x++) {
        
        // Red falls from 255 at x=0 to 0 at mid-width (x=100 of 200 gives 255-256=-1, clamped), so
        // the left half fades red to green.
        red = 255 - (512*x)/fWidth;
        if (red < 0) red = 0;
        
        if (x < half_width) {
          green = (512*x)/fWidth;
        }
        else {
          // Right half: green falls from 255 at mid-width to 0 at the far edge while blue rises
          // over the same span.
          green = 255 - ( (255*(x - half_width))/half_width);
        }
        
        blue = 0;
        if (x > half_width) {
          blue = (255*(x - half_width))/half_width;
        }
        
        
        alpha = 255;
        
        // Packs one opaque ARGB int per pixel in row-major order, matching the scan stride passed
        // to MemoryImageSource.
        fPixels[i++] = (alpha<<24) | (red<<16) | (green<<8) | blue;
      }
    }

    // Create an image
    fImage = createImage(new MemoryImageSource(fWidth,
					      fHeight,
					      fPixels,
					      0,
					      fWidth));
  } 

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Drawn unscaled at the origin; areas beyond 200x300 show the panel background.
    g.drawImage(fImage, 0, 0, this);
  }
}
