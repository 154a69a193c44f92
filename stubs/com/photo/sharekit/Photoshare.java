// Stand-in for the share-kit library's Photoshare screen (no registry serves it): shows the image
// of the Uri it is given as data and shares it through an ACTION_SEND chooser.
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Photoshare extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setImageURI(getIntent().getData());
		layout.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button share = new Button(this);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, getIntent().getData());
				startActivity(Intent.createChooser(send, "Share image by..."));
			}
		});
		layout.addView(share);
		setContentView(layout);
	}
}
