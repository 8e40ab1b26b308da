/*
 * Exits the whole JVM with status 0 when the watched window is closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowEventHandler extends WindowAdapter
{ 
  public void windowClosing(WindowEvent e)
  {
    System.exit(0);
  } 
}
