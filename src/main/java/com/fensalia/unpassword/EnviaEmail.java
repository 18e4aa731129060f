/*
 * Mails the given key as plain text to the given address through an SMTP host on port 25. The work
 * runs on a new thread, so the caller returns before anything is sent. Any failure is only logged,
 * and nothing reports success or failure back to the caller.
 */
package com.fensalia.unpassword;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envía por correo la clave maestra al email registrado, en un hilo aparte.
 */
public class EnviaEmail {

	private static final String SERVIDOR = "correo.servicio.example";
	private static final String REMITENTE = "no-responder@servicio.example";

	/**
	 * Used only to read app_name for the subject, from the background thread.
	 */
	private final Context contexto;

	public EnviaEmail(Context contexto) {
		this.contexto = contexto;
	}

	/**
	 * Each call starts its own thread, so two quick calls send two separate messages.
	 */
	public void enviaPassword(final String clave, final String email) {

		Thread nt = new Thread() {
			@Override
			public void run() {
				Properties propiedades = new Properties();
				propiedades.put("mail.smtp.host", SERVIDOR);
				propiedades.put("mail.smtp.port", "25");

				try {
					MimeMessage mensaje = new MimeMessage(Session.getInstance(propiedades));
					mensaje.setFrom(new InternetAddress(REMITENTE));
					mensaje.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
					mensaje.setSubject(contexto.getString(R.string.app_name), "UTF-8");
					mensaje.setText("Tu clave maestra es: " + clave, "UTF-8");
					// Transport.send blocks while it talks to the server, which is why the whole
					// send runs off the calling thread.
					Transport.send(mensaje);
				} catch (Exception e) {
					// Catches every exception, including bad addresses, so the thread ends
					// quietly.
					Log.d("EnviaEmail", "Error = " + e.toString());
				}
			}
		};
		nt.start(); //inicia hilo
	}
}
