/*
 * Shows the registration agreement page bundled in the app's assets inside a WebView, with a back
 * button that closes the screen.
 */
package com.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.app.core.BaseActivity;
import com.altavio.youxuetong.R;

public class UserProtocol extends BaseActivity {

	private Button userxieyinext;
	private WebView xieyiwebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.registerfirst_xieyi);
		initInput();
	}

	public void initInput() {
		userxieyinext = (Button) this.findViewById(R.id.register_frist_xieyi_back_btn);
		xieyiwebview = (WebView) this.findViewById(R.id.webView);
		userxieyinext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserProtocol.this.finish();

			}
		});
		// The page is read from the APK assets folder, so it loads without network access.
		xieyiwebview.loadUrl("file:///android_asset/reg.html");
	}
}
