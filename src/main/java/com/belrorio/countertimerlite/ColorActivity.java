/*
 * Shows a horizontally scrolling row of color circles, one for each entry in a string-array
 * resource, and returns the tapped color to the calling activity. onCreate reads an optional key
 * extra, then builds the row. Each circle's tag holds its array index, which the click handler
 * uses to look up the color name. The handler returns that name together with the unchanged key
 * through setResult, then finishes.
 */
package com.belrorio.countertimerlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorio.countertimerlite.util.Constants;

public class ColorActivity extends AppCompatActivity {

	public static final String TAG = "ColorActivity";

	Activity activity;
	Resources res;

	private String currentColorXmlKey = "";
	private String currentColor = Constants.COLOR_DEFAULT;
	private HorizontalScrollView hColors;
	private LinearLayout lColors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_color);

		activity = this;
		res = getResources();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Defaults to an empty string when absent; it is echoed back unchanged in the result.
			currentColorXmlKey = extras.getString(Constants.COLOR_XML_KEY_EXTRA, "");
		}
		initColorsView();
	}

	private void initColorsView() {
		hColors = findViewById(R.id.hColors);
		lColors = new LinearLayout(this);
		lColors.setOrientation(LinearLayout.HORIZONTAL);
		int circleSize = res.getDimensionPixelSize(R.dimen.header_circle_radius);
		int paddingPixelSize = res.getDimensionPixelSize(R.dimen.notification_module_padding_small);
		final String[] colorsArray = res.getStringArray(R.array.colors_array);
		for (int i = 0; i < colorsArray.length; ++i) {
			ImageView ivColor = new ImageView(this);
			// The index tag lets the listener recover which entry was tapped; colorsArray is final
			// so the anonymous class can capture it.
			ivColor.setTag(i);
			// An entry named blue resolves to blue_500_circle_drawable; getIdentifier returns 0
			// when no such drawable exists.
			int resId = res.getIdentifier(colorsArray[i] + "_500_circle_drawable", "drawable", getPackageName());
			ivColor.setImageResource(resId);
			ivColor.setLayoutParams(new ViewGroup.LayoutParams(circleSize, circleSize));
			ivColor.setPadding(paddingPixelSize, paddingPixelSize, paddingPixelSize, paddingPixelSize);
			ivColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (int) v.getTag();
					currentColor = colorsArray[index];
					Intent intent = new Intent();
					intent.putExtra(Constants.COLOR_XML_KEY_EXTRA, currentColorXmlKey);
					intent.putExtra(Constants.COLOR_EXTRA, currentColor);
					// Leaving without tapping a circle skips this, so the caller gets the default
					// canceled result.
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			lColors.addView(ivColor);
		}
		// HorizontalScrollView accepts only one direct child, so the circles are wrapped in
		// lColors.
		hColors.addView(lColors);
	}

}
