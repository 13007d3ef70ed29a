/*
 * Shows the settings screen: a high-quality toggle and a choice between AMR and 3GPP recording
 * formats, both kept in the default SharedPreferences, plus an about dialog with the app version.
 * onCreateView looks up the views, attaches the listeners and then sets the controls from the
 * stored values. The static readers let other code read the same keys. Choosing a format saves it
 * and also writes it into the recordType field of the SoundRecorder returned by
 * MainActivity.getFragment(0), so the recorder gets the new format without reading preferences
 * again.
 */
package cn.fenvaro.soundrecorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.audio.recorder.free.R;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private View qualityLayout;
	private CheckBox qualityCheck;
	private RadioButton amrRadio;
	private RadioButton gppRadio;

	private View rootView;
	private RadioGroup recordTypeGroup;

	/**
	 * Builds a cancelable dialog whose message is the app name followed by the version from
	 * getAppVersion; the OK button and a touch outside both close it.
	 */
	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.dialog);
		builder.setMessage(getString(R.string.app_name) + "\nVersion:"
				+ getAppVersion(getActivity()));
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void saveRecordType(String recordType) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously; the key must match the one getRecordType reads.
		preferences.edit().putString("pref_key_record_type", recordType)
				.commit();
	}

	private void saveHighQuality(boolean isHighQuality) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The key must match the one isHighQualityEnabled reads.
		preferences.edit()
				.putBoolean("pref_key_enable_high_quality", isHighQuality)
				.commit();
	}

	public static boolean isHighQualityEnabled(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns true when the key was never written, so high quality is on by default.
		return preferences.getBoolean("pref_key_enable_high_quality", true);
	}

	public static String getRecordType(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Falls back to the string resource when no type has been saved yet.
		return preferences.getString("pref_key_record_type", context.getString(
				R.string.prefDefault_recordType));
	}

	/**
	 * Falls back to "1.0" when the package lookup throws or the version name is null or empty, so
	 * the about dialog always shows some version.
	 */
	public String getAppVersion(Context context) {
		String version = "1.0";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
			if (TextUtils.isEmpty(version)) {
				version = "1.0";
			}
		} catch (Exception e) {
		}
		return version;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hight_quality_layout:
		case R.id.hight_quality_check:
			// The checkbox follows the stored flag, not its own state: the flag is read, its
			// inverse is saved, and the box is set to that inverse. A click on the box itself has
			// already toggled it, so both click paths end with the box matching the new stored
			// value.
			boolean isHighQuality = isHighQualityEnabled(getActivity());
			saveHighQuality(!isHighQuality);
			if (isHighQuality) {
				qualityCheck.setChecked(false);
			} else {
				qualityCheck.setChecked(true);
			}
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		recordTypeGroup = (RadioGroup) rootView
				.findViewById(R.id.recordType_radioGroup);
		qualityCheck = (CheckBox) rootView.findViewById(R.id.hight_quality_check);
		qualityLayout = rootView.findViewById(R.id.hight_quality_layout);

		amrRadio = (RadioButton) rootView.findViewById(R.id.radio_amr);
		gppRadio = (RadioButton) rootView.findViewById(R.id.radio_3gpp);

		RelativeLayout opensourceLayout = (RelativeLayout) rootView
				.findViewById(R.id.opensource);
		opensourceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAboutDialog();
			}
		});

		qualityCheck.setOnClickListener(this);
		qualityLayout.setOnClickListener(this);

		// This listener is attached before the initial check further down, so that check can fire
		// it, which saves the stored type again and pushes it into the recorder fragment.
		recordTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_amr:
					saveRecordType("audio/amr");//Recorder type
					((SoundRecorder)MainActivity.getFragment(0)).recordType = "audio/amr";
					break;
				case R.id.radio_3gpp:
					saveRecordType("audio/3gpp");//Recorder type
					((SoundRecorder)MainActivity.getFragment(0)).recordType = "audio/3gpp";
					break;
				default:
					break;
				}
			}
		});
		// Shows the stored flag, which is true when nothing has been saved.
		if (isHighQualityEnabled(getActivity())) {
			qualityCheck.setChecked(true);
		} else {
			qualityCheck.setChecked(false);
		}
		// Any stored value other than "audio/amr" selects the 3GPP button.
		if (getRecordType(getActivity()).equals("audio/amr")) {
			recordTypeGroup.check(R.id.radio_amr);
		} else {
			recordTypeGroup.check(R.id.radio_3gpp);
		}
		return rootView;
	}
}
