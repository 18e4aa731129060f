package com.fensalia.unpassword;

/**
 * Una clave guardada en la tabla claves, como la lista la muestra.
 */
public class Password {

	private String nombre, usuario, password, descripcion, imagen, sincronizado;

	/**
	 * @param sincronizado 1:sincronizado correctamente 0:no sincronizado
	 */
	public Password(String nombre, String usuario, String password, String descripcion, String imagen, String sincronizado) {
		this.nombre = nombre;
		this.usuario = usuario;
		this.password = password;
		this.descripcion = descripcion;
		this.imagen = imagen;
		this.sincronizado = sincronizado;
	}

	public String getNombre() {
		return nombre;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getPassword() {
		return password;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getSincronizado() {
		return sincronizado;
	}
}
