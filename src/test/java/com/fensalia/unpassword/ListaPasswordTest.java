/*
 * Exercises the key list. Each test starts with a registered account holding two keys: banco, kept
 * only on the phone, and correo, already in the cloud. The tests cover the rows and the side menu,
 * adding keys and rejecting a duplicate or empty name, and showing, copying, sharing and editing a
 * key. They also check that the copy hint appears only on the first three visits and that checked
 * rows are deleted. Results are read both from the ListView and from the claves table.
 */
package com.fensalia.unpassword;

import static com.fensalia.unpassword.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListaPasswordTest {

	/**
	 * Kept open so the tests can query the same database the activities write.
	 */
	private BaseDeDatos helper;
	private ListaPassword lista;
	private ListView claves;

	@Before
	public void registra() throws Exception {
		helper = registrado("0");
		// One key with sincronizado "0" and one with "1", so both row icons can be checked.
		helper.insertaPassword("banco", "ana", "b4nc0", "cuenta de ahorro", "0");
		helper.insertaPassword("correo", "ana.lopez", "c0rr30", "", "1");
		lista = inicia(ListaPassword.class);
		claves = (ListView) lista.findViewById(R.id.lvPasswords);
	}

	private String texto(View renglon, int id) {
		return ((TextView) renglon.findViewById(id)).getText().toString();
	}

	private Password clave(int posicion) {
		// Returns the adapter's Password at that row, reflecting the list as last loaded.
		return (Password) claves.getItemAtPosition(posicion);
	}

	/** Menu action_agregar_password, the fields, Aceptar; the AltaPassword that it opened. */
	static AltaPassword alta(ListaPassword lista, String nombre, String clave) {
		// Taps the action bar item, then checks that the started intent names AltaPassword before
		// building it.
		shadowOf(lista).clickMenuItem(R.id.action_agregar_password);
		AltaPassword alta = siguiente(lista, AltaPassword.class);
		escribe(alta, R.id.txt_alta_nombre, nombre);
		escribe(alta, R.id.txt_alta_usuario, "ana");
		escribe(alta, R.id.txt_alta_clave, clave);
		escribe(alta, R.id.txt_alta_descripcion, "nueva");
		// The result is not handed back here, so callers can first check isFinishing and then
		// decide whether to call devuelve.
		alta.findViewById(R.id.btn_alta_aceptar).performClick();
		return alta;
	}

	/** Selects the rows in the list's multi-choice mode and clicks an item of its menu. */
	static void selecciona(ListView claves, int item, int... posiciones) {
		for (int posicion : posiciones) {
			// In the list's multi-choice mode, checking the first row starts the action mode that
			// the next lines read.
			claves.setItemChecked(posicion, true);
		}
		// Neither the mode callback nor the running ActionMode is reachable through public API, so
		// both are read from AbsListView's private fields by name. A RoboMenuItem with the given
		// id stands for the tapped item.
		AbsListView.MultiChoiceModeListener modo = ReflectionHelpers.getField(claves, "mMultiChoiceModeCallback");
		ActionMode accion = ReflectionHelpers.getField(claves, "mChoiceActionMode");
		modo.onActionItemClicked(accion, new RoboMenuItem(item));
	}

	@Test
	public void muestraLasClavesYElMenuLateral() {
		assertEquals(2, claves.getCount());
		// A null convertView makes the adapter inflate a fresh row for each check.
		View renglon = claves.getAdapter().getView(0, null, claves);
		assertEquals("banco", texto(renglon, R.id.txtNombrePassword));
		assertEquals("cuenta de ahorro", texto(renglon, R.id.txtDescPassword));
		int local = shadowOf(((ImageView) renglon.findViewById(R.id.imgPassword)).getDrawable()).getCreatedFromResId();
		View respaldada = claves.getAdapter().getView(1, null, claves);
		// banco was stored with "0" and shows the local key; correo with "1" shows the cloud key.
		assertEquals(R.drawable.llave_local, local);
		assertEquals(R.drawable.llave_nubes, shadowOf(((ImageView) respaldada.findViewById(R.id.imgPassword)).getDrawable()).getCreatedFromResId());

		ListView opciones = (ListView) lista.findViewById(R.id.lista);
		// There are five entries, but only positions 1 to 4 are compared, with nav_options titles
		// 0 to 3. Entry 0 is not one of those titles.
		assertEquals(5, opciones.getCount());
		String[] titulos = lista.getResources().getStringArray(R.array.nav_options);
		for (int i = 0; i < 4; i++) {
			assertEquals(titulos[i], texto(opciones.getAdapter().getView(i + 1, null, opciones), R.id.title_item));
		}
	}

	@Test
	public void agregaUnaClaveYRechazaNombreRepetidoOVacio() throws Exception {
		AltaPassword alta = alta(lista, "tienda", "t13nd4");
		assertTrue(alta.isFinishing());
		devuelve(lista, alta);
		assertEquals(3, claves.getCount());
		// The new key is appended after the two from registra, at index 2.
		assertEquals("tienda", clave(2).getNombre());
		// The row is read back joined with "|". sincronizado is "0" because the automatic backup
		// switch was left off.
		assertEquals("tienda|ana|t13nd4|nueva|0", fila(helper, "SELECT nombre, usuario, password, descripcion, sincronizado FROM claves WHERE nombre = 'tienda'"));

		// "banco" already exists, so the form stays open and shows this fixed toast text.
		assertFalse(alta(lista, "banco", "otra").isFinishing());
		assertEquals("Ese nombre de password ya existe", ShadowToast.getTextOfLatestToast());
		assertFalse(alta(lista, "", "otra").isFinishing());
		assertEquals(lista.getString(R.string.faltan_datos), ShadowToast.getTextOfLatestToast());
		// banco keeps "b4nc0", and the count of 3 shows that neither rejected form inserted a row.
		assertEquals("b4nc0", fila(helper, "SELECT password FROM claves WHERE nombre = 'banco'"));
		assertEquals("3", fila(helper, "SELECT count(*) FROM claves"));
	}

	@Test
	public void muestraCopiaCompartiYEditaUnaClave() throws Exception {
		// Tapping banco opens MostrarPassword and shows the copy hint on this first visit.
		shadowOf(claves).performItemClick(0);
		MostrarPassword mostrar = siguiente(lista, MostrarPassword.class);
		assertEquals(lista.getString(R.string.copiar_texto_anuncio), ShadowToast.getTextOfLatestToast());
		assertEquals("banco", ((TextView) mostrar.findViewById(R.id.lblMostrarTitlulo)).getText().toString());
		assertEquals("ana", ((TextView) mostrar.findViewById(R.id.lblMostrarUsuario)).getText().toString());
		assertEquals("cuenta de ahorro", ((TextView) mostrar.findViewById(R.id.lblMostrarDescripcion)).getText().toString());

		mostrar.findViewById(R.id.btnMostrarPassword).performClick();
		ClipboardManager portapapeles = (ClipboardManager) mostrar.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("b4nc0", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(lista.getString(R.string.texto_copiado), ShadowToast.getTextOfLatestToast());

		ArrayList<View> compartir = new ArrayList<View>();
		// The share control is found by its visible text "Compartir" rather than by an id.
		mostrar.getWindow().getDecorView().findViewsWithText(compartir, "Compartir", View.FIND_VIEWS_WITH_TEXT);
		compartir.get(0).performClick();
		Intent enviado = shadowOf(mostrar).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, enviado.getAction());
		assertEquals("text/plain", enviado.getType());
		assertTrue(enviado.getStringExtra(Intent.EXTRA_TEXT).contains("PASSWORD: b4nc0"));

		mostrar.findViewById(R.id.btnMostrarEditar).performClick();
		// Edit returns a result to the list, and the list reacts by starting AltaPassword for the
		// same key.
		devuelve(lista, mostrar);
		AltaPassword alta = siguiente(lista, AltaPassword.class);
		// In edit mode the name field is disabled, so the name stays the key of the row.
		assertFalse(alta.findViewById(R.id.txt_alta_nombre).isEnabled());
		assertEquals("b4nc0", ((TextView) alta.findViewById(R.id.txt_alta_clave)).getText().toString());
		escribe(alta, R.id.txt_alta_usuario, "ana.maria");
		alta.findViewById(R.id.btn_alta_aceptar).performClick();
		devuelve(lista, alta);
		assertEquals("1", fila(helper, "SELECT count(*) FROM claves WHERE nombre = 'banco' AND usuario = 'ana.maria'"));
		// The count stays at 2, so the edit updated banco instead of adding a row. After the edit,
		// banco reads at position 1, after correo.
		assertEquals(2, claves.getCount());
		assertEquals("ana.maria", ((Password) claves.getAdapter().getItem(1)).getUsuario());
	}

	@Test
	public void elAnuncioDeCopiarSaleSoloLasTresPrimerasVeces() {
		// The toast queue is reset on each pass. shownToastCount is then 1 on passes 0, 1 and 2
		// and 0 on pass 3.
		for (int i = 0; i < 4; i++) {
			ShadowToast.reset();
			shadowOf(claves).performItemClick(0);
			siguiente(lista, MostrarPassword.class);
			assertEquals(i < 3, ShadowToast.shownToastCount() == 1);
		}
	}

	@Test
	public void borraLasClavesSeleccionadas() throws Exception {
		// The key is added after setup, so a new ListaPassword is started to load all three.
		helper.insertaPassword("tienda", "ana", "t13nd4", "", "0");
		lista = inicia(ListaPassword.class);
		claves = (ListView) lista.findViewById(R.id.lvPasswords);
		// Positions 0 and 2 are banco and tienda, leaving only correo once the dialog is
		// confirmed.
		selecciona(claves, R.id.deletess, 0, 2);
		confirma(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, claves.getCount());
		assertEquals("correo", clave(0).getNombre());
		assertEquals("correo", fila(helper, "SELECT group_concat(nombre) FROM claves"));
	}
}
