package com.fensalia.unpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Créditos, abiertos desde Entrada con quince toques al candado.
 */
public class Pascua extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pascua);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pascua, menu);
		return true;
	}
}
