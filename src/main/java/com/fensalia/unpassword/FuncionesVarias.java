package com.fensalia.unpassword;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class FuncionesVarias {

  FuncionesVarias() {
  }
  
  /**
   * Verifica si tienes o no una conexión valida para realizar alguna
   * transacción de red sin problemas.
   * 
   * @param contexto
   *            contexto de la aplicación para servicio de conexiones.
   *            
   * @return True o False dependiendo si tienes Red.
   */
  
  public static boolean tienesRed(Context contexto) {
    
    boolean res;
    
      res = true;
        
      final ConnectivityManager connMgr = (ConnectivityManager)contexto 
          .getSystemService(Context.CONNECTIVITY_SERVICE);
        
      final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      // Si no hay conexion con wifi verifica los datos móviles.
      if (wifi == null
          || wifi.getState() != NetworkInfo.State.CONNECTED && wifi.getState() != NetworkInfo.State.CONNECTING) {
          //Si no hay wifi verifica que tenga algo de conexion con datos.
          if (mobile != null) {
            if (mobile.getState() != NetworkInfo.State.CONNECTED && mobile
                .getState() != NetworkInfo.State.CONNECTING) {
              Toast.makeText(contexto, contexto.getString(R.string.sin_internet), Toast.LENGTH_LONG).show();
              res = false;
            }
          } else { //Si no tiene nada de wifi o datos móviles activados muestra mensaje.
            Toast.makeText(contexto, contexto.getString(R.string.sin_internet), Toast.LENGTH_LONG).show();
            res = false;
          }
      }
        
      return res;
  }
  
}
