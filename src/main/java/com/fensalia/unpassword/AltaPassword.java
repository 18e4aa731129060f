/*
 * Screen for adding a new stored password or, when started with the extra modo set to "u", editing
 * an existing one whose fields arrive as intent extras. On accept it checks the name and password,
 * rejects a duplicate name in new mode and writes the entry through BaseDeDatos. If the automatic
 * switch is on and a network is available, it also uploads the entry to a SOAP service on a
 * background thread before closing. The generate button opens GenerarPassword for a result that
 * fills the password field, and the result intent carries actualiza=S for the caller.
 */
package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AltaPassword extends Activity {

	private Button bAceptar;
	private Button bGenerar;
	private EditText tNombre;
	private EditText tPassword;
	private EditText tDescripcion;
	private EditText tUsuario;
	private Switch swAutomatico;
	/**
	 * Mode from the launching intent; "u" means edit, and yaExisteNombre skips its duplicate query
	 * for that value.
	 */
	private String modo;
	/**
	 * Opened in onCreate through inicializarBD and closed in onDestroy.
	 */
	private BaseDeDatos helper = new BaseDeDatos(this,"passwords", null, 1);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alta_password);
		
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		asignarVisuales();
		inicializarBD();
		
		//checa intent si viene modificar password
		try {
			// A missing extra, or no extras at all, throws and lands in the catch, which only
			// shows a toast; fields already filled stay filled.
			modo = getIntent().getExtras().getString("modo");
			if (modo.equalsIgnoreCase("u")){
				actionBar.setTitle(R.string.modificar_password);
				tNombre.setText(getIntent().getExtras().getString("nombre"));
				// Locked while editing because the name is what insertaPassword deletes and
				// re-inserts by.
				tNombre.setEnabled(false);
				
				tPassword.setText(getIntent().getExtras().getString("valor"));
				tUsuario.setText(getIntent().getExtras().getString("usuario"));
				tDescripcion.setText(getIntent().getExtras().getString("descripcion"));	
				// Only the exact string "1" turns the switch on; any other value turns it off.
				if (getIntent().getExtras().getString("respaldo").equals("1"))
					swAutomatico.setChecked(true);
				else
					swAutomatico.setChecked(false);
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
		}
		
		
		bAceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alta(v);
			}
		});
		
		bGenerar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lanzarGenera(v);
			}
		});
		
	}

	private void alta(View view){
		
		Animation animacion = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
    	animacion.reset();
    	view.startAnimation(animacion);
		
		if (!faltaDatos()){ //checa si hay datos completos
			
			// In edit mode this returns false without querying; otherwise a matching name shows
			// its own toast and returns true, and then nothing else happens.
			boolean existe = helper.yaExisteNombre(tNombre.getText().toString(), modo);
			
			try {		
				
				// insertaPassword deletes any row with the same name before inserting, so in edit
				// mode the old entry is replaced.
				if (existe == false){
										
					// Only feeds the automatic-backup preference; the row itself is inserted with
					// sincronizado 0 and becomes 1 only when the service answers "si".
					String sincronizado = "0";
					boolean respaldando = false;
					
					//inserta la informacion
					helper.insertaPassword(tNombre.getText().toString(), 
							               tUsuario.getText().toString(), 
							               tPassword.getText().toString(), 
							               tDescripcion.getText().toString(),
							               "0");
				
				if (swAutomatico.isChecked()){
					sincronizado = "1";
					//realiza respaldo de la clave capturada
					respaldando = exportarPasswords();					
				}
				
				// Remembers the switch as "1" or "0", the value asignarVisuales compares with "1"
				// to preset the switch next time.
				Preferencias.setAutomatico(this, sincronizado);
				
				if (modo.equalsIgnoreCase("u"))
					Toast.makeText(this, getString(R.string.modif_exitosa), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, getString(R.string.alta_exitosa), Toast.LENGTH_SHORT).show();
				
				// The result is set before any backup finishes, so it still applies when finish
				// comes from the backup callback.
				Intent ins = getIntent();
				ins.putExtra("actualiza", "S");
				setResult(RESULT_OK, ins);
				
				if (!respaldando)
					finish(); //regresa a activity principal; si respalda, regresa al terminar
				}
			} catch (Exception e) {
				Toast.makeText(this, "No se pudo guardar la clave", Toast.LENGTH_SHORT).show();
			}			
		}
		
	}
	
	private boolean faltaDatos(){
		
		boolean falta = false;
		
		// Only name and password are required; user and description may be empty.
		if ((tNombre.length() == 0) || (tPassword.length() == 0)){
			Toast.makeText(this, getString(R.string.faltan_datos), Toast.LENGTH_SHORT).show();
			falta = true;
		}
		
		return falta;
		
	}
	
	private void botonAtras() {
		finish();		
	}
	
	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}
	
	private void asignarVisuales(){
		
		//asigna etiquetas
		bAceptar = findViewById(R.id.btn_alta_aceptar);
		tNombre = findViewById(R.id.txt_alta_nombre);
		tPassword = findViewById(R.id.txt_alta_clave);
		tDescripcion = findViewById(R.id.txt_alta_descripcion);
		tUsuario = findViewById(R.id.txt_alta_usuario);
		bGenerar = findViewById(R.id.btnAltaGenerar);
		swAutomatico = findViewById(R.id.swiAltaAutomatico);
		
		// In edit mode onCreate then overrides this with the entry's respaldo extra.
		if (Preferencias.getAutomatico(this).equals("1"))
			swAutomatico.setChecked(true);
		
	}
	
	
	private void inicializarBD(){
		
		try {
			// createDataBase copies the bundled database only when none exists yet; openDataBase
			// then opens it read-write for the helper's queries.
			helper.createDataBase();
			helper.openDataBase();
		} catch (IOException e) {
			Log.d("Registro", "no se pudo crear bd");
		}
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alta_password, menu);
		return true;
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

		// Returns false even after handling the home button.
		return false;
	}
	
	private void lanzarGenera(View view){	
		
		Animation animacion = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
    	animacion.reset();
    	view.startAnimation(animacion);
		
		Intent i  = new Intent(this, GenerarPassword.class);
		// Request code 0 is what onActivityResult matches on.
		startActivityForResult(i, 0);	
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		
		// Only a successful result for request 0 replaces the password field with the password
		// extra.
		if(resultCode == RESULT_OK && requestCode == 0){
			
			String contenido = intent.getStringExtra("password");	
			tPassword.setText(contenido);
			
		}
	}
	
	@SuppressWarnings("deprecation")
	private boolean exportarPasswords(){
		
		// This flag is returned: true means an upload was started and its callback will close the
		// activity, false means nothing was sent and alta finishes at once.
		boolean red = FuncionesVarias.tienesRed(this);
		if (red){
		
			//muestra de espera
			final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por Favor Espere", "Respaldando Información", true);
			// The callback dismisses it after the call returns or fails.
			ringProgressDialog.setCancelable(false);
			
			Thread nt = new Thread() {
				
				// Stays empty if the call throws, which the callback reports as a failed backup.
				String res = "";
				
				@Override
				public void run() {
					
					String METHOD_NAME = "setClaves";		
					String NAMESPACE = "http://www.servicio-respaldo.example/";
					String URL = "https://servicio-respaldo.example/servicio.asmx";
					String SOAP_ACTION = "http://www.servicio-respaldo.example/setClaves";
					
					
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					
					// Email, account password and usuario_red come from the datos table; each is
					// empty when that table has no row.
					String dCorreo = helper.regresaEmail();
					String pass = helper.regresaPassword();
					String dUsuario_red = helper.getUsuarioRed();
				
					request.addProperty("nuevo", dUsuario_red);
					request.addProperty("clave", "SERVICE_KEY_PLACEHOLDER");
					request.addProperty("correo", dCorreo);
					request.addProperty("clavecorreo", pass);
					request.addProperty("nombre", tNombre.getText().toString());
					request.addProperty("usuario", tUsuario.getText().toString());
					request.addProperty("password", tPassword.getText().toString());
					request.addProperty("descripcion", tDescripcion.getText().toString());
					
				    SoapSerializationEnvelope envelope = new
				    SoapSerializationEnvelope(SoapEnvelope.VER11);
				    // dotNet mode makes ksoap2 encode the request the way an ASMX service expects.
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
							// Runs on the UI thread because the dialog, toasts and finish touch
							// the views.
							ringProgressDialog.dismiss();
							
							// Replies are compared case-insensitively: "email" and "si" get their
							// own messages, "no" or an empty reply shows the failure message, any
							// other reply shows nothing, and in each case the activity then
							// closes.
							if (res.equalsIgnoreCase("email"))
								Toast.makeText(AltaPassword.this, getString(R.string.ws_resultado_email), Toast.LENGTH_SHORT).show();
							if (res.equalsIgnoreCase("si")){
								// Sets sincronizado=1 on this name's row and usuario_red=1 in
								// datos.
								helper.actualizaSincronizado(tNombre.getText().toString());
								Toast.makeText(AltaPassword.this, getString(R.string.ws_resultado_si), Toast.LENGTH_SHORT).show();
							}
							if (res.equalsIgnoreCase("no") || res.length() == 0)
								Toast.makeText(AltaPassword.this, getString(R.string.ws_resultado_no), Toast.LENGTH_SHORT).show();
							
							//regresa a actividad anterior
							botonAtras();
						}
					});
				}
			};
			nt.start(); //inicia hilo
		}	
		
		return red;
	}
	
	
}
