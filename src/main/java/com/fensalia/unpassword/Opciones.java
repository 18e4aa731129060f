package com.fensalia.unpassword;

/**
 * Una opción del menú lateral: su título y su icono.
 */
public class Opciones {

	private String titulo;
	private int icono;

	public Opciones(String titulo, int icono) {
		this.titulo = titulo;
		this.icono = icono;
	}

	public String getTitulo() {
		return titulo;
	}

	public int getIcono() {
		return icono;
	}
}
