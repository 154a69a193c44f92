/*
 * Lets the user type a message and choose its font, color and size, previewing each choice on the
 * EditText. The choices live in static fields, so they carry over to later openings of this
 * activity within the same process; the first time they start as white, the default typeface and
 * size 100. Two horizontal galleries, backed by FontStyle and FontSize, map a tapped position to a
 * font asset or a size, while the buttons switch which gallery row is visible or open a color
 * dialog. Done stores the text in edit_text_str and returns RESULT_OK with an empty intent.
 */
package com.brasazo.pipcollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TextActivity extends Activity implements OnClickListener {

	/**
	 * Last chosen color. 0 means unset, so a picked color whose value is 0 turns into white on the
	 * next open.
	 */
	static int textcolor;
	/**
	 * Last accepted message; set only when Done succeeds.
	 */
	static String edit_text_str;
	/**
	 * Size in sp, the unit setTextSize(float) uses; 0.0f means unset and becomes 100.
	 */
	static float textsize;
	/**
	 * Null until the first open, then either the default typeface or a font loaded from assets.
	 */
	static Typeface externalFont;

	private Button font_style_but, font_color_but, font_size_but, font_done_but;
	private Gallery font_style_ga, font_size_ga;
	private LinearLayout font_size_lay, fint_style_lay;
	private EditText text_edt;

	/**
	 * Preview images for the font gallery. Index i matches the asset loaded for position i in the
	 * style listener: 10 entries for positions 0 to 9.
	 */
	private Integer[] fontstyle_drawable = { R.drawable.font1_creator,
			R.drawable.font2_gangnam, R.drawable.font3_greet,
			R.drawable.calcula, R.drawable.font5_little,
			R.drawable.font6_miss, R.drawable.font7_miss,
			R.drawable.font8_postoffice, R.drawable.font9_riesling,
			R.drawable.beacon };

	/**
	 * Preview images for the size gallery: 20 entries, where position p stands for size 22 + 4p.
	 */
	private Integer[] fontsize_drawable = { R.drawable.text_22,
			R.drawable.text_26, R.drawable.text_30, R.drawable.text_34,
			R.drawable.text_38, R.drawable.text_42, R.drawable.text_46,
			R.drawable.text_50, R.drawable.text_54, R.drawable.text_58,
			R.drawable.text_62, R.drawable.text_66, R.drawable.text_70,
			R.drawable.text_74, R.drawable.text_78, R.drawable.text_82,
			R.drawable.text_86, R.drawable.text_90, R.drawable.text_94,
			R.drawable.text_98, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textsyles);

		text_edt = (EditText) findViewById(R.id.text_edt);

		// Restores the previous style or seeds the defaults, writing each default back into its
		// static so it holds a concrete value afterwards.
		if (externalFont == null) {
			text_edt.setTypeface(Typeface.DEFAULT);
			externalFont = Typeface.DEFAULT;
		} else {
			text_edt.setTypeface(externalFont);
		}

		if (textcolor == 0) {
			text_edt.setTextColor(Color.WHITE);
			textcolor = Color.WHITE;
		} else {
			text_edt.setTextColor(textcolor);
		}

		if (textsize == 0.0f) {
			text_edt.setTextSize(100);
			textsize = 100;
		} else {
			text_edt.setTextSize(textsize);
		}

		fint_style_lay = (LinearLayout) findViewById(R.id.fint_style_lay);
		font_size_lay = (LinearLayout) findViewById(R.id.font_size_lay);
		// The style row starts visible and the size row hidden; onClick keeps exactly one of them
		// shown.
		font_size_lay.setVisibility(View.GONE);

		font_style_but = (Button) findViewById(R.id.font_style_but);
		font_style_but.setOnClickListener(this);

		font_color_but = (Button) findViewById(R.id.font_color_but);
		font_color_but.setOnClickListener(this);

		font_size_but = (Button) findViewById(R.id.font_size_but);
		font_size_but.setOnClickListener(this);
		font_done_but = (Button) findViewById(R.id.text_done_but);
		font_done_but.setOnClickListener(this);

		font_style_ga = (Gallery) findViewById(R.id.font_style_ga);
		font_style_ga.setAdapter(new FontStyle(this));
		// Each tap loads a new Typeface from assets and stores it in the static field before
		// applying it; positions outside 0 to 9 keep the current font.
		font_style_ga.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"Creator_Campotype_smcp.otf");
				} else if (position == 1) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"Gangnam.ttf");
				} else if (position == 2) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"GREEB___.ttf");
				} else if (position == 3) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"Calcula.ttf");
				} else if (position == 4) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"Little Snorlax.ttf");
				} else if (position == 5) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"Miss Smarty Pants Skinny.ttf");
				} else if (position == 6) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"Miss Smarty Pants.ttf");
				} else if (position == 7) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"POSTOFFICE.ttf");
				} else if (position == 8) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"riesling.ttf");
				} else if (position == 9) {
					externalFont = Typeface.createFromAsset(getAssets(),
							"beacon.ttf");
				}

				text_edt.setTypeface(externalFont);

			}
		});

		font_size_ga = (Gallery) findViewById(R.id.font_size_ga);
		font_size_ga.setAdapter(new FontSize(this));
		// The size for position p is 22 + 4p, e.g. position 3 gives 34 and position 19 gives 98.
		// Each size is stored in the static field and applied at once.
		font_size_ga.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					textsize = 22;
					text_edt.setTextSize(22);
				} else if (position == 1) {
					textsize = 26;
					text_edt.setTextSize(26);
				} else if (position == 2) {
					textsize = 30;
					text_edt.setTextSize(30);
				} else if (position == 3) {
					textsize = 34;
					text_edt.setTextSize(34);
				} else if (position == 4) {
					textsize = 38;
					text_edt.setTextSize(38);
				} else if (position == 5) {
					textsize = 42;
					text_edt.setTextSize(42);
				} else if (position == 6) {
					textsize = 46;
					text_edt.setTextSize(46);
				} else if (position == 7) {
					textsize = 50;
					text_edt.setTextSize(50);
				} else if (position == 8) {
					textsize = 54;
					text_edt.setTextSize(54);
				} else if (position == 9) {
					textsize = 58;
					text_edt.setTextSize(58);
				} else if (position == 10) {
					textsize = 62;
					text_edt.setTextSize(62);
				} else if (position == 11) {
					textsize = 66;
					text_edt.setTextSize(66);
				} else if (position == 12) {
					textsize = 70;
					text_edt.setTextSize(70);
				} else if (position == 13) {
					textsize = 74;
					text_edt.setTextSize(74);
				} else if (position == 14) {
					textsize = 78;
					text_edt.setTextSize(78);
				} else if (position == 15) {
					textsize = 82;
					text_edt.setTextSize(82);
				} else if (position == 16) {
					textsize = 86;
					text_edt.setTextSize(86);
				} else if (position == 17) {
					textsize = 90;
					text_edt.setTextSize(90);
				} else if (position == 18) {
					textsize = 94;
					text_edt.setTextSize(94);
				} else if (position == 19) {
					textsize = 98;
					text_edt.setTextSize(98);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.font_style_but:
				fint_style_lay.setVisibility(View.VISIBLE);
				font_size_lay.setVisibility(View.GONE);
			break;

		case R.id.font_size_but:
				font_size_lay.setVisibility(View.VISIBLE);
				fint_style_lay.setVisibility(View.GONE);
			break;

		case R.id.font_color_but:
			colorpicker();
			break;

		case R.id.text_done_but:
			// Empty or whitespace-only text is refused and leaves the accepted text as it was;
			// accepted text is stored untrimmed.
			String text = text_edt.getText().toString();
			if(text.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Some Message", Toast.LENGTH_SHORT).show();
			} else
			{
				edit_text_str = text;
				// The result intent carries no extras; the text is passed only through the static
				// edit_text_str.
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		}
	}

	/**
	 * The dialog always opens at green, whatever the current color is. OK stores and applies the
	 * chosen color; cancel changes nothing.
	 */
	public void colorpicker() {

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						textcolor = color;
						text_edt.setTextColor(color);
					}

					public void onCancel(AmbilWarnaDialog dialog) {

					}

				});
		dialog.show();
	}

	/**
	 * Adapter for the size gallery; getItem and getItemId both return the position itself.
	 */
	class FontSize extends BaseAdapter {

		Context ctx;
		int imageBackground;

		public FontSize(TextActivity activity) {
			ctx = activity;
		}

		public int getCount() {
			return fontsize_drawable.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on every call and ignores convertView. imageBackground is never
		 * assigned, so it stays 0, and setBackgroundResource(0) leaves the view with no
		 * background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview = new ImageView(ctx);

			imageview.setImageResource(fontsize_drawable[position]);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview.setBackgroundResource(imageBackground);
			return imageview;
		}

	}

	/**
	 * Same shape as FontSize, but over fontstyle_drawable, so its count is 10.
	 */
	class FontStyle extends BaseAdapter {

		Context ctx;
		int imageBackground;

		public FontStyle(TextActivity activity) {
			ctx = activity;
		}

		public int getCount() {
			return fontstyle_drawable.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview = new ImageView(ctx);

			imageview.setImageResource(fontstyle_drawable[position]);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview.setBackgroundResource(imageBackground);
			return imageview;
		}

	}

}
