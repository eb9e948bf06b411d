// Stand-in for common.helper.ActivityHelper, a helper library that no registry serves; the app
// only builds it for its activity.
package common.helper;

import android.app.Activity;

public class ActivityHelper {
    public ActivityHelper(Activity activity) {
    }
}
