/*
 * Checks the key-change screen for an account that is not linked to the cloud. Three bad forms
 * each show their own toast, keep the screen open and leave the stored key as it was. A correct
 * form then closes the screen and stores the new key.
 */
package com.fensalia.unpassword;

import static com.fensalia.unpassword.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CambioClaveTest {

	/**
	 * Opens a fresh CambioClave, fills the old key and the new key twice, and presses button1.
	 * NubeTest reuses it for the cloud case.
	 */
	static CambioClave cambia(String anterior, String nueva1, String nueva2) {
		CambioClave cambio = inicia(CambioClave.class);
		escribe(cambio, R.id.etxtCambioPassAnterior, anterior);
		escribe(cambio, R.id.etxtCambioPassNuevo1, nueva1);
		escribe(cambio, R.id.etxtCambioPassNuevo2, nueva2);
		cambio.findViewById(R.id.button1).performClick();
		return cambio;
	}

	@Test
	public void sinNubeCambiaLaClaveEnElTelefonoSiLosDatosSonCorrectos() throws Exception {
		// Passing "0" as usuario_red registers the account as unlinked, so the change should only
		// touch the phone.
		BaseDeDatos helper = registrado("0");
		// Each case pairs by index with avisos: an empty old key gives faltan_datos, new keys
		// "nueva2" and "nueva3" give pass_no_coinciden, and the wrong old key "otra" gives
		// clave_incorrecta.
		String[][] malos = {{"", "nueva2", "nueva2"}, {MAESTRA, "nueva2", "nueva3"}, {"otra", "nueva2", "nueva2"}};
		int[] avisos = {R.string.faltan_datos, R.string.pass_no_coinciden, R.string.clave_incorrecta};
		for (int i = 0; i < malos.length; i++) {
			CambioClave cambio = cambia(malos[i][0], malos[i][1], malos[i][2]);
			assertEquals(cambio.getString(avisos[i]), ShadowToast.getTextOfLatestToast());
			assertFalse(cambio.isFinishing());
		}
		assertEquals(MAESTRA, helper.regresaPassword());

		CambioClave cambio = cambia(MAESTRA, "nueva2", "nueva2");
		assertTrue(cambio.isFinishing());
		assertEquals("nueva2", helper.regresaPassword());
	}
}
