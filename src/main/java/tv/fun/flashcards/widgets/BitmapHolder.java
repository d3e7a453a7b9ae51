/*
 * Mutable record for one drawn element: its bitmap, position, motion and rotation settings, and a
 * saved copy of its position.
 */
package tv.fun.flashcards.widgets;

import android.graphics.Bitmap;

public class BitmapHolder {
    public Bitmap bitmap;
    public int top;
    public int topback;
    public int left;
    public int leftback;
    public float scale;
    public int angle;
    public int alpha;
    public int speed;
    public int speedX;
    public int speedY;
    public boolean leftDirection;
    public int freq;
    public boolean isRotate;
    public boolean isAnimation;
    public ElementType type;
    public int anchorX;
    public int anchorY;

    /**
     * Saves the current left and top into leftback and topback.
     */
    public void backPositon() {
        leftback = left;
        topback = top;
    }
}
