package net.ot24.n2d.lib.ui.setting.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.ot24.et.ui.base.BaseActivity;
import net.ot24.et.utils.Strings;
import net.ot24.n2d.lib.R;

/** Result of the update check: the INFO text and, when a URL is given, a button that opens it. */
public class UpdateActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		((TextView) findViewById(R.id.update_info)).setText(getIntent().getStringExtra("INFO"));
		final String url = getIntent().getStringExtra("URL");
		if (Strings.notEmpty(url)) {
			View download = findViewById(R.id.update_download);
			download.setVisibility(View.VISIBLE);
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
	}
}
