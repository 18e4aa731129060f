package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * First-run registration screen. It stores the master password and email; if the datos table
 * already has rows, it goes straight to Entrada.
 */
public class Registro extends Activity{

	/**
	 * Database "passwords", version 1. The same helper serves both the startup check and the
	 * insert.
	 */
	private BaseDeDatos helper=new BaseDeDatos(this, "passwords", null, 1);
	private TextView tPass1,tPass2,tEmail;
	private Button bAceptar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		//poner tema actionbar
		ActionBar actionBar = getActionBar();
		//ponerlo opaco
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
		
		asignaVisuales();
		// Runs after the views are bound. It may finish this activity at once when a record
		// already exists.
		validaInicio();
		
		bAceptar.setOnClickListener(new View.OnClickListener() {
		//onClick para leer datos ingresados
			@Override
			public void onClick(View v) {
				animacion(v);
				//grabar datos
				grabarDatos();
				
			}
		});
		
	}
	//grabar datos ingresados
	private void grabarDatos() {
		//validar que el texto no esté vacio
		if(tPass1.length() !=0 && tPass2.length() !=0 && tEmail.length() >1)
		{
			// Reached only when both passwords are non-empty and the email has at least 2
			// characters.
			if(!emailValido(tEmail.getText().toString())){
				Toast.makeText(this, getString(R.string.email_no_valido), Toast.LENGTH_SHORT).show();		
			}
			else
			{
				//validar que sean iguales las pass		
				if(tPass1.getText().toString().equals(tPass2.getText().toString()))
				{
					// Any exception here leaves the user on this screen with a message.
					// lanzarLista runs only after the insert and close succeed.
					try{
						//inicializar DB
						inicializarBD();
						//insertar datos
						helper.insertaDatos(tPass1.getText().toString(),tEmail.getText().toString(),"0");
						//cerrar DB
						helper.close();
						//lanzar sig.activity
						lanzarLista();
					}
					catch (Exception e)
					{
						Toast.makeText(getApplicationContext(), "No se pudo guardar la cuenta", Toast.LENGTH_SHORT).show();
					}
					
				}
				else
				{
					Toast.makeText(getApplicationContext(),getString(R.string.pass_no_coinciden),Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.faltan_datos), Toast.LENGTH_SHORT).show();
		}
		
	}
	//inicializar visuales
	private void asignaVisuales() {
		bAceptar=findViewById(R.id.btnAceptarRegistro);
		tPass1=findViewById(R.id.txtPassword1);
		tPass2=findViewById(R.id.txtPassword2);
		tEmail=findViewById(R.id.txtEmail1);
		
	}
	//asignar la clase a Sqlite.
	private void inicializarBD() {
      try
      {
        helper.createDataBase();
        helper.openDataBase();   
      }catch(IOException ioe)
      {
        // Only logged; callers go on to query or insert either way.
        Log.d("Registro","no se pudo crear bd");
      }
    }
	//validar inicio y ver si ya esta registrado el usuario y saltar registro
	private void validaInicio() {
		if (validaDatos()) {
			lanzarEntrada();
			finish();
		}
		
	}
	private boolean validaDatos() {
		boolean existe=false;
		//inicilizar DB
		inicializarBD();
		//leer DB
		SQLiteDatabase db=helper.getReadableDatabase();
		String sqql="SELECT count(*) FROM datos";
		Cursor c=db.rawQuery(sqql, null);
		if(c.moveToFirst())
		{
			// count(*) always returns one row, read here as text and parsed. Any count above 0
			// means registration already happened.
			int datos=Integer.valueOf(c.getString(0));
			if(datos>0)
			{
				existe=true;
				c.close();
				helper.close();			
				return existe;
				
			}
			
		}
		
		//cerrar DB
		c.close();
		helper.close();
		
		return existe;
	}
	private void lanzarEntrada()
	{
		//lanzar sig.activity
		Intent i=new Intent(this,Entrada.class);
		startActivity(i);
		finish();
	}
	private void lanzarLista()
	{
		//lanzar sig.activity
		Intent i=new Intent(this,ListaPassword.class);
		startActivity(i);
		finish();
	}
	//para lanzar la activity de recuperar cuenta existente
	public void sincronizar(View v)
	{
		//animacion
		animacion(v);
		//lanzar activity para sincronizar con el WS
		lanzarSincronizar();
	}
	private void lanzarSincronizar() {
		//lanzar sig.activity
		Intent i=new Intent(this,Sincronizar.class);
		// Request code 0 is the only one onActivityResult acts on.
		startActivityForResult(i, 0);		
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent intent)
	{
		// Only RESULT_OK from Sincronizar moves on to the list; backing out keeps the user on
		// registration.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==0 )
			{
				lanzarLista();
			}
		}
	}
	//para lanzar animacion
	private void animacion(View v)
	{
		Animation escalar=AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
		escalar.reset();
		v.startAnimation(escalar);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registro, menu);
		return true;
	}
	//validar email
	private boolean emailValido(String email){
		Pattern patron = Pattern.compile("^[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,4}$");

		Matcher encaja = patron.matcher(email);

		if (encaja.matches()) {
			
			return true;
		}else{
			
			return false;
		}

	}	

}
