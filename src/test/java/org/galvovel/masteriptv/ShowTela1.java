/*
 * Gives the decor view an exact 1080 by 1920 pixel layout, then walks that tree to print visible
 * text and draws the same tree into an ARGB bitmap. Both steps need the layout to run first, and
 * NATIVE graphics mode makes draw fill the bitmap with real pixels.
 */
package org.galvovel.masteriptv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts Tela_1 as the launcher does (created, started, resumed),
 * prints the texts on screen and writes a screenshot to target/tela_1.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowTela1 {
    @Test
    public void show() throws Exception {
        Tela_1 screen = Robolectric.buildActivity(Tela_1.class).setup().get();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/tela_1.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/tela_1.png");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Keeps non-empty texts that overlap x 0..1080: a view at x 1080 (a page laid beside the
        // visible one) is skipped, while one at x 0 with width 1080 passes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && at[0] < 1080 && at[0] + view.getWidth() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
