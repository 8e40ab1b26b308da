/*
 * A modal dialog that edits the title, subtitle, slider title and slider subtitle of the frame
 * that opens it. The constructor fills four text fields with the given texts and has buildDialog
 * lay out only the rows that suit the parent's type. It then adds Ok and Cancel, positions the
 * window and shows it, blocking until the dialog closes. Ok pushes every field's text into the
 * parent through TemplateInterface and, for a TCmaps parent, also passes the four default checkbox
 * states. Each Font button goes through actionPerformed, which opens a FontDialog for the matching
 * font key and text field.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditTextDialog extends JDialog implements ActionListener {
	/**
	 * Created in the constructor before buildDialog runs, because buildDialog places them in the
	 * form.
	 */
	private JTextField titleField, subtitleField, sliderTitleField, sliderSubTitleField;
	/**
	 * Its runtime type decides which rows buildDialog shows, and it receives the edits when Ok is
	 * pressed.
	 */
	private JFrame parent;
	private JButton Btn_ok;
	/**
	 * All four checkboxes start ticked. They are placed in the dialog only for a TCmaps parent,
	 * and their states are read only in that case.
	 */
	private JCheckBox defaultTitleChk=new JCheckBox("default",true), defaultSubtitleChk=new JCheckBox("default",true), defaultSliderTitleChk=new JCheckBox("default",true), defaultSliderSubtitleChk=new JCheckBox("default",true);
	
	public EditTextDialog(JFrame frame,
			String defaultTitle, String defaultSubTitle, String defaultSliderTitle, String defaultSliderSubTitle) {
		// The true flag makes the dialog modal, so the owner frame takes no input while it is
		// open.
		super(frame, "Edit titles", true);
		parent = frame;
			
		titleField = new JTextField(defaultTitle,50);
		subtitleField = new JTextField(defaultSubTitle,50);
		sliderTitleField = new JTextField(defaultSliderTitle,50);
		sliderSubTitleField = new JTextField(defaultSliderSubTitle, 50);
		
		JPanel p = buildDialog();
		// Pressing Enter in the title field applies all edits through the Ok button when the field
		// holds text, and closes the dialog either way; with an empty field nothing is applied.
		// Btn_ok is assigned further down, but this listener can only run after the dialog is
		// shown.
		titleField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (!titleField.getText().equals("")) {
					Btn_ok.doClick(); // press 'ok'
				}
				dispose();
			}
		});
		// Same Enter behaviour for the subtitle field. The two slider fields get no listener of
		// their own.
		subtitleField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (!subtitleField.getText().equals("")) {
					Btn_ok.doClick(); // press 'ok'
				}
				dispose();
			}
		});
		JPanel p1 = new JPanel();
		Btn_ok = new JButton("Ok");
		
		
		
		Btn_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Edits are applied only when the parent implements TemplateInterface; otherwise
				// Ok just closes the dialog. Text from all four fields is sent, including fields
				// this parent's layout hides or leaves out, which still hold the text given to the
				// constructor.
				if (parent instanceof TemplateInterface) {
					TemplateInterface template = (TemplateInterface) parent;

					if (titleField.getText() != null) {
						template.setMapTitle(titleField.getText());						
					}
					if (subtitleField.getText() != null) {
						template.setMapSubTitle(subtitleField.getText());						
					}
					if (sliderTitleField.getText() != null) {
						template.setSliderTitle(sliderTitleField.getText());						
					}
					if (sliderSubTitleField.getText() != null) {
						template.setSliderSubTitle(sliderSubTitleField.getText());						
					}					
					
					// A TCmaps parent also receives the four checkbox states, in title, subtitle,
					// slider title, slider subtitle order, after its titles are set.
					if(parent instanceof TCmaps) {
						TCmaps tcmaps=(TCmaps)parent;
						tcmaps.updateDefaultTitles(defaultTitleChk.isSelected(), defaultSubtitleChk.isSelected(), defaultSliderTitleChk.isSelected(), defaultSliderSubtitleChk.isSelected());			
											}
				}
				dispose(); // close the dialog
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
		p1.setLayout(new FlowLayout());
		p1.add(Btn_ok);
		p1.add(cancel);

		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(p1, BorderLayout.SOUTH);

		// Place the dialog over the parent frame, kept within the screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int screen_width = (int) screenSize.getWidth();
		int screen_height = (int) screenSize.getHeight();
		// Example: a frame at x=100 that is 900 wide, on a screen 1920 wide, gives min(100+300+20,
		// 1880) = 420. The min stops the top-left corner from going past 40 pixels before the
		// right and bottom screen edges; the left and top edges are not checked.
		setLocation(Math.min(frame.getX() + frame.getWidth()/3+20, screen_width-40), Math.min(frame.getY() + frame.getHeight()/3, screen_height-40));
		setResizable(true);		
		
						
		// Called last because the modal dialog blocks here until it is closed, so every listener
		// must already be registered.
		setVisible(true);
	}

	/**
	 * Builds a GridBagLayout form with one row per text: a label, a text field three columns wide
	 * that takes all spare width, a Font button, and, for a TCmaps parent, a default checkbox.
	 * Whichever component ends a row gets REMAINDER, which starts the next row. This method also
	 * sets the dialog size, and the last setSize call wins.
	 */
	private JPanel buildDialog() {
		JLabel lb_title = new JLabel("Graph title: ");
		JLabel lb_subtitle = new JLabel("Graph subtitle: ");
		JLabel lb_sliderTitle = new JLabel("Slider title: ");
		JLabel lb_sliderSubTitle = new JLabel("Slider subtitle: ");
		
		JButton btn_titleFont = new JButton("Font");
		JButton btn_subtitleFont = new JButton("Font");
		JButton btn_sliderTitleFont = new JButton("Font");
		JButton btn_sliderSubtitleFont = new JButton("Font");

		btn_titleFont.setActionCommand("TITLE_FONT");
		btn_subtitleFont.setActionCommand("SUBTITLE_FONT");
		btn_sliderTitleFont.setActionCommand("SLIDER_TITLE_FONT");
		btn_sliderSubtitleFont.setActionCommand("SLIDER_SUBTITLE_FONT");

		btn_titleFont.addActionListener(this);
		btn_subtitleFont.addActionListener(this);
		btn_sliderTitleFont.addActionListener(this);
		btn_sliderSubtitleFont.addActionListener(this);


		JPanel p = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		p.setLayout(gridbag);
		// One constraints object is reused for every component, so each step resets the gridwidth,
		// fill, weightx and insets it relies on. setConstraints stores a copy, so later changes do
		// not affect components already placed.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		Insets labelInsets = new Insets(3, 10, 1, 1);
		Insets textInsets = new Insets(3, 0, 1, 10);



		// Title and subtitle rows are left out for a TimeSeriesPlot parent, which gets a
		// tick-label row further down instead.
		if (!(parent instanceof TimeSeriesPlot)) {
			gbc.gridwidth = 1;
			gbc.weightx = 0.0;
			gbc.insets = labelInsets;
			gridbag.setConstraints(lb_title, gbc);
			p.add(lb_title);

			gbc.gridwidth = 3;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = textInsets;
			gridbag.setConstraints(titleField, gbc);
			p.add(titleField);

			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			if(!(parent instanceof TCmaps)) {
				gbc.gridwidth = GridBagConstraints.REMAINDER;//font button is the last component in row
				gridbag.setConstraints(btn_titleFont, gbc);
				p.add(btn_titleFont);				
			}
			else {
				gbc.gridwidth = 1;
				gridbag.setConstraints(btn_titleFont, gbc);
				p.add(btn_titleFont);
				
				gbc.gridwidth =GridBagConstraints.REMAINDER;//default title checkbox
				gridbag.setConstraints(defaultTitleChk, gbc);
				p.add(defaultTitleChk);
				
			}
			

			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.insets = labelInsets;
			gridbag.setConstraints(lb_subtitle, gbc);
			p.add(lb_subtitle);

			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.insets = textInsets;
			gridbag.setConstraints(subtitleField, gbc);
			p.add(subtitleField);

			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			if(!(parent instanceof TCmaps)) {
				gbc.gridwidth = GridBagConstraints.REMAINDER;// font button is the last component in row
				gridbag.setConstraints(btn_subtitleFont, gbc);
				p.add(btn_subtitleFont);				
			}
			else {
				gbc.gridwidth = 1;
				gridbag.setConstraints(btn_subtitleFont, gbc);
				p.add(btn_subtitleFont);
				
				gbc.gridwidth =GridBagConstraints.REMAINDER;//default subtitle checkbox
				gridbag.setConstraints(defaultSubtitleChk, gbc);
				p.add(defaultSubtitleChk);				
			}
			
			setSize(530, 190);
		}

		// Slider rows are left out for TwoDifferenceMap and SubsetCrossPlot parents. Those parents
		// get the 530x150 size in the else branch, which replaces the 530x190 set above.
		if (!(parent instanceof TwoDifferenceMap || parent instanceof SubsetCrossPlot)) {
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.insets = labelInsets;
			gridbag.setConstraints(lb_sliderTitle, gbc);
			p.add(lb_sliderTitle);

			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.insets = textInsets;
			gridbag.setConstraints(sliderTitleField, gbc);
			p.add(sliderTitleField);

			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			if(!(parent instanceof TCmaps)) {
				gbc.gridwidth = GridBagConstraints.REMAINDER;// font button is the last component in row
				gridbag.setConstraints(btn_sliderTitleFont, gbc);
				p.add(btn_sliderTitleFont);				
			}
			else {
				gbc.gridwidth = 1;
				gridbag.setConstraints(btn_sliderTitleFont, gbc);
				p.add(btn_sliderTitleFont);
				
				gbc.gridwidth =GridBagConstraints.REMAINDER;//default slider title checkbox
				gridbag.setConstraints(defaultSliderTitleChk, gbc);
				p.add(defaultSliderTitleChk);				
			}
			
			//-------------------------------------------------------------------------------

			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.insets = labelInsets;
			gridbag.setConstraints(lb_sliderSubTitle, gbc);
			p.add(lb_sliderSubTitle);

			gbc.gridwidth = 3;
			gbc.weightx = 1.0;
			gbc.insets = textInsets;
			gbc.fill = GridBagConstraints.BOTH;
			gridbag.setConstraints(sliderSubTitleField, gbc);
			p.add(sliderSubTitleField);

			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			
			if(!(parent instanceof TCmaps)) {
				gbc.gridwidth = GridBagConstraints.REMAINDER;// font button is the last component in row
				gridbag.setConstraints(btn_sliderSubtitleFont, gbc);
				p.add(btn_sliderSubtitleFont);
			}
			else{
				gbc.gridwidth = 1;
				gridbag.setConstraints(btn_sliderSubtitleFont, gbc);
				p.add(btn_sliderSubtitleFont);
				
				gbc.gridwidth =GridBagConstraints.REMAINDER;//default slider subtitle checkbox
				gridbag.setConstraints(defaultSliderSubtitleChk, gbc);
				p.add(defaultSliderSubtitleChk);
			}
			
			// Only a TCmaps parent has the extra checkbox column, so its dialog is wider at 570.
			// This call overrides the size set after the title rows.
			if(parent instanceof TCmaps) {
				setSize(570, 190);
				
			}
			else setSize(530, 190);
	
			// For TimeSeriesPlot the title label and title Font button are reused as a "Tick
			// labels:" row. The button keeps its TITLE_FONT command, so actionPerformed pairs it
			// with titleField, which is added hidden to end the row.
			if (parent instanceof TimeSeriesPlot) {
				gbc.gridwidth = 1;
				gbc.weightx = 0.0;
				gbc.insets = labelInsets;
				gridbag.setConstraints(lb_title, gbc);
				lb_title.setText("Tick labels:");
				p.add(lb_title);
				
				gbc.gridwidth = 1;
				gbc.weightx = 0.0;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = textInsets;
				gridbag.setConstraints(btn_titleFont, gbc);
				p.add(btn_titleFont);
				
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1.0;
				gridbag.setConstraints(titleField, gbc);
				titleField.setVisible(false);
				p.add(titleField);
			}
		} else
			setSize(530, 150);

		return p;
	}

	/**
	 * Maps the Font button's command to a font key and its text field; any command other than the
	 * first three falls through to the slider subtitle. The keys are spelt the same as the Font
	 * constants in DefaultSettings.
	 */
	public void actionPerformed(ActionEvent e) {
		String fontType;
		JTextField textField;
		if (e.getActionCommand().equals("TITLE_FONT")) {
			fontType = "TITLE_FONT";
			textField = titleField;

		} else if (e.getActionCommand().equals("SUBTITLE_FONT")) {
			fontType = "SUBTITLE_FONT";
			textField = subtitleField;

		} else if (e.getActionCommand().equals("SLIDER_TITLE_FONT")) {
			fontType = "SLIDER_TITLE_FONT";
			textField = sliderTitleField;

		} else {
			fontType = "SLIDER_SUBTITLE_FONT";
			textField = sliderSubTitleField;

		}

		// The parent must implement TemplateInterface here, because it is cast without a check.
		// The key, this dialog and the chosen field are all passed to FontDialog.
		new FontDialog((TemplateInterface) parent, this, fontType, textField);

	}	
}
