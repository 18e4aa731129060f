/*
 * Checks the entry screen. Typing the full master key opens the list and turns the padlock from
 * grey to the logo, while a partial key does nothing. The help link shows a masked address and
 * mails the master key to it. Fifteen taps on the padlock open Pascua.
 */
package com.fensalia.unpassword;

import static com.fensalia.unpassword.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServidorCorreo;

@RunWith(RobolectricTestRunner.class)
public class EntradaTest {

	private Entrada entrada;

	@Before
	public void registra() throws Exception {
		// The helper is closed once the account is stored, because the activity opens the database
		// on its own.
		registrado("0").close();
		entrada = inicia(Entrada.class);
	}

	private int candado() {
		// Identifies the padlock image by the resource id its drawable was created from.
		return shadowOf(((ImageView) entrada.findViewById(R.id.imgEntradaCandado)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void laClaveMaestraAbreLaLista() {
		// "maestra" is only a prefix of MAESTRA ("maestra1"). The padlock stays logo_gris and
		// nothing starts, so the key is checked as the text changes, with no button press.
		escribe(entrada, R.id.txtEntradaPassword, "maestra");
		assertEquals(R.drawable.logo_gris, candado());
		assertNull(shadowOf(entrada).getNextStartedActivity());
		escribe(entrada, R.id.txtEntradaPassword, MAESTRA);
		siguiente(entrada, ListaPassword.class);
		assertEquals(R.drawable.logo, candado());
		assertTrue(entrada.isFinishing());
	}

	@Test
	public void ayudaEnviaLaClaveAlCorreoRegistrado() throws Exception {
		entrada.findViewById(R.id.txtAyuda).performClick();
		Ayuda ayuda = siguiente(entrada, Ayuda.class);
		// The local part "ana.lopez" has 9 characters: its first and last letters stay, and the 7
		// between become asterisks.
		assertEquals("email: a*******z@correo.mx", ((TextView) ayuda.findViewById(R.id.lblAyudaEmail)).getText().toString());

		// The mail server listens on port 25, the port EnviaEmail uses. The finally block stops it
		// even when the wait times out.
		ServidorCorreo correo = new ServidorCorreo(25);
		try {
			ayuda.findViewById(R.id.btnAyudaEnviar).performClick();
			assertTrue(ayuda.isFinishing());
			// The mail goes out on another thread, so espera polls until the server has recorded a
			// message.
			espera(() -> !correo.mensajes.isEmpty());
		} finally {
			correo.detener();
		}
		String mensaje = correo.mensajes.get(0);
		// The recorded text begins with the recipient in angle brackets followed by CRLF.
		assertTrue(mensaje, mensaje.startsWith("<" + CORREO + ">\r\n"));
		assertTrue(mensaje, mensaje.contains(MAESTRA));
	}

	@Test
	public void quinceToquesAlCandadoAbrenLosCreditos() {
		// Fourteen taps start nothing; only the fifteenth opens the credits.
		for (int i = 0; i < 14; i++) {
			entrada.findViewById(R.id.imgEntradaCandado).performClick();
		}
		assertNull(shadowOf(entrada).getNextStartedActivity());
		entrada.findViewById(R.id.imgEntradaCandado).performClick();
		siguiente(entrada, Pascua.class);
	}
}
