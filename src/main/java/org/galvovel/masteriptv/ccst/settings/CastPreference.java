/*
 * Shows the settings screen built from the application_preference XML resource and puts the app's
 * version name into the title of the app_version entry. The activity registers itself as a
 * listener on the screen's shared preferences, but its change handler does nothing.
 */
package org.galvovel.masteriptv.ccst.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.ccst.media.AppUtils;

@SuppressWarnings("deprecation")
public class CastPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.application_preference);
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // set the version name
    EditTextPreference version = (EditTextPreference) findPreference("app_version");
    // The title is the version string resource directly followed by the version name, with no
    // separator added; findPreference must return an EditTextPreference for the cast to succeed.
    version.setTitle(getString(R.string.version) + AppUtils.getVersionName(this));
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

  }

}
