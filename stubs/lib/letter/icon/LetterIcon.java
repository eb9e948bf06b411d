/*
 * Stand-in for the letter-icon library, which no registry serves: a round drawable of one colour
 * with the text drawn in white in its middle.
 */
package lib.letter.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class LetterIcon extends Drawable {
    private final Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private LetterIcon(Builder builder, String text, int color) {
        this.text = builder.upperCase ? text.toUpperCase() : text;
        shape.setColor(color);
        letter.setColor(Color.WHITE);
        letter.setTextAlign(Paint.Align.CENTER);
        letter.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (builder.border > 0) {
            shape.setStrokeWidth(builder.border);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float radius = Math.min(r.width(), r.height()) / 2f;
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, shape);
        letter.setTextSize(radius);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (letter.descent() + letter.ascent()) / 2, letter);
    }

    @Override
    public void setAlpha(int alpha) {
        shape.setAlpha(alpha);
        letter.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shape.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int border;
        private boolean upperCase;
        private boolean bold;

        public Builder config() {
            return this;
        }

        public Builder border(int width) {
            border = width;
            return this;
        }

        public Builder upperCase() {
            upperCase = true;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public LetterIcon buildRound(String text, int color) {
            return new LetterIcon(this, text, color);
        }
    }
}
