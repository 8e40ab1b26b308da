/*
 * Zooms the map out by 0.2 per action, floored at 0.1 so the scale stays positive, then has every
 * view of the frame recompute its data and repaint.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZoomOutAction implements ActionListener
{   
	    private TCmaps mapFrm=null;

	    public ZoomOutAction(TCmaps mapFrm){
			this.mapFrm=mapFrm;
		}
		public void actionPerformed(ActionEvent e) {
            Double scale=mapFrm.getMapScale();
            mapFrm.setMapScale(Math.max((scale.doubleValue()-0.2),0.1));
            for(TemplateInterface view:mapFrm.getViews()){
	        	view.dataPreparation();
				view.repaint();
	        }
		}

}
