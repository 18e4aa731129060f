/*
 * Screen for changing the account password kept in the datos table. A tap on the change button
 * opens the database, then requires all three fields, two matching new entries and the right
 * current password. If the account was never marked as synchronized, only the local copy changes.
 * Otherwise, with a network, a SOAP call on a background thread must answer "si" before the local
 * copy is updated. Back and the home button close the helper and finish.
 */
package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

public class CambioClave extends Activity {
 
	private EditText tPassAnt;
	private EditText tPassNuevo1;
	private EditText tPassNuevo2;
	/**
	 * Opened on each tap by cambiaPassword and closed only by botonAtras.
	 */
	private BaseDeDatos helper = new BaseDeDatos(this,"passwords", null, 1);
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cambio_clave);
		
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		asignaVisuales();
	}

	
	public void cambiaPassword(View v){
    	
		Animation animacion = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
		animacion.reset();
		v.startAnimation(animacion);
    	
		// Opening here on every tap makes the helper usable for noFaltanDatos and the later reads;
		// createDataBase copies the bundled file only when none exists.
		inicializarBD();
		
		if (noFaltanDatos()){
			
			//checa si esta sincronizado
			String respaldo = helper.regresaSincronizado();
			
			// respaldo is usuario_red from datos, or "0" when there is no row; "0" updates locally
			// even offline, while any other value needs a network, and without one the tap does
			// nothing.
			if (FuncionesVarias.tienesRed(this) || respaldo.equals("0")){
				
				if (respaldo.equals("0"))
					//cambia clave en base de datos
					cambiaClaveBD();
				else
					webServiceCambiaPassword();
			
			}
		}	
		
	}
    
	@SuppressWarnings("deprecation")
	private void webServiceCambiaPassword(){
		
		//muestra de espera
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.espere), getString(R.string.validando_informacion), true);
		// The callback dismisses it once the call has returned or failed.
		ringProgressDialog.setCancelable(false);
		
		Thread nt = new Thread() {
			
			// Stays empty if the call throws, which the callback reports as no connection to the
			// cloud.
			String res = "";
			
			@Override
			public void run() {
				
				String METHOD_NAME = "cambiaClave";		
				String NAMESPACE = "http://www.servicio-respaldo.example/";
				String URL = "https://servicio-respaldo.example/servicio.asmx";
				String SOAP_ACTION = "http://www.servicio-respaldo.example/cambiaClave";
				
				
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				
				String email = helper.regresaEmail();
			
				request.addProperty("password", "SERVICE_KEY_PLACEHOLDER");
				request.addProperty("email",email);
				// Sends the second new-password field, which noFaltanDatos has checked equals the
				// first one used for the local update.
				request.addProperty("clave1", tPassNuevo2.getText().toString());
			    
				Log.d("Todo Bien", "email = "+email);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				    
			    envelope.dotNet = true;
			    envelope.setOutputSoapObject(request);
			    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				
			    //llamada
			    try 
			    {
			    	androidHttpTransport.call(SOAP_ACTION, envelope);
			        SoapPrimitive resultado_xml =(SoapPrimitive)envelope.getResponse();
			        res = resultado_xml.toString();
			    } 
			    catch (Exception e) 
			    {
			        Log.d("Todo Bien", "Error = " + e.toString());
			    }
			    
			    //salida
			    runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On the UI thread: "si" saves locally and finishes, "no" reports invalid
						// data, an empty reply reports no connection, and any other reply only
						// dismisses the dialog.
						ringProgressDialog.dismiss();
						
						if (res.equalsIgnoreCase("si")){
							cambiaClaveBD();
						}
						if (res.equalsIgnoreCase("no")){
							Toast.makeText(CambioClave.this, getString(R.string.ws_resultado_invalido), Toast.LENGTH_SHORT).show();
						}
						if (res.length() == 0){
							Toast.makeText(CambioClave.this, "No se pudo conectar con la nube", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		nt.start(); //inicia hilo
		
	}
	
	private void cambiaClaveBD(){
		
		// Stores the first new-password field in datos, then closes the screen.
		helper.actualizaPassword(tPassNuevo1.getText().toString());
		Toast.makeText(this, getString(R.string.info_actualizada), Toast.LENGTH_SHORT).show();
		
		finish();
		
	}
	
	private boolean noFaltanDatos(){
		
		boolean respuesta = false;
		
		// Checks in order that all three fields are filled, that both new entries are equal and
		// that the current entry matches the stored password; each failure shows its own toast and
		// leaves the result false.
		if ((tPassAnt.length() > 0) && (tPassNuevo1.length() > 0) && (tPassNuevo2.length() > 0)){
			
			//checa que ambos passwords coincidan
			if (tPassNuevo1.getText().toString().equals(tPassNuevo2.getText().toString())){
				
				//checa si password anterior es correcto
				String passAnt = helper.regresaPassword();
				if (tPassAnt.getText().toString().equals(passAnt))
					respuesta = true;
				else
					Toast.makeText(this, getString(R.string.clave_incorrecta), Toast.LENGTH_SHORT).show();
				
			}else{
				Toast.makeText(this, getString(R.string.pass_no_coinciden), Toast.LENGTH_SHORT).show();
			}
		
		}else {
			Toast.makeText(this, getString(R.string.faltan_datos), Toast.LENGTH_SHORT).show();
		}
		
		return respuesta;
		
	};
	
	
	
	
	private void inicializarBD(){
		
		try {
			helper.createDataBase();
			helper.openDataBase();
		} catch (IOException e) {
			Log.d("Registro", "no se pudo crear bd");
		}
		
	}
    
    private void asignaVisuales(){

    	tPassAnt = findViewById(R.id.etxtCambioPassAnterior);
    	tPassNuevo1 = findViewById(R.id.etxtCambioPassNuevo1);
    	tPassNuevo2 = findViewById(R.id.etxtCambioPassNuevo2);
    	
    }
    
    private void botonAtras(){
		// The helper is closed here because this activity has no onDestroy that does it.
		helper.close();
		finish();
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
        case android.R.id.home:
        	botonAtras();
        	break;
        	
        default:
			break;
        }

		// Returns false even when the home button was handled.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean respuesta = false;
		
	    switch(keyCode)
	    {
	    // Back is consumed by returning true, so botonAtras closes the helper and finishes instead
	    // of the default back handling.
	    case KeyEvent.KEYCODE_BACK:
	    	botonAtras();
	        respuesta = true;
	        break;
	    default:
	    	respuesta = super.onKeyDown(keyCode, event);
	        break;
	    }
		
		return respuesta;
	}
	   
    
    
    
}
