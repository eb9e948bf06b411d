package org.galvovel.masteriptv.ccst.xpcontrols;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Controls for the item playing on a Cast device; the players open it once the device reports.
 */
public class ExpandedControlsActivity extends AppCompatActivity {
}
