/*
 * Shows one saved password entry passed in through intent extras and lets the user share it, copy
 * it or ask the caller to edit it. onCreate reads the extras, binds the views with asignarVisuales
 * and only then fills them with asignarValores. editar sends the entry's indice back to the caller
 * as RESULT_OK and closes the screen. A counter kept in Preferencias limits the copy hint to the
 * first three times the screen opens.
 */
package com.fensalia.unpassword;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MostrarPassword extends Activity {

	private String nombre,usuario,valor,descripcion,indice;	
	
	private TextView tNombre,tUsuario,tDescripcion;
	private Button bValor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostrar_password);
		
		// A missing key just yields null, but with no extras at all getExtras() returns null and
		// the call throws; the toast shows and the fields stay null.
		try {
		nombre=getIntent().getExtras().getString("nombre");
		valor=getIntent().getExtras().getString("valor");
		usuario=getIntent().getExtras().getString("usuario");
		descripcion=getIntent().getExtras().getString("descripcion");
		indice=getIntent().getExtras().getString("indice");		
		}
		catch (Exception e){
			Toast.makeText(this, getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
		}
		//asignar visuales y valores
		asignarVisuales();
		// Must run after asignarVisuales, because the view fields are null until they are bound.
		asignarValores();
		//si la cantidad del copiado es menor a 3 veces, mostrar anuncio
		if(Preferencias.getAnuncioCopiar(this)<3)
		{
			Toast.makeText(this, getString(R.string.copiar_texto_anuncio), Toast.LENGTH_LONG).show();
			// The stored counts 0, 1 and 2 each show the hint; the third showing stores 3, so the
			// hint never appears again.
			Preferencias.setAnuncioCopiar(this, Preferencias.getAnuncioCopiar(this)+1);
		}
	}

	private void asignarValores() {
		tNombre.setText(nombre);
		tUsuario.setText(usuario);
		bValor.setText(valor);
		tDescripcion.setText(descripcion);
		
	}

	private void asignarVisuales() {
		tNombre=findViewById(R.id.lblMostrarTitlulo);
		tUsuario=findViewById(R.id.lblMostrarUsuario);
		bValor=findViewById(R.id.btnMostrarPassword);
		tDescripcion=findViewById(R.id.lblMostrarDescripcion);		
	}
	public void compartir(View v)
	{
		//animacion
		Animation escalar=AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
		escalar.reset();
		v.startAnimation(escalar);
		Intent itSend = new Intent(android.content.Intent.ACTION_SEND);
		// The shared text includes the password value, and it goes to whichever app the user
		// picks.
		String datos="nombre del password: "+nombre;
		datos=datos+"\nusuario: "+usuario;
		datos=datos+"\nPASSWORD: "+valor;
		datos=datos+"\ndescripcion: "+descripcion;
		itSend.putExtra(android.content.Intent.EXTRA_SUBJECT, "Clave Maestra APP");
		itSend.putExtra(android.content.Intent.EXTRA_TEXT, datos);
		itSend.setType("text/plain");
		startActivity(itSend);
	}
	public void editar(View v)
	{
		//animacion
		Animation escalar=AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
		escalar.reset();
		v.startAnimation(escalar);
		
		// Reuses the launching intent so the caller gets back the index of the entry to edit.
		Intent ins = getIntent();
		ins.putExtra("indice", indice);
		setResult(RESULT_OK,ins);
		botonAtras();
	}
	public void copiarPassword(View v)
	{
		//animacion
		Animation escalar=AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
		escalar.reset();
		v.startAnimation(escalar);		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		// The copied text is valor; "label" is only the clip's description.
		ClipData clip = ClipData.newPlainText("label", valor);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(this, getString(R.string.texto_copiado), Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mostrar_password, menu);
		return true;
	}
	
	
	private void botonAtras() {		
		// When called from editar, the result set just before is delivered to the caller.
		finish();
	}
	

}
