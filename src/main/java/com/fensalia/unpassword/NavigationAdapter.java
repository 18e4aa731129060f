/*
 * Binds each Opciones of the side menu to an itm row, setting the row's title text and its icon
 * from the item. Rows are reused when the list hands back a recycled view.
 */
package com.fensalia.unpassword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adaptador de las opciones del menú lateral, un renglón itm por opción.
 */
public class NavigationAdapter extends ArrayAdapter<Opciones> {

	public NavigationAdapter(Context contexto, ArrayList<Opciones> opciones) {
		// The same itm layout is inflated by getView below, so the two must stay in step.
		super(contexto, R.layout.itm, opciones);
	}

	@Override
	public View getView(int posicion, View vista, ViewGroup padre) {
		if (vista == null)
			vista = LayoutInflater.from(getContext()).inflate(R.layout.itm, padre, false);
		Opciones opcion = getItem(posicion);
		((TextView) vista.findViewById(R.id.title_item)).setText(opcion.getTitulo());
		((ImageView) vista.findViewById(R.id.icon)).setImageResource(opcion.getIcono());
		return vista;
	}
}
