/*
 * Forwards menu action events to the TCmaps instance given at construction, through its
 * jMenuFileExit_actionPerformed method.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TCmaps_jMenuFileExit_ActionAdapter implements ActionListener {
	TCmaps adaptee;

	TCmaps_jMenuFileExit_ActionAdapter(TCmaps adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jMenuFileExit_actionPerformed(e);
	}
}
