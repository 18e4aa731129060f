/*
 * Builds a random password from the checked character kinds and the seek bar length, and returns
 * it to the calling screen. Every change of a checkbox or of the seek bar calls algoritmoPassword
 * again, which rebuilds the whole password and shows it in tPassword. The Accept button puts the
 * shown text in the result intent under "password" with RESULT_OK, while the home button finishes
 * without setting a result.
 */
package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;

public class GenerarPassword extends Activity implements SeekBar.OnSeekBarChangeListener,
                                                          CompoundButton.OnCheckedChangeListener {

  private TextView tLongitud, tPassword;
  private CheckBox cLetras, cNumeros, cMayus;
  private SeekBar sLongitud;
  private Button bAceptar;
  /**
   * Kept equal to the seek bar progress: 8 at start, then 0 to 25 after moves. It is the number of
   * characters produced.
   */
  private int longitud = 8;
  private final SecureRandom random = new SecureRandom();
  
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generar_password);
        
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
        actionBar.setDisplayHomeAsUpEnabled(true);

        asignarVisuales();
        
        sLongitud.setMax(25);
        // No listener is set yet, so this call triggers no regeneration; the explicit call at the
        // end of onCreate draws the first password.
        sLongitud.setProgress(8);
        sLongitud.setOnSeekBarChangeListener(this);
        
        bAceptar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) { cerrar(); }
        });
        
        algoritmoPassword();
    }
    
    private void asignarVisuales() {
      cLetras = findViewById(R.id.chkGenerarLetras);
      cNumeros = findViewById(R.id.chkGenerarNumeros);
      cMayus = findViewById(R.id.chkGenerarMayus);
      
      bAceptar = findViewById(R.id.btnGenerarAceptar);
      
      sLongitud = findViewById(R.id.sbGenerarLongitud);
      
      tLongitud = findViewById(R.id.lblGenerarLongitud);
      tPassword = findViewById(R.id.lblGenerarPassword);
      
      cLetras.setOnCheckedChangeListener(this);
      cNumeros.setOnCheckedChangeListener(this);
      cMayus.setOnCheckedChangeListener(this);
    }
    
    private void algoritmoPassword() {
      String password = "";
      int tipo;
      char caracter = ' ';
      
      // Holds one marker per checked kind, in the order numbers, capitals, lowercase. Each checked
      // kind therefore gets the same chance per character, regardless of how many symbols it
      // contains.
      ArrayList<Character> lista = new ArrayList<Character>();
      
      if (cNumeros.isChecked()) {
        lista.add('n');
      }
      
      if (cMayus.isChecked()) {
        lista.add('a');
      }
      
      if (cLetras.isChecked()) {
        lista.add('i');
      }
      
      int opciones = lista.size();
      
      // With no box checked, or with a length of 0, the shown password is empty.
      if (opciones > 0) {
        for (int jj=0;jj<longitud;jj++) {
          // nextDouble is in [0,1), so with two kinds checked a draw of 0.7 gives (int)1.4 = 1,
          // which selects the second marker in lista.
          tipo = (int)(random.nextDouble() * opciones);
          
          //Si el tipo esta fuera de rango se le asigna el valor máximo para el machote
          if (tipo > lista.size()-1) {
            tipo = lista.size()-1;
          }
          
          switch (lista.get(tipo)) {
            case 'a':
              caracter = generaMayus();
              break;
            case 'i':
              caracter = generaMinus();
              break;
            case 'n':
              caracter = generaNumero();
              break;
          }
          password += caracter;
        }
      } else {
        password = "";
      }
      
      tPassword.setText(password);
    }
    
    private char generaMayus() {
      // Maps the draw to 0..25 and adds 65, giving codes 65..90, 'A' to 'Z'. A draw of 0.5 gives
      // 13 + 65 = 78, 'N'; the check below caps the code at 90.
      int codigo = (int)(random.nextDouble() * 26) + 65;
      
      if (codigo == 91) { codigo = 90; }
      
      return (char)codigo;
    }
    
    private char generaMinus() {
      // Uses the same scheme starting from 97: codes 97..122, 'a' to 'z', capped at 122.
      int codigo = (int)(random.nextDouble() * 26) + 97;
      
      if (codigo == 123) { codigo = 122; }
      
      return (char)codigo;
    }
    
    private char generaNumero() {
      // Gives codes 48..57, '0' to '9', capped at 57.
      int codigo = (int)(random.nextDouble() * 10) + 48;
      
      if (codigo == 58) { codigo = 57; }
      return (char)codigo;
    }
    
    private void cerrar() {
      Animation escalar = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
      escalar.reset();
      
      bAceptar.startAnimation(escalar);
      
      // The password travels back in the intent that started this screen, so the caller receives
      // it as the result data.
      Intent ins = getIntent();
      ins.putExtra("password", tPassword.getText().toString());
      setResult(RESULT_OK, ins);
      
      botonAtras();
    }
    
    private void botonAtras() {
      finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.generar_password, menu);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     // The label shows the length with a leading space, and each move of the bar regenerates the
     // whole password.
     tLongitud.setText(" " + String.valueOf(progress));
     longitud = progress;
     algoritmoPassword();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case android.R.id.home:
            botonAtras();
              break;
      }
      return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      algoritmoPassword();
    }
    
}
