/*
 * Lets the user sign in to a SOAP web service with an email and a key, and on success stores the
 * account in the local database and returns RESULT_OK to the caller. The button handler checks
 * both fields, and then a background thread calls validaUsuario. The reply goes back to the UI
 * thread, which stores the data and shows a confirmation dialog that finishes the activity. The
 * database helper is opened in onCreate and closed in onDestroy.
 */
package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Sincronizar extends Activity
{
	private EditText tClave;
	private EditText tEmail;
	/**
	 * Shared by inicializarBD, insertaDatos and onDestroy, so it must stay open for the whole life
	 * of the activity.
	 */
	private BaseDeDatos helper = new BaseDeDatos(this, "passwords", null, 1);
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sincronizar);
		
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The database is opened before the fields exist, so it is ready before any insert can
		// happen.
		inicializarBD();
		
		tClave = findViewById(R.id.etxtSyncClave);
		tEmail = findViewById(R.id.etxtSyncEmail);	
	}
	
	/**
	 * Plays the scale animation on whichever view was pressed before validating, so the feedback
	 * shows even when data is missing.
	 */
	public void sincronizar(View v)
	{
		Animation escalar = AnimationUtils.loadAnimation(this,
				R.anim.anim_btn_bienvenida);
		escalar.reset();
		v.startAnimation(escalar);
		
		// Only checks the character count, so a single space is enough to pass.
		if (tEmail.length() == 0 || tClave.length() == 0) 
		{
			Toast.makeText(
					Sincronizar.this,
					getString(R.string.faltan_datos),
					Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			webServiceSincronizar();
		}
	}
	
	private void inicializarBD()
	{
		try 
		{
			
			// Creation must come before opening. A failure is only logged, and the activity keeps
			// running.
			helper.createDataBase();
			helper.openDataBase();

		} 
		catch (IOException e) 
		{
			Log.d("Registro", "no se pudo crear bd");
		}
	}
	
	private void webServiceSincronizar()
	{
		// With no network the method returns without showing anything or sending a request.
		if(FuncionesVarias.tienesRed(Sincronizar.this))
		{
			final ProgressDialog ringProgressDialog = ProgressDialog.show(Sincronizar.this, getString(R.string.espere), getString(R.string.validando_informacion), true);
			// The dialog cannot be dismissed by the user, which blocks a second submission until
			// the UI-thread callback dismisses it.
			ringProgressDialog.setCancelable(false);
			
			Thread nt = new Thread()
			{
				// Starts empty, so any exception leaves it matching neither "si" nor "no" and
				// leads to the connection-failure toast.
				String res = "";
				public void run()
				{            
					SoapObject request = new SoapObject("http://www.servicio.example/","validaUsuario");	               
					request.addProperty("password", "SERVICE_PASSWORD_PLACEHOLDER");
					request.addProperty("email",tEmail.getText().toString());
					request.addProperty("clave",tClave.getText().toString());
					
					//WS
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					HttpTransportSE se = new HttpTransportSE("https://servicio.example/servicio.asmx");
					try 
					{
						// A blocking HTTP call, which is why it runs on this thread rather than
						// the UI thread.
						se.call("http://www.servicio.example/validaUsuario", envelope);
						SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
						res = resultado_xml.toString();
					} 
					catch (Exception e)
					{
						Log.d("Todo Bien", "Error = " + e.toString());
					}  
					
					// Dismissing the dialog, toasts and the confirmation dialog all touch views,
					// so they are posted to the main thread.
					Sincronizar.this.runOnUiThread(new Runnable()
					{
						public void run()
						{
							ringProgressDialog.dismiss();
							// The three checks ignore case and exclude each other, so exactly one
							// branch runs; for example "SI" counts as success.
							if(res.equalsIgnoreCase("si"))
							{
								insertaDatos();
							}
							if(res.equalsIgnoreCase("no"))
							{
								Toast.makeText(Sincronizar.this,getString(R.string.ws_resultado_invalido),Toast.LENGTH_SHORT).show();
							}
							if(!res.equalsIgnoreCase("si") && !res.equalsIgnoreCase("no"))
							{
								Toast.makeText(Sincronizar.this,"No se pudo conectar con la nube",Toast.LENGTH_SHORT).show();
							}
						}
					});						
				}
			};
			nt.start();
		}
		
	}
	private void insertaDatos()
	{
		try
		{
			helper.insertaDatos(tClave.getText().toString(), tEmail.getText().toString(), "1");
			anuncio();
		}
		catch(Exception e)
		{
			// The toast covers failures from both the insert and the dialog, and the activity
			// stays open so the user can retry.
			Toast.makeText(this, "No se pudo guardar la cuenta", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void anuncio()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ws_resultado_sincronizada_mensaje))       
				.setTitle(getString(R.string.ws_resultado_sincronizada_titulo))       
				.setCancelable(false)
				.setNeutralButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
						// The launching intent is handed back with RESULT_OK so the caller learns
						// the account was stored.
						Intent ins = getIntent();
						Sincronizar.this.setResult(RESULT_OK, ins);
						Sincronizar.this.finish();
					}                
				});      
				
				AlertDialog alert = builder.create();       
				alert.show();  
	}
	@Override
	protected void onDestroy()
	{
		helper.close();
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				Sincronizar.this.finish();
				break;
			
		}
		// Returns false even after handling Home, because finish has already been called.
		return false;
	}
}
