/*
 * Runs the app against a ServicioNube started before each test and stopped after it. The service's
 * maestras holds master keys by email, and its claves holds each account's stored keys. The tests
 * cover recovering an account, automatic and selective backup, the side menu and Configuracion
 * actions, and changing the master key. Uploads run on background threads, so results are awaited
 * with espera or esperaToast. After every test the service's enClaro must print as an empty list.
 */
package com.fensalia.unpassword;

import static com.fensalia.unpassword.CambioClaveTest.cambia;
import static com.fensalia.unpassword.ListaPasswordTest.selecciona;
import static com.fensalia.unpassword.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServicioNube;

/** What reaches the cloud service, each case against the stand-in started inside the test. */
@RunWith(RobolectricTestRunner.class)
public class NubeTest {

	private ServicioNube servicio;

	@Before
	public void iniciaServicio() throws Exception {
		// The almacen system property is passed in, so it must be set for the test run.
		servicio = ServicioNube.iniciar(System.getProperty("almacen"), "cambiame");
	}

	@After
	public void detieneServicio() {
		servicio.detener();
		assertEquals("[]", servicio.enClaro.toString());
	}

	private String enLaNube() {
		// Holds servicio's monitor while reading claves, which the service changes as requests
		// arrive.
		synchronized (servicio) {
			// Gives the names of CORREO's keys in the service joined by commas, or "". An empty
			// result therefore covers both an absent account and an account with no keys.
			return servicio.claves.containsKey(CORREO) ? String.join(",", servicio.claves.get(CORREO).keySet()) : "";
		}
	}

