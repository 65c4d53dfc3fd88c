/*
 * Gives a View a rounded, optionally stroked GradientDrawable background. The three setCorner
 * helpers each narrow down to applyBackground, which converts the view's current background and
 * installs the result. Conversion keeps the solid fill color of a ColorDrawable, reuses an
 * existing GradientDrawable in place, and gives up for any other drawable type, leaving the view
 * unchanged.
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.v.service.lib.base.log.Logger;

public class BackgroundUtils {

    private static final String TAG = "w";

    private static GradientDrawable createGradientDrawable(
            Drawable oldDrawable,
            String color,
            float[] radiusArray,
            int strokeWidth,
            String strokeColor) {

        // A view with no background is treated as solid white.
        Drawable originDrawable = oldDrawable != null ? oldDrawable : new ColorDrawable( Color.WHITE );
        GradientDrawable drawable = null;

        if( originDrawable instanceof ColorDrawable ){
            ColorDrawable colorDrawable = (ColorDrawable) originDrawable;
            drawable = new GradientDrawable();
            drawable.setColor( colorDrawable.getColor() );
        }else if( originDrawable instanceof GradientDrawable ){
            // The existing drawable is modified rather than copied, so settings this method does
            // not touch stay as they were.
            drawable = (GradientDrawable)originDrawable;
        }

        // Any other type, such as a BitmapDrawable, ends here with null, and applyBackground then
        // leaves the background alone.
        if( drawable == null ){return null;}

        // Takes one radius per corner, in the order top-left, top-right, bottom-right,
        // bottom-left, and doubles each into the x,y pairs setCornerRadii expects; e.g. {8, 0, 0,
        // 8} becomes {8,8,0,0,0,0,8,8}, rounding only the left corners.
        if( radiusArray != null && radiusArray.length == 4 ){
            float[] tempArray = new float[]{
                    radiusArray[0], radiusArray[0],
                    radiusArray[1], radiusArray[1],
                    radiusArray[2], radiusArray[2],
                    radiusArray[3], radiusArray[3]
            };
            drawable.setCornerRadii( tempArray );
        }else{
            // A null array or one of another length only logs a warning, and the existing corners
            // stay.
            Logger.w( TAG, "radiusArray parameter illega." );
        }

        if( color != null ){
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as "#12", and that reaches the caller.
            drawable.setColor( Color.parseColor( color ) );
        }

        // A width of 0 or less leaves any existing stroke unchanged; with no stroke color given,
        // the stroke is white.
        if( strokeWidth > 0 ){
            drawable.setStroke( strokeWidth,
                    strokeColor != null ? Color.parseColor( strokeColor ) : Color.WHITE );
        }

        return drawable;
    }

    public static void setCornerRadius(View view, int radius){
        BackgroundUtils.setCornerRadiusWithColor( view, null, radius );
    }

    public static void setCornerRadiusWithColor(View view, String color, int radius){
        // All four corners get the same radius, so radius 10 becomes {10, 10, 10, 10}.
        float[] array = new float[]{ radius, radius, radius, radius };
        BackgroundUtils.setCornerRadii( view, color, array );
    }

    public static void setCornerRadii(View view, String color, float[] radiusArray){
        // Stroke width 0 means no stroke is set.
        applyBackground( view, color, radiusArray, 0, null );
    }

    public static void applyBackground(View view,
                                       String color,
                                       float[] radiusArray,
                                       int strokeWidth,
                                       String strokeColor){

        if( view == null ){
            Logger.w( TAG, "view is null." );
            return;
        }

        GradientDrawable drawable = createGradientDrawable( view.getBackground(),
                color, radiusArray, strokeWidth, strokeColor );

        if( drawable != null ){
            // setBackground exists from API 16; older versions need setBackgroundDrawable.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
                view.setBackground( drawable );
            }else{
                view.setBackgroundDrawable( drawable );
            }
            // Requests a redraw so that a drawable edited in place shows its new look.
            view.postInvalidate();
        }
    }

}
