package com.fensalia.unpassword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class BaseDeDatos extends SQLiteOpenHelper{
	
	private SQLiteDatabase myDataBase;
	private static String DB_PATH = "/data/data/com.fensalia.unpassword/databases/";
	private static String DB_NAME = "passwords"; 

	private final Context myContext;
	/*
	 * En esta variable se guarda contenido de la ultima sentencia sql
	 */
	private String SQQL;
	
	
	/**
	 * Constructor del helper de base de datos.
	 * @param contexto
	 * @param nombre
	 * @param factory
	 * @param version
	 */
	public BaseDeDatos(Context contexto, String nombre,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		this.myContext = contexto;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	public void createDataBase() throws IOException {
		 
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
 
    		//By calling this method an empty database will be created into the default system path
               //of your application so we are going to be able to overwrite that database with our database.
        	this.getWritableDatabase();
 
        	try {

    			copyDataBase();

    		} catch (IOException e) {

        		throw new Error("Error copiando database");

        	}
    	}
 
    }
	
	/**
	 * Verifica la base de datos que ya sea creada.
	 * @return
	 */
	private boolean checkDataBase(){
		 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    	}catch(SQLiteException e){
 
    		//la base de datos aun no existe
 
    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;
    }
	
	/**
	 * Abre la base de datos para estar conectado a ella y poder 
	 * consultar, actualizar e insertar registros.
	 * 
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException{
		 
    	//Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	
    }
	
	@Override
	public synchronized void close() {
		 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
	
	/**
	 * Copia la base de datos previamente generada y subida a carpeta assets
	 * */
	private void copyDataBase() throws IOException{
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(myContext.getDatabasePath(DB_NAME));
    	
    	byte[] buffer = new byte[1024];
    	int length;
    	InputStream myInput = myContext.getAssets().open("passwords");
 
    	//transfer bytes from the inputfile to the outputfile
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myInput.close();
    	myOutput.flush();
    	myOutput.close();
 
    }
	
    /**
     * 
     * @param nombre   Nombre de password
     * @param usuario  Nombre de usuario
     * @param password Password a guardar
     * @param descripcion Referencia o descripcion del password
     * @param sincronizado 1:sincronizado correctamente 0:no sincronizado
     */
    public void insertaPassword (String nombre, String usuario, String password, String descripcion, String sincronizado){
		
		//primero lo borra
		borraPassword(nombre);
		//lo inserta
		SQQL = "INSERT INTO claves VALUES ( " +
				"null, ?, ?, ?, ?, "+sincronizado+")";
		myDataBase.execSQL(SQQL, new Object[] {nombre, usuario, password, descripcion});
		
	}
    
    /**
     * Inserta password y email de usuario a base de datos local
     * @param password
     * @param email
     * @param sincronizado
     */
    public void insertaDatos(String password, String email, String sincronizado){
    	SQQL = "INSERT INTO datos VALUES ( " +
				"null, ?, ?, "+sincronizado+")";
		myDataBase.execSQL(SQQL, new Object[] {password, email});
		
    }
    
    /**
     * 
     * @param nombre Nombre de password a borrar
     */
    public void borraPassword (String nombre){
		
		SQQL = "DELETE FROM claves WHERE nombre = ?";
		myDataBase.execSQL(SQQL, new Object[] {nombre});		
		
	}
       
    /**
     * 
     * @return password
     */
    public String regresaPassword(){
    	
    	SQQL = "SELECT password FROM datos";
    	Cursor c = myDataBase.rawQuery(SQQL, null);
    	String valor = c.moveToFirst()?c.getString(0):"";
    	c.close();
    	return valor;
    	
    }
    
    /**
     * 
     * @return email
     */
    public String regresaEmail(){
    	
    	SQQL = "SELECT email FROM datos";
    	Cursor c = myDataBase.rawQuery(SQQL, null);
    	String valor = c.moveToFirst()?c.getString(0):"";
    	c.close();
    	return valor;
    	
    }
    
    /**
     * 
     * @param email
     */
    public void insertaEmail(String email){
    	
    	SQQL = "UPDATE datos SET email = ? ";
    	myDataBase.execSQL(SQQL, new Object[] {email});
    	
    }
    
    /**
     * 
     * @param nombre Actualiza campo sincronizado = 1
     */
    public void actualizaSincronizado(String nombre){
    	
    	SQQL = "UPDATE claves SET sincronizado = 1 WHERE nombre = ? ";
    	myDataBase.execSQL(SQQL, new Object[] {nombre});
    	
    	SQQL = "UPDATE datos SET usuario_red = 1";
    	myDataBase.execSQL(SQQL);
    	
    }
    
    /**
     * Pone campo usuario_red en tabla datos al valor dado
     * @param usuarioR
     */
    public void setUsuarioRed (int usuarioR){
		
    	SQQL = "UPDATE datos SET usuario_red = "+String.valueOf(usuarioR);
    	myDataBase.execSQL(SQQL);
    	
	}
    
    /**
     * regresa campo usuario_red de tabla datos
     * @return campo usuario red
     */
    public String getUsuarioRed(){
    	
    	SQQL = "SELECT usuario_red FROM datos";
    	Cursor c = myDataBase.rawQuery(SQQL, null);
    	String valor = c.moveToFirst()?c.getString(0):"";
    	c.close();
    	return valor;
    	
    }
    
    public Boolean yaExisteNombre(String nombre, String modo){
		
		Boolean respuesta = false;
		
		if (modo.equals("u"))
			respuesta = false;
		else{
		
			SQQL = "SELECT nombre FROM claves WHERE nombre = ? ";
			Cursor c = myDataBase.rawQuery(SQQL, new String[] {nombre});
			
			if (c.moveToFirst()){
				
				Toast.makeText(myContext, "Ese nombre de password ya existe", Toast.LENGTH_SHORT).show();
				respuesta = true;
			
			}
			c.close();
		}
		
		return respuesta;
	}
    
    
    /**
     * marca como sincronizados todos los Passwords.
     */
    public void respaldoTotal(){
    	
    	SQQL = "UPDATE claves SET sincronizado = 1 WHERE sincronizado = 0";
    	myDataBase.execSQL(SQQL);
    	
    }
    
    /**
     * Regresa el flag de sincronizacion para respaldo automatico
     * @return -> 0 = no sincronizado, 1 = sincronizado
     */
    public String regresaSincronizado(){
    	
    	SQQL = "SELECT usuario_red FROM datos";
    	Cursor c = myDataBase.rawQuery(SQQL, null);
    	String valor = c.moveToFirst()?c.getString(0):"0";
    	c.close();
    	return valor;
    	
    }
    
    /**
     * Actualiza el password en la base de datos
     * @param pass
     */
    public void actualizaPassword(String pass){
    	
    	SQQL = "UPDATE datos SET password = ?";
    	myDataBase.execSQL(SQQL, new Object[] {pass});
    	
    }
	
}
