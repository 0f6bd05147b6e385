package ch.dunes.gui.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class VCOGradient {

	/**
	 * Paints left-to-right colour bands over the component height and returns the same Graphics2D
	 * it was given.
	 */
	public static Graphics2D HorizontalGradient(Graphics2D g2, JComponent c, Color colors[],double limit[], double center[], int maxWidth) {
		//limit: limit in %
		//center:   % for the center
		int nbGradient;
		int limitMin;
		int limitMax;
		int centerPosition;
		float intervalWidth;
		float red1, blue1, green1, alpha1;
		float red2, blue2, green2, alpha2;
		double red,green,blue,alpha;
		float unit;//number of pixel for 1%
		Color gradientColorCenter;
		
		g2.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON
				);
		
		// With n colours and n limits this paints n-1 bands; if the arrays differ in length the
		// shorter one sets the count, and fewer than two entries paints nothing.
		nbGradient = Math.min(colors.length, limit.length)-1;//minus the last limit which is not related to a gradient
		// A non-zero maxWidth replaces the component width as the 100% reference, so limits past
		// it fall outside the painted bands.
		unit=c.getWidth()/100f;
		if(maxWidth != 0){
			unit=maxWidth/100f;
		}
			
		for(int i=0 ;i<nbGradient;i++){
	       
			// Limits are percentages turned into pixels and truncated to int; e.g. width 250 gives
			// unit 2.5, so limit 13 maps to pixel 32.
			limitMin=(int) (unit*limit[i]);
			limitMax=(int) (unit*limit[i+1]);
	        
			intervalWidth=Math.abs(limitMax-limitMin);
					
			// Center percentages are optional per band; a band with no entry in center puts its
			// midpoint colour at 50% of the band.
			if(center.length > i){
				// The center is a percentage of the band width measured from limitMin; e.g. band
				// 0-250 with center 13 gives pixel 32.
				centerPosition = (int) (float) (limitMin+(intervalWidth/100f)*center[i]);
			}else{
				centerPosition = (int) (limitMin+(intervalWidth/100f)*50);//the default position for the center is 50% 
			}
			
			red1   = colors[i].getRed();
			green1 = colors[i].getGreen();
			blue1  = colors[i].getBlue();
			alpha1 = colors[i].getAlpha();
			
			red2   = colors[i+1].getRed();
			green2 = colors[i+1].getGreen();
			blue2  = colors[i+1].getBlue();
			alpha2  = colors[i+1].getAlpha();

			// Each channel takes the midpoint of the two colours on a 0-255 scale and scales it to
			// 0-1 (the factor is 1/255); e.g. red 100 and 200 give (100+50)/255, about 0.588.
			red=0.003921568627450980392156862745098*(Math.min(red1,red2)+Math.abs(red1-red2)/2.0);
			green=0.003921568627450980392156862745098*(Math.min(green1,green2)+Math.abs(green1-green2)/2.0);
			blue=0.003921568627450980392156862745098*(Math.min(blue1,blue2)+Math.abs(blue1-blue2)/2.0);	
			alpha=0.003921568627450980392156862745098*(Math.min(alpha1,alpha2)+Math.abs(alpha1-alpha2)/2.0);	
			
			
			gradientColorCenter = new Color((float)red,(float)green,(float)blue,(float)alpha);//new color for the center of the gradient
			
			//TODO if a gradient consists of the same color (like dark gradient), increase the number of pixel of center to smooth the color change.
			Paint p1 = new GradientPaint(limitMin, 0, colors[i], centerPosition, 0, gradientColorCenter);
			Paint p2 = new GradientPaint(centerPosition, 0, gradientColorCenter, limitMax, 0, colors[i+1]);
	
			g2.setPaint(p1);
			// fillRect takes a width, so the second argument pair here is passed as the right
			// edge; the paint, not the rectangle, bounds the colour change.
			g2.fillRect(limitMin, 0, centerPosition, c.getHeight());
			g2.setPaint(p2);
			g2.fillRect(centerPosition, 0, limitMax, c.getHeight());
			  
		}//end for
		
		return g2;
	}
	
	public static Graphics2D HorizontalGradient(Graphics2D g2, JComponent c, Color colors[],double limit[], double center[]) {
		/** Overload of the HorizontalGradient method using the JComponent size to base itself.
		 */
		return HorizontalGradient(g2,c,colors,limit,center,0);
	}

	/**
	 * Vertical version of HorizontalGradient over the rectangle at x, y; limits are percentages of
	 * height, or of maxHeight when that is non-zero.
	 */
	public static Graphics2D VerticalGradient(Graphics2D g2, int x, int y, int width, int height,Color colors[],double limit[], double center[], int maxHeight) {
		//limit: limit in %
		//center:   % for the center
		int nbGradient;
		int limitMin;
		int limitMax;
		int centerPosition;
		float intervalHeight;
		float red1, blue1, green1, alpha1;
		float red2, blue2, green2, alpha2;
		double red,green,blue,alpha;
		float unit;//number of pixel for 1%
		Color gradientColorCenter;
		
		g2.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON
				);
		
		nbGradient = Math.min(colors.length, limit.length)-1;//minus the last limit which is not related to a gradient
		// Percentages are measured from the top of the rectangle; y is added when painting and filling.
		unit=height/100f;
		if(maxHeight != 0){
			unit=maxHeight/100f;
		}
			
		for(int i=0 ;i<nbGradient;i++){
			limitMin=(int) (unit*limit[i]);
			limitMax=(int) (unit*limit[i+1]);
	        
			intervalHeight=Math.abs(limitMax-limitMin);
					
			if(center.length > i){
				// Center is a percentage of the band height from limitMin, defaulting to 50% when
				// no entry exists for this band.
				centerPosition = (int) (float) (limitMin+(intervalHeight/100f)*center[i]);
			}else{
				centerPosition = (int) (limitMin+(intervalHeight/100f)*50);//the default position for the center is 50% 
			}
			
			red1   = colors[i].getRed();
			green1 = colors[i].getGreen();
			blue1  = colors[i].getBlue();
			alpha1 = colors[i].getAlpha();
			
			red2   = colors[i+1].getRed();
			green2 = colors[i+1].getGreen();
			blue2  = colors[i+1].getBlue();
			alpha2  = colors[i+1].getAlpha();

			red=0.003921568627450980392156862745098*(Math.min(red1,red2)+Math.abs(red1-red2)/2.0);
			green=0.003921568627450980392156862745098*(Math.min(green1,green2)+Math.abs(green1-green2)/2.0);
			blue=0.003921568627450980392156862745098*(Math.min(blue1,blue2)+Math.abs(blue1-blue2)/2.0);	
			alpha=0.003921568627450980392156862745098*(Math.min(alpha1,alpha2)+Math.abs(alpha1-alpha2)/2.0);	
			
			
			gradientColorCenter = new Color((float)red,(float)green,(float)blue,(float)alpha);
			
			// Both gradient paints run along the y axis only, so the colour is constant across
			// each row.
			Paint p1 = new GradientPaint(x, y+limitMin, colors[i], x, y+centerPosition, gradientColorCenter);
			Paint p2 = new GradientPaint(x, y+centerPosition, gradientColorCenter, x, y+limitMax, colors[i+1]);
	
			g2.setPaint(p1);
			g2.fillRect(x, y+limitMin, width, y+centerPosition);
			g2.setPaint(p2);
			g2.fillRect(x, y+centerPosition, width, limitMax);
			
		}
		
		return g2;
	}
	
	public static Graphics2D VerticalGradient(Graphics2D g2, JComponent c, Color colors[],double limit[], double center[], int maxHeight) {
		/** 
		 * Overload of the VerticalGradient method using the JComponent size to base itself.
		 * 
		 * @param maxHeight : to use when using gradients on a scrollbar.
		 * @param maxHeight : stops the gradient at this point and continues with the last gradient color.
		 */
		return VerticalGradient(g2,0, 0, c.getWidth(), c.getHeight(), colors,limit,center, maxHeight);
	}
	
	public static Graphics2D VerticalGradient(Graphics2D g2, JComponent c, Color colors[],double limit[], double center[]) {
		/** Overload of the VerticalGradient method using the JComponent size to base itself.
		 */
		return VerticalGradient(g2,0, 0, c.getWidth(), c.getHeight(), colors,limit,center, 0);
	}
	
	/**
	 * Fills the whole component with the second colour first, so the area past the 250-pixel
	 * gradient keeps that plain colour.
	 */
	public static Graphics2D defaultGradient(Graphics2D g2, JComponent c){
		Color gradientColors[] = new Color[]{VCOColors.DARKGRADIENTBACKGROUND_COLOR1, VCOColors.DARKGRADIENTBACKGROUND_COLOR2};
		double gradientLimits[] = new double[]{0,100};
		double gradientCenters[] = new double[]{13};
		
		g2.setColor(gradientColors[gradientColors.length-1]);
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		
		return HorizontalGradient(g2, c, gradientColors,gradientLimits,gradientCenters,250);
	}

	
	public static Graphics2D panelGradient(Graphics2D g2, JComponent c){
		Color gradientColors[] = new Color[]{VCOColors.LIGHTGRADIENTBACKGROUND_COLOR1, VCOColors.LIGHTGRADIENTBACKGROUND_COLOR2};
		// Only the lower part of the component (65% to 100%) gets a gradient; center 87 places the
		// midpoint colour near the bottom.
		double gradientLimits[] = new double[]{65,100};
		double gradientCenters[] = new double[]{87};
		
		return VCOGradient.VerticalGradient(g2, c, gradientColors, gradientLimits, gradientCenters);
	}

	/**
	 * The rectangle's width and height give the gradient its extent; it is drawn from the origin.
	 */
	public static Graphics2D panelGradient(Graphics2D g2, Rectangle thumbBounds) {
		Color gradientColors[] = new Color[]{VCOColors.LIGHTGRADIENTBACKGROUND_COLOR1, VCOColors.LIGHTGRADIENTBACKGROUND_COLOR2};
		double gradientLimits[] = new double[]{65,100};
		double gradientCenters[] = new double[]{87};
		
		return VCOGradient.VerticalGradient(g2, 0, 0, thumbBounds.width, thumbBounds.height, gradientColors, gradientLimits, gradientCenters, 0);
	}
	
	public static Graphics2D tabbedGradient(Graphics2D g2, JComponent c){
		// Fixed 20-pixel band at the top whatever the component height.
		Paint gradient=new GradientPaint(0, 0, VCOColors.TITLEGRADIENT_COLOR2,0, 20, VCOColors.TITLEGRADIENT_COLOR1);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, c.getWidth(), 20);
		return g2;
	}
	
	public static Graphics2D stepGradient(Graphics2D g2, JComponent c){
		// The gradient covers the bottom 20 pixels; GradientPaint repeats its end colours outside
		// that range, so the rest of the fill is the first colour.
		Paint gradient=new GradientPaint(0, c.getHeight()-20, VCOColors.TITLEGRADIENT_COLOR2,0, c.getHeight(), VCOColors.TITLEGRADIENT_COLOR1);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		return g2;
	}

	public static Graphics2D tableheaderGradient(Graphics2D g2, JComponent c) {
		Color gradientColors[] = new Color[]{VCOColors.TABLEHEADERBACKGROUND_SELECTED_COLOR1, VCOColors.TABLEHEADERBACKGROUND_SELECTED_COLOR2};
		double gradientLimits[] = new double[]{0,100};
		double gradientCenters[] = new double[]{13};
		
		return VCOGradient.VerticalGradient(g2, c, gradientColors, gradientLimits, gradientCenters);
	}
	
	/**
	 * Pixel height over which field gradients run when no maxHeight is given.
	 */
	private static int defaultMaxFieldHeight = 5;
	public static Graphics2D fieldGradient(Graphics2D g2, int x, int y, int width, int height, boolean isEditable, boolean isInverted, int maxHeight){
		/** Draws the gradient of a field based on its editability.
		 * @param x, y, width, height: component's bounds
		 * @param g2: the component's graphics for gradient painting
		 * @param isEditable: whether the component is editable or not
		 * @param isInverted: whether the colors and center are inverted or not. Used for certain components.
		 * @param maxHeight: the maximum height off the gradient before plateau'ing.
		 */
		
		Color background1, background2;
		if(isEditable){
			background1 = VCOColors.FIELDBACKGROUND_EDITABLE_COLOR1;
			background2 = VCOColors.FIELDBACKGROUND_EDITABLE_COLOR2;	
		}else{
			background1 = VCOColors.FIELDBACKGROUND_UNEDITABLE_COLOR1;
			background2 = VCOColors.FIELDBACKGROUND_UNEDITABLE_COLOR2;
		}
		
		Color gradientColors[] = new Color[]{background1, background2};
		double gradientLimits[] = new double[]{0,100};
		double gradientCenters[] = new double[]{13};
		
		// Inverting swaps the colours, moves the center to 87% and, without an explicit maxHeight,
		// spreads the gradient over the full field height.
		if(isInverted){
			gradientColors[0] = background2;
			gradientColors[1] = background1;
			gradientCenters[0] = 87;
			if(maxHeight == 0) maxHeight=height;
		}
		
		// For non-inverted fields the gradient runs only over the top few pixels and the rest
		// keeps the plain fill below.
		if(maxHeight == 0) maxHeight = defaultMaxFieldHeight;
		
		// The plain fill covers whatever the gradient bands leave unpainted, such as the area
		// below maxHeight.
		g2.setColor(gradientColors[1]);//TODO why need to set a background and overwrite it right after ?
		g2.fillRect(x, y, width, height);
		
		return VCOGradient.VerticalGradient(g2, x, y, width, height, gradientColors, gradientLimits, gradientCenters, maxHeight);
	}
	
	public static Graphics2D fieldGradient(Graphics2D g2, int x, int y, int width, int height, boolean isEditable, boolean isInverted){
		return fieldGradient(g2, x, y, width, height, isEditable,isInverted, 0);
	}
	
	public static Graphics2D fieldGradient(Graphics2D g2, JComponent c, boolean isEditable, boolean isInverted){
		return fieldGradient(g2,0,0,c.getWidth(),c.getHeight(), isEditable, isInverted, 0);
	}
	
	public static Graphics2D fieldGradient(Graphics2D g2, JComponent c, boolean isEditable){
		return fieldGradient(g2,0,0,c.getWidth(),c.getHeight(), isEditable, false, 0);
	}

	public static Graphics2D checkboxGradient(Graphics2D g2, int x, int y, int width, int height, boolean isEnabled) {
		// Passing height as maxHeight spreads the gradient over the whole box instead of the
		// default few pixels.
		return fieldGradient(g2, x, y, width, height, isEnabled, false, height);
	}

	public static Graphics2D viewerViewTableHeader(Graphics2D g2, JComponent c) {//TODO is it always the same as panelGradient (used for new colors variable compatibility)
		Color gradientColors[] = new Color[]{VCOColors.LEFTTABLEHEADERBACKGROUND_COLOR1, VCOColors.LEFTTABLEHEADERBACKGROUND_COLOR2};
		double gradientLimits[] = new double[]{0,100};
		double gradientCenters[] = new double[]{50};
		return VerticalGradient(g2, c, gradientColors,gradientLimits,gradientCenters);
	}

	public static Graphics2D scrollbarThumb(Graphics2D g, Rectangle thumbBounds) {
		// The gradient is computed against the thumb width and height, drawn from the origin.
		Color gradientColors[] = new Color[]{VCOColors.SCROLLBARTHUMB_COLOR1, VCOColors.SCROLLBARTHUMB_COLOR2};
		double gradientLimits[] = new double[]{0,100};
		double gradientCenters[] = new double[]{87};
		return VerticalGradient(g, 0, 0, thumbBounds.width, thumbBounds.height, gradientColors,gradientLimits,gradientCenters, 0);
	}
}
