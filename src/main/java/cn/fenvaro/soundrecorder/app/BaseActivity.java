/*
 * Base activity that hides the title bar, records whether RestrictionCheck reports a restriction,
 * and loads the default SharedPreferences into a public field for subclasses.
 */
package cn.fenvaro.soundrecorder.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import app.support.RestrictionCheck;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{
	public SharedPreferences preferences = null;
	protected boolean isRestricted;

	public void onClick(View v) {
	};

	private void handleRestriction() {
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// A window feature must be requested before any content is added to the window, so this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isRestricted = RestrictionCheck.isRestricted();
		if(isRestricted) {
			handleRestriction();
		}
		super.onCreate(arg0);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
}
