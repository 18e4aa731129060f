/*
 * Gates access to the stored password list behind the app password. onCreate opens the local
 * database, reads the saved password once and closes the helper. A text watcher then compares
 * every edit of the password field with that value; on an exact match it animates the lock, starts
 * ListaPassword and finishes this screen. A tap counter opens a hidden Pascua screen, and opening
 * help resets that counter.
 */
package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;

public class Entrada extends Activity {

  private BaseDeDatos helper = new BaseDeDatos(this, "passwords", null, 1);
  private EditText tPassword;
  private String clave;
  private ImageView iCandado;
  private int toquesPascua = 0;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrada);
        
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
        
        asignarVisuales();
        // The database must be created and opened before regresaPassword runs. The helper is
        // closed right after because the password is kept in clave and no later code here reads
        // the database.
        inicializarBD();
        clave = helper.regresaPassword();
        
        helper.close();
        
        tPassword.addTextChangedListener(new TextWatcher() {
          
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The logo turns grey while anything is typed and returns to normal when the field is
            // empty again.
            if (s.length() > 0) {
              iCandado.setImageResource(R.drawable.logo_gris);
            } else {
              iCandado.setImageResource(R.drawable.logo);
            }
            
            // This check runs on every keystroke, so the list opens as soon as the text equals the
            // password, with no submit button; a longer or different text never matches.
            if (s.toString().equals(clave)) {
              animacion();
              iCandado.setImageResource(R.drawable.logo);
              lanzarLista();
            }
          }
          
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
          }
          
          @Override
          public void afterTextChanged(Editable s) {
            
          }
        });
        
    }
    
    private void animacion() {
      Animation escalar = AnimationUtils.loadAnimation(this, R.anim.escalar);
      escalar.reset();
      
      iCandado.startAnimation(escalar);
    }
    
    private void lanzarLista() {
        Intent i = new Intent(this, ListaPassword.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so Back from the list does not return
        // to the password prompt.
        finish();
    }
    
    private void asignarVisuales() {
      tPassword = findViewById(R.id.txtEntradaPassword);
      iCandado = findViewById(R.id.imgEntradaCandado);
    }
    
    private void inicializarBD() {
      try {
        helper.createDataBase(); // se crea la tabla primero
        helper.openDataBase(); //se abre la bd.
      } catch (IOException e) {                      
        Log.d("Registro","no se pudo crear bd");
      }
    }
    
    public void getAyuda(View v) {
      Animation escalar = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
      escalar.reset();
      v.startAnimation(escalar);
      
      Intent i = new Intent(this, Ayuda.class);
      startActivity(i);
      toquesPascua = 0;
    }
    
    public void huevoPascua(View v) {
      
      // The counter climbs from 0 to 14 over taps; the fifteenth tap finds 14, resets the counter
      // and opens Pascua.
      if (toquesPascua == 14) {
        toquesPascua = 0;
        Intent i = new Intent(this, Pascua.class);
        startActivity(i);
      } else {
        toquesPascua++;
      }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.entrada, menu);
        return true;
    }
    
}
