/*
 * Stand-in for the styled-toast library, which no registry serves: a plain Toast with the text.
 * The style argument picks the library's look and changes nothing here; a length of 0 is short,
 * any other length long.
 */
package lib.toast.styled.widget;

import android.content.Context;
import android.widget.Toast;

public final class StyledToast {
    public static final int DEFAULT_STYLE = 0;
    public static final int STYLE_ALERT = 1;

    private StyledToast() {
    }

    public static Toast makeText(Context context, String text, int style, int length) {
        return Toast.makeText(context, text, length == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }
}
