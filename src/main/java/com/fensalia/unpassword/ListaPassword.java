/*
 * Shows the saved password entries from a local SQLite table in a list, lets the user open, add,
 * edit, delete or upload them, and offers a navigation drawer with cloud backup, import, remote
 * deletion and master-key change. The listaPass list is the shared model: llenarDatos refills it
 * from the claves table, the adapter renders it, and selection, detail and export code all address
 * entries by their position in it. Because of this, every database change is followed by
 * llenarDatos and then actualizaVista so that list positions and rows stay aligned. Network
 * actions run on background threads that build ksoap2 SOAP requests, then post back with
 * runOnUiThread to dismiss the progress dialog, update sync flags and refresh the list. Results
 * from launched screens are routed by request code in onActivityResult: 0 after adding, 1 or 3
 * after an update, and 2 on return from the detail screen.
 */
package com.fensalia.unpassword;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity also acts as the plain click listener for the password list, so a short tap opens
 * the detail screen and a long press starts the multi-select action mode.
 */
public class ListaPassword extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * In-memory copy of the claves rows, in query order. An index into this list is the same as a
	 * ListView position, so it must be refreshed whenever the table changes.
	 */
	private ArrayList<Password> listaPass;
	private AdaptadorPassword adapter;
	/**
	 * Built during field initialisation with this activity as context, database name "passwords"
	 * and version 1. inicializarBD must run before any query that uses it.
	 */
	private BaseDeDatos helper =  new BaseDeDatos(this, "passwords", null, 1);
	private ListView lvPasswords;
	private String[] titulos;
	private CharSequence mDrawerTitle;
	private DrawerLayout navDrawerLayout;
	private CharSequence mTitle;	
	private ListView navList;
	private TypedArray navIcons;
	private ArrayList<Opciones> navItms;
	private ActionBarDrawerToggle mDrawerToggle;
	NavigationAdapter navAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_password);
		ActionBar actionBar = getActionBar();		
		 actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_barra2));		
		
		listaPass = new ArrayList<Password>();
		// The order matters here: the database is prepared, then listaPass is filled, and only
		// then is the adapter built over the filled list, so the first draw already shows the
		// rows.
		inicializarBD();
		llenarDatos();
		adapter = new  AdaptadorPassword(this, listaPass);
		lvPasswords =  findViewById(R.id.lvPasswords);
		lvPasswords.setAdapter(adapter);
		// Multiple-modal mode starts a contextual action bar on long press, and the listener below
		// keeps count of the checked rows.
		lvPasswords.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lvPasswords.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
		// Number of currently checked rows, used for the action bar title and the delete prompt.
		// It is reset to 0 when the mode is created and after each action.
		private int nr = 0;
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false;}
		@Override
		public void onDestroyActionMode(ActionMode mode) {adapter.clearSelection();}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				nr = 0;
				getMenuInflater().inflate(R.menu.main_cab, menu);
				return true;
		}
		
		 @Override
		 public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			 switch(item.getItemId()){
			 
			 case R.id.deletess:
				 AlertDialog.Builder constructor = new AlertDialog.Builder(ListaPassword.this);
				 // Builds the prompt from two string resources around the count. With 3 rows
				 // checked it reads "<borrar_passwd1> 3 <borrar_passwd2>".
				 constructor.setMessage(getString(R.string.borrar_passwd1)+" "+nr+" "+getString(R.string.borrar_passwd2));
				 constructor.setCancelable(false);
		 
				 constructor.setNegativeButton(getString(R.string.no_borrar), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					 dialog.cancel();}
				 });
		 
				 constructor.setPositiveButton(getString(R.string.borrar), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					// Deletes rows by name for every checked position. The loop reads listaPass
					// before the reload below, so the positions still match the rows the user saw.
					int longitud = listaPass.size();
					for(int i =0; i< longitud; i++){
						if(adapter.isPositionChecked(i)){
							helper.borraPassword(listaPass.get(i).getNombre());
						}
					}
					 // Ends the selection and action mode, then reloads from the database and
					 // reattaches the adapter so the deleted rows disappear.
					 nr = 0;
					 adapter.clearSelection();
					 mode.finish();
					 llenarDatos();
					 actualizaVista();
				 	}
				 });
				 AlertDialog alert = constructor.create();
				  alert.show();
				 break;			 
			 case R.id.nubess:
					// Collects only rows that are both checked and still flagged "0" (not synced).
					// For example, if rows 0, 2 and 5 are checked and row 2 has the flag "1", the
					// result is [0, 5].
					ArrayList<Integer> listaSeleccion = new ArrayList<Integer>();
					for(int i=0; i < listaPass.size(); i++){
						if(adapter.isPositionChecked(i) && listaPass.get(i).getSincronizado().equals("0")){
							Log.d("Todo Bien","seleccionado = "+i);
							listaSeleccion.add(i);
						}
					}
				 // When every checked row is already synced, only a toast is shown and no network
				 // call is made.
				 if(listaSeleccion.isEmpty()){
					 	Toast.makeText(ListaPassword.this, getString(R.string.ya_esta_nube),Toast.LENGTH_SHORT).show();
				 }else{
				 exportarPasswordsSeleccionados(listaSeleccion);
				 }
				 nr = 0;
				 adapter.clearSelection();
				 mode.finish();
				
			 break;
			 }
			 
			 return false;
		 }
		 @Override
		 public void onItemCheckedStateChanged(ActionMode mode,int position, long id, boolean checked) {
			 // Here you can do something when items are selected/de-selected,
			 // such as update the title in the CAB
			 if (checked) {
				 // The count moves up or down with each change to a check, so it equals the number
				 // of checked rows while the mode is active.
				 nr++;
				 adapter.setNewSelection(position, checked);
			 } else {
				 nr--;
				 adapter.removeSelection(position);
			 }
	 // For two checked rows the title reads "2 <seleccionados>".
	 mode.setTitle(nr + " " + getString(R.string.seleccionados));

		 }
		});
		
		lvPasswords.setOnItemClickListener(this);
		
		////////////////////////////////////// Navigation Drawer ///////////////////////////////
		navDrawerLayout = findViewById(R.id.drawer_layout);
		navList = findViewById(R.id.lista);
		
		//Header para el DrawerLayout
		View header = getLayoutInflater().inflate(R.layout.header, null);
		// The header becomes position 0 of the drawer list, which shifts the four options to
		// positions 1 to 4 in ejecutarOpcionConfiguracion.
		navList.addHeaderView(header);
		
		
		navIcons = getResources().obtainTypedArray(R.array.navigation_iconos);
		titulos = getResources().getStringArray(R.array.nav_options);
		navItms = new ArrayList<Opciones>();
		// Each option pairs a title from nav_options with the icon at the same index in
		// navigation_iconos. If no resource exists at that index, the icon id is -1.
		navItms.add(new Opciones(titulos[0], navIcons.getResourceId(0, -1)));		
		navItms.add(new Opciones(titulos[1], navIcons.getResourceId(1, -1)));
		navItms.add(new Opciones(titulos[2], navIcons.getResourceId(2, -1)));
		navItms.add(new Opciones(titulos[3], navIcons.getResourceId(3, -1)));
		
		navAdapter =  new NavigationAdapter(this, navItms);		
		navList.setAdapter(navAdapter);
		
		// Both title fields start as the activity title.
		mTitle = mDrawerTitle = getTitle();
		// The toggle links the drawer to the action bar home icon. The two string ids are the
		// accessibility descriptions for the open and closed states.
		mDrawerToggle = new ActionBarDrawerToggle(this, navDrawerLayout, R.drawable.ic_drawer,
				R.string.app_name,
				R.string.aceptar) {
	
				@Override
				public void onDrawerClosed(View view) { super.onDrawerClosed(view); Log.d("Cerrado completo","!!"); }
				
	
				@Override
				public void onDrawerOpened(View drawerView) {super.onDrawerOpened(drawerView); Log.d("Apertura completa","!!");}
		};

		
		// Registering the toggle as the drawer listener lets it update the home indicator as the
		// drawer opens and closes.
		navDrawerLayout.setDrawerListener(mDrawerToggle);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);		

		navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id) {	
				// The position passed here counts the header, so the first real option arrives as
				// 1.
				ejecutarOpcionConfiguracion(position);
			}
		});
		
		////////// Fin navigation Drawer ///////////////////
	}//Metodo OnCreate()
	
	/**
	 * Positions 1 to 4 map to backup, import, remote delete-all and master-key change. Position 0
	 * (the header) and any other value do nothing.
	 */
	private void ejecutarOpcionConfiguracion(int opcion){
		// la posicion 0 es el header del drawer
		switch(opcion){
			case 1:
				respaldaPasswords();
				break;
			case 2:
				importaPasswords();
				break;
			case 3:
				preguntarBorrarTodos();
				break;		
			case 4:
				cambiarClaveMaestra();
				break;		
		}
		
	}
	
	private void cambiarClaveMaestra(){
		Intent i = new Intent(this, CambioClave.class);
		startActivity(i);
	}

	/**
	 * Empties and refills the existing listaPass object rather than creating a new list, so the
	 * adapter keeps pointing at the same list. The adapter is not notified here, so callers follow
	 * this with actualizaVista. Each entry gets the fixed image name "usuario.png", and the cursor
	 * columns map in order to the Password constructor.
	 */
	private void llenarDatos(){
	         SQLiteDatabase db = helper.getReadableDatabase();
	         String sqql="SELECT nombre, usuario, password, descripcion, sincronizado FROM claves";
	         Cursor c = db.rawQuery(sqql, null);
	         listaPass.removeAll(listaPass);
	         
	         // moveToFirst returns false for an empty table, which leaves the list empty.
	         if(c.moveToFirst()){
	         do
	         {
	        	 listaPass.add(new Password(c.getString(0), c.getString(1), c.getString(2),c.getString(3), "usuario.png",c.getString(4)));
	         } while(c.moveToNext());
	    }
	         c.close();

	}
	private void botonAtras(){
		finish();
	}
	private void agregaPassword(){
	lanzarAltaPassword();
	}
	private void lanzarAltaPassword() {
		Intent i = new Intent(this, AltaPassword.class);
		// Mode "a" opens the edit screen for a new entry. Request code 0 makes onActivityResult
		// append only the newest row.
		i.putExtra("modo", "a");
		startActivityForResult(i, 0);
	}
	/**
	 * Sends every field of the entry at indice, with mode "u" and its sync flag as "respaldo".
	 * Request code 1 leads to a full reload afterwards.
	 */
	private void lanzarUpdatePassword(int indice) {
		Intent i = new Intent(this, AltaPassword.class);
		i.putExtra("modo", "u");
		i.putExtra("nombre",listaPass.get(indice).getNombre());
		i.putExtra("usuario",listaPass.get(indice).getUsuario());
		i.putExtra("valor",listaPass.get(indice).getPassword());
		i.putExtra("descripcion",listaPass.get(indice).getDescripcion());
		i.putExtra("respaldo",listaPass.get(indice).getSincronizado());
		startActivityForResult(i, 1);
	}
	/**
	 * Creates and then opens the database. An IOException is only logged, and the activity carries
	 * on to query it.
	 */
	private void inicializarBD(){

			try {
				helper.createDataBase();
				helper.openDataBase();			
			} catch (IOException e) {
				Log.d("Registro","no se pudo crear bd");
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lista_password, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean respuesta;
		// The drawer toggle handles the home button first. Other items return false even when
		// handled, and the add item opens the new-entry screen.
		if (mDrawerToggle.onOptionsItemSelected(item))  {	
			respuesta = true;
		} else{
			switch (item.getItemId()) {
				case R.id.action_agregar_password:
					agregaPassword();
					break;
			}respuesta = false;}
			
		return respuesta;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index,long id) {
		// Plays a scale animation on the tapped row as feedback before the detail screen opens.
		Animation escalar =  AnimationUtils.loadAnimation(this, R.anim.anim_btn_bienvenida);
        escalar.reset();
        view.startAnimation(escalar);
        // Fields are read through the list view's getItemAtPosition. The position is passed on as
        // a string so the detail screen can send it back.
        String nombrePassword = ((Password) adapter.getItemAtPosition(index)).getNombre();
        String usuarioPassword = ((Password) adapter.getItemAtPosition(index)).getUsuario();
        String valorPassword = ((Password) adapter.getItemAtPosition(index)).getPassword();
        String descripcionPassword = ((Password) adapter.getItemAtPosition(index)).getDescripcion();
        
		lanzarDetalle(nombrePassword, usuarioPassword, valorPassword, descripcionPassword, String.valueOf(index));
		
	}
	
	private void lanzarDetalle(String nombrePassword, String usuarioPassword, String valorPassword, String descripcionPassword,String indice) {
		Intent i = new Intent(this, MostrarPassword.class);
		i.putExtra("nombre", nombrePassword);
		i.putExtra("usuario", usuarioPassword);
		i.putExtra("valor", valorPassword);
		i.putExtra("descripcion", descripcionPassword);
		i.putExtra("indice", indice);
		
		// Request code 2 tells onActivityResult that the detail screen returned and the edit
		// screen should open.
		startActivityForResult(i, 2);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK is ignored. For code 0, an "actualiza" value of "S" or
		// "s" means a row was inserted.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 0){
				String respuesta = intent.getStringExtra("actualiza");
				if(respuesta.equalsIgnoreCase("S")){
					agregaUltimoALista();
				}
			}		
			if(requestCode == 1||requestCode == 3) {
				llenarDatos();
				actualizaVista();
			}
			// The detail screen returns the position it was given, and the same position in
			// listaPass is opened for editing. This relies on the list not having changed in
			// between.
			if(requestCode == 2){
				String renglon = intent.getStringExtra("indice");
				lanzarUpdatePassword(Integer.valueOf(renglon));
			}
		}
	}


	/**
	 * Ordering by _id descending makes the first row the most recently inserted one. Only that row
	 * is appended, which avoids a full reload. Resetting the adapter makes the list redraw.
	 */
	private void agregaUltimoALista() {
		SQLiteDatabase db = helper.getReadableDatabase();
        String sqql="SELECT nombre, usuario, password, descripcion, sincronizado FROM claves order by _id desc";
        Cursor c2 = db.rawQuery(sqql, null);
        if(c2.moveToFirst()){
        	//cada campo de la tabla
        	listaPass.add(new Password(c2.getString(0), c2.getString(1), c2.getString(2),c2.getString(3), "usuario.png",c2.getString(4)));
        	lvPasswords.setAdapter(null);
        	lvPasswords.setAdapter(adapter);
        }
        c2.close();
	}
	/**
	 * Detaching and reattaching the adapter makes the ListView rebuild every row from the current
	 * contents of listaPass.
	 */
	private void actualizaVista() {
		lvPasswords.setAdapter(null);
        lvPasswords.setAdapter(adapter);
		
	}

	/**
	 * Runs only when FuncionesVarias.tienesRed reports a network connection; otherwise nothing
	 * happens and no message is shown. The thread reads listaPass through the selected indexes.
	 */
	private void exportarPasswordsSeleccionados(ArrayList<Integer> listaSeleccion) {
		if(FuncionesVarias.tienesRed(this)){//inicio comprobacion de red.
			//Progress Ring
			final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.espere), getString(R.string.espere_informacion), true);
			ringProgressDialog.setCancelable(false);
			
			//nuevo hilo
			Thread nt = new Thread(){
				// Stays empty if the call throws, and an empty value is reported with the same
				// toast as a "no" answer.
				String res = "";
				@Override
				public void run() {
					SoapObject request = new SoapObject("http://servicio.example/", "setClaves");
					//declaracion de las variables que vamos a usar dentro del request
					String dCorreo = helper.regresaEmail(); //email del usuario logueado
					String dUsuario_red = helper.getUsuarioRed();
					String cNombre = "";
					String cUsuario = "";
					String cPassword = "";
					String cDesc = "";
					int largo = listaSeleccion.size();
			        Log.d("Todo Bien","total de renglones = "+String.valueOf(largo));	
			        
					//for each renglon de la tabla
					for(int i=0; i < largo;i++){
						Log.d("Todo Bien","indice de listaSeleccion = "+String.valueOf(i));
						Log.d("Todo Bien","indice de listaPass = "+String.valueOf(listaSeleccion.get(i)));
		    			// Joins the values of all selected entries into one string per field,
		    			// separated by "/;/". A non-empty cPassword marks the first entry as
		    			// already written. Names A, B and C give "A/;/B/;/C".
		    			if(cPassword.length()>0){ //no es la primera vuelta            				
		    				cNombre +="/;/"; cNombre+=listaPass.get(listaSeleccion.get(i)).getNombre();
		    				cUsuario +="/;/"; cUsuario+=listaPass.get(listaSeleccion.get(i)).getUsuario();
		    				cPassword +="/;/"; cPassword+=listaPass.get(listaSeleccion.get(i)).getPassword(); 
		    				cDesc +="/;/"; cDesc+=listaPass.get(listaSeleccion.get(i)).getDescripcion(); 
	            		//////////////////// Si es la primera vuelta
		    			}else{
		    				cNombre=listaPass.get(listaSeleccion.get(i)).getNombre();
		    				cUsuario=listaPass.get(listaSeleccion.get(i)).getUsuario();
		    				cPassword=listaPass.get(listaSeleccion.get(i)).getPassword();
		    				cDesc=listaPass.get(listaSeleccion.get(i)).getDescripcion();
	            		}
	            	}//for
	            	Log.d("Todo Bien","el nombre es = "+cNombre);
	    	        // Sends the network user id, a fixed service key, the stored email and the
	    	        // four joined field strings as named properties.
	    	        request.addProperty("nuevo", dUsuario_red);
	            	request.addProperty("clave", "<CLAVE_SERVICIO>");
	            	request.addProperty("correo", dCorreo);
	    	        request.addProperty("nombre", cNombre);
	    	        request.addProperty("usuario", cUsuario);
	    	        request.addProperty("password", cPassword);
	    	        request.addProperty("descripcion", cDesc);
									
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// dotNet mode makes ksoap2 serialise the request in the form an ASP.NET web
					// service expects.
					envelope.dotNet=true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE transporte = new HttpTransportSE("https://servidor.example/servicio.asmx");
			        try {
			        	transporte.call("http://servicio.example/setClaves", envelope);
			        	// The service answers with a single string: "si" for success, "email" or
			        	// "no".
			        	SoapPrimitive  resultado_xml = (SoapPrimitive)envelope.getResponse();
			        	res = resultado_xml.toString();
			        } catch (Exception e) {
			        	Log.d("Todo Bien","Error = "+e.toString());
			        }
			        // Views, toasts and the dialog must be handled on the main thread, so the
			        // outcome is posted there.
			        ListaPassword.this.runOnUiThread(new Runnable() {
			        	public void run() {
			        		ringProgressDialog.dismiss();
							if(res.equalsIgnoreCase("email")){
								Toast.makeText(ListaPassword.this, getString(R.string.ws_resultado_email), Toast.LENGTH_SHORT).show();
							}
							if(res.equalsIgnoreCase("si")){
								// Marks each uploaded entry as synced by its name, then reloads
								// the list so the shown sync flags match the database.
								for(int i = 0;i<listaSeleccion.size();i++){
									helper.actualizaSincronizado(listaPass.get(listaSeleccion.get(i)).getNombre());
									llenarDatos();
									actualizaVista();
								}
			    				Toast.makeText(ListaPassword.this, getString(R.string.ws_resultado_si), Toast.LENGTH_SHORT).show();
			    			}
			    			// An empty result, from a failed call or a missing response, shows the
			    			// same message as an explicit "no".
			    			if(res.equalsIgnoreCase("no") || res.length() == 0){
			    				Toast.makeText(ListaPassword.this, getString(R.string.ws_resultado_no), Toast.LENGTH_SHORT).show();
			    			}
			        	}
					});
				}//fin  run(
		}; nt.start();
		}//fin tiene red
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the drawer indicator match whether the drawer is open or
		// closed.
		mDrawerToggle.syncState();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database helper before the activity is torn down.
		helper.close();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes on so the drawer toggle can adjust its indicator.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The back key finishes the activity, and the event is still passed to the superclass
			// afterwards.
			case KeyEvent.KEYCODE_BACK:
				Log.d("passwordB", "boton ATRAS");
				botonAtras();
				break;
			}
		return super.onKeyDown(keyCode, event);
	}
	
