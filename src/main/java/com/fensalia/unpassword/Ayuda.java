/*
 * Help screen that shows the stored account email with most of its local part masked and offers a
 * button that passes the stored account password and email to EnviaEmail, then closes. The
 * database helper is opened in onCreate and closed in onDestroy.
 */
package com.fensalia.unpassword;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class Ayuda extends Activity {

	private TextView tEmail;
	private BaseDeDatos helper = new BaseDeDatos(this,"passwords", null, 1);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ayuda);
		
		inicializarBD();
		muestraEmail();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ayuda, menu);
		return true;
	}
	
	private void muestraEmail(){
		
		tEmail = findViewById(R.id.lblAyudaEmail);
		
		String correo = helper.regresaEmail();
		
		int arroba = correo.indexOf("@");
		
		// The local part is everything before the first "@"; the suffix keeps the "@" and the
		// domain.
		String prefijo = correo.substring(0, arroba);
		String sufijo = correo.substring(arroba, correo.length());
		String asteriscos = "";
		
		//oculta el email dejando visibles solo la primera y la ultima letra antes de la arroba
		if(prefijo.length() >= 2){
			// Adds length minus two asterisks, so "abcde" becomes "a***e"; a two-character part
			// stays unchanged and a one-character part skips masking.
			for(int i = 0; i <prefijo.length()-2; i++){			
				asteriscos = asteriscos+"*";
			}
			
			prefijo = prefijo.substring(0,1)+asteriscos+prefijo.substring(prefijo.length()-1,prefijo.length());
		}
		
		correo = prefijo+sufijo;
		
		tEmail.setText("email: "+correo);
		
	}
	
	private void inicializarBD(){
		
		try {
			helper.createDataBase();
			helper.openDataBase();
		} catch (IOException e) {
			Log.d("Registro", "no se pudo crear bd");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}
	
	public void enviarEmail(View v){
		
		Animation animacion = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
		animacion.reset();
		v.startAnimation(animacion);
		
		// Both values come from the datos table and are empty if it has no row.
		String clave = helper.regresaPassword();
		String email = helper.regresaEmail();
		EnviaEmail envia = new EnviaEmail(this);
		envia.enviaPassword(clave, email);
		Toast.makeText(this, "revisa tu correo electr\u00f3nico para recuperar tu clave", Toast.LENGTH_LONG).show();
		finish();
		
		
	}
	
	
	
	
}
