/*
 * Checks the key generator opened from AltaPassword. The default key is 8 characters long and uses
 * digits and both cases of letters. The length follows the SeekBar, and each checkbox on its own
 * limits the character set. With no box checked the text is empty. Pressing Aceptar hands the
 * shown key back to the form's key field.
 */
package com.fensalia.unpassword;

import static com.fensalia.unpassword.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenerarPasswordTest {

	private static String generada(GenerarPassword generar) {
		return ((TextView) generar.findViewById(R.id.lblGenerarPassword)).getText().toString();
	}

	private static void marca(GenerarPassword generar, boolean numeros, boolean mayus, boolean letras) {
		((CheckBox) generar.findViewById(R.id.chkGenerarNumeros)).setChecked(numeros);
		((CheckBox) generar.findViewById(R.id.chkGenerarMayus)).setChecked(mayus);
		((CheckBox) generar.findViewById(R.id.chkGenerarLetras)).setChecked(letras);
	}

	@Test
	public void generaConLaLongitudYLosCaracteresPedidosYLaDevuelveAlAlta() throws Exception {
		// The form needs a registered account, but not an open helper.
		registrado("0").close();
		AltaPassword alta = inicia(AltaPassword.class);
		alta.findViewById(R.id.btnAltaGenerar).performClick();
		GenerarPassword generar = siguiente(alta, GenerarPassword.class);
		// With all three sets allowed by default, only the length and the alphabet can be checked,
		// not the exact text.
		assertTrue(generada(generar).matches("[0-9A-Za-z]{8}"));

		SeekBar longitud = (SeekBar) generar.findViewById(R.id.sbGenerarLongitud);
		// The bar allows at most 25. Progress 20 then yields 20 characters in every check that
		// follows.
		assertEquals(25, longitud.getMax());
		longitud.setProgress(20);
		// The text is regenerated when a checkbox changes, with no button press in between.
		marca(generar, true, false, false);
		assertTrue(generada(generar).matches("[0-9]{20}"));
		marca(generar, false, true, false);
		assertTrue(generada(generar).matches("[A-Z]{20}"));
		marca(generar, false, false, true);
		assertTrue(generada(generar).matches("[a-z]{20}"));
		marca(generar, false, false, false);
		// With every box unchecked there is nothing to draw from, and the label is left empty.
		assertEquals("", generada(generar));
		marca(generar, true, true, true);

		// Read before the click, so it can be compared with what AltaPassword receives.
		String clave = generada(generar);
		generar.findViewById(R.id.btnGenerarAceptar).performClick();
		assertTrue(generar.isFinishing());
		// Until the result is handed back, AltaPassword's key field keeps its old text.
		devuelve(alta, generar);
		assertEquals(clave, ((TextView) alta.findViewById(R.id.txt_alta_clave)).getText().toString());
	}
}
