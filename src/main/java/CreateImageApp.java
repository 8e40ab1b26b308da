/*
 * Opens a 200 by 300 window at screen position 100, 200 holding one ImagePanel; main only builds
 * it, and the constructor shows it.
 */
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;

public class CreateImageApp extends JFrame {
	ImagePanel fImagePanel;

	public CreateImageApp() {

		Container content_pane = getContentPane();

		fImagePanel = new ImagePanel();
		content_pane.add(fImagePanel);

		this.setSize(new Dimension(200, 300));
		this.setLocation(100, 200);
		this.setVisible(true);
	}

	public static void main(String[] args) {
		new CreateImageApp();
	}
}
