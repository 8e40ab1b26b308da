/*
 * Zooms the map in by 0.2 per action, capped at 3.9, then has every view of the frame recompute
 * its data and repaint.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZoomInAction implements ActionListener
{
	private TCmaps mapFrm=null;

	public ZoomInAction(TCmaps mapFrm){
		this.mapFrm=mapFrm;
	}
	public void actionPerformed(ActionEvent e) {
        Double scale=mapFrm.getMapScale();
        mapFrm.setMapScale(Math.min((scale.doubleValue()+0.2),3.9));
        for(TemplateInterface view:mapFrm.getViews()){
        	view.dataPreparation();
			view.repaint();
        }
	}
}
