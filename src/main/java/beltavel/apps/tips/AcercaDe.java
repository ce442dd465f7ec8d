/*
 * The about screen, opened from the About item of every options menu. It shows the app's name and
 * the version name that the package manager reports for this package.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AcercaDe extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);

		// The version comes from the package's own info; when it can't be read, only the label
		// is shown.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView textView2 = (TextView) findViewById(R.id.acercadever);
		textView2.setText(getResources().getText(R.string.acercade_version) + " " + version);
	}
}
