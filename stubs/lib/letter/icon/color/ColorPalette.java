/* Stand-in for the letter-icon library's colour palette, which no registry serves. */
package lib.letter.icon.color;

import java.util.Random;

public final class ColorPalette {
    public static final ColorPalette DEFAULT = new ColorPalette(
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC);

    private final int[] colors;
    private final Random random = new Random();

    private ColorPalette(int... colors) {
        this.colors = colors;
    }

    public int pickColor() {
        return colors[random.nextInt(colors.length)];
    }
}