	private static void esperaToast(int id) throws InterruptedException {
		// The toast comes from background work, so this polls until the latest toast text equals
		// the resource string.
		espera(() -> RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recuperaUnaCuentaDeLaNube() throws Exception {
		// The service knows CORREO with MAESTRA. The first round, with "equivocada", shows
		// ws_resultado_invalido and leaves datos empty. The second round confirms the neutral
		// dialog and hands the result back to Registro.
		servicio.maestras.put(CORREO, MAESTRA);
		Registro registro = inicia(Registro.class);
		for (String clave : new String[] {"equivocada", MAESTRA}) {
			registro.findViewById(R.id.btnRegistroSincronizar).performClick();
			Sincronizar sincronizar = siguiente(registro, Sincronizar.class);
			escribe(sincronizar, R.id.etxtSyncEmail, CORREO);
			escribe(sincronizar, R.id.etxtSyncClave, clave);
			sincronizar.findViewById(R.id.btnSyncEnviar).performClick();
			if (clave.equals(MAESTRA)) {
				confirma(AlertDialog.BUTTON_NEUTRAL);
				devuelve(registro, sincronizar);
			} else {
				esperaToast(R.string.ws_resultado_invalido);
				assertEquals("", fila(base(), "SELECT * FROM datos"));
			}
		}
		siguiente(registro, ListaPassword.class);
		// A recovered account is stored with usuario_red 1, unlike "0" for a local registration.
		assertEquals(MAESTRA + "|" + CORREO + "|1", fila(base(), "SELECT password, email, usuario_red FROM datos"));
	}

	@Test
	public void conRespaldoAutomaticoLaClaveNuevaVaALaNube() throws Exception {
		BaseDeDatos helper = registrado("0");
		ListaPassword lista = inicia(ListaPassword.class);
		shadowOf(lista).clickMenuItem(R.id.action_agregar_password);
		AltaPassword alta = siguiente(lista, AltaPassword.class);
		((Switch) alta.findViewById(R.id.swiAltaAutomatico)).setChecked(true);
		escribe(alta, R.id.txt_alta_nombre, "banco");
		escribe(alta, R.id.txt_alta_clave, "b4nc0");
		alta.findViewById(R.id.btn_alta_aceptar).performClick();
		// The form closes only after background work, so it is awaited.
		espera(alta::isFinishing);
		devuelve(lista, alta);

		assertEquals("banco", enLaNube());
		assertEquals(MAESTRA, servicio.maestras.get(CORREO));
		// "1|1" means the key is marked as synced and the account row in datos now has usuario_red
		// 1.
		assertEquals("1|1", fila(helper, "SELECT sincronizado, (SELECT usuario_red FROM datos) FROM claves"));
		assertEquals("1", ((Password) ((ListView) lista.findViewById(R.id.lvPasswords)).getItemAtPosition(0)).getSincronizado());
		shadowOf(lista).clickMenuItem(R.id.action_agregar_password);
		// The switch comes back checked on the next form, so the choice is remembered.
		assertTrue(((Switch) siguiente(lista, AltaPassword.class).findViewById(R.id.swiAltaAutomatico)).isChecked());
	}

	@Test
	public void subeSoloLasSeleccionadasQueNoEstanEnLaNube() throws Exception {
		BaseDeDatos helper = registrado("0");
		helper.insertaPassword("banco", "ana", "b4nc0", "", "0");
		helper.insertaPassword("correo", "ana", "c0rr30", "", "1");
		helper.insertaPassword("tienda", "ana", "t13nd4", "", "0");
		ListaPassword lista = inicia(ListaPassword.class);
		ListView claves = (ListView) lista.findViewById(R.id.lvPasswords);

		// Only correo, already synced, is selected, so the ya_esta_nube toast appears.
		selecciona(claves, R.id.nubess, 1);
		assertEquals(lista.getString(R.string.ya_esta_nube), ShadowToast.getTextOfLatestToast());

		selecciona(claves, R.id.nubess, 0, 1);
		// Selecting banco and correo uploads only banco. The flags read "1,1,0" for banco, correo
		// and tienda, and the unselected tienda stays "0".
		espera(() -> fila(helper, "SELECT group_concat(sincronizado) FROM claves").equals("1,1,0"));
		assertEquals("banco", enLaNube());
		assertEquals("1", ((Password) claves.getItemAtPosition(0)).getSincronizado());
	}

	@Test
	public void lasOpcionesDelMenuLateralRespaldanImportanYBorranLaNube() throws Exception {
		BaseDeDatos helper = registrado("0");
		helper.insertaPassword("banco", "ana", "b4nc0", "ahorro", "0");
		helper.insertaPassword("tienda", "ana", "t13nd4", "", "0");
		ListaPassword lista = inicia(ListaPassword.class);
		ListView opciones = (ListView) lista.findViewById(R.id.lista);
		ListView claves = (ListView) lista.findViewById(R.id.lvPasswords);

		// Side menu position 1 backs up every key, which turns both flags to "1".
		shadowOf(opciones).performItemClick(1);
		espera(() -> fila(helper, "SELECT group_concat(sincronizado) FROM claves").equals("1,1"));
		assertEquals("banco,tienda", enLaNube());

		// The keys are deleted on the phone only, so that position 2 has something to import.
		selecciona(claves, R.id.deletess, 0, 1);
		confirma(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, claves.getCount());
		shadowOf(opciones).performItemClick(2);
		espera(() -> claves.getCount() == 2);
		// The imported banco comes back with all its fields and sincronizado "1".
		assertEquals("banco|ana|b4nc0|ahorro|1", fila(helper, "SELECT nombre, usuario, password, descripcion, sincronizado FROM claves"));

		// Position 3 empties the account's keys in the service after the confirmation dialog.
		shadowOf(opciones).performItemClick(3);
		confirma(AlertDialog.BUTTON_POSITIVE);
		espera(() -> enLaNube().isEmpty());

		shadowOf(opciones).performItemClick(4);
		siguiente(lista, CambioClave.class);
	}

	@Test
	public void cambiaLaClaveMaestraEnLaNubeYDespuesEnElTelefono() throws Exception {
		// With usuario_red "1", the change goes to the service before the phone. In the first
		// round the service has no master key for CORREO, so the toast appears and the phone keeps
		// MAESTRA. In the second round it does, and both end at "nueva2".
		BaseDeDatos helper = registrado("1");
		for (boolean guardada : new boolean[] {false, true}) {
			if (guardada) {
				servicio.maestras.put(CORREO, MAESTRA);
			}
			CambioClave cambio = cambia(MAESTRA, "nueva2", "nueva2");
			if (guardada) {
				espera(cambio::isFinishing);
			} else {
				esperaToast(R.string.ws_resultado_invalido);
				assertEquals(MAESTRA, helper.regresaPassword());
			}
		}
		assertEquals("nueva2", servicio.maestras.get(CORREO));
		assertEquals("nueva2", helper.regresaPassword());
	}

	@Test
	public void laConfiguracionSubeBajaYBorraLaNube() throws Exception {
		BaseDeDatos helper = registrado("0");
		helper.insertaPassword("banco", "ana", "b4nc0", "", "0");
		Configuracion configuracion = inicia(Configuracion.class);

		configuracion.findViewById(R.id.btnConfigSubir).performClick();
		espera(() -> fila(helper, "SELECT sincronizado FROM claves").equals("1"));
		assertEquals("banco", enLaNube());

		// banco is deleted locally so that Bajar has to restore it from the service, marked as
		// synced.
		helper.borraPassword("banco");
		configuracion.findViewById(R.id.btnConfigBajar).performClick();
		espera(() -> fila(helper, "SELECT nombre, sincronizado FROM claves").equals("banco|1"));

		configuracion.findViewById(R.id.btnConfigBorrar).performClick();
		espera(() -> enLaNube().isEmpty());
	}
}