/////////////////////////////////////////////// Funciones de opciones del Menu.
	private void respaldaPasswords() {
		// Uploads every entry in listaPass whose sync flag is "0", using the same "/;/" joining
		// and request fields as the selected-entry export. On a "si" answer, respaldoTotal updates
		// the flags in the database and the list is reloaded.
		if(FuncionesVarias.tienesRed(this)){
			//Progress Ring
			final ProgressDialog ringProgressDialog = ProgressDialog.show(
					this, getString(R.string.espere), getResources().getString(R.string.actualizando), true);
			ringProgressDialog.setCancelable(false);
			//nuevo hilo
			Thread nt = new Thread(){
				String res = "";
				@Override
				public void run() {
					SoapObject request = new SoapObject("http://servicio.example/", "setClaves");
					//declaracion de las variables que vamos a usar dentro del request
					String sincronizar = "N";	    
					String cNombre = "";
					String cUsuario = "";
					String cPassword = "";
					String cDesc = "";
					for(int jj = 0;jj < listaPass.size();jj++){
						if(listaPass.get(jj).getSincronizado().equals("0")){
							sincronizar="S";
							if(cPassword.length()>0){ //no es la primera vuelta            				
								cNombre +="/;/"; cNombre+=listaPass.get(jj).getNombre();
								cUsuario +="/;/"; cUsuario+=listaPass.get(jj).getUsuario();
								cPassword +="/;/"; cPassword+=listaPass.get(jj).getPassword(); 
								cDesc +="/;/"; cDesc+=listaPass.get(jj).getDescripcion(); 
		            		//////////////////// Si es la primera vuelta
			    			}else{
			    				cNombre=listaPass.get(jj).getNombre();
			    				cUsuario=listaPass.get(jj).getUsuario();
			    				cPassword=listaPass.get(jj).getPassword();
			    				cDesc=listaPass.get(jj).getDescripcion();
		            		}
						}
					}
						Log.d("passwordB",sincronizar+"   "+cNombre);
	            	if(sincronizar.equals("S")){
						String dCorreo = helper.regresaEmail(); //email del usuario logueado
						String dUsuario_red = helper.getUsuarioRed();
		    	        request.addProperty("nuevo", dUsuario_red);
		            	request.addProperty("clave", "<CLAVE_SERVICIO>");
		            	request.addProperty("correo", dCorreo);
		    	        request.addProperty("nombre", cNombre);
		    	        request.addProperty("usuario", cUsuario);
		    	        request.addProperty("password", cPassword);
		    	        request.addProperty("descripcion", cDesc);
										
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
						envelope.dotNet=true;
						envelope.setOutputSoapObject(request);
						HttpTransportSE transporte = new HttpTransportSE("https://servidor.example/servicio.asmx");
				        try {
				        	transporte.call("http://servicio.example/setClaves", envelope);
				        	SoapPrimitive  resultado_xml = (SoapPrimitive)envelope.getResponse();
				        	res = resultado_xml.toString();
				        } catch (Exception e) {
				        	Log.d("Todo Bien","Error = "+e.toString());
				        }
		            }
					ListaPassword.this.runOnUiThread(new Runnable() {
						public void run() {
							ringProgressDialog.dismiss();
							if(res.equalsIgnoreCase("email")){
								Toast.makeText(ListaPassword.this, getString(R.string.ws_resultado_email), Toast.LENGTH_SHORT).show();
							}
							if(res.equalsIgnoreCase("si")){
								helper.respaldoTotal();
								llenarDatos();
								actualizaVista();
			    				Toast.makeText(ListaPassword.this, getString(R.string.ws_resultado_si), Toast.LENGTH_SHORT).show();
			    			}
			    			if(res.equalsIgnoreCase("no")){
			    				Toast.makeText(ListaPassword.this, getString(R.string.ws_resultado_no), Toast.LENGTH_SHORT).show();
			    			}
						}
					});
				}
			}; nt.start();
		}
	}
	private void preguntarBorrarTodos() {
		// Asks for confirmation before the remote delete. The dialog cannot be dismissed with back
		// or an outside tap.
		AlertDialog.Builder constructor = new AlertDialog.Builder(this);
		constructor.setMessage(getString(R.string.pregunta_borrado_mensaje));
		constructor.setTitle(getString(R.string.pregunta_borrado_titulo));
		constructor.setCancelable(false);
 
		constructor.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();}
		});
 
		constructor.setPositiveButton(getString(R.string.pregunta_borrado_si), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			borraPasswords();
		}
		});
		AlertDialog alert = constructor.create();
		alert.show();
		
	}
	/**
	 * Asks the service to delete this user's stored entries, sending the service key, the stored
	 * password under "usuario" and the email. Local rows are not changed, and only a "si" answer
	 * produces a toast.
	 */
	private void borraPasswords() {
		if(FuncionesVarias.tienesRed(this)){//inicio comprobacion de red.
			//Progress Ring
			final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por Favor Espere", "Actualizando información", true);
			ringProgressDialog.setCancelable(false);
			//nuevo hilo
			Thread nt = new Thread(){
				String res = "";
				@Override
				public void run() {
					SoapObject request = new SoapObject("http://servicio.example/", "borraClaves");
					String pass1 = helper.regresaPassword();
					String email1 = helper.regresaEmail();
					request.addProperty("clave", "<CLAVE_SERVICIO>");
					request.addProperty("usuario", pass1);
					request.addProperty("correo", email1);					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet=true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE se = new HttpTransportSE("https://servidor.example/servicio.asmx");
					try {
						se.call("http://servicio.example/borraClaves", envelope);
						SoapPrimitive resultado_xml =(SoapPrimitive)envelope.getResponse();
						res = resultado_xml.toString();  
					} catch (Exception e) {
						Log.d("Todo Bien","Error = "+e.toString());
					}
					ListaPassword.this.runOnUiThread(new Runnable() {
						public void run() {
							ringProgressDialog.dismiss();
							if(res.equals("si")){
								Toast.makeText(ListaPassword.this, "Información borrada de la nube", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				}; nt.start();
		}//fin comprobacion de red.
	}
	
	/**
	 * Downloads the user's entries from the service and inserts each one into the local table,
	 * then reloads the list if anything may have changed.
	 */
	private void importaPasswords() {
		if(FuncionesVarias.tienesRed(this)){//inicio comprobacion de red.
			//Progress Ring
			final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Por Favor Espere", "Actualizando información", true);
			ringProgressDialog.setCancelable(false);
			//nuevo hilo
			
			Thread nt = new Thread(){
				// cambios set to 1 means the list must be reloaded. fallo set to true shows the
				// connection error.
				int cambios;
				boolean fallo = false;
				
				@Override
		 	public void run() {
					SoapObject request = new SoapObject("http://servicio.example/", "getClaves");
					
					String pass1 = helper.regresaPassword();
					String email1 = helper.regresaEmail();
					Log.d("Todo Bien","datos = "+email1);
					// Property names differ from the other calls: the service key goes under
					// "password", the email under "usuario" and the stored password under "clave".
					request.addProperty("password", "<CLAVE_SERVICIO>");
					request.addProperty("usuario", email1);
					request.addProperty("clave", pass1);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				    envelope.encodingStyle=SoapEnvelope.ENC;
				    envelope.dotNet=true;
				    envelope.setOutputSoapObject(request);
				    HttpTransportSE transporte = new HttpTransportSE("https://servidor.example/servicio.asmx");
				    // With debug on, the transport keeps the raw request and response dumps.
				    transporte.debug=true;
				    try{
				        transporte.call("http://servicio.example/getClaves", envelope);
				        // The result is a .NET DataSet in diffgram form. Its NewDataSet child
				        // holds one SoapObject per row.
				        SoapObject newob =  (SoapObject)envelope.bodyIn;
				        SoapObject passwordResult = (SoapObject) newob.getProperty("getClavesResult");
				        SoapObject diffgram = (SoapObject) passwordResult.getProperty("diffgram");
				        // An empty diffgram means the server holds no rows, so cambios is 0 and no
				        // reload happens.
				        if (diffgram.getPropertyCount()>0){		        
				        SoapObject NewDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
				        String[] campos = new String[4];
				        campos[0]="nombre";
				        campos[1]="usuario";
				        campos[2]="password";
				        campos[3]="descripcion";
				        int elementCount= NewDataSet.getPropertyCount();
				        Log.d("Todo Bien", "TOTAL DE FILAS = "+String.valueOf(elementCount));
				        
				                for(int ij=0; ij < elementCount; ij++){
				                        ArrayList<String> datos = new ArrayList<String>();
				                        SoapObject table2 = (SoapObject)NewDataSet.getProperty(ij);
			                        	for(int p=0; p < campos.length; p++){
			                        		// Reads the four fields by name. An empty element
			                        		// arrives from ksoap2 as "anyType{}" and is turned
			                        		// into "", so an empty descripcion is stored as an
			                        		// empty string.
			                        		datos.add(p, table2.getProperty(campos[p]).toString().replace("anyType{}", ""));
				                        }
			                        	// Imported rows get the sync flag "1" because they already
			                        	// exist on the server.
			                        	helper.insertaPassword(datos.get(0), datos.get(1), datos.get(2), datos.get(3),"1");
				                }
				        	cambios=1;
					 	}else{
					 		Log.d("Todo Bien","NO hay datos");
					 		cambios=0;
				        }
				       
				    }catch(Exception e){
		        		// Any exception, including a cast failure on an unexpected response shape,
		        		// sets the error flag. The reload still runs because rows inserted before
		        		// the failure stay in the database.
		        		Log.d("Todo Bien","Error = "+e.toString());
		        		fallo = true;
		        		cambios = 1; // pudo importar una parte antes del error
		        	}
				 ListaPassword.this.runOnUiThread(new Runnable() {
					public void run() {
						ringProgressDialog.dismiss();
						if(fallo){
							Toast.makeText(ListaPassword.this, "No se pudo conectar con la nube", Toast.LENGTH_SHORT).show();
						}
						// Reloading from the table picks up the inserted rows, and actualizaVista
						// redraws the list.
						if(cambios == 1){
							llenarDatos();
							actualizaVista();
						}
					}
				 });
				}//run
				}; nt.start();
			}
		}


}
