package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** Paints the action bar with the theme's ActionBarBgColor, which the fragments' white or black icons contrast with. */
public abstract class BaseActivity extends AppCompatActivity {
	protected ApplicationContext applicationContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(applicationContext.themeSettings.colors.ActionBarBgColor)));
	}
}
