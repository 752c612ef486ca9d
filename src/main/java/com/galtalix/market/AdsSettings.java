package com.galtalix.market;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galtalix.libserver.AFServerLib;

import java.io.File;

/**
 * The more-games settings: notifications about new games (the "unf" flag that AdsAlarmReceiver
 * reads) and the shelf (SHELF_DISABLED in the ads settings, read by AdsShelf).
 */
public class AdsSettings extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox notify;
	private CheckBox shelf;
	private SharedPreferences settings;
	private File adsDirectory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(AdsUtils.GetStringId(this, "settings"));
		setContentView(AdsUtils.GetLayoutId(this, "ads_settings"));

		// Opened on its own, this screen may run before the library is set up; getInstance would
		// then be null on the next line.
		if (AFServerLib.getInstance() == null)
			AFServerLib.init(getApplicationContext());
		// May be null; the notify box is then disabled below.
		adsDirectory = AFServerLib.getInstance().getAdsDirectory();
		settings = getSharedPreferences(AdsConstants.ADS_SETTINGS, Context.MODE_PRIVATE);

		notify = (CheckBox)findViewById(AdsUtils.GetResourceId(this, "ads_settings_notify"));
		shelf = (CheckBox)findViewById(AdsUtils.GetResourceId(this, "ads_settings_shelf"));

		// The flag file lives in the ads directory, so without one it cannot be changed.
		notify.setEnabled(adsDirectory != null);
		notify.setChecked(!AdsUtils.isNotifyDisabled(adsDirectory));
		shelf.setChecked(!settings.getBoolean(AdsConstants.SHELF_DISABLED, false));

		// Listeners are attached only after the boxes are set, so showing the saved state writes
		// nothing back.
		notify.setOnCheckedChangeListener(this);
		shelf.setOnCheckedChangeListener(this);
	}

	/**
	 * Any button that is not notify is taken as shelf. Both settings store the opposite of the
	 * box, since checked means enabled.
	 */
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == notify) {
			AdsUtils.setNotifyDisabled(adsDirectory, !isChecked);
		} else {
			// commit writes at once, so a later AdsShelf.show already reads the new value.
			settings.edit().putBoolean(AdsConstants.SHELF_DISABLED, !isChecked).commit();
		}
	}
}
