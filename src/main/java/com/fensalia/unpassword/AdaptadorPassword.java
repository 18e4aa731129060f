/*
 * Shows each stored key as a row with its name, its description and a cloud or local key icon. It
 * also remembers which row positions are checked, so that getView can tint them. The selection is
 * keyed by position, not by Password, so an entry applies to whatever item sits at that position.
 * Every selection change calls notifyDataSetChanged, which makes the list redraw its rows with the
 * new tint.
 */
package com.fensalia.unpassword;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador de la lista de claves; guarda los renglones seleccionados en el modo de selección
 * múltiple.
 */
public class AdaptadorPassword extends ArrayAdapter<Password> {

	/**
	 * Maps a row position to its checked flag. A missing key and a false value both read as
	 * unchecked.
	 */
	private HashMap<Integer, Boolean> seleccion = new HashMap<Integer, Boolean>();

	public AdaptadorPassword(Context contexto, ArrayList<Password> lista) {
		super(contexto, R.layout.elemento_lista, lista);
	}

	public void setNewSelection(int posicion, boolean valor) {
		seleccion.put(posicion, valor);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int posicion) {
		// Comparing through Boolean.TRUE.equals turns the null for a never-set position into false
		// instead of failing when unboxing.
		return Boolean.TRUE.equals(seleccion.get(posicion));
	}

	public void removeSelection(int posicion) {
		// Removing the key has the same effect on isPositionChecked as storing false.
		seleccion.remove(posicion);
		notifyDataSetChanged();
	}

	public void clearSelection() {
		seleccion.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int posicion, View vista, ViewGroup padre) {
		// Inflates a row only when no recycled view is given. Passing attachToRoot false leaves
		// adding the row to the ListView itself.
		if (vista == null)
			vista = LayoutInflater.from(getContext()).inflate(R.layout.elemento_lista, padre, false);
		// The icon choice below tests sincronizado for the exact string "1", so any other value,
		// such as "0", shows the local key.
		Password clave = getItem(posicion);
		((TextView) vista.findViewById(R.id.txtNombrePassword)).setText(clave.getNombre());
		((TextView) vista.findViewById(R.id.txtDescPassword)).setText(clave.getDescripcion());
		//icono de nube si ya esta respaldada, de llave local si no
		((ImageView) vista.findViewById(R.id.imgPassword)).setImageResource(
				clave.getSincronizado().equals("1") ? R.drawable.llave_nubes : R.drawable.llave_local);
		// Both branches set the background, because a recycled row may still carry the tint of the
		// position it showed before.
		vista.setBackgroundColor(isPositionChecked(posicion) ? getContext().getResources().getColor(R.color.AzulMedioWeb) : Color.TRANSPARENT);
		return vista;
	}
}
