package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Configuracion extends Activity {

  private BaseDeDatos helper = new BaseDeDatos(this, "passwords", null, 1);
  private int cambios = 0;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion);
        
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        inicializarBD();
    }
    
    /**
     *  Ejecuta la llamada al web service para subir tus contraseñas a la nube.
     */
    public void subirPasswords(View v) {
      animacion(v);
      exportarPasswords();
    }
    
    /**
     *  Ejecuta la llamada al web service para borrar tus contraseñas en la nube.
     */
    
    public void borrarPasswords(View v) {
      animacion(v);
      borraPasswords();
    }
    
    /**
     *  Ejecuta la llamada al web service para bajar tus contraseñas de la nube.
     */
    
    public void bajarPasswords(View v) {
      animacion(v);
      importaPasswords();
    }
    
    public void cambiarPassword(View v) {
      animacion(v);
      Intent i = new Intent(this, CambioClave.class);
      startActivity(i);
    }
    
    public void cambiarEmail(View v) {
      animacion(v);
    }
    
    private void animacion(View v) {
      Animation escalar = AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
      escalar.reset();
      
      v.startAnimation(escalar);
    }
    
    /**
     *  Descarga todas tus contraseñas de la nube a tu dispositivo,
     *  solo si el servicio regresa datos, en caso contrario no
     *  realiza nada.
     */
    public void importaPasswords() {
      if (FuncionesVarias.tienesRed(this)) {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por Favor Espere", "Actualizando información", true);
        ringProgressDialog.setCancelable(false);
        
        Thread nt = new Thread() {
          boolean fallo = false;
          
          @Override
          public void run() {
            final String NAMESPACE = "http://www.servicio.example/";
            final String URL="https://servicio.example/servicio.asmx";
            final String METHOD_NAME = "getClaves";
            final String SOAP_ACTION = "http://www.servicio.example/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            String pass1 = helper.regresaPassword();
            String email1 = helper.regresaEmail();
            
            Log.d("Todo Bien", "datos = " + email1);
            
            request.addProperty("password", "SERVICE_KEY_PLACEHOLDER"); 
            request.addProperty("usuario", email1); 
            request.addProperty("clave", pass1); 
  
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); //Inicializamos el sobre Soap
            envelope.encodingStyle = SoapEnvelope.ENC;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
  
            HttpTransportSE transporte = new HttpTransportSE(URL);
            transporte.debug = true;
            
            try {
              transporte.call(SOAP_ACTION, envelope); //Este método es quien invoca el WS
              SoapObject newob = (SoapObject) envelope.bodyIn;
              
              SoapObject passwordResult = (SoapObject)newob.getProperty("getClavesResult");
              SoapObject diffgram = (SoapObject)passwordResult.getProperty("diffgram");
              
              if (diffgram.getPropertyCount() > 0) {
              
                SoapObject NewDataSet = (SoapObject)diffgram.getProperty("NewDataSet");
                
                String[] campos = new String[] {"nombre", "usuario", "password", "descripcion"};
                int elementCount = NewDataSet.getPropertyCount();
              
                Log.d("Todo Bien", "TOTAL DE FILAS = " + String.valueOf(elementCount));
                
                for (int ij=0;ij<elementCount;ij++) {
                  
                    ArrayList<String> datos = new ArrayList<String>();
                    SoapObject table2 = (SoapObject)NewDataSet.getProperty(ij);
                    
                    for (int p=0;p<campos.length;p++) {
                        datos.add(p, table2.getProperty(campos[p]).toString().replace("anyType{}", ""));
                    }
                    
                    helper.insertaPassword(datos.get(0), datos.get(1), datos.get(2), datos.get(3), "1");
                }
                
                cambios = 1;
              } else {
                Log.d("Todo Bien", "NO hay datos");
                cambios = 0;
              }
            } catch (Exception e) {
              Log.d("Todo Bien", "Error = " + e.toString());
              fallo = true;
              cambios = 1; // pudo importar una parte antes del error
            }
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ringProgressDialog.dismiss();
                if (fallo) {
                  Toast.makeText(Configuracion.this, "No se pudo conectar con la nube", Toast.LENGTH_SHORT).show();
                }
              }
            });
          }
        };
        nt.start();
      }
    }
  
    /**
     *  Sube tus contraseñas a la nube si y solo si hay cambios, en caso
     *  contrario no se va a realizar ninguna acción.
     */
    public void exportarPasswords() {
      Log.d("todo bien", "SI ENTROOOOOO");
      
      if (FuncionesVarias.tienesRed(this)) {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por Favor Espere", "Actualizando informaci\u00f3n", true);
        ringProgressDialog.setCancelable(false);

        Thread nt = new Thread() {
          String res = "";
          
          @Override
          public void run() {
            final String NAMESPACE = "http://www.servicio.example/";
            final String URL="https://servicio.example/servicio.asmx";
            final String METHOD_NAME = "setClaves";
            final String SOAP_ACTION = "http://www.servicio.example/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); //Definimos el objeto de tipo SoapObject, pasándole como parámetros
                                 // el namespace y el nombre del método a manejar

            String dCorreo = helper.regresaEmail();
            String dUsuario_red = helper.getUsuarioRed();

            String cNombre = "";
            String cUsuario = "";
            String cPassword = "";
            String cDesc = "";

            String sqql = "SELECT nombre, usuario, password, descripcion FROM claves WHERE sincronizado = 0";

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c2 = db.rawQuery(sqql, null);
            
            String sincronizar;
            
            if (c2.moveToFirst()) {
              
              /**
               *  ======   EXPORTA ARRAY   =======
               */
              sincronizar = "S";

              //Recorremos el cursor hasta que no haya más registros
              do {
                if (cPassword.length() > 0) {
                  cNombre += "/;/" + c2.getString(0);
                  cUsuario += "/;/" + c2.getString(1);
                  cPassword += "/;/" + c2.getString(2);
                  cDesc += "/;/" + c2.getString(3);
                } else {
                  cNombre = c2.getString(0);
                  cUsuario = c2.getString(1);
                  cPassword = c2.getString(2);
                  cDesc = c2.getString(3);
                }

              } while(c2.moveToNext()); 
              //esto continua mientras haya filas y para hasta que ya no haya más.
            } else {
              sincronizar = "N";
            }
            c2.close();

            if (sincronizar.equals("S")) {
              
              request.addProperty("nuevo", dUsuario_red); 
              request.addProperty("clave", "SERVICE_KEY_PLACEHOLDER");
              request.addProperty("correo", dCorreo); 
              request.addProperty("nombre", cNombre); 
              request.addProperty("usuario", cUsuario); 
              request.addProperty("password", cPassword); 
              request.addProperty("descripcion", cDesc);

              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); //Inicializamos el sobre Soap
              envelope.dotNet = true;
              envelope.setOutputSoapObject(request);

              HttpTransportSE transporte = new HttpTransportSE(URL);

              try {
                transporte.call(SOAP_ACTION, envelope); //Este método es quien invoca el WS
                SoapPrimitive resultado_xml = (SoapPrimitive)envelope.getResponse(); //Este objeto en éste caso sí se puede definir como
                                            // SoapPrimitive pues nuestro web service devuelve solo valores primitivos.
                res = resultado_xml.toString();
              } catch (Exception e) {
                Log.d("Todo Bien", "Error = " + e.toString());
              }
            } // FIN if (HAY DATOS?)
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ringProgressDialog.dismiss();
                
                if (res.equalsIgnoreCase("email")) {
                  Toast.makeText(Configuracion.this, getString(R.string.ws_resultado_email), Toast.LENGTH_SHORT).show();
                }
                
                if (res.equalsIgnoreCase("si")) {
                  helper.respaldoTotal();
                  Toast.makeText(Configuracion.this, getString(R.string.ws_resultado_si), Toast.LENGTH_SHORT).show();
                }
                
                if (res.equalsIgnoreCase("no")) {
                  Toast.makeText(Configuracion.this, getString(R.string.ws_resultado_no), Toast.LENGTH_SHORT).show();
                }
              }
            });
          }
        };
        nt.start();
      }
    }
    
    private void inicializarBD() {
      try {
        helper.createDataBase(); // se crea la tabla primero
        helper.openDataBase(); //se abre la bd.
      } catch (IOException e) {                      
        Log.d("Registro","no se pudo crear bd");
      }
    }
  
  /**
   *  Elimina las contraseñas que tienes guardadas en la nube.
   */
  public void borraPasswords() {
    if (FuncionesVarias.tienesRed(this)) {
      final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por Favor Espere", "Actualizando información", true);
      ringProgressDialog.setCancelable(false);
      
      Thread nt = new Thread() {
        String res = "";
        
        @Override
        public void run() {
          final String NAMESPACE = "http://www.servicio.example/";
          final String URL="https://servicio.example/servicio.asmx";
          final String METHOD_NAME = "borraClaves";
          final String SOAP_ACTION = "http://www.servicio.example/" + METHOD_NAME;

          SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); //Definimos el objeto de tipo SoapObject, pasándole como parámetros
                               // el namespace y el nombre del método a manejar

          String pass1 = helper.regresaPassword();
          String email1 = helper.regresaEmail();

          request.addProperty("clave", "SERVICE_KEY_PLACEHOLDER"); 
          request.addProperty("usuario", pass1); 
          request.addProperty("correo", email1);

          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); //Inicializamos el sobre Soap
          envelope.dotNet = true;
          envelope.setOutputSoapObject(request);

          HttpTransportSE se = new HttpTransportSE(URL);

          try {
            se.call(SOAP_ACTION, envelope); //Este método es quien invoca el WS
            
            SoapPrimitive resultado_xml = (SoapPrimitive)envelope.getResponse(); //Este objeto en éste caso sí se puede definir como
                                        // SoapPrimitive pues nuestro web service devuelve solo valores primitivos.
            res = resultado_xml.toString();
          } catch (Exception e) {
            Log.d("Todo Bien", "Error = " + e.toString());
          }
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ringProgressDialog.dismiss();
              if (res.equals("si")) {
                Toast.makeText(Configuracion.this, "Información borrada de la nube", Toast.LENGTH_SHORT).show();
              }
            }
          });
        }
      };
      nt.start();
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
        case android.R.id.home:
          botonAtras();
            break;
    }
    return false;
  }
  
  /**
     * Captura cuando el usuario presiona el botón de la barra del sistema.
     *
     * Generalmente este botón sirve para regresar o cerrar la actividad en
     * ejecución, aquí cierra la actividad.
     */
    @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean res = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        botonAtras();
        res = true;
        break;
      default:
        res = super.onKeyDown(keyCode, event);
        break;
     }
     return res;
  }
    
    @Override
    protected void onDestroy() {
      helper.close();
      super.onDestroy();
    }
    
    private void botonAtras() {
      
      if (cambios == 1) {
        Intent ins = getIntent();
        setResult(RESULT_OK, ins);
      }
      
      finish();
    }
}
