/*
 * Receives notice that the panel manager holds a new bitmap at some index and copies it into the
 * panel. Index 0 fills the main view and indices 1 to 4 fill thumbnail ind-1.
 */
package com.jalvedex.cross.panel;

import com.jalvedex.cross.core.CrossUtils;
import com.jalvedex.cross.core.PanelManager;

public final class ImageChangeListener 
{
	private PromoPanel panel;
	
	public ImageChangeListener(PromoPanel panelLayout)
	{
		panel = panelLayout;
	}

	public final void notifyImageChanged(int ind)
	{
		
		CrossUtils.logError(null,"web view layout nofity index = "+ ind + "bitmap[index]" + panel.images[ind]);
		try{
			panel.images[ind] = PanelManager.getInstance().getBitmaps()[ind];
			// Index 0 goes to whichever main view the layout created: mainView for layout type 21,
			// compactMainView otherwise. A view that already has an image keeps it.
			if(ind == 0)
			{
				if(panel.layoutType == 21)
				{
					if(panel.mainView.image == null)
					{
						panel.mainView.image = panel.images[ind];
						panel.mainView.postInvalidate();
					}
				}else
				{
					if(panel.compactMainView.bitmap == null)
					{
						panel.compactMainView.bitmap = panel.images[ind];
						panel.compactMainView.postInvalidate();
					}
				}
				
				return ; 
			}
			
			// Indices 1 to 4 map to thumbViews[0..3]. postInvalidate lets this redraw request come
			// from any thread.
			if(0 < ind && ind < 5 )
			{
				CrossUtils.logError(null,"bitmap = " + panel.thumbViews[ind - 1].icon);
				
				
				if(panel.thumbViews[ind - 1].icon == null)
				{
					panel.thumbViews[ind - 1].icon = panel.images[ind]; 
					panel.thumbViews[ind - 1].postInvalidate(); 
				}
				return ; 
			}
			
		}catch(ArrayIndexOutOfBoundsException e)
		{
			CrossUtils.logWarning(e,"notifyChange index is out of bounds = " + ind);
		}
	}
	
}
