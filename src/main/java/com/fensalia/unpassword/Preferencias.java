package com.fensalia.unpassword;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers only. Each value lives in its own private preferences file, named like its key,
 * and commit() writes synchronously before returning.
 */
public class Preferencias {
	
	/**
	 * Package-private constructor with no state; every member is static, so callers never need an
	 * instance.
	 */
	Preferencias()
	{
		
	}
	/**
	 * guardar si es la primera vez que lanza el activity o no
	 * @param contexto
	 * @param nuevo
	 */
	public static void setNuevo(Context contexto, String nuevo){
		//traer referencia a los preferences
		SharedPreferences preferencias=contexto.getSharedPreferences("nuevo", Context.MODE_PRIVATE);
		//crear objeto edit para actualizar o crear valores en las preferencias
		SharedPreferences.Editor editor=preferencias.edit();
		//colocar el estado
		editor.putString("nuevo", nuevo);
		//guardar cambios en las preferencias
		editor.commit();		
	}
	/**
	 * valida si es la primera vez que lanza el activity
	 * @param contexto 
	 * @return
	 */
	public static String getNuevo(Context contexto)
	{
		//traer referencia a los preferencias
		SharedPreferences preferencias=contexto.getSharedPreferences("nuevo",Context.MODE_PRIVATE);
		//recuperar el valor
		String nuevo=preferencias.getString("nuevo", "0");
		// Returns "0" until setNuevo has stored something. The flag is kept as a string, not a
		// boolean.
		return nuevo;
	}
	//boton automatico
	public static void setAutomatico(Context contexto, String autom){
		//traer referencia a los preferences
		SharedPreferences preferencias=contexto.getSharedPreferences("automatico", Context.MODE_PRIVATE);
		//crear objeto edit para actualizar o crear valores en las preferencias
		SharedPreferences.Editor editor=preferencias.edit();
		//colocar el estado
		editor.putString("automatico", autom);
		//guardar cambios en las preferencias
		editor.commit();		
	}
	/**
	 * valida si el botón autom está encendido o apagado
	 * @param contexto 
	 * @return
	 */
	public static String getAutomatico(Context contexto)
	{
		//traer referencia a los preferencias
		SharedPreferences preferencias=contexto.getSharedPreferences("automatico",Context.MODE_PRIVATE);
		//recuperar el valor
		String autom=preferencias.getString("automatico", "0");
		// Returns "0" until setAutomatico has stored something, and is compared as a string.
		return autom;
	}
	//preferencia para cantidad de veces copiar a portapapeles
	public static void setAnuncioCopiar(Context contexto, int anuncio){
		//traer referencia a los preferences
		SharedPreferences preferencias=contexto.getSharedPreferences("anuncioc", Context.MODE_PRIVATE);
		//crear objeto edit para actualizar o crear valores en las preferencias
		SharedPreferences.Editor editor=preferencias.edit();
		//colocar el estado
		editor.putInt("anuncioc", anuncio);
		//guardar cambios en las preferencias
		editor.commit();		
	}
	/**
	 * cantidad de veces que se ha hecho copiar a portapapeles
	 * @param contexto 
	 * @return
	 */
	public static int getAnuncioCopiar(Context contexto)
	{
		//traer referencia a los preferencias
		SharedPreferences preferencias=contexto.getSharedPreferences("anuncioc",Context.MODE_PRIVATE);
		//recuperar el valor
		int anuncio=preferencias.getInt("anuncioc", 0);
		// Returns 0 until first set. MostrarPassword raises it by one on each opening while it is
		// below 3.
		return anuncio;
	}
}
