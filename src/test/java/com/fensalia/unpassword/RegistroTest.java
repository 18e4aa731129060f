/*
 * Checks first registration. Matching keys and a valid email store the account in datos with
 * usuario_red "0" and open the list. Once an account exists, a new Registro goes straight to
 * Entrada. Mismatched keys, a bad email or an empty field each show their toast and store nothing.
 */
package com.fensalia.unpassword;

import static com.fensalia.unpassword.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

	/**
	 * Opens a fresh Registro for each form, so each call starts from empty fields.
	 */
	private Registro llena(String clave1, String clave2, String email) {
		Registro registro = inicia(Registro.class);
		escribe(registro, R.id.txtPassword1, clave1);
		escribe(registro, R.id.txtPassword2, clave2);
		escribe(registro, R.id.txtEmail1, email);
		registro.findViewById(R.id.btnAceptarRegistro).performClick();
		return registro;
	}

	@Test
	public void registraYAbreLaListaYDespuesLaEntrada() throws Exception {
		Registro registro = llena(MAESTRA, MAESTRA, CORREO);
		siguiente(registro, ListaPassword.class);
		// usuario_red "0" marks the account as registered locally, not recovered from the cloud.
		assertEquals(MAESTRA + "|" + CORREO + "|0", fila(base(), "SELECT password, email, usuario_red FROM datos"));

		Registro otraVez = inicia(Registro.class);
		// The stored row from the first registration makes this new Registro start Entrada as soon
		// as it opens.
		assertEquals(Entrada.class.getName(), shadowOf(otraVez).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechazaDatosIncompletosCorreoMaloYClavesDistintas() throws Exception {
		Registro registro = llena(MAESTRA, "otra", CORREO);
		assertEquals(registro.getString(R.string.pass_no_coinciden), ShadowToast.getTextOfLatestToast());
		// "ana-sin-arroba" is rejected with email_no_valido even though both keys match.
		llena(MAESTRA, MAESTRA, "ana-sin-arroba");
		assertEquals(registro.getString(R.string.email_no_valido), ShadowToast.getTextOfLatestToast());
		llena("", MAESTRA, CORREO);
		assertEquals(registro.getString(R.string.faltan_datos), ShadowToast.getTextOfLatestToast());
		// Only the first Registro's started activities are checked; the empty datos table shows
		// that none of the three forms stored anything.
		assertNull(shadowOf(registro).getNextStartedActivity());
		assertEquals("", fila(base(), "SELECT * FROM datos"));
	}
}
