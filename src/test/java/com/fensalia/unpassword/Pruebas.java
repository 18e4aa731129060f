package com.fensalia.unpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the tests: the app's database, the activities it starts, its background threads. */
class Pruebas {

	static final String MAESTRA = "maestra1";
	static final String CORREO = "ana.lopez@correo.mx";

	/** The app's database, opened as its activities open it. */
	static BaseDeDatos base() throws Exception {
		BaseDeDatos helper = new BaseDeDatos(RuntimeEnvironment.getApplication(), "passwords", null, 1);
		helper.createDataBase();
		helper.openDataBase();
		return helper;
	}

	static BaseDeDatos registrado(String usuarioRed) throws Exception {
		BaseDeDatos helper = base();
		helper.insertaDatos(MAESTRA, CORREO, usuarioRed);
		return helper;
	}

	/** One row of a query as text, columns joined with "|"; "" when there is none. */
	static String fila(BaseDeDatos helper, String sql) {
		Cursor c = helper.getReadableDatabase().rawQuery(sql, null);
		StringBuilder fila = new StringBuilder();
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				fila.append(i > 0 ? "|" : "").append(c.getString(i));
			}
		}
		c.close();
		return fila.toString();
	}

	static <T extends Activity> T inicia(Class<T> clase) {
		return Robolectric.buildActivity(clase).setup().get();
	}

	/** Starts the activity that desde started last, which must be of clase. */
	static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Hands the result of hijo, started for a result by padre, back to padre. */
	static void devuelve(Activity padre, Activity hijo) {
		shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the dialog shown last, once the background work has shown it. */
	static void confirma(int boton) throws InterruptedException {
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void escribe(Activity actividad, int id, String texto) {
		((TextView) actividad.findViewById(id)).setText(texto);
	}

	/** Idles the main looper until condicion holds, while background threads do their work. */
	static void espera(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
